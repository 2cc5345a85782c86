// Stand-in for the Android support library's v4 Fragment: hands on to the framework android.app.Fragment.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
