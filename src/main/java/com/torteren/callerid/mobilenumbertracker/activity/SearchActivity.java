/*
 * Looks up one phone number through GetContactHistoryDetail, shows the result as a single row, and
 * keeps a search history stored as JSON through PrefUtils. onCreate first shows the stored
 * history, then starts the lookup using the "number" and "cc" extras. The success callback parses
 * one of two response shapes into a SearchData, shows it, and adds it to the history when it has a
 * name and is not already there. A failure shows an empty result. setCleanAdapter erases the
 * stored history.
 */
package com.torteren.callerid.mobilenumbertracker.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.adapter.DisplaySearchContactListAdapter;
import com.torteren.callerid.mobilenumbertracker.adapter.SearchContactListAdapter;
import com.torteren.callerid.mobilenumbertracker.objects.SearchContactInfo;
import com.torteren.callerid.mobilenumbertracker.objects.SearchData;
import com.torteren.callerid.mobilenumbertracker.receiver.GetContactHistoryDetail;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import cz.msebera.android.httpclient.Header;

public class SearchActivity extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView resultList, historyList;
    /**
     * The anonymous TypeToken subclass captures the generic List<SearchData> type, which a plain
     * class literal cannot express for Gson.
     */
    final Type type = new TypeToken<List<SearchData>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resultList = (RecyclerView) findViewById(R.id.numberlist);
        resultList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        historyList = (RecyclerView) findViewById(R.id.listContact);
        historyList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        showHistory();
        SearchContactData(getIntent().getStringExtra("number"), getIntent().getStringExtra("cc"));
    }

    public void SearchContactData(final String number, final String cc) {
        // With cc "49" and number "15123456789", the title reads "+49 15123456789".
        getSupportActionBar().setTitle("+" + cc + " " + number);
        // This is final so the callback can read its SHOW_CALLER_API_RESPONCE constant.
        final GetContactHistoryDetail getContactHistoryDetail = new GetContactHistoryDetail();
        getContactHistoryDetail.setInterface(new GetContactHistoryDetail.ResponceInterface() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String countryCode, String mobileNumber, int counter, String type) {
                // cc and number are set before parsing, so the queried number still shows even if
                // the parse fails.
                SearchData searchData = new SearchData();
                searchData.setCc(cc);
                searchData.setPhonenumber(number);
                try {
                    // One response type is a flat JSON object with name, image, address and
                    // carrier; the other is a SearchContactInfo wrapper with a status_code and an
                    // info object.
                    if (type.equalsIgnoreCase(getContactHistoryDetail.SHOW_CALLER_API_RESPONCE)) {
                        JSONObject json = new JSONObject(new String(responseBody));
                        // getString throws if a key is missing, so the fields set before the
                        // missing one are kept and the rest stay unset.
                        searchData.setName(json.getString("name"));
                        searchData.setImage(json.getString("image"));
                        searchData.setAddress(json.getString("address"));
                        searchData.setCarrier(json.getString("carrier"));
                    } else {
                        SearchContactInfo searchContactInfo = new Gson().fromJson(new String(responseBody), SearchContactInfo.class);
                        // A status_code other than 1 leaves only cc and number filled.
                        if (searchContactInfo.status_code == 1) {
                            searchData.setName(searchContactInfo.info.name);
                            searchData.setImage(searchContactInfo.info.image);
                            searchData.setAddress(searchContactInfo.info.address);
                            searchData.setCarrier(searchContactInfo.info.carrier);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showResult(searchData);
                // Only results that carry a non-empty name are added to the history.
                if (!searchData.getName().equals("")) {
                    ArrayList<SearchData> searchDatas = getHistory();
                    // Duplicate detection relies on SearchData's equals, so what counts as a
                    // repeat is decided there.
                    if (!searchDatas.contains(searchData)) {
                        searchDatas.add(searchData);
                        // The whole history list is serialised and written back, then redisplayed.
                        PrefUtils.setSearchContactInfo(getApplicationContext(), new Gson().toJson(searchDatas));
                        showHistory();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int counter) {
                // shows the "no data found" row
                showResult(new SearchData());
            }

            @Override
            public void onFinish(int counter) {
            }
        });
        getContactHistoryDetail.GetData(cc, number, 0);
    }

    /**
     * Each result gets a fresh adapter over a one-element list, replacing any earlier result row.
     */
    private void showResult(SearchData searchData) {
        ArrayList<SearchData> result = new ArrayList<>();
        result.add(searchData);
        resultList.setAdapter(new SearchContactListAdapter(this, result));
    }

    private ArrayList<SearchData> getHistory() {
        // An empty stored value means no history yet, and a new list is returned instead of being
        // parsed.
        if (PrefUtils.getSearchContactInfo(getApplicationContext()).equals("")) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(PrefUtils.getSearchContactInfo(getApplicationContext()), type);
    }

    private void showHistory() {
        historyList.setAdapter(new DisplaySearchContactListAdapter(this, getHistory()));
    }

    /**
     * Storing an empty string is how getHistory recognises an empty history, so the list
     * redisplays with no rows.
     */
    public void setCleanAdapter() {
        PrefUtils.setSearchContactInfo(getApplicationContext(), "");
        showHistory();
    }
}
