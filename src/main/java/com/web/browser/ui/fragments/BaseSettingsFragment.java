/*
 * Builds the browser settings screen from an XML resource bound to one named SharedPreferences
 * file, then attaches listeners to individual preferences and reacts to stored changes. onCreate
 * first has the subclass inject the managers. It then sets the file name, loads the XML and
 * registers this fragment as the file's change listener, and finally fills the list entries and
 * installs the per-preference handlers. Handlers that need confirmation return false and write the
 * value themselves from dialog buttons. onSharedPreferenceChanged applies cookie settings and logs
 * analytics for each recognised key. Changes the calling activity must act on are added as extras
 * to one shared result intent returned with RESULT_OK.
 */
package com.web.browser.ui.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.web.browser.App;
import com.web.browser.db.DBStorage;
import com.web.browser.managers.ActivityMediator;
import com.web.browser.managers.Analytics;
import com.web.browser.managers.DialogManager;
import com.web.browser.managers.HistoryManager;
import com.web.browser.managers.LogException;
import com.web.browser.managers.Logger;
import com.web.browser.managers.Preferences;
import com.web.browser.managers.SearchManager;
import com.web.browser.managers.SessionManager;
import com.web.browser.managers.TabsManager;
import com.web.browser.network.models.SearchProviderItem;
import com.web.browser.ui.activity.BaseActivity;
import com.web.browser.ui.dialogs.DialogButtonListener;
import com.web.browser.ui.widgets.AboutBrowserDialogPreference;
import com.web.browser.ui.widgets.ClearBrowsingHistoryDialogPreference;
import com.web.browser.utils.AnalyticsEventKey;
import com.web.browser.utils.AnalyticsEventValue;
import com.web.browser.utils.DefaultBrowserHelper;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.StringUtils;

import iron.web.jalepano.browser.R;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Subclasses only supply injectDependencies; all screen setup and change handling live here.
 */
public abstract class BaseSettingsFragment extends PreferenceFragmentCompat implements OnSharedPreferenceChangeListener {

	/**
	 * Set on the PreferenceManager before the XML is loaded, so every preference on the screen
	 * reads and writes this file.
	 */
	private static final String FILE = "browser_preferences";
	// One result intent for the screen, so each change adds its flag to the earlier ones.
	private final Intent result = new Intent();

	/**
	 * These stay null until injectDependencies runs; onCreate reads searchManager right after that
	 * call, so a subclass must fill them there.
	 */
	@Inject SearchManager	searchManager;
	@Inject SessionManager	sessionManager;
	@Inject DBStorage		dbStorage;
	@Inject HistoryManager	historyManager;
	@Inject Analytics		analytics;
	@Inject DialogManager	dialogManager;
	@Inject TabsManager		tabsManager;
	@Inject Preferences		preferences;
	@Inject ActivityMediator activityMediator;

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		// Preferences are loaded in onCreate.
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before any use of the injected fields; the very next line already needs
		// searchManager.
		injectDependencies();

		final List<SearchProviderItem> searchList = searchManager.getSearchProviders();

		final PreferenceManager preferenceManager = getPreferenceManager();
		// The name has to be set before addPreferencesFromResource, otherwise the loaded
		// preferences bind to the default preferences file instead.
		preferenceManager.setSharedPreferencesName(FILE);
		addPreferencesFromResource(R.xml.settings);
		// Registered on the same file that was just named; onDestroy removes exactly this
		// registration.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		//
		// General
		//

		final PreferenceCategory generalCategory = (PreferenceCategory) preferenceManager.getPreferenceScreen().findPreference(getResources().getString(R.string.key_general));

		// Session lifetime
		ListPreference sessionLifetime = (ListPreference) generalCategory.findPreference(resolveString(R.string.key_session_lifetime));
		// Init list of values (screen)
		String[] entries = StringUtils.getSessionLifetimeOptions(getContext());
		// Init list of keys (model)
		String[] entryValues = getContext().getResources().getStringArray(R.array.session_lifetime_values);
		// Ensure there is a key for each of the 8 entries
		if (8 != entryValues.length) {
			// Guards against the values array and the fixed count of 8 drifting apart; for example
			// a 7-item array fails here with "entryValues.length(7)".
			throw new IllegalArgumentException("entries.length(8) != entryValues.length(" + entryValues.length + ")");
		}
		sessionLifetime.setEntries(entries);
		sessionLifetime.setEntryValues(entryValues);
		// Shows the value held by Preferences as selected rather than whatever the XML default
		// would be.
		sessionLifetime.setValue(preferences.getSessionLifetime());

