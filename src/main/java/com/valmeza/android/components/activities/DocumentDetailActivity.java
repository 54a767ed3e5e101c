/*
 * Shows one repository document's details in tabs and offers edit, delete, new-version and lock
 * actions from a toolbar overflow menu. createIntent passes a serialized DocumentFile, onCreate
 * reads it, and loadDocumentDetails fetches the full DocumentDetails from the document server,
 * stores them in documentDetails and builds the tab pages. The menu and the lock and delete
 * actions read documentDetails, so the menu stays hidden until a fetch succeeds. A confirmed lock
 * toggle refetches and rebuilds the tabs, and a confirmed delete runs blocking calls on a
 * background thread, then closes the activity.
 */
package com.valmeza.android.components.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.DocumentRepoServices;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.document.fragment.DocumentDetailFragment;
import com.valmeza.android.storepulse.project.document.fragment.DocumentTagFragment;
import com.valmeza.android.storepulse.project.document.adapter.DocumentPagerAdapter;
import com.valmeza.android.storepulse.project.documents.model.DocumentDetails;
import com.valmeza.android.storepulse.project.documents.model.DocumentFile;
import com.valmeza.android.storepulse.project.documents.model.DocumentSetupResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements the popup listener itself so showPopupMenu can register this instance and
 * onMenuItemClick can route each item id to its action.
 */
