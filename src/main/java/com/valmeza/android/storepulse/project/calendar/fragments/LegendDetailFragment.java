/*
 * Shows the legend detail for one of two groups chosen by the selectedView argument: 1111 uses the
 * primary title, description and entries, 2222 the secondary ones, and any other value gives an
 * empty table and no description. The report arrives as a sticky DataHolder event. Registration
 * happens in onCreate, before the views exist, so the first delivery only stores the report and
 * onActivityCreated renders it. Later deliveries post a render to the WebView. Each render toggles
 * the description text and loads an HTML table of the entries into the WebView.
 */
package com.valmeza.android.storepulse.project.calendar.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valmeza.android.components.activities.BaseActivity;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.project.groups.model.DataHolder;
import com.valmeza.android.storepulse.project.response.LegendEntry;
import com.valmeza.android.storepulse.project.response.ReportResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LegendDetailFragment extends ProgressPagerFragment {

    private static final String TAG;

    static {
        TAG = "LegendDetailFragment";
    }

    /**
     * Stays -1 when no argument was given, and -1 matches neither group.
     */
    private int selectedView = -1;
    private ReportResponse legend;
    private TextView legendText;
    private WebView legendWebView;

    /**
     * Both formats use the same pattern, so formatDate rewrites a value in that pattern. Both run
     * only in main-thread code reached from updateContent.
     */
    private SimpleDateFormat inputFormat = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());
    private SimpleDateFormat outputFormat = new SimpleDateFormat(StorePulseUtils.getDateFormatPattern(), Locale.getDefault());

    public static LegendDetailFragment newInstance(int selectedView) {
        LegendDetailFragment fragment = new LegendDetailFragment();
        Bundle args = new Bundle();
        args.putInt("mSelectedView", selectedView);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            selectedView = getArguments().getInt("mSelectedView", -1);
        }
        // Registered before the views exist; onEvent copes by storing the legend and rendering
        // only once the WebView is bound.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(DataHolder holder) {
        legend = holder.getEntity();
        // Before onCreateView the WebView is null, and onActivityCreated renders instead.
        if (this.legendWebView != null) {
            this.legendWebView.post(new Runnable() {
                @Override
                public void run() {
                    LegendDetailFragment.this.updateContent();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // The watermark wrapper is used only when isKey96Set is true, isWatermarkEnabled is false
        // and the context is a BaseActivity. The cast below relies on that last check.
        if (!StorePulseUtils.isKey96Set() || StorePulseUtils.isWatermarkEnabled() || !(context instanceof BaseActivity)) {
            view = inflater.inflate(R.layout.fragment_lsc_legend, container, false);
        } else {
            view = ((BaseActivity) this.context).wrapWithWatermark(R.layout.fragment_lsc_legend,
                    LeaderCalendarFragment.createWaterMark(this.context, false));
        }
        bindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        updateContent();
    }

    private void bindViews(View view) {
        this.legendText = (TextView) view.findViewById(R.id.project_legend_text);
        this.legendWebView = (WebView) view.findViewById(R.id.content_webview);
    }

    private void updateContent() {
        // The checks short-circuit, so getDescription, which dereferences legend.getData(), runs
        // only on a non-null legend and data.
        if (legend == null || legend.getData() == null || StorePulseUtils.isEmptyString(getDescription())) {
            legendText.setVisibility(View.GONE);
        } else {
            LeaderCalendarFragment.showLegendSheet(context, legendText, null, legend, selectedView);
            legendText.setVisibility(View.VISIBLE);
        }
        // Without data the WebView keeps whatever page it already shows.
        if (legend == null || legend.getData() == null) return;
        String html = buildHtml();
        this.legendWebView.loadUrl("about:blank");
        this.legendWebView.loadData(html, "text/html; charset=UTF-8", "UTF-8");
    }

    /**
     * Returns an empty string for a blank title in a known group and null for any other view. That
     * null is never formatted, because getEntries is empty for such views.
     */
    private String getLegendTitle() {
        switch (selectedView) {
            case 2222:
                if (!StorePulseUtils.isEmptyString(legend.getData().getSecondaryTitle())) {
                    return legend.getData().getSecondaryTitle();
                }
                return "";
            case 1111:
                if (!StorePulseUtils.isEmptyString(legend.getData().getPrimaryTitle())) {
                    return legend.getData().getPrimaryTitle();
                }
                return "";
        }
        return null;
    }

    /**
     * A null result hides legendText in updateContent.
     */
    private String getDescription() {
        switch (selectedView) {
            case 2222:
                if (!StorePulseUtils.isEmptyString(legend.getData().getSecondaryDescription())) {
                    return legend.getData().getSecondaryDescription();
                }
                return null;
            case 1111:
                if (!StorePulseUtils.isEmptyString(legend.getData().getPrimaryDescription())) {
                    return legend.getData().getPrimaryDescription();
                }
                return null;
            default:
                return null;
        }
    }

    private String buildHtml() {
        // The title row is added only when there are entries, followed by two rows per entry: the
        // date span as a header, then the description cell. Each text is escaped by htmlText, and
        // a blank description becomes two line breaks instead.
        StringBuilder builder = new StringBuilder(0);
        List<LegendEntry> legendEntries = getEntries();
        if (!StorePulseUtils.isEmptyList(legendEntries)) {
            builder.append(String.format("<tr><th>%s</th></tr>", htmlText(getLegendTitle())));
            for (LegendEntry item : legendEntries) {
                builder.append(String.format(
                        "<tr><th>From %s to %s</th></tr>" + "<tr><td><br/>%s<br/></td></tr>",
                        htmlText(formatDate(item.getFromDate())), htmlText(formatDate(item.getToDate())),
                        StorePulseUtils.isEmptyString(item.getDescription()) ?
                                "<br/><br/>" : htmlText(item.getDescription())));
            }
        }
        // The doubled percent sign is String.format's escape and produces width:100%.
        return String.format("<!DOCTYPE html><html><head><style>" +
                "table { border-collapse: collapse;width:100%%;}" +
                "td, th { border: 1px solid #dddddd; text-align: left;}" +
                "</style></head><body><table>%s</table></body></html>", builder.toString());
    }

    /**
     * Null passes through unchanged, and String.format then prints it as the word null.
     */
    private static String htmlText(String text) {
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    private List<LegendEntry> getEntries() {
        switch (selectedView) {
            case 2222:
                return legend.getData().getSecondaryEntries();
            case 1111:
                return legend.getData().getPrimaryEntries();
            default:
                return new ArrayList<>(0);
        }
    }

    /**
     * A date that fails to parse is logged and returned as given; the caller still escapes it.
     */
    private String formatDate(String date) {
        try {
            return outputFormat.format(inputFormat.parse(date));
        } catch (ParseException e) {
            AppLogger.error(TAG, e);
            return date;
        }
    }

}
