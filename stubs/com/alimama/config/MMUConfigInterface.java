/*
 * Stand-in for the AFP mediation SDK: what the framework (here the host: the start or a test) hands
 * to each custom adapter. Adapters report through onAdapterEvent, with the names of their notify
 * methods: RequestAdSuccess, RequestAdFail, ShowSuccess, Clicked, Closed.
 */
package com.alimama.config;

import android.app.Activity;
import android.view.ViewGroup;

public interface MMUConfigInterface {
	Activity getActivity();

	/** where banner and splash ads are shown */
	ViewGroup getViewContainer();

	void onAdapterEvent(String event);
}
