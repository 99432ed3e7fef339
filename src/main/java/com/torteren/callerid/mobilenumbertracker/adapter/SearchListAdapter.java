/*
 * Shows contacts in a list with optional section headers. Each row gives the name, the first phone
 * number with its type, and the contact's photo. Tapping a row calls that first number when
 * CALL_PHONE is granted, or shows a toast when the contact has no numbers. Rows come from the list
 * passed to the constructor and never change inside this adapter.
 */
package com.torteren.callerid.mobilenumbertracker.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.objects.Contact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SearchListAdapter extends RecyclerView.Adapter<SearchListAdapter.ViewHolder> {
    Activity ctx;
    /**
     * List passed in by the caller and bound as it is. getItemCount follows its size.
     */
    ArrayList<Contact> data;
    LayoutInflater inflater;

    public SearchListAdapter(Activity context, ArrayList<Contact> user_data){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ctx = context;
        data = user_data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_contact, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // An empty alphabet value means no header for this row. Visibility is set in both
            // branches because a recycled row may have shown a header before.
            if(data.get(position).getAlphabet().equals("")){
                holder.tvHeader.setVisibility(View.GONE);
            }else {
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(data.get(position).getAlphabet());
            }

            holder.tvUsername.setText(data.get(position).getName());
            // Only the first number is shown. For example, type "Mobile" with number "12345" gives
            // "Mobile : 12345". A contact with no numbers shows "Unknown".
            if(data.get(position).getContactNumberDatas().size()>0) {
                holder.textPhone.setText(data.get(position).getContactNumberDatas().get(0).getType()+" : "+data.get(position).getContactNumberDatas().get(0).getNumber());
            }else {
                holder.textPhone.setText("Unknown");
            }

            // Clears the previous image so a recycled row does not show another contact's photo.
            holder.ivProfile.setImageDrawable(null);
            try {
                // Looks up the photo by the contact's id. The platform returns null when there is
                // no photo, and the default profile background is used instead.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(data.get(position).getId())));
                if (inputStream != null) {
                    Bitmap photo = BitmapFactory.decodeStream(inputStream);
                    holder.ivProfile.setImageBitmap(photo);
                } else {
                    holder.ivProfile.setBackgroundResource(R.drawable.contact_user_profile);
                }
                // Closes the photo stream once it is decoded, or straight away when none was
                // opened.
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            holder.lout_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Calls only the first number. When that number is null or empty, the tap does
                    // nothing and no toast appears.
                    if(data.get(position).getContactNumberDatas().size()>0) {
                        if (data.get(position).getContactNumberDatas().get(0).getNumber() != null && !data.get(position).getContactNumberDatas().get(0).getNumber().equals("")) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + data.get(position).getContactNumberDatas().get(0).getNumber()));
                            // ACTION_CALL needs CALL_PHONE. Without the grant the tap is silently
                            // ignored.
                            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                ctx.startActivity(callIntent);
                            }
                        }
                    }else {
                        // Shown only when the contact has no numbers at all.
                        Toast.makeText(ctx,"Phone number do not exist!..",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUsername,textPhone,tvHeader;
        ImageView ivProfile;
        LinearLayout lout_main;
        public ViewHolder(View v) {
            super(v);
            tvHeader = (TextView) v.findViewById(R.id.tvHeader);
            tvUsername = (TextView) v.findViewById(R.id.tvUsername);
            textPhone = (TextView) v.findViewById(R.id.textPhone);
            ivProfile = (ImageView) v.findViewById(R.id.ivProfile);
            lout_main= (LinearLayout) v.findViewById(R.id.lout_main);
        }
    }

}
