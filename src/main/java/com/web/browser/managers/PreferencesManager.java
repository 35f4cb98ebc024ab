/*
 * Reads and writes ad-blocker and update settings through the preferences object from
 * BasePreferencesManager, using keys from string resources or fixed names. getKeyMigrationDescs
 * adds the four ad-blocker keys, with their value types, to the migration table the superclass
 * builds.
 */
package com.web.browser.managers;

import android.content.Context;

import com.web.browser.App;
import com.web.browser.utils.MigrationHelper;

import iron.web.jalepano.browser.R;

import java.util.Map;

public class PreferencesManager extends BasePreferencesManager implements Preferences {

	/**
	 * Resolved once when the class loads, so App.getInstance() must already return an instance
	 * with resources by then.
	 */
	private final static String adblockKey = App.getInstance().getResources().getString(R.string.key_enable_adblock);

	public PreferencesManager(Context context) {
		super(context);
	}

	@Override
	public final void setAdblockEnabled(boolean value) {
		this.preferences.edit().putBoolean(adblockKey, value).apply();
	}

	@Override
	public final boolean isAdblockEnabled() {
		// Ad blocking stays off until a value is stored.
		return preferences.getBoolean(adblockKey, false);
	}

	@Override
	public final int getAdblockErrorCounter() {
		// Zero when no counter has been stored.
		return preferences.getInt("key_error_adblock_data_counter", 0);
	}

	@Override
	public final void setAdblockErrorCounter(int counter) {
		this.preferences.edit().putInt("key_error_adblock_data_counter", counter).apply();
	}

	@Override
	public final String getAdblockBlackDataSignature() {
		// Both signature getters return null when nothing is stored.
		return preferences.getString("key_adblock_black_data_signature", null);
	}

	@Override
	public final void setAdblockBlackDataSignature(String signature) {
		this.preferences.edit().putString("key_adblock_black_data_signature", signature).apply();
	}

	@Override
	public final String getAdblockDataSignature() {
		return preferences.getString("key_adblock_data_signature", null);
	}

	@Override
	public final void setAdblockDataSignature(String signature) {
		this.preferences.edit().putString("key_adblock_data_signature", signature).apply();
	}

	@Override
	public final boolean isUpdateOnWifiOnly() {
		// Both the key and the default come from resources, so the default follows the resource
		// configuration.
		return preferences.getBoolean(
				App.getInstance().getString(R.string.key_update_on_wi_fi_only),
				App.getInstance().getResources().getBoolean(R.bool.update_on_wi_fi_only_default_value));
	}

	@Override
	public final boolean isNotifyOnUpdate() {
		return preferences.getBoolean(
				App.getInstance().getString(R.string.key_notify_on_update),
				false);
	}

	@Override
	public final String getAdblockFromBottom() {
		// Returns the resource default string when the preference is unset.
		return preferences.getString(
				App.getInstance().getString(R.string.key_adblock_from_bottom),
				App.getInstance().getString(R.string.adblock_from_bottom_default_value));
	}

	@Override
	protected final Map<Integer, MigrationHelper.KeyMigrationDesc> getKeyMigrationDescs() {
		// Entries from the superclass are kept; each added id is paired with a key name and its
		// value class.
		Map<Integer, MigrationHelper.KeyMigrationDesc> result = super.getKeyMigrationDescs();
		// map keys are the migration ids of the preference keys
		result.put(594253371,
			new MigrationHelper.KeyMigrationDesc(adblockKey, Boolean.class));

		result.put(937049807,
			new MigrationHelper.KeyMigrationDesc("key_error_adblock_data_counter", Integer.class));

		result.put(-2133569228,
			new MigrationHelper.KeyMigrationDesc("key_adblock_black_data_signature", String.class));

		result.put(-1116024396,
			new MigrationHelper.KeyMigrationDesc("key_adblock_data_signature", String.class));

		return result;
	}
}
