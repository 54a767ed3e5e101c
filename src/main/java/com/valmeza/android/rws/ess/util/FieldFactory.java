/*
 * Declares one creation method per response model, each taking a raw string and an Android
 * Context, and each returning null at this level. FieldFactorySelector maps every numeric field
 * type from 2 to 46 to exactly one of these methods. It calls them on a ScheduleJsonParser that it
 * holds as a FieldFactory. Any method a subclass does not override keeps returning null, and the
 * selector passes that null straight back to its caller. The selector stores every result in a
 * BaseResponse variable, so each return type declared here has to stay assignable to BaseResponse.
 */
package com.valmeza.android.rws.ess.util;

import android.content.Context;

import com.valmeza.android.rws.ess.model.AppConfig;
import com.valmeza.android.rws.ess.model.ContentItem;
import com.valmeza.android.rws.ess.model.FeatureToggle;
import com.valmeza.android.rws.ess.model.ConfigSettings;
import com.valmeza.android.rws.ess.model.Envelope;
import com.valmeza.android.rws.ess.model.ItemList;
import com.valmeza.android.rws.ess.model.MediaList;
import com.valmeza.android.rws.ess.model.ChapterSection;
import com.valmeza.android.rws.ess.model.SliderConfigMap;
import com.valmeza.android.rws.ess.model.UnitDetailsResponse;
import com.valmeza.android.rws.ess.model.UnitList;
import com.valmeza.android.rws.ess.model.ShiftRequestLists;
import com.valmeza.android.rws.ess.model.PersonsInfo;
import com.valmeza.android.rws.ess.model.AssociateDetails;
import com.valmeza.android.rws.ess.model.EmployeeRoster;
import com.valmeza.android.rws.ess.model.RequestList;
import com.valmeza.android.rws.ess.model.ShiftResponseList;
import com.valmeza.android.rws.ess.model.MonthData;
import com.valmeza.android.rws.ess.model.WeekSchedule;
import com.valmeza.android.rws.ess.model.ScheduleData;
import com.valmeza.android.rws.ess.model.GeneratedShift;
import com.valmeza.android.rws.ess.model.ItemListResponse;
import com.valmeza.android.rws.ess.model.StatusListResponse;
import com.valmeza.android.rws.ess.model.NestedMapResponse;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.DetailResponse;
import com.valmeza.android.rws.ess.model.EmptyResponse;
import com.valmeza.android.rws.ess.model.AddressMapResponse;
import com.valmeza.android.rws.ess.model.ProfileListResponse;
import com.valmeza.android.rws.ess.model.ShiftListResponse;
import com.valmeza.android.rws.ess.model.ScheduleListResponse2;
import com.valmeza.android.rws.ess.model.PlanResponse;
import com.valmeza.android.rws.ess.model.VacationResponse;
import com.valmeza.android.rws.ess.model.SlotResponse;
import com.valmeza.android.rws.ess.model.ScheduleBundle;
import com.valmeza.android.rws.ess.model.ItemListResponse2;
import com.valmeza.android.rws.ess.model.IdentityMapResponse;
import com.valmeza.android.rws.ess.model.BalanceResponse;
import com.valmeza.android.rws.ess.model.ResponseStatus;
import com.valmeza.android.rws.ess.model.ScheduleListResponse;
import com.valmeza.android.rws.ess.model.VacationPlanData;
import com.valmeza.android.rws.ess.timecard.model.TimecardResponse;

/**
 * Declared abstract, so it cannot be created directly, yet it has no abstract methods. A subclass
 * therefore compiles without overriding anything and can override only the response types it knows
 * how to build.
 */
public abstract class FieldFactory {
    /**
     * Field type 2 in FieldFactorySelector. This version ignores both arguments and returns null;
     * an override gets the server text as rawString and a Context as activity.
     */
    public AppConfig createAppConfig(String rawString, Context activity) {
        return null;
    }

    public AddressMapResponse createAddressMapResponse(String rawString, Context activity) {
        return null;
    }

    public AssociateDetails createAssociateDetails(String rawString, Context activity) {
        return null;
    }

    public BalanceResponse createBalanceResponse(String rawString, Context activity) {
        return null;
    }

    public ChapterSection createChapterSection(String rawString, Context activity) {
        return null;
    }

    public ConfigSettings createConfigSettings(String rawString, Context activity) {
        return null;
    }

    public ContentItem createContentItem(String rawString, Context activity) {
        return null;
    }

    public DetailResponse createDetailResponse(String rawString, Context activity) {
        return null;
    }

