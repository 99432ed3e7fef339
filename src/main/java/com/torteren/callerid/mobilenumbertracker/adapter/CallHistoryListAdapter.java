package com.torteren.callerid.mobilenumbertracker.adapter;

import android.app.Activity;
import android.content.Intent;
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
    ArrayList<CallHistoryData> data;

    public CallHistoryListAdapter(Activity c, ArrayList<CallHistoryData> data) {
        this.inflater = (LayoutInflater) c.getSystemService("layout_inflater");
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

    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            ((ViewHolder) holder).tvPhNumber.setText(((CallHistoryData) this.data.get(position)).getNumber());
            ((ViewHolder) holder).textDate.setText(((CallHistoryData) this.data.get(position)).getDate());
            ((ViewHolder) holder).textDuration.setText(((CallHistoryData) this.data.get(position)).getDuration());
            if (((CallHistoryData) this.data.get(position)).getCalltype().equals("OUTGOING")) {
                ((ViewHolder) holder).ivCalltype.setBackgroundResource(R.drawable.ic_call_out);
            } else if (((CallHistoryData) this.data.get(position)).getCalltype().equals("INCOMING")) {
                ((ViewHolder) holder).ivCalltype.setBackgroundResource(R.drawable.ic_call_come);
            } else if (((CallHistoryData) this.data.get(position)).getCalltype().equals("MISSED")) {
                ((ViewHolder) holder).ivCalltype.setBackgroundResource(R.drawable.ic_call_missed);
            } else if (((CallHistoryData) this.data.get(position)).getCalltype().equals("Blocked")) {
                ((ViewHolder) holder).ivCalltype.setBackgroundResource(R.drawable.iv_unblock);
            }

            ((ViewHolder) holder).lout_main.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent callIntent = new Intent("android.intent.action.CALL");
                    callIntent.setData(Uri.parse("tel:" + ((CallHistoryData) CallHistoryListAdapter.this.data.get(position)).getNumber()));
                    if (ActivityCompat.checkSelfPermission(CallHistoryListAdapter.this.ctx, "android.permission.CALL_PHONE") == 0) {
                        CallHistoryListAdapter.this.ctx.startActivity(callIntent);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getItemCount() {
        return this.data.size();
    }
}
