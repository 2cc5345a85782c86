// Stand-in for the Android support library's ActivityCompat: hands on to the framework android.content.Context permission check.
package android.support.v4.app;

import android.content.Context;
import android.os.Process;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    protected ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
