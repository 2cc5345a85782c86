// Stand-in for the Android support library's PagerAdapter: makes and drops the page views that ViewPager (a framework FrameLayout) shows.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * The library gives this and destroyItem default bodies that throw; this stub makes both
     * abstract.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract void destroyItem(ViewGroup container, int position, Object object);
}
