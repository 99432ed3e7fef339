/*
 * Lists one contact's phone numbers, each with its type label. A number found in the stored block
 * list gets a red "Blocked" suffix. Tapping a row places a call when CALL_PHONE is granted, and
 * the SMS icon opens a message composer for that number. The block list is read from PrefUtils and
 * decoded with Gson on every bind, so a number saved elsewhere shows as blocked the next time its
 * row is bound.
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
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.objects.BlockData;
import com.torteren.callerid.mobilenumbertracker.objects.ContactNumberData;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NumberListAdapter extends RecyclerView.Adapter<NumberListAdapter.ViewHolder> {
    Activity ctx;
    ArrayList<ContactNumberData> data;
    LayoutInflater inflater;
    /**
     * Block list decoded during the latest bind. It is overwritten each time a row is bound while
     * a list is stored.
     */
    ArrayList<BlockData> blockDatas;
    /**
     * A TypeToken lets Gson decode the JSON array into BlockData elements and not generic maps.
     */
    Type  type = new TypeToken<List<BlockData>>() {}.getType();

    public NumberListAdapter(Activity context, ArrayList<ContactNumberData> user_data){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ctx = context;
        data = user_data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_number_list, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            holder.tvnumber.setText(data.get(position).getNumber());
            // An empty stored string means nothing has been blocked, so only the plain type label
            // is shown.
            if(!PrefUtils.getBlockListInfo(ctx).equals("")){
                String jsonString=PrefUtils.getBlockListInfo(ctx);
                blockDatas=new Gson().fromJson(jsonString, type);
                // The probe entry is built the way the contact-list Save builds entries, with the
                // number and an empty name, so BlockData.equals can match entries saved there.
                BlockData blockData =new BlockData();
                blockData.setBlockNumber(data.get(position).getNumber());
                blockData.setName("");
                if(blockDatas.contains(blockData)){
                    // Html.fromHtml renders the font tag. For example, type "Mobile" shows as
                    // "Mobile:Blocked" with "Blocked" in red.
                    holder.texttype.setText(Html.fromHtml(data.get(position).getType()+":<font color=\"#FF0000\">Blocked</font>"));
                }else{
                    holder.texttype.setText(data.get(position).getType());
                }

            }else {
                holder.texttype.setText(data.get(position).getType());
            }

            holder.lout_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null or empty number produces no call intent.
                    if (data.get(position).getNumber() != null && !data.get(position).getNumber().equals("")) {
                        Intent callIntent = new Intent(Intent.ACTION_CALL);
                        callIntent.setData(Uri.parse("tel:" + data.get(position).getNumber()));
                        // ACTION_CALL needs CALL_PHONE. Without the grant the tap does nothing and
                        // no request is made here.
                        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_GRANTED) {
                            ctx.startActivity(callIntent);
                        }
                    }
                }
            });
            holder.ivSms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    // Uri.encode escapes characters such as '+' or spaces so the whole number
                    // survives inside the smsto URI.
                    intent.setData(Uri.parse("smsto:" + Uri.encode(data.get(position).getNumber())));

                    ctx.startActivity(intent);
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
        TextView tvnumber,texttype;
        ImageView ivCall,ivSms;
        LinearLayout lout_main;
        public ViewHolder(View v) {
            super(v);
            tvnumber = (TextView) v.findViewById(R.id.tvnumber);
            texttype = (TextView) v.findViewById(R.id.texttype);
            ivCall = (ImageView) v.findViewById(R.id.ivCall);
            ivSms = (ImageView) v.findViewById(R.id.ivSms);
            lout_main= (LinearLayout) v.findViewById(R.id.lout_main);
        }
    }

}
