/*
 * Shows a summary screen that sets up a toolbar with a back button and posts one JSON summary
 * request through a Retrofit string service. The reply body is only written to the log. onCreate
 * inflates the layout before initToolbar looks up views. fetchPulseSummary then builds the service
 * with an interceptor that adds auth headers, and sends the body from buildRequestBody.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.valmeza.android.components.dataservices.RSPFeedService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProjectSummaryActivity extends LogoutActivity {
    private static final String logTag = "ProjectSummaryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_summary);
        initToolbar();

        // The request is sent only after the layout and toolbar exist, but neither callback
        // touches a view, so the screen does not depend on the result.
        fetchPulseSummary();
    }

    private void initToolbar() {
        final Toolbar tbTop = (Toolbar) findViewById(R.id.toolbar);
        // Zero insets let the custom toolbar content reach both edges instead of keeping the
        // default start inset.
        tbTop.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(tbTop);

        ImageButton backButton = (ImageButton) tbTop.findViewById(R.id.ib_back_navigation);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // On tablets the button shows a delete icon but still calls onBackPressed, so it behaves
        // the same on every device.
        if (StorePulseUtils.isTablet(this)) {
            backButton.setImageResource(R.drawable.ic_action_delete);
        }
    }

    /**
     * Returns the request body as a JSON string. If a put throws, the exception is logged and the
     * fields added so far are still serialized, so the body can be partial rather than missing.
     */
    private String buildRequestBody() {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("initId", "COM412050");
            jsonRequest.put("domainId", StorePulseUtils.getDomainId(this));
            jsonRequest.put("unitId", StorePulseUtils.getUnitId());
            // The auth token goes in the body here and also as a header in the interceptor below.
            jsonRequest.put("authToken", StorePulseUtils.getAuthToken(this));
            jsonRequest.put("render", "N");
            jsonRequest.put("fromFldView", "N");
        } catch (JSONException e) {
            AppLogger.logException(logTag, e);
        }
        return jsonRequest.toString();
    }

    private void fetchPulseSummary() {
        RSPFeedService rspFeedService =
                ApiClient.createStringServiceWithInterceptor(
                        this,
                        RSPFeedService.class,
                        StorePulseUtils.getBaseUrlKey(),
                        new RequestInterceptor() {
                            @Override
                            public void intercept(RequestFacade request) {
                                // The interceptor runs for each request, so the token is read when
                                // the call is sent, not when the service is built.
                                String cookie = StorePulseUtils.getAuthToken(ProjectSummaryActivity.this);
                                request.addHeader("authToken", cookie);

                                // The Referer header is added only when that preference key is
                                // stored; otherwise the request goes out without it.
                                if (AppPreferences.getInstance().contains("106")) {
                                    request.addHeader("Referer", AppPreferences.getInstance().getString("106"));
                                }
                            }
                        });

        // The call is asynchronous and the body is built at call time; success and failure only
        // log, so nothing is retried or shown.
        rspFeedService.getPulseSummaryRow(buildRequestBody(), new Callback<String>() {
            @Override
            public void success(String s, Response response) {
                AppLogger.log(logTag, s);
            }

            @Override
            public void failure(RetrofitError error) {
                AppLogger.logException(logTag, error);
            }
        });
    }
}
