/*
 * Callback the history web view invokes whenever its scroll position changes.
 */
package com.web.browser.ui.widgets;

public interface CustomOnScrollListener
{
    /**
     * Called without the old or new scroll offsets that the view receives.
     */
    void onScrolled();
}
