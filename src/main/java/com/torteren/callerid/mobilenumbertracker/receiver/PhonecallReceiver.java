/*
 * Turns phone-state broadcasts into call events and ends calls that match the user's blocking
 * settings. onReceive normalises the number and keeps it in static fields that persist across
 * broadcasts. It maps the state string to a TelephonyManager constant and, when caller ID is on
 * and overlays are allowed, passes it to onCallStateChanged. That method compares the new state
 * with the previous one to tell incoming from outgoing and answered from missed, then calls the
 * empty hooks that subclasses override. onReceive then checks a blocklist stored as JSON in
 * preferences, and the contacts database, to decide whether to end the call through a hidden
 * telephony method.
 */
package com.torteren.callerid.mobilenumbertracker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.torteren.callerid.mobilenumbertracker.objects.BlockData;
import com.torteren.callerid.mobilenumbertracker.utils.Constant;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;
import com.torteren.callerid.mobilenumbertracker.utils.Utils;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class PhonecallReceiver extends BroadcastReceiver
{

    /**
     * These statics carry call progress between broadcasts, whichever receiver instance handles
     * each one. lastState starts idle so that a first ringing broadcast counts as a change.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callStartTime;
    private static boolean isIncoming;
    private static String savedNumber;
    private static String savedCountryCode;
    private static boolean isAnswered = false;
    /**
     * Gson needs this TypeToken to rebuild a List<BlockData> from the stored JSON string.
     */
    final Type type = new TypeToken<List<BlockData>>()
    {
    }.getType();
    String countryCode;
    ArrayList<BlockData> blockDatas;
    /**
     * It is set only when a number with a leading + parses, and otherwise keeps its earlier value.
     */
    long nationalNumber = 0;
    @Override

    public void onReceive(Context context, Intent intent)
    {
        try
        {

            // A broadcast without extras or a state string throws here and ends in the catch at
            // the bottom, so nothing else runs.
            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // Idle and outgoing broadcasts may come without the number: the call's saved number and
            // country code stand. Without the number a ringing call has nothing to show.
            if (number == null)
            {
                if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING))
                {
                    return;
                }
                countryCode = savedCountryCode;
            }
            else if (number.startsWith("+"))
            {
                try
                {
                    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                    // An empty default region works because a leading + carries its own country
                    // code, so "+91 98765 43210" gives countryCode "91" and number "9876543210".
                    // If parsing fails, the number keeps its + and formatting, and countryCode
                    // keeps its earlier value.
                    Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number.trim(), "");
                    countryCode = String.valueOf(numberProto.getCountryCode());
                    nationalNumber = numberProto.getNationalNumber();
                    number = String.valueOf(nationalNumber);

                }
                catch (Exception e)
                {

                }
            }
            else
            {
                // Numbers without + are stripped to digits, so "(022) 555-1234" becomes
                // "0225551234", and countryCode is not updated from them.
                number = number.replaceAll("[^0-9]", "");
            }
            if (number != null)
            {
                // Only a known number replaces the saved pair, so later broadcasts without a
                // number reuse the values of the call in progress.
                savedNumber = number;
                savedCountryCode = countryCode;
            }

            // 0 is CALL_STATE_IDLE, so an unrecognised state string is handled as idle.
            int state = 0;
            if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE))
            {
                state = TelephonyManager.CALL_STATE_IDLE;
            }
            else if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
            {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            }
            else if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING))
            {
                state = TelephonyManager.CALL_STATE_RINGING;
            }

            // Call events, including the lastState update, happen only when caller ID is switched
            // on and, from Android 6.0, overlay permission is granted.
            if (Utils.getCallerIdInteger(context, Constant.PREF_CALLER_ID) == 1)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    boolean canDrawOverlays = Settings.canDrawOverlays(context);
                    if (canDrawOverlays)
                    {
                        onCallStateChanged(context, state, number, countryCode);
                    }
                }
                else
                {
                    onCallStateChanged(context, state, number, countryCode);
                }
            }


            // Blocking runs for every broadcast that carries a number, not only ringing ones, and
            // it uses the normalised digits.
            if (number != null)
            {
                // The contacts lookup runs once and is shared by the branches below.
                boolean exists = contactExists(context, savedNumber);
                // With both settings on, a blocklisted number is ended, and any other number is
                // also ended if it is not a contact. Combinations of values not handled below skip
                // blocking entirely.
                if (Utils.getBlockList(context, Constant.PREF_VALID_IN_BLOCKLIST) == 1 && Utils.getBlockList(context, Constant.PREF_VALID_NOT_IN_CONTACT) == 1)
                {

                    // An empty stored string means no blocklist has been saved, so an empty list
                    // is used and nothing matches.
                    if (!PrefUtils.getBlockListInfo(context).equals(""))
                    {
                        blockDatas = new Gson().fromJson(PrefUtils.getBlockListInfo(context),
                                type);
                    }
                    else
                    {
                        blockDatas = new ArrayList<>();
                    }
                    BlockData dd = new BlockData();
                    dd.setBlockNumber(number);
                    dd.setName("");
                    // Matching relies on BlockData.equals against a probe that carries this number
                    // and an empty name.
                    if (blockDatas.contains(dd))
                    {
                        if (blockDatas.indexOf(dd) != -1)
                        {
                            disconnectPhoneItelephony(context);
                        }
                    }
                    else if (!exists)
                    {
                        disconnectPhoneItelephony(context);
                    }
                }
                else if (Utils.getBlockList(context, Constant.PREF_VALID_IN_BLOCKLIST) == 0 && Utils.getBlockList(context, Constant.PREF_VALID_NOT_IN_CONTACT) == 1)
                {
                    // With only the contacts rule on, any number not saved in contacts is ended.
                    if (!exists)
                    {
                        disconnectPhoneItelephony(context);
                    }
                }
                else if (Utils.getBlockList(context, Constant.PREF_VALID_IN_BLOCKLIST) == 1 && Utils.getBlockList(context, Constant.PREF_VALID_NOT_IN_CONTACT) == 0)
                {
                    // With only the blocklist rule on, numbers outside the blocklist are left
                    // alone even if they are not contacts.
                    if (!PrefUtils.getBlockListInfo(context).equals(""))
                    {
                        blockDatas = new Gson().fromJson(PrefUtils.getBlockListInfo(context),
                                type);
                    }
                    else
                    {
                        blockDatas = new ArrayList<>();
                    }
                    BlockData dd = new BlockData();
                    dd.setBlockNumber(number);
                    dd.setName("");
                    if (blockDatas.contains(dd))
                    {
                        if (blockDatas.indexOf(dd) != -1)
                        {
                            disconnectPhoneItelephony(context);
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Derived classes should override these to respond to specific events of interest
    protected void onIncomingCallStarted(Context ctx, String number, String callerCountry, Date start)
    {

    }

    protected void onIncomingCallEnded(Context ctx, String number, String callerCountry, String missedCall)
    {
    }

    protected void onIncomingCallAnswerd(Context ctx, String number, String callerCountry, String ansTime)
    {
    }

    protected void onMisscalled(Context ctx, String number, String callerCountry)
    {
    }

    protected void onOutGoingCallStarted(Context ctx, String number, String callerCountry)
    {
    }

    //Deliverd the call state events from the broadcast reciver ot the classes
    public void onCallStateChanged(Context context, int state, String number, String callerCountry)
    {
        // Repeated broadcasts of the same state are ignored, so each hook fires at most once per
        // transition.
        if (lastState == state)
        {
            //No change, debounce extras
            return;
        }
        switch (state)
        {
            case TelephonyManager.CALL_STATE_RINGING:
                Log.e("state1", "offhook");
                isIncoming = true;
                // Marks the call as incoming so that the later off-hook and idle states are read
                // as answer and end of this call.
                callStartTime = new Date();
                savedNumber = number;
                onIncomingCallStarted(context, number, callerCountry, new Date());
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                Log.e("state", "offhook");
                //Transition of ringing->offhook is the pickup of an incoming call
                if (isIncoming)
                {
                    // isAnswered lets the idle branch tell answered calls from missed ones.
                    isAnswered = true;
                    callStartTime = new Date();
                    // "h:mm a" uses the default locale, so 15:07 becomes something like "3:07 PM".
                    SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                    String currentDateandTime = sdf.format(callStartTime);
                    onIncomingCallAnswerd(context, savedNumber, callerCountry, "Incoming call answered at " + currentDateandTime);
                }
                else
                {
                    // Off-hook without a preceding ringing state is treated as an outgoing call.
                    onOutGoingCallStarted(context, savedNumber, callerCountry);
                }

                break;
            case TelephonyManager.CALL_STATE_IDLE:
                Log.e("state", "ideal");
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if (isIncoming)
                {
                    // For saved contacts only an unanswered call is reported, so an answered call
                    // from a contact produces no end event.
                    if (contactExists(context, savedNumber))
                    {
                        if (!isAnswered)
                        {
                            Toast.makeText(context, "Call Ended", Toast.LENGTH_SHORT).show();
                            callStartTime = new Date();
                            SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                            String currentDateandTime = sdf.format(callStartTime);
                            onMisscalled(context, savedNumber, callerCountry);
                            onIncomingCallEnded(context, savedNumber, callerCountry, "No answer " + currentDateandTime);
                        }
                    }
                    else
                    {
                        // Numbers not in contacts always get an end event. An answered one gets
                        // onIncomingCallAnswerd a second time together with onIncomingCallEnded,
                        // both with the end-time text.
                        callStartTime = new Date();
                        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
                        String currentDateandTime = sdf.format(callStartTime);
                        if (isAnswered)
                        {
                            isAnswered = false;
                            onIncomingCallAnswerd(context, savedNumber, callerCountry, "Incoming call answered at " + currentDateandTime);
                            onIncomingCallEnded(context, savedNumber, callerCountry, "Incoming call answered at " + currentDateandTime);
                        }
                        else
                        {
                            onMisscalled(context, savedNumber, callerCountry);
                            onIncomingCallEnded(context, savedNumber, callerCountry, "No answer " + currentDateandTime);
                        }
                    }
                }
                // the next call starts afresh, incoming or outgoing
                isIncoming = false;
                isAnswered = false;
                break;
        }
        // Recorded for idle as well, so the next ringing broadcast counts as a change.
        lastState = state;
    }


    private void disconnectPhoneItelephony(Context context)
    {
        // Reaches TelephonyManager's hidden getITelephony method by reflection and calls endCall
        // on the result. Any failure, such as the method being unavailable, is printed and the
        // call goes on.
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try
        {
            Class c = Class.forName(telephonyManager.getClass().getName());
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            ITelephony telephonyService = (ITelephony) m.invoke(telephonyManager);
            telephonyService.endCall();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean contactExists(Context context, String number)
    {
        // PhoneLookup matches the number against saved contacts using the platform's phone-number
        // matching, so formatting differences can still match.
        Uri lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cur = context.getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
        try
        {
            // Returns true as soon as one row exists, and the finally block closes the cursor on
            // every path.
            if (cur.moveToFirst())
            {
                return true;
            }

        }
        finally
        {
            if (cur != null)
                cur.close();
        }
        return false;
    }

}
