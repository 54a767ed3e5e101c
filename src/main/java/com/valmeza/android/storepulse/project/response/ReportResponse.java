/*
 * A top-level envelope that pairs the report payload under DATA with a Status under META; both
 * fields are filled only by JSON binding.
 */
package com.valmeza.android.storepulse.project.response;

import com.google.gson.annotations.SerializedName;
import com.valmeza.android.storepulse.model.access.Status;

public class ReportResponse
{

  @SerializedName("DATA")
  private ReportData data;
  @SerializedName("META")
  private Status meta;

  public ReportResponse()
  {
  }

  public ReportData getData()
  {
    return data;
  }

  public Status getMeta()
  {
    return meta;
  }
}
