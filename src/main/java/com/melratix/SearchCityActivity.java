/*
 * Lets the user choose one city from a list fetched from Php.busBooking and returns it to the
 * caller as a result. getCity posts mode get_city with the id extra and the user id, then builds
 * SrchCity rows of id and name; the search box filters them once the adapter exists. A tap puts
 * the row's id and name into the result intent with RESULT_OK and closes the screen, so the caller
 * reads the choice from that intent.
 */
package com.melratix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.adapter.SrchCity;
import com.melratix.list.DigitalList;
import com.melratix.utils.Php;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// bus city picker: extra "id" is "0" for the sources, else the source whose destinations are listed
public class SearchCityActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private EditText srchEdt;
    private ImageView clr;
    private ProgressBar progressBar;
    private ListView cityList;
    private ArrayList<DigitalList> mList;
    /**
     * Null until getCity parses a response, so the filter call is guarded.
     */
    private SrchCity adapter;
    private Pref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_search_city);
        mList = new ArrayList<>();
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // The toolbar title comes from the title extra set by the caller.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        srchEdt = (EditText) findViewById(R.id.srch_edt);
        clr = (ImageView) findViewById(R.id.clr);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        cityList = (ListView) findViewById(R.id.city_list);
        clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                srchEdt.setText("");
            }
        });
        srchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null)
                    adapter.filter(srchEdt.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // id and name are read from the tapped row's cty_id and cty_name views rather than
                // from mList, so they are exactly what the row displays.
                intent.putExtra("id", ((TextView) view.findViewById(R.id.cty_id)).getText().toString());
                intent.putExtra("name", ((TextView) view.findViewById(R.id.cty_name)).getText().toString());
                setResult(RESULT_OK, intent);
                // finish after setResult delivers this intent to the caller; backing out instead
                // returns RESULT_CANCELED without it.
                finish();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without a network no request is sent, and Utils.netwrk is called instead.
        if (Utils.isNetwork(this))
            getCity();
        else
            Utils.netwrk(this);
    }

    private void getCity() {
        StringRequest request = new StringRequest(Request.Method.POST, Php.busBooking, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden before parsing, so it ends on any response.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    // A response without a data array throws here; the empty catch then leaves the
                    // list without rows and shows no message.
                    JSONArray data = json.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.getJSONObject(i);
                        // Each row holds id, then name: the two values a tap returns.
                        mList.add(new DigitalList(obj.optString("id"), obj.optString("name")));
                    }
                    adapter = new SrchCity(SearchCityActivity.this, mList);
                    cityList.setAdapter(adapter);
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Utils.smallToast(SearchCityActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("mode", "get_city");
                // The id extra is forwarded as given: 0 for sources, otherwise the source whose
                // destinations are wanted.
                params.put("id", getIntent().getStringExtra("id"));
                params.put("usr", pref.getUsrId());
                return params;
            }
        };
        Utils.requestQueue(this).add(request);
    }
}
