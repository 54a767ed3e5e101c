/*
 * Checks what FieldFactorySelector.createField builds from literal ESS reply strings: a
 * LabeledResponse, a BalanceResponse or a PersonsInfo, depending on the type number passed, and
 * null for replies it refuses. Every case goes through the private parse helper, so the selector,
 * the "JSON" format and the context are the same in each test.
 */
package com.valmeza.android.rws.ess.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.valmeza.android.rws.ess.model.BalanceResponse;
import com.valmeza.android.rws.ess.model.Employee;
import com.valmeza.android.rws.ess.model.LabeledResponse;
import com.valmeza.android.rws.ess.model.LocationFix;
import com.valmeza.android.rws.ess.model.PersonsInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ESS replies turned into the models the screens read, through FieldFactorySelector as the screens call it. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJsonParserTest {
    /**
     * Robolectric's application context, which createField takes as its fourth argument.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A new selector is made for each call, so no parse shares state with an earlier one; each
     * caller casts the result to the model it expects.
     */
    private Object parse(String reply, int type) {
        return new FieldFactorySelector().createField(reply, type, "JSON", context);
    }

    @Test
    public void statusRepliesGiveCodeAndMessageAndOtherRepliesNothing() {
        // Type 17 with a statusCode of 0 and a message gives a LabeledResponse whose code reads
        // back as the text "0", not as a number.
        LabeledResponse saved = (LabeledResponse) parse("{\"statusCode\":0,\"message\":\"Request saved\"}", 17);
        assertEquals("0", saved.getStatusCode());
        assertEquals("Request saved", saved.getMessage());
        // A reply with statusCode -1 and no message, a body that is not JSON, and an empty object
        // under type 1 each give null rather than a partly filled object.
        assertNull(parse("{\"statusCode\":-1}", 17));
        assertNull(parse("NC", 17));
        assertNull(parse("{}", 1));
    }

    @Test
    public void balanceReplyGivesReasonsBalancesDurationAndConflicts() {
        // Three reason entries, two of them sharing the code VAC, plus one accrual balance, one
        // shift conflict and an empty avpConflicts array, all parsed as type 41.
        BalanceResponse balance = (BalanceResponse) parse("{\"rwsLeaveReasonCodes\":["
                + "{\"requestTypeCode\":\"VAC\",\"category\":\"DO\",\"requestTypeName\":\"Vacation\"},"
                + "{\"requestTypeCode\":\"SICK\",\"category\":\"TO\",\"requestTypeName\":\"Sick\"},"
                + "{\"requestTypeCode\":\"VAC\",\"category\":\"TO\",\"requestTypeName\":\"Vacation day\"}],"
                + "\"employeeAccrualBalanceBO\":[{\"entType\":\"VAC\",\"total\":80,\"used\":12.5,\"balance\":67.5,"
                + "\"tmoffCd\":\"VAC\",\"unitUsage\":\"H\",\"nextAwardDate\":null}],"
                + "\"totalLeaveDays\":3,\"shiftConflicts\":[{\"startTime\":540,\"duration\":480,\"startDate\":1765843200000}],"
                + "\"avpConflicts\":[]}", 41);

        // Entries with the same requestTypeCode merge, so three entries give two identities.
        assertEquals(2, balance.getReasonMap().getIdentities().size());
        // For VAC, the categories are joined with the later one first: DO is read, then TO, giving
        // "TO,DO". The later entry's name, "Vacation day", replaces the earlier one.
        assertEquals("TO,DO", balance.getReasonMap().getIdentities().get("VAC").getThird());
        assertEquals("Vacation day", balance.getReasonMap().getIdentities().get("VAC").getSecond());
        // What the add-request screen shows: balance type, balance and unit of the first entry.
        LocationFix first = balance.getBalances().get(0);
        assertEquals("VAC", first.getBalanceType());
        assertEquals(67.5, first.getBalance(), 0);
        assertEquals("H", first.getUnit());
        // totalLeaveDays is returned as the duration.
        assertEquals(3, balance.getDuration());
        // getMaxValue returns the conflict's duration, 480, not its startTime of 540.
        assertEquals(480, balance.getShiftConflicts().get(0).getMaxValue());
        // An empty avpConflicts array is kept as null, not as an empty list.
        assertNull(balance.getAvpConflicts());

        // A reply that is not JSON, or a totalLeaveDays that is not a number, gives null for the
        // whole reply.
        assertNull(parse("NC", 41));
        assertNull(parse("{\"totalLeaveDays\":\"many\"}", 41));
    }

    @Test
    public void personsReplyListsEveryoneOrNothingWhenAFieldIsMissing() {
        // One person record; the second list entry is built from it by replacing personId with
        // null.
        String jane = "{\"personId\":5001,\"employeeId\":\"1001\",\"lastName\":\"Doe\",\"firstName\":\"Jane\",\"middleName\":\"\","
                + "\"displayName\":\"Jane Doe\",\"homeUnitId\":\"101\",\"homeDeptId\":\"10\",\"profileImageURL\":\"/img/5001.png\","
                + "\"primaryStaffGroupId\":\"1\",\"genderCd\":\"F\"}";
        PersonsInfo persons = (PersonsInfo) parse("[" + jane + "," + jane.replace("\"personId\":5001,", "\"personId\":null,") + "]", 30);
        Employee first = persons.getEmployees().get(0);
        assertEquals(5001, first.getPersonId());
        assertEquals("Jane Doe", first.getName());
        assertEquals("101", first.getUnitId());
        assertEquals("/img/5001.png", first.getPhotoPath());
        // A null personId is read as 0, and that entry stays in the list.
        assertEquals(0, persons.getEmployees().get(1).getPersonId());

        // Replacing a single field, genderCd, with an unknown key makes the whole list null, not
        // just that person. An empty array also gives null.
        assertNull(parse("[" + jane.replace("\"genderCd\":\"F\"", "\"x\":1") + "]", 30));
        assertNull(parse("[]", 30));
    }
}
