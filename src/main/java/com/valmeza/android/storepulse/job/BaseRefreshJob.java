package com.valmeza.android.storepulse.job;

import com.b.a.a.d_2;
import com.b.a.a.h_2;
import com.valmeza.android.storepulse.project.settings.SetupParser;

public class BaseRefreshJob extends d_2 {

	static {
		// This block runs before the field declaration. The field has no initializer, so the
		// loaded value stays; adding "= 0" would reset it.
		loadDefaultDelay();
	}

	static int defaultDelaySeconds;

	BaseRefreshJob(h_2 params) {
		super(params);
	}

	private static void loadDefaultDelay() {

		defaultDelaySeconds = SetupParser.getInstance().getAutoRefreshTime();
		// A non-positive setup value falls back to 5 seconds.
		if (defaultDelaySeconds <= 0){
			defaultDelaySeconds = 5;
		}

	}

	@Override
	public void b() {

	}

	@Override
	public void c() throws Throwable {
	}

	@Override
	protected void d() {
	}

	@Override
	protected boolean a(Throwable throwable) {
		return false;
	}
}
