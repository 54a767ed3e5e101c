/*
 * Shows one pulse feed item in detail: a web view with its message or notes, a grid of key
 * details, and lists of attachment and summary links. onCreateView finds the views, reads the feed
 * from the arguments and starts populateFeed, which parses attachment data on a background thread
 * and posts adapters back to the UI thread. onActivityCreated then runs bindFeed, which fills the
 * key details and chooses what the web view shows. HTML reaches the web view either built locally
 * (loadHtmlContent) or fetched from the server (loadWebView), and both paths cache it in html for
 * the show-more screen. Height reports from the web view toggle show more, container height
 * changes resize the watermark, and an event-bus FormInfo reveals the report button and supplies
 * its target.
 */
package com.valmeza.android.storepulse.project.pulse.feeddetails;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.valmeza.android.components.activities.LogoutActivity;
import com.valmeza.android.components.activities.ThirdTabActivity;
import com.valmeza.android.components.activities.WebViewActivity;
import com.valmeza.android.components.views.MeasuredHeightWebView;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.FormInfo;
import com.valmeza.android.storepulse.model.pulse.notice.FileReference;
import com.valmeza.android.storepulse.model.pulse.notice.PulseFileRef;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.project.web.AttachmentOpener;
import com.valmeza.android.storepulse.project.web.UrlManager;
import com.valmeza.android.storepulse.project.pulse.adapters.AttachmentAdapter;
import com.valmeza.android.storepulse.project.pulse.adapters.PulseDetailsAdapter;
import com.valmeza.android.storepulse.theme.highlight.HighlightConfig;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BaseWebViewClient;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.DialogHelper;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.valmeza.android.storepulse.util.UrlBuilder;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * context and host are not declared in this class; they are inherited from ProgressPagerFragment
 * and are used throughout for resources, threads and URLs.
 */
public class PulseDetailsFragment extends ProgressPagerFragment implements View.OnClickListener {

    /**
     * Reports its rendered content height through a listener, which drives the show-more check in
     * updateContentHeight.
     */
    MeasuredHeightWebView webView;
    LinearLayout messageContentLayout;
    LinearLayout attachmentLayout;
    LinearLayout summaryLayout;
    LinearLayout keyDetailsLayout;
    RecyclerView keyDetailsGrid;
    ProgressBar progressBar;

    private static final String TAG = PulseDetailsFragment.class.getSimpleName();

    private PulseFeed feedItem;

    /**
     * Comes either from the arguments or from the event bus; onClick uses it to decide where view
     * report leads.
     */
    private FormInfo feedDetailsEvent;

    private View viewReportButton;
    NestedScrollView scrollView;
    private RecyclerView attachmentRecycler;
    private RecyclerView summaryRecycler;
    /**
     * Last HTML handed to the web view by either loading path; onClick passes it to the
     * full-screen notes screen.
     */
    public String html;
    /**
     * Set only by loadWebView; stays empty when the content was built locally.
     */
    public String webUrl = "";
    /**
     * May be absent from the layout; its visibility is set eagerly on a server response and
     * corrected later by the height check.
     */
    View showMoreButton;
    private View webViewContainer;
    private View watermarkLayout;

    public PulseDetailsFragment() {
    }


    /**
     * A caller's bundle is reused, so the feed is added to that same object; the message goes
     * through setMessage rather than the bundle.
     */
    public static PulseDetailsFragment newInstance(Bundle bundle, String message, PulseFeed feedDetails) {
        Bundle arguments = null;

        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putSerializable("feed_details", feedDetails);
        arguments = bundle;

        PulseDetailsFragment fragmentChat = new PulseDetailsFragment();
        fragmentChat.setArguments(arguments);
        fragmentChat.setMessage(message);

        return fragmentChat;
    }


