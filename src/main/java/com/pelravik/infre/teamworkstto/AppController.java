/*
 * Application subclass that keeps a static reference to itself, starts Crashlytics through Fabric,
 * and initializes OneSignal push notifications when the process starts.
 */
package com.pelravik.infre.teamworkstto;

import android.app.Application;

import io.fabric.sdk.android.Fabric;

import com.crashlytics.android.Crashlytics;
import com.example.util.NotificationOpenedHandler;
import com.onesignal.OneSignal;

public class AppController extends Application{
    public static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Fabric.with(this, new Crashlytics());
        // With None, notifications that arrive while the app is in the foreground show no alert;
        // taps are routed to NotificationOpenedHandler.
        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .setNotificationOpenedHandler(new NotificationOpenedHandler()).init();
    }
}
