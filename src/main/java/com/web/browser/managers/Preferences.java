/*
 * Declares ad-blocker settings (enabled flag, error counter, two data signatures, bottom option)
 * and update options on top of BasePreferences.
 */
package com.web.browser.managers;

public interface Preferences extends BasePreferences {

    boolean isAdblockEnabled();

    void setAdblockEnabled(boolean value);

    int getAdblockErrorCounter();

    void setAdblockErrorCounter(int counter);

    String getAdblockBlackDataSignature();

    void setAdblockBlackDataSignature(String signature);

    String getAdblockDataSignature();

    void setAdblockDataSignature(String signature);

    boolean isUpdateOnWifiOnly();

    boolean isNotifyOnUpdate();

    String getAdblockFromBottom();
}
