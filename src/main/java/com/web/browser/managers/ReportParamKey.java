/*
 * Lists the names used in the report map and, for each, the most characters putParam keeps for its
 * value.
 */
package com.web.browser.managers;

public enum ReportParamKey {

	// app
	APP_NAME("app"),
	APP_ID("pkgid"),
	APP_VERSION("appVer"),
	WEB_VIEW_VERSION("webViewVer"),
	/**
	 * The user agent may keep up to 500 characters instead of the default 50.
	 */
	WEB_VIEW_UA("webViewUA", 500),
	AD_BLOCKER("adblocker"),
	AD_BLOCKER_URL("adblockerUrl"),

	START_TIME("startTime"),
	INSTALL_TIME("installTime"),
	SERVER_TIME("serverTime"),
	LAUNCH_TIME("launchTime"),
	AFLT_TIME("afltTime"),
	GA_ID("gaid"),
	ANDROID_ID("androidID"),
	IS_SYS_NOTIF("isSysNotif"),

	// system fields
	DEVICE_BRAND("dvcBrand"),
	DEVICE_BOARD("dvcBoard"),
	DEVICE_MODEL("dvcModel"),
	DEVICE_PRODUCT("dvcProduct"),
	DEVICE_IND_NAME("dvcIndName"),
	DEVICE_DISPLAY("dvcDisplay"),
	OS_VERSION("osVer"),
	MEMORY_TOTAL("memTotal"),
	MEMORY_AVAILABLE("memAval"),
	HEAP_MAX("heapMax"),
	HEAP_AVAILABLE("heapAvail"),
	CPU_USAGE("cpuUsage"),
	CONNECTION_TYPE("connType"),

	PAGES_COUNT("pagesTotalCnt"),

	SESSIONS_COUNT("sessionsCnt"),
	LAST_SESSION_TIME("lastSessionTime"),

	SEARCH_PROVIDER("srchProvider"),
	SEARCH_COUNT("srchCnt"),

	LOG_COUNT("logCnt"),
	LOG_ERROR_COUNT("logErrCnt"),
	LOG_WARN_COUNT("logWarnCnt"),

	REMOTE_CONFIG_SUCCESS_UPDATES_COUNT("remConfUpdates"),
	REMOTE_CONFIG_FAIL_UPDATES_COUNT("remConfFails"),

	PAGES_OK("pagesOk"),
	PAGES_FAIL("pagesFail"),

	URL("url"),

	AFLT("aflt"),

	DEFAULT_BROWSER_HTTP("defBrwHttp"),
	DEFAULT_BROWSER_HTTPS("defBrwHttps"),

	/**
	 * Referrer values may keep up to 300 characters.
	 */
	REFERRER("referrer", 300),
	TRK_RULE("trkRule"),

	OS_LANG("osLang"),
	LANG("lang");

	/**
	 * Keys made with the one-argument constructor keep this default of 50.
	 */
	int defaultMaxLength = 50;
	/**
	 * The string put in the report map; putParam uses it as the map key.
	 */
	public String key;

	ReportParamKey(String value) {
		this.key = value;
	}

	ReportParamKey(String value, int defaultMaxLength) {
		this.key = value;
		this.defaultMaxLength = defaultMaxLength;
	}
}