		// Language
		ListPreference lang = (ListPreference) generalCategory.findPreference(resolveString(R.string.key_language));
		lang.setValue(preferences.getLanguage());
		// Returning false stops the ListPreference from storing the choice; the language is
		// written through preferences.setLanguage only when the dialog is confirmed, and the app
		// then restarts. Cancelling leaves the old value.
		lang.setOnPreferenceChangeListener((preference, value) -> {
			((BaseActivity) getActivity()).showDialog(DialogManager.createChangeLanguageDialog(getActivity(), new DialogButtonListener() {
				@Override
				public void onPositive(DialogInterface dialog) {
					dialog.dismiss();
					preferences.setLanguage(value.toString());
					DeviceUtils.restartApp(getActivity());
				}

				@Override
				public void onNegative(DialogInterface dialog) {
					dialog.dismiss();
				}
			}));
			return false;// will be handled manually
		});

		//changed tabs order Preference
		Preference changedTabsOrder = generalCategory.findPreference(resolveString(R.string.key_tabs_order));
		// The extra is added to the shared result intent, so if the search provider also changes
		// on this visit, both flags reach the caller. Returning true lets the value persist, which
		// also triggers the analytics branch below.
		changedTabsOrder.setOnPreferenceChangeListener((preference, value) -> {
			if (getActivity() != null) {
				getActivity().setResult(Activity.RESULT_OK, result.putExtra("change_tabs_order", true));
			}
			return true;
		});

		//
		// Search
		//
		PreferenceCategory searchCategory = (PreferenceCategory) preferenceManager.getPreferenceScreen().findPreference(getResources().getString(R.string.key_search));
		ListPreference searchEngine = (ListPreference) searchCategory.findPreference(getResources().getString(R.string.key_search_provider));
		// With no providers the picker is removed rather than shown with an empty list.
		if (searchList.isEmpty()) {
			searchCategory.removePreference(searchEngine);
		} else {
			SearchProviderItem currentProvider = searchManager.getCurrentSearchProvider();

			// Init list of values
			// initial value if search engine is not yet loaded
			String defaultValue = "";
			// The provider id is used as the selected value only once the provider reports itself
			// loaded.
			if (currentProvider.loaded) {
				defaultValue = currentProvider.id;
			}

			// Names and ids are built from the same list in the same order, so entry i shows the
			// name of the provider whose id is entry value i.
			bindListValues(searchList, p -> p.name, searchEngine::setEntries);
			bindListValues(searchList, p -> p.id, searchEngine::setEntryValues);
			searchEngine.setValue(defaultValue);
			// The provider is switched before returning true; the value is then persisted and
			// onSharedPreferenceChanged logs the id read back from getCurrentSearchProvider.
			searchEngine.setOnPreferenceChangeListener((preference, value) -> {
				searchManager.setSearchProvider((String) value);
				//clear search suggestions
				if (getActivity() != null) {
					getActivity().setResult(Activity.RESULT_OK, result.putExtra("clean_suggestion_list", true));
				}
				return true;
			});
		}

