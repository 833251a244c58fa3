package com.privarex.init;

import android.app.Application;
import android.content.Context;

/**
 * Hands the application context to the components that keep one for later use.
 */
public class ContextInitializer {
    private static Context context;

    public void init(Application application) {
        context = application.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
