/*
 * Handles changes made on the settings screen. After the fields are filled through the app
 * component, the view takes the host activity's toolbar with an up arrow. Each preference change
 * goes to the base class first and is then compared with three resource keys. Switching the ad
 * blocker passes the value to AdBlocker and logs it. Switching it on while AdBlocker has no data
 * source also sets two flags on the update manager and starts the block-list download. This class
 * only logs the Wi-Fi-only and update-notification switches.
 */
package com.web.browser.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import com.web.browser.App;
import com.web.browser.managers.AdBlocker;
import com.web.browser.managers.UpdateTaskManager;
import com.web.browser.managers.UpdateTaskManagerWithAdBlock;
import com.web.browser.ui.activity.BaseActivity;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;

import iron.web.jalepano.browser.R;

import javax.inject.Inject;

/**
 * Settings screen with the ad blocker's settings. The external-app settings need nothing here:
 * they are read from the preferences where they are used.
 */
public class SettingsFragment extends BaseSettingsFragment {

	@Inject AdBlocker adBlocker;
	/**
	 * Cast to UpdateTaskManagerWithAdBlock below, so the bound implementation must be that
	 * subclass or the cast throws ClassCastException.
	 */
	@Inject UpdateTaskManager updateTaskManager;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	protected void injectDependencies() {
		// Fills every @Inject field, including analytics used in onSharedPreferenceChanged, so it
		// must run before any preference change arrives.
		App.getInstance().appComponent.inject(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Not a BaseFragment, so the host's toolbar is installed here, with the up arrow.
		Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.tool_bar);
		((BaseActivity) getActivity()).setSupportActionBar(toolbar);
		((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Keys are compared with resolved string resources through TextUtils.equals, so a null key
		// matches none of the branches.
		super.onSharedPreferenceChanged(sharedPreferences, key);
		if (TextUtils.equals(key, resolveString(R.string.key_enable_adblock))) {
			// The default false is used when the key has no stored value.
			boolean value = sharedPreferences.getBoolean(key, false);
			adBlocker.setEnabled(value);
			// With no list yet, the same download as the menu's offer starts, and turns the
			// blocker on once the list is loaded.
			if (value && !adBlocker.hasDataSource()) {
				((UpdateTaskManagerWithAdBlock) updateTaskManager).adBlockForcedOn = true;
				((UpdateTaskManagerWithAdBlock) updateTaskManager).adBlockForceRequested = true;
				((UpdateTaskManagerWithAdBlock) updateTaskManager).downloadAdBlockData();
			}
			// For example, enabling the blocker logs SETT_ADBLOCK_ with the suffix "on".
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_ADBLOCK_, value ? "on" : "off");
		} else if (TextUtils.equals(key, resolveString(R.string.key_update_on_wi_fi_only))) {
			boolean value = sharedPreferences.getBoolean(key, false);
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_ADBLOCK_WIFI_, value ? "on" : "off");
		} else if (TextUtils.equals(key, resolveString(R.string.key_notify_on_update))) {
			boolean value = sharedPreferences.getBoolean(key, false);
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_ADBLOCK_NOTIFY_UPDATE_, value ? "on" : "off");
		}
	}
}
