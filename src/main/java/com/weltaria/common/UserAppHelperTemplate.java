/*
 * Keeps the Application passed to init for subclasses; the resume, pause and activate hooks do
 * nothing unless overridden.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;

/**
 * UserAppHelper 的基类: UserApp 在启动, 页面切换和激活时调用这些方法.
 */
public abstract class UserAppHelperTemplate {
	protected Application app;

	public void init(Application app) {
		this.app = app;
	}

	public void onResume(Activity act) {
	}

	public void onPause(Activity act) {
	}

	public void onActivate() {
	}

	public abstract String getSelfClassName();
}
