/*
 * Shows the "why" content of a pulse feed in a WebView. onCreateView reads the serialized feed
 * from the arguments, shows progress and requests the feed's details through RSPFeedActionService.
 * renderFeed takes the why content, replaces the rdUrlType marker with a redirect URL built from
 * the feed key and tabKey, configures the WebView and loads either that URL or the content as
 * inline HTML. Progress is hidden when the page finishes, when the response is null, or on any
 * failure.
 */
package com.valmeza.android.storepulse.project.pulse.feeddetails;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valmeza.android.components.dataservices.RSPFeedActionService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.model2.PulseFeed;
import com.valmeza.android.storepulse.model.pulse.FormResponse;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.DialogHelper;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PulseWhyFragment extends ProgressPagerFragment {

  private static final String TAG = "PulseWhyFragment";
  WebView webView;
  /**
   * Marker value that renderFeed compares the why content against before building a redirect URL.
   */
  public static String rdUrlType = "RD|URL";
  /**
   * Tab identifier passed to buildRedirectUrl along with the feed key.
   */
  private static String tabKey = "HOW_TAB";
  private PulseFeed feedDetails;

  /**
   * Stores the feed under "feed_details" and hands the tab title to the base class through
   * setMessage.
   */
  public static PulseWhyFragment newInstance(String title, PulseFeed pulseFeedDetail) {
    Bundle arguments = new Bundle();
    arguments.putSerializable("feed_details", pulseFeedDetail);
    PulseWhyFragment instance = new PulseWhyFragment();
    instance.setArguments(arguments);
    instance.setMessage(title);
    return instance;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View pagerView = createPagerView(inflater, container, inflater.inflate(
          R.layout.fragment_pulse_why, container, false));
    webView = (WebView)pagerView.findViewById(R.id.pulse_why_wv);
    getActivity().onUserInteraction();
    Bundle args = getArguments();
    if(args != null) {
      feedDetails = (PulseFeed) args
          .getSerializable(getString(R.string.mwconfig_feed_details));
    }
    // Without a feed, no request is made and no progress is shown.
    if(feedDetails != null){
      showProgress("");
      loadFeedDetails(String.valueOf(feedDetails.getFeedKey()));
    }

    return pagerView;
  }

  /**
   * The response is parsed as FormResponse; the user id, unit id and analytics params come from
   * StorePulseUtils.
   */
  private void loadFeedDetails(String feedKey) {

    ApiClient.createService(getContext(), RSPFeedActionService.class,
        FormResponse.class,
           StorePulseUtils.getServerUrl(getActivity())
            ).getPulseFeedDetails(feedKey, StorePulseUtils.getUserId(), StorePulseUtils.getUnitId(), StorePulseUtils.getAnalyticsParams(),

        new Callback() {
          @Override
          public void success(Object o, Response response) {
            onFeedLoaded((FormResponse) o, response);

          }

          // The error text is logged only when present; progress is hidden whether or not the
          // fragment is still attached.
          @Override
          public void failure(RetrofitError error) {
            if(error != null && !StorePulseUtils.isEmptyString(error.getMessage())){
              AppLogger.log(TAG, error.getMessage());
            }
            hideProgress();
          }

          // A non-null body goes to renderFeed, which hides progress only once the page finishes
          // loading; a null body just hides progress.
          public void onFeedLoaded(FormResponse formResponse, Response response) {
            if(formResponse != null) {
              renderFeed(formResponse);
            } else {
              hideProgress();
            }

          }
        }

    );
  }


  /**
   * Reads getResponse().getWhyContent() without null checks, so it needs a response body that has
   * why content.
   */
  private void renderFeed(FormResponse formResponse) {
    if(isAdded()) {
      String url = formResponse.getResponse().getWhyContent();
      // "RD|URL" means the content has to be loaded from a redirect URL
      if(url.equals(rdUrlType)){
        url = StorePulseUtils.buildRedirectUrl(getActivity(), String.valueOf(feedDetails.getFeedKey()), tabKey);
      }
      // Wide viewport with overview mode fits the page to the screen width; both font sizes are
      // raised to 40.
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setSupportZoom(true);
      webSettings.setMinimumFontSize(40);
      webSettings.setDefaultFontSize(40);
      webSettings.setLoadsImagesAutomatically(true);
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      webView.getSettings().setAllowFileAccess(false);
      webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);


      if (url.startsWith("http://") || url.startsWith("https://")) {
        webView.loadUrl(url);
      } else {
        webView.loadData(url, "text/html", "UTF-8");
      }
      webView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          // The end of the page load is what clears the spinner shown before the request.
          hideProgress();
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
          DialogHelper.getInstance(context).showSslErrorDialog(error, new DialogHelper.SslErrorCallback() {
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
    }
  }

}
