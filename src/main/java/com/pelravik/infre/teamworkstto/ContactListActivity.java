/*
 * Shows one state's contacts in a list with letter sections. The contacts and the state name
 * arrive in the intent. A background task sorts the contacts by name, rewrites each non-empty
 * timestamp as relative text in the device's zone, and records the first index of each initial.
 * Its UI-thread completion step then wraps ContactLocationAdapter in a SectionedListAdapter built
 * from those indices. Separately, each launch randomly either loads an interstitial ad or, with a
 * smaller chance, opens a review prompt after a delay.
 */
package com.pelravik.infre.teamworkstto;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.adapter.ContactLocationAdapter;
import com.example.object.ContactData;
import com.example.object.CountryData;
import com.example.sectionedlistview.SectionedListAdapter;
import com.example.util.AdLoadListener;
import com.example.util.ReviewPrompt;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class ContactListActivity extends AppCompatActivity{

    /**
     * The serializable "data" extra; LoadContactsTask sorts this list in place and overwrites each
     * non-empty time with display text.
     */
    ArrayList<ContactData> contacts;
    ListView contactList;
    Toolbar toolbar;
    ProgressBar progressBar;
    ContactLocationAdapter adapter;
    public LoadContactsTask loadTask;
    String state;
    /**
     * Parallel to sectionPositions: entry i is a section letter, and sectionPositions entry i is
     * the sorted index where that letter first appears. For names Amy, Ann and Bob this gives [A,
     * B] and [0, 2].
     */
    ArrayList<String> sectionLetters;
    ArrayList<Integer> sectionPositions;

    Type countryListType = new TypeToken<List<CountryData>>() {}.getType();
    Gson gson = new Gson();
    Type contactListType = new TypeToken<List<ContactData>>() {}.getType();

    String[] monthNames = new String[]{"Jan", "Feb", "Mar", "Apr", "May", "Jun", "July", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Filled in onPostExecute from the two parallel lists and then converted to the array that the
     * sectioned adapter takes.
     */
    private ArrayList<SectionedListAdapter.Section> sectionItems = new ArrayList<>();
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactlist);

        contacts = (ArrayList<ContactData>) getIntent().getSerializableExtra("data");

        initViews();

    }

    public void initViews(){
        state = getIntent().getStringExtra("state");

        toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The title shows the state name with the contact count, e.g. a state "Ohio" with three
        // contacts gives "Ohio (3)".
        getSupportActionBar().setTitle(state+" ("+contacts.size()+")");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        contactList = (ListView)findViewById(R.id.locationList);
        progressBar = (ProgressBar)findViewById(R.id.pb_loading);
        adapter = new ContactLocationAdapter(ContactListActivity.this,state);

        loadTask = new LoadContactsTask();
        // On Honeycomb and later, AsyncTask.execute runs tasks one at a time, so the thread pool
        // executor is used to keep this load from queuing behind other tasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        else
            loadTask.execute(new Void[0]);
        Random random = new Random();
        // nextInt(3) yields 0, 1 or 2. A 1 loads an ad (1 in 3); otherwise a second draw of 1
        // shows the review prompt after 1000 ms (2 in 9 overall). Both never happen on one launch.
        int number = random.nextInt(3);
        Log.e("call_hystory_main","contactkist"+number);
        if(number==1){
            showInterstitialAd();
        }else{
            int numberR = random.nextInt(3);
            if(numberR==1){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new ReviewPrompt(ContactListActivity.this).show();
                    }
                },1000);
            }
        }
    }

    public class LoadContactsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try{
                progressBar.setVisibility(View.VISIBLE);
            }catch(Exception e){}
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The lists are recreated on each run, so only this run's sections are read by
            // onPostExecute.
            sectionLetters = new ArrayList<>();
            sectionPositions = new ArrayList<>();

            if(contacts!=null && contacts.size()>0){

                Collections.sort(contacts, new Comparator<ContactData>() {
                    @Override
                    public int compare(ContactData first, ContactData second) {
                        // If comparing the names throws, the pair is ordered with the first
                        // contact ahead of the second (-1).
                        int result = -1;
                        try{
                            result = first.getName().compareToIgnoreCase(second.getName());
                        }catch (Exception e){}

                        return result;
                    }
                });

                for(int i=0; i<contacts.size(); i++){

                    // Times are converted from GMT-04:00 to the device zone and then replaced by
                    // relative text. If conversion fails, the fallback "00-00-0000 00:00" has no
                    // seconds and fails to parse here, so the raw time is left unchanged.
                    if(!contacts.get(i).getTime().equals("")){
                        String convertedTime = convertTimeZone(contacts.get(i).getTime());
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date convertedDate = sdf.parse(convertedTime);
                            contacts.get(i).setTime(formatTimeAgo(convertedDate));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        Log.e("time",""+convertedTime);
                    }

                    try{
                        // The list is sorted case-insensitively, so all names sharing an
                        // uppercased initial are contiguous, and the first index seen marks the
                        // section start. A name that throws here, such as an empty one, gets no
                        // new section.
                        String sectionLetter = contacts.get(i).getName().substring(0,1).toUpperCase();

                        if(!sectionLetters.contains(sectionLetter)){
                            sectionLetters.add(sectionLetter);
                            sectionPositions.add(i);
                        }
                    }catch(Exception e){}

                }

            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {super.onProgressUpdate(values);}

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the background step, so views and adapters can be
            // touched here.
            progressBar.setVisibility(View.GONE);

            adapter.setContacts(contacts);

            for(int i=0; i<sectionPositions.size(); i++){
                // Pairs each start index with its letter; the sectioned adapter draws
                // list_item_header rows at those positions.
                sectionItems.add(new SectionedListAdapter.Section(sectionPositions.get(i), sectionLetters.get(i)));
            }

            SectionedListAdapter sectionedAdapter = new SectionedListAdapter(getApplicationContext(), adapter, R.layout.list_item_header, R.id.header);
            sectionedAdapter.setSections(sectionItems.toArray(new SectionedListAdapter.Section[0]));
            contactList.setAdapter(sectionedAdapter);
        }
    }

    /**
     * Reads the time as a fixed GMT-04:00 offset with no daylight shift and formats it in the
     * device's default zone. For example, 12:00:00 there becomes 16:00:00 on a UTC device. Any
     * failure returns "00-00-0000 00:00".
     */
    private String convertTimeZone(String time){
        Date convertedDate = null;
        String convertedTime="00-00-0000 00:00";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf.setTimeZone(TimeZone.getTimeZone("GMT-04:00"));
            convertedDate = sdf.parse(time);
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            sdf2.setTimeZone(TimeZone.getDefault());
            convertedTime = sdf2.format(convertedDate);
            Log.e("our daTE",""+convertedTime);
        } catch (Exception e) {
            convertedTime="00-00-0000 00:00";
        }

        return convertedTime;
    }

    public String formatTimeAgo(Date date) {
        String output = null;
        Date curDate = new Date();

        try {
            // Elapsed milliseconds from the date to now. second, minute and hour are remainders
            // within their larger unit, and day counts whole elapsed days.
            long duration = curDate.getTime() - date.getTime();

            long second = (duration / 1000) % 60;
            long minute = (duration / (1000 * 60)) % 60;
            long hour = (duration / (1000 * 60 * 60)) % 24;
            long day = (duration / (1000 * 60 * 60 * 24));

            // More than two full days shows the date and a 12-hour time with unpadded fields, so
            // 9:05:07 PM prints as 9:5:7 PM.
            if(day>1) {
                Calendar now = Calendar.getInstance();
                now.setTime(date);
                String dayOfMonth = "" + now.get(Calendar.DAY_OF_MONTH);
                String year = "" + now.get(Calendar.YEAR);
                // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12 to match the 12-hour clock.
                String hours = "" + (now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR));
                String sec = "" + now.get(Calendar.SECOND);
                String min = "" + now.get(Calendar.MINUTE);
                String amPm = now.get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM";
                output = dayOfMonth + "/" + (now.get(Calendar.MONTH) + 1) + "/" + year + " " + hours + ":" + min + ":" + sec + " " + amPm;
            }else if(day==1){

                // Any gap of 24 to 48 hours counts as Yesterday, whatever the calendar day.
                output = "Yesterday";

            }else if(hour>0) {
                // Only the largest nonzero unit is shown, so a gap of 3 hours 20 minutes reads "3
                // hour ago".
                output = hour+" hour ago";
            }else if(minute>0){
                output = minute+" minute ago";
            }else{
                output = second+" second ago";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public void showInterstitialAd(){
        // A new ad object is created for each call and loaded at once; it is shown from the
        // listener only after the load completes.
        interstitialAd = new InterstitialAd(getApplicationContext());
        interstitialAd.setAdUnitId(getResources().getString(R.string.intersial_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        interstitialAd.setAdListener(new AdLoadListener(getApplicationContext()) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The isLoaded check keeps show() from being called on an ad that is not ready.
                if(interstitialAd.isLoaded()){
                    interstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });
    }
}
