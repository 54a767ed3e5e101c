/*
 * Robolectric tests that drive the document repository screens against the test server's
 * "sp_documents" state and check the outcome by reading that state back. The @Before step copies
 * the seed data and clears the local document tables, and the @After step closes every screen and
 * writes the seed back. The helpers must be chained in order: openRepository signs in and opens
 * the repository, then openUpload or openDocument leads from it into the upload form or a
 * document's details. Every wait polls through PulseTestSession.waitFor with a 30000 ms limit.
 */
package com.valmeza.android.storepulse.project.document;

import static com.valmeza.android.storepulse.PulseTestSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.google.gson.JsonObject;
import com.valmeza.android.TestServer;
import com.valmeza.android.components.activities.DocumentBrowserActivity;
import com.valmeza.android.components.activities.DocumentDetailActivity;
import com.valmeza.android.components.activities.DocumentRepoActivity;
import com.valmeza.android.components.activities.DocumentUploadActivity;
import com.valmeza.android.components.activities.DocumentUploadSelectionActivity;
import com.valmeza.android.components.activities.LandingActivity;
import com.valmeza.android.components.activities.LocalFileListActivity;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.PulseTestSession;
import com.valmeza.android.storepulse.project.dao.DocumentDao;
import com.valmeza.android.storepulse.project.document.fragment.DocumentTagFragment;
import com.valmeza.android.storepulse.project.filebrowser.ui.FileBrowserJobsTest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentsJobsTest {
    /**
     * Deep copy of the server's "sp_documents" object as it stood before the test; restoreSeed
     * writes its top-level members back.
     */
    private JsonObject seed;

    /** Each test starts from the seed documents and an empty local copy (the app's database outlives a test). */
    @Before
    public void freshRepository() throws Exception {
        // deepCopy is needed because the tests change the server's live JsonObject, and a plain
        // reference would change along with it, leaving nothing to restore.
        seed = TestServer.get().state().data("sp_documents").deepCopy();
        DocumentDao dao = DataFactory.getInstance().getDocumentDao();
        dao.deleteNavigators();
        dao.deleteCategories();
        dao.deleteModels();
    }

    @After
    public void restoreSeed() throws Exception {
        // Screens are closed first, then each member of the seed is written back with
        // JsonObject.add, which replaces the member of the same name that the test may have
        // changed.
        PulseTestSession.closeAll();
        JsonObject data = TestServer.get().state().data("sp_documents");
        for (String key : seed.keySet()) {
            data.add(key, seed.get(key));
        }
    }

    /** Signs in and opens the repository from the Documents row of More. */
    public static DocumentRepoActivity openRepository() throws Exception {
        // The sign-in result is the intent LandingActivity is built with; the Documents row is
        // then found by its label text under More.
        LandingActivity landing = PulseTestSession.open(LandingActivity.class, PulseTestSession.signIn());
        View row = PulseTestSession.moreRow(landing, landing.getString(R.string.DOCUMENTS));
        assertTrue(row.isShown());
        row.performClick();
        // nextStarted waits up to 30000 ms for the landing screen to start DocumentRepoActivity,
        // and open builds the repository from that intent.
        DocumentRepoActivity repo = PulseTestSession.open(DocumentRepoActivity.class, PulseTestSession.nextStarted(landing, DocumentRepoActivity.class, 30000));
        // getNextStartedActivity removes each intent it returns, so this empties the queue; later
        // helpers such as openUpload then read only intents that the repository itself starts.
        while (shadowOf(repo).getNextStartedActivity() != null) {
            // the landing screen's storage permission requests
        }
        return repo;
    }

    /** From More: the repository's upload form (its add button), once its rows are shown. */
    public static DocumentUploadActivity openUpload(DocumentRepoActivity repo) throws Exception {
        // The add button is used only after the two root category rows have been bound, so the
        // form opens for a category that is already loaded.
        assertTrue(waitFor(() -> list(repo).getChildCount() == 2, 30000));
        assertTrue(repo.findViewById(R.id.ibUtilityBtn1).isShown());
        repo.findViewById(R.id.ibUtilityBtn1).performClick();
        DocumentUploadActivity upload = PulseTestSession.open(DocumentUploadActivity.class, shadowOf(repo).getNextStartedActivity());
        RecyclerView rows = upload.findViewById(R.id.recyclerView);
        // The form is usable only once its adapter is set and at least one row is laid out; row()
        // depends on the rows existing.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0, 30000));
        return upload;
    }

    /**
     * Looks the list up afresh on each call, because the repository may replace its content view;
     * it can be null while a tab is switching, which openDocument checks for.
     */
    static RecyclerView list(android.app.Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * The view with the given id must be a TextView in that row, otherwise the cast or the null
     * lookup throws.
     */
    static String title(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Finds a document in the server state by its "id" field and returns null when none matches,
     * which the delete test relies on. Checked exceptions are wrapped so the method can be called
     * inside waitFor lambdas.
     */
    static JsonObject document(String id) {
        try {
            return TestServer.get().state().find("sp_documents", "documents", "id", id);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Document tab: the documents of the category picked first (Operations). */
    static DocumentDetailActivity openDocument(DocumentRepoActivity repo, String name) throws Exception {
        assertTrue(waitFor(() -> list(repo) != null && list(repo).getChildCount() == 2, 30000));
        TabLayout tabs = repo.findViewById(R.id.headerTabLayout);
        // Tab 1 is the Document tab and tab 0 is the Category tab.
        tabs.getTabAt(1).select();
        // The badge view appears only once the Document tab's header is bound, so this wait keeps
        // the tab switch from being confused with the category rows that were shown before it.
        assertTrue(waitFor(() -> repo.findViewById(R.id.fileBadgeView) != null && list(repo).getChildCount() == 2, 30000));
        // Every row whose title matches is clicked. If none matches, no activity is started, and
        // reading the component of the null intent below fails the test.
        for (int i = 0; i < list(repo).getChildCount(); i++) {
            if (name.equals(title(list(repo).getChildAt(i), R.id.documentTitleTv))) {
                list(repo).getChildAt(i).performClick();
            }
        }
        Intent detail = shadowOf(repo).getNextStartedActivity();
        assertEquals(DocumentDetailActivity.class.getName(), detail.getComponent().getClassName());
        // setup() runs the detail screen through create, start and resume, so its pager and menu
        // ids are ready to use.
        return Robolectric.buildActivity(DocumentDetailActivity.class, detail).setup().get();
    }

    @Test
    public void browseCategoriesFoldersAndDocuments() throws Exception {
        DocumentRepoActivity repo = openRepository();
        // Category tab: the root categories, and Operations expands into its folder and sub-category.
        assertTrue(waitFor(() -> list(repo).getChildCount() == 2, 30000));
        // Operations is bound at position 0 of the two root rows.
        View operations = list(repo).getChildAt(0);
        assertEquals("Operations", title(operations, R.id.documentTitle));
        operations.findViewById(R.id.ivExpand).performClick();
        // The row is bound again (possibly to another holder) once its children have come.
        assertTrue(waitFor(() -> children(list(repo).getChildAt(0)).getChildCount() == 2, 30000));
        // Read again from the list rather than from operations, because after rebinding the old
        // view may no longer hold the row.
        RecyclerView children = children(list(repo).getChildAt(0));
        assertEquals("Policies", title(children.getChildAt(0), R.id.documentTitle));
        assertEquals("Safety", title(children.getChildAt(1), R.id.documentTitle));

        // Document tab: the documents filed directly in Operations, one file and one folder.
        ((TabLayout) repo.findViewById(R.id.headerTabLayout)).getTabAt(1).select();
        assertTrue(waitFor(() -> list(repo).getChildCount() == 2, 30000));
        // The badges count the two entries of the Document tab by kind: one file and one folder,
        // as shown in the existing comment.
        assertEquals("1", ((TextView) repo.findViewById(R.id.fileBadgeView)).getText().toString());
        assertEquals("1", ((TextView) repo.findViewById(R.id.folderBadgeView)).getText().toString());
    }

    @Test
    public void detailShowsVersionsAndLockToggles() throws Exception {
        // "Store opening checklist" is the server document with id "10", whose status and tags are
        // checked below.
        DocumentDetailActivity detail = openDocument(openRepository(), "Store opening checklist");
        ViewPager pager = detail.findViewById(R.id.detailViewPager);
        // A file's details have four tabs; a folder has one, as the delete test asserts.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4, 30000));
        // Page 1 is the versions page. countVersions scans every attached page of the pager and
        // keeps the longest list, so the wait ends when that page shows the document's two
        // versions.
        pager.setCurrentItem(1);
        assertTrue(waitFor(() -> countVersions(pager) == 2, 30000));

        detail.findViewById(R.id.ibUtilityBtn2).performClick();
        // The lock toggle is driven by calling the activity's menu handler directly with its
        // toggleLockId; success shows up as status "L" on the server, with lockedBy set to "jdoe".
        detail.onMenuItemClick(new RoboMenuItem(detail.toggleLockId));
        assertTrue(waitFor(() -> "L".equals(document("10").get("status").getAsString()), 30000));
        assertEquals("jdoe", document("10").get("lockedBy").getAsString());
    }

    /** Turns a document's details to its Tags tab and returns the tag page's view. */
    private static View tagPage(DocumentDetailActivity detail) throws InterruptedException {
        ViewPager pager = detail.findViewById(R.id.detailViewPager);
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4, 30000));
        // Page 2 is the Tags page; idling the main looper lets the pager attach that page's
        // fragment before the fragments are searched.
        pager.setCurrentItem(2);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View page = null;
        // The view of the last DocumentTagFragment found is returned, or null if the pager has not
        // attached one, in which case callers fail on their first findViewById.
        for (android.support.v4.app.Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof DocumentTagFragment) {
                page = f.getView();
            }
        }
        return page;
    }

    @Test
    public void tagsAreAddedAndSaved() throws Exception {
        DocumentDetailActivity detail = openDocument(openRepository(), "Store opening checklist");
        View page = tagPage(detail);
        EditText tag = page.findViewById(R.id.tagEditText);
        tag.setText("holiday");
        // The DONE editor action is what turns the typed text into a chip; no button is pressed.
        tag.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The chips: opening, daily, holiday, then the text field.
        assertEquals(4, ((android.view.ViewGroup) page.findViewById(R.id.flexboxLayout)).getChildCount());
        page.findViewById(R.id.saveTag).performClick();
        assertTrue(waitFor(() -> document("10").get("tags").toString().contains("holiday"), 30000));
        // The contains check only waits for the save; this exact comparison also proves the new
        // tag is appended after the two existing ones and that none is duplicated.
        assertEquals("[\"opening\",\"daily\",\"holiday\"]", document("10").get("tags").toString());
    }

    @Test
    public void aTagSaveThatFailsAfterTheScreenTurnedShowsTheError() throws Exception {
        DocumentDetailActivity detail = openDocument(openRepository(), "Store opening checklist");
        View page = tagPage(detail);
        // The document server goes offline: nothing answers at its address any more.
        android.preference.PreferenceManager.getDefaultSharedPreferences(detail).edit()
                .putString(detail.getString(R.string.mwconfig_pref_doc_server_url_key), PulseTestSession.unreachableUrl() + "/RFLXDOCS").commit();
        // The save button is clicked only after the server address has been changed, so the
        // request goes to the unreachable URL.
        assertTrue(page.findViewById(R.id.saveTag).isShown());
        page.findViewById(R.id.saveTag).performClick();
        // The toast is checked after recreation, so the failed reply has to reach the error toast
        // even though the activity instance that sent the request was replaced.
        detail.recreate(); // the device turns before the reply
        assertTrue(waitFor(() -> detail.getString(R.string.ART_ERROR).equals(ShadowToast.getTextOfLatestToast()), 30000));
    }

    @Test
    public void deletingAFolderRemovesItAndItsDocuments() throws Exception {
        DocumentDetailActivity detail = openDocument(openRepository(), "Policies");
        ViewPager pager = detail.findViewById(R.id.detailViewPager);
        // A folder has the Details tab only.
        assertTrue(waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1, 30000));
        // Delete is chosen from the menu handler, and the positive button of the confirmation
        // dialog on the next line carries it out.
        detail.onMenuItemClick(new RoboMenuItem(detail.deleteId));
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(detail::isFinishing, 30000));
        // Id "11" is the Policies folder, and "12" is the document inside it, which the deletion
        // must also remove from the server.
        assertNull(document("11"));
        assertNull(document("12"));
    }

    @Test
    public void editingAFolderUpdatesIt() throws Exception {
        DocumentDetailActivity detail = openDocument(openRepository(), "Policies");
        ViewPager pager = detail.findViewById(R.id.detailViewPager);
        assertTrue(waitFor(() -> pager.getAdapter() != null, 30000));
        // The edit item starts DocumentUploadActivity, captured here and built with that intent so
        // it opens as an edit of the folder.
        detail.onMenuItemClick(new RoboMenuItem(detail.editId));
        Intent intent = shadowOf(detail).getNextStartedActivity();
        DocumentUploadActivity edit = Robolectric.buildActivity(DocumentUploadActivity.class, intent).setup().get();
        RecyclerView rows = edit.findViewById(R.id.recyclerView);
        // The form is filled from the document's setup on the server.
        assertTrue(waitFor(() -> rows.getAdapter() != null && rows.getChildCount() > 0, 30000));
        // Position 4 is the description row, matching the five-row folder layout: category,
        // permission, type, name, description.
        EditText description = row(rows, 4).findViewById(R.id.editText);
        assertEquals("Store policies", description.getText().toString());
        description.setText("Store and HR policies");
        edit.findViewById(R.id.saveButton).performClick();
        assertTrue(waitFor(edit::isFinishing, 30000));
        assertEquals("Store and HR policies", document("11").get("description").getAsString());
        // Only the description was changed, so the name must be unchanged after saving.
        assertEquals("Policies", document("11").get("name").getAsString());
    }

    @Test
    public void uploadAddsAFolderToTheCurrentCategory() throws Exception {
        DocumentUploadActivity upload = openUpload(openRepository());
        RecyclerView rows = upload.findViewById(R.id.recyclerView);
        // Position 2 is the type row; choosing folder cuts the form from the eight file rows to
        // five.
        row(rows, 2).findViewById(R.id.radioFolder).performClick();
        // A folder: category, permission, type, name, description.
        assertEquals(5, rows.getAdapter().getItemCount());
        // Permissions: the server's profiles of the category; select Store Manager, then back.
        row(rows, 1).findViewById(R.id.selectionLayout).performClick();
        // The selection screen may be started after a server call, so the test waits for its
        // intent before taking it.
        assertTrue(waitFor(() -> shadowOf(upload).peekNextStartedActivity() != null, 30000));
        Intent pick = shadowOf(upload).getNextStartedActivity();
        DocumentUploadSelectionActivity profiles = Robolectric.buildActivity(DocumentUploadSelectionActivity.class, pick).setup().get();
        profiles.findViewById(R.id.ibUtilityBtn2).performClick();
        RecyclerView profileRows = profiles.findViewById(R.id.recyclerView);
        // Idling lets the profile list lay out its rows before they are searched by title.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < profileRows.getChildCount(); i++) {
            if ("Store Manager".equals(title(profileRows.getChildAt(i), R.id.title_text_view))) {
                profileRows.getChildAt(i).performClick();
            }
        }
        profiles.findViewById(R.id.ibUtilityBtn3).performClick();
        profiles.onBackPressed();
        // The selection screen was built on its own rather than started by the form, so its result
        // is handed to the form by hand through receiveResult with the original request intent.
        shadowOf(upload).receiveResult(pick, shadowOf(profiles).getResultCode(), shadowOf(profiles).getResultIntent());
        ((EditText) row(rows, 3).findViewById(R.id.editText)).setText("Schedules");
        ((EditText) row(rows, 4).findViewById(R.id.editText)).setText("Weekly schedules");
        upload.findViewById(R.id.saveButton).performClick();
        assertTrue(waitFor(upload::isFinishing, 30000));
        JsonObject added = TestServer.get().state().find("sp_documents", "documents", "name", "Schedules");
        assertEquals("D", added.get("docType").getAsString());
        // catId 1 is the category the repository had open when the form was launched.
        assertEquals(1, added.get("catId").getAsInt());
        assertEquals("Weekly schedules", added.get("description").getAsString());
        // Picking "Store Manager" is saved as the single permission code "MGR".
        assertEquals("[\"MGR\"]", added.get("permissions").toString());
    }

    @Test
    public void uploadAFilePickedInTheFileBrowser() throws Exception {
        // The file is written to external storage so the file browser's Storage page can list it;
        // "PDF-1" is five bytes, which is why the size below is "5".
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "plan.pdf");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "PDF-1".getBytes());
        DocumentUploadActivity upload = openUpload(openRepository());
        RecyclerView rows = upload.findViewById(R.id.recyclerView);
        // A file: category, permission, type, icon, language, name, description, file.
        assertEquals(8, rows.getAdapter().getItemCount());
        // The icon, from the icon list screen.
        row(rows, 3).findViewById(R.id.imageLayout).performClick();
        Intent pickIcon = shadowOf(upload).getNextStartedActivity();
        DocumentUploadSelectionActivity icons = Robolectric.buildActivity(DocumentUploadSelectionActivity.class, pickIcon).setup().get();
        RecyclerView iconRows = icons.findViewById(R.id.recyclerView);
        for (int i = 0; i < iconRows.getChildCount(); i++) {
            if ("pdf".equals(title(iconRows.getChildAt(i), R.id.tv_entity_group_type))) {
                iconRows.getChildAt(i).performClick();
            }
        }
        // As with the profiles, the icon screen's result is passed back to the form by hand.
        shadowOf(upload).receiveResult(pickIcon, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        ((EditText) row(rows, 5).findViewById(R.id.editText)).setText("Floor plan");
        ((EditText) row(rows, 6).findViewById(R.id.editText)).setText("Sales floor layout");
        pickFile(upload, "plan.pdf");
        upload.findViewById(R.id.saveButton).performClick();
        assertTrue(waitFor(upload::isFinishing, 30000));
        JsonObject added = TestServer.get().state().find("sp_documents", "documents", "name", "Floor plan");
        assertEquals("pdf", added.get("ext").getAsString());
        assertEquals("5", added.get("size").getAsString());
        assertEquals(1, added.getAsJsonArray("versions").size());
        // Choosing the "pdf" icon row is stored on the server as the icon path of that name.
        assertEquals("images/doc/pdf.png", added.get("iconPath").getAsString());
    }

    @Test
    public void aFileWithoutAnIconIsUploadedAndListed() throws Exception {
        java.io.File file = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "rota.pdf");
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), "PDF-2".getBytes());
        DocumentRepoActivity repo = openRepository();
        DocumentUploadActivity upload = openUpload(repo);
        RecyclerView rows = upload.findViewById(R.id.recyclerView);
        ((EditText) row(rows, 5).findViewById(R.id.editText)).setText("Rota");
        ((EditText) row(rows, 6).findViewById(R.id.editText)).setText("Weekly rota");
        // Only the name, description and file are filled in, so the save has to succeed with the
        // icon left unset.
        pickFile(upload, "rota.pdf"); // and no icon
        upload.findViewById(R.id.saveButton).performClick();
        assertTrue(waitFor(upload::isFinishing, 30000));
        assertEquals("pdf", TestServer.get().state().find("sp_documents", "documents", "name", "Rota").get("ext").getAsString());
        ((TabLayout) repo.findViewById(R.id.headerTabLayout)).getTabAt(1).select();
        // The adapter's item count is used rather than the child count, because the third row may
        // lie outside the laid-out area; 3 is the two seed entries of Operations plus the new one.
        assertTrue(waitFor(() -> list(repo) != null && list(repo).getAdapter() != null && list(repo).getAdapter().getItemCount() == 3, 30000));
        // row() scrolls position 2 into view before reading it, so the new document is checked as
        // the last entry.
        assertEquals("Rota", title(row(list(repo), 2), R.id.documentTitleTv));
    }

    @Test
    public void aBreadcrumbTapEndsTheSelectionOfTheListItLeaves() throws Exception {
        DocumentRepoActivity repo = openRepository();
        assertTrue(waitFor(() -> list(repo).getChildCount() == 2, 30000));
        ((TabLayout) repo.findViewById(R.id.headerTabLayout)).getTabAt(1).select();
        assertTrue(waitFor(() -> repo.findViewById(R.id.fileBadgeView) != null && list(repo).getChildCount() == 2, 30000));
        for (int i = 0; i < list(repo).getChildCount(); i++) {
            if ("Store opening checklist".equals(title(list(repo).getChildAt(i), R.id.documentTitleTv))) {
                // A long click, unlike a plain click, starts selection mode on the document row.
                list(repo).getChildAt(i).performLongClick();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(selectionBarShown(repo.getWindow().getDecorView()));
        RecyclerView crumbs = repo.findViewById(R.id.navigationRecyclerView);
        // The first breadcrumb is the category whose documents are listed, so tapping it leaves
        // the current list and reloads its rows.
        assertEquals("Operations", title(crumbs.getChildAt(0), R.id.documentText));
        crumbs.getChildAt(0).performClick();
        assertTrue(waitFor(() -> list(repo).getChildCount() == 2, 30000));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!selectionBarShown(repo.getWindow().getDecorView()));
    }

    /** Whether the selection's action bar ("1 selected", download) is on screen. */
    static boolean selectionBarShown(View v) {
        // Depth-first search of the view tree. A hidden ActionBarContextView makes its own branch
        // return false, and the search goes on through the remaining siblings.
        if (v instanceof android.support.v7.widget.ActionBarContextView) {
            return v.isShown();
        }
        // The instanceof test in the loop condition ends the loop at once for leaf views, so only
        // ViewGroups are walked.
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (selectionBarShown(((android.view.ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The form's file button, the browser's Storage page, its first root and the file there; the form gets the file back. */
    static void pickFile(DocumentUploadActivity upload, String name) throws Exception {
        android.support.v7.app.AppCompatActivity browser = FileBrowserJobsTest.openBrowser(upload, 1);
        // pickInStorage must leave its screen finishing, meaning the file was chosen and a result
        // was set.
        assertTrue(FileBrowserJobsTest.pickInStorage(browser, name).isFinishing());
        assertTrue(browser.isFinishing());
        // The browser's own intent serves as the request that receiveResult matches, which
        // delivers the chosen file to the form.
        shadowOf(upload).receiveResult(browser.getIntent(), shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
    }

    /** The row at a position, scrolled into view. */
    public static View row(RecyclerView rows, int position) {
        // Scrolling and then idling makes the RecyclerView lay out a holder for the position.
        // Without it, findViewHolderForAdapterPosition can return null and the method throws.
        rows.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    static RecyclerView children(View row) {
        return row.findViewById(R.id.childRecyclerView);
    }

    /**
     * Returns the largest adapter count among the pager's attached pages, or 0 if none has a list
     * with an adapter yet. The pager's child order need not match page order, so every page is
     * checked.
     */
    static int countVersions(ViewPager pager) {
        int most = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView r = pager.getChildAt(i).findViewById(R.id.recyclerView);
            if (r != null && r.getAdapter() != null) {
                most = Math.max(most, r.getAdapter().getItemCount());
            }
        }
        return most;
    }
}
