/*
 * Shows device contacts as rows with name, phone and photo, and lets the user copy a contact's
 * number into a block list kept as JSON through PrefUtils. Tapping a row opens a dialog prefilled
 * with that row's number. On Save the stored list is read and decoded with Gson into blockDatas,
 * the entry is appended if it is not already present, and the whole list is written back.
 * setFilter swaps in a new row list, and every bind, click and count after that reads the new
 * list.
 */
package com.torteren.callerid.mobilenumbertracker.adapter;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.objects.BlockData;
import com.torteren.callerid.mobilenumbertracker.objects.Contact;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class FromContactListAdapter extends RecyclerView.Adapter<FromContactListAdapter.ViewHolder> {
    /**
     * Activity used for the content resolver, resources, the layout inflater and the dialog
     * builder.
     */
    Activity ctx;
    /**
     * Rows are always read from this list. setFilter replaces it with a copy.
     */
    ArrayList<Contact> data;
    ArrayList<Contact> mFilteredList;
    LayoutInflater inflater;
    /**
     * Holds the block list decoded during the most recent Save tap. It is rebuilt from preferences
     * on every Save.
     */
    ArrayList<BlockData> blockDatas;
    public FromContactListAdapter(Activity context, ArrayList<Contact> user_data){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ctx = context;
        data = user_data;
        // Starts as the same list object as data. setFilter replaces only data, so this keeps
        // pointing at the constructor's list.
        mFilteredList = user_data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_from_contact, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.tvUsername.setText(data.get(position).getName());
            holder.textPhone.setText(data.get(position).getPhone());
            // Clears the image first so a recycled row does not keep the previous contact's photo
            // while this one loads.
            holder.ivProfile.setImageDrawable(null);
            try {
                // Builds the contact URI from the row's id. The platform returns null when the
                // contact has no photo, and the else branch then shows the default profile
                // background.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(data.get(position).getId())));
                if (inputStream != null) {
                    Bitmap photo = BitmapFactory.decodeStream(inputStream);
                    holder.ivProfile.setImageBitmap(photo);
                } else {
                    holder.ivProfile.setBackgroundResource(R.drawable.contact_user_profile);
                }
                // Closes the stream after decoding so each bind does not leave a photo stream
                // open.
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            holder.lout_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Passes the row index. The dialog then reads the number from data at that
                   // index.
                   showAddBlockNumberDialog(position);
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public int getItemCount() {
        // Counts data, so after setFilter the row count matches the filtered list.
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUsername,textPhone;
        ImageView ivProfile;
        LinearLayout lout_main;
        public ViewHolder(View v) {
            super(v);
            tvUsername = (TextView) v.findViewById(R.id.tvUsername);
            textPhone = (TextView) v.findViewById(R.id.textPhone);
            ivProfile = (ImageView) v.findViewById(R.id.ivProfile);
            lout_main= (LinearLayout) v.findViewById(R.id.lout_main);
        }
    }
    /**
     * Copies the given models into a fresh list, so later changes to the caller's list do not
     * alter the rows. notifyDataSetChanged then rebinds every visible row.
     */
    public void setFilter(List<Contact> countryModels) {
        data = new ArrayList<>();
        data.addAll(countryModels);
        notifyDataSetChanged();
    }
    public void showAddBlockNumberDialog(int postion) {
        // A TypeToken keeps the generic element type at runtime so Gson decodes each element as
        // BlockData rather than as a map.
        Type type = new TypeToken<List<BlockData>>() {}.getType();

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ctx);
        LayoutInflater inflater = ctx.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.custom_userinput_dialogue, null);
        dialogBuilder.setView(dialogView);

        EditText edt = (EditText) dialogView.findViewById(R.id.etAddNumber);
        ImageView ivClear = (ImageView) dialogView.findViewById(R.id.ivClear);
        // Prefills the field with the row's number and moves the cursor to its end, ready for
        // editing.
        edt.setText(data.get(postion).getPhone());
        edt.setSelection(edt.getText().length());
        TextView title = new TextView(ctx);
        title.setText("Add");
        title.setPadding(40, 40, 40, 40);
        title.setTextColor(ctx.getResources().getColor(R.color.black));
        title.setTextSize(16);
        ivClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edt.setText("");
            }
        });
        dialogBuilder.setCustomTitle(title);
        dialogBuilder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // An empty stored string means no block list has been saved yet, so the code
                // starts a new empty list instead of decoding.
                if(!PrefUtils.getBlockListInfo(ctx).equals("")){
                    String jsonString=PrefUtils.getBlockListInfo(ctx);
                    blockDatas=new Gson().fromJson(jsonString, type);
                }else {
                    blockDatas=new ArrayList<>();
                }
                // The new entry holds the edited text and an empty name. contains uses
                // BlockData.equals, so a duplicate is skipped only as far as that equality matches
                // these fields.
                BlockData blockData =new BlockData();
                blockData.setBlockNumber(edt.getText().toString());
                blockData.setName("");
                if(!blockDatas.contains(blockData)) {
                    blockDatas.add(blockData);

                    // Re-serializes the entire list, so the stored JSON always holds every entry,
                    // old and new.
                    PrefUtils.setBlockListInfo(ctx,new Gson().toJson(blockDatas));
                }
                dialog.dismiss();
            }
        });
        dialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

        AlertDialog b = dialogBuilder.create();
        b.show();

        // AlertDialog only returns its buttons after show has run, so the Cancel colour is applied
        // after showing.
        Button nbutton = b.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(ctx.getResources().getColor(R.color.circle_indicator_bg));

    }

}
