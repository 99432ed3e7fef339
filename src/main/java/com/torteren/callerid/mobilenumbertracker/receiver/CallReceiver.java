/*
 * Shows a draggable caller-information overlay above other apps while a call rings, then opens a
 * follow-up activity when the call ends. On ringing, onIncomingCallStarted inflates the overlay
 * and looks the number up in a JSON list of SearchData kept through PrefUtils. On a cache hit it
 * fills the views from that entry. Without a hit, and only with a connection, it shows the bare
 * number and calls setDialogueData, whose callback fills the views and appends the result to the
 * same stored list. The window manager and overlay view are static, so the answer or end callback,
 * the close button or a long sideways swipe can remove an overlay added earlier.
 * onIncomingCallEnded uses the same cache-or-online test before starting
 * DisplayCallDialogueActivity.
 */
package com.torteren.callerid.mobilenumbertracker.receiver;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.objects.SearchContactInfo;
import com.torteren.callerid.mobilenumbertracker.objects.SearchData;
import com.torteren.callerid.mobilenumbertracker.utils.ConnectionDetector;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CallReceiver extends PhonecallReceiver {

    /**
     * Round letter-avatar builder. It is created anew at each incoming call, so the avatar code in
     * setDialogueData's callback depends on onIncomingCallStarted having run first.
     */
    private TextDrawable.IBuilder mDrawableBuilder;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Gson needs this captured generic type to turn the stored JSON array back into a List of
     * SearchData objects instead of untyped maps.
     */
    final Type type = new TypeToken<List<SearchData>>() {
    }.getType();
    ImageView ivProfile, ivClose, ivTextDrawable;
    ConnectionDetector cd;
    /**
     * Static, unlike the other views, so a later callback can reach and remove an overlay added by
     * an earlier one. It is set to null after each removal by this class's callbacks.
     */
    static ViewGroup mView;
    TextView tvName, tvLocation, tvNumber, tvSimName, tvLastCall;
    static WindowManager windowManager;
    private LayoutInflater inflater;
    private WindowManager.LayoutParams params;
    ArrayList<SearchData> searchDatas;
    // name stays "Unknown" unless the scraped page gives one; the unknown-caller avatar shows its letter
    String name = "Unknown", profile, Address, phoneNumber, carrier, cc;
    String currentDateandTime;
    Context context;
    int count = 0;
    AVLoadingIndicatorView img_save_loader;
    Boolean isInternetPresent = false;
    // Declare Responce Interface Object
    GetContactHistoryDetail getContactHistoryDetail;
    SearchContactInfo searchContactInfo;

    public CallReceiver() {
        super();
    }

    @Override
    protected void onIncomingCallStarted(Context ctx, String number, String cc, Date start) {

        this.context = ctx;
        this.cc = cc;
        this.phoneNumber = number;
        try {
            // Removes any overlay still on screen from an earlier call before a new one is drawn.
            // Removal errors, such as a view that is already detached, are ignored.
            if (windowManager != null && mView != null) {
                windowManager.removeView(mView);
                mView = null;
            }
        } catch (Exception e) {
        }

        mDrawableBuilder = TextDrawable.builder().round();

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Overlay window of type TYPE_PHONE. It is not focusable, so keys and focus stay with the
        // screen below. It may extend past the screen edges, which lets a sideways drag push it
        // partly off screen, and it is told about touches outside itself.
        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, because the window manager hosts this view directly rather than
        // a view tree.
        mView = (ViewGroup) inflater.inflate(R.layout.lout_ringing_dialogue, null);

        // The drag listener reads params, so params must be built before this call.
        dialogAnimation(mView);

        ivProfile = (ImageView) mView.findViewById(R.id.ivProfile);
        ivClose = (ImageView) mView.findViewById(R.id.ivClose);
        tvName = (TextView) mView.findViewById(R.id.tvName);
        tvLocation = (TextView) mView.findViewById(R.id.tvLocation);
        tvNumber = (TextView) mView.findViewById(R.id.tvNumber);
        tvSimName = (TextView) mView.findViewById(R.id.tvSimName);
        tvLastCall = (TextView) mView.findViewById(R.id.tvLastCall);
        ivTextDrawable = (ImageView) mView.findViewById(R.id.ivTextDrawable);
        img_save_loader = (AVLoadingIndicatorView) mView.findViewById(R.id.img_save_loader);
        cd = new ConnectionDetector(context);

        // The call start time as hour without a leading zero, minutes and an AM/PM marker. For
        // example, a call starting at 14:05 gives "2:05 PM" in an English locale.
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        currentDateandTime = sdf.format(start);
        tvLastCall.setText("Last call - " + currentDateandTime);

        // An empty stored string means no lookups have been cached yet, so the cache check is
        // skipped.
        if (!PrefUtils.getSearchContactInfo(context).equals("")) {
            searchDatas = new Gson().fromJson(PrefUtils.getSearchContactInfo(context), type);
            // Probe entry holding only the country code and number. contains and indexOf find a
            // cached entry only if SearchData equality matches on these fields.
            SearchData searchData = new SearchData();
            searchData.setCc(cc);
            searchData.setPhonenumber(number);
            if (searchDatas.contains(searchData)) {
                // A cache hit shows the overlay even without a connection.
                windowManager.addView(mView, params);
                if (searchDatas.indexOf(searchData) != -1) {
                    int pos = searchDatas.indexOf(searchData);
                    tvName.setText(searchDatas.get(pos).getName());
                    tvNumber.setText(searchDatas.get(pos).getPhonenumber());
                    tvLocation.setText(searchDatas.get(pos).getAddress());
                    Log.e("search", "" + searchDatas.get(pos).getCarrier());
                    if (!searchDatas.get(pos).getCarrier().trim().equals("") && searchDatas.get(pos).getCarrier().trim() != null) {
                        tvSimName.setVisibility(View.VISIBLE);
                        tvSimName.setText(searchDatas.get(pos).getCarrier());
                    } else {
                        tvSimName.setVisibility(View.GONE);
                    }

                    // Picture choice: a stored image URL is loaded by Glide into the photo view.
                    // With no image and no name, the default contact drawable is used. Otherwise a
                    // letter avatar is built from the name's first character, so "alice" gives
                    // "A".
                    if (!searchDatas.get(pos).getImage().equals("")) {
                        img_save_loader.show();
                        ivProfile.setVisibility(View.VISIBLE);
                        ivTextDrawable.setVisibility(View.GONE);
                        Glide.with(context)
                                .load(searchDatas.get(pos).getImage())
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.IMMEDIATE)
                                .into(ivProfile);
                    } else if (searchDatas.get(pos).getName().equals("")) {
                        img_save_loader.hide();
                        ivProfile.setBackgroundResource(R.drawable.contact_user_profile);
                    } else {
                        img_save_loader.hide();
                        ivProfile.setVisibility(View.GONE);
                        ivTextDrawable.setVisibility(View.VISIBLE);

                        // getColor always receives the fixed key 0, so every letter avatar gets
                        // the same color whatever the name.
                        TextDrawable drawable = mDrawableBuilder.build(String.valueOf(searchDatas.get(pos).getName().toUpperCase().charAt(0)), mColorGenerator.getColor(0));
                        ivTextDrawable.setImageDrawable(drawable);
                    }
                }

            } else {
                // Without a cache hit the overlay appears only when the connectivity check passes;
                // offline, no overlay is shown for this call. Until the lookup answers, the number
                // also fills the name slot.
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    windowManager.addView(mView, params);
                    tvNumber.setText(phoneNumber);
                    tvName.setText(phoneNumber);
                    setDialogueData();
                }
            }
        } else {
            // Same online-only path, taken when nothing has been cached at all.
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                windowManager.addView(mView, params);
                tvNumber.setText(phoneNumber);
                tvName.setText(phoneNumber);
                setDialogueData();
            }
        }

        // The close button removes the overlay and clears the static reference, so later removal
        // attempts skip it.
        ivClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                if (windowManager != null && mView != null) {
                    windowManager.removeView(mView);
                    mView = null;
                }
            }
        });

    }

    /**
     * Starts the remote lookup for the current cc and phoneNumber and registers a callback that
     * updates the overlay views and the stored list. It relies on the fields and views that
     * onIncomingCallStarted set.
     */
    public void setDialogueData() {
        getContactHistoryDetail = new GetContactHistoryDetail();
        getContactHistoryDetail.GetData(cc, phoneNumber, 0);
        getContactHistoryDetail.setInterface(new GetContactHistoryDetail.ResponceInterface() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String countryCode, String mobileNumber, int cnt, String responce_from) {
                // Two response formats come through one callback, told apart by responce_from. The
                // show-caller source sends a flat JSON object; any other source sends a body that
                // is parsed into SearchContactInfo.
                if (responce_from.equalsIgnoreCase(getContactHistoryDetail.SHOW_CALLER_API_RESPONCE)) {
                    String response = new String(responseBody);

                    Log.d("Responce", "Truecalled Api Responce :- " + responseBody);

                    try {
                        // All four getString calls run before any view is touched. If a key is
                        // missing, getString throws, and the empty catch leaves the views as they
                        // are with nothing cached.
                        JSONObject json = new JSONObject(response);
                        name = json.getString("name");
                        profile = json.getString("image");
                        Address = json.getString("address");
                        carrier = json.getString("carrier");

                        tvName.setText(name);
                        tvNumber.setText(phoneNumber);
                        tvLocation.setText(Address);
                        tvSimName.setText(carrier);

                        Glide.with(context)
                                .load(profile)
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .priority(Priority.IMMEDIATE)
                                .into(ivProfile);
                        // The stored list is read again from preferences instead of reusing the
                        // earlier copy. An empty list is started when nothing is stored.
                        if (!PrefUtils.getSearchContactInfo(context).equals("")) {
                            searchDatas = new Gson().fromJson(PrefUtils.getSearchContactInfo(context), type);
                        } else {
                            searchDatas = new ArrayList<>();
                        }

                        SearchData searchData = new SearchData();
                        searchData.setName(name);
                        searchData.setAddress(Address);
                        searchData.setCc(cc);
                        searchData.setPhonenumber(phoneNumber);
                        searchData.setImage(profile);
                        // The carrier text was already set above; this only decides its
                        // visibility. The carrier is stored in the entry only when it is not
                        // empty.
                        if (carrier.equals("")) {
                            tvSimName.setVisibility(View.GONE);
                        } else {
                            tvSimName.setVisibility(View.VISIBLE);
                            searchData.setCarrier(carrier);
                        }

                        // The entry is added and written back only when no equal entry exists, so
                        // each number is cached once.
                        if (!searchDatas.contains(searchData)) {
                            searchDatas.add(searchData);
                            PrefUtils.setSearchContactInfo(context, new Gson().toJson(searchDatas));
                        }
                    } catch (Exception e) {
                    }

                } else {
                    String response = new String(responseBody);

                    // A body without the substring "info" is treated as no result, and the unknown
                    // layout below is drawn.
                    if (response.contains("info")) {
                        try {
                            searchContactInfo = new Gson().fromJson(response, SearchContactInfo.class);

                            if (!PrefUtils.getSearchContactInfo(context).equals("")) {
                                searchDatas = new Gson().fromJson(PrefUtils.getSearchContactInfo(context), type);
                            } else {
                                searchDatas = new ArrayList<>();
                            }
                            // status_code 1 marks a found contact. Any other value changes
                            // nothing, so the overlay keeps the number in the name slot.
                            if (searchContactInfo.status_code == 1) {
                                SearchData searchData = new SearchData();
                                searchData.setName(searchContactInfo.info.name);
                                searchData.setAddress(searchContactInfo.info.address);
                                searchData.setImage(searchContactInfo.info.image);
                                searchData.setCarrier(searchContactInfo.info.carrier);
                                searchData.setCc(cc);
                                searchData.setPhonenumber(phoneNumber);

                                // Entries with an empty name are not cached, but the list is
                                // written back in either case.
                                if (!searchContactInfo.info.name.equals("") && !searchDatas.contains(searchData)) {
                                    searchDatas.add(searchData);
                                }
                                PrefUtils.setSearchContactInfo(context, new Gson().toJson(searchDatas));

                                if (!searchContactInfo.info.name.equals("")) {
                                    tvName.setText(searchContactInfo.info.name);
                                    tvNumber.setText(phoneNumber);
                                    tvLocation.setText(searchContactInfo.info.address);
                                    if (searchContactInfo.info.carrier.equals("")) {
                                        tvSimName.setVisibility(View.GONE);
                                    } else {
                                        tvSimName.setVisibility(View.VISIBLE);
                                        tvSimName.setText(searchContactInfo.info.carrier);
                                    }
                                    // Same picture rule as the cached path: a Glide load when
                                    // there is an image URL, otherwise a letter avatar from the
                                    // first character of the returned name.
                                    if (!searchContactInfo.info.image.equals("")) {
                                        img_save_loader.show();
                                        ivProfile.setVisibility(View.VISIBLE);
                                        ivTextDrawable.setVisibility(View.GONE);
                                        Glide.with(context)
                                                .load(searchContactInfo.info.image)
                                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                                .priority(Priority.IMMEDIATE)
                                                .into(ivProfile);
                                    } else {
                                        img_save_loader.hide();
                                        ivProfile.setVisibility(View.GONE);
                                        ivTextDrawable.setVisibility(View.VISIBLE);

                                        TextDrawable drawable = mDrawableBuilder.build(String.valueOf(searchContactInfo.info.name.toUpperCase().charAt(0)), mColorGenerator.getColor(0));
                                        ivTextDrawable.setImageDrawable(drawable);
                                    }
                                } else {
                                    // Found status but an empty name: the contact is shown as
                                    // Unknown, with the location, carrier and photo hidden.
                                    tvName.setText("Unknown");
                                    tvNumber.setText(phoneNumber);
                                    tvLocation.setVisibility(View.GONE);
                                    tvSimName.setVisibility(View.GONE);
                                    img_save_loader.hide();
                                    ivProfile.setVisibility(View.GONE);
                                    ivTextDrawable.setVisibility(View.VISIBLE);

                                    // The avatar letter comes from the name field, not from the
                                    // response.
                                    TextDrawable drawable = mDrawableBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), mColorGenerator.getColor(0));
                                    ivTextDrawable.setImageDrawable(drawable);
                                }

                            }
                        } catch (Exception e) {

                        }
                    } else {
                        // The same unknown layout is drawn for a body that lacks "info".
                        tvName.setText("Unknown");
                        tvNumber.setText(phoneNumber);
                        tvLocation.setVisibility(View.GONE);
                        tvSimName.setVisibility(View.GONE);
                        img_save_loader.hide();
                        ivProfile.setVisibility(View.GONE);
                        ivTextDrawable.setVisibility(View.VISIBLE);

                        TextDrawable drawable = mDrawableBuilder.build(String.valueOf(name.toUpperCase().charAt(0)), mColorGenerator.getColor(0));
                        ivTextDrawable.setImageDrawable(drawable);
                    }
                }
            }

            // A failed request changes nothing, so the overlay keeps showing the number as its
            // name.
            @Override
            public void onFailure(int i, Header[] headers, byte[] responseBody, Throwable error, int cnt) {

            }

            @Override
            public void onFinish(int cnt) {

            }
        });

    }

    /**
     * Answering removes the overlay before the base class handles the event. Removal errors are
     * ignored, because a swipe may already have detached the view without clearing mView.
     */
    @Override
    protected void onIncomingCallAnswerd(Context ctx, String number, String cc, String way) {
        try {
            if (windowManager != null && mView != null) {
                windowManager.removeView(mView);
                mView = null;
            }
        } catch (Exception e) {
        }
        super.onIncomingCallAnswerd(ctx, number, cc, way);
    }

    @Override
    protected void onIncomingCallEnded(Context ctx, String number, String cc, String way) {
        // The connectivity check is rebuilt from this callback's context, since cd is otherwise
        // assigned only in onIncomingCallStarted.
        cd = new ConnectionDetector(ctx);

        try {
            if (windowManager != null && mView != null) {
                windowManager.removeView(mView);
                mView = null;
            }
        } catch (Exception e) {
        }
        // A null number skips the follow-up screen. Otherwise the screen opens under the same rule
        // as the overlay: a cache hit, or no hit but a connection.
        if (number != null) {
            if (!PrefUtils.getSearchContactInfo(ctx).equals("")) {
                searchDatas = new Gson().fromJson(PrefUtils.getSearchContactInfo(ctx), type);
                SearchData searchData = new SearchData();
                searchData.setCc(cc);
                searchData.setPhonenumber(number);
                if (searchDatas.contains(searchData)) {
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a receiver's
                    // non-activity context. The extras carry the number, the cc and the call type
                    // string.
                    Intent in = new Intent().setClass(ctx, DisplayCallDialogueActivity.class);
                    in.putExtra("number", number);
                    in.putExtra("cc", cc);
                    in.putExtra("calltype", way);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(in);
                } else {
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        Intent in = new Intent().setClass(ctx, DisplayCallDialogueActivity.class);
                        in.putExtra("number", number);
                        in.putExtra("cc", cc);
                        in.putExtra("calltype", way);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(in);
                    }
                }
            } else {
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent) {
                    Intent in = new Intent().setClass(ctx, DisplayCallDialogueActivity.class);
                    in.putExtra("number", number);
                    in.putExtra("cc", cc);
                    in.putExtra("calltype", way);
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(in);
                }
            }
        }
    }

    /**
     * Makes the overlay draggable and swipe-dismissable by moving its window through params and
     * pushing each change with updateViewLayout.
     */
    private void dialogAnimation(final ViewGroup view) {
        mView.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;
            int MIN_DISTANCE = 400;
            public float x1, x2;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    // Records the window position and the raw screen touch point, so each move is
                    // applied as an offset from where the drag started.
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        x1 = event.getX();
                        return true;
                    // A release beyond 400 px either way removes the window; a shorter drag snaps
                    // back to x 0 at full opacity. For example, a release at x 250 returns the
                    // window and a release at x 450 removes it. The vertical position is kept in
                    // both cases.
                    case MotionEvent.ACTION_UP:
                        // Swiped far enough sideways: dismiss the overlay
                        if (params.x > MIN_DISTANCE || params.x < -MIN_DISTANCE) {
                            windowManager.removeView(view);
                            return true;
                        }
                        if (params.x != 0) {
                            params.x = 0;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                view.setAlpha(1);
                            }
                        }
                        windowManager.updateViewLayout(view, params);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // The offset follows the finger. Starting at x 0 with a touch at raw x
                        // 100, a move to raw x 350 gives x 250.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // Fade the overlay out the further it is dragged sideways
                            if (params.x < MIN_DISTANCE || params.x > -MIN_DISTANCE) {
                                // Each 40 px band sets a lower alpha, and later checks override
                                // earlier ones. So x 250 passes the 240 check and ends at 0.4,
                                // anything beyond 320 stays at 0.2, and within 40 px the current
                                // alpha is left unchanged.
                                if (params.x > 40 || params.x < -40) {
                                    view.setAlpha(0.9f);
                                }
                                if (params.x > 80 || params.x < -80) {
                                    view.setAlpha(0.8f);
                                }
                                if (params.x > 120 || params.x < -120) {
                                    view.setAlpha(0.7f);
                                }
                                if (params.x > 160 || params.x < -160) {
                                    view.setAlpha(0.6f);
                                }
                                if (params.x > 200 || params.x < -200) {
                                    view.setAlpha(0.5f);
                                }
                                if (params.x > 240 || params.x < -240) {
                                    view.setAlpha(0.4f);
                                }
                                if (params.x > 280 || params.x < -280) {
                                    view.setAlpha(0.3f);
                                }
                                if (params.x > 320 || params.x < -320) {
                                    view.setAlpha(0.2f);

                                }
                            }
                        }
                        windowManager.updateViewLayout(view, params);
                        return true;
                }
                // Other actions, such as the outside touches this window's flags report, are not
                // consumed.
                return false;
            }
        });
    }
}
