package com.valmeza.android.rws.ess.core;

/**
 * Base of the fragments the drawer of ESSSliderActivity shows.
 */
public class BaseFragment3 extends BaseFragment {
}
