package com.torteren.callerid.mobilenumbertracker.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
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
import com.torteren.callerid.mobilenumbertracker.activity.ContactDetailActivity;
import com.torteren.callerid.mobilenumbertracker.objects.Contact;
import com.torteren.callerid.mobilenumbertracker.objects.ContactNumberData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {
    Activity ctx;
    LayoutInflater inflater;
    ArrayList<Contact> data;
    ArrayList<Contact> mFilteredList;

    public ContactListAdapter(Activity c, ArrayList<Contact> data) {
        this.inflater = (LayoutInflater) c.getSystemService("layout_inflater");
        this.ctx = c;
        this.data = data;
        this.mFilteredList = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCall;
        ImageView ivProfile;
        LinearLayout lout_main;
        TextView textPhone;
        TextView tvHeader;
        TextView tvUsername;

        public ViewHolder(View v) {
            super(v);
            this.tvHeader = (TextView) v.findViewById(R.id.tvHeader);
            this.tvUsername = (TextView) v.findViewById(R.id.tvUsername);
            this.textPhone = (TextView) v.findViewById(R.id.textPhone);
            this.ivProfile = (ImageView) v.findViewById(R.id.ivProfile);
            this.ivCall = (ImageView) v.findViewById(R.id.ivCall);
            this.lout_main = (LinearLayout) v.findViewById(R.id.lout_main);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false));
    }

    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            if (((Contact) this.data.get(position)).getAlphabet().equals("")) {
                ((ViewHolder) holder).tvHeader.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).tvHeader.setVisibility(View.VISIBLE);
                ((ViewHolder) holder).tvHeader.setText(((Contact) this.data.get(position)).getAlphabet());
            }
            ((ViewHolder) holder).tvUsername.setText(((Contact) this.data.get(position)).getName());
            if (((Contact) this.data.get(position)).getContactNumberDatas().size() > 0) {
                ((ViewHolder) holder).textPhone.setText(((ContactNumberData) ((Contact) this.data.get(position)).getContactNumberDatas().get(0)).getType() + " : " + ((ContactNumberData) ((Contact) this.data.get(position)).getContactNumberDatas().get(0)).getNumber());
            } else {
                ((ViewHolder) holder).textPhone.setText("Unknown");
            }
            ((ViewHolder) holder).ivProfile.setImageDrawable(null);
            try {
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(this.ctx.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(((Contact) this.data.get(position)).getId()).longValue()));
                if (inputStream != null) {
                    ((ViewHolder) holder).ivProfile.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                } else {
                    ((ViewHolder) holder).ivProfile.setBackgroundResource(R.drawable.contact_user_profile);
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            ((ViewHolder) holder).lout_main.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (((Contact) ContactListAdapter.this.data.get(position)).getContactNumberDatas().size() > 0) {
                        Intent intent = new Intent(ContactListAdapter.this.ctx, ContactDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("contact", (Contact) ContactListAdapter.this.data.get(position));
                        intent.putExtra("extra", bundle);
                        ContactListAdapter.this.ctx.startActivityForResult(intent, 22);
                        return;
                    }
                    Toast.makeText(ContactListAdapter.this.ctx, "Phone number do not exist!..", Toast.LENGTH_SHORT).show();
                }
            });
            ((ViewHolder) holder).ivCall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (((Contact) ContactListAdapter.this.data.get(position)).getContactNumberDatas().size() > 0) {
                        if (((ContactNumberData) ((Contact) ContactListAdapter.this.data.get(position)).getContactNumberDatas().get(0)).getNumber() != null && !((ContactNumberData) ((Contact) ContactListAdapter.this.data.get(position)).getContactNumberDatas().get(0)).getNumber().equals("")) {
                            Intent callIntent = new Intent("android.intent.action.CALL");
                            callIntent.setData(Uri.parse("tel:" + ((ContactNumberData) ((Contact) ContactListAdapter.this.data.get(position)).getContactNumberDatas().get(0)).getNumber()));
                            if (ActivityCompat.checkSelfPermission(ContactListAdapter.this.ctx, "android.permission.CALL_PHONE") == 0) {
                                ContactListAdapter.this.ctx.startActivity(callIntent);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    Toast.makeText(ContactListAdapter.this.ctx, "Phone number do not exist!..", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    public int getItemCount() {
        return this.data == null ? 0 : this.data.size();
    }

    public void setFilter(ArrayList<Contact> countryModels) {
        if (countryModels != null) {
            this.data = new ArrayList();
            this.data.addAll(countryModels);
            notifyDataSetChanged();
        }
    }
}
