/*
 * Checks the search screen's filtering and picking: it is opened with three levels under the extra
 * "EXEC_LEVEL", typing narrows the list, a tap returns the picked level under that same extra, and
 * the clear control restores the full list.
 */
package com.valmeza.android.components.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityJobsTest {

    /** The execution-level picker as AddViolationTaskActivity opens it: typing filters, a tap returns the level. */
    @Test
    public void typingFiltersTheListAndATapReturnsTheChoice() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // The extra has to be an ArrayList of strings, and the list shows these three entries in
        // this order.
        intent.putExtra("EXEC_LEVEL", new ArrayList<>(Arrays.asList("Store", "District", "Region")));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.resultList);
        // Before anything is typed, every passed entry is shown.
        assertEquals(3, list.getAdapter().getItemCount());

        ((AutoCompleteTextView) search.findViewById(R.id.pulse_search_et)).setText("STR");
        // Runs the work that the text change queued on the main thread, so the adapter count is
        // read after the filter has been applied.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        // Child 0 is the only row left, which is "District".
        list.getChildAt(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("District", shadowOf(search).getResultIntent().getStringExtra("EXEC_LEVEL"));

        // Clearing the search must bring back all three entries, not leave the filtered single
        // row.
        search.findViewById(R.id.clearSearch).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
    }
}
