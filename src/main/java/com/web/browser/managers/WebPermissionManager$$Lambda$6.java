package com.web.browser.managers;

import rx.functions.Action1;

final class WebPermissionManager$$Lambda$6 implements Action1 {

    private static final WebPermissionManager$$Lambda$6 INSTANCE = new WebPermissionManager$$Lambda$6();

    private WebPermissionManager$$Lambda$6() {

    }

    public static Action1 create() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            Logger.debug("Permissions cleared", "DB");
        }
    }
}
