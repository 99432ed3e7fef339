package com.torteren.callerid.mobilenumbertracker.adapter;

import android.app.Activity;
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
    private static final int TYPE_FOOTER = 1;
    private static final int TYPE_ITEM = 0;
    Activity ctx;
    LayoutInflater inflater;
    ArrayList<SearchData> data;
    private ColorGenerator mColorGenerator = ColorGenerator.MATERIAL;
    private TextDrawable.IBuilder mDrawableBuilder;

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
        this.inflater = (LayoutInflater) c.getSystemService("layout_inflater");
        this.ctx = c;
        this.data = data;
        this.mDrawableBuilder = TextDrawable.builder().round();
    }

    public int getItemViewType(int position) {
        if (isPositionFooter(position)) {
            return 1;
        }
        return 0;
    }

    // The footer row comes right after the last item.
    private boolean isPositionFooter(int position) {
        return position == this.data.size();
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 0) {
            return new ItemViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_search_display, viewGroup, false));
        }
        if (viewType == 1) {
            return new FooterViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lout_search_footer, viewGroup, false));
        }
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).tvMobilenum.setText(((SearchData) this.data.get(position)).getPhonenumber());
            ((ItemViewHolder) holder).tvUsername.setText(((SearchData) this.data.get(position)).getName());
            ((ItemViewHolder) holder).ivProfile.setImageDrawable(null);
            if (((SearchData) this.data.get(position)).getImage() == null || ((SearchData) this.data.get(position)).getImage().equals("")) {
                ((ItemViewHolder) holder).ivTextDrawable.setImageDrawable(null);
                ((ItemViewHolder) holder).ivProfile.setVisibility(View.GONE);
                ((ItemViewHolder) holder).ivTextDrawable.setVisibility(View.VISIBLE);
                if (!((SearchData) this.data.get(position)).getName().equals("")) {
                    ((ItemViewHolder) holder).ivTextDrawable.setImageDrawable(this.mDrawableBuilder.build(String.valueOf(((SearchData) this.data.get(position)).getName().toUpperCase().charAt(0)), this.mColorGenerator.getColor(0)));
                } else {
                    ((ItemViewHolder) holder).ivProfile.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).ivTextDrawable.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).ivProfile.setBackgroundResource(R.drawable.contact_user_profile);
                }
            } else {
                ((ItemViewHolder) holder).ivProfile.setVisibility(View.VISIBLE);
                ((ItemViewHolder) holder).ivTextDrawable.setVisibility(View.GONE);
                Glide.with(this.ctx).load(((SearchData) this.data.get(position)).getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).priority(Priority.IMMEDIATE).into(((ItemViewHolder) holder).ivProfile);
            }
            ((ItemViewHolder) holder).lout_main.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((SearchActivity) DisplaySearchContactListAdapter.this.ctx).SearchContactData(((SearchData) DisplaySearchContactListAdapter.this.data.get(position)).getPhonenumber(), ((SearchData) DisplaySearchContactListAdapter.this.data.get(position)).getCc());
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).lout_delete.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((SearchActivity) DisplaySearchContactListAdapter.this.ctx).setCleanAdapter();
                }
            });
        }
    }

    public int getItemCount() {
        return this.data.size() + 1;
    }
}
