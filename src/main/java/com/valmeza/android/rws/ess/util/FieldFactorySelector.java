/*
 * Turns a raw server string into a response model in two steps: it picks a parser from the data
 * format, then calls the creation method that the numeric field type selects. Only the format
 * "JSON" creates a parser, a new ScheduleJsonParser on each call, so no parser state carries over
 * from one call to the next. Field types 2 to 46 each map to one FieldFactory method. Any other
 * number skips the parser and yields null.
 */
package com.valmeza.android.rws.ess.util;

import android.content.Context;

import com.valmeza.android.rws.ess.model.BaseResponse;

/**
 * Has no fields, so one instance can serve any number of calls.
 */
public class FieldFactorySelector {
    /**
     * FIELD_TYPE picks the model and DATA_FORMAT picks the parser. Example: createField(raw, 16,
     * "JSON", ctx) builds a ScheduleJsonParser and returns its createMediaListAlt result, while
     * type 22 with the same inputs goes to createMediaList; both give a MediaList. To read
     * type-specific data, callers cast the result to the concrete type their field type produces.
     */
    public BaseResponse createField(String rawString, int FIELD_TYPE, String DATA_FORMAT, Context activity) {
        // Stays null unless a case assigns it, and null is what the default branch returns.
        BaseResponse baseResponse = null;
        FieldFactory fieldFactory = null;
        // The constant is on the left, so a null DATA_FORMAT simply compares false instead of
        // throwing. Any value other than exactly "JSON", letter case included, leaves fieldFactory
        // null. Every case from 2 to 46 calls a method on fieldFactory, so those field types need
        // DATA_FORMAT to be "JSON", or the call throws NullPointerException.
        if ("JSON".equals(DATA_FORMAT)) {
            fieldFactory = new ScheduleJsonParser();
        }
        // Case numbers run without gaps from 2 to 46, but not in the order the FieldFactory
        // methods are declared. Adding a type takes a new FieldFactory method, a case here and,
        // for a non-null result, an override in ScheduleJsonParser.
        switch (FIELD_TYPE) {
            case 2:
                // The parser's return value is passed back unchanged, null included.
                baseResponse = fieldFactory.createAppConfig(rawString, activity);
                break;
            case 3:
                baseResponse = fieldFactory.createRequestList(rawString, activity);
                break;
            case 4:
                baseResponse = fieldFactory.createItemList(rawString, activity);
                break;
            case 5:
                baseResponse = fieldFactory.createResponseStatus(rawString, activity);
                break;
            case 6:
                baseResponse = fieldFactory.createFieldType6Response(rawString, activity);
                break;
            case 7:
                baseResponse = fieldFactory.createEmptyResponse(rawString, activity);
                break;
            case 8:
                baseResponse = fieldFactory.createTimecardField(rawString, activity);
                break;
            case 9:
                baseResponse = fieldFactory.createPlanResponse(rawString, activity);
                break;
            case 10:
                baseResponse = fieldFactory.createScheduleListResponse2(rawString, activity);
                break;
            case 11:
                baseResponse = fieldFactory.createAssociateDetails(rawString, activity);
                break;
            case 12:
                baseResponse = fieldFactory.createFieldType12Response(rawString, activity);
                break;
            case 13:
                baseResponse = fieldFactory.createFieldType13Response(rawString, activity);
                break;
            case 14:
                baseResponse = fieldFactory.createChapterSection(rawString, activity);
                break;
            case 15:
                baseResponse = fieldFactory.createScheduleListResponse(rawString, activity);
                break;
            case 16:
                // Type 16 uses the Alt MediaList method, and type 22 further down uses the plain
                // one.
                baseResponse = fieldFactory.createMediaListAlt(rawString, activity);
                break;
            case 17:
                baseResponse = fieldFactory.createLabeledResponse(rawString, activity);
                break;
            case 18:
                baseResponse = fieldFactory.createStatusListResponse(rawString, activity);
                break;
            case 19:
                baseResponse = fieldFactory.createShiftListResponse(rawString, activity);
                break;
            case 20:
                baseResponse = fieldFactory.createItemListResponse2(rawString, activity);
                break;
            case 21:
                baseResponse = fieldFactory.createFieldType21Response(rawString, activity);
                break;
            case 22:
                baseResponse = fieldFactory.createMediaList(rawString, activity);
                break;
            case 23:
                baseResponse = fieldFactory.createSliderConfigMap(rawString, activity);
                break;
            case 24:
                baseResponse = fieldFactory.createAddressMapResponse(rawString, activity);
                break;
            case 25:
                // Types 8 and 25 both produce a TimecardResponse, through the plain and Alt
                // methods.
                baseResponse = fieldFactory.createTimecardFieldAlt(rawString, activity);
                break;
            case 26:
                baseResponse = fieldFactory.createContentItem(rawString, activity);
                break;
            case 27:
                baseResponse = fieldFactory.createFieldType27Response(rawString, activity);
                break;
            case 28:
                baseResponse = fieldFactory.createSlotResponse(rawString, activity);
                break;
            case 29:
                baseResponse = fieldFactory.createNestedMapResponse(rawString, activity);
                break;
            case 30:
                baseResponse = fieldFactory.createPersonsInfo(rawString, activity);
                break;
            case 31:
                baseResponse = fieldFactory.createEmployeeRoster(rawString, activity);
                break;
            case 32:
                baseResponse = fieldFactory.createFieldType32Response(rawString, activity);
                break;
            case 33:
                baseResponse = fieldFactory.createItemListResponse(rawString, activity);
                break;
            case 34:
                baseResponse = fieldFactory.createFeatureToggle(rawString, activity);
                break;
            case 35:
                baseResponse = fieldFactory.createScheduleBundle(rawString, activity);
                break;
            case 36:
                baseResponse = fieldFactory.createFieldType36Response(rawString, activity);
                break;
            case 37:
                baseResponse = fieldFactory.createConfigSettings(rawString, activity);
                break;
            case 38:
                // Types 20 and 38 both produce an ItemListResponse2.
                baseResponse = fieldFactory.createItemListResponse2Alt(rawString, activity);
                break;
            case 39:
                baseResponse = fieldFactory.createScheduleData(rawString, activity);
                break;
            case 40:
                baseResponse = fieldFactory.createIdentityMapResponse(rawString, activity);
                break;
            case 41:
                baseResponse = fieldFactory.createBalanceResponse(rawString, activity);
                break;
            case 42:
                baseResponse = fieldFactory.createProfileListResponse(rawString, activity);
                break;
            case 43:
                baseResponse = fieldFactory.createDetailResponse(rawString, activity);
                break;
            case 44:
                baseResponse = fieldFactory.createEnvelope(rawString, activity);
                break;
            case 45:
                baseResponse = fieldFactory.createVacationPlanData(rawString, activity);
                break;
            case 46:
                baseResponse = fieldFactory.createVacationResponse(rawString, activity);
                break;
            // Types below 2 or above 46 land here without touching fieldFactory, so they return
            // null for any DATA_FORMAT, even one that created no parser.
            default:
                break;
        }
        return baseResponse;
    }
}
