package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelravik.infre.teamworkstto.R;

/**
 * Four fixed welcome pages, each showing one image.
 */
public class WelcomePagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    int[] imageResIds = {
            R.drawable.iv_welcome_one,
            R.drawable.iv_welcome_two,
            R.drawable.iv_welcome_three,
            R.drawable.iv_welcome_four
    };

    public WelcomePagerAdapter(Activity activity) {
        this.context = activity;
    }

    @Override
    public int getCount() {
        return imageResIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so identity is enough.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Not attached on inflate because it is added to the container below. destroyItem removes
        // that same view.
        View view = inflater.inflate(R.layout.list_item_welcome_sliding, container, false);

        ImageView ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
        ivPhoto.setImageResource(imageResIds[position]);

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
