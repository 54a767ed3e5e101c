/*
 * Fetches the unit hierarchy for one project type and saves it as flat org level rows. setup sends
 * the request with the peer-unit flag as text and the project type's selected level. The success
 * body goes to the shared pool, so parsing and the insert run off the callback thread; a failure
 * is only logged. storeHierarchy parses the JSON, walks the tree and inserts all units in one
 * call, each tagged with the project type and linked to its parent.
 */
package com.valmeza.android.storepulse.setup;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.valmeza.android.components.data.DataFactory;
import com.valmeza.android.components.dataservices.RSPHowService;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectType;
import com.valmeza.android.storepulse.model.addtask.UnitHierarchyEnvelope;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.BackgroundTask;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Prepares the unit hierarchy a project type can be assigned to: it fetches the hierarchy from the
 * server and stores it, flattened, in the org level table that the unit selection screens read by
 * project type and parent.
 */
public class ProjectSetupManager {

    private static final String TAG = "ProjectSetupManager";
    private static ProjectSetupManager instance;

    private ProjectSetupManager() {
    }

    /**
     * Creates the single shared instance on first use; the manager keeps no state of its own.
     */
    public static ProjectSetupManager getInstance() {
        if (instance == null) {
            instance = new ProjectSetupManager();
        }
        return instance;
    }

    public void setup(Context context, int allowPeerUnit, String baseUrl, final SimpleProjectType projectType) {
        RSPHowService service = ApiClient.createStringService(context, RSPHowService.class, baseUrl);
        // The request is asynchronous: setup returns before anything is stored and reports no
        // outcome to its caller.
        service.getAllUnitHierarchyMob(String.valueOf(allowPeerUnit), projectType.getSelectedLevelOrDefault(),
                StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getLoginAuthToken(), new Callback<String>() {
                    @Override
                    public void success(final String body, Response response) {
                        BackgroundTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                storeHierarchy(body, projectType.getProjectType());
                            }
                        });
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        AppLogger.logError(TAG, error);
                    }
                });
    }

    private void storeHierarchy(String body, String projectType) {
        try {
            UnitHierarchyEnvelope envelope = new Gson().fromJson(body, UnitHierarchyEnvelope.class);
            // A body that parses to nothing, or that lacks data or a root unit, stores nothing.
            if (envelope == null || envelope.getData() == null || envelope.getData().getRootUnit() == null) {
                return;
            }
            List<OrgLevel> rows = new ArrayList<>();
            flatten(envelope.getData().getRootUnit(), null, projectType, rows);
            DataFactory.getInstance().getOrgLevelDao().insert(rows);
        } catch (Exception e) {
            AppLogger.logError(TAG, e);
        }
    }

    /**
     * Walks depth-first and adds each unit before its children, so every unit lands ahead of its
     * descendants. A unit keeps its own parentId when the server set one; otherwise it takes the
     * distribution id of the unit it was reached from. For example, a root with distribution id 10
     * and a child with an empty parentId gives the child parentId 10. The root is called with
     * null, so it keeps whatever parentId it had.
     */
    private void flatten(OrgLevel unit, String parentId, String projectType, List<OrgLevel> rows) {
        unit.setProjectType(projectType);
        if (TextUtils.isEmpty(unit.getParentId()) && parentId != null) {
            unit.setParentId(parentId);
        }
        rows.add(unit);
        for (OrgLevel child : unit.getChildren()) {
            flatten(child, unit.getDistributionId(), projectType, rows);
        }
    }
}
