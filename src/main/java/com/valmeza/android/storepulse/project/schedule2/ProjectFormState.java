/*
 * Keeps every value of the project schedule form in one process-wide singleton, so all steps of
 * the form read and write the same object. ScheduleDefaults fills the fields the user left unset,
 * AdhocSchedule and ScheduleParams hold the recurrence and end choices, and the selected-store
 * helpers combine the chosen org level with SelectionManager's selection. Listeners keyed by
 * string and callbacks keyed by int let one part of the form notify another through
 * fireValueChanged, fireRefresh and runCallback. Each key holds one receiver, and an event for a
 * key with none is dropped.
 */
package com.valmeza.android.storepulse.project.schedule2;

import android.util.SparseArray;

import com.valmeza.android.storepulse.model2.OrgLevel;
import com.valmeza.android.storepulse.model.addtask.PriorityItem;
import com.valmeza.android.storepulse.model.addtask.SelectItem;
import com.valmeza.android.storepulse.model.addtask.SimpleProjectType;
import com.valmeza.android.storepulse.model.pulse.Attachment;
import com.valmeza.android.storepulse.project.storework.StoreWorkListener;
import com.valmeza.android.storepulse.util.StorePulseUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Form state for project schedule form
 */
public class ProjectFormState {

    private SimpleProjectType projectType;

    private String name;

    /**
     * Both dates default to the moment the state object is created, so a fresh or reset form
     * starts with start and end at the same instant.
     */
    private Date startDate = new Date();
    private Date endDate = new Date();

    private boolean active;

    private String code;

    private String reference;

    private double amount;

    private List<Attachment> pulseItems;

    private OrgLevel selectedItem;

    private PriorityItem selectedChoice;
    private SelectItem repeatType;
    private SelectItem untilType;

    private AdhocSchedule adhocSchedule;
    private ScheduleParams scheduleParams;

    private SelectItem startType;
    private SelectItem endType;
    private List<SelectItem> startOptions;
    private List<SelectItem> endOptions;

    private List<SelectItem> weekOptions;


    /**
     * Receiver for per-key form events: onValueChanged is called by fireValueChanged and onRefresh
     * by fireRefresh.
     */
    public interface FormListener {
        void onValueChanged(String key, String value);

        void onRefresh();
    }

    private static ProjectFormState instance;

    private ProjectFormState() {

    }

    /**
     * Replaces the shared instance with a blank one but leaves this object unchanged, so callers
     * must call getInstance again afterwards; listeners and callbacks registered on the old object
     * are not carried over.
     */
    public void reset() {
        instance = new ProjectFormState();
    }

    public static ProjectFormState getInstance() {
        if (instance == null) {
            instance = new ProjectFormState();
        }

        return instance;
    }

    public SimpleProjectType getProjectType() {
        return projectType;
    }