public class DocumentDetailActivity extends LogoutActivity implements
		PopupMenu.OnMenuItemClickListener {

	private TabLayout tabLayout;

	private ViewPager viewPager;

	/**
	 * Summary passed in by the caller; buildParamMap reads its category id, id and access key. It
	 * stays null if the intent had no "DocumentModel" extra, and then loadDocumentDetails never
	 * sends a request.
	 */
	private DocumentFile documentModel;

	/**
	 * Null until the first complete details response; each later complete response replaces it,
	 * and incomplete ones leave the previous value in place.
	 */
	private DocumentDetails documentDetails;

	private static final String TAG = "DocumentDetailActivity";

	/**
	 * These menu ids are final fields with constant initializers, which is what lets
	 * onMenuItemClick use them as switch case labels; they must stay distinct.
	 */
	public final int editId = 1;

	public final int deleteId = 2;

	public final int newVersionId = 3;

	public final int toggleLockId = 4;

	/**
	 * Tab position saved before each reload so populateTabs can reselect the same page after it
	 * replaces the pager adapter.
	 */
	private int selectedTab = 0;

	/**
	 * Uses the same "DocumentModel" key that onCreate checks, so the two must change together.
	 */
	public static Intent createIntent(Context context, DocumentFile model) {
		final Intent intent = new Intent(context, DocumentDetailActivity.class);
		intent.putExtra("DocumentModel", model);
		return intent;
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayoutWithToolbar(R.layout.activity_document_detail,
				StorePulseUtils.isTablet(this));
		initToolbar();

		// Both views must be found before loadDocumentDetails runs, because it returns without
		// loading while tabLayout is null.
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		viewPager = (ViewPager) findViewById(R.id.detailViewPager);
		if (getIntent().hasExtra("DocumentModel")) {
			this.documentModel = (DocumentFile) getIntent()
					.getSerializableExtra("DocumentModel");
		}
		loadDocumentDetails();
	}

	/**
	 * Builds one Details page for type "D" (case-insensitive) and four pages (Details, Versions,
	 * Tags, Share) for any other type, all sharing the current documentDetails.
	 */
	private void populateTabs() {
		final ArrayList<ProgressPagerFragment> fragmentList = new ArrayList<>(0);
		fragmentList.add(DocumentDetailFragment.newInstance(
				getString(R.string.DETAILS), 1111, documentDetails));
		if (!"D".equalsIgnoreCase(documentDetails.getType())) {
			fragmentList.add(DocumentDetailFragment.newInstance("Versions",
					2222, documentDetails));
			fragmentList.add(DocumentTagFragment.newInstance("Tags",
					documentDetails));
			fragmentList.add(DocumentDetailFragment.newInstance("Share",
					3333, documentDetails));
		}
		DocumentPagerAdapter pagerAdapter = new DocumentPagerAdapter(
				fragmentList, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		// setupWithViewPager must come after setAdapter so the tabs are created from the new
		// adapter's pages; only then can the saved position be scrolled to and selected.
		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setScrollPosition(selectedTab, 0f, true);
		viewPager.setCurrentItem(selectedTab);
	}

	private void initToolbar() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(toolbar);
		setTitleText("Document Details");

		// The second toolbar utility button becomes the overflow trigger that opens the popup
		// menu.
		ImageButton btnUtil2 = (ImageButton) toolbar
				.findViewById(R.id.ibUtilityBtn2);
		btnUtil2.setImageResource(R.drawable.ic_more_vert);
		btnUtil2.setVisibility(View.VISIBLE);

		btnUtil2.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				showPopupMenu(view);
			}
		});
	}

	/**
	 * Returns without a menu until details have loaded. For type "D" only Edit and Delete are
	 * offered; otherwise the lock item is labelled from the current lock state, so a locked
	 * document shows "Unlock".
	 */
	private void showPopupMenu(View v) {
		if (documentDetails == null) {
			return;
		}
		PopupMenu popupMenu = new PopupMenu(this, v);

		Menu menu = popupMenu.getMenu();
		menu.add(Menu.NONE, editId, Menu.NONE, getString(R.string.EDIT));
		menu.add(Menu.NONE, deleteId, Menu.NONE, getString(R.string.DELETE));
		if (!"D".equalsIgnoreCase(documentDetails.getType())) {
			menu.add(Menu.NONE, newVersionId, Menu.NONE, "New Version");
			menu.add(Menu.NONE, toggleLockId, Menu.NONE, documentDetails
					.isLocked() ? "Unlock" : "Lock");
		}

		// registering popup with OnMenuItemClickListener
		popupMenu.setOnMenuItemClickListener(this);
		popupMenu.show();
	}

	/**
	 * Edit and New Version both open DocumentUploadActivity with the same paramMap and differ only
	 * in which flag key is present, whose value is empty. Returning false for an unknown id leaves
	 * the click unconsumed.
	 */
	@Override public boolean onMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
			case editId:
				Intent intent=new Intent(this,DocumentUploadActivity.class);
				intent.putExtra("forEdit","");
				intent.putExtra("paramMap",buildParamMap());
				startActivity(intent);
				return true;
			case deleteId:
				confirmDelete();
				return true;
			case newVersionId:
				Intent intent1=new Intent(this,DocumentUploadActivity.class);
				intent1.putExtra("forNewVersion","");
				intent1.putExtra("paramMap",buildParamMap());
				startActivity(intent1);
				return true;
			case toggleLockId:
				toggleDocLock();
				return true;
		}
		return false;
	}

	/**
	 * Reads documentModel, not documentDetails, so it needs the intent extra. For category 5 and
	 * id 42 it yields catId "5", docId "42" plus the access key.
	 */
	private HashMap<String, String> buildParamMap() {
		HashMap<String, String> paramMap = new HashMap<>(0);
		paramMap.put("catId", String.valueOf(documentModel.getCategoryId()));
		paramMap.put("docId", String.valueOf(documentModel.getId()));
		paramMap.put("docAccessKey", documentModel.getAccessKey());
		return paramMap;
	}

	/**
	 * Public so other code can trigger a refresh; toggleDocLock calls it after a confirmed change.
	 * The result arrives on the Retrofit callback, which ends in populateTabs or failure.
	 */
	public void loadDocumentDetails() {
		if (documentModel == null || tabLayout == null) {
			return;
		}
		// Captured before the adapter is replaced, since replacing it resets the tabs.
		selectedTab = tabLayout.getSelectedTabPosition();
		showProgress("");
		final DocumentRepoServices libraryService = ApiClient
				.createServiceWithReferer(this, DocumentRepoServices.class,
						DocumentSetupResponse.class,
						StorePulseUtils.getDocServerUrl(this),
						StorePulseUtils.getDocServerUrl(this));

		HashMap<String, String> paramMap = buildParamMap();

		libraryService.getDocDetails(
				StorePulseUtils.getDomainId(this),
				StorePulseUtils.getAuthToken(this), paramMap,
				new Callback<DocumentSetupResponse>() {
					@Override public void success(
							DocumentSetupResponse documentDetailsResponse,
							Response response)
					{
						handleDetailsResponse(documentDetailsResponse, response);
					}

					// Also reached from handleDetailsResponse for incomplete bodies, so every
					// failed load hides the progress indicator and shows the same toast.
					@Override public void failure(RetrofitError error) {
						hideProgress();
						StorePulseUtils.showToast(DocumentDetailActivity.this,
								getString(R.string.ART_ERROR));
						AppLogger.logError(TAG, error);
					}

					public void handleDetailsResponse(
							DocumentSetupResponse documentDetailsResponse,
							Response response)
					{
						// A missing response, inner response or setup object is treated as a
						// failed load rather than stored, so documentDetails is never overwritten
						// with null.
						if (documentDetailsResponse == null
								|| documentDetailsResponse.getResponse() == null
								|| documentDetailsResponse.getResponse()
										.getSetup() == null)
						{
							failure(RetrofitError.unexpectedError("",
									new Exception(
											"Error in DocumentDetailsResponse")));
							return;
						}
						documentDetails = documentDetailsResponse.getResponse()
								.getSetup();
						// Tabs are rebuilt before the progress indicator is hidden.
						populateTabs();
						hideProgress();
					}
				});
	}

	/**
	 * Builds its parameters from documentDetails, so it relies on the menu only appearing after a
	 * load. It sends status "A" when the document is locked and "L" otherwise. No progress
	 * indicator is shown for this request.
	 */
	private void toggleDocLock() {
		final DocumentRepoServices libraryService = ApiClient
				.createStringService(this,
						DocumentRepoServices.class,
						StorePulseUtils.getDocServerUrl(this));
		HashMap<String, String> paramMap = new HashMap<>(0);
		paramMap.put("catId", String.valueOf(documentDetails.getCategoryId()));
		paramMap.put("docId", String.valueOf(documentDetails.getDocId()));
		paramMap.put("pDocId",
				String.valueOf(documentDetails.getParentDocId()));
		paramMap.put("status", documentDetails.isLocked() ? "A" : "L");

		libraryService.toggleDocLock(
				StorePulseUtils.getDomainId(this),
				StorePulseUtils.getAuthToken(this), paramMap,
				new Callback<String>() {
					@Override public void success(String s, Response response) {
						handleToggleResponse(s, response);
					}

					@Override public void failure(RetrofitError error) {
						AppLogger.logError(TAG, error);
						StorePulseUtils.showToast(DocumentDetailActivity.this,
								getString(R.string.ART_ERROR));
					}

					public void handleToggleResponse(String s,
							Response response)
					{
						// Only a non-empty body that detectJsonType classifies as 0 is parsed as a
						// JSONObject; anything else is reported through failure.
						if (StorePulseUtils.isEmptyString(s)
								|| StorePulseUtils.detectJsonType(s) != 0)
						{
							failure(RetrofitError.unexpectedError("",
									new Exception(
											"Error while toggle Document Lock Status")));
							return;
						}
						try {
							JSONObject jsonObject = new JSONObject(s);
							// optString returns an empty string when "status" is absent, so a body
							// without it counts as a failure; "OK" in any case triggers a reload
							// that refreshes the lock label.
							if ("OK".equalsIgnoreCase(jsonObject
									.optString("status")))
							{
								loadDocumentDetails();
								return;
							}
							failure(RetrofitError.unexpectedError("",
									new Exception(
											"Error while toggle Document Lock Status")));
						} catch (JSONException error) {
							failure(RetrofitError.unexpectedError("",
									new Exception(error)));
						}
					}
				});
	}

	/**
	 * deleteDocument runs only from the positive button; the cancel listener is null, so Cancel
	 * just dismisses the dialog.
	 */
	private void confirmDelete() {
		StorePulseUtils.showConfirmDialog(
				this,
				getString(R.string.DELETE),
				"This will delete all versions of the document. To delete a single version, click Cancel on this dialog, click on the Versions icon on the left and click the delete button against the specific version.",
				getString(R.string.DELETE), getString(R.string.CANCEL),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteDocument();
					}
				}, null, true);
	}

	/**
	 * The calls here are synchronous, so they run in doInBackground on the thread pool, while the
	 * progress indicator and finish stay on the main thread.
	 */
	private void deleteDocument() {
		new ParamsTask<Void, Void, Boolean>() {
			@Override protected void onPreExecute() {
				super.onPreExecute();
				showProgress("");
			}

			@Override protected Boolean doInBackground(Void... voids) {
				final DocumentRepoServices libraryService = ApiClient
						.createStringService(DocumentDetailActivity.this,
								DocumentRepoServices.class,
								StorePulseUtils.getDocServerUrl(DocumentDetailActivity.this));
				// Stays false unless the server answers with an OK status, so an empty body, a
				// non-object body or any exception leads to the error toast.
				boolean deleted = false;
				HashMap<String, String> paramMap = new HashMap<>(0);
				paramMap.put("catId",
						String.valueOf(documentDetails.getCategoryId()));
				paramMap.put("docId",
						String.valueOf(documentDetails.getDocId()));
				paramMap.put("pDocId",
						String.valueOf(documentDetails.getParentDocId()));
				paramMap.put("docType", documentDetails.getType());
				try {
					String result = libraryService.deleteDocument(
							StorePulseUtils.getDomainId(DocumentDetailActivity.this),
							StorePulseUtils.getAuthToken(DocumentDetailActivity.this),
							paramMap);
					if (!StorePulseUtils.isEmptyString(result)
							&& StorePulseUtils.detectJsonType(result) == 0)
					{
						JSONObject jsonObject = new JSONObject(result);
						if ("OK".equalsIgnoreCase(jsonObject
								.optString("status")))
						{
							// The local copy is removed from the DAO only after the server
							// confirms the delete.
							DataFactory
									.getInstance()
									.getDocumentDao()
									.deleteModelById(
											documentDetails.getDocId());
							// the document counts as deleted even if removing its language data fails
							deleted = true;
							libraryService.deleteDocumentLangData(
									StorePulseUtils.getDomainId(DocumentDetailActivity.this),
									StorePulseUtils.getAuthToken(DocumentDetailActivity.this),
									DocumentDetailActivity.this.documentDetails.getAccessKey());
						}
					}

				} catch (Exception e) {
					AppLogger.logError(TAG, e);
				}
				return deleted;
			}

			// Runs on the main thread after the task ends. It always hides the progress indicator,
			// then either closes the screen or shows the error toast.
			@Override protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				hideProgress();
				if (result) {
					finish();
				} else {
					StorePulseUtils.showToast(DocumentDetailActivity.this,
							getString(R.string.ART_ERROR));
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
