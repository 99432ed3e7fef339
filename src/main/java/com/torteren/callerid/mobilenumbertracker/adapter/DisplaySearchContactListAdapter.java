/*
 * Shows search results followed by one footer row. The footer sits at position data.size(), so the
 * item count is the list size plus one and the view type switches to the footer at that position.
 * Each result row shows a number and a name, plus a remote image loaded with Glide, a round letter
 * badge, or a default drawable. Row and footer taps call methods on the hosting SearchActivity, so
 * the Activity passed to the constructor must be a SearchActivity or the cast in those clicks
 * fails.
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
import com.torteren.callerid.mobilenumbertracker.activity.SearchActivity;
import com.torteren.callerid.mobilenumbertracker.objects.SearchData;

import java.util.ArrayList;

public class DisplaySearchContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The two type values only need to differ and to match the checks in onCreateViewHolder.
     */
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 0;
    Activity ctx;
    LayoutInflater inflater;
    ArrayList<SearchData> data;
    /**
     * Colours come from the material palette. Because getColor is always called with the fixed key
     * 0, every badge gets the same colour.
     */
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    /**
     * Built once in the constructor as a round builder and reused for every letter badge.
     */
    private TextDrawable.IBuilder mDrawableBuilder;

    /**
     * ivProfile and ivTextDrawable sit in the same row, and binding makes one visible and hides
     * the other.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View View;
        LinearLayout lout_main;
        TextView tvMobilenum;
        TextView tvUsername;
        ImageView ivRefresh;
        ImageView ivProfile;
        ImageView ivTextDrawable;

        public ItemViewHolder(View v) {
            super(v);
            this.View = v;
            this.tvMobilenum = (TextView) this.View.findViewById(R.id.tvMobilenum);
            this.tvUsername = (TextView) this.View.findViewById(R.id.tvUsername);
            this.ivRefresh = (ImageView) this.View.findViewById(R.id.ivRefresh);
            this.ivProfile = (ImageView) this.View.findViewById(R.id.ivProfile);
            this.lout_main = (LinearLayout) this.View.findViewById(R.id.lout_main);
            this.ivTextDrawable = (ImageView) this.View.findViewById(R.id.ivTextDrawable);
        }
    }

    /**
     * Only lout_delete is bound in the footer; it is the footer's tap target.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public View View;
        public RelativeLayout lout_delete;

        public FooterViewHolder(View v) {
            super(v);
            this.View = v;
            this.lout_delete = (RelativeLayout) this.View.findViewById(R.id.lout_delete);
        }
    }

    public DisplaySearchContactListAdapter(Activity c, ArrayList<SearchData> data) {
        this.inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.ctx = c;
        this.data = data;
        this.mDrawableBuilder = TextDrawable.builder().round();
    }

    /**
     * With 3 results, positions 0 to 2 are items and position 3 is the footer.
     */
    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    // The footer row comes right after the last item.
    private boolean isPositionFooter(int position) {
        return position == data.size();
    }

    /**
     * Any view type other than the two constants throws, and getItemViewType never returns another
     * value.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_ITEM) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_search_display, viewGroup, false));
        }
        if (viewType == TYPE_FOOTER) {
            return new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lout_search_footer, viewGroup, false));
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Holders are dispatched by their class, which onCreateViewHolder chose from the view
        // type.
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).tvMobilenum.setText(data.get(position).getPhonenumber());
            ((ItemViewHolder) holder).tvUsername.setText(data.get(position).getName());
            ((ItemViewHolder) holder).ivProfile.setImageDrawable(null);
            // A null or empty image uses a letter badge made from the name's first character in
            // upper case, so "alice" gives "A". If the name is also empty, the default profile
            // drawable is shown instead. Visibility is set in every branch because holders are
            // recycled.
            if (data.get(position).getImage() == null || data.get(position).getImage().equals("")) {
                ((ItemViewHolder) holder).ivTextDrawable.setImageDrawable(null);
                ((ItemViewHolder) holder).ivProfile.setVisibility(View.GONE);
                ((ItemViewHolder) holder).ivTextDrawable.setVisibility(View.VISIBLE);
                if (!data.get(position).getName().equals("")) {
                    ((ItemViewHolder) holder).ivTextDrawable.setImageDrawable(mDrawableBuilder.build(String.valueOf(data.get(position).getName().toUpperCase().charAt(0)), mColorGenerator.getColor(0)));
                } else {
                    ((ItemViewHolder) holder).ivProfile.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).ivTextDrawable.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).ivProfile.setBackgroundResource(R.drawable.contact_user_profile);
                }
            } else {
                ((ItemViewHolder) holder).ivProfile.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).ivTextDrawable.setVisibility(View.GONE);
                // Glide loads the image string into ivProfile, caches it on disk and loads it at
                // immediate priority.
                Glide.with(ctx).load(data.get(position).getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.IMMEDIATE).into(((ItemViewHolder) holder).ivProfile);
            }
            ((ItemViewHolder) holder).lout_main.setOnClickListener(new View.OnClickListener() {
                // A tap passes this row's phone number and getCc value to
                // SearchActivity.SearchContactData.
                public void onClick(View view) {
                    ((SearchActivity) ctx).SearchContactData(data.get(position).getPhonenumber(), data.get(position).getCc());
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).lout_delete.setOnClickListener(new View.OnClickListener() {
                // A footer tap calls SearchActivity.setCleanAdapter.
                public void onClick(View view) {
                    ((SearchActivity) ctx).setCleanAdapter();
                }
            });
        }
    }

    /**
     * The extra one is the footer, so an empty result list still shows a single footer row.
     */
    public int getItemCount() {
        return data.size() + 1;
    }
}
