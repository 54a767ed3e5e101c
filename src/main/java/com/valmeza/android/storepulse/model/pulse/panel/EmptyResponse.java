package com.valmeza.android.storepulse.model.pulse.panel;

import com.valmeza.android.storepulse.model.ApiResponse;

/**
 * An Empty Response for API requests which do not expect any fields in the response object.
 */

public class EmptyResponse extends ApiResponse {

}
