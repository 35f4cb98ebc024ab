/*
 * Holds the App passed at construction and hands it out as the Application.
 */
package com.web.browser.di.modules;

import android.app.Application;

import com.web.browser.App;

import javax.inject.Singleton;

/**
 * Module providing the application
 */
public class AppModule {

    private final App app;

    public AppModule(App app) {
        this.app = app;
    }

    @Singleton
    public Application provideApplication() {
        return app;
    }
}
