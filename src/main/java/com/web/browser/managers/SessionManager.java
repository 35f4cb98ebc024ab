/*
 * Declares the per-launch state the other managers read. SearchManagerImpl takes its remote config
 * from getRemoteConfig once, in its constructor. TabsManager uses the Session from getSession as
 * the owner of the tab list and treats a null session as having no tabs.
 */
package com.web.browser.managers;

import com.web.browser.network.models.RemoteConfig;
import com.web.browser.ui.models.Session;

import rx.Observable;

/**
 * The state of the current app launch: the browsing session and its tabs, the remote config in
 * use, the user id and affiliate id, and the values filled into URL macros. Implemented by
 * SessionManagerImpl.
 */
public interface SessionManager {

    void setSessionTime(long time);

    long getSessionTime();

    /**
     * The number of pages loaded since install.
     */
    int getTotalPagesCount();

    int getTotalSessionsCount();

    /**
     * Counts one more loaded page.
     */
    void incrementTotalPagesCount();

    String getAdvertisingId();

    /**
     * Null until observeSessionState has created or found the session.
     */
    Session getSession();

    /**
     * SearchManagerImpl reads this only when it is constructed; a later config reaches it only
     * through another updateFromConfig call.
     */
    RemoteConfig getRemoteConfig();

    long getCreationTime();

    void updateRemoteConfig(String json);

    int getLastSessionTabCount();

    boolean hasTabsInLastSession();

    int getSelectedTab();

    void setSelectedTab(int value);

    /**
     * Emits true when a new session was created, false when one already existed.
     */
    Observable<Boolean> observeSessionState();

    /**
     * Separate from loadLastSession, which performs the merge; this only answers whether one is
     * wanted.
     */
    boolean shouldRestoreSession();

    /**
     * Merges the previous session's tabs into the current session and emits the session.
     */
    Observable<Session> loadLastSession();

    String getAffiliateId();

    String resolveMacro(String key);

    /**
     * How many times the set-default-browser dialog was shown since the user was last asked to
     * choose a default browser; the dialog is shown while this is below 3.
     */
    int getDefaultBrowserDialogShowCount();

    void setDefaultBrowserDialogShowCount(int count);

    void setDefaultBrowserPromptTime(long time);
}
