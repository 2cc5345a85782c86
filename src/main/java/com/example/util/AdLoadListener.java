/*
 * An ad listener that keeps a context for subclasses and logs load results under one tag.
 */
package com.example.util;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * The ad listener the screens' ad listeners extend: keeps the context and logs.
 */
public class AdLoadListener extends AdListener {
    private static final String TAG = "AdLoadListener";

    /**
     * Stored for subclasses.
     */
    protected Context context;

    public AdLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAdLoaded() {
        // The base method is called first so its behaviour is kept before logging.
        super.onAdLoaded();
        Log.d(TAG, "Ad loaded");
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        // The error code is logged as given, without translation.
        Log.d(TAG, "Ad failed to load :- " + errorCode);
    }
}
