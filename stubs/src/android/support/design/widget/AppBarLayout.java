// Stand-in for the Android support design library's AppBarLayout: hands on to the framework android.widget.LinearLayout (vertical).
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class AppBarLayout extends LinearLayout {

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Unlike the library, which rejects any orientation but vertical, this stub allows later
        // changes.
        setOrientation(VERTICAL);
    }
}
