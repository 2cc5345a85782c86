/*
 * Feeds a list view with app entries: setApps replaces the backing list and notifies the view, and
 * getView binds each row's name and remote icon and makes a tap open that app's store page. Rows
 * are recycled through a holder kept in the view's tag.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.example.object.AppData;
import com.pelravik.infre.teamworkstto.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter{

	ArrayList<AppData.AppDataInfo> apps = new ArrayList<AppData.AppDataInfo>();
	LayoutInflater inflater;
	Activity activity;
	public AppListAdapter(Activity context){
		super();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = context;
	}
	
	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(final int position) {
		return getApp(position);
	}

	public AppData.AppDataInfo getApp(int index) {
		return apps.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AppViewHolder holder;
		if (convertView == null) {
			holder = new AppViewHolder();
			// A recycled row already carries its holder in the tag, so inflating and view lookups
			// happen only for newly created rows.
			convertView = inflater.inflate(R.layout.list_item_app, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
			holder.name = (TextView) convertView.findViewById(R.id.tvAppName);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}
		try {
			holder.name.setText(apps.get(position).app_name);
			Log.e("file path", ""+apps.get(position).app_icon);
			// The stored icon value is prefixed with "http:", so it must hold the remainder of the
			// URL after the scheme.
			Picasso.with(activity).load("http:"+apps.get(position).app_icon).into(holder.icon);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read when the tap happens, so the package comes from
					// whatever entry sits at that index at that moment.
					String appPackageName = apps.get(position).app_package_name;
					String url = "https://play.google.com/store/apps/details?id="+appPackageName;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					activity.startActivity(i);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	class AppViewHolder {
		TextView name;
		ImageView icon;
	}

	public void setApps(List<AppData.AppDataInfo> data ){
		try {
			// If data is null, addAll throws after the list was already cleared; the exception is
			// printed and the view is still notified, now with an empty list.
			apps.clear();
			apps.addAll(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}
	
}
