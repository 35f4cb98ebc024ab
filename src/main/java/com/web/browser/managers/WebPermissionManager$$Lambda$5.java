package com.web.browser.managers;

import rx.functions.Action1;

final class WebPermissionManager$$Lambda$5 implements Action1 {

    private static final WebPermissionManager$$Lambda$5 INSTANCE = new WebPermissionManager$$Lambda$5();

    private WebPermissionManager$$Lambda$5() {

    }

    public static Action1 create() {
        return INSTANCE;
    }

    @Override
    public void call(Object obj) {
        Logger.error(new LogException("Error of clearing permissions", (Throwable) obj), "DB");
    }
}
