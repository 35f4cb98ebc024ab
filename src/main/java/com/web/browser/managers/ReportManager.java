/*
 * Builds a flat string map describing the app, device, session and logs for a report. putParam
 * converts each value to a string, truncates it per key and stores it in a shared
 * insertion-ordered map that persists between reports. sendReport refreshes the values in two
 * steps, app and device fields on the Android main thread and memory, session, search and locale
 * fields on an io thread. It then merges the stored map, cut off near 2048 characters by
 * collectParams, with the caller's extra entries.
 */
package com.web.browser.managers;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Pair;

import com.web.browser.App;
import com.web.browser.ui.models.Session;
import com.web.browser.utils.DefWebProtocolType;
import com.web.browser.utils.DefaultBrowserHelper;
import com.web.browser.utils.DeviceUtils;
import com.web.browser.utils.StringUtils;
import com.web.browser.utils.TimeUtils;
import com.web.browser.utils.WebUtils;

import iron.web.jalepano.browser.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ReportManager {

	/**
	 * These fields are filled by appComponent.inject in the constructor, which must run before any
	 * of them is used.
	 */
	@Inject
	protected SessionManager sessionManager;

	@Inject
	protected SearchManager searchManager;

	@Inject
	LogsHolder logsHolder;

	@Inject
	Preferences preferences;

	@Inject
	TabsManager tabsManager;

	/**
	 * Insertion order decides which entries collectParams keeps under its size limit.
	 */
	private final Map<String, String> params = Collections.synchronizedMap(new LinkedHashMap<String, String>());

	public ReportManager() {
		App.getInstance().appComponent.inject(this);

		logDefaultHandler(DefWebProtocolType.HTTP);
		logDefaultHandler(DefWebProtocolType.HTTPS);
	}

	// Copies the params until their total length exceeds 2048 characters
	final Map<String, String> collectParams() {
		int paramsLength = 0;
		Map<String, String> result = new LinkedHashMap<>();
		// Iterating a synchronized map's views needs the map's own lock, so putParam cannot change
		// it mid-loop.
		synchronized (params) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				paramsLength += entry.getValue().length() + entry.getKey().length();
				// The entry that crosses the limit is dropped along with all later ones: entries
				// of 1000, 1000 and 100 characters reach 2100 at the third, so only the first two
				// are copied, then repTrunc=1.
				if (paramsLength > 2048) {
					result.put("repTrunc", "1");
					break;
				}
				result.put(entry.getKey(), entry.getValue());
			}
		}
		return result;
	}

	public final void putParam(ReportParamKey key, Object value) {
		// A null value deletes the stored entry; a call that is skipped leaves the previous value
		// in place.
		if (value == null) {
			params.remove(key.key);
			return;
		}

		String stringValue;
		if (value instanceof Boolean) {
			stringValue = (Boolean) value ? "1" : "0";
		} else {
			stringValue = value.toString();
		}

		String strKey = key.key;
		// Each key has its own length limit, 50 unless the key sets another.
		String strValue = StringUtils.truncateAndAppend(stringValue, key.defaultMaxLength, "/");

		// Removing first moves an updated key to the end of the insertion order, so recently
		// updated keys are the first dropped by collectParams.
		params.remove(strKey);
		params.put(strKey, strValue);
	}

	public final Observable<Map<String, String>> sendReport(Map<String, String> params) {
		// Nothing runs until the Observable is subscribed; the input map passes through both steps
		// unchanged and is read only in the final map.
		return Observable.just(params)
			.observeOn(AndroidSchedulers.mainThread())
			.doOnNext(ignored -> {
				putParam(ReportParamKey.APP_NAME, App.getInstance().getString(R.string.app_name));
				putParam(ReportParamKey.APP_ID, "iron.web.jalepano.browser");
				putParam(ReportParamKey.APP_VERSION, "3.6.13");
				String webViewVersion = WebUtils.getWebViewVersion();
				if (!TextUtils.isEmpty(webViewVersion)) {
					putParam(ReportParamKey.WEB_VIEW_VERSION, webViewVersion);
				}
				putParam(ReportParamKey.WEB_VIEW_UA, WebUtils.getUserAgent());
				putParam(ReportParamKey.START_TIME, TimeUtils.formatTime(sessionManager.getCreationTime()));
				putParam(ReportParamKey.INSTALL_TIME, TimeUtils.formatTime(DeviceUtils.getInstallTime()));
				putParam(ReportParamKey.SERVER_TIME, TimeUtils.formatTime(preferences.getServerTime()));
				putParam(ReportParamKey.LAUNCH_TIME, TimeUtils.formatTime(preferences.getFirstLaunchTime()));
				putParam(ReportParamKey.AFLT_TIME, TimeUtils.formatTime(TimeUtils.getAffiliateBaseTime(preferences)));
				putParam(ReportParamKey.GA_ID, sessionManager.getAdvertisingId());
				putParam(ReportParamKey.ANDROID_ID, DeviceUtils.getAndroidId());
				putParam(ReportParamKey.IS_SYS_NOTIF,
					NotificationManagerCompat.from(App.getInstance()).areNotificationsEnabled());
				putParam(ReportParamKey.DEVICE_BRAND, Build.BRAND);
				putParam(ReportParamKey.DEVICE_BOARD, Build.BOARD);
				putParam(ReportParamKey.DEVICE_MODEL, Build.MODEL);
				putParam(ReportParamKey.DEVICE_PRODUCT, Build.PRODUCT);
				putParam(ReportParamKey.DEVICE_IND_NAME, Build.DEVICE);
				putParam(ReportParamKey.DEVICE_DISPLAY, Build.DISPLAY);
				putParam(ReportParamKey.OS_VERSION, Build.VERSION.RELEASE);
			})
			.observeOn(Schedulers.io())
			.doOnNext(ignored -> {
				// Index 0 is stored as the total and index 1 as the available memory.
				Long[] memory = DeviceUtils.getMemoryInfo();
				putParam(ReportParamKey.MEMORY_TOTAL, memory[0]);
				putParam(ReportParamKey.MEMORY_AVAILABLE, memory[1]);
				Pair heap = DeviceUtils.getMemoryUsage();
				putParam(ReportParamKey.HEAP_MAX, heap.first);
				putParam(ReportParamKey.HEAP_AVAILABLE, heap.second);
				putParam(ReportParamKey.CPU_USAGE, DeviceUtils.getCpuUsage());
				putParam(ReportParamKey.CONNECTION_TYPE, DeviceUtils.getNetworkType());
				putParam(ReportParamKey.PAGES_COUNT, sessionManager.getTotalPagesCount());
				Session session = sessionManager.getSession();
				// Without a session, page counts from an earlier call stay in the map.
				if (session != null) {
					putParam(ReportParamKey.PAGES_FAIL, session.pagesFailed);
					putParam(ReportParamKey.PAGES_OK, session.pagesOk);
				}
				putParam(ReportParamKey.LOG_COUNT, logsHolder.getTotalCount());
				putParam(ReportParamKey.LOG_WARN_COUNT, logsHolder.getWarnCount());
				putParam(ReportParamKey.LOG_ERROR_COUNT, logsHolder.getErrorCount());
				putParam(ReportParamKey.SESSIONS_COUNT, sessionManager.getTotalSessionsCount());
				putParam(ReportParamKey.REMOTE_CONFIG_SUCCESS_UPDATES_COUNT, preferences.getRemoteConfigSuccessUpdateCount());
				putParam(ReportParamKey.REMOTE_CONFIG_FAIL_UPDATES_COUNT, preferences.getRemoteConfigFailUpdateCount());
				putParam(ReportParamKey.LAST_SESSION_TIME, TimeUtils.formatTime(preferences.getAppCloseTime()));
				putParam(ReportParamKey.SEARCH_PROVIDER, searchManager.getCurrentSearchProvider().name);
				putParam(ReportParamKey.SEARCH_COUNT, searchManager.getSearchCount());
				putParam(ReportParamKey.AFLT, sessionManager.getAffiliateId());
				ActivityInfo httpHandler = DefaultBrowserHelper.resolveDefaultBrowser(DefWebProtocolType.HTTP);
				if (httpHandler != null) {
					putParam(ReportParamKey.DEFAULT_BROWSER_HTTP, httpHandler.packageName);
				}
				ActivityInfo httpsHandler = DefaultBrowserHelper.resolveDefaultBrowser(DefWebProtocolType.HTTPS);
				if (httpsHandler != null) {
					putParam(ReportParamKey.DEFAULT_BROWSER_HTTPS, httpsHandler.packageName);
				}
				// Referrer and tracking id are added only when a referrer is stored.
				if (!TextUtils.isEmpty(preferences.getReferrer())) {
					putParam(ReportParamKey.REFERRER, preferences.getReferrer());
					putParam(ReportParamKey.TRK_RULE, preferences.getTrackingId());
				}
				String language = App.getInstance().locale.getLanguage();
				// Country is appended when present: language en with country US gives en-US, with
				// no country just en.
				String osLanguage = !TextUtils.isEmpty(App.getInstance().locale.getCountry())
					? language + "-" + App.getInstance().locale.getCountry()
					: language;
				putParam(ReportParamKey.OS_LANG, osLanguage);
				putParam(ReportParamKey.LANG, preferences.getLanguage());
			})
			.map(extraParams -> {
				Map<String, String> result;
				// Extra entries are added after the collected ones, so they replace stored values
				// with the same key and are not counted toward the 2048 limit.
				if (extraParams != null) {
					result = new LinkedHashMap<>();
					result.putAll(collectParams());
					result.putAll(extraParams);
				} else {
					result = collectParams();
				}
				return result;
			});
	}

	/**
	 * Logged at debug priority, so it goes only to the LogsHolder and not to logcat.
	 */
	private static void logDefaultHandler(DefWebProtocolType protocolType) {
		ActivityInfo handler = DefaultBrowserHelper.resolveDefaultBrowser(protocolType);
		if (handler != null) {
			Logger.debug("Default handler of protocol '" + protocolType.scheme + "' activity name: " + handler.name
				+ ", package:" + handler.packageName);
		}
	}
}
