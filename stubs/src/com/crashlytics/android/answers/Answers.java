// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, event logging); it is not that library.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static final Answers INSTANCE = new Answers();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "Custom event: " + event.getCustomType());
    }
}
