/*
 * Lists one contact's phone numbers in a vertical RecyclerView through NumberListAdapter, using
 * the same layout and list id as the email list. newInstance puts the Contact into the arguments
 * and onCreate restores it. onCreateView then calls init, which binds the list once the contact is
 * known.
 */
package com.torteren.callerid.mobilenumbertracker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.adapter.NumberListAdapter;
import com.torteren.callerid.mobilenumbertracker.objects.Contact;

public class DialoguePhoneFragment extends Fragment {

    View view;
    RecyclerView numRecyclerView;
    LinearLayoutManager mLayoutManager;
    Contact contact;

    // newInstance constructor for creating fragment with arguments
    public static DialoguePhoneFragment newInstance(Contact contact) {
        DialoguePhoneFragment fragmentFirst = new DialoguePhoneFragment();
        Bundle args = new Bundle();
        args.putSerializable("number",contact);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment came from newInstance, because this cast reads the
        // Serializable stored there.
        contact = (Contact) getArguments().getSerializable("number");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.lout_custom_didlogue_list, container, false);
        init();
        return view;
    }

    public void init()
    {
        numRecyclerView = (RecyclerView)view.findViewById(R.id.numberlist);
        mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        numRecyclerView.setLayoutManager(mLayoutManager);
        // Passes the contact's own number list straight to the adapter.
        NumberListAdapter numberListAdapter = new NumberListAdapter(getActivity(), contact.getContactNumberDatas());
        numRecyclerView.setAdapter(numberListAdapter);
    }

}
