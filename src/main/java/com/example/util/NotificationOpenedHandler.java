/*
 * Opening a push notification starts the app's launcher activity, using the application instance
 * held in AppController.instance.
 */
package com.example.util;

import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.pelravik.infre.teamworkstto.AppController;

/**
 * Opening a push notification opens the app's launcher screen.
 */
public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        AppController app = AppController.instance;
        // With no application instance, the tap does nothing.
        if (app == null) {
            return;
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A package with no launcher activity gives a null intent, and nothing is started.
        if (intent == null) {
            return;
        }
        // Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(intent);
    }
}
