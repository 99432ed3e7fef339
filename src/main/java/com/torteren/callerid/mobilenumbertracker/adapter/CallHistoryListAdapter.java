/*
 * Shows call-history entries in a RecyclerView, one row per CallHistoryData, with the number,
 * date, duration and an icon picked from the entry's call-type string. Tapping a row places a
 * direct call to that row's number, but only when the CALL_PHONE permission is already granted.
 * The adapter reads the list handed to its constructor by position, so the rows and the count
 * follow that list.
 */
package com.torteren.callerid.mobilenumbertracker.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.objects.CallHistoryData;

import java.util.ArrayList;

public class CallHistoryListAdapter extends RecyclerView.Adapter<CallHistoryListAdapter.ViewHolder> {
    Activity ctx;
    LayoutInflater inflater;
    /**
     * Held by reference, not copied, so the caller's later changes to this list appear once the
     * RecyclerView is notified.
     */
    ArrayList<CallHistoryData> data;

    public CallHistoryListAdapter(Activity c, ArrayList<CallHistoryData> data) {
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = c;
        this.data = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textDate;
        TextView textDuration;
        ImageView ivCalltype;
        LinearLayout lout_main;
        TextView tvPhNumber;

        public ViewHolder(View v) {
            super(v);
            this.tvPhNumber = (TextView) v.findViewById(R.id.tvPhNumber);
            this.textDuration = (TextView) v.findViewById(R.id.textDuration);
            this.textDate = (TextView) v.findViewById(R.id.textDate);
            this.ivCalltype = (ImageView) v.findViewById(R.id.ivCalltype);
            this.lout_main = (LinearLayout) v.findViewById(R.id.lout_main);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_call_history, parent, false));
    }

    /**
     * Each field is read again with data.get(position). Any exception during binding is printed
     * and swallowed, so a row can be left partly filled instead of stopping the list.
     */
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            holder.tvPhNumber.setText(data.get(position).getNumber());
            holder.textDate.setText(data.get(position).getDate());
            holder.textDuration.setText(data.get(position).getDuration());
            // Call types are matched as exact, case-sensitive strings, and "Blocked" is cased
            // differently from the other three. A type that matches none of them leaves the icon
            // background untouched, so a recycled holder keeps the previous row's icon.
            if (data.get(position).getCalltype().equals("OUTGOING")) {
                holder.ivCalltype.setBackgroundResource(R.drawable.ic_call_out);
            } else if (data.get(position).getCalltype().equals("INCOMING")) {
                holder.ivCalltype.setBackgroundResource(R.drawable.ic_call_come);
            } else if (data.get(position).getCalltype().equals("MISSED")) {
                holder.ivCalltype.setBackgroundResource(R.drawable.ic_call_missed);
            } else if (data.get(position).getCalltype().equals("Blocked")) {
                holder.ivCalltype.setBackgroundResource(R.drawable.iv_unblock);
            }

            // The listener keeps the position from bind time and looks the number up again only
            // when the row is tapped.
            holder.lout_main.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // ACTION_CALL places the call at once instead of opening the dialer, and a
                    // number such as 5551234 becomes "tel:5551234". It needs CALL_PHONE, so a tap
                    // without that permission does nothing.
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:" + data.get(position).getNumber()));
                    if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        ctx.startActivity(callIntent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The count is exactly the list size, since there are no header or footer rows.
     */
    public int getItemCount() {
        return data.size();
    }
}
