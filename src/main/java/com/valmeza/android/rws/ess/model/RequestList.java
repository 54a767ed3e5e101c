/*
 * Response carrying a title, a month title and an ordered list of LeaveRequest items that callers
 * append with addRequest and read by position.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class RequestList extends BaseResponse {
    private String title;
    private String monthTitle;
    /**
     * Created eagerly, so addRequest works on a new object; getRequests hands out this same list,
     * and get throws IndexOutOfBoundsException outside 0 to size() - 1.
     */
    private ArrayList<LeaveRequest> requests = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMonthTitle(String monthTitle) {
        this.monthTitle = monthTitle;
    }

    public ArrayList<LeaveRequest> getRequests() {
        return requests;
    }

    public void addRequest(LeaveRequest request) {
        requests.add(request);
    }

    public LeaveRequest get(int index) {
        return requests.get(index);
    }

    public int size() {
        return requests.size();
    }
}
