/*
 * Drives a screen for creating a task. It fetches a task-form configuration from the server, then
 * a unit hierarchy, and builds an ordered list of form slots that a RecyclerView adapter shows.
 * Results returned by picker activities fill in the form. The hierarchy is walked on a background
 * thread to gather a sorted store list, which then either preselects a single store or adds a
 * store slot to the form. Hierarchy, store list, selected units and the level map live in static
 * fields; they are mirrored into AppPreferences across state saves and cleared on finish or on a
 * fresh start. Saving validates locally, optionally asks the server to validate the chosen units,
 * then posts a multipart request with form fields and attachments and closes the screen with the
 * server's message.
 */
package com.valmeza.android.components.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmeza.android.components.dataservices.RSPHowService;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.model.addtask.AddTaskConfig;
import com.valmeza.android.storepulse.model.addtask.AddTaskForm;
import com.valmeza.android.storepulse.model.addtask.ApiResponse;
import com.valmeza.android.storepulse.model.addtask.PriorityItem;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectType;
import com.valmeza.android.storepulse.model.addtask.UnitHierarchyEnvelope;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.network.ApiClient;
import com.valmeza.android.storepulse.project.adapter.AddTaskAdapter;
import com.valmeza.android.storepulse.project.addtask.model.SlotIndex;
import com.valmeza.android.storepulse.project.smartsearch.ListDividerDecoration;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.KeyboardUtil;
import com.valmeza.android.storepulse.util.StorePulseUtils;
import com.squareup.okhttp.Request;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Listens for clicks on the toolbar's save and back icons, which onClick dispatches by view id.
 */
public class AddTaskActivity extends LogoutActivity implements View.OnClickListener
{
    private static final String TAG = AddTaskActivity.class.getSimpleName();

    /**
     * Project type from the PROJTYPEDATA extra and may stay null; then the title falls back to the
     * generic string, no icon is loaded and getExeLevel uses the maximum org level.
     */
    private SimpleProjectType projectType;
    /**
     * Ordered slot ids handed to AddTaskAdapter; each insert or change here is followed by an
     * adapter notification at the matching position, and the list is saved to the bundle so a
     * recreated screen keeps the same slots.
     */
    private final ArrayList<SlotIndex> taskFormModels = new ArrayList<>(0);
    private RecyclerView recyclerView;
    /**
     * Parsed hierarchy, static and public so other classes can read it; a non-null value makes
     * loadUnitHierarchy reuse it instead of fetching. It is set to null in finish.
     */
    public static UnitHierarchyEnvelope unitHierarchy;
    /**
     * Execution level parsed in onCreate from getExeLevel.
     */
    public static int hierarchyLevel;
    /**
     * Derived in parseUnitHierarchy and overwritten by addUnitFromJson when the data object has a
     * numeric key; starts at 1.
     */
    public static int unitLevel = 1;
    /**
     * Org level of the first unit in the hierarchy; collectStores treats nodes at one level below
     * this number as the parents of stores.
     */
    private static int storeLevel = 1;
    /**
     * Units chosen for the task; sent as the comma-joined unitSelect parameter, and validateForm
     * requires it to be non-empty.
     */
    public static HashSet<OrgLevel> selectedUnits = new HashSet<>(0);
    /**
     * Hierarchy nodes that have children, indexed first by org level and then by distribution id
     * and filled by collectStores; a later node with the same level and id replaces the earlier
     * one.
     */
    public static HashMap<String, HashMap<String, OrgLevel>> orgListMap = new HashMap<>();
    /**
     * Stores gathered by collectStores and sorted by title ignoring case; populateStoreList
     * preselects the first entry in the single-store case.
     */
    public static ArrayList<OrgLevel> storeList = new ArrayList<>();

    /**
     * Base URL: the CREATETASK_URL extra cut after its last slash by baseUrlOf. Every service here
     * is created against it, and it prefixes the create endpoint.
     */
    private String createTaskUrl;
    private AddTaskConfig projectDefinition;
    /**
     * Rebuilt on every validation and submit from selectedUnits, so it never carries ids from an
     * earlier attempt.
     */
    private StringBuilder unitSelectBuilder;
    /**
     * Auth token, domain id and, when a project type is known, projType. Each request copies this
     * map before adding its own keys, so those keys never reach later requests.
     */
    private HashMap<String, String> requestParams;


    /**
     * Attachment size limit, 25 MiB (26,214,400) until a project definition replaces it with its
     * configured value; being static, the last value carries into later screens.
     */
    public static double maxAttachmentSize = 25 * 1024 * 1024;



