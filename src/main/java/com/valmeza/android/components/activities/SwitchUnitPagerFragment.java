/*
 * Lists the units stored in AppPreferences under "10" and lets the user switch to a different unit
 * after confirming. When geofencing is enabled and preference "54" is true, an AsyncTask checks
 * the geofence off the main thread behind a progress dialog. It then either shows the returned
 * message or opens MapsActivity for the unit. Otherwise SwitchUnitTask performs the switch
 * directly. onCreate loads units before onActivityCreated binds them to the list that onCreateView
 * found.
 */
package com.valmeza.android.components.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;
import com.valmeza.android.storepulse.data.AppPreferences;
import com.valmeza.android.storepulse.model.access.UnitInfo;
import com.valmeza.android.storepulse.project.settings.LoginManager;
import com.valmeza.android.storepulse.project.settings.SetupParser;
import com.valmeza.android.storepulse.project.settings.SwitchUnitTask;
import com.valmeza.android.storepulse.project.unit.UnitListAdapter;
import com.valmeza.android.storepulse.util.AppLogger;
import com.valmeza.android.storepulse.util.Constants;
import com.valmeza.android.storepulse.util.ProgressPagerFragment;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.ArrayList;

public class SwitchUnitPagerFragment extends ProgressPagerFragment implements AdapterView.OnItemClickListener{
    public static final String TAG = "SwitchUnitPagerFragment";
    private ArrayList<UnitInfo> units;
    private ListView unitListView;
    private String geofenceMessage;
    /**
     * When set, the toolbar back button asks it to remove this fragment by TAG; when null, back
     * goes to the host instead.
     */
    LandingActivity.LandingListener callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The TypeToken carries the generic list type, so the stored object comes back as a list
        // of UnitInfo. If nothing is stored, populateUnits sees null and leaves the list without
        // an adapter.
        Object object = AppPreferences.getInstance().getObject("10", new TypeToken<ArrayList<UnitInfo>>(){}.getType());
        units   = (ArrayList<UnitInfo>) object;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_switch_unit, container, false);
        unitListView = (ListView) view.findViewById(R.id.unitListView);
        // Without this, onPrepareOptionsMenu would not run, and that is where the toolbar title
        // and back button are set.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        populateUnits();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // Any failure while finding the toolbar or wiring the button is logged, and the
            // toolbar is left as it was.
            Toolbar toolbar = (Toolbar) host.findViewById(R.id.toolbar);
            host.setTitleText(getString(R.string.SWITCH_UNIT));
            ImageButton ib = (ImageButton) toolbar.findViewById(R.id.ib_back_navigation);
            if(ib!=null){
                ib.setVisibility(View.VISIBLE);
                ib.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(callback!=null) callback.removeFragment(TAG);
                        else host.onBackPressed();
                    }
                });
            }
        } catch (Exception e) {
            AppLogger.logException(TAG,e);
        }
    }

    public void populateUnits(){
        if(units!=null){
            UnitListAdapter unitListAdapter = new UnitListAdapter(getActivity(),units);
            unitListView.setAdapter(unitListAdapter);
            unitListView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the same list the adapter was built from.
        final UnitInfo unitInfo = units.get(position);
        // Tapping the unit that is already current does nothing; only a different unit brings up
        // the confirm dialog.
        if((!unitInfo.getUnitId().equals(StorePulseUtils.getUnitId()))){
            // The NO button has a null listener, so declining just closes the dialog.
            StorePulseUtils.showConfirmDialog(context,getString(R.string.SWITCH_UNIT), getString(R.string.CONFIRM_SWITCH),
                    getString(R.string.YES), getString(R.string.NO), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switchUnit(unitInfo);
                        }
                    }, null, true);
        }
    }

    /**
     * The anonymous AsyncTask keeps a reference to this fragment until it finishes, which is what
     * the suppressed lint check reports.
     */
    @SuppressLint("StaticFieldLeak")
    public  void switchUnit(final UnitInfo unitInfo) {
        // Both the geofence setting and preference "54" must be true before the geofence check
        // runs.
        if (SetupParser.getInstance().isGeoFenceEnabled() && AppPreferences.getInstance().getBoolean("54")) {
            new AsyncTask<Void, Void, Integer>() {
                @Override
                protected Integer doInBackground(Void... params) {
                    return handleCheck(params);
                }

                @Override
                protected void onPostExecute(Integer index) {
                    handleResult(index);
                }

                // Runs off the main thread. Returns 2 when the geofence check reports success, 1
                // for any other non-empty message, and 0 for an empty result or an exception.
                // geofenceMessage is read later in handleResult, which AsyncTask runs on the main thread.
                protected Integer handleCheck(Void... params) {
                    try {
                        LoginManager loginManager = new LoginManager(context);
                        geofenceMessage = loginManager.checkGeofence(context, unitInfo.getUnitId(), false);
                        if (!TextUtils.isEmpty(geofenceMessage)) {
                            if (geofenceMessage.equals(Constants.STATUS_SUCCESS)) {
                                return 2;
                            } else {
                                return 1;
                            }
                        }
                    } catch (Exception e) {
                        AppLogger.logException(TAG, e);
                    }
                    return 0;
                }

                // hideProgressDialog runs for every result. Result 0 does nothing more.
                protected void handleResult(Integer index) {
                    super.onPostExecute(index);
                    hideProgressDialog();
                    switch (index) {
                        case 1:
                            // Result 1 shows the geofence message with only an OK button. Pressing
                            // OK closes the whole task stack only when the SSO preference is true;
                            // otherwise the user stays on this screen.
                            StorePulseUtils.showConfirmDialog(context, "", geofenceMessage,
                                    context.getString(R.string.OK), "", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            try {
                                                if (Boolean.valueOf(PreferenceManager.getDefaultSharedPreferences(context).getBoolean(context.getString(R.string.mwconfig_pref_id_SSO_ENABLE), false)))
                                                    ((LogoutActivity)context).finishAffinity();
                                            } catch (Exception e) {
                                                AppLogger.logException(TAG, e);
                                            }
                                        }
                                    }, null, false);
                            break;
                        case 2:
                            try {
                                // Result 2 hands the switch over to MapsActivity, passing a
                                // switchUnit flag and the chosen unit id.
                                Intent intent = new Intent(context, MapsActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("switchUnit", true);
                                bundle.putString("unitId", unitInfo.getUnitId());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                AppLogger.logException(TAG, e);
                            }
                            break;
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // onPostExecute is posted to the main thread, which is busy running this method, so
            // the dialog is always shown before handleResult hides it.
            showProgressDialog("");
        } else {
            // The chosen unit id is the task's only parameter.
            new SwitchUnitTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{unitInfo.getUnitId()});
        }
    }

}
