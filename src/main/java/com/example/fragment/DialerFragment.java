/*
 * A phone keypad tab: each key adds its character to dialedNumber, and setEditText shows the
 * digits and lists the stored contacts whose phone number starts with them. The stored contacts
 * are parsed from ContactPrefs JSON once in init. Each keystroke filters a fresh copy of that list
 * into matchedContacts, which also backs the adapter, so a tap on the list maps its position back
 * to a contact. The green button or a tapped contact starts a direct call through dial, which
 * fires only when some activity can handle the call intent.
 */
package com.example.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.example.adapter.DialerContactAdapter;
import com.example.object.ContactData;
import com.example.util.ContactPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelravik.infre.teamworkstto.MainActivity;
import com.pelravik.infre.teamworkstto.R;
import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DialerFragment extends Fragment {

    View rootView;
    /**
     * Keypad cells from fragment_dialer; buttonClick gives each one its listener.
     */
    LinearLayout key1, key2, key3, key4, key5, key6, key7, key8, key9, key0, keyStar, keyHash, callButton;
    ImageView cancelButton;
    EditText numberInput;
    ListView contactList;
    private Context context;
    private MainActivity activity;
    /**
     * Digits entered so far; the display text is set only from this value.
     */
    String dialedNumber="";
    /**
     * The contacts last given to the adapter, in adapter order, so a tapped position indexes this
     * list directly.
     */
    ArrayList<ContactData> matchedContacts;
    ArrayList<ContactData> allContacts;
    /**
     * Parsed once in init and not changed afterwards; each filter pass starts from a copy of it.
     */
    ArrayList<ContactData> savedContacts;

    DialerContactAdapter dialerAdapter;
    Type listType = new TypeToken<List<ContactData>>() {
    }.getType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_dialer, container, false);
        // An analytics failure is ignored so it cannot stop the view from being built.
        try {
            if(Fabric.isInitialized()){
                Answers.getInstance().logCustom(new CustomEvent("9. Dialer Open"));
            }
        } catch (Exception ex) {

        }
        init();
        return rootView;
    }

    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;


        if (context != null) {
            activity = (MainActivity) context;

        }
    }

    /**
     * Needs onAttach to have run first, since activity supplies the assets, the adapter context
     * and the preferences.
     */
    public void init() {

        key1 = (LinearLayout) rootView.findViewById(R.id.num_1);
        key2 = (LinearLayout) rootView.findViewById(R.id.num_2);
        key3 = (LinearLayout) rootView.findViewById(R.id.num_3);
        key4 = (LinearLayout) rootView.findViewById(R.id.num_4);
        key5 = (LinearLayout) rootView.findViewById(R.id.num_5);
        key6 = (LinearLayout) rootView.findViewById(R.id.num_6);
        key7 = (LinearLayout) rootView.findViewById(R.id.num_7);
        key8 = (LinearLayout) rootView.findViewById(R.id.num_8);
        key9 = (LinearLayout) rootView.findViewById(R.id.num_9);
        key0 = (LinearLayout) rootView.findViewById(R.id.num_0);
        keyStar = (LinearLayout) rootView.findViewById(R.id.num_star);
        keyHash = (LinearLayout) rootView.findViewById(R.id.num_hash);
        callButton = (LinearLayout) rootView.findViewById(R.id.call);
        numberInput=(EditText)rootView.findViewById(R.id.etNumber);
        // TYPE_NULL keeps the soft keyboard closed, so the text changes only through the keypad.
        numberInput.setInputType(InputType.TYPE_NULL);

        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "halvatica.ttf");

        numberInput.setTypeface(myTypeface);

        cancelButton=(ImageView)rootView.findViewById(R.id.ivCancel);

        contactList=(ListView)rootView.findViewById(R.id.listContact);
        dialerAdapter=new DialerContactAdapter(activity);
        contactList.setAdapter(dialerAdapter);

        // allContacts is replaced on the first keystroke, while savedContacts stays as the
        // unfiltered source.
        allContacts = new Gson().fromJson(ContactPrefs.getContactsJson(activity), listType);
        savedContacts = new Gson().fromJson(ContactPrefs.getContactsJson(activity), listType);

        buttonClick();
    }

    /**
     * Wires the twelve keys, the backspace image, the call button and the list. Every key listener
     * adds one character and calls setEditText, so the display and the matches update on each
     * press.
     */
    public void buttonClick()
    {

        key0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"0";

                setEditText();

            }
        });

        key1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"1";

                setEditText();

            }
        });

        key2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"2";

                setEditText();

            }
        });

        key3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"3";

                setEditText();

            }
        });

        key4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"4";

                setEditText();

            }
        });

        key5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"5";

                setEditText();

            }
        });

        key6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"6";

                setEditText();

            }
        });

        key7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"7";

                setEditText();

            }
        });

        key8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"8";

                setEditText();

            }
        });

        key9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"9";

                setEditText();

            }
        });

        keyStar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"*";

                setEditText();

            }
        });

        keyHash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialedNumber=dialedNumber+"#";

                setEditText();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                removeEdittext();

            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the displayed text, which setEditText keeps equal to dialedNumber; empty
                // input is ignored.
                String number = numberInput.getText().toString();
                if (number != null && !number.equals("") && number.length() > 0) {

                    try {

                        if (Fabric.isInitialized()) {
                            Answers.getInstance().logCustom(new CustomEvent("10. Dialer Green Button Pressed"));
                        }

                        dial(number);

                    } catch (Exception ex) {

                    }
                }

            }
        });

        contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // matchedContacts is the list last given to the adapter, so the tapped position
                // maps to the same contact.
                dial(matchedContacts.get(position).getPhonenumber());
            }
        });

    }

    /**
     * Function for initiates the phone call.
     *
     * @param value Contains a phone number for call.
     */
    private void dial(String value) {
        Intent call;
        try {
            // ACTION_CALL places the call without a confirmation screen and needs the call
            // permission; any exception, such as a denied permission, is swallowed, so a failed
            // call gives no feedback.
            call = new Intent(Intent.ACTION_CALL);
            call.setData(Uri.fromParts("tel", value, null));
            PackageManager packageManager = activity.getPackageManager();

            // Checks that some activity resolves the intent before starting it, so a device with
            // no dialer does not crash in startActivity.
            List<ResolveInfo> callContacts = packageManager.queryIntentActivities(call, PackageManager.MATCH_DEFAULT_ONLY);
            if (callContacts.size() > 0) {
                this.startActivity(call);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Example: saved numbers 5551234, 5559876 and 4441234 with 555 dialed leave the first two in
     * matchedContacts. When the stored JSON is empty, the adapter is not updated and keeps its
     * previous rows.
     */
    public void setEditText()
    {
        numberInput.setText(dialedNumber);

        matchedContacts = new ArrayList<>();
        allContacts = new ArrayList<>();
        allContacts.clear();
        if (!ContactPrefs.getContactsJson(activity).equals("")) {

            allContacts.addAll(savedContacts);

            ContactData data = new ContactData();
            data.setPhonenumber(dialedNumber);
            data.setCountryCode("");

            for (int i = 0; i < allContacts.size(); i++) {
                try {
                    // Contacts with no number are skipped; matching is a plain prefix test on the
                    // stored text, so a number is matched only as it is written in storage.
                    if (allContacts.get(i).getPhonenumber() != null && dialedNumber != null) {
                        if (allContacts.get(i).getPhonenumber().startsWith(dialedNumber)) {
                            matchedContacts.add(allContacts.get(i));
                        }
                    }
                } catch (Exception ex) {

                }
            }

            dialerAdapter.setContacts(matchedContacts);
        }
    }

    /**
     * Backspace: on an empty number it only clears the list; otherwise it drops the last character
     * and filters again, so 555 becomes 55.
     */
    public void removeEdittext()
    {
        int length= dialedNumber.length();
        if(length==0)
        {
            matchedContacts = new ArrayList<>();
            dialerAdapter.setContacts(matchedContacts);
        }else{
            dialedNumber=dialedNumber.substring(0,dialedNumber.length()-1);
            setEditText();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu){
        // The refresh menu item stays hidden while this tab is shown.
        menu.findItem(R.id.nav_refresh).setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 22 with an OK result switches the host to tab index 2.
        if (resultCode == Activity.RESULT_OK && requestCode == 22) {

            ((MainActivity) getActivity()).selectTab(2);

        }

    }
}
