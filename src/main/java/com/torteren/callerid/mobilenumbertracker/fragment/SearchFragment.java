/*
 * Search form that reduces the country code and number to digits and opens SearchActivity with
 * them in the "number" and "cc" extras. It refuses to search when the number has no digits.
 */
package com.torteren.callerid.mobilenumbertracker.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torteren.callerid.mobilenumbertracker.R;
import com.torteren.callerid.mobilenumbertracker.activity.SearchActivity;

public class SearchFragment extends Fragment {

    View view;
    EditText etCountryCode, etNumber;
    Button btnSearch;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_search, container, false);
        etCountryCode = (EditText) view.findViewById(R.id.etCountryCode);
        etNumber = (EditText) view.findViewById(R.id.etNumber);
        btnSearch = (Button) view.findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every non-digit is removed, so "(0151) 234-5678" becomes "01512345678".
                String number = etNumber.getText().toString().replaceAll("[^0-9]", "");
                // A number with no digits at all shows a prompt instead of starting a search.
                if (number.equals("")) {
                    Toast.makeText(getActivity(), "Please enter a number", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                intent.putExtra("number", number);
                // The country code is stripped but not checked, so an empty code is passed on as
                // it is.
                intent.putExtra("cc", etCountryCode.getText().toString().replaceAll("[^0-9]", ""));
                startActivity(intent);
            }
        });
        return view;
    }
}
