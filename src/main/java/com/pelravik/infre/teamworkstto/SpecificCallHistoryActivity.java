/*
 * Lists the calls of one number, passed as the "num" extra, which also titles the toolbar; the
 * back arrow finishes the activity. Every call log row is read newest first and kept when its
 * digits match. Kept rows are converted by CallHistoryFragment.readCall and shown through a
 * CallLogAdapter.
 */
package com.pelravik.infre.teamworkstto;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.example.adapter.CallLogAdapter;
import com.example.fragment.CallHistoryFragment;
import com.example.object.CallLogData;

import java.util.ArrayList;

public class SpecificCallHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_call_history);
        String number = getIntent().getStringExtra("num");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(number);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // every call of this number (the row's digits end with the number's digits), newest first
        String digits = number == null ? "" : number.replaceAll("[^0-9]", "");
        ArrayList<CallLogData> calls = new ArrayList<>();
        // No selection is passed, so all rows are read and filtered in Java.
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, CallHistoryFragment.CALL_COLUMNS, null, null, CallLog.Calls.DATE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String rowNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                // Example: "98765 43210" gives digits "9876543210", and a row "+91-98765-43210"
                // has digits "919876543210", which ends with them, so it matches. A missing or
                // digit-free number leaves digits empty and the list empty.
                if (digits.length() > 0 && rowNumber != null && rowNumber.replaceAll("[^0-9]", "").endsWith(digits)) {
                    calls.add(CallHistoryFragment.readCall(cursor));
                }
            }
            cursor.close();
        }
        CallLogAdapter adapter = new CallLogAdapter(this);
        ((ListView) findViewById(R.id.callList)).setAdapter(adapter);
        adapter.setCallLogs(calls);
    }
}
