/*
 * Tests ConfigParser's lookups against fixed JSON placed in the static AppState fields. load fills
 * jsonConfig and jsonCache before each test. unload clears them and restores dayStart and
 * appVersion afterwards, because static state would otherwise carry over into later tests. The
 * tests cover Y/N access flags, flags that depend on the app version, names looked up by id with
 * their fallbacks, and work-day digits.
 */
package com.valmeza.android.rws.ess.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valmeza.android.rws.ess.core.ESSApplication;
import com.valmeza.android.rws.ess.model.AddressRecord;
import com.valmeza.android.rws.ess.util.AppState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules every ESS screen asks of the access list and configuration the login stores
 * (AppState.jsonConfig and AppState.jsonCache, each the JSON the server sent).
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigParserTest {

    @Before
    public void load() throws Exception {
        // The access list is shaped as section, then flag, then "Y" or "N".
        AppState.jsonConfig = new JSONObject("{\"ESSTMOFF\":{\"ADD\":\"Y\",\"EDIT\":\"N\"},\"TIMECARD\":{\"TC_VIEW_NOTES\":\"Y\"}}");
        // The cache holds the lists and maps the name lookups read. staffGrpToDeptIdMap maps staff
        // groups 1 and 2 to department ids 10 and 20 under the 101 entry.
        AppState.jsonCache = new JSONObject("{"
                + "\"staffGroups\":[{\"staffGroupId\":\"1\",\"name\":\"Cashier\"},{\"staffGroupId\":\"2\",\"name\":\"Store Manager\"}],"
                + "\"departments\":[{\"deptId\":\"10\",\"deptName\":\"Front End\",\"deptType\":\"S\",\"parentDept\":\"\",\"deptLevel\":\"1\"}],"
                + "\"staffGrpToDeptIdMap\":{\"101\":{\"1\":\"10\",\"2\":\"20\"}},"
                + "\"codesetIdVsValueVsDescriptionMap\":{\"RWS_TIMEOFF_RSN_P\":{\"VAC\":\"Vacation\"},"
                + "\"RWS_TIMEOFF_RSN_U\":{\"VAC\":\"Unpaid vacation\",\"LOA\":\"Leave of absence\"},\"RWS_STAFF_ROTA\":{\"1\":\"Early\",\"2\":\"Late\"}},"
                + "\"requestTypeMap\":{\"DO\":{\"PER\":\"Personal day\"},\"TO\":{\"PER\":\"Personal time\",\"SICK\":\"Sick\"}},"
                + "\"unitBasicDetailsBO\":{\"unitId\":\"101\",\"unitName\":\"Store 101\",\"parentUnitId\":\"D1\",\"unitSkey\":101,\"unitOrgLevel\":3},"
                + "\"uicMap\":{\"essMobileContext\":{\"ENABLE_INCOMING_LANDING\":false}}}");
    }

    @After
    public void unload() {
        AppState.jsonConfig = null;
        AppState.jsonCache = null;
        AppState.dayStart = 1;
        ESSApplication.appVersion = "";
    }

    @Test
    public void accessFlagsAreOnOnlyForYAndFromVersion4190OnlyWhenConfigured() {
        // Only "Y" counts as on. "N" and a section that is absent both give false.
        assertTrue(ConfigParser.hasYesFlag("ESSTMOFF", "ADD"));
        assertFalse(ConfigParser.hasYesFlag("ESSTMOFF", "EDIT"));
        assertFalse(ConfigParser.hasYesFlag("ESSDAYSOFF", "ADD"));

        // At 4.2.0 the EDIT flag counts as on even though it is "N". At 4.19.0 the "N" holds, so
        // parts of the version compare as numbers: 19 is later than 2.
        ESSApplication.appVersion = "4.2.0";
        assertTrue(ConfigParser.isFlagEnabledIfSupported("ESSTMOFF", "EDIT"));
        ESSApplication.appVersion = "4.19.0";
        assertFalse(ConfigParser.isFlagEnabledIfSupported("ESSTMOFF", "EDIT"));
        assertTrue(ConfigParser.isFlagEnabledIfSupported("TIMECARD", "TC_VIEW_NOTES"));

        AppState.jsonConfig = null;
        // A null access list gives false rather than an exception.
        assertFalse(ConfigParser.hasYesFlag("ESSTMOFF", "ADD"));
    }

    @Test
    public void namesComeFromTheCachedListsAndFallBackToTheId() {
        assertEquals("Store Manager", ConfigParser.getStaffGroupName("2"));
        // An unknown staff group id comes back as itself.
        assertEquals("7", ConfigParser.getStaffGroupName("7"));
        // Group 1 maps to department 10, whose cached name is Front End. Group 2 maps to 20, which
        // has no department entry, so the id itself is returned. Group 9 has no mapping and gives
        // an empty string.
        assertEquals("Front End", ConfigParser.getDeptNameForStaffGroup("1"));
        assertEquals("20", ConfigParser.getDeptNameForStaffGroup("2"));
        assertEquals("", ConfigParser.getDeptNameForStaffGroup("9"));

        // VAC is in both reason sets, and the paid set's text wins. LOA is only in the unpaid set.
        assertEquals("Vacation", ConfigParser.getTimeOffReason("VAC"));
        assertEquals("Leave of absence", ConfigParser.getTimeOffReason("LOA"));
        // PER exists under both DO and TO, and getRequestTypeName returns DO's text. SICK is only
        // under TO.
        assertEquals("Personal day", ConfigParser.getRequestTypeName("PER"));
        assertEquals("Sick", ConfigParser.getRequestTypeName("SICK"));
        assertEquals("Personal time", ConfigParser.getRequestTypeDescription("TO", "PER"));
        // The rota map is keyed by integer, so get(2) finds the "2" entry.
        assertEquals("Late", ConfigParser.getStaffRotaCodes().get(2));

        AddressRecord home = ConfigParser.getHomeAddress();
        assertEquals("101", home.getUnitId());
        assertEquals("D1", home.getParentUnitId());
        assertEquals(3, home.getUnitOrgLevel());
        // A stored false overrides the default. A missing key returns the default of true.
        assertFalse(ConfigParser.getUicBoolean("essMobileContext", "ENABLE_INCOMING_LANDING", true));
        assertTrue(ConfigParser.getUicBoolean("essMobileContext", "MISSING", true));
    }

    @Test
    public void workDayDigitsArePositionsInTheConfiguredWeek() {
        // With dayStart 1, digits 1 and 2 are Sun and Mon. Each name is followed by a comma,
        // including the last.
        assertEquals("Sun,Mon,", ConfigParser.formatWorkDays("12"));
        AppState.dayStart = 2;
        // With dayStart 2, digit 1 is Mon and 7 is Sun, yet Sun is still listed first, so the
        // names come out in Sunday-first order. An empty string gives Any.
        assertEquals("Sun,Mon,", ConfigParser.formatWorkDays("17"));
        assertEquals("Any", ConfigParser.formatWorkDays(""));
    }
}