    public EmployeeRoster createEmployeeRoster(String rawString, Context activity) {
        return null;
    }

    public Envelope createEnvelope(String rawString, Context activity) {
        return null;
    }

    /**
     * Field type 7. Left as is, the selector returns null for this type, the same value it returns
     * for an unknown field type.
     */
    public EmptyResponse createEmptyResponse(String rawString, Context activity) {
        return null;
    }

    public FeatureToggle createFeatureToggle(String rawString, Context activity) {
        return null;
    }

    /**
     * Field type 36. The number in the name matches the selector case, as it also does for the
     * FieldType6, 12, 13, 21, 27 and 32 methods.
     */
    public UnitDetailsResponse createFieldType36Response(String rawString, Context activity) {
        return null;
    }

    public UnitList createFieldType21Response(String rawString, Context activity) {
        return null;
    }

    public ShiftRequestLists createFieldType13Response(String rawString, Context activity) {
        return null;
    }

    public PersonsInfo createPersonsInfo(String rawString, Context activity) {
        return null;
    }

    public ShiftResponseList createFieldType27Response(String rawString, Context activity) {
        return null;
    }

    public MonthData createFieldType12Response(String rawString, Context activity) {
        return null;
    }

    public WeekSchedule createFieldType6Response(String rawString, Context activity) {
        return null;
    }

    public GeneratedShift createFieldType32Response(String rawString, Context activity) {
        return null;
    }

    public VacationPlanData createVacationPlanData(String rawString, Context activity) {
        return null;
    }

    public IdentityMapResponse createIdentityMapResponse(String rawString, Context activity) {
        return null;
    }

    public ItemList createItemList(String rawString, Context activity) {
        return null;
    }

    public ItemListResponse createItemListResponse(String rawString, Context activity) {
        return null;
    }

    /**
     * Field type 20. createItemListResponse2Alt at the end of the class returns the same type for
     * field type 38, so an override can treat the two field types differently while producing one
     * model.
     */
    public ItemListResponse2 createItemListResponse2(String rawString, Context activity) {
        return null;
    }

    public LabeledResponse createLabeledResponse(String rawString, Context activity) {
        return null;
    }

    /**
     * Field type 22. createMediaListAlt below also returns a MediaList but is reached through
     * field type 16.
     */
    public MediaList createMediaList(String rawString, Context activity) {
        return null;
    }

    /**
     * Field type 16, the second route to a MediaList.
     */
    public MediaList createMediaListAlt(String rawString, Context activity) {
        return null;
    }

    public NestedMapResponse createNestedMapResponse(String rawString, Context activity) {
        return null;
    }

    public PlanResponse createPlanResponse(String rawString, Context activity) {
        return null;
    }

    public ProfileListResponse createProfileListResponse(String rawString, Context activity) {
        return null;
    }

    public RequestList createRequestList(String rawString, Context activity) {
        return null;
    }

    /**
     * Field type 5. Its result is handed back by the selector without any check.
     */
    public ResponseStatus createResponseStatus(String rawString, Context activity) {
        return null;
    }

    public ScheduleBundle createScheduleBundle(String rawString, Context activity) {
        return null;
    }

    public ScheduleData createScheduleData(String rawString, Context activity) {
        return null;
    }

    public ScheduleListResponse createScheduleListResponse(String rawString, Context activity) {
        return null;
    }

    public ScheduleListResponse2 createScheduleListResponse2(String rawString, Context activity) {
        return null;
    }

    public ShiftListResponse createShiftListResponse(String rawString, Context activity) {
        return null;
    }

    public SlotResponse createSlotResponse(String rawString, Context activity) {
        return null;
    }

    public SliderConfigMap createSliderConfigMap(String rawString, Context activity) {
        return null;
    }

    public StatusListResponse createStatusListResponse(String rawString, Context activity) {
        return null;
    }

    /**
     * Field type 8. createTimecardFieldAlt returns the same TimecardResponse for field type 25.
     * TimecardResponse is the only result type taken from the timecard model package rather than
     * the shared model package.
     */
    public TimecardResponse createTimecardField(String rawString, Context activity) {
        return null;
    }

    public TimecardResponse createTimecardFieldAlt(String rawString, Context activity) {
        return null;
    }

    public VacationResponse createVacationResponse(String rawString, Context activity) {
        return null;
    }

    /**
     * Field type 38, sharing ItemListResponse2 with createItemListResponse2 for field type 20.
     */
    public ItemListResponse2 createItemListResponse2Alt(String rawString, Context activity) {
        return null;
    }
}
