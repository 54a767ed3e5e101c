/*
 * Parses a leadership report into ReportResponse and prepares it for display and storage. Legends
 * are indexed by id, each with one chosen property. Every project gets millisecond start and due
 * times plus its legend's span, and the project list is then written through the project DAO after
 * ProjectDateLoader is cleared. Every text value is decoded before the model sees it. Any
 * exception, including one from the DAO insert, is logged and makes the result null.
 */
package com.valmeza.android.storepulse.deserializer;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.storepulse.model2.LeadShipProject;
import com.valmeza.android.storepulse.project.groups.fiscal.ProjectDateLoader;
import com.valmeza.android.storepulse.project.response.Legend;
import com.valmeza.android.storepulse.project.response.LegendProperty;
import com.valmeza.android.storepulse.project.response.ReportData;
import com.valmeza.android.storepulse.project.response.ReportResponse;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LeaderShipDeserializer implements JsonDeserializer<ReportResponse> {
    private static final String TAG = "LeaderShipDeserializer";
    /**
     * Used only to parse the project start and due dates.
     */
    private final Context context;

    public LeaderShipDeserializer(Context context) {
        this.context = context;
    }

    @Override
    public ReportResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        ReportResponse reportResponse;
        try {
            // Each text value is URL-decoded on its own ('+' becomes a space, %xx sequences are
            // decoded, a malformed '%' keeps the value as sent), so a decoded quote can't break
            // the JSON.
            final Gson gson = StorePulseUtils.createGson().newBuilder().registerTypeAdapter(String.class, new JsonDeserializer<String>() {
                @Override
                public String deserialize(JsonElement value, Type type, JsonDeserializationContext context) {
                    return StorePulseUtils.decodeText(value.getAsString(), false);
                }
            }).create();
            // Parsing uses the base Gson from createGson plus the String decoder above. A null
            // response or null data skips all post-processing and is returned as parsed.
            reportResponse = gson.fromJson(json, ReportResponse.class);
            if (reportResponse != null && reportResponse.getData() != null) {
                ReportData reportData = reportResponse.getData();
                // Keyed by legend id, so a later legend with the same id replaces an earlier one.
                // With no legend data the map stays empty, setLegendDataMap is never called, and
                // every project lookup below misses.
                HashMap<String, Legend> legendMap = new HashMap<>(0);
                if (!StorePulseUtils.isEmptyList(reportData.getLegendData())) {
                    for (int i = 0; i < reportData.getLegendData().size(); i++) {
                        Legend legend;
                        legend = reportData.getLegendData().get(i);
                        if (!StorePulseUtils.isEmptyList(legend.getLegendProps())) {
                            // The legend at position i takes its i-th property when it has more
                            // than i properties, otherwise its first. For example, the third
                            // legend (i = 2) with two properties gets property 0, and with four it
                            // gets property 2. A legend with no properties keeps its
                            // legendProperty as parsed.
                            if (legend.getLegendProps().size() > i) {
                                legend.setLegendProperty(legend.getLegendProps().get(i));
                            } else {
                                legend.setLegendProperty(legend.getLegendProps().get(0));
                            }
                        }
                        legendMap.put(legend.getLegendId(), legend);
                    }
                    reportData.setLegendDataMap(legendMap);
                }
                ProjectDateLoader dataLoader = new ProjectDateLoader();
                // Cleared whenever data is present, even when the report carries no projects.
                dataLoader.clearProjectData();

                if (!StorePulseUtils.isEmptyList(reportResponse.getData().getProjectData())) {
                    // One Calendar is reused for every date, and each setTime replaces the
                    // previous state. It uses the default time zone and locale.
                    final Calendar cal = Calendar.getInstance();
                    for (LeadShipProject project : reportResponse.getData().getProjectData()) {
                        Date startDate = StorePulseUtils.parseDate(project.getStartDate(), this.context);
                        Date dueDate = StorePulseUtils.parseDate(project.getDueDate(), this.context);
                        // A parsed date is passed through clearTime before its milliseconds are
                        // stored. A date that is missing or cannot be parsed stores 1L instead.
                        if (startDate != null) {
                            cal.setTime(startDate);
                            StorePulseUtils.clearTime(cal);
                            project.setStartDateTime(cal.getTimeInMillis());
                        } else {
                            project.setStartDateTime(1L);
                        }
                        if (dueDate != null) {
                            cal.setTime(dueDate);
                            StorePulseUtils.clearTime(cal);
                            project.setDueDateTime(cal.getTimeInMillis());
                        } else {
                            project.setDueDateTime(1L);
                        }

                        // A project whose legend id has no map entry, or whose legend has no
                        // property, keeps its legend span unset.
                        Legend projectLegend = legendMap.get(project.getLegendId());
                        if (projectLegend != null && projectLegend.getLegendProperty() != null) {
                            project.setLegendSpan(projectLegend.getLegendProperty().getSpan());
                        }
                    }
                    // The list inserted is the same list the caller receives, already holding the
                    // times and spans set above.
                    DataFactory.getInstance().getProjectDao().insertProjects(reportResponse.getData().getProjectData());
                }
            }
        } catch (Exception e) {
            AppLogger.logError("LeaderShipDeserializer", e);
            reportResponse = null;
        }
        return reportResponse;
    }
}
