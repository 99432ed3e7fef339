/*
 * Robolectric tests of the number lookup. The search tab starts SearchActivity with cleaned-up
 * "cc" and "number" extras. SearchActivity shows its answer as a single row in numberlist and
 * keeps found callers in a history list (listContact) stored through PrefUtils. When the page
 * gives no answer, the lookup falls back to the API. Phone.setUp starts a local lookup server
 * before each test. Every wait goes through Phone.waitFor, which idles the main looper until the
 * answer's row or callback has arrived.
 */
package com.torteren.callerid.mobilenumbertracker;

import static com.torteren.callerid.mobilenumbertracker.ContactsTest.count;
import static com.torteren.callerid.mobilenumbertracker.ContactsTest.row;
import static com.torteren.callerid.mobilenumbertracker.ContactsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.torteren.callerid.mobilenumbertracker.activity.MainActivity;
import com.torteren.callerid.mobilenumbertracker.activity.SearchActivity;
import com.torteren.callerid.mobilenumbertracker.fragment.SearchFragment;
import com.torteren.callerid.mobilenumbertracker.receiver.GetCallUserData;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cz.msebera.android.httpclient.Header;

@RunWith(RobolectricTestRunner.class)
public class LookupTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        app = Phone.setUp();
    }

    /**
     * Starts SearchActivity as the search tab would and runs it through setup, so the lookup is
     * already running when this returns.
     */
    SearchActivity search(String cc, String number) {
        return Robolectric.buildActivity(SearchActivity.class,
                new Intent(app, SearchActivity.class).putExtra("cc", cc).putExtra("number", number)).setup().get();
    }

    /** Waits for the lookup's answer and returns its row. */
    static View result(SearchActivity activity) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // Waits for exactly one row, the answer, which is either a caller or the no-data row.
        Phone.waitFor(() -> count(screen, R.id.numberlist) == 1);
        return row(screen, R.id.numberlist, 0).itemView;
    }

    @Test
    public void searchTabOpensTheSearchScreen() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        SearchFragment tab = Phone.tab(main, SearchFragment.class);
        View view = tab.getView();
        view.findViewById(R.id.btnSearch).performClick();
        assertEquals("Please enter a number", ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.etCountryCode)).setText("+91");
        ((EditText) view.findViewById(R.id.etNumber)).setText("98123 45678");
        view.findViewById(R.id.btnSearch).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The "+" and the space are stripped before the extras are sent: "+91" becomes "91" and
        // "98123 45678" becomes "9812345678".
        assertEquals("91", intent.getStringExtra("cc"));
        assertEquals("9812345678", intent.getStringExtra("number"));
    }

    @Test
    public void knownNumberShowsThePagesCallerAndIsKeptInHistory() throws Exception {
        SearchActivity activity = search("91", "9812345678");
        View row = result(activity);
        assertEquals("Ravi Example", text(row, R.id.tvUsername));
        assertEquals("ExampleTel Mumbai, Maharashtra", text(row, R.id.textAddress));
        assertTrue(PrefUtils.getSearchContactInfo(app).contains("Ravi Example"));
        View screen = activity.getWindow().getDecorView();
        // The history holds one entry at this point because this number was found.
        assertEquals(2, count(screen, R.id.listContact)); // the lookup and the footer

        // a history row searches again, and the same lookup is kept once; the footer clears the history
        ((RecyclerView) activity.findViewById(R.id.numberlist)).setAdapter(null);
        row(screen, R.id.listContact, 0).itemView.performClick();
        assertEquals("Ravi Example", text(result(activity), R.id.tvUsername));
        // The count is still 2, so searching the same number again did not add a second history
        // entry.
        assertEquals(2, count(screen, R.id.listContact));
        row(screen, R.id.listContact, 1).itemView.performClick();
        // The footer empties the stored history to "" and leaves a single row in the list.
        assertEquals("", PrefUtils.getSearchContactInfo(app));
        assertEquals(1, count(screen, R.id.listContact));
    }

    @Test
    public void numberOnlyTheApiKnowsFallsBackToTheApi() throws Exception {
        View row = result(search("1", "5550100111"));
        assertEquals("Sam Fallback", text(row, R.id.tvUsername));
        assertEquals("DemoMobile Springfield", text(row, R.id.textAddress));
        // the page cannot be read: the API is asked, and no placeholder is shown as the caller
        assertEquals("Dana Fallback", text(result(search("1", "5550100222")), R.id.tvUsername));
    }

    @Test
    public void unknownNumberShowsNoDataFoundAndIsNotKept() throws Exception {
        // A number the directory does not know still gives one row, but that row shows the no-data
        // view instead of the caller details.
        View row = result(search("44", "7000000000"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tvNoDataFound).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.lout_info).getVisibility());
        // An unknown number is not added to the stored history, so the history stays "".
        assertEquals("", PrefUtils.getSearchContactInfo(app));
    }

    @Test
    public void getLocationReportsTheApisAnswer() throws Exception {
        StringBuilder answer = new StringBuilder();
        // A one-element array lets the anonymous callback set the flag, because captured locals
        // must be effectively final.
        boolean[] finished = {false};
        new GetCallUserData(app, new GetCallUserData.ResponceInterface() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                answer.append(statusCode).append(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                answer.append("failure");
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        }).getLocation("5550100111", "1");
        // Waiting on onFinish ensures onSuccess or onFailure has already written to answer.
        Phone.waitFor(() -> finished[0]);
        // The status code is followed directly by the body, so "200{" means HTTP 200 with a JSON
        // object body.
        assertTrue(answer.toString(), answer.toString().startsWith("200{"));
        assertTrue(answer.toString().contains("\"name\":\"Sam Fallback\""));
        assertFalse(answer.toString().contains("failure"));
    }
}
