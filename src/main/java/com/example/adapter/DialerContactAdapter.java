package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;
import com.example.object.ContactData;
import com.pelravik.infre.teamworkstto.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for calls and contacts: each row shows the name, carrier (sim) name, location and
 * time, plus either the contact's photo or a round tile with the name's first letter.
 */
public class DialerContactAdapter extends BaseAdapter {

    ArrayList<ContactData> contacts = new ArrayList<>();
    LayoutInflater inflater;
    Activity activity;
    private TextDrawable.IBuilder textDrawableBuilder;
    private ColorGenerator colorGenerator = ColorGenerator.MATERIAL;
    String[] months = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};

    public DialerContactAdapter(Activity activity) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        // round() makes every letter tile a circle; this one builder is shared by all rows.
        textDrawableBuilder = TextDrawable.builder().round();
    }

    class ContactViewHolder {
        ImageView textDrawableImage;
        ImageView profileImage;
        TextView nameText, locationText, timeText, simNameText;
        LinearLayout locationLayout;

    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    public ContactData getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever setContacts replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;
        // Rows are recycled: views are looked up once per inflated row and kept in its tag. Every
        // field below must be set on each call, in both branches, or a reused row keeps the
        // previous contact's values.
        if (convertView == null) {
            holder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.list_item_contact, null);
            holder.textDrawableImage = (ImageView) convertView.findViewById(R.id.ivTextDrawable);
            holder.profileImage = (ImageView) convertView.findViewById(R.id.ivProfile);
            holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
            holder.locationText = (TextView) convertView.findViewById(R.id.tvLocation);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
            holder.simNameText = (TextView) convertView.findViewById(R.id.tvSimName);
            holder.locationLayout = (LinearLayout) convertView.findViewById(R.id.lout_location);
            convertView.setTag(holder);
        } else
            holder = (ContactViewHolder) convertView.getTag();

        // Any exception here is only logged, and the fields not yet set keep whatever the recycled
        // row showed before.
        try {

            holder.nameText.setText(contacts.get(position).getName());

            if (contacts.get(position).getSimname() != null && !contacts.get(position).getSimname().equals("")) {
                holder.simNameText.setVisibility(View.VISIBLE);
                holder.simNameText.setText(contacts.get(position).getSimname());
            } else {
                holder.simNameText.setVisibility(View.GONE);
            }

            // An empty location falls back to "state,country", or to the country alone when it is
            // CallerInfoClient.NOT_DETERMINE.
            if (contacts.get(position).getLocation().equals("")) {
                if (contacts.get(position).getCountry().equals("Not Determine")) {
                    holder.locationText.setText(contacts.get(position).getCountry());
                } else {
                    holder.locationText.setText(contacts.get(position).getState() + "," + contacts.get(position).getCountry());
                }
            } else {
                holder.locationText.setText(contacts.get(position).getLocation());
            }

            if (!contacts.get(position).getTime().equals("")) {
                holder.timeText.setText(contacts.get(position).getTime());
            } else {
                holder.timeText.setText("");
            }

            if (contacts.get(position).getPhotoId() != null && !contacts.get(position).getPhotoId().equals("")) {
                holder.textDrawableImage.setVisibility(View.GONE);
                holder.profileImage.setVisibility(View.VISIBLE);
                Picasso.with(activity).
                        load(contacts.get(position).getPhotoId()).
                        into(holder.profileImage);
            } else {
                holder.profileImage.setVisibility(View.GONE);
                holder.textDrawableImage.setVisibility(View.VISIBLE);
                // The colour is picked from the ContactData object itself, so a row keeps its
                // colour only while that object's hash stays the same.
                TextDrawable txtDraw = textDrawableBuilder.build(String.valueOf(contacts.get(position).getName().toUpperCase().charAt(0)), colorGenerator.getColor(contacts.get(position)));
                holder.textDrawableImage.setImageDrawable(txtDraw);
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }

        return convertView;
    }

    /**
     * Copies into the adapter's own list, so later changes to the caller's list show only after
     * another setContacts. A null list is caught after clear(), which leaves the adapter empty.
     */
    public void setContacts(List<ContactData> contacts) {
        try {
            this.contacts.clear();
            this.contacts.addAll(contacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

}