    public void setProjectType(SimpleProjectType projectType) {
        this.projectType = projectType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public SelectItem getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(SelectItem repeatType) {
        this.repeatType = repeatType;
    }

    public SelectItem getStartType() {
        return startType;
    }

    public void setStartType(SelectItem startType) {
        this.startType = startType;
    }

    public List<SelectItem> getStartOptions() {
        return startOptions;
    }

    public void setStartOptions(List<SelectItem> startOptions) {
        this.startOptions = startOptions;
    }

    public SelectItem getEndType() {
        return endType;
    }

    public void setEndType(SelectItem endType) {
        this.endType = endType;
    }

    public SelectItem getUntilType() {
        return untilType;
    }

    public void setUntilType(SelectItem untilType) {
        this.untilType = untilType;
    }

    public List<SelectItem> getEndOptions() {
        return endOptions;
    }

    public void setEndOptions(List<SelectItem> endOptions) {
        this.endOptions = endOptions;
    }

    public List<SelectItem> getWeekOptions() {
        return weekOptions;
    }

    public void setWeekOptions(List<SelectItem> weekOptions) {
        this.weekOptions = weekOptions;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public List<Attachment> getPulseItems() {
        return pulseItems;
    }

    public void setPulseItems(List<Attachment> pulseItems) {
        this.pulseItems = pulseItems;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public OrgLevel getSelectedItem() {
        return selectedItem;
    }

    public void setSelectedItem(OrgLevel selectedItem) {
        this.selectedItem = selectedItem;
    }

    public PriorityItem getSelectedChoice() {
        return selectedChoice;
    }

    public void setSelectedChoice(PriorityItem selectableItem) {
        this.selectedChoice = selectableItem;
    }

    public AdhocSchedule getAdhocSchedule() {
        return adhocSchedule;
    }

    public void setAdhocSchedule(AdhocSchedule adhocSchedule) {
        this.adhocSchedule = adhocSchedule;
    }

    public ScheduleParams getScheduleParams() {
        return scheduleParams;
    }

    public void setScheduleParams(ScheduleParams scheduleParams) {
        this.scheduleParams = scheduleParams;
    }

    private HashMap<String, FormListener> listeners;
    private SparseArray<StoreWorkListener> callbacks;

    /**
     * The map is created on first use, and registering a second listener under the same key
     * replaces the first.
     */
    public void addListener(String key, FormListener listener) {
        if (this.listeners == null) {
            this.listeners = new HashMap<String, FormListener>();
        }
        this.listeners.put(key, listener);
    }

    /**
     * Callbacks live in a SparseArray created on first use; a later registration with the same int
     * key replaces the earlier one.
     */
    public void addCallback(int key, StoreWorkListener listener) {
        if (this.callbacks == null) {
            this.callbacks = new SparseArray<StoreWorkListener>();
        }
        this.callbacks.put(key, listener);
    }

    /**
     * Calls refresh on the callback for the key, and does nothing if no callback was ever added or
     * none is registered for that key.
     */
    public void runCallback(int key) {
        if (this.callbacks != null) {
            final StoreWorkListener listener = this.callbacks.get(key);
            if (listener != null) {
                listener.refresh();
            }
        }
    }

    /**
     * Delivers the change only to the listener registered under the same key, passing the key
     * along with the value.
     */
    public void fireValueChanged(String key, String value) {
        if (this.listeners != null) {
            final FormListener listener = this.listeners.get(key);
            if (listener != null) {
                listener.onValueChanged(key, value);
            }
        }
    }

    /**
     * Like fireValueChanged, this reaches only the listener for this key and calls its onRefresh.
     */
    public void fireRefresh(String key) {
        if (this.listeners != null) {
            final FormListener listener = this.listeners.get(key);
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    /**
     * Joins the distribution ids of matching items with commas and drops the trailing comma; for
     * example, ids 12 and 15 give "12,15". The order follows HashSet iteration, not selection
     * order. With no selection, the result is "".
     */
    public String getSelectedIds() {
        // selected items may belong to different org levels,
        // so only those matching the current level are used
        StringBuilder builder = new StringBuilder();
        if (!StorePulseUtils.isEmptySet(SelectionManager.getInstance().getSelectedItems())) {
            // as in the unit screens, the maximum org level applies while no level item is selected
            final String level = getSelectedItem() != null ? getSelectedItem().getStOrgLevel() : StorePulseUtils.getMaxOrgLevel();
            // Iterates SelectionManager's live set; items chosen at any level other than the
            // current one are skipped.
            for (OrgLevel item : SelectionManager.getInstance().getSelectedItems()) {
                if (level.equals(item.getStOrgLevel())) {
                    builder.append(item.getDistributionId()).append(",");
                }
            }
            // When no item matched the level, the builder is empty, and this check keeps it from
            // being shortened.
            if (builder.length() > 0) {
                builder.setLength(builder.length() - 1);
            }
        }
        return builder.toString();
    }

    /**
     * Counts exactly the items that getSelectedIds joins, so the result equals the number of ids
     * in that string, e.g. 2 for "12,15", and 0 with no selection.
     */
    public int countSelected() {
        // selected items may belong to different org levels,
        // so only those matching the current level are counted
        int selected = 0;
        if (!StorePulseUtils.isEmptySet(SelectionManager.getInstance().getSelectedItems())) {
            // as in the unit screens, the maximum org level applies while no level item is selected
            final String level = getSelectedItem() != null ? getSelectedItem().getStOrgLevel() : StorePulseUtils.getMaxOrgLevel();
            for (OrgLevel item : SelectionManager.getInstance().getSelectedItems()) {
                if (level.equals(item.getStOrgLevel())) {
                    ++selected;
                }
            }
        }
        return selected;
    }
}
