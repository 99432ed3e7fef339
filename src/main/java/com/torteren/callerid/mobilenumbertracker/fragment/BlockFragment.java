/*
 * Blocking settings screen with three switches, stored as 1/0 integers through Utils, and a list
 * of blocked numbers kept as JSON through PrefUtils. The list is rebuilt on onResume, when the
 * fragment becomes visible in a pager, and when the "add from contacts" dialog is destroyed. That
 * dialog is shown through the child fragment manager. This is why the lifecycle callbacks
 * registered on that same manager in onCreate see it close.
 */
package com.torteren.callerid.mobilenumbertracker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.objects.BlockData;
import com.torteren.callerid.mobilenumbertracker.utils.Constant;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;
import com.torteren.callerid.mobilenumbertracker.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BlockFragment extends Fragment {

    View view;
    SwitchCompat switchBlocklist, switchNotInContact, switchCallerId;
    TextView tvAddFromContact;
    RecyclerView blockList;
    /**
     * A TypeToken keeps the generic List<BlockData> type so Gson builds BlockData elements and not
     * maps.
     */
    final Type type = new TypeToken<List<BlockData>>() {
    }.getType();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the list shows what the "add from contacts" dialog saved once it closes
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                if (f instanceof FromContactDialogue) {
                    showBlockList();
                }
            }
        }, false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_block, container, false);
        switchBlocklist = (SwitchCompat) view.findViewById(R.id.switchBlocklist);
        switchNotInContact = (SwitchCompat) view.findViewById(R.id.switchNotInContact);
        switchCallerId = (SwitchCompat) view.findViewById(R.id.switchCallerId);
        tvAddFromContact = (TextView) view.findViewById(R.id.tvAddFromContact);
        blockList = (RecyclerView) view.findViewById(R.id.listContact);
        blockList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Switch states are restored before their listeners are attached, so this setup does not
        // write the preferences back.
        switchBlocklist.setChecked(Utils.getBlockList(getActivity(), Constant.PREF_VALID_IN_BLOCKLIST) == 1);
        switchNotInContact.setChecked(Utils.getBlockList(getActivity(), Constant.PREF_VALID_NOT_IN_CONTACT) == 1);
        switchCallerId.setChecked(Utils.getCallerIdInteger(getActivity(), Constant.PREF_CALLER_ID) == 1);
        switchBlocklist.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only 1 or 0 is written, and the readers above treat any value other than 1 as
                // off.
                Utils.setBlockList(getActivity(), Constant.PREF_VALID_IN_BLOCKLIST, isChecked ? 1 : 0);
            }
        });
        switchNotInContact.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setBlockList(getActivity(), Constant.PREF_VALID_NOT_IN_CONTACT, isChecked ? 1 : 0);
            }
        });
        switchCallerId.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Utils.setCallerIdInteger(getActivity(), Constant.PREF_CALLER_ID, isChecked ? 1 : 0);
            }
        });
        tvAddFromContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the dialog through the child manager is what lets the callback
                // registered in onCreate see it close and refresh the list.
                new FromContactDialogue().show(getChildFragmentManager(), "from_contact");
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBlockList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when the view and blockList do not exist yet;
        // the null check skips the refresh then.
        if (isVisibleToUser && view != null) {
            showBlockList();
        }
    }

    public void showBlockList() {
        ArrayList<BlockData> blockDatas = new ArrayList<>();
        // An empty stored value means nothing has been blocked, and the list stays empty.
        if (!PrefUtils.getBlockListInfo(getActivity()).equals("")) {
            blockDatas = new Gson().fromJson(PrefUtils.getBlockListInfo(getActivity()), type);
        }
        // Each refresh attaches a new adapter over a freshly parsed list.
        blockList.setAdapter(new BlockListAdapter(blockDatas));
    }

    /**
     * Being static, the adapter holds no reference to the fragment, only to the list it was given.
     */
    static class BlockListAdapter extends RecyclerView.Adapter<BlockListAdapter.ViewHolder> {
        final ArrayList<BlockData> data;

        BlockListAdapter(ArrayList<BlockData> data) {
            this.data = data;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_from_contact, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            String name = data.get(position).getName();
            // A null or empty name shows the label "Blocked number" in its place.
            holder.tvUsername.setText(name == null || name.equals("") ? "Blocked number" : name);
            holder.textPhone.setText(data.get(position).getBlockNumber());
            // Every row uses the same unblock icon.
            holder.ivProfile.setBackgroundResource(R.drawable.iv_unblock);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvUsername, textPhone;
            ImageView ivProfile;

            ViewHolder(View v) {
                super(v);
                tvUsername = (TextView) v.findViewById(R.id.tvUsername);
                textPhone = (TextView) v.findViewById(R.id.textPhone);
                ivProfile = (ImageView) v.findViewById(R.id.ivProfile);
            }
        }
    }
}
