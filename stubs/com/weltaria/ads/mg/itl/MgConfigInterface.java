/*
 * Stand-in for the Mg mediation SDK core: what the core (here the host: the start or a test) hands to
 * each adapter: the activity, the config center and the layout that ad views go into.
 */
package com.weltaria.ads.mg.itl;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.weltaria.ads.mg.controller.adsmogoconfigsource.MgConfigCenter;

import java.lang.ref.WeakReference;

public interface MgConfigInterface {
	WeakReference<Activity> getActivityReference();

	MgConfigCenter getMgConfigCenter();

	boolean getIsOtherSizes();

	void addMogoView(View view, ViewGroup.LayoutParams params);
}
