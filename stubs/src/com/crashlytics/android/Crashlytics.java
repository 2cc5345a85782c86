// Stand-in for Crashlytics (com.crashlytics.android, crash reporting); it is not that library.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
