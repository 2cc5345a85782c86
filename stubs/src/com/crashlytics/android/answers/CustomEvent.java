// Stand-in for Crashlytics Answers (com.crashlytics.android.answers, event logging); it is not that library.
package com.crashlytics.android.answers;

public class CustomEvent {
    private final String customType;

    public CustomEvent(String customType) {
        this.customType = customType;
    }

    public String getCustomType() {
        return customType;
    }
}
