/*
 * Pairs a month string with a list of string-keyed string maps on a BaseResponse; the list is
 * stored by reference, not copied, and has no getter here.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;
import java.util.HashMap;

public class MonthData extends BaseResponse {
    private String month;
    private ArrayList<HashMap<String, String>> monthData;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setMonthData(ArrayList<HashMap<String, String>> monthData) {
        this.monthData = monthData;
    }
}
