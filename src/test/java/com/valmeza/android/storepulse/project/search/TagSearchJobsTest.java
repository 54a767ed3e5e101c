/*
 * Both scenarios open the smart search tab, tap its third row to reach the tag picker, type a
 * query, and wait for the shared background pool to finish a task. While the query runs, a
 * temporary default uncaught-exception handler collects any throwable from a worker thread. The
 * previous handler is restored in a finally block. Afterwards each scenario asserts that nothing
 * was caught and that the no-match view is shown. The second scenario first stores an unreachable
 * server URL in the default preferences, so the same search has to end without an answer.
 */
package com.valmeza.android.storepulse.project.search;

import static com.valmeza.android.storepulse.PulseTestSession.waitFor;
import static com.valmeza.android.storepulse.project.search.SmartSearchJobsTest.next;
import static com.valmeza.android.storepulse.project.search.SmartSearchJobsTest.openSearchTab;
import static com.valmeza.android.storepulse.project.search.SmartSearchJobsTest.rows;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import com.valmeza.android.components.activities.SmartSearchTagSelectionActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.util.BackgroundTask;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tag picker's server search (TagSearcher) when no tag matches. */
@RunWith(RobolectricTestRunner.class)
public class TagSearchJobsTest {

    @Test
    public void searchWithNoMatchingTagShowsNoTagsAndDoesNotCrash() throws Exception {
        SmartSearchFragment search = openSearchTab();
        // Index 2 is the third row of the search tab; it must be visible and enabled, or the click
        // would prove nothing.
        View tagRow = rows(search.getActivity()).getChildAt(2);
        assertTrue(tagRow.isShown() && tagRow.isEnabled());
        tagRow.performClick();
        SmartSearchTagSelectionActivity picker = next(search.getActivity(), SmartSearchTagSelectionActivity.class);
        // A device ends the app on an exception its search thread throws.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // The old handler is kept so the finally block can put it back; otherwise later scenarios
        // in the same JVM would still feed this list.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundTask.POOL_EXECUTOR;
            // Snapshot of the finished-task count: any task that completes after this point is
            // taken to be the search that setText starts.
            long done = pool.getCompletedTaskCount();
            ((EditText) picker.findViewById(R.id.etTextSearch)).setText("zq");
            assertTrue(waitFor(() -> pool.getCompletedTaskCount() > done, 30000));
            // The result is ignored on purpose. ThreadPoolExecutor counts a task as completed
            // before its exception reaches the thread's uncaught handler, so this short extra wait
            // gives such a throw time to land in crashes.
            waitFor(() -> !crashes.isEmpty(), 500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The list's text is the failure message, so a failing run shows the captured throwables.
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertTrue(picker.findViewById(R.id.tvNoMatch).isShown());
        assertFalse(picker.findViewById(R.id.suggestionList).isShown());
    }

    @Test
    public void searchWhileTheServerCannotBeReachedShowsNoTagsAndDoesNotCrash() throws Exception {
        SmartSearchFragment search = openSearchTab();
        View tagRow = rows(search.getActivity()).getChildAt(2);
        assertTrue(tagRow.isShown() && tagRow.isEnabled());
        tagRow.performClick();
        SmartSearchTagSelectionActivity picker = next(search.getActivity(), SmartSearchTagSelectionActivity.class);
        // The device goes offline: nothing answers at the server's address any more.
        PreferenceManager.getDefaultSharedPreferences(picker).edit()
                .putString(picker.getString(R.string.mwconfig_pref_server_url_key), PulseTestSession.unreachableUrl()).commit();
        // Same crash capture as the no-match scenario; the URL above was stored with commit(),
        // which writes synchronously, so the search reads it.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) BackgroundTask.POOL_EXECUTOR;
            long done = pool.getCompletedTaskCount();
            ((EditText) picker.findViewById(R.id.etTextSearch)).setText("fr");
            assertTrue(waitFor(() -> pool.getCompletedTaskCount() > done, 30000));
            waitFor(() -> !crashes.isEmpty(), 500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
        // Only the no-match view is checked here; a failed connection must end in the same empty
        // state as an empty result.
        assertTrue(picker.findViewById(R.id.tvNoMatch).isShown());
    }
}
