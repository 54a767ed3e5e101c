/*
 * A reply type that adds nothing to what BaseResponse declares.
 */
package com.valmeza.android.rws.ess.model;

public class EmptyResponse extends BaseResponse {

}
