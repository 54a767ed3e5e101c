/*
 * Checks which text ViewUtils.setTextFromResource puts on a view: with the preferences cleared it
 * is the bundled string, and once a resource row is stored through DataFactory's resource DAO and
 * preference 114 is set, the stored text replaces it for that key, while a key with no stored row
 * keeps its bundled text.
 */
package com.valmeza.android.storepulse.strings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.strings.data.ResourceStringData;
import com.valmeza.android.storepulse.util.ViewUtils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screen texts: the server's resource bundle (stored at login) overrides the bundled strings once loaded. */
@RunWith(RobolectricTestRunner.class)
public class StringCacheTest {

    @Test
    public void textsComeFromTheServersBundleWhenLoadedElseFromTheApp() throws Exception {
        PulseTestSession.configure();
        AppPreferences prefs = AppPreferences.getInstance();
        // Clearing the preferences first makes the opening lookup take the bundled-string path.
        prefs.clear();
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        ViewUtils.setTextFromResource(view, R.string.VALID_URL);
        assertEquals("Enter a valid URL starting with http:// or https://", view.getText().toString());

        // What the login does with the server's resource bundle.
        DataFactory.getInstance().getResourceDao().deleteAll();
        DataFactory.getInstance().getResourceDao().insertAll(Arrays.asList(new ResourceStringData("ADD_URL", "Add a server address")));
        prefs.putBoolean("114", true);

        ViewUtils.setTextFromResource(view, R.string.ADD_URL);
        // The overriding text is polled, so the check holds whether the lookup completes at once
        // or later.
        assertTrue(PulseTestSession.waitFor(() -> "Add a server address".equals(view.getText().toString()), 30000));
        TextView other = new TextView(RuntimeEnvironment.getApplication());
        // ALL has no stored row, so its bundled "All" is expected even with the flag set.
        ViewUtils.setTextFromResource(other, R.string.ALL);
        assertTrue(PulseTestSession.waitFor(() -> "All".equals(other.getText().toString()), 30000));
    }
}