    /**
     * Definition, hierarchy, selected units and slots go into the bundle; the level map, store
     * list and selected units also go into AppPreferences, where onRestoreInstanceState reads them
     * back.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("rspProjectDefinition", projectDefinition);
        outState.putSerializable("taskUnitHierarchy", unitHierarchy);
        outState.putSerializable("mSelectedUnitSet", selectedUnits);
        outState.putSerializable("mTaskFormModels", taskFormModels);
        AppPreferences.getInstance().putObject("OrgListMap", orgListMap);
        AppPreferences.getInstance().putObject("storeList", storeList);
        AppPreferences.getInstance().putObject("mSelectedUnitSet", selectedUnits);
    }



    /**
     * Restores what onSaveInstanceState stored. Selected units and slots are appended to the
     * existing collections; then the preference copies, when present, replace the static map,
     * store list and selected set with newly deserialized objects.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        projectDefinition = (AddTaskConfig) savedInstanceState.getSerializable("rspProjectDefinition");
        unitHierarchy = (UnitHierarchyEnvelope) savedInstanceState.getSerializable("taskUnitHierarchy");
        // addAll throws on a null collection, so the bundle must hold both this key and the slot
        // list, as a prior onSaveInstanceState ensures.
        selectedUnits.addAll((Set<OrgLevel>) savedInstanceState.getSerializable("mSelectedUnitSet"));
        taskFormModels.addAll((ArrayList<SlotIndex>) savedInstanceState.getSerializable("mTaskFormModels"));
        if (AppPreferences.getInstance().contains("mSelectedUnitSet"))
        {
            // The TypeToken carries the full nested generic type, so Gson rebuilds maps of
            // OrgLevel values instead of untyped maps.
            orgListMap = (HashMap) AppPreferences.getInstance().getObject("OrgListMap", new TypeToken<HashMap<String,
                    HashMap<String, OrgLevel>>>() {}.getType());
        }
        if (AppPreferences.getInstance().contains("storeList"))
        {
            storeList = (ArrayList) AppPreferences.getInstance().getObject("storeList", new TypeToken<ArrayList<OrgLevel>>() {}.getType());

        }
        if (AppPreferences.getInstance().contains("mSelectedUnitSet"))
        {
            selectedUnits = (HashSet) AppPreferences.getInstance().getObject("mSelectedUnitSet", new TypeToken<HashSet<OrgLevel>>() {}.getType());

        }
    }



    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setLayoutWithToolbar(R.layout.add_task_layout, StorePulseUtils.isTablet(this));

        recyclerView = (RecyclerView) findViewById(R.id.addTaskRecyclerView);
        recyclerView.addItemDecoration(new ListDividerDecoration(this, R.drawable.bg_diver));

        // Keeps the soft keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        //Hide Keyboard on Activity Start
        hideKeyboard();

        // Project type and create URL come only from intent extras; without the URL and with no
        // saved definition, loadProjectDefinition starts no request.
        Bundle extras = getIntent().getExtras();
        requestParams = new HashMap<>();
        requestParams.put("authToken", StorePulseUtils.getLoginAuthToken());
        requestParams.put("domainId", StorePulseUtils.getDomainId(this));
        if (extras != null)
        {
            if (extras.containsKey("PROJTYPEDATA"))
            {
                projectType = extras.getParcelable("PROJTYPEDATA");
            }

            if (extras.containsKey("CREATETASK_URL"))
            {
                // For example, a/b/c becomes a/b/; a value with no slash becomes an empty string.
                createTaskUrl = baseUrlOf(extras.getString("CREATETASK_URL"));
            }

            if (projectType != null)
            {
                requestParams.put("projType", projectType.getProjectType());
            }
        }
        initToolbar();
        hierarchyLevel = StorePulseUtils.parseIntOrDefault(getExeLevel());

        // A fresh start (no saved state) drops the hierarchy cached under key 26, the response
        // users cached under key 27 and the saved store data, and empties static collections left
        // from an earlier screen. A recreated screen keeps them for onRestoreInstanceState.
        if (savedInstanceState == null)
        {
            AppPreferences.getInstance().remove("26");
            AppPreferences.getInstance().remove("27");
            AppPreferences.getInstance().remove("mSelectedUnitSet");
            AppPreferences.getInstance().remove("storeList");
            AppPreferences.getInstance().remove("mSelectedUnitSet");
            orgListMap.clear();
            storeList.clear();
            selectedUnits.clear();
        }
    }



    /**
     * Runs on every resume: logs the permission state, shows progress and loads again. When a
     * definition is already held, that load reuses it without a network call.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // checkStoragePermission also requests the permission when it is missing; here the outcome
        // is only logged, and loading goes ahead either way.
        if (checkStoragePermission())
        {
            AppLogger.info(TAG, "Permission is granted");
        }
        else
        {
            AppLogger.info(TAG, "Permission is revoked");
        }

        showProgress("");
        // attempt to retrieve project definition
        loadProjectDefinition(createTaskUrl);
    }

    //Checks the external storage write permission and requests it when missing

    public boolean checkStoragePermission()
    {
        // From API 23 the write permission is checked at run time. If it is not granted, it is
        // requested with request code 1 and this call returns false.
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
                return true;
            else
            {
                ActivityCompat.requestPermissions(this, new String[]{android
                    .Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else
        {
            //Permission is automatically granted on sdk<23 upon installation
            AppLogger.info(TAG, "Permission is auto granted");
            return true;
        }

    }



    /**
     * Wires the save and back icons to onClick and shows a delete icon instead of back on tablets.
     * It shows the project title or the default string, and loads the type icon only when both the
     * icon view and the project type exist.
     */
    private void initToolbar()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ImageView ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        ImageView ivSave = (ImageView) toolbar.findViewById(R.id.ivSave);
        ivSave.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        if (StorePulseUtils.isTablet(this))
        {
            ivBack.setImageResource(R.drawable.ic_action_delete);
        }
        if (projectType != null && !StorePulseUtils.isEmptyString(
            projectType.getTitle()))
        {
            ((TextView) toolbar.findViewById(R.id.tv_add_task_title)).setText(projectType.getTitle());
        }
        else
        {
            ((TextView) toolbar.findViewById(R.id.tv_add_task_title)).setText(getString(R.string.ADD_TASK));
        }

