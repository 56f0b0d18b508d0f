package de.jaltavik.mobile.android.base.application;

import android.content.Context;

/**
 * Holds the application context for the lifetime of MainApplication.
 */
public class ApplicationManager {

    public final Context context;

    public ApplicationManager(Context context) {
        this.context = context;
    }
}
