/*
 * Wraps a list of Employee objects on a BaseResponse; getEmployees returns null until setEmployees
 * has stored a list.
 */
package com.valmeza.android.rws.ess.model;

import java.util.ArrayList;

public class PersonsInfo extends BaseResponse {
    private ArrayList<Employee> employees;

    public ArrayList<Employee> getEmployees() {
        return employees;
    }

    public void setEmployees(ArrayList<Employee> employees) {
        this.employees = employees;
    }
}
