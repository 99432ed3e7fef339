/*
 * Lists every call-log entry that matches one phone number, newest first. onCreate sets up a
 * toolbar whose back arrow finishes the screen and reads the number from the "number" extra. It
 * then fills the list synchronously with getCallHistory. That method reads the whole call log,
 * keeps rows whose number matches loosely, and turns each into a CallHistoryData with a formatted
 * date, duration and call type.
 */
package com.torteren.callerid.mobilenumbertracker.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.format.DateUtils;
import android.view.View;

import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.adapter.CallHistoryListAdapter;
import com.torteren.callerid.mobilenumbertracker.objects.CallHistoryData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CallHistoryActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView numRecyclerView;
    String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Call history");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        number = getIntent().getStringExtra("number");
        numRecyclerView = (RecyclerView) findViewById(R.id.numberlist);
        numRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        numRecyclerView.setAdapter(new CallHistoryListAdapter(this, getCallHistory(number)));
    }

    public ArrayList<CallHistoryData> getCallHistory(String number) {
        ArrayList<CallHistoryData> callHistoryDatas = new ArrayList<>();
        // A null projection returns all columns and a null selection returns every row, so
        // filtering happens in Java below; the DESC sort order is kept in the returned list.
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
                CallLog.Calls.DATE + " DESC");
        // The provider can return a null cursor; the screen then shows an empty list rather than
        // failing.
        if (cursor == null) {
            return callHistoryDatas;
        }
        // The pattern gives a two-digit day, short month name, four-digit year and 12-hour time
        // with an AM/PM marker, using the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, h:mm a");
        while (cursor.moveToNext()) {
            // the log keeps the number as the network gave it, the contact as the user typed it
            String logged = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
            if (!PhoneNumberUtils.compare(number, logged)) {
                continue;
            }
            CallHistoryData callHistoryData = new CallHistoryData();
            callHistoryData.setNumber(logged);
            // DATE holds epoch milliseconds, which Date takes directly.
            callHistoryData.setDate(sdf.format(new Date(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE)))));
            // DURATION is in seconds; formatElapsedTime gives 75 as "01:15" and 3725 as "1:02:05".
            callHistoryData.setDuration(DateUtils.formatElapsedTime(cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DURATION))));
            // Rejected and blocked calls share one label, and the default branch labels incoming
            // calls and any other type as "INCOMING".
            switch (cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE))) {
                case CallLog.Calls.OUTGOING_TYPE:
                    callHistoryData.setCalltype("OUTGOING");
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    callHistoryData.setCalltype("MISSED");
                    break;
                case CallLog.Calls.REJECTED_TYPE:
                case CallLog.Calls.BLOCKED_TYPE:
                    callHistoryData.setCalltype("Blocked");
                    break;
                default:
                    callHistoryData.setCalltype("INCOMING");
            }
            callHistoryDatas.add(callHistoryData);
        }
        // The cursor is closed only after the loop has read every row; the null-cursor return
        // above has nothing to close.
        cursor.close();
        return callHistoryDatas;
    }
}
