/*
 * Subclasses ApiResponse without adding fields, so it carries only what ApiResponse holds.
 */
package com.valmeza.android.storepulse.model.access;

import com.valmeza.android.storepulse.model.ApiResponse;

public class DepartmentEntry extends ApiResponse
{
}
