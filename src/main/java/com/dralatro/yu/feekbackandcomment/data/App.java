package com.dralatro.yu.feekbackandcomment.data;

import android.content.Context;

/**
 * The library's application context, set by the app at start and by the library's screens.
 */
public class App {

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }
}
