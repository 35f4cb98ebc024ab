/*
 * Handles screenshot results for a tab. On success it invalidates the tab's cached image for the
 * file and runs the caller's action; on failure it logs a warning prefixed with the tab's id.
 */
package com.web.browser.ui.widgets;

import com.web.browser.managers.Logger;
import com.web.browser.utils.LoggerUtils;
import com.web.browser.utils.SimpleSubscriber;

import java.io.File;

import rx.functions.Action0;

public class ScreenshotSaveSubscriber extends SimpleSubscriber<File> {

    final Action0 action;
    final BaseTab tab;

    public ScreenshotSaveSubscriber(final BaseTab tab, final Action0 action) {
        super();
        this.tab = tab;
        this.action = action;
    }

    @Override
    public void onNext(final File imageFile) {
        // Reads the tab's package-visible imageLoader field directly. The action runs only after
        // the cache is invalidated.
        tab.imageLoader.invalidate(imageFile);
        action.call();
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof CaptureIllegalStateException) {
            Logger.warn(LoggerUtils.getTabPrefix(tab.tabId) + "Error save screenshot file: " + e
                    .getMessage(), "TAB");
        } else {
            Logger.warn(LoggerUtils.getTabPrefix(tab.tabId) + "Error save screenshot file:" + e
                    .getMessage(), "TAB");
        }

    }
    
}
