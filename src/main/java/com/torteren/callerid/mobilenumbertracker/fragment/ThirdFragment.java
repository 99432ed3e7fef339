/*
 * Shows a screen with two actions: one fills a stored block list from built-in spam numbers and
 * names, marks the splash step as done and moves on to MainActivity, and the other opens
 * WebViewActivity. The click handler turns two string arrays into BlockData entries and writes
 * them through PrefUtils as one JSON array. MainActivity is started with request code 1 and the
 * host activity then finishes. onActivityResult passes an OK result for that request up to the
 * host.
 */
package com.torteren.callerid.mobilenumbertracker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.activity.MainActivity;
import com.torteren.callerid.mobilenumbertracker.activity.WebViewActivity;
import com.torteren.callerid.mobilenumbertracker.objects.BlockData;
import com.torteren.callerid.mobilenumbertracker.utils.Constant;
import com.torteren.callerid.mobilenumbertracker.utils.PrefUtils;
import com.torteren.callerid.mobilenumbertracker.utils.Utils;

import java.util.ArrayList;

public class ThirdFragment extends Fragment {
    View view;
    TextView tvGotit, tvPolicies;

    public ThirdFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_3, container, false);
        init();
        return view;
    }

    /**
     * Must run after onCreateView has inflated the layout into view, because both lookups search
     * that view.
     */
    public void init() {
        tvGotit = (TextView) view.findViewById(R.id.tvGotit);
        tvPolicies = (TextView) view.findViewById(R.id.tvPolicies);

        tvGotit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ArrayList<BlockData> blockDatas = new ArrayList<>();
                int i;
                String[] spam_nuber = getResources().getStringArray(R.array.spam_list);
                String[] spam_name = getResources().getStringArray(R.array.spam_list_name);
                // The two arrays are paired by index, so the names array needs at least as many
                // items as the numbers array. Duplicates are skipped only as far as BlockData
                // equality detects them.
                for (i = 0; i < spam_nuber.length; i++) {
                    BlockData blockData = new BlockData();
                    blockData.setBlockNumber(spam_nuber[i]);
                    blockData.setName(spam_name[i]);
                    if (!blockDatas.contains(blockData)) {
                        blockDatas.add(blockData);
                    }
                }

                PrefUtils.setBlockListInfo(getActivity(), new Gson().toJson(blockDatas));

                // Stores the string "1" under IS_SPLASH before leaving this screen.
                Utils.saveToUserDefault(getActivity(), Constant.IS_SPLASH, "1");
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivityForResult(intent, 1);
                getActivity().finish();
            }
        });

        tvPolicies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the one used for MainActivity above, is forwarded, and only with
        // RESULT_OK; the host activity then finishes as well.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }
}
