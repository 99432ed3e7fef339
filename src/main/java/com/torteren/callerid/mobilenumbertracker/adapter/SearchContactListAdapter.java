/*
 * Shows number-search results. A result with a non-empty name shows the name, a picture, and
 * carrier plus address. A result with an empty name switches the row to a "no data found" view.
 * The picture comes from the result's image URL through Glide, or is a round letter avatar drawn
 * with TextDrawable when no URL is given. Visibility is set both ways on each bind because rows
 * are recycled between results.
 */
package com.torteren.callerid.mobilenumbertracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.ColorGenerator;
import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.objects.SearchData;

import java.util.ArrayList;

public class SearchContactListAdapter extends RecyclerView.Adapter<SearchContactListAdapter.ViewHolder> {
    Activity ctx;
    ArrayList<SearchData> data;
    LayoutInflater inflater;
    /**
     * Builder for round letter avatars, created once in the constructor and reused for every row.
     */
    private TextDrawable.IBuilder mDrawableBuilder;
    /**
     * Uses the MATERIAL palette, whose getColor maps a key to one of its colours.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    public SearchContactListAdapter(Activity context, ArrayList<SearchData> user_data){
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ctx = context;
        data = user_data;
        mDrawableBuilder = TextDrawable.builder().round();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_search_contact, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        try {
            // An empty name selects the "no data" layout and hides the info block, so one row type
            // covers both found and not-found results.
            if(!data.get(position).getName().equals("")){
                holder.tvNoDataFound.setVisibility(View.GONE);
                holder.lout_info.setVisibility(View.VISIBLE);
                holder.tvUsername.setText(data.get(position).getName());
                // A null or empty image URL gives a letter avatar. The avatar view is cleared
                // first so a recycled row drops its old drawable.
                if (data.get(position).getImage() == null || data.get(position).getImage().equals("")) {
                    holder.ivTextDrawable.setImageDrawable(null);
                    holder.ivProfile.setVisibility(View.GONE);
                    holder.ivTextDrawable.setVisibility(View.VISIBLE);

                    if (!data.get(position).getName().equals("")) {
                        // Takes the uppercased first letter, so "alice" gives "A". Key 0 is passed
                        // for every row, so all avatars share one palette colour.
                        TextDrawable drawable = mDrawableBuilder.build(String.valueOf(data.get(position).getName().toUpperCase().charAt(0)), mColorGenerator.getColor(0));

                        holder.ivTextDrawable.setImageDrawable(drawable);
                    } else {
                        holder.ivProfile.setVisibility(View.VISIBLE);
                        holder.ivTextDrawable.setVisibility(View.GONE);
                        holder.ivProfile.setBackgroundResource(R.drawable.contact_user_profile);
                    }
                } else {
                    // With a URL, the photo view is shown and the avatar hidden before Glide
                    // loads, so a recycled row cannot show both.
                    holder.ivProfile.setVisibility(View.VISIBLE);
                    holder.ivTextDrawable.setVisibility(View.GONE);
                    // Glide loads the URL asynchronously into ivProfile, caching both source and
                    // resized images on disk and requesting immediate priority.
                    Glide.with(ctx)
                            .load(data.get(position).getImage())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .priority(Priority.IMMEDIATE)
                            .into(holder.ivProfile);
                }
                // Joins carrier and address with a space. For example, carrier "X" and address
                // "Paris" show as "X Paris".
                holder.textAddress.setText(data.get(position).getCarrier()+" "+data.get(position).getAddress());
            }else {
                // Both visibilities are set here as well, so a recycled row that showed a result
                // switches fully to the not-found message.
                holder.lout_info.setVisibility(View.GONE);
                holder.tvNoDataFound.setVisibility(View.VISIBLE);
            }

        }catch (Exception e){
            e.printStackTrace();

        }

    }
    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvUsername,textAddress,tvNoDataFound;
        ImageView ivProfile;
        LinearLayout lout_main;
        RelativeLayout lout_info;
        ImageView ivTextDrawable;
        public ViewHolder(View v) {
            super(v);
            tvUsername = (TextView) v.findViewById(R.id.tvUsername);
            textAddress = (TextView) v.findViewById(R.id.textAddress);
            tvNoDataFound = (TextView) v.findViewById(R.id.tvNoDataFound);
            ivProfile = (ImageView) v.findViewById(R.id.ivProfile);
            lout_main= (LinearLayout) v.findViewById(R.id.lout_main);
            lout_info= (RelativeLayout) v.findViewById(R.id.lout_info);
            ivTextDrawable = (ImageView) v.findViewById(R.id.ivTextDrawable);
        }
    }

}
