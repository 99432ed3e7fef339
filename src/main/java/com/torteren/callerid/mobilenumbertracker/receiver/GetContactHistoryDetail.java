/*
 * Looks up a caller in two stages and reports one result through ResponceInterface. An AsyncTask
 * first scrapes the search page with Jsoup off the main thread. If the page shows one of two error
 * messages or cannot be read, onPostExecute falls back to a POST to the contact-search API, whose
 * handler reports the raw body tagged OUR_API_RESPONCE. Otherwise the scraped fields are packed
 * into a JSON body and reported as a 200 tagged SHOW_CALLER_API_RESPONCE. setInterface must be
 * called before GetData, and the counter passed in comes back with every callback.
 */
package com.torteren.callerid.mobilenumbertracker.receiver;

import android.os.AsyncTask;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torteren.callerid.mobilenumbertracker.utils.Constant;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class GetContactHistoryDetail
{

    /**
     * These are type tags passed as the last onSuccess argument, so the listener knows which stage
     * produced the body and how to parse it.
     */
    String OUR_API_RESPONCE = "our_api_responce";
    public String SHOW_CALLER_API_RESPONCE = "showcaller_api_responce";
    // 1 when the scraped page gave no usable result or could not be read, and the own API must be asked
    int count = 0;
    private ResponceInterface responceInterface;

    public void GetData(String CountryCode, String mobileNumber, int counter)
    {
        // Each call starts a new task, and that task's onPreExecute resets the shared count field.
        new searchContact(CountryCode, mobileNumber, counter).execute();

    }

    public void setInterface(ResponceInterface responceInterface)
    {
        this.responceInterface = responceInterface;
    }

    // Shifts every character of the stored token back by one
    public String getBearer(String sBeaarer)
    {
        // Each character code is lowered by one and cast back, so "b2" gives "a1" and an empty
        // input gives "".
        String sReturn = "";
        for (int i = 0; i < sBeaarer.length(); i++)
        {
            int i1 = sBeaarer.charAt(i);
            i1 = i1 - 1;
            char c = (char) i1;
            sReturn += c;
        }
        return sReturn;
    }

    public class CallHistoryDataResponseHandler extends AsyncHttpResponseHandler
    {
        String CountryCode;
        String mobileNumber;
        /**
         * It is echoed in every callback so that overlapping lookups can be told apart.
         */
        int counter = 0;

        public CallHistoryDataResponseHandler(String CountryCode, String mobileNumber, int counter)
        {
            this.CountryCode = CountryCode;
            this.mobileNumber = mobileNumber;
            this.counter = counter;
        }

        @Override
        public void onStart()
        {
            super.onStart();
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            // This fires only on the API fallback path, because the scraped path calls onSuccess
            // without a matching onFinish.
            responceInterface.onFinish(counter);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            String str = new String(responseBody);
            Log.e("TrueSearchApiSuccess", ">>>>TrueSearchApiResponce>>> " + str);

            // The raw API bytes go straight through, and the listener parses them according to the
            // OUR_API_RESPONCE tag.
            responceInterface.onSuccess(statusCode, headers, responseBody, CountryCode, mobileNumber, counter,
                    OUR_API_RESPONCE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            responceInterface.onFailure(statusCode, headers, responseBody, error, counter);
        }


    }

    class searchContact extends AsyncTask<Void, Void, Void>
    {
        int counter;
        /**
         * Address keeps "1" and carrier stays empty when the page has no address elements. Name
         * and profile are overwritten whenever the page loads.
         */
        private String name = "null";
        private String Address = "1";
        private String carrier = "";
        private String profile = "null";
        String CountryCode;
        String mobileNumber;

        public searchContact(String CountryCode, String mobileNumber, int counter)
        {
            this.CountryCode = CountryCode;
            this.mobileNumber = mobileNumber;
            this.counter = counter;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            // The reset runs on the main thread before doInBackground, so a flag left by an
            // earlier task of this object cannot force the fallback.
            count = 0;
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // The country code and number are appended directly with no separator, so "91" and
            // "9876543210" add "919876543210" to the base.
            String requestURL = Constant.SEARCH_PAGE + CountryCode + mobileNumber;
            try
            {
                Document doc = Jsoup.connect(requestURL).get();
                // text() yields "" when no such span exists. That matches neither error message,
                // so the result counts as found with an empty name.
                name = doc.select("span[class=yz-msg clearfix]").text();
                Log.e("APIRESPONCE", "CALL API :- " + "SHOWCALLER Number :- " + mobileNumber);
                if (name.equalsIgnoreCase("Search limit exceeded!") || name.equalsIgnoreCase("No name associated with this number"))
                {
                    Log.d("APIRESPONCE", "CALL API :- " + "SHOWCALLER Error : - " + name);
                    // Either message sends onPostExecute to the API instead of building a result
                    // from the page.
                    count = 1;
                }
                else
                {
                    Elements addresselement = doc.getElementsByClass("valign ph-pr-address");
                    if (addresselement.size() > 0)
                    {
                        // Takes the first element's text with the label word removed and trimmed,
                        // so "ADDRESS Pune" becomes "Pune".
                        Address = addresselement.get(0).text().replace("ADDRESS", "").trim();
                        // The carrier comes from the third element only, so with one or two
                        // elements the carrier stays empty.
                        if (addresselement.size() > 2)
                        {
                            carrier = addresselement.get(2).text().replace("CARRIER", "").trim();
                        }
                    }
                    // "abs:src" resolves the image address against the page URL, and attr gives ""
                    // when no image matches.
                    profile = doc.select("div.left").select("img").attr("abs:src");
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                // A connection or HTTP error takes the same fallback as an error message on the
                // page.
                count = 1;
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid)
        {
            super.onPostExecute(aVoid);
            // This runs on the main thread and reads what doInBackground left in the task fields.
            if (count == 1)
            {
                Log.d("APIRESPONCE", "CALL API :- " + "OUR  Number :- " + mobileNumber);
                RequestParams params = new RequestParams();
                params.put("CountryCode", CountryCode);
                params.put("Number", mobileNumber);
                String Bearer = "klsefwfmpqfst";
                Bearer = getBearer(Bearer);
                params.put("Bearer", Bearer);
                AsyncHttpClient client = new AsyncHttpClient();
                client.setTimeout(60000);
                // The handler reports onSuccess or onFailure, then onFinish, each carrying this
                // counter.
                client.post(Constant.SEARCH_CONTACT, params, new CallHistoryDataResponseHandler(CountryCode, mobileNumber, counter));
            }
            else
            {
                byte[] byteData = null;
                try
                {
                    // The keys name, image, carrier and address form the body the listener decodes
                    // for the SHOW_CALLER_API_RESPONCE tag.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", name);
                    jsonObject.put("image", profile);
                    jsonObject.put("carrier", carrier);
                    jsonObject.put("address", Address);
                    Log.e("Api Responce", "Showcaller api responce" + jsonObject.toString());
                    // If building the JSON throws, byteData stays null and onSuccess still runs
                    // with a null body.
                    byteData = jsonObject.toString().getBytes("UTF-8");
                }
                catch (Exception e)
                {

                }
                // Status 200 and null headers are supplied here because the scraped path has no
                // HTTP reply of its own.
                responceInterface.onSuccess(200, null, byteData, CountryCode, mobileNumber, counter,
                        SHOW_CALLER_API_RESPONCE);
            }
        }
    }

    public interface ResponceInterface
    {
        /**
         * type is one of the two tag strings, and CountryCode and mobileNumber echo the request.
         */
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String CountryCode, String mobileNumber, int counter, String type);

        void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error, int counter);

        void onFinish(int counter);
    }
}
