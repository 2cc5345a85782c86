package com.pelravik.infre.teamworkstto;

import android.app.Application;

import b.a.a.a.c;

import com.crashlytics.android.Crashlytics;
import com.example.util.NotificationOpenedHandler;
import com.onesignal.x;

public class AppController extends Application{
    public static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        c.a(this, new Crashlytics());
        x.a(this).a(x.h.None).a();
        x.a(this).a(new NotificationOpenedHandler()).a();
    }
}
