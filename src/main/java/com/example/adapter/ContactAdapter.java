/*
 * Binds a list of ContactData to swipeable contact rows. Each row shows the name, an optional SIM
 * name, a state/country line, a time text, and either a Picasso-loaded photo or a coloured
 * initial. getView fills a new or recycled row through a ViewHolder, then installs a touch
 * listener that drags the row: a long right swipe calls the contact, a long left swipe messages
 * it, and a quick tap opens SearchResultActivity. setContacts stores both the displayed list and a
 * snapshot. filterContacts rebuilds the displayed list from that snapshot by name and hands the
 * result to the attached ContactsFragment, so setContacts and setContactsFragment must run before
 * any filtering.
 */
package com.example.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;
import com.example.fragment.ContactsFragment;
import com.example.object.ContactData;
import com.example.util.PhoneActions;
import com.pelravik.infre.teamworkstto.R;
import com.pelravik.infre.teamworkstto.SearchResultActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ContactAdapter extends BaseAdapter{
    /**
     * Rows currently displayed; getCount, getView and the touch listeners read it, and
     * filterContacts clears and refills it in place.
     */
    ArrayList<ContactData> contacts = new ArrayList<ContactData>();
    /**
     * Full list as of the last setContacts call and the base every filter pass searches;
     * updateContacts does not touch it, and it stays null until setContacts runs.
     */
    private ArrayList<ContactData> filteredContacts;
    String[] months = {"Jan", "Feb", "Mar", "Apr","May","Jun","July","Aug","Sep","Oct","Nov","Dec"};
    LayoutInflater inflater;
    Activity activity;
    ContactsFragment contactsFragment;
    /**
     * Round text-avatar builder created once in the constructor and reused for every row that has
     * no photo.
     */
    private TextDrawable.IBuilder drawableBuilder;
    /**
     * Material palette keyed on the contact object, so a given ContactData instance maps to the
     * same colour on every rebind.
     */
    private ColorGenerator colorGenerator  = ColorGenerator.MATERIAL;

    /**
     * The activity supplies the inflater, the Picasso context and the context for starting calls,
     * messages and SearchResultActivity.
     */
    public ContactAdapter(Activity activity) {
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        drawableBuilder = TextDrawable.builder().round();
    }

    /**
     * Must be set before filterContacts, which reports each filtered list to this fragment.
     */
    public void setContactsFragment(ContactsFragment contactsFragment) {
        this.contactsFragment = contactsFragment;
    }

    @Override
    public Object getItem(int position) {
        return getContact(position);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    /**
     * Indexes the displayed list, so a position that was valid before a filter may point at
     * another contact or be out of range afterwards.
     */
    public ContactData getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across filtering or data changes.
        return position;
    }

    /**
     * Caches the row's child views in the view tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        ImageView textDrawable;
        ImageView profileImage;
        TextView nameView;
        TextView locationView;
        TextView timeView;
        TextView simNameView;
        LinearLayout locationLayout;
        RelativeLayout centerLayout,callLayout,messageLayout;
    }

    /**
     * Binds row i; every field is rewritten on each call because a recycled row still shows the
     * previous contact's values.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated without a parent, so the list supplies the layout params when it attaches
            // the row.
            view = inflater.inflate(R.layout.list_item_contact, null);

            holder.textDrawable = (ImageView) view.findViewById(R.id.ivTextDrawable);
            holder.profileImage = (ImageView) view.findViewById(R.id.ivProfile);
            holder.nameView = (TextView) view.findViewById(R.id.tvName);
            holder.locationView = (TextView) view.findViewById(R.id.tvLocation);
            holder.timeView= (TextView) view.findViewById(R.id.tvTime);
            holder.simNameView = (TextView) view.findViewById(R.id.tvSimName);
            holder.locationLayout = (LinearLayout) view.findViewById(R.id.lout_location);
            holder.centerLayout = (RelativeLayout) view.findViewById(R.id.mainCenterLayout);
            holder.callLayout = (RelativeLayout) view.findViewById(R.id.callLayout);
            holder.messageLayout = (RelativeLayout) view.findViewById(R.id.msgLayout);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Any exception while binding is printed and the remaining fields are left as they were,
        // so a recycled row can keep parts of an earlier contact.
        try {
            holder.nameView.setText(contacts.get(i).getName());
            // A null or empty SIM name hides the view entirely instead of leaving a blank line.
            if(contacts.get(i).getSimname() == null || contacts.get(i).getSimname().equals("")){
                holder.simNameView.setVisibility(View.GONE);
            }else{
                holder.simNameView.setVisibility(View.VISIBLE);
                holder.simNameView.setText(contacts.get(i).getSimname());
            }
            try {
                if (contacts.get(i).getName().equalsIgnoreCase("Alex Sample"));
                // Every branch renders the same text: the country alone when it is "Not
                // Determine", otherwise "state,country" (for example "Ontario,Canada"); the
                // location field itself is never displayed here.
                if(contacts.get(i).getLocation() != null) {
                    if (contacts.get(i).getLocation().equals("")) {
                        if(contacts.get(i).getCountry().equals("Not Determine")){
                            holder.locationView.setText(contacts.get(i).getCountry());
                        }else {
                            holder.locationView.setText(contacts.get(i).getState() + "," + contacts.get(i).getCountry());
                        }
                    } else {
                        if(contacts.get(i).getCountry().equals("Not Determine")){
                            holder.locationView.setText(contacts.get(i).getCountry());
                        }else {
                            holder.locationView.setText(contacts.get(i).getState() + "," + contacts.get(i).getCountry());
                        }
                    }
                }else{
                    if(contacts.get(i).getCountry().equals("Not Determine")){
                        holder.locationView.setText(contacts.get(i).getCountry());
                    }else {
                        holder.locationView.setText(contacts.get(i).getState() + "," + contacts.get(i).getCountry());
                    }
                }
            }catch (Exception e){
                // A null country or any other failure in the branches above falls back to the
                // fixed "Not Determine" label.
                holder.locationView.setText("Not Determine");
            }
            // Shown raw here; only the tap intent converts the time through formatDate. A null
            // time throws and is caught by the outer handler.
            if(!(contacts.get(i).getTime().equals("")))
            {
                holder.timeView.setText(contacts.get(i).getTime());
            }
            else{
                holder.timeView.setText("");
            }
            // No photo id means a round avatar with the uppercased first letter, e.g. "maria"
            // gives "M"; an empty name makes charAt(0) throw into the outer handler.
            if (contacts.get(i).getPhotoId() == null || contacts.get(i).getPhotoId().equals("")) {
                holder.profileImage.setVisibility(View.GONE);
                holder.textDrawable.setVisibility(View.VISIBLE);
                TextDrawable drawable = drawableBuilder.build(String.valueOf(contacts.get(i).getName().toUpperCase().charAt(0)), colorGenerator.getColor(contacts.get(i)));
                holder.textDrawable.setImageDrawable(drawable);
            }
            else {
                holder.textDrawable.setVisibility(View.GONE);
                holder.profileImage.setVisibility(View.VISIBLE);
                // Picasso loads the photo id as a URI or path asynchronously into the ImageView.
                Picasso.with(activity).load(contacts.get(i).getPhotoId()).into(holder.profileImage);
            }
            // Re-attached on every bind so the listener captures this row's contact, not the one
            // the recycled view last showed.
            setupSwipeListener(holder,contacts.get(i));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Replaces the view's layout params with new wrap-content RelativeLayout params, so any rules
     * or sizes the view had before are dropped, not merged.
     */
    public void setViewMargins(View view,int left,int top,int right,int bottom){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(left,top,right,bottom);
        view.setLayoutParams(params);
    }
    /**
     * Each row gets its own listener whose drag state lives in the anonymous class fields, so rows
     * never share a drag in progress.
     */
    private void setupSwipeListener(final ViewHolder holder,final ContactData contact) {
        final RelativeLayout touchView = holder.centerLayout;
        final RelativeLayout callLayout = holder.callLayout;
        final RelativeLayout messageLayout = holder.messageLayout;
        // Padding is captured at bind time and used as the rest position that the release branch
        // restores.
        final int bottom = touchView.getPaddingBottom();
        final int top = touchView.getPaddingTop();
        final int left = touchView.getPaddingLeft();
        final int right = touchView.getPaddingRight();
        touchView.setOnTouchListener(new View.OnTouchListener() {
            private int startX = 0;
            private int currentX = 0;
            private int deltaX = 0;
            public long touchStartTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A new gesture starts from zero offset and records the press time used for tap
                // detection.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deltaX = 0;
                    startX = (int) event.getRawX();
                    currentX = (int) event.getRawX();
                    touchStartTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Swipe thresholds are tested on the last MOVE offset: more than 180 px right
                    // calls, more than 180 px left messages, and anything smaller is not a swipe.
                    boolean swiped = deltaX > 180 || deltaX < -180;
                    if (deltaX > 180) {
                        PhoneActions.call(activity, contact.getPhonenumber());
                    }
                    if (deltaX < -180) {
                        PhoneActions.sendMessage(activity, contact.getPhonenumber());
                    }
                    // Cleared so the next gesture does not inherit this offset.
                    startX = 0;
                    currentX = 0;
                    deltaX = 0;
                    if (holder != null) {
                        if(deltaX == 0){
                            // Restores the padding captured at bind, collapses both action panels
                            // to zero width and clears the negative right margin applied while
                            // dragging.
                            touchView.setPadding(left, top, right, bottom);
                            callLayout.getLayoutParams().width = 0;
                            messageLayout.getLayoutParams().width = 0;
                            setViewMargins(touchView,0,0,0,0);
                        }
                        if (deltaX > 20) {
                            callLayout.getLayoutParams().width = deltaX;
                        }
                        if (deltaX < -20) {
                            messageLayout.getLayoutParams().width = deltaX;
                        }
                        if (deltaX != 0) {
                            touchView.setPadding(deltaX, top, right, bottom);
                            callLayout.getLayoutParams().width = deltaX;
                            callLayout.getLayoutParams().height = touchView.getHeight();
                        }
                    }
                    // CANCEL only resets the row; a tap is recognised only on UP.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        long currentTime = System.currentTimeMillis();
                        long elapsedTime = currentTime - touchStartTime;
                        // A tap is an UP within 250 ms of DOWN that did not pass the swipe
                        // threshold, so a quick 100 px drag still opens the details.
                        if (elapsedTime < 250 && !swiped) {
                            Intent intent = new Intent(activity, SearchResultActivity.class);
                            // Prefixing with "" turns each value into a String extra, so a null
                            // field arrives as the text "null".
                            intent.putExtra("phonenum", "" + contact.getPhonenumber());
                            intent.putExtra("name", "" + contact.getName());
                            intent.putExtra("simname", "" + contact.getSimname());
                            intent.putExtra("lat", contact.getLat());
                            intent.putExtra("code",contact.getCountryCode());
                            intent.putExtra("longi", contact.getLongi());
                            intent.putExtra("location", "" +contact.getLocation());
                            intent.putExtra("country", "" + contact.getCountry());
                            intent.putExtra("state", "" + contact.getState());
                            intent.putExtra("contactId","" + contact.getContactID());
                            intent.putExtra("photo", "" + contact.getPhotoId());
                            // A non-empty time is converted by formatDate; an empty time is passed
                            // on as the empty string.
                            if(!contact.getTime().equals("")) {
                                intent.putExtra("time", ""+formatDate(contact.getTime()));
                            }else{
                                intent.putExtra("time", contact.getTime());
                            }
                            activity.startActivity(intent);
                        }
                    }

                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // rawX is screen-relative, so the offset is unaffected by the row moving under
                    // the finger.
                    currentX = (int) event.getRawX();
                    deltaX = (currentX - startX);
                    // Offsets past 160 px in either direction are still stored for the release
                    // check but stop moving the row, so the drawn drag stays at the last in-range
                    // position.
                    if(deltaX == 0 || (deltaX>160) || (deltaX< -160))
                        return true;
                    // A right drag of e.g. 100 px insets the content by 100 px, widens the call
                    // panel to 100 px at the row's height and pulls the right margin to -100.
                    if (deltaX > 20) {
                        touchView.setPadding(deltaX, top, right, bottom);
                        callLayout.getLayoutParams().width = deltaX;
                        callLayout.getLayoutParams().height = touchView.getHeight();
                        setViewMargins(touchView,0,0,-deltaX,0);

                    }
                    // A left drag has a negative offset, so the message panel width uses -deltaX
                    // to stay positive.
                    if (deltaX < -20) {
                        touchView.setPadding(deltaX, top, right, bottom);
                        messageLayout.getLayoutParams().width = -deltaX;
                        messageLayout.getLayoutParams().height = touchView.getHeight();
                        setViewMargins(touchView,0,0,-deltaX,0);

                    }
                }

                // Returning true consumes every event, so the row's own click handling never runs
                // and the tap path above is the only way to open details.
                return true;
            }
        });
    }
    /**
     * Reads the time as yyyy-MM-dd HH:mm:ss in GMT-04:00 and rewrites it in the same pattern in
     * GMT+05:30, nine and a half hours later: 10:00:00 becomes 19:30:00, and late evening times
     * roll to the next day. If parsing fails, the fixed placeholder is returned.
     */
    private String formatDate(String dateFormat){
        String newDateFormat = "00-00-0000 00:00";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            Date date = sdf.parse(dateFormat);
            SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            newFormat.setTimeZone(TimeZone.getTimeZone("GMT+05:30"));
            newDateFormat = newFormat.format(date);
            Log.e("our daTE",""+newDateFormat);
        }catch(Exception ee){
        }
        return newDateFormat;
    }

    /**
     * Replaces the displayed rows and takes a fresh snapshot for filtering; both are new lists, so
     * filtering never alters the list passed in.
     */
    public void setContacts(List<ContactData> data) {
        try {
            contacts.clear();
            contacts.addAll(data);

            filteredContacts = new ArrayList<ContactData>();
            filteredContacts.addAll(contacts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces only the displayed rows; the filter snapshot keeps the list from the last
     * setContacts, so a later filter searches that older data.
     */
    public void updateContacts(List<ContactData> data) {
        try {
            contacts.clear();
            contacts.addAll(data);
        } catch (Exception e) {
            Log.d("MainContactAdapter"," data :- "+ e.getMessage());
            e.printStackTrace();
        }
        notifyDataSetChanged();
    }
    /**
     * Case-insensitive substring match on the name using the default locale, e.g. "an" keeps
     * "Daniel" and "ANNA"; an empty query restores the whole snapshot. Throws if setContacts has
     * never run, because the snapshot is still null.
     */
    public void filterContacts(String s) {
        String searchText = s.toLowerCase(Locale.getDefault());
        contacts.clear();
        if (searchText.length() == 0) {
            contacts.addAll(filteredContacts);
        } else {
            for (ContactData contact : filteredContacts) {
                if (contact.getName().toLowerCase(Locale.getDefault()).contains(searchText)) {
                    contacts.add(contact);
                }
            }
        }
        notifyDataSetChanged();
        // The fragment receives the adapter's own list object, so later filtering changes what it
        // holds.
        contactsFragment.refreshContactList(contacts);
    }
}
