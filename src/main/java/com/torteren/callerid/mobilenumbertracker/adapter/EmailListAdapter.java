/*
 * Lists a contact's email addresses, reusing the number-list row with its call icon hidden and
 * showing each address and its type. Tapping a row calls sendEmail, which builds a mailto intent
 * with the app name as subject and an empty body and shows an app chooser. If no app can take it,
 * a toast is shown instead.
 */
package com.torteren.callerid.mobilenumbertracker.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * The shared number-list layout is reused, so the call icon is hidden and tvnumber holds the
     * address. Exceptions are printed and swallowed.
     */
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            holder.ivCall.setVisibility(View.GONE);
            holder.tvnumber.setText(data.get(position).getEmail());
            holder.texttype.setText(data.get(position).getType());
            holder.lout_main.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    sendEmail(data.get(position).getEmail());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendEmail(String to) {
        // The address is percent-encoded before it follows "mailto:", so characters such as spaces
        // or '+' can't break the URI. ACTION_SENDTO with a mailto URI matches email apps.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(to)));
        String subject = ctx.getResources().getString(R.string.app_name);
        String message = "";
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        try {
            // The chooser lets the user pick a client. The catch turns the no-handler case into a
            // toast rather than a crash.
            ctx.startActivity(Intent.createChooser(emailIntent, "Send email via..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(ctx, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One row per email entry; there are no header or footer rows.
     */
    public int getItemCount() {
        return data.size();
    }
}
