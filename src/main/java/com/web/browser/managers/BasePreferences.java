/*
 * Declares the stored browser settings, counters and timestamps, with each value read or written
 * through its own method. Most values come as get/set pairs. The has* methods tell a stored value
 * apart from the default a getter returns when nothing is stored. setInstallReportSent and
 * setInstallReferrerAnalytics take no argument, and in BasePreferencesManager they only ever
 * switch their flag on.
 */
package com.web.browser.managers;

public interface BasePreferences {

    long getServerTime();

    boolean hasServerTime();

    long getFirstLaunchTime();

    boolean hasFirstLaunchTime();

    int getRemoteConfigSuccessUpdateCount();

    int getRemoteConfigFailUpdateCount();

    String getSessionLifetime();

    long getAppCloseTime();

    void setInstallReportSent();

    boolean isInstallReportSent();

    String getReferrer();

    String getReferrerEncodeMode();

    String getAflt();

    boolean isAfltChangedByReferrer();

    /**
     * Clears the flag read by isAfltChangedByReferrer; in BasePreferencesManager that flag reads
     * true until this is called.
     */
    void resetAfltChangedByReferrer();

    int getInstallReportCount();

    boolean isInstallReferrerAnalytics();

    void setInstallReferrerAnalytics();

    String getTrackingId();

    boolean isShowSetDefaultBrowser();

    boolean hasShowSetDefaultBrowser();

    /**
     * BasePreferencesManager returns -1 when no protocol id has been stored.
     */
    int getWaitingForDefaultBrowserProtocol();

    boolean isAllowThirdPartyCookies();

    void setLastUpdateDialogCounter(int counter);

    void setLastUpdateTime(long timestamp);

    void setLastUpdateResult(String result);

    void setShowSetDefaultBrowser(boolean showSetDefaultBrowser);

    boolean shouldShowRestoreSessionReminder();

    void incrementRestoreSessionReminder();

    void setLastUpdateDialogTime(long timestamp);

    void setLastTrackedVersion(String lastTrackedVersion);

    void setRandomDevicePercent(int randomDevicePercent);

    void disableRestoreSessionReminder();

    void setTotalPagesCount(int count);

    void setServerTime(long serverTime);

    void setLanguage(String languageCode);

    long getLastUpdateTime();

    void setUuidDevice(String uuidDevice);

    void setTotalSearchCount(int totalSearchCount);

    void setFirstLaunchTime(long firstLaunchTime);

    long getLastUpdateDialogTime();

    void setReferrer(String referrer);

    void setTopSitesVersion(int topSitesVersion);

    void setAppCloseTime(long appCloseTime);

    int getLastUpdateDialogCounter();

    void setReferrerEncodeMode(String referrerEncodeMode);

    void setRemoteConfigSuccessUpdateCount(int remoteConfigSuccessUpdateCount);

    String getLastUpdateResult();

    void setAflt(String aflt);

    void setRemoteConfigFailUpdateCount(int remoteConfigFailUpdateCount);

    String getLastTrackedVersion();

    void setTrackingId(String trackingId);

    void setInstallReportCount(int count);

    /**
     * True when either of two install-date values is present; this type declares no setter for
     * either of them.
     */
    boolean hasInstallationDate();

    void setWaitingForDefaultBrowserProtocol(int protocolId);

    int getRandomDevicePercent();

    boolean isTabsOrder();

    boolean isFullScreen();

    String getSearchProvider();

    boolean isSearchSuggestions();

    boolean isSearchHistory();

    boolean isCookies();

    boolean isNoBrowsingHistory();

    boolean isShowMessageOnExternalApp();

    String getLanguage();

    String getUuidDevice();

    int getTotalPagesCount();

    int getTotalSessionsCount();

    int getTotalSearchCount();

    int getTopSitesVersion();
    /**
     * Tells whether a top sites version was ever stored, since getTopSitesVersion gives 0 both for
     * a stored 0 and for none.
     */
    boolean hasTopSitesVersion();

    ExternalAppConfig getExternalAppConfig();
}