        ImageView addTaskIcon = (ImageView) toolbar.findViewById(R.id.add_task_icon);
        if (addTaskIcon != null && projectType != null)
        {
            loadIcon(this, projectType.getProjectType(), addTaskIcon);
        }
    }



    /**
     * Glide loads from the server URL joined with the type-specific image path into the given
     * view.
     */
    private void loadIcon(final Context context, final String projectType, ImageView imageView)
    {
        String url = StorePulseUtils.buildProjectTypeImageUrl(context, projectType);
        Glide.with(context).load(StorePulseUtils.getServerUrl(context) + url).into(imageView);
    }

    /**
     * Clears the static hierarchy, collections and their preference copies before finishing, so
     * the next screen starts empty; keys 26 and 27 are left for onCreate to remove on a fresh
     * start.
     */
    @Override
    public void finish()
    {
        unitHierarchy = null;
        orgListMap.clear();
        storeList.clear();
        selectedUnits.clear();

        AppPreferences.getInstance().remove("mSelectedUnitSet");
        AppPreferences.getInstance().remove("storeList");
        AppPreferences.getInstance().remove("mSelectedUnitSet");
        super.finish();
    }



    @Override
    public void onClick(View view)
    {
        // The keyboard is hidden for every click, before the branch on the view id.
        hideKeyboard();
        switch (view.getId())
        {
            case R.id.ivSave:
                // Save proceeds only when validateForm passes. A StrValidReqd of Y, in any letter
                // case, routes through server validation first; any other value, null included,
                // submits at once with no deleted unit ids.
                if (validateForm())
                {
                    if ("Y".equalsIgnoreCase(projectDefinition.getStrValidReqd()))
                    {
                        validateAndSubmit();
                    }
                    else
                    {
                        submitTask(null);
                    }
                }
                break;
            case R.id.ivBack:
                KeyboardUtil.hideKeyboard(this);
                onBackPressed();
                break;
            case R.id.ib_back_navigation:
                // An empty message closes the screen without a toast.
                finishWithMessage("");
                break;
            default:
                AppLogger.debug(TAG, "Default case in on click");
                break;
        }
    }



    /**
     * With a definition already held, reapplies its attachment limit, loads the hierarchy and
     * rebuilds the form synchronously. Otherwise it fetches the definition when the URL is set;
     * with neither, nothing is started and progress stays shown.
     */
    private void loadProjectDefinition(String createTaskUrl)
    {
        if (projectDefinition != null)
        {
            maxAttachmentSize = projectDefinition.getMaxAttachSize();
            loadUnitHierarchy();
            setupForm(projectDefinition);
        }
        else if (!TextUtils.isEmpty(createTaskUrl))
        {
            // Service built on the base URL and typed to decode the reply as an AddTaskConfig.
            RSPHowService handler = ApiClient.createService(this, RSPHowService.class, AddTaskConfig.class, createTaskUrl);
            // callback for handling details fetch response
            Callback<AddTaskConfig> detailsFetchCallBack = new Callback<AddTaskConfig>()
            {

                @Override
                public void success(AddTaskConfig build, Response response)
                {
                    handleProjectDefinition(build, response);
                }



                private void handleProjectDefinition(
                    AddTaskConfig addTaskConfig, Response response)
                {
                    if (addTaskConfig != null)
                    {
                        // A status of ER is treated as a load failure; confirming the error dialog
                        // closes the screen.
                        if ("ER".equals(addTaskConfig.getStatus()))
                        {
                            showLoadError();
                        }
                        else
                        {
                            projectDefinition = addTaskConfig;
                            maxAttachmentSize = addTaskConfig.getMaxAttachSize();

                            // load unit hierarchy
                            loadUnitHierarchy();
                            setupForm(addTaskConfig);
                        }
                    }
                }



                @Override
                public void failure(RetrofitError error)
                {
                    // Network failure hides progress and shows the same error dialog as an ER
                    // status.
                    hideProgress();
                    showLoadError();
                }
            };
            // Sends user id, language code and execution level along with the base parameters.
            handler.fetchProjectDefinition(StorePulseUtils.getUserId(), StorePulseUtils.getLangCode(),
                getExeLevel(),
                requestParams, detailsFetchCallBack);
        }
    }



    /**
     * Resolves the hierarchy from the static field first (handled again from memory), then from
     * the copy cached under key 26, and requests it from the server only when neither exists.
     */
    private void loadUnitHierarchy()
    {
        if (unitHierarchy != null)
        {
            parseUnitHierarchy(null);
        }
        else
        {
            UnitHierarchyEnvelope hierarchyEnvelope = (UnitHierarchyEnvelope) AppPreferences.getInstance().getObject("26", UnitHierarchyEnvelope.class);
            if (hierarchyEnvelope == null)
            {
                // A string service keeps the reply as raw JSON, so parseUnitHierarchy can read it
                // both through Gson and as a JSONObject.
                RSPHowService handler = ApiClient.createStringService(this, RSPHowService.class, createTaskUrl);

                Callback<String> callback = new Callback<String>()
                {
                    @Override
                    public void success(String s, Response response)
                    {
                        handleUnitHierarchy(s, response);
                    }



                    private void handleUnitHierarchy(String string, Response response)
                    {
                        parseUnitHierarchy(string);
                    }



                    @Override
                    public void failure(RetrofitError error)
                    {
                        AppLogger.error(TAG, error);
                        showLoadError();
                    }
                };
                // projectDefinition must be set here, because its peer-unit flag is sent as a
                // string with the execution level and auth token.
                handler.getAllUnitHierarchyMob(String.valueOf(projectDefinition.getAllowPeerUnit()), getExeLevel(),
                    StorePulseUtils.getLoginAuthToken(), StorePulseUtils.getLoginAuthToken(),
                    callback);
            }
        }
    }



    /**
     * With a string, decodes it, derives storeLevel and unitLevel, adds one unit from the raw
     * JSON, caches the envelope under key 26 and gathers stores on a background thread. With null,
     * it reuses the static hierarchy, derives the levels again and updates the form at once.
     */
    private void parseUnitHierarchy(final String hierarchyString)
    {
        if (hierarchyString != null)
        {
            try
            {
                unitHierarchy = new Gson().fromJson(hierarchyString,
                    UnitHierarchyEnvelope.class);
                // Reads the level of the first listed unit; an empty unit list throws here and
                // falls into the catch, which shows the load error.
                storeLevel = StorePulseUtils.parseIntOrDefault(unitHierarchy.getData().getUnits().get(0).getStOrgLevel());
                int maxUnitCatCode = StorePulseUtils.parseIntOrDefault(StorePulseUtils.getUnitCategoryCode());
                // With a category code of 3 and peer units allowed, unitLevel becomes 2; a code of
                // 1, or peers not allowed, leaves it equal to the code.
                unitLevel = (maxUnitCatCode != 1 && projectDefinition.isPeerUnitAllowed()) ?
                    maxUnitCatCode - 1 : maxUnitCatCode;

                if (unitHierarchy != null)
                {
                    /**
                     * Handling for Stores
                     */

                    JSONObject hierarchyJson = new JSONObject(hierarchyString);
                    // Passes unitLevel as the fallback level and index 0, so at most the first
                    // entry under the chosen level is added.
                    addUnitFromJson(String.valueOf(unitLevel), 0, hierarchyJson, unitHierarchy);
                    // Cached after the unit is added, so the copy under key 26 already contains
                    // it.
                    AppPreferences.getInstance().putObject("26", unitHierarchy);
                    // Walking and sorting run off the UI thread; the form update is posted back
                    // with runOnUiThread even when the walk throws, since the catch only logs.
                    Thread storeThread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                // The root is flagged as the main parent before the walk starts
                                // from it.
                                unitHierarchy.getData().getRoot().setMainParent(true);
                                collectStores(unitHierarchy.getData().getRoot());

                                // The raw Comparator casts both items to OrgLevel and orders by
                                // distribution title ignoring case, so north sorts before South.
                                Collections.sort(AddTaskActivity.storeList, new Comparator()
                                {
                                    @Override
                                    public int compare(Object o1, Object o2)
                                    {
                                        return compareByName((OrgLevel) o1,(OrgLevel)o2);
                                    }


                                    private int compareByName(final OrgLevel o1, final OrgLevel o2)
                                    {
                                        return o1.getDistributionTitle().compareToIgnoreCase(o2.getDistributionTitle());
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                AppLogger.error(TAG, e);
                            }
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    populateStoreList();
                                }
                            });
                            AppLogger.debug(TAG, "");

                        }
                    });

                    storeThread.start();
                }
            }
            catch (Exception e)
            {
                AppLogger.error(TAG, e);
                showLoadError();
            }
        }
        else
        {
            // Same level derivation as the string path, run on the static hierarchy, which must be
            // non-null here.
            storeLevel = StorePulseUtils.parseIntOrDefault(unitHierarchy.getData().getUnits().get(0).getStOrgLevel());
            int maxUnitCatCode = StorePulseUtils.parseIntOrDefault(StorePulseUtils.getUnitCategoryCode());
            unitLevel = (maxUnitCatCode != 1 && projectDefinition.isPeerUnitAllowed()) ?
                maxUnitCatCode - 1 : maxUnitCatCode;
            populateStoreList();
        }

    }



    /**
     * The single-store case holds when stores were found, peer units are not allowed and the root
     * has no children: the form's unit picker is disabled and the first store is added, once, to
     * the form's units and to the selected set. Any other case adds or refreshes the store slot
     * through refreshTaskForm.
     */
    private void populateStoreList()
    {
        boolean isSingleStore = !StorePulseUtils.isEmptyList(storeList)
            && !projectDefinition.isPeerUnitAllowed()
            && !unitHierarchy.getData().getRoot().hasChild();

        if (isSingleStore)
        {
            projectDefinition.getFormData().enabled = false;
            OrgLevel store = storeList.get(0);
            if (!projectDefinition.getFormData().units.contains(store))
                projectDefinition.getFormData().units.add(store);
            selectedUnits.add(store);

        }
        else
        {
            refreshTaskForm();
        }
    }


    /**
     * Depth-first walk that records every node with children in orgListMap and collects stores
     * into storeList.
     */
    private void collectStores(final OrgLevel parent)
    {
        if (parent.hasChild())
        {
            // With storeLevel 4, a level-3 node with children is on the last unit level. All its
            // children go into storeList without descending further, whatever their own levels.
            boolean isOnLastUnitLevel = StorePulseUtils.parseIntOrDefault(parent.getStOrgLevel()) == storeLevel - 1;
            if (isOnLastUnitLevel)
            {
                if (orgListMap.get(parent.getStOrgLevel()) == null)
                {
                    HashMap<String, OrgLevel> oneOrgMap = new HashMap<>();
                    oneOrgMap.put(parent.getDistributionId(), parent);
                    orgListMap.put(parent.getStOrgLevel(), oneOrgMap);
                }
                else
                {
                    orgListMap.get(parent.getStOrgLevel()).put(parent.getDistributionId(), parent);
                }

                List<OrgLevel> children = parent.getChildren();
                if (!StorePulseUtils.isEmptyList(children))
                {
                    storeList.addAll(children);
                }

            }
            else
            {
                // Children are copied to a new list before recursing into each of them.
                ArrayList<OrgLevel> children = new ArrayList<>(parent.getChildren());
                if (orgListMap.get(parent.getStOrgLevel()) == null)
                {
                    HashMap<String, OrgLevel> oneOrgMap = new HashMap<>();
                    oneOrgMap.put(parent.getDistributionId(), parent);
                    orgListMap.put(parent.getStOrgLevel(), oneOrgMap);
                }
                else
                {
                    orgListMap.get(parent.getStOrgLevel()).put(parent.getDistributionId(), parent);
                }

                for (OrgLevel child : children)
                {
                    collectStores(child);
                }
            }
        }
        else
        {
            // A leaf counts as a store only when its level equals the execution level. With an
            // execution level of 4, a leaf at level 3 is skipped.
            boolean isStore = StorePulseUtils.parseIntOrDefault(parent.getStOrgLevel())
                == StorePulseUtils.parseIntOrDefault(getExeLevel());
            if (isStore)
            {
                storeList.add(parent);
            }
        }
    }



    /**
     * Reads the data object of the raw JSON, picks a numeric key from it, updates unitLevel from
     * that key and adds the entry at the given index of that key's array to the envelope. Throws
     * JSONException when the data key is missing or the key's value is not an array.
     */
    private void addUnitFromJson(String selectedLevel, int index, JSONObject jsonObject, UnitHierarchyEnvelope rootOrg)
        throws JSONException
    {
        if (rootOrg.getData() != null)
        {
            JSONObject orgData = jsonObject.getJSONObject(Constants.DATA_KEY);
            String maxOrgLevel = findNumericKey(orgData, selectedLevel);
            // unitLevel takes the parsed key unless parsing yields -1, in which case the current
            // value stays.
            unitLevel = StorePulseUtils.parseIntOrDefault(maxOrgLevel) != -1 ? StorePulseUtils.parseIntOrDefault(maxOrgLevel) : unitLevel;
            if (orgData.has(maxOrgLevel))
            {
                JSONArray departmentData = orgData.getJSONArray(maxOrgLevel);

                // An index past the end of the array, or a JSON null at that index, adds nothing.
                if (departmentData.length() > index && !departmentData.isNull(index))
                {
                    OrgLevel unitInfo = new Gson().fromJson(departmentData.getString(index),
                        OrgLevel.class);
                    rootOrg.getData().addUnit(unitInfo);
                }
            }
        }
    }



    /**
     * Returns the first key, in the object's iteration order, that parses as an int; non-numeric
     * keys are only logged. With keys units, 3 and 5 met in that order the result is 3; with no
     * numeric key, selectedLevel comes back unchanged.
     */
    private String findNumericKey(JSONObject data, String selectedLevel)
    {
        String level = selectedLevel;
        Iterator<String> iterator = data.keys();
        while (iterator.hasNext())
        {
            String currentKey = iterator.next();
            try
            {
                Integer.parseInt(currentKey);
                level = currentKey;
                break;
            }
            catch (Exception e)
            {
                AppLogger.debug(TAG, e.getMessage());
            }
        }
        return level;
    }



    /**
     * Hides progress, then either reports an ER status or builds the slot list and attaches a new
     * adapter.
     */
    private void setupForm(AddTaskConfig config)
    {
        hideProgress();

        if ("ER".equals(config.getStatus()))
        {
            showLoadError();
        }
        else
        {
            this.projectDefinition = config;
            // Slots are built only once. Restored or earlier slots are kept, so a later run after
            // resume only attaches a new adapter to them.
            if (StorePulseUtils.isEmptyList(taskFormModels))
            {
                // Fixed leading slots. 113 also goes before each optional group added below, so it
                // can appear several times.
                taskFormModels.add(new SlotIndex(101));
                taskFormModels.add(new SlotIndex(113));
                taskFormModels.add(new SlotIndex(103));
                taskFormModels.add(new SlotIndex(104));
                // The priority slot needs both a non-empty priority list and the show flag.
                if (!StorePulseUtils.isEmptyList(config.getPriorities())
                    && config.getShowPriorityList())
                {
                    taskFormModels.add(new SlotIndex(105));
                }

                if (!StorePulseUtils.isEmptyList(config.getProfileDeptMap()))
                {
                    taskFormModels.add(new SlotIndex(106));
                }

                if (config.isShowRspUsr())
                {
                    taskFormModels.add(new SlotIndex(107));
                }

                // handle the optional elements
                if (config.getShowNotes())
                {
                    taskFormModels.add(new SlotIndex(113));
                    taskFormModels.add(new SlotIndex(108));
                }

                if (config.getShowPrjAttach())
                {
                    taskFormModels.add(new SlotIndex(113));
                    taskFormModels.add(new SlotIndex(109));
                    taskFormModels.add(new SlotIndex(112));
                }

            }
            // A new layout manager and adapter are set on every call, so the form is redrawn from
            // the current slots and config.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(new AddTaskAdapter(taskFormModels, config));
        }
    }



    /**
     * Adds slot 111 once, right after the first of 107, 106, 105 and 104 found in that order; if
     * 111 already exists, only its row is refreshed. For slots 101, 113, 103, 104, 105, 107, slot
     * 107 sits at 5, so 111 is inserted at 6.
     */
    private void refreshTaskForm()
    {
        int responseUserPosition = taskFormModels.indexOf(new SlotIndex(107));
        int assignDeptPosition = taskFormModels.indexOf(new SlotIndex(106));
        int startDatePosition = taskFormModels.indexOf(new SlotIndex(104));
        int priorityPosition = taskFormModels.indexOf(new SlotIndex(105));
        int storePosition = taskFormModels.indexOf(new SlotIndex(111));
        if (storePosition == -1)
        {
            int position;
            if (responseUserPosition != -1)
            {
                position = responseUserPosition + 1;
            }
            else if (assignDeptPosition != -1)
            {
                position = assignDeptPosition + 1;
            }
            else if (priorityPosition != -1)
            {
                position = priorityPosition + 1;
            }
            else if (startDatePosition != -1)
            {
                position = startDatePosition + 1;
            }
            else
            {
                // With none of those slots, size minus one inserts before the last slot: with 4
                // slots, at position 3. An empty list gives -1, and the insert below is skipped.
                position = taskFormModels.size() - 1;
            }

            if (!StorePulseUtils.isEmptyList(taskFormModels))
            {
                taskFormModels.add(position, new SlotIndex(111));
                if (position != -1 && recyclerView.getAdapter() != null)
                {
                    // The notification is posted to the view. A full refresh is used because
                    // the insert shifts every later position.
                    recyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                }
            }
        }
        else
        {
            if (recyclerView.getAdapter() != null)
            {
                // post runs the refresh later on the UI thread.
                recyclerView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        recyclerView.getAdapter().notifyItemChanged(storePosition);
                    }
                });
            }
        }
    }



    /**
     * Error dialog whose OK button closes the screen with the ART_ERROR toast.
     */
    private void showLoadError()
    {
        StorePulseUtils.showConfirmDialog(this,
            getString(R.string.ERROR), getString(R.string.ART_ERROR),
            getString(R.string.OK), "",
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    finishWithMessage(getString(R.string.ART_ERROR));
                    dialogInterface.dismiss();
                }
            }, null, false);
    }



    /**
     * Keeps everything up to and including the last slash. A null url throws on contains.
     */
    private String baseUrlOf(String url)
    {
        String finalUrl = "";
        if (url.contains("/"))
        {
            finalUrl = url.substring(0, url.lastIndexOf("/") + 1);
        }
        return finalUrl;
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes picker results by request code; 1888 and 1999 share onDateResult, which tells
        // them apart.
        switch (requestCode)
        {
        //Attachment
            case 66:
                onAttachmentResult(resultCode, data);
                break;
            //Priority Selection
            case 2222:
                onProjectTypeResult(resultCode, data);
                break;
            //Unit Selection
            case 1666:
                onListResult(resultCode, data);
                break;
            //Assign to Dept and Resp User
            case 1444:
                onUserResult(resultCode, data);
                break;
            //Resp User Selection
            case 1777:
                onUnitSelectResult(resultCode, data);
                break;
            //Selection Of Start And End Date
            case 1888:
            case 1999:
                onDateResult(resultCode, requestCode, data);
                break;
            //Requesting Department Selection
            case 1333:
                onSelectedDataResult(resultCode, data);
                break;
            //Validation Errors
            case 2111:
                // Any result code submits after ErrorActivity returns. RESULT_OK with extras
                // passes the returned delUnitIds; anything else passes null.
                String delUnitIds = null;
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null)
                {
                    delUnitIds = data.getExtras().getString("delUnitIds");
                }
                submitTask(delUnitIds);
                break;
            default:
                break;
        }
    }



    /**
     * Stores the returned index (0 when the extra is missing) and the priority at that index, then
     * refreshes slot 105. An index outside the priority list throws.
     */
    private void onProjectTypeResult(final int resultCode, final Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            projectDefinition.getFormData().selectedIndex = data.getIntExtra("SELECTED_POSITION", 0);
            ArrayList<PriorityItem> priorities = projectDefinition.getPriorities();
            projectDefinition.getFormData().priority = priorities.get(projectDefinition.getFormData().selectedIndex);
            int position = taskFormModels.indexOf(new SlotIndex(105));
            recyclerView.getAdapter().notifyItemChanged(position);
        }
    }



    private void onAttachmentResult(int resultCode, final Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            // Only a non-empty outputList of file paths is passed on to addAttachments.
            ArrayList<String> outputList = (ArrayList<String>) data.getSerializableExtra("outputList");
            if (outputList != null && outputList.size() > 0)
            {
                addAttachments(outputList);
            }
        }
    }



    /**
     * Adds files in order while the running total stays within maxAttachmentSize. The first file
     * that would go past it shows a toast and ends the loop, so later files are skipped even when
     * they are smaller.
     */
    private void addAttachments(ArrayList<String> attachments)
    {
        ArrayList<Attachment> pulseItems = projectDefinition.getFormData().getPulseItems();
        for (String filePath : attachments)
        {
            Attachment attachment = new Attachment(filePath);
            double fileSize = attachment.getSizeRecursive();
            boolean validSize = projectDefinition.getFormData().maxSize + fileSize <= maxAttachmentSize;
            if (validSize)
            {
                // The full size of an accepted file is added to the running total, matching the
                // check above. For example, with a 25 MiB limit, a 20 MiB total and a 4 MiB
                // file: 24 ≤ 25 passes, and the total becomes 24 MiB.
                projectDefinition.getFormData().maxSize += fileSize;
                pulseItems.add(attachment);
            }
            else
            {
                StorePulseUtils.showToast(this, getString(R.string.MAX_ATTACH_IGNORE_MSG));
                break;
            }
        }

        // The refresh runs even when no file was accepted.
        refreshAttachmentItem();
    }



    /**
     * With at least one attachment, the first call appends slots 113 and 110; later calls only
     * refresh 110. With no attachments, nothing changes.
     */
    private void refreshAttachmentItem()
    {
        if (!StorePulseUtils.isEmptyList(projectDefinition.getFormData().getPulseItems()))
        {
            int pulseIndex = taskFormModels.indexOf(new SlotIndex(110));
            if (pulseIndex == -1)
            {
                taskFormModels.add(new SlotIndex(113));
                taskFormModels.add(new SlotIndex(110));
                if (recyclerView.getAdapter() != null)
                {
                    // Two slots are appended on the first attachment, and the adapter is notified
                    // of both positions.
                    recyclerView.getAdapter().notifyItemRangeInserted(taskFormModels.size() - 2, 2);
                }
            }
            else if (recyclerView.getAdapter() != null)
            {
                recyclerView.getAdapter().notifyItemChanged(pulseIndex);
            }
        }
    }



    /**
     * Stores the returned SelectItem as defaultOption, which getRespDept later sends as reqDept,
     * and refreshes slot 102 when it exists.
     */
    private void onSelectedDataResult(int resultCode, final Intent data)
    {
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null)
        {
            projectDefinition.getFormData().defaultOption = (SelectItem) data.getExtras().getSerializable("INTENT_DATA");
            int position = this.taskFormModels.indexOf(new SlotIndex(102));
            if (position != -1 && recyclerView.getAdapter() != null)
            {
                recyclerView.getAdapter().notifyItemChanged(position);
            }
        }
    }



    private void onDateResult(int resultCode, int requestCode, Intent data)
    {
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null)
        {
            Bundle extras = data.getExtras();
            if (extras != null && extras.containsKey("FROM_DATE"))
            {
                Date fromDate = (Date) extras.getSerializable("FROM_DATE");
                SimpleDateFormat format = new SimpleDateFormat(projectDefinition.getDateFormat(), Locale.getDefault());
                try
                {
                    // Request 1888 always stores the picked date as remarks. It then also sets
                    // startDate to that date when the date is later than the current startDate; an
                    // earlier date leaves startDate as it was.
                    if (requestCode == 1888)
                    {
                        projectDefinition.getFormData().setRemarks(format.format(fromDate));
                        // If startDate cannot be parsed with the configured format, the exception
                        // is logged after remarks has already been set.
                        boolean valid = fromDate.after(format.parse(projectDefinition.getFormData().getStartDate()));
                        if (valid)
                        {
                            projectDefinition.getFormData().setStartDate(format.format(fromDate));
                        }
                    }
                    else
                    {
                        // Request 1999 sets startDate directly, with no comparison.
                        projectDefinition.getFormData().setStartDate(format.format(fromDate));
                    }
                }
                catch (Exception ex)
                {
                    AppLogger.error(TAG, ex);
                }
                // Both date slots are refreshed even when the update above threw.
                recyclerView.getAdapter().notifyItemChanged(taskFormModels.indexOf(new SlotIndex(103)));
                recyclerView.getAdapter().notifyItemChanged(taskFormModels.indexOf(new SlotIndex(104)));
            }
        }
    }



    /**
     * A non-empty selection replaces the form's units, while an empty one keeps the previous
     * units; in both cases the store slot is added or refreshed.
     */
    private void onListResult(int resultCode, final Intent data)
    {
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null)
        {
            ArrayList<OrgLevel> selectedOptions = (ArrayList<OrgLevel>) data.getExtras().get("INTENT_DATA");
            if (!StorePulseUtils.isEmptyList(selectedOptions))
            {
                projectDefinition.getFormData().units.clear();
                projectDefinition.getFormData().units.addAll(selectedOptions);
            }
            refreshTaskForm();
        }
    }



    /**
     * Replaces the form's assignment options with the returned list, decides whether the
     * response-user slot is shown, then refreshes slots 107 and 106. The indexes are read up
     * front; this method adds or removes no slots, so they stay valid inside the async callback.
     */
    private void onUserResult(int resultCode, final Intent data)
    {
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null)
        {
            int userIndex = taskFormModels.indexOf(new SlotIndex(107));
            int deptIndex = taskFormModels.indexOf(new SlotIndex(106));
            final AddTaskForm addTaskForm = projectDefinition.getFormData();
            final ArrayList<SelectItem> selectedOptions = (ArrayList<SelectItem>) data.getExtras().getSerializable("INTENT_DATA");
            addTaskForm.options.clear();
            // Empty selection: the response user is shown again and, when configured, the list
            // cached under key 27 is restored and the current choice cleared.
            if (StorePulseUtils.isEmptyList(selectedOptions))
            {
                projectDefinition.setViewRespUser(true);
                if (projectDefinition.isShowRspUsr())
                {
                    ArrayList<SelectItem> respUsers = (ArrayList<SelectItem>) AppPreferences.getInstance().getObject("27", new TypeToken<ArrayList<SelectItem>>()
                    {}.getType());
                    if (!StorePulseUtils.isEmptyList(respUsers))
                    {
                        projectDefinition.setResponseUsers(respUsers);
                        addTaskForm.selectedOption = null;
                    }
                }

                refreshItems(userIndex, deptIndex);
            }
            else
            {
                // Several options: response-user selection is hidden and cleared, since submitTask
                // then sends profDeptPair and no respUser.
                if (selectedOptions.size() > 1)
                {
                    addTaskForm.options.addAll(selectedOptions);
                    projectDefinition.setViewRespUser(false);
                    addTaskForm.selectedOption = null;
                    refreshItems(userIndex, deptIndex);
                }
                else
                {
                    // Exactly one option: the response user stays visible and its list is reloaded
                    // for that assignment.
                    projectDefinition.setViewRespUser(true);
                    addTaskForm.options.addAll(selectedOptions);
                    addTaskForm.selectedOption = null;

                    if (projectDefinition.isShowRspUsr())
                    {
                        String[] assignedParts = getAssignedParts();
                        // The reload runs only when the option's value splits into exactly two
                        // parts on $$; those parts become the first two arguments.
                        if (assignedParts != null && assignedParts.length == 2)
                        {
                            RSPHowService handler = ApiClient.createStringService(this, RSPHowService.class, createTaskUrl);

                            Callback<String> callback = new Callback<String>()
                            {
                                @Override
                                public void success(String s, Response response)
                                {
                                    handleRespUsers(s, response);
                                }



                                private void handleRespUsers(String string, Response response)
                                {
                                    if (!StorePulseUtils.isEmptyString(string))
                                    {
                                        try
                                        {
                                            ArrayList respUserO = new Gson().fromJson(string,
                                                new TypeToken<ArrayList<SelectItem>>() {}.getType());
                                            ArrayList<SelectItem> respUsers = (ArrayList<SelectItem>) respUserO;
                                            // An empty reply shows a toast but still replaces the
                                            // list below.
                                            if (StorePulseUtils.isEmptyList(respUsers))
                                            {
                                                StorePulseUtils.showToast(AddTaskActivity.this, getString(R.string.ERR_RETRIVE_USER_RESP));
                                            }
                                            // Key 27 is written only while it is empty, keeping
                                            // the list from before the first reload so that an
                                            // empty selection can bring it back.
                                            if (StorePulseUtils.isEmptyString(AppPreferences.getInstance().getString("27")))
                                            {
                                                AppPreferences.getInstance().putObject("27", projectDefinition.getResponseUsers());
                                            }
                                            projectDefinition.setResponseUsers(respUsers);
                                        }
                                        catch (Exception ex)
                                        {
                                            AppLogger.error(TAG, ex);
                                        }
                                    }

                                    // The refresh runs for empty replies, parse failures and
                                    // successes alike.
                                    refreshItems(userIndex, deptIndex);
                                }



                                @Override
                                public void failure(RetrofitError error)
                                {
                                    StorePulseUtils.showToast(AddTaskActivity.this, getString(R.string.ART_ERROR));
                                    refreshItems(userIndex, deptIndex);
                                }
                            };
                            handler.reloadRespUser(assignedParts[0], assignedParts[1], StorePulseUtils.getLoginAuthToken(),
                                StorePulseUtils.getLangCode(), callback);
                        }
                    }
                    else
                    {
                        refreshItems(userIndex, deptIndex);
                    }
                }
            }
        }
    }



    /**
     * Refreshes the response-user and department slots, skipping any index of -1 and doing nothing
     * when no adapter is set.
     */
    private void refreshItems(int userIndex, int deptIndex)
    {
        if (recyclerView.getAdapter() != null)
        {
            if (userIndex != -1)
            {
                recyclerView.getAdapter().notifyItemChanged(userIndex);
            }

            if (deptIndex != -1)
            {
                recyclerView.getAdapter().notifyItemChanged(deptIndex);
            }
        }
    }



    /**
     * Sets the returned SelectItem as the form's selected option, which submitTask sends as
     * respUser, and refreshes slot 107 when present.
     */
    private void onUnitSelectResult(int resultCode, final Intent data)
    {
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null)
        {
            final SelectItem selectedItem = (SelectItem) data.getExtras().getSerializable("INTENT_DATA");
            int position = taskFormModels.indexOf(new SlotIndex(107));
            projectDefinition.getFormData().setSelectedOption(selectedItem);
            if (position != -1 && recyclerView.getAdapter() != null)
            {
                recyclerView.getAdapter().notifyItemChanged(position);
            }
        }
    }



    /**
     * Sends the base params plus dept (the second $$ part of the first option) and unitSelect. A
     * SUCCESS reply with no units to show submits at once; with units, ErrorActivity opens with
     * code 2111 and onActivityResult submits afterwards. Other replies and failures only show a
     * toast and leave the screen open.
     */
    private void validateAndSubmit()
    {
        HashMap<String, String> params = new HashMap<>(requestParams);
        String[] assignedParts = getAssignedParts();
        if (assignedParts != null && assignedParts.length > 1)
        {
            params.put("dept", assignedParts[1]);
        }
        unitSelectBuilder = new StringBuilder();
        if (!StorePulseUtils.isEmptySet(selectedUnits))
        {
            for (OrgLevel unitsData : selectedUnits)
            {
                // Each id is followed by a comma, so ids 7 and 9 give 7,9, with the trailing comma
                // kept; iteration order of the set decides the sequence.
                unitSelectBuilder.append(unitsData.getDistributionId()).append(",");
            }
        }
        params.put("unitSelect", unitSelectBuilder.toString());
        RSPHowService handler = ApiClient.createService(this, RSPHowService.class, ApiResponse.class, createTaskUrl);
        Callback<ApiResponse> callback = new Callback<ApiResponse>()
        {
            @Override
            public void success(ApiResponse build, Response response)
            {
                handleValidation(build, response);
            }



            private void handleValidation(ApiResponse result, Response response)
            {
                if (result != null)
                {
                    if ("SUCCESS".equalsIgnoreCase(result.getMessageCode()))
                    {
                        if (StorePulseUtils.isEmptyList(result.getData().getUnitDisplayList()))
                        {
                            submitTask(null);
                        }
                        else
                        {
                            Intent intent = new Intent(AddTaskActivity.this, ErrorActivity.class);
                            intent.putExtra("message", result.getMessage());
                            intent.putExtra("UnitList", result.getData().getUnitDisplayList());
                            // projectType is read without a null check, so it must be set whenever
                            // server validation is required.
                            intent.putExtra("mProjectTitle", projectType.getTitle());
                            intent.putExtra("mProjectType", projectType.getProjectType());
                            intent.putExtra("delUnitIds", result.getData().getDeletedUnitIds());
                            startActivityForResult(intent, 2111);
                        }
                    }
                    else
                    {
                        StorePulseUtils.showToast(AddTaskActivity.this, getString(R.string.ART_ERROR));
                    }
                }
                else
                {
                    StorePulseUtils.showToast(AddTaskActivity.this, getString(R.string.ART_ERROR));
                }
            }



            @Override
            public void failure(RetrofitError error)
            {
                AppLogger.error(TAG, error);
                StorePulseUtils.showToast(AddTaskActivity.this, getString(R.string.ART_ERROR));
            }
        };
        handler.validateSimpleProject(StorePulseUtils.getLoginAuthToken(), params, callback);
    }



    /**
     * Gathers form values into a copy of the base params and uploads them, with any attachments,
     * to the createSimpleProject endpoint under the base URL. delUnitIds is added only when
     * non-null.
     */
    private void submitTask(String delUnitIds)
    {

        final AddTaskForm formData = projectDefinition.getFormData();
        showProgress("");
        final String url = createTaskUrl + "restAPI/simpleProjCreation/createSimpleProject";
        final HashMap<String, String> params = new HashMap<>(requestParams);
        params.put("title", formData.getTitle());
        params.put("projType", projectDefinition.getProjectType());
        params.put("priority", getPriority());
        params.put("tabUrl", getTabUrl());
        // The date kept in remarks is sent as startDate and the value of getStartDate as endDate;
        // getNotes reads its text from getEndDate.
        params.put("startDate", formData.getRemarks());
        params.put("endDate", formData.getStartDate());
        params.put("notes", getNotes());
        params.put("userId", StorePulseUtils.getUserId());
        params.put("exeLevel", getExeLevel());
        if (delUnitIds != null)
        {
            params.put("delUnitIds", delUnitIds);
        }
        String[] assignedParts = getAssignedParts();
        if (assignedParts != null)
        {
            // assignedTo is the first $$ part; dept is added only when a second part exists.
            params.put("assignedTo", assignedParts[0]);
            if (assignedParts.length > 1)
                params.put("dept", assignedParts[1]);
        }

        if (!StorePulseUtils.isEmptyList(formData.options))
        {
            StringBuilder paramBuilder = new StringBuilder(0);
            for (SelectItem selectItem : formData.options)
            {
                paramBuilder.append(selectItem.getValue())
                    .append(",");
            }
            // The last character, the trailing comma, is cut off: values a and b give a,b.
            String profDeptPair = paramBuilder.toString().substring(0, paramBuilder.length() - 1);
            params.put("profDeptPair", profDeptPair);
        }

        // respUser is sent only with at most one option, the response user configured as shown,
        // and a choice made.
        if (formData.options.size() <= 1 && projectDefinition.isShowRspUsr() && formData.selectedOption != null)
        {
            params.put("respUser", formData.selectedOption.getValue());
        }

        params.put("reqDept", getRespDept());
        this.unitSelectBuilder = new StringBuilder();
        if (!StorePulseUtils.isEmptySet(selectedUnits))
        {
            for (OrgLevel unitsData : selectedUnits)
            {
                unitSelectBuilder.append(unitsData.getDistributionId()).append(",");
            }
        }
        // Built the same way as in validateAndSubmit: comma-terminated ids from selectedUnits.
        params.put("unitSelect", unitSelectBuilder.toString());
        params.put("newProj", Constants.FLAG_YES);
        uploadTask(url, params, formData.getPulseItems());
    }



    /**
     * Attachments are included only when the config shows them. Files are keyed by file name, so
     * two attachments with the same name leave only the later one in the map.
     */
    private void uploadTask(final String url, final HashMap<String, String> params,
                            final ArrayList<Attachment> attachments)
    {
        final HashMap<String, File> map = new HashMap<>(0);


        if (projectDefinition.getShowPrjAttach() && !StorePulseUtils.isEmptyList(attachments))
        {
            for (int i = 0; i < attachments.size(); i++)
            {
                Attachment attachment = attachments.get(i);
                map.put(attachment.getFileName(), new File(attachment.getFile()));
            }
        }
        ApiClient.postMultipartWithFilesAsync(this, url, map, params,
            new com.squareup.okhttp.Callback()
            {
                @Override
                public void onFailure(Request request, final IOException e)
                {
                    // Network failure hides progress and closes the screen with the error toast.
                    hideProgress();
                    AppLogger.error(TAG, e);
                    finishWithMessage(getString(R.string.ART_ERROR));
                }



                @Override
                public void onResponse(com.squareup.okhttp.Response response)
                    throws IOException
                {
                    // The body is read before progress is hidden. An empty body only hides
                    // progress and leaves the screen open.
                    final String string = response.body().string();
                    hideProgress();
                    if (!StorePulseUtils.isEmptyString(string))
                    {
                        AppLogger.debug(TAG, string);
                        try
                        {
                            JSONObject resultObject = new JSONObject(string);
                            // A SUCCESS messageCode, in any letter case, deletes the camera
                            // directory and closes the screen with the server message. Other codes
                            // show the message, or ART_ERROR when it is absent, in a dialog. A
                            // missing messageCode or malformed JSON closes the screen with
                            // ART_ERROR.
                            boolean success = "SUCCESS".equalsIgnoreCase(resultObject.getString("messageCode"));
                            if (success)
                            {
                                StorePulseUtils.deleteFileOrDirectory(AddTaskActivity.this, StorePulseUtils.getCameraDirectory(AddTaskActivity.this));
                                String finishMessage = resultObject.getString("message");
                                finishWithMessage(finishMessage);
                            }
                            else
                            {
                                String message = resultObject.has("message") ? resultObject.getString("message") : getString(R.string.ART_ERROR);
                                showServerMessage(message);
                            }
                        }
                        catch (JSONException ex)
                        {
                            finishWithMessage(getString(R.string.ART_ERROR));
                        }
                    }
                }
            });
    }



    /**
     * Shown on the UI thread; OK closes the screen, using the message converted from HTML to plain
     * text as the toast.
     */
    private void showServerMessage(final String message)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                StorePulseUtils.showConfirmDialog(AddTaskActivity.this,
                    getString(R.string.ERROR), message,
                    getString(R.string.OK), "",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            finishWithMessage(StorePulseUtils.htmlToText(message));
                        }
                    }, null, true);
            }
        });
    }



    /**
     * The toast is posted to the UI thread while finish runs at once on the calling thread. A null
     * or empty message shows no toast.
     */
    private void finishWithMessage(final String finishMessage)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (!TextUtils.isEmpty(finishMessage))
                {
                    StorePulseUtils.showToast(AddTaskActivity.this, finishMessage);
                }

            }
        });
        finish();
    }



    /**
     * Checks in order and stops at the first failure with an error dialog: definition present
     * (otherwise the screen closes), title non-empty and at most 100 characters (101 fails), an
     * assignment, and at least one selected unit.
     */
    private boolean validateForm()
    {
        if (projectDefinition == null)
        {
            finishWithMessage(getString(R.string.ART_ERROR));
            return false;
        }

        AddTaskForm formData = projectDefinition.getFormData();
        if (StorePulseUtils.isEmptyString(formData.getTitle()))
        {
            StorePulseUtils.showConfirmDialog(this, getString(R.string.ERROR),
                String.format("%s : %s", getString(R.string.FIELD_MANDATORY), getString(R.string.TITLE)),
                getString(R.string.OK), "", null, null, false);
            return false;
        }

        int maxTitle = 100;
        if (formData.getTitle().length() > maxTitle)
        {
            StorePulseUtils.showConfirmDialog(this, getString(R.string.ERROR),
                getString(R.string.ERR_TITLE_LEN, String.valueOf(maxTitle)),
                getString(R.string.OK), "", null, null, false);
            return false;
        }
        // With response users shown, either an option or a selected response user is enough;
        // otherwise at least one option is required.
        if (projectDefinition.isShowRspUsr())
        {
            if (StorePulseUtils.isEmptyList(formData.options) && formData.selectedOption == null)
            {
                StorePulseUtils.showConfirmDialog(this, getString(R.string.ERROR),
                    getString(R.string.ART_ASSIGNTO_RESP_USER),
                    getString(R.string.OK), "", null, null, false);
                return false;
            }
        }
        else
        {
            if (StorePulseUtils.isEmptyList(formData.options))
            {
                StorePulseUtils.showConfirmDialog(this, getString(R.string.ERROR),
                    String.format("%s : %s", getString(R.string.FIELD_MANDATORY), getString(R.string.ASSIGNTO)),
                    getString(R.string.OK), "", null, null, false);
                return false;
            }
        }

        if (StorePulseUtils.isEmptySet(selectedUnits))
        {
            StorePulseUtils.showConfirmDialog(this, getString(R.string.ERROR),
                String.format("%s : %s", getString(R.string.FIELD_MANDATORY), getString(R.string.SEL_STORE)),
                getString(R.string.OK), "", null, null, false);
            return false;
        }
        return true;

    }



    /**
     * A shown list sends the code of the chosen priority, so one must have been picked; a hidden
     * list sends the definition's default priority.
     */
    private String getPriority()
    {
        if (projectDefinition.getShowPriorityList())
        {
            return projectDefinition.getFormData().getPriority().getCode();
        }
        return projectDefinition.getDefPriority();
    }



    /**
     * Empty string when no requesting department was chosen.
     */
    private String getRespDept()
    {
        return projectDefinition.getFormData().defaultOption == null ? "" :
            projectDefinition.getFormData().defaultOption.getValue();
    }



    /**
     * Splits the first option's value on a literal $$, escaped for the regex: u1$$d2 gives u1 and
     * d2, and a value without $$ gives a single part. Null when there are no options.
     */
    @Nullable
    private String[] getAssignedParts()
    {
        return StorePulseUtils.isEmptyList(projectDefinition.getFormData().options)
            ? null : projectDefinition.getFormData().options.get(0).getValue().split("\\$\\$");
    }



    /**
     * The form's code, only when attachments are shown and the code is non-empty; otherwise empty.
     */
    @NonNull
    private String getTabUrl()
    {
        return projectDefinition.getShowPrjAttach()
            && !StorePulseUtils.isEmptyString(projectDefinition.getFormData().getCode())
            ? projectDefinition.getFormData().getCode() : "";
    }



    /**
     * Newlines become <br/>, so a followed by a newline and b gives a<br/>b. Empty when notes are
     * hidden or the text is blank.
     */
    private String getNotes()
    {
        return projectDefinition.getShowNotes() && !StorePulseUtils.isEmptyString(projectDefinition.getFormData().getEndDate())
            ? projectDefinition.getFormData().getEndDate().replaceAll("\\n", "<br/>")
            : "";
    }


    /**
     * The project type's selected level when it is set; otherwise the maximum org level.
     */
    private String getExeLevel()
    {

        return projectType != null && !StorePulseUtils.isEmptyString(projectType.getSelectedLevel())
            ? projectType.getSelectedLevel() : StorePulseUtils.getMaxOrgLevel();
    }
}
