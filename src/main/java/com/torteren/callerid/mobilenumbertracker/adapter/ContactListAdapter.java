/*
 * Binds Contact objects to contact rows. Each row has an optional letter header, the name, the
 * first phone number with its type, and the photo read from the system contacts provider. Tapping
 * the row opens ContactDetailActivity for a result, passing the whole contact; the call icon dials
 * the first number directly when CALL_PHONE is granted. setFilter swaps the shown rows for a copy
 * of a filtered list and redraws them.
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
import com.torteren.callerid.mobilenumbertracker.activity.MainActivity;
import com.torteren.callerid.mobilenumbertracker.objects.Contact;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContactListAdapter extends RecyclerView.Adapter<ContactListAdapter.ViewHolder> {
    Activity ctx;
    LayoutInflater inflater;
    ArrayList<Contact> data;
    ArrayList<Contact> mFilteredList;

    public ContactListAdapter(Activity c, ArrayList<Contact> data) {
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    /**
     * Any exception escaping the binding steps is printed and swallowed, so the row may be left
     * partly bound.
     */
    public void onBindViewHolder(ViewHolder holder, final int position) {
        try {
            // An empty alphabet string hides the header; any other value is shown, for example
            // "A". Visibility is set in both branches because holders are recycled and may arrive
            // with the header hidden or shown.
            if (data.get(position).getAlphabet().equals("")) {
                holder.tvHeader.setVisibility(View.GONE);
            } else {
                holder.tvHeader.setVisibility(View.VISIBLE);
                holder.tvHeader.setText(data.get(position).getAlphabet());
            }
            holder.tvUsername.setText(data.get(position).getName());
            // Only the first number is shown, as "type : number", for example "Mobile : 5551234".
            // A contact with an empty number list shows "Unknown".
            if (data.get(position).getContactNumberDatas().size() > 0) {
                holder.textPhone.setText(data.get(position).getContactNumberDatas().get(0).getType() + " : " + data.get(position).getContactNumberDatas().get(0).getNumber());
            } else {
                holder.textPhone.setText("Unknown");
            }
            // Clearing the image first stops a recycled holder from keeping the previous contact's
            // photo.
            holder.ivProfile.setImageDrawable(null);
            try {
                // The id string is parsed as a long and appended to the Contacts URI to address
                // this contact, so "42" targets contact 42. The provider returns null when there
                // is no photo, which selects the default drawable. A non-numeric id throws
                // NumberFormatException, which reaches the outer catch rather than this one.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(data.get(position).getId())));
                if (inputStream != null) {
                    holder.ivProfile.setImageBitmap(BitmapFactory.decodeStream(inputStream));
                } else {
                    holder.ivProfile.setBackgroundResource(R.drawable.contact_user_profile);
                }
                // The stream is closed only after the bitmap has been decoded from it.
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The whole Contact goes into a bundle as a Serializable under "contact", and that
            // bundle is stored as the intent extra "extra", so the detail screen must read both
            // keys. MainActivity.REQUEST_CONTACT_DETAIL lets the host recognise the result. A
            // contact with no numbers gets a toast instead.
            holder.lout_main.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (data.get(position).getContactNumberDatas().size() > 0) {
                        Intent intent = new Intent(ctx, ContactDetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("contact", data.get(position));
                        intent.putExtra("extra", bundle);
                        ctx.startActivityForResult(intent, MainActivity.REQUEST_CONTACT_DETAIL);
                        return;
                    }
                    Toast.makeText(ctx, "Phone number do not exist!..", Toast.LENGTH_SHORT).show();
                }
            });
            // Only the first number is dialled. A null or empty first number, or a missing
            // CALL_PHONE permission, ends silently; only a contact with no numbers at all gets the
            // toast.
            holder.ivCall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (data.get(position).getContactNumberDatas().size() > 0) {
                        if (data.get(position).getContactNumberDatas().get(0).getNumber() != null && !data.get(position).getContactNumberDatas().get(0).getNumber().equals("")) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL);
                            callIntent.setData(Uri.parse("tel:" + data.get(position).getContactNumberDatas().get(0).getNumber()));
                            if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                ctx.startActivity(callIntent);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    Toast.makeText(ctx, "Phone number do not exist!..", Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null list counts as zero rows instead of throwing.
     */
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Copies the argument into a new list, so later changes to the argument don't change the shown
     * rows, and then redraws every row. A null argument keeps the current rows.
     */
    public void setFilter(ArrayList<Contact> countryModels) {
        if (countryModels != null) {
            data = new ArrayList<>();
            data.addAll(countryModels);
            notifyDataSetChanged();
        }
    }
}