    @Override
    public void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on all web views in the process, not only this one.
        webView.resumeTimers();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.pauseTimers();
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The web view is unusable after destroy, so no web view call may follow detachment.
        webView.destroy();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pulse_details, container, false);

        webView = (MeasuredHeightWebView) v.findViewById(R.id.pulse_message_wv);
        messageContentLayout = (LinearLayout) v.findViewById(R.id.message_content_layout);
        attachmentLayout = (LinearLayout) v.findViewById(R.id.attachment_layout);
        summaryLayout = (LinearLayout) v.findViewById(R.id.summary_layout);
        keyDetailsLayout = (LinearLayout) v.findViewById(R.id.key_details_layout);
        keyDetailsGrid = (RecyclerView) v.findViewById(R.id.key_details_grid_view);
        progressBar = (ProgressBar) v.findViewById(R.id.webview_progressBar);
        scrollView = (NestedScrollView) v.findViewById(android.support.design.R.id.scrollView);
        viewReportButton = v.findViewById(R.id.view_report);
        attachmentRecycler = (RecyclerView) v.findViewById(R.id.attachment_recycler_view);
        summaryRecycler = (RecyclerView) v.findViewById(R.id.summary_recycler_view);
        showMoreButton = v.findViewById(R.id.show_more);
        webViewContainer = v.findViewById(R.id.webViewContainer);
        watermarkLayout = v.findViewById(R.id.watermark_layout);
        // The listener is attached only when the layout contains show_more.
        if (null != showMoreButton) {
            showMoreButton.setOnClickListener(this);
        }
        // A one-column GridLayoutManager lays the links out as a plain vertical list.
        attachmentRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));
        summaryRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false));

        viewReportButton.setOnClickListener(this);
        // Clicks on the web view itself match neither id checked in onClick, so they do nothing.
        webView.setOnClickListener(this);

        Bundle arguments = getArguments();

        if (arguments != null) {
            // The form info can arrive here up front or later through
            // handleActionFetchPulseFeedDetails, which overwrites it.
            feedItem = (PulseFeed) arguments.getSerializable(getString(R.string.mwconfig_feed_details));
            feedDetailsEvent = (FormInfo) arguments.getSerializable("RSPPulseFeedDetailsData");
        }

        // populateFeed only touches attachmentRecycler and summaryRecycler, whose layout managers
        // are already set above, so it may start before the key-details grid is prepared.
        if (feedItem != null) {
            populateFeed(feedItem);
        }
        // The grid gets its adapter later, in bindFeed.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 1);
        keyDetailsGrid.setLayoutManager(layoutManager);
        keyDetailsGrid.addItemDecoration(new ListDividerDecoration(context, R.drawable.bg_diver));

        // keep the watermark sized to the web view container's height
        webViewContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams params = webViewContainer.getLayoutParams();
                // MATCH_PARENT and WRAP_CONTENT are negative, so the watermark is resized only
                // once setWebViewHeight has given the container an explicit pixel height.
                if (params.height > 0) {
                    reportContentHeight(params.height);
                }
            }
        });


        return v;
    }

    /**
     * Builds the attachment and summary adapters off the UI thread; the summary branch reads the
     * field feedItem rather than the argument, so the field must already hold the feed.
     */
    public void populateFeed(final PulseFeed feed) {

        // Every UI change is posted through runOnUiThread and only while the fragment is added,
        // since the thread may finish after detachment.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String transactionKey = feed.getTransactionKey();
                String attachmentData = "";
                // The raw value is URL-decoded; if decoding throws, the undecoded text is used
                // instead.
                try {
                    if (!TextUtils.isEmpty(feed.getFeedAttachments())) {
                        attachmentData = URLDecoder.decode(feed.getFeedAttachments(), "UTF-8");
                    }
                } catch (Exception e) {
                    attachmentData = feed.getFeedAttachments();
                }

                List<FileReference> fileReferences = new ArrayList<FileReference>();
                List<FileReference> summaryAttachments = new ArrayList<FileReference>();
                if (!StorePulseUtils.isEmptyString(attachmentData)) {
                    // Checks for the word attachment starting at index 2, which fits a JSON object
                    // such as {"attachment":...} where index 0 is the brace and index 1 the quote.
                    if (attachmentData.startsWith("attachment", 2)) {
                        if (StorePulseUtils.isValidJson(attachmentData)) {

                            try {
                                // With {"attachment":"a.pdf","url":"x"} the data becomes "a.pdf",
                                // then the separator and "x.html" are appended, giving two paths
                                // for the adapter.
                                JSONObject json = new JSONObject(attachmentData);

                                if (json.has("attachment")) {
                                    attachmentData = json.getString("attachment");
                                }

                                if (json.has("url")) {
                                    attachmentData += Constants.LIST_SEPARATOR + json.getString("url") + ".html";
                                }
                            } catch (JSONException ex) {
                                AppLogger.logException(TAG, ex);
                            }
                        }
                        List<String> attachmentPaths = StorePulseUtils.splitToArrayList(attachmentData);
                        final AttachmentAdapter adapter = new AttachmentAdapter(context, attachmentPaths, transactionKey, feed);

                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    attachmentRecycler.setAdapter(adapter);
                                }
                            });
                        }
                    } else {
                        // Otherwise the data must be a JSON array of FileReference objects; text
                        // that is not valid JSON leaves the attachment list without an adapter.
                        if (StorePulseUtils.isValidJson(attachmentData)) {
                            try {
                                Collections.addAll(fileReferences, new Gson().fromJson(attachmentData, FileReference[].class));
                                final AttachmentAdapter adapter = new AttachmentAdapter(context, fileReferences, true, feed);
                                if (isAdded()) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            attachmentRecycler.setAdapter(adapter);
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                AppLogger.logException(TAG, ex);
                            }
                        }
                    }
                }
                // Task-type feeds get exactly two summary links, view summary at index 0 and
                // export to PDF at index 1; any other feed hides the summary section.
                if (feedItem.isTaskType()) {
                    String serviceRedUrl = UrlBuilder.buildServiceRedirectUrl(context, feedItem);
                    FileReference fileReference = new FileReference("VIEW_SUMMERY", serviceRedUrl);
                    summaryAttachments.add(0, fileReference);
                    String exportToPdfUrl = UrlBuilder.buildPulseSummaryUrl(context, feedItem);
                    FileReference pdfReference = new FileReference("EXPORT_TO_PDF", exportToPdfUrl, "EXPORT_TO_PDF");
                    summaryAttachments.add(1, pdfReference);

                    final AttachmentAdapter adapter = new AttachmentAdapter(context, summaryAttachments, true, feedItem);
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                summaryRecycler.setAdapter(adapter);
                            }
                        });
                    }
                } else if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            summaryLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        try {
            super.onActivityCreated(savedInstanceState);


            // bindFeed runs after onCreateView, so all view fields are set; any exception is only
            // printed, leaving the rest of the screen unbound.
            if (feedItem != null) {
                bindFeed(feedItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event-bus handler; it touches viewReportButton, so it must run after onCreateView. It only
     * ever shows the button, never hides it.
     */
    @Subscribe
    public void handleActionFetchPulseFeedDetails(FormInfo feedDetailsEvent) {
        this.feedDetailsEvent = feedDetailsEvent;
        if (this.feedDetailsEvent != null && !StorePulseUtils.isEmptyString(this.feedDetailsEvent.getInfoUrl())) {
            viewReportButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Decides the key-details grid, the message source and the attachment and summary visibility
     * from the feed's fields.
     */
    private void bindFeed(PulseFeed feed) {

        String description = feed.getFeedDescription();
        String attachments = feed.getFeedAttachments();
        String distribution = feed.getClusterId();
        String transactionKey = feed.getTransactionKey();

        ArrayList<DetailEntry> detailEntries = buildKeyDetails(feed);
        if (detailEntries != null && !detailEntries.isEmpty()) {
            keyDetailsLayout.setVisibility(View.VISIBLE);
            PulseDetailsAdapter adapter = new PulseDetailsAdapter(context, detailEntries);
            keyDetailsGrid.setAdapter(adapter);
        } else {
            keyDetailsLayout.setVisibility(View.GONE);
        }

        // A cluster id of "-1" skips the notes-file search and goes straight to the description.
        if (distribution.equals("-1")) {
            if (!StorePulseUtils.isEmptyString(description)) {
                showContent(description, transactionKey);
                messageContentLayout.setVisibility(View.VISIBLE);
            } else {
                loadHtmlContent(getString(R.string.NO_NOTES_DATA));
            }
        } else {
            if (!StorePulseUtils.isEmptyString(attachments)) {
                List<String> attachmentList = StorePulseUtils.splitToList(attachments);
                String notesPath = null;
                // The loop keeps overwriting notesPath, so when several attachments are notes
                // files the last one in the list wins.
                for (String path : attachmentList) {
                    String[] elements = path.split("/");
                    // For "a/b/COM1_NOTES.html" the file name is "COM1_NOTES.html"; a path without
                    // slashes is its own file name.
                    String fileName = elements[elements.length - 1];

                    if (isNotesFile(fileName)) {
                        notesPath = path;
                    }
                }
                if (!StorePulseUtils.isEmptyString(notesPath)) {
                    loadWebView(notesPath, transactionKey);
                } else {
                    if (!StorePulseUtils.isEmptyString(description)) {
                        messageContentLayout.setVisibility(View.VISIBLE);
                        showContent(description, transactionKey);
                    } else {
                        loadHtmlContent(getString(R.string.NO_NOTES_DATA));
                    }
                }
            } else {
                if (!StorePulseUtils.isEmptyString(description)) {
                    showContent(description, transactionKey);
                    messageContentLayout.setVisibility(View.VISIBLE);
                } else {
                    loadHtmlContent(getString(R.string.NO_NOTES_DATA));
                }
            }
        }

        // This first pass sets attachment visibility from the attachment text; the feed-type
        // checks below can override it.
        if (!StorePulseUtils.isEmptyString(attachments)) {
            List<String> attachmentPaths = StorePulseUtils.splitToArrayList(attachments);
            if (attachmentPaths.size() > 0) {
                attachmentLayout.setVisibility(View.VISIBLE);
            } else {
                attachmentLayout.setVisibility(View.GONE);
            }
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }
        String feedType = feed.getFeedType();
        // With no feed type, attachment visibility depends only on the project type and replaces
        // the result above.
        if (StorePulseUtils.isEmptyString(feedType)) {
            if (!StorePulseUtils.isEmptyString(feed.getProjectType())) {
                attachmentLayout.setVisibility(View.VISIBLE);
            } else {
                attachmentLayout.setVisibility(View.GONE);
            }
        } else if (feedType.equalsIgnoreCase("T")) {
            if (!StorePulseUtils.isEmptyString(attachments)) {
                attachmentLayout.setVisibility(View.VISIBLE);
            }
        } else if (feedType.equalsIgnoreCase("F")) {
            summaryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks between loading a file through loadWebView and rendering text through loadHtmlContent.
     */
    private void showContent(String description, String transactionKey) {
        if (description.startsWith("FILE:")) {

            if (description.toLowerCase().contains("file".toLowerCase()))  {

                // The path is the text between the first and second colon, so "FILE:/docs/a.html"
                // yields "/docs/a.html".
                String filePath = description.split(":")[1];
                loadWebView(filePath, transactionKey);
            } else {
                loadHtmlContent(description);
            }
        } else {

            try {
                // Any other description is parsed as a PulseFileRef; type FILE loads its value
                // using its file key, other types render the value or the no-notes text when the
                // value is empty.
                PulseFileRef fileRef = new Gson().fromJson(description, PulseFileRef.class);
                if (!StorePulseUtils.isEmptyString(fileRef.getType()) && fileRef.getType().equalsIgnoreCase("FILE")) {
                    loadWebView(fileRef.getValue(), fileRef.getFileKey());
                } else {
                    loadHtmlContent(StorePulseUtils.isEmptyString(fileRef.getValue()) ? getString(R.string.NO_NOTES_DATA) : fileRef.getValue());
                }

            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
        }
    }

    /**
     * Builds the server URL for the file, resets the web view, then fetches the HTML with a POST
     * and renders the response body as a string.
     */
    private void loadWebView(String path, String transactionKey) {


        String url = null;
        // Paths containing /notes, matched in lower case, use the loc form of the URL with only
        // the path and the auth token.
        if (path.toLowerCase().contains("/notes")) {
            List<String> params = new ArrayList<>();
            params.add(path);
            params.add(StorePulseUtils.getAuthToken(context));
            url = StorePulseUtils.replacePlaceholders("/appView/dvcImgProvider.jsp?loc=$$&authToken=$$", params);


        } else {
            // The values are added in the same order as the $$ markers appear in the template
            // below: domain, ACP, transaction key, encoded path and token.
            List<String> params = new ArrayList<>();
            params.add(StorePulseUtils.getDomainId(getContext()));
            params.add("ACP");
            params.add(transactionKey);
            params.add(StorePulseUtils.urlEncode(path));
            params.add(StorePulseUtils.getAuthToken(getContext()));
            url = StorePulseUtils.replacePlaceholders("/appView/dvcImgProvider.jsp?domainId=$$&fileSource=$$&fileKey=$$&fileName=$$&authToken=$$", params);
        }

        // Kept in webUrl so show more can reopen the same address.
        webUrl = StorePulseUtils.getServerUrl(getContext()) + url;

        // The web view is reset on each load, including its cache and history, so an earlier
        // item's page does not persist.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webView.clearFormData();
        webView.clearSslPreferences();
        webView.clearCache(true);
        webView.clearMatches();
        webView.clearHistory();
        webView.clearView();
        // This path uses a hardware layer while loadHtmlContent switches to software, so each path
        // sets its own layer type.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.clearFocus();
        webView.setScrollbarFadingEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int progress) {
                super.onProgressChanged(view, progress);
                progressBar.setProgress(progress);

                // The progress bar is hidden only when progress reaches exactly 100.
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });


        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean handleUrl(final WebView view, final String url) {
                UrlManager manager = new UrlManager(context);

                if (manager.handleUrl(url)) {
                    AttachmentOpener opener = new AttachmentOpener(context);
                    opener.openLink(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                // The height listener is attached only after the page finishes, and it ignores
                // zero heights and calls made when the activity is gone.
                if (isAdded() && null != showMoreButton) {
                    webView.setChangeContentListener(new MeasuredHeightWebView.OnHeightChangeListener() {
                        @Override
                        public void onHeightChanged(final int i) {
                            if (i > 0 && getActivity() != null) {
                                updateContentHeight(String.valueOf(i));
                            }
                        }
                    });
                    // Search highlighting runs only when it is enabled and there is text to find.
                    if (HighlightConfig.getInstance().isHighlightEnabled() && !TextUtils.isEmpty(HighlightConfig.getInstance().getHighlightText())) {
                        webView.findAllAsync(HighlightConfig.getInstance().getHighlightText());
                    }
                }

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                AppLogger.debug(TAG, "failingUrl : " + failingUrl);
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {

                final DialogHelper dialogHelper = DialogHelper.getInstance(context);
                dialogHelper.showSslErrorDialog(error, new DialogHelper.SslErrorCallback() {
                    @Override
                    public void onProceed() {
                        handler.proceed();
                    }

                    @Override
                    public void onCancel() {
                        handler.cancel();
                    }
                });
            }

        });


        try {

            // The web view and content area are shown before the request returns, so the progress
            // bar is visible while loading.
            webView.setVisibility(View.VISIBLE);
            messageContentLayout.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            AppLogger.logException(TAG, ex);
        }
        // The URL is not loaded by the web view; the response body is fetched here and rendered
        // with loadDataWithBaseURL and a null base URL.
        ApiClient.postAsync(getContext(), webUrl, new Callback() {

            @Override

            public void onFailure(final Request request, final IOException e) {
                AppLogger.logException(TAG, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read on the callback thread, before switching to the UI thread.
                final String resp = response.body().string();

                AppLogger.debug(TAG, "resp" + resp);

                // If the fragment is no longer added the response is logged and dropped.
                if (isAdded()) {
                    AppLogger.debug(TAG, "Added");

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            webView.invalidate();
                            String modifiedResp = setHtml(resp);
                            AppLogger.debug(TAG, "finalResp" + modifiedResp);

                            // Show more is made visible at once; the later height check hides it
                            // when the content fits.
                            showMoreButton.setVisibility(View.VISIBLE);
                            webView.loadDataWithBaseURL(null, modifiedResp, "text/html", "UTF-8", null);
                        }
                    });
                } else {
                    AppLogger.debug(TAG, "Not Added");
                }
            }
        });
    }

    /**
     * Caches the HTML in html for onClick and returns it unchanged.
     */
    public String setHtml(String resp) {
        html = resp;
        return html;
    }

    /**
     * After a 100 ms delay, compares the reported content height with the content_height dimension
     * and shows show more only when the content is taller.
     */
    public void updateContentHeight(final String height) {
        AppLogger.debug(TAG, "******************************************");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!StorePulseUtils.isEmptyString(height) && !height.equalsIgnoreCase("undefined")) {
                    try {
                        // "undefined" and empty values are skipped, and any other non-number
                        // throws and is logged. With a height of 800 and a limit of 600 pixels,
                        // show more becomes visible.
                        final float contentHeight = Float.valueOf(height);
                        // getDimension returns pixels, so the limit and the reported height are
                        // compared in the same unit.
                        final float maxHeight = context.getResources().getDimension(R.dimen.content_height);
                        if (isAdded()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (contentHeight > maxHeight) {
                                        showMoreButton.setVisibility(View.VISIBLE);
                                    } else if (contentHeight <= maxHeight) {
                                        showMoreButton.setVisibility(View.GONE);
                                    }
                                    webView.setVisibility(View.VISIBLE);
                                    AppLogger.debug(TAG, "#####################################");
                                }
                            });
                        }
                    } catch (Exception ex) {
                        AppLogger.logException(TAG, ex);
                    }
                }

            }
        }, 100);


    }

    /**
     * Sets an explicit pixel height on the web view container; does nothing when host is null. The
     * new height fires the global layout listener from onCreateView, which resizes the watermark.
     */
    public void setWebViewHeight(final int height) {
        if (host != null) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = webViewContainer.getLayoutParams();
                    layoutParams.height = height;
                    webViewContainer.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Needs the context to be a LogoutActivity; otherwise the cast throws and the watermark is
     * left unsized, with only a log entry.
     */
    private void reportContentHeight(final int height) {
        if (height > 0) {
            try {
                ((LogoutActivity) context).setWatermarkBackground(watermarkLayout, watermarkLayout.getMeasuredWidth(), height);
            } catch (Exception ex) {
                AppLogger.logException(TAG, ex);
            }
        }
    }

    /**
     * Reads labelled rows from the feed params JSON array and falls back to store id and
     * last-updated rows when none survive.
     */
    private ArrayList<DetailEntry> buildKeyDetails(PulseFeed feed) {

        ArrayList<DetailEntry> detailEntries = new ArrayList<>(0);

        try {
            if (!StorePulseUtils.isEmptyString(feed.getFeedParams())) {


                JSONArray jsonArray = new JSONArray(feed.getFeedParams());
                for (int ji = 0; ji < jsonArray.length(); ji++) {


                    JSONObject json = jsonArray.getJSONObject(ji);
                    JSONArray jsonDateAttr = null;
                    // DATE_ATTR takes priority; an object with neither array contributes nothing.
                    if (json.has("DATE_ATTR")) {
                        jsonDateAttr = json.getJSONArray("DATE_ATTR");
                    } else if (json.has("KEY_ATTR")) {
                        jsonDateAttr = json.getJSONArray("KEY_ATTR");
                    }
                    if (jsonDateAttr != null) {

                        // This try covers one attribute array, so a bad entry skips the rest of
                        // that array but later objects are still read.
                        try {
                            for (int i = 0; i < jsonDateAttr.length(); i++) {
                                JSONObject entry = jsonDateAttr.getJSONObject(i);
                                DetailEntry detailEntry = new DetailEntry();
                                detailEntry.description = entry.getString("desc");
                                detailEntry.key = entry.has("key") ? entry.getString("key") : "";
                                // desc, value and type are required and throw when missing; key is
                                // optional and defaults to "".
                                String value = URLDecoder.decode(entry.getString("value"), "UTF-8");
                                // A FEED entry with an empty value takes the feed field named by
                                // its key instead.
                                if ("FEED".equals(entry.getString("type"))) {

                                    if (TextUtils.isEmpty(value)) {
                                        value = lookupFeedValue(feedItem, detailEntry.key);
                                    }
                                    detailEntry.value = value;
                                } else {
                                    detailEntry.value = value;
                                }
                                // Rows whose final value is empty are dropped.
                                if (detailEntry.value != null && !TextUtils.isEmpty(detailEntry.value)) {
                                    detailEntries.add(detailEntry);
                                }
                            }
                        } catch (Exception ex) {
                            AppLogger.logException(TAG, ex);
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            AppLogger.logException(TAG, ex);
        }

        // The fallback reads the field feedItem, not the argument, and adds each row only when its
        // value is non-empty.
        String storeId = feedItem.getUnitId();
        String lastUpdated = feedItem.getLastUpdatedTime();
        if (StorePulseUtils.isEmptyList(detailEntries)) {
            if (!StorePulseUtils.isEmptyString(storeId))
                detailEntries.add(new DetailEntry(getString(R.string.STORE_ID), storeId));
            if (!StorePulseUtils.isEmptyString(lastUpdated))
                detailEntries.add(new DetailEntry(getString(R.string.LAST_UPDATED), lastUpdated));
        }

        return detailEntries;
    }

    /**
     * Serializes the feed to JSON and returns the field named by key; a missing key or a
     * serialization error gives "".
     */
    private String lookupFeedValue(PulseFeed feedItem, String key) {

        try {
            JSONObject json = new JSONObject(StorePulseUtils.createGson().toJson(feedItem));
            return json.getString(key);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Case-sensitive: "COM12_NOTES.html" and "COM12_NOTES_EN.htm" match, while
     * "COM12_NOTES_ENG.html" and "com12_notes.html" do not.
     */
    private boolean isNotesFile(String fileName) {
        return fileName.matches("^((COM.*_NOTES_..|COM.*_NOTES)\\.(htm|html))$");
    }

    /**
     * Renders text as HTML directly in the web view, without a network request, and caches it in
     * html.
     */
    private void loadHtmlContent(final String description) {

        String message = StorePulseUtils.toHtmlContent(description, false);
        WebSettings webSettings = webView.getSettings();
        // Tabs, newlines and carriage returns each become a space, so "a\nb" becomes "a b".
        final String text = message.replaceAll("[\\t\\n\\r]", " ");
        String htmlContent = setHtml(text);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public boolean handleUrl(final WebView view, final String url) {
                UrlManager manager = new UrlManager(context);

                if (manager.handleUrl(url)) {
                    AttachmentOpener opener = new AttachmentOpener(context);
                    opener.openLink(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {

                final DialogHelper dialogHelper = DialogHelper.getInstance(context);
                dialogHelper.showSslErrorDialog(error, new DialogHelper.SslErrorCallback() {
                    @Override
                    public void onProceed() {
                        handler.proceed();
                    }

                    @Override
                    public void onCancel() {
                        handler.cancel();
                    }
                });
            }

            @Override
            public void onPageError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                // Unlike loadWebView, page errors here show an error dialog with the description.
                StorePulseUtils.showConfirmDialog(getActivity(), getString(R.string.ERROR), description, getString(R.string.OK), "", null, null, false);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                if (isAdded() && null != showMoreButton) {
                    webView.setChangeContentListener(new MeasuredHeightWebView.OnHeightChangeListener() {
                        @Override
                        public void onHeightChanged(final int i) {
                            if (i > 0 && getActivity() != null) {
                                updateContentHeight(String.valueOf(i));
                            }
                        }
                    });
                    // Highlighting is skipped when the shown text equals the no-notes string.
                    if (HighlightConfig.getInstance().isHighlightEnabled() && !TextUtils.isEmpty(HighlightConfig.getInstance().getHighlightText())
                            && !getString(R.string.NO_NOTES_DATA).equals(text)) {
                        webView.findAllAsync(HighlightConfig.getInstance().getHighlightText());
                    }
                }

                super.onPageFinished(view, url);
            }

        });


        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

        // For the no-notes text, show more is hidden and the container is fixed at 42 dp converted
        // to pixels.
        if (getString(R.string.NO_NOTES_DATA).equals(text)) {
            showMoreButton.setVisibility(View.GONE);
            setWebViewHeight(StorePulseUtils.dpToPx(42));
        }
    }

    /**
     * Handles the report and show-more buttons; other views fall through with no action.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_report) {
            String redirectUrl = "";
            if (feedDetailsEvent != null && !StorePulseUtils.isEmptyString(feedDetailsEvent.getInfoUrl())) {
                // When the info URL equals RD|URL, ignoring case, the target is built from the
                // feed key with GRAPH; any other non-empty info URL is used as given.
                if (feedDetailsEvent.getInfoUrl().equalsIgnoreCase("RD|URL")) {
                    redirectUrl = StorePulseUtils.buildRedirectUrl(getActivity(), String.valueOf(feedItem.getFeedKey()), "GRAPH");
                } else {
                    redirectUrl = feedDetailsEvent.getInfoUrl();
                }
            }

            // Without a target no screen is opened.
            if (StorePulseUtils.isEmptyString(redirectUrl)) {
                return;
            }

            Intent intent = new Intent(getActivity(), ThirdTabActivity.class);
            intent.putExtra("fromDetailsPage", true);
            intent.putExtra("redirectUrl", redirectUrl);
            startActivity(intent);
        }


        // Opens the full notes screen with the cached html and webUrl, which is empty when the
        // content was built locally.
        if (v.getId() == R.id.show_more) {
            Intent i = new Intent(getActivity(), WebViewActivity.class);
            i.putExtra("TITLE", getString(R.string.MESSAGE_CONTENT));
            i.putExtra("isNotes", true);
            i.putExtra("notesData", html);

            i.putExtra("Web_URL", webUrl);
            getActivity().startActivity(i);
        }
    }
}
