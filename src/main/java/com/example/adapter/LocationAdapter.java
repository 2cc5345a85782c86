/*
 * Lists LocationData groups, one row per state with a round initial, the state name and the number
 * of contacts in it. Tapping a row with at least one contact opens ContactListActivity with the
 * state name and that group's contact list. If starting it fails, a toast is shown instead.
 */
package com.example.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.example.object.LocationData;
import com.pelravik.infre.teamworkstto.ContactListActivity;
import com.pelravik.infre.teamworkstto.R;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends BaseAdapter {
    /**
     * Rows shown; setLocations replaces them wholesale.
     */
    ArrayList<LocationData> locations = new ArrayList<LocationData>();
    LayoutInflater inflater;
    Context context;

    private TextDrawable.IBuilder drawableBuilder;
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;

    public LocationAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        drawableBuilder = TextDrawable.builder().round();
    }

    @Override
    public Object getItem(int position) {
        return getLocation(position);
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    public LocationData getLocation(int position) {
        return locations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView textDrawable;
        TextView nameView;
        TextView countView;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_location, null);
            holder.textDrawable = (ImageView) view.findViewById(R.id.ivTextDrawable);
            holder.nameView = (TextView) view.findViewById(R.id.tvName);
            holder.countView = (TextView) view.findViewById(R.id.tvCount);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        try {
            // The avatar uses the uppercased first letter of the state, e.g. "texas" gives "T",
            // coloured by the LocationData object; an empty or null state throws and leaves the
            // rest of the row unbound.
            TextDrawable drawable = drawableBuilder.build(String.valueOf(locations.get(i).getState().toUpperCase().charAt(0)),colorGenerator.getColor(locations.get(i)));
            holder.textDrawable.setImageDrawable(drawable);
            holder.nameView.setText(locations.get(i).getState());
            // The count is the size of the state's contact list, shown as text.
            holder.countView.setText(""+locations.get(i).getContactDatas().size());
            // Set on each bind; the click reads locations at position i when tapped, so it uses
            // whatever item sits at that index at that moment.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Empty groups ignore the tap.
                    if(locations.get(i).getContactDatas().size() > 0) {
                        try{
                            Intent intent = new Intent(context, ContactListActivity.class);
                            intent.putExtra("state", locations.get(i).getState());
                            intent.putExtra("data",locations.get(i).getContactDatas());
                            context.startActivity(intent);
                        }catch (Exception e){
                            // Any failure building or starting the intent becomes a short toast
                            // instead of a crash.
                            Toast.makeText(context, "Something went wrong, please try again later.", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Replaces the list and notifies the view so every row is rebound.
     */
    public void setLocations(List<LocationData> data) {
        try {
            locations.clear();
            locations.addAll(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
}
