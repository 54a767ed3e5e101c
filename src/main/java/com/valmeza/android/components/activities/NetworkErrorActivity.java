/*
 * Shows a full-screen network error layout with no title bar (the feature is requested before the
 * content is set), and ignores the back button.
 */
package com.valmeza.android.components.activities;

import android.os.Bundle;
import android.view.Window;

import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

public class NetworkErrorActivity extends BaseActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_network_error);
  }

  @Override
  public void onBackPressed() {}
}
