/*
 * Subclasses ApiResponse without adding fields, so it carries only what ApiResponse holds.
 */
package com.valmeza.android.storepulse.model.pulse;

import com.valmeza.android.storepulse.model.ApiResponse;

public class AttachmentEntry extends ApiResponse
{
}
