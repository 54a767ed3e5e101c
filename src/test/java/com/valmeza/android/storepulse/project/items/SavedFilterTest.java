package com.valmeza.android.storepulse.project.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class SavedFilterTest {

    /** A smart-search filter entry of getFilter: name, criteria, id, owner. */
    @Test
    public void searchFilterEntryFillsTheSearchFields() {
        SavedFilter f = SavedFilter.parse("Kits\u0005FT:kit;HT:Y;TAGS:Safety,Promo;IC:N;AP:PULSE;CAT:feedTitle;"
                + "TC:101##5##101-Downtown^102##5##102-Uptown^;\u0005901\u0005jdoe", false, true);
        assertEquals("Kits", f.getName());
        assertEquals("kit", f.getFromTime());
        assertEquals("Safety,Promo", f.getTags());
        assertEquals("N", f.getItemCode());
        assertEquals("PULSE", f.getApplicationType());
        assertEquals("feedTitle", f.getCategory());
        assertEquals("102,101", f.getTeamCodes());
        assertEquals("901", f.getSubtitle());
        assertEquals("jdoe", f.getType());
    }

    @Test
    public void systemFiltersAreHiddenAndKeysWithoutValuesAreEmpty() {
        SavedFilter f = SavedFilter.parse("All\u0005FT:;IC:Y;\u0005900\u0005SYSTEM", false, true);
        assertEquals("", f.getFromTime());
        assertFalse(f.isVisible());
    }
}
