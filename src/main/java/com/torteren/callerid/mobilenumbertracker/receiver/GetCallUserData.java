/*
 * Sends a phone number and country code as a form POST to the contact-search endpoint and passes
 * the raw HTTP outcome back to the caller's ResponceInterface. getLocation builds and sends the
 * request. GetlocationResponseHandler receives the asynchronous reply and forwards success,
 * failure and finish unchanged, so the listener given to the constructor must be non-null before
 * any reply arrives.
 */
package com.torteren.callerid.mobilenumbertracker.receiver;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torteren.callerid.mobilenumbertracker.utils.Constant;

import cz.msebera.android.httpclient.Header;

public class GetCallUserData
{
    private final Context context;
    private final ResponceInterface responceInterface;
    private SimDetailInterface simInterface;

    public GetCallUserData(Context context, ResponceInterface responceInterface)
    {
        this.context = context;
        this.responceInterface = responceInterface;
    }

    public void GetSimDetail(SimDetailInterface sim)
    {
        this.simInterface = sim;
    }

    public void getLocation(String number, String CountryCode)
    {
        RequestParams params = new RequestParams();
        params.put("CountryCode", CountryCode);
        params.put("Number", number);
        // The token is stored in shifted form, and getBearer turns it into the value that is
        // actually sent.
        String Bearer = "klsefwfmpqfst";
        Bearer = getBearer(Bearer);
        params.put("Bearer", Bearer);
        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms, so the request gives up after 60 seconds and reports through onFailure.
        client.setTimeout(60000);
        client.post(Constant.SEARCH_CONTACT, params, new GetlocationResponseHandler(number));

    }

    // Shifts every character of the stored token back by one
    public String getBearer(String sBeaarer)
    {
        // Builds the result by concatenating one character per step, so "b2" becomes "a1" and an
        // empty input gives an empty string.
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

    public class GetlocationResponseHandler extends AsyncHttpResponseHandler
    {
        String num;

        public GetlocationResponseHandler(String number)
        {
            this.num=number;
        }

        @Override
        public void onFinish()
        {
            super.onFinish();
            // AsyncHttpResponseHandler calls onFinish after onSuccess or onFailure, so the
            // listener can clear any waiting state here whichever way the request ended.
            responceInterface.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            // The body bytes are passed on raw, and decoding them is left to the listener.
            responceInterface.onSuccess(statusCode, headers, responseBody);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            responceInterface.onFailure(statusCode, headers, responseBody, error);
        }
    }

    public interface ResponceInterface
    {
        void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

        void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

        void onFinish();
    }

    public interface SimDetailInterface
    {
        void SimDetail(String sim_detail);

        void StateName(String state);

        void CountryName(String country);

        void LocationDetail(String location);
    }


}
