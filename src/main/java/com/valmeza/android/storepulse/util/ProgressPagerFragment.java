package com.valmeza.android.storepulse.util;

public class ProgressPagerFragment extends BaseFragment {
}
