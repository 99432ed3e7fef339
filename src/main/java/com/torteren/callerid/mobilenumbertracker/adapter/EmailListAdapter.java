package com.torteren.callerid.mobilenumbertracker.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.objects.ContactEmailData;

import java.util.ArrayList;

public class EmailListAdapter extends RecyclerView.Adapter<EmailListAdapter.ViewHolder> {
    Activity ctx;
    LayoutInflater inflater;
    ArrayList<ContactEmailData> data;

    public EmailListAdapter(Activity c, ArrayList<ContactEmailData> data) {
        this.inflater = (LayoutInflater) c.getSystemService("layout_inflater");
        this.ctx = c;
        this.data = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCall;
        LinearLayout lout_main;
        TextView texttype;
        TextView tvnumber;

        public ViewHolder(View v) {
            super(v);
            this.tvnumber = (TextView) v.findViewById(R.id.tvnumber);
            this.texttype = (TextView) v.findViewById(R.id.texttype);
            this.ivCall = (ImageView) v.findViewById(R.id.ivCall);
            this.lout_main = (LinearLayout) v.findViewById(R.id.lout_main);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_number_list, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            ((ViewHolder) holder).ivCall.setVisibility(View.GONE);
            ((ViewHolder) holder).tvnumber.setText(((ContactEmailData) this.data.get(position)).getEmail());
            ((ViewHolder) holder).texttype.setText(((ContactEmailData) this.data.get(position)).getType());
            ((ViewHolder) holder).lout_main.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    EmailListAdapter.this.sendEmail(((ContactEmailData) EmailListAdapter.this.data.get(position)).getEmail());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendEmail(String to) {
        Intent emailIntent = new Intent("android.intent.action.SENDTO", Uri.parse("mailto:" + Uri.encode(to)));
        String subject = this.ctx.getResources().getString(R.string.app_name);
        String message = "";
        emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
        emailIntent.putExtra("android.intent.extra.TEXT", message);
        try {
            this.ctx.startActivity(Intent.createChooser(emailIntent, "Send email via..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.ctx, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public int getItemCount() {
        return this.data.size();
    }
}
