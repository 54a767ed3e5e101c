/*
 * Drives the document upload form's file button through DocumentBrowserActivity and
 * LocalFileListActivity under Robolectric, and checks which paths come back in the browser's
 * result. freshRepository reuses DocumentsJobsTest's setup, and close ends PulseTestSession's
 * activities after each test. openBrowser opens the browser on a ViewPager page. pickInStorage
 * walks from the Storage page's first root into a file list and hands that list's result to the
 * browser by hand. page and row look up the list of a mode and a row by its title text.
 */
package com.valmeza.android.storepulse.project.filebrowser.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.valmeza.android.components.activities.DocumentBrowserActivity;
import com.valmeza.android.components.activities.LocalFileListActivity;
import com.valmeza.android.components.activities.DocumentUploadActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.project.document.DocumentsJobsTest;
import com.valmeza.android.storepulse.project.zip.SizeConstants;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserJobsTest {

    @Before
    public void freshRepository() throws Exception {
        // Delegates to DocumentsJobsTest so that both test classes start from the same repository
        // state.
        new DocumentsJobsTest().freshRepository();
    }

    @After
    public void close() {
        PulseTestSession.closeAll();
    }

    /** The browser that the file button of the documents' upload form opens (pdf, doc, jpg), on a page (0 recent, 1 storage). */
    public static AppCompatActivity openBrowser(DocumentUploadActivity upload, int page) throws Exception {
        // The row at 7 of the upload form's list holds the file select button. The isShown check
        // fails the test here if that button is not visible.
        View select = DocumentsJobsTest.row(upload.findViewById(R.id.recyclerView), 7).findViewById(R.id.fileSelectbtn);
        assertTrue(select.isShown());
        select.performClick();
        // Robolectric records started activities but does not launch them, so the intent is taken
        // from the upload's shadow and opened through PulseTestSession.
        AppCompatActivity browser = PulseTestSession.open(DocumentBrowserActivity.class, shadowOf(upload).getNextStartedActivity());
        ((ViewPager) browser.findViewById(R.id.viewPager)).setCurrentItem(page);
        // Idling the main looper lets the page change and its fragment's list bind before anyone
        // searches its rows.
        shadowOf(Looper.getMainLooper()).idle();
        return browser;
    }

    /** The first root of the Storage page, then the file there; the browser gets the file list's result. */
    public static LocalFileListActivity pickInStorage(AppCompatActivity browser, String name) {
        // Mode 2 is the Storage page's list. Tapping its first child, a storage root, starts the
        // file list activity whose intent is read next.
        page(browser, 2).getChildAt(0).performClick();
        Intent local = shadowOf(browser).getNextStartedActivity();
        LocalFileListActivity files = PulseTestSession.open(LocalFileListActivity.class, local);
        row(files.findViewById(R.id.fileRecyclerView), name).performClick();
        // Robolectric does not carry results between activities, so the file list's result code
        // and intent are handed to the browser through receiveResult.
        shadowOf(browser).receiveResult(local, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        return files;
    }

    /** The list of the page in a mode (4 recent, 2 storage). */
    static RecyclerView page(AppCompatActivity browser, int mode) {
        for (Fragment f : browser.getSupportFragmentManager().getFragments()) {
            // Fragments are told apart by the list mode in their arguments, not by their position.
            // The method returns null when no fragment has that mode.
            if (f.getArguments().getInt(SizeConstants.ARG_LIST_MODE) == mode) {
                return f.getView().findViewById(R.id.recyclerView);
            }
        }
        return null;
    }

    static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Compares the title view's text exactly. Only rows bound as children of the list are
            // searched, so a row that is not bound gives null.
            if (name.equals(((TextView) list.getChildAt(i).findViewById(android.support.v4.R.id.title)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** From the upload form: storage root, the file in it; the picked file is then offered on the Recent page. */
    @Test
    public void aFilePickedFromStorageIsReturnedAndThenRecent() throws Exception {
        // A small file named plan.pdf is written at the external storage directory, creating the
        // directory first, so the storage listing has a pdf to offer.
        File plan = new File(Environment.getExternalStorageDirectory(), "plan.pdf");
        plan.getParentFile().mkdirs();
        Files.write(plan.toPath(), "PDF".getBytes());
        DocumentUploadActivity upload = DocumentsJobsTest.openUpload(DocumentsJobsTest.openRepository());
        AppCompatActivity browser = openBrowser(upload, 1);
        pickInStorage(browser, "plan.pdf");
        // The browser finishes with RESULT_OK. Its result intent carries a list under
        // EXTRA_SELECTED_PATHS holding the file's absolute path.
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
        assertEquals(Arrays.asList(plan.getAbsolutePath()),
                shadowOf(browser).getResultIntent().getStringArrayListExtra(SizeConstants.EXTRA_SELECTED_PATHS));

        // A second browser opens on page 0, Recent, whose list has mode 4. The earlier pick puts
        // plan.pdf there, and tapping it finishes the browser with the same one-path list.
        AppCompatActivity again = openBrowser(upload, 0);
        row(page(again, 4), "plan.pdf").performClick();
        assertTrue(again.isFinishing());
        assertEquals(Arrays.asList(plan.getAbsolutePath()),
                shadowOf(again).getResultIntent().getStringArrayListExtra(SizeConstants.EXTRA_SELECTED_PATHS));
    }

    @Test
    public void aFileOfAnotherTypeIsRefused() throws Exception {
        // A .txt file is outside the types the browser takes for this form, so tapping it should
        // show the refusal toast and leave the file list open.
        File notes = new File(Environment.getExternalStorageDirectory(), "notes.txt");
        notes.getParentFile().mkdirs();
        Files.write(notes.toPath(), "text".getBytes());
        AppCompatActivity browser = openBrowser(DocumentsJobsTest.openUpload(DocumentsJobsTest.openRepository()), 1);
        page(browser, 2).getChildAt(0).performClick();
        // Built directly with Robolectric rather than through PulseTestSession.open. No result is
        // handed back here because the list is expected to stay open.
        LocalFileListActivity files = Robolectric.buildActivity(LocalFileListActivity.class, shadowOf(browser).getNextStartedActivity()).setup().get();
        row(files.findViewById(R.id.fileRecyclerView), "notes.txt").performClick();
        // Idling runs the posted work that shows the toast before the toast text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("File Not Allowed", ShadowToast.getTextOfLatestToast());
        assertFalse(files.isFinishing());
    }
}
