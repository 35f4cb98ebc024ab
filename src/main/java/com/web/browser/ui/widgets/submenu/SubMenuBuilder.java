/*
 * Supplies the popup gravity for a submenu anchored to its trigger view.
 */
package com.web.browser.ui.widgets.submenu;

import android.support.annotation.NonNull;
import android.view.View;

public interface SubMenuBuilder {
    int getGravity(@NonNull View triggerView);
}
