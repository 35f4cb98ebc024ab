package com.web.browser.managers;

import rx.functions.Action1;

final class WebPermissionManager$$Lambda$4 implements Action1 {

    private final WebPermissionManager manager;

    private WebPermissionManager$$Lambda$4(WebPermissionManager webPermissionManager) {
        manager = webPermissionManager;
    }

    public static Action1 create(WebPermissionManager webPermissionManager) {
        return new WebPermissionManager$$Lambda$4(webPermissionManager);
    }

    @Override
    public void call(Object obj) {
        manager.allowed.clear();
        manager.denied.clear();
    }
}
