/*
 * Drives the picker-style rows of the search criteria list: two date rows, a store row and an
 * application row, chosen by viewType 106, 107, 109 and 101. configure stores the item and
 * listener and calls the matching bind method, which sets the title and markers, shows the current
 * value and makes the row clickable. onClick uses the same viewType to open a date, store or
 * option picker through listener.startForResult. The application row may instead fetch the
 * application list from the server, cache it in AppPreferences under key "38" and select its first
 * entry; openOptionPicker reads that key back.
 */
package com.valmeza.android.storepulse.project.smartsearch.viewholder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.activities.DatePickerActivity;
import com.valmeza.android.components.activities.SelectEntityActivity;
import com.valmeza.android.components.dataservices.SmartSearchService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.StoreDetail;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.callback.ActivityCallback;
import com.valmeza.android.storepulse.project.model.Category;
import com.valmeza.android.storepulse.project.model.CodedLabel;
import com.valmeza.android.storepulse.project.model.SearchCriteria;
import com.valmeza.android.storepulse.project.search2.StoreRepository;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.ParamsTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmartSearchSelectViewHolder extends SmartSearchViewHolder implements View.OnClickListener {
    /**
     * View references are resolved once in the constructor. Each row kind uses the same ids and
     * differs only in visibility, text and click handling.
     */
    public TextView titleView;
    public TextView selectionText;
    public ImageView arrowView;
    public ProgressBar progressBar;
    public View itemLayout;
    public View mandatoryView;
    public View selectionLayout;

    public SmartSearchSelectViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        itemLayout = itemView.findViewById(R.id.itemLayout);
        mandatoryView = itemView.findViewById(R.id.mandatoryView);
        titleView = (TextView) itemView.findViewById(R.id.mTvTitle);
        selectionText = (TextView) itemView.findViewById(R.id.mSelection);
        selectionLayout = itemView.findViewById(R.id.selectionLayout);
        arrowView = (ImageView) itemView.findViewById(R.id.arrowView);
        progressBar = (ProgressBar) itemView.findViewById(R.id.applicationProgressBar);
    }

    @Override
    public void configure(SearchCriteria item, ActivityCallback listener, CodedLabel label) {
        this.item = item;
        this.listener = listener;

        // A viewType without a case leaves the views as inflated and gives the row no click
        // listener.
        switch (viewType) {
            case 106:
                bindFromDate(); //106
                break;
            case 107:
                bindToDate(); //107
                break;
            case 109: //109
                bindStore();
                break;
            case 101:
                bindApplication();
                break;
        }
    }

    private void bindFromDate() {

        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        final SimpleDateFormat format = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());

        arrowView.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.VISIBLE);
        mandatoryView.setVisibility(View.VISIBLE);

        titleView.setText(context.getString(R.string.FROM));
        itemLayout.setOnClickListener(this);

        // The start date is stored as yyyyMMdd and shown in the app's display pattern. If parsing
        // fails, including when the start date is null, the raw string is shown unchanged and the
        // error is logged.
        try {
            Date from = sdf.parse(item.getStartDate());
            selectionText.setText(format.format(from));

        } catch (Exception e) {
            selectionText.setText(item.getStartDate());
            AppLogger.error("SmartSearchSelectViewHolder", e);
        }
    }

    private void bindToDate() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        final SimpleDateFormat format = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());

        arrowView.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.VISIBLE);
        mandatoryView.setVisibility(View.VISIBLE);

        titleView.setText(context.getString(R.string.TO_DT));
        itemLayout.setOnClickListener(this);
        try {
            // This is the same conversion and fallback as bindFromDate, applied to the end date.
            Date to = sdf.parse(item.getEndDate());
            selectionText.setText(format.format(to));
        } catch (Exception e) {
            selectionText.setText(item.getEndDate());
            AppLogger.error("SmartSearchSelectViewHolder", e);
        }
    }

    private void bindStore() {
        arrowView.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.VISIBLE);
        mandatoryView.setVisibility(View.INVISIBLE);
        titleView.setText(context.getString(R.string.SEL_STORE));
        itemLayout.setOnClickListener(this);

        // StoreRepository.loadStores runs on BackgroundTask.EXECUTOR, and the label is written in
        // onPostExecuteWithParams once the list is back.
        new ParamsTask<Void, Void, List<StoreDetail>>() {
            @Override
            protected List<StoreDetail> doInBackground(Void... params) {
                return StoreRepository.loadStores(true);
            }

            @Override
            protected void onPostExecuteWithParams(List<StoreDetail> storeDetails, Void... params) {
                super.onPostExecuteWithParams(storeDetails);

                // A non-empty list is shown as its toString text with quotes removed by
                // stripQuotes. Otherwise the row shows the please-select prompt.
                if (!StorePulseUtils.isEmptyList(storeDetails))
                    selectionText.setText(StorePulseUtils.stripQuotes(String.valueOf(storeDetails.toString())));
                else
                    selectionText.setText(context.getString(R.string.PLEASE_SELECT));
            }
        }.executeOnExecutor(BackgroundTask.EXECUTOR, new Void[0]);
    }

    private void bindApplication() {
        arrowView.setVisibility(View.VISIBLE);
        selectionLayout.setVisibility(View.VISIBLE);
        mandatoryView.setVisibility(View.INVISIBLE);
        titleView.setText(context.getString(R.string.APPLICATION));
        itemLayout.setOnClickListener(this);

        // An application already chosen on the item is shown again with findCategories false, so
        // the selected category is kept and no network call is made. Only when none is set is the
        // list fetched from the server.
        if (item != null) {
            if (item.getSelectedApplication() != null) {
                selectApplication(item.getSelectedApplication(), false);
            } else
                loadApplications();
        }
    }

    private void selectApplication(Category application, boolean findCategories) {
        // An application without categories is ignored entirely. Otherwise the item gets the
        // application and its categories as the application category. The selected category is
        // overwritten only when findCategories is true, which in this class happens only after a
        // fresh server load.
        if (application != null && application.getCategories() != null) {
            item.setSelectedApplication(application);
            item.setApplicationCategory(application.getCategories());
            if (findCategories) item.setSelectedCategory(application.getCategories());
            selectionText.setText(application.getDescription());
            // The callback is queued on the calling thread's looper rather than run inline, so it
            // runs after the current bind or response callback has returned.
            if (listener != null)
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCriteriaSelected(viewType, item);
                    }
                });
        }
    }

    private void loadApplications() {
        SmartSearchService smartSearchService = ApiClient.createStringService(context, SmartSearchService.class, StorePulseUtils.getServerUrl(context));
        // The progress bar is hidden again on failure and at the end of parseApplications,
        // including after a logged JSONException.
        progressBar.setVisibility(View.VISIBLE);

        HashMap<String, String> map = new HashMap<>();
        map.put("domainId", StorePulseUtils.getDomainId(context));
        map.put("userId", StorePulseUtils.getUserId());
        map.put("authToken", StorePulseUtils.getAuthToken(context));
        map.put("langCode", StorePulseUtils.getLangCode());

        smartSearchService.getApplications("APPLICATIONS", map, new Callback() {
            @Override
            public void success(Object o, Response response) {
                parseApplications((String) o, response);
            }

            @Override
            public void failure(RetrofitError error) {
                AppLogger.error(SmartSearchSelectViewHolder.class.getSimpleName(), error);
                progressBar.setVisibility(View.GONE);
            }

            public void parseApplications(String o, Response response) {
                try {
                    Log.d("SmartSearchSelectView", o);
                    // The expected shape is an object with "response" holding an "APPLICATIONS"
                    // array. Its first element's "value" string is itself JSON for a list of
                    // Category. A missing level is skipped silently, and an empty array makes
                    // getJSONObject(0) throw a JSONException, which is logged.
                    JSONObject object = new JSONObject(o);
                    if (object.has("response")) {
                        JSONObject jsonObject = object.getJSONObject("response");
                        if (jsonObject.has("APPLICATIONS")) {
                            JSONArray array = jsonObject.getJSONArray("APPLICATIONS");
                            JSONObject appJson = array.getJSONObject(0);
                            String value = appJson.getString("value");

                            ArrayList<Category> categories = StorePulseUtils.createGson().fromJson(value, new TypeToken<ArrayList<Category>>() {
                            }.getType());
                            // A non-empty list is cached under "38" for openOptionPicker. Its
                            // first entry is then selected with findCategories true, so that
                            // entry's categories also become the selected category.
                            if (categories != null && categories.size() > 0) {
                                AppPreferences.getInstance().putObject("38", categories);
                                selectApplication(categories.get(0), true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    AppLogger.error(SmartSearchSelectViewHolder.class.getSimpleName(), e);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both date rows open the same picker, which always receives both dates.
        switch (viewType) {
            case 106:
            case 107:
                openDatePicker(); //106
                break;
            case 109: //109
                openStorePicker();
                break;
            case 101:
                openOptionPicker();
                break;
        }
    }

    private void openStorePicker() {

        // The store picker gets an empty store list. The store and option pickers both use request
        // code 1111 and differ only in the viewType passed with it.
        Intent i = new Intent(context, SelectEntityActivity.class);
        i.putExtra("TITLE", context.getString(R.string.SELECT_UNIT));
        i.putExtra("STORE_LIST", new ArrayList<StoreDetail>(0));

        if (listener != null)
            listener.startForResult(viewType, 1111, i);
    }

    private void openOptionPicker() {
        // This reads back the list cached by parseApplications. When that yields null, such as
        // before any successful fetch, the click does nothing.
        ArrayList<Category> categories = (ArrayList<Category>) AppPreferences.getInstance().getObject("38", new TypeToken<ArrayList<Category>>() {
        }.getType());
        if (categories != null) {
            Intent i = new Intent(context, SelectEntityActivity.class);
            i.putExtra("SEARCH_PARAMS", categories);
            i.putExtra("TITLE", context.getString(R.string.SELECT_OPT));

            if (listener != null)
                listener.startForResult(viewType, 1111, i);
        }
    }

    private void openDatePicker() {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        // Both dates are parsed in one try block. A failure on the end date leaves from set and to
        // null; a failure on the start date, including a null string, leaves both null.
        Date from = null, to = null;
        try {
            from = sdf.parse(item.getStartDate());
            to = sdf.parse(item.getEndDate());
        } catch (ParseException | NullPointerException e) {
            AppLogger.error("", e);
        }

        Intent intent = new Intent(context, DatePickerActivity.class);
        Bundle extras = new Bundle();
        // Only from decides the branch: when it parsed, both extras are passed even if to is null.
        // Otherwise both default to the current time.
        if (from != null) {
            extras.putSerializable("FROM_DATE", from);
            extras.putSerializable("TO_DATE", to);
        } else {
            extras.putSerializable("FROM_DATE", new Date());
            extras.putSerializable("TO_DATE", new Date());
        }

        intent.putExtras(extras);

        if (listener != null)
            listener.startForResult(viewType, 2222, intent);
    }
}
