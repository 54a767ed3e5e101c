/*
 * Hosts the document repository screen: one DocumentHolderFragment in the content container under
 * a toolbar with add and filter buttons. Before the fragment transaction is queued, it stores a
 * language list and an icon list in AppPreferences under "DOCUMENT_LANG_LIST" and
 * "DOCUMENT_ICON_LIST". Each list is parsed with Gson from embedded JSON, and the document server
 * is asked for it only when that parse yields nothing. The add button opens
 * DocumentUploadActivity.
 */
package com.valmeza.android.components.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.valmeza.android.components.dataservices.DocumentRepoServices;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.document.fragment.DocumentHolderFragment;
import com.valmeza.android.storepulse.project.documents.model.IconListResponse;
import com.valmeza.android.storepulse.project.documents.model.LanguageListResponse;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DocumentRepoActivity extends LogoutActivity implements
		View.OnClickListener {
	private static final String TAG = "DocumentRepoActivity";

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_repo);
		initToolbar();
		setupContent();
	}

	/**
	 * Both lists are handled first, synchronously whenever the embedded JSON parses, and only then
	 * is the fragment added. commitAllowingStateLoss lets the commit go through even after state
	 * has been saved, at the cost of the transaction possibly not surviving a restore.
	 */
	private void setupContent() {
		loadLanguageList();
		loadIconList();
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.content, DocumentHolderFragment.newInstance(),
						DocumentHolderFragment.class.getSimpleName())
				.commitAllowingStateLoss();

	}

	private void initToolbar() {
		final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setContentInsetsAbsolute(0, 0);
		setSupportActionBar(toolbar);
		setTitleText("Document Repository");

		// Each button is optional in the toolbar layout, so it is configured and wired to this
		// activity's onClick only when found.
		ImageView btnUtil1 = (ImageView) toolbar.findViewById(R.id.ibUtilityBtn1);
		if (btnUtil1 != null) {
			btnUtil1.setImageResource(R.drawable.mw_ic_add);
			btnUtil1.setVisibility(View.VISIBLE);
			btnUtil1.setOnClickListener(this);
		}

		ImageView btnUtil2 = (ImageView) toolbar.findViewById(R.id.ibUtilityBtn2);
		if (btnUtil2 != null) {
			btnUtil2.setImageResource(R.drawable.ic_action_filter);
			btnUtil2.setVisibility(View.VISIBLE);
			btnUtil2.setOnClickListener(this);
		}
	}

	/**
	 * Only ibUtilityBtn1 leads to an action here; clicks from any other registered view fall
	 * through without effect.
	 */
	@Override public void onClick(View view) {
		if(view.getId()==R.id.ibUtilityBtn1){
			startActivity(new Intent(this,DocumentUploadActivity.class));
		}
	}

	/**
	 * Stores the parsed response and returns when it holds a non-empty language list. Only a null
	 * response or an empty list reaches the server request below.
	 */
	private void loadLanguageList() {

		String stringJson = "{\"response\":[{\"value\":\"English(US)\",\"key\":\"en_US\"},{\"value\":\"French\",\"key\":\"fr_FR\"},{\"value\":\"Spanish (MX)\",\"key\":\"es_MX\"},{\"value\":\"Japanese\",\"key\":\"ja_JP\"},{\"value\":\"English(UK)\",\"key\":\"en_GB\"}],\"status\":\"OK\"}";
		LanguageListResponse response = StorePulseUtils.createGson().fromJson(
				stringJson, LanguageListResponse.class);
		if (response != null && !StorePulseUtils.isEmptyList(response.getLanguages())) {
			AppPreferences.getInstance().putObject(
					"DOCUMENT_LANG_LIST", response);
			return;

		}

		// The document server URL is passed twice, once as the service base and once for the
		// referer, matching the factory method's name.
		final DocumentRepoServices libraryService = ApiClient
				.createStringServiceWithReferer(this,
						DocumentRepoServices.class,
						StorePulseUtils.getDocServerUrl(this),
						StorePulseUtils.getDocServerUrl(this));

		libraryService.getLanguageList(
				StorePulseUtils.getDomainId(this),
				StorePulseUtils.getAuthToken(this),
				new Callback<String>() {
					// The response body is handed to handleLanguageResponse, which only writes a
					// debug log; nothing is stored from this path.
					@Override public void success(String s, Response response) {
						handleLanguageResponse(s, response);
					}

					@Override public void failure(RetrofitError error) {
						Log.d(TAG, "success: ");
					}

					public void handleLanguageResponse(String s,
							Response response)
					{
						Log.d(TAG, "success: ");
					}
				});
	}

	/**
	 * Same flow as loadLanguageList for the file-type icon list: if the embedded JSON parses to a
	 * non-empty list it is stored and the method returns, otherwise the server is asked.
	 */
	private void loadIconList() {

		String stringJson = "{\"response\":[{\"name\":\"doc\",\"iocnPath\":\"images/doc/doc.png\"}, {\"name\":\"docx\", \"iocnPath\":\"images/doc/docx.png\"}, {\"name\":\"pdf\",\"iocnPath\":\"images/doc/pdf.png\"},{\"name\":\"png\",\"iocnPath\":\"images/doc/png.png\"},{\"name\":\"csv\", \"iocnPath\":\"images/doc/csv.png\"},{\"name\":\"mp3\",\"iocnPath\":\"images/doc/mp3.png\"},{\"name\":\"avi\",\"iocnPath\":\"images/doc/avi.png\"},{\"name\":\"mpeg\", \"iocnPath\":\"images/doc/mpeg.png\"},{\"name\":\"mp4\", \"iocnPath\": \"images/doc/mp4.png\" }], \"status\":\"OK\"}";
		IconListResponse response = StorePulseUtils.createGson().fromJson(
				stringJson, IconListResponse.class);
		if (response != null && !StorePulseUtils.isEmptyList(response.getIcons())) {
			AppPreferences.getInstance().putObject(
					"DOCUMENT_ICON_LIST", response);
			return;

		}

		final DocumentRepoServices libraryService = ApiClient
				.createStringServiceWithReferer(this,
						DocumentRepoServices.class,
						StorePulseUtils.getDocServerUrl(this),
						StorePulseUtils.getDocServerUrl(this));
		libraryService.getIconList(StorePulseUtils.getDomainId(this),
				StorePulseUtils.getAuthToken(this),
				new Callback<String>() {
					// The icon response is passed to handleIconResponse, which logs and stores
					// nothing.
					@Override public void success(String s, Response response) {
						handleIconResponse(s, response);
					}

					@Override public void failure(RetrofitError error) {
						Log.d(TAG, "success: ");
					}

					public void handleIconResponse(String s, Response response)
					{
						Log.d(TAG, "success: ");
					}
				});
	}
}
