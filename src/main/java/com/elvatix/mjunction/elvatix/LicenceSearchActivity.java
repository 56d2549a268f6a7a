/*
 * Full-screen picker for a driving licence number. The list passed in the intent is shown in a
 * RecyclerView and narrowed as the user types. A tapped row hands its value back through static
 * fields, and then the activity finishes. One TextWatcher ties together the search field, the
 * clear cross and the adapter's filter.
 */
package com.elvatix.mjunction.elvatix;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import support.SharedPreferenceClass;
import support.StaticVariables;

public class LicenceSearchActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rvSearch;
    private EditText etSearch;
    private ImageView ivCross;
    private TextView tvHeader;
    SearchAdapter mAdapter;
    ArrayList<String> data = new ArrayList<>();
    SharedPreferenceClass sharedpreference;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        sharedpreference = new SharedPreferenceClass(this);
        // Replaces the empty list the field started with. The caller must put an ArrayList of
        // strings under the "LicnceList" extra.
        data = (ArrayList<String>) getIntent().getSerializableExtra("LicnceList");
        ImageView ivMenu = (ImageView)findViewById(R.id.iv_menu);
        // The menu icon of the shared search layout is hidden because this screen only picks a
        // value.
        ivMenu.setVisibility(View.GONE);
        etSearch = (EditText) findViewById(R.id.et_search);
        ivCross = (ImageView) findViewById(R.id.iv_cross);
        rvSearch = (RecyclerView) findViewById(R.id.rv_search);
        tvHeader = (TextView) findViewById(R.id.tv_header);
        tvHeader.setText("Select Licence No");
        etSearch.setHint("Enter driving licence no");

        ivCross.setOnClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        rvSearch.setLayoutManager(mLayoutManager);
        rvSearch.setItemAnimator(new DefaultItemAnimator());


        mAdapter = new SearchAdapter(data, LicenceSearchActivity.this, new SearchAdapter.OnClickListener() {
            @Override
            public void onRowClick(int position) {
                // Clears the stored pause time, then sets the licence number and the screen
                // MainActivity should go to, and finishes. The result travels through these
                // statics, not through an activity result.
                sharedpreference.setValue_long(StaticVariables.ON_PAUSE_TIME,0L);
                SendBookingFragment.str_licence_no = data.get(position);

                MainActivity.toDashboard = "SendBookingFragment";
                finish();
            }
        });
        rvSearch.setAdapter(mAdapter);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cross shows while the field holds any text.
                if (s.length() == 0) {
                    ivCross.setVisibility(View.GONE);
                } else {
                    ivCross.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-filters the adapter with the whole current text, so clearing the
                // field filters with an empty string.
                if (mAdapter != null && s != null) {
                    mAdapter.getFilter().filter(s);
                }
            }
        });


    }

    @Override
    public void onClick(View v) {
        // The field is cleared only when its trimmed text is non-empty. With "  " the cross is
        // visible (length 2), but the tap does nothing. Clearing fires the watcher, which hides
        // the cross and re-runs the filter with empty text.
        if (v.getId() == R.id.iv_cross) {
            if (etSearch.getText().toString().trim().length() > 0) {
                etSearch.setText("");
            }
        }
    }
}