		// Privacy
		PreferenceCategory privacyCategory = (PreferenceCategory) preferenceManager.getPreferenceScreen().findPreference(getResources().getString(R.string.key_privacy));
		// Remove "block third-party cookies" option/setting on non supported versions
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// setAcceptThirdPartyCookies exists only from API 21, so the toggle is hidden below
			// it, matching the version check where the setting is applied.
			privacyCategory.findPreference(resolveString(R.string.key_allow_third_party_cookies)).setVisible(false);
		}
		// Clear browsing data
		ClearBrowsingHistoryDialogPreference clearBrowsingHistoryDialogPreference = (ClearBrowsingHistoryDialogPreference) privacyCategory.findPreference(getResources().getString(R.string.key_clear_browsing_data));
		// The custom preference calls clearAction; it only opens the confirmation dialog, and the
		// inner lambda runs once the user confirms.
		clearBrowsingHistoryDialogPreference.clearAction = () -> ((BaseActivity) getActivity()).showDialog(DialogManager.createClearHistoryDialog(getActivity(), () -> {
			// Confirmed: clear the current tab and the stored history
			analytics.logEvent(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_CLEAR_HISTORY);
			// There may be no current tab, in which case only the stored history is cleared.
			if (tabsManager.currentTab != null) {
				tabsManager.currentTab.clearHistory();
			}
			// The screen may be gone by the time the history is cleared.
			historyManager.clearAll(() -> {
				if (getActivity() != null) {
					((BaseActivity) getActivity()).showMessage(getActivity().getString(R.string.browsing_history_and_related_data_deleted), false);
				}
			});
		}));
		// No browsing history
		SwitchPreferenceCompat noBrowsingHistory = (SwitchPreferenceCompat) privacyCategory.findPreference(getResources().getString(R.string.key_no_browsing_history));
		// Turning the switch on returns false, so the click itself stores nothing; each dialog
		// button calls setChecked, which persists the final state and fires
		// onSharedPreferenceChanged. Positive keeps existing data and enables, neutral deletes
		// file history and then enables, negative leaves it off.
		noBrowsingHistory.setOnPreferenceChangeListener((preference, newValue) -> {
			if ((Boolean) newValue) {
				// If turning on "no browsing history" -> offer to delete existing data
				((BaseActivity) getActivity()).showDialog(DialogManager.createClearExistingHistoryDialog((BaseActivity) getActivity(), new DialogButtonListener() {
					@Override
					public void onPositive(DialogInterface dialog) {
						noBrowsingHistory.setChecked(true);
						dialog.dismiss();
					}

					@Override
					public void onNegative(DialogInterface dialog) {
						noBrowsingHistory.setChecked(false);
						dialog.dismiss();
					}

					@Override
					public void onNeutral(DialogInterface dialog) {
						// The switch is turned on only after the clear finishes, on the main
						// thread, while the dialog closes at once; the message uses the
						// application's strings because the fragment may be detached by then.
						historyManager.clearFileHistory()
							.observeOn(AndroidSchedulers.mainThread())
							.subscribe(aVoid -> {
								noBrowsingHistory.setChecked(true);
								if (getActivity() != null) {
									((BaseActivity) getActivity()).showMessage(App.getInstance().getString(R.string.browsing_history_deleted), false);
								}
							});
						dialog.dismiss();
					}
				}));
				return false;// will be handled manually
			} else {
				// Turning the option off needs no confirmation
				return true;
			}
		});

		// Set as default browser
		Preference defaultBrowser = findPreference(getResources().getString(R.string.key_set_as_default));
		// Hidden when the browser is already the default, so the prompt is offered only when it
		// can change something.
		defaultBrowser.setVisible(!DefaultBrowserHelper.isDefaultBrowserSet());
		defaultBrowser.setOnPreferenceClickListener(preference -> {
			if (getActivity() != null) {
				analytics.logEvent(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_SET_AS_DEFAULT);
				// The stored prompt count is reset to 0 before the helper is given the activity,
				// sessionManager and preferences to show the prompt.
				sessionManager.setDefaultBrowserDialogShowCount(0);
				DefaultBrowserHelper.promptDefaultBrowserChange(getActivity(), sessionManager, preferences);
			}
			return true;
		});

		AboutBrowserDialogPreference aboutBrowser = (AboutBrowserDialogPreference) getPreferenceManager().getPreferenceScreen().findPreference(getResources().getString(R.string.key_about));
		// Run by the custom About preference when tapped; the version dialog is shown directly,
		// then the event is logged.
		aboutBrowser.aboutAction = () -> {
			DialogManager.createVersionDialog(getActivity()).show();
			analytics.logEvent(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_ABOUT);
		};
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onCreate so no callbacks reach this fragment after it is
		// destroyed.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	protected abstract void injectDependencies();

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		String label;
		if (TextUtils.equals(resolveString(R.string.key_language), key)) {
			String lang = sharedPreferences.getString(key, "");
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_LANG_, lang);
		} else if (TextUtils.equals(key, resolveString(R.string.key_cookies))) {
			// Accept cookies
			boolean value = sharedPreferences.getBoolean(key, true);
			CookieManager.getInstance().setAcceptCookie(value);
			label = value ? "on" : "off";
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_COOKIES_, label);
		} else if (TextUtils.equals(key, resolveString(R.string.key_tabs_order))) {
			// Changed tabs order
			boolean value = sharedPreferences.getBoolean(key, true);
			label = value ? "on" : "off";
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_TABS_ORDER_, label);
		} else if (TextUtils.equals(key, resolveString(R.string.key_full_screen))) {
			boolean value = sharedPreferences.getBoolean(key, true);
			label = value ? "on" : "off";
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_FULL_SCREEN_, label);
		} else if (TextUtils.equals(key, resolveString(R.string.key_search_history))) {
			// Search history suggestions
			boolean value = sharedPreferences.getBoolean(key, true);
			label = value ? "on" : "off";
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_SEARCH_HIST_, label);
		} else if (TextUtils.equals(key, resolveString(R.string.key_search_suggestions))) {
			// Remote search suggestions
			boolean value = sharedPreferences.getBoolean(key, true);
			label = value ? "on" : "off";
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_SEARCH_SUGG_, label);
		} else if (TextUtils.equals(key, resolveString(R.string.key_search_provider))) {
			// Search provider
			SearchProviderItem current = searchManager.getCurrentSearchProvider();
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_SEARCH_PRVD_, current.id);
		} else if (TextUtils.equals(key, resolveString(R.string.key_no_browsing_history))) {
			// Disable browsing history
			boolean value = sharedPreferences.getBoolean(key, true);
			label = value ? "on" : "off";
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_NO_HIST_, label);
		} else if (TextUtils.equals(key, resolveString(R.string.key_session_lifetime))) {
			String sessionLifetimeValue = sharedPreferences.getString(key, "");
			// Lifetime values are logged as a short category instead of the raw number, for
			// example "30" becomes "inactivity".
			label = toLifetimeKey(sessionLifetimeValue);
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_SESSION_LIFETIME_, label);
		} else if (TextUtils.equals(key, resolveString(R.string.key_allow_third_party_cookies))) {
			// Allow third-party cookies
			boolean allow = sharedPreferences.getBoolean(key, true);
			// Apply the setting to the web views of all open tabs
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Runs synchronously on the calling thread because no scheduler is given; tabs
				// whose web view lookup returns null are skipped, and the others get the new
				// third-party setting at once.
				Observable.from(tabsManager.getTabs())
					.map(tab -> tabsManager.getWebView(tab))
					.filter(webView -> webView != null)
					.subscribe(webView -> CookieManager.getInstance().setAcceptThirdPartyCookies(webView, allow));
			}
			label = allow ? "on" : "off";
			analytics.logEventWithSuffix(AnalyticsEventKey.SETTINGS, AnalyticsEventValue.SETT_3RD_PARTY_COOKIES_, label);
		}
	}

	/**
	 * Maps the stored session lifetime value to a short key (for analytics).
	 */
	private String toLifetimeKey(String sessionLifetimeValue) {
		// Starts as the raw input, so a value that parses but matches no case, or fails to parse,
		// is returned unchanged. Any positive value counts as inactivity, and other values are
		// compared with the two resource values; for example "abc" throws while parsing, is
		// logged, and "abc" is returned.
		String key = sessionLifetimeValue;
		try {
			int neverExpiresValue = Integer.parseInt(getResources().getString(R.string.session_lifetime_never_expires_value));
			int untilAppDiesValue = Integer.parseInt(getResources().getString(R.string.session_lifetime_until_application_dies_value));
			int lifetimeValue = Integer.parseInt(sessionLifetimeValue);
			if (lifetimeValue > 0) {
				key = "inactivity";
			} else if (lifetimeValue == untilAppDiesValue) {
				key = "app_dies";
			} else if (lifetimeValue == neverExpiresValue) {
				key = "never";
			}
		} catch (Exception e) {
			Logger.error(new LogException("sessionLifetimeValue=" + sessionLifetimeValue, e));
		}
		return key;
	}

	protected final String resolveString(@StringRes int resId) {
		// Fragment.getString needs the fragment to be attached; when detached, the application
		// context resolves the same resource, so listener callbacks that arrive late can still
		// match keys.
		if (isAdded()) {
			return getString(resId);
		} else {
			return App.getInstance().getString(resId);
		}
	}

	/**
	 * Maps each provider with toValue, collects the results in list order, and passes them as an
	 * array to setValues. With no scheduler this completes before the method returns, so the
	 * entries are set before the caller's next line; for example providers named A and B with ids
	 * a and b give ["A","B"] and ["a","b"].
	 */
	private static void bindListValues(List<SearchProviderItem> data, Func1<SearchProviderItem, String> toValue, Action1<String[]> setValues) {
		Observable.from(data).map(toValue).toList()
			.subscribe(list -> setValues.call(list.toArray(new String[list.size()])));
	}
}
