/*
 * Shows a sender's saved money-transfer beneficiaries as a searchable list, fetched from the
 * payments endpoint each time the screen comes to the front. The intent's "api" extra picks one of
 * two background tasks. Both post the same form fields (user id, mode get_beni, mobile number,
 * api), but each parses a different response shape into the shared mList. Each task then builds a
 * BenificiryAdapter over mList, wires the search box to the adapter's filter, and makes each row
 * open SendMoneyActivity with the row's account and beneficiary id. The floating button opens
 * AddBenificiryActivity, passing on the sender, mob_no and api extras this screen received.
 */
package com.melratix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melratix.adapter.BenificiryAdapter;
import com.melratix.list.DigitalList;
import com.melratix.utils.HttpConnection;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BeneficiryListActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private ImageView back, clr;
    private Pref pref;
    private EditText srchEdt;
    private ProgressBar progressBar;
    private ListView schList;
    /**
     * Rows for the current list; each task clears and refills it on the main thread before handing
     * it to a new adapter.
     */
    private ArrayList<DigitalList>mList;
    private FloatingActionButton newBeni;
    private BenificiryAdapter adapter;
    /**
     * Remaining transfer limit read from the instant-format response and passed on as the "limit"
     * extra; GetBeneficiry never sets it, so it keeps its previous value, starting at "".
     */
    private String benify, limits="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_beneficiry_list);
        mList = new ArrayList<>();
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Your Beneficiary ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        clr = (ImageView) findViewById(R.id.clr);
        srchEdt = (EditText) findViewById(R.id.srch_edt);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        newBeni = (FloatingActionButton)findViewById(R.id.new_benificiry);
        schList = (ListView)findViewById(R.id.beni_list);
        // The clear icon empties the search box; once a list has loaded, the text watcher then
        // filters the adapter with "".
        clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                srchEdt.setText("");
            }
        });
        newBeni.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Loading here rather than in onCreate refetches the list each time the screen returns to the
     * front, for example after a beneficiary is added in AddBenificiryActivity. With no network,
     * Utils.netwrk is called and nothing is fetched.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Utils.isNetwork(this)){
            // "pay2All" in any letter case selects the GetBeneficiry response format; every other
            // api value selects GetInstantBeneficiry.
            if(getIntent().getStringExtra("api").equalsIgnoreCase("pay2All")){
                new GetBeneficiry().execute();
            }else{
                new GetInstantBeneficiry().execute();
            }
        }else{
            Utils.netwrk(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Forwards the three extras this screen was started with, so the add screen works against
        // the same sender, mobile number and api.
        if(v.getId() == R.id.new_benificiry){
            Intent intent = new Intent(this, AddBenificiryActivity.class);
            intent.putExtra("sender",getIntent().getStringExtra("sender"));
            intent.putExtra("mob_no",getIntent().getStringExtra("mob_no"));
            intent.putExtra("api",getIntent().getStringExtra("api"));
            startActivity(intent);
        }

    }

    /**
     * Fetches beneficiaries in the format where statuscode "TXN" means success and the remaining
     * limit comes with the list. The HTTP call runs on the background thread. All view changes are
     * posted with runOnUiThread, because Android views may only be touched from the main thread.
     * The task returns null and has no onPostExecute, so the Runnable does all the work.
     */
    public class GetInstantBeneficiry extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {
            try {
                HashMap<String, String> hmap = new HashMap<>();
                hmap.put("usr", pref.getUsrId());
                hmap.put("mode", "get_beni");
                hmap.put("mobile_number",getIntent().getStringExtra("mob_no"));
                hmap.put("api",getIntent().getStringExtra("api"));

                // Blocking request with the hmap fields as the form body; the result is final so
                // the Runnable below can read it.
                final JSONObject json = HttpConnection.setConnection("https://payments.example/mny_transfer1", hmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The spinner is hidden and the list shown whether or not the response
                        // succeeded.
                        progressBar.setVisibility(View.GONE);
                        schList.setVisibility(View.VISIBLE);
                        // name,bank,account
                        try {
                            mList.clear();
                            String sts = json.optString("statuscode");
                            // Any other status, including a missing one (optString gives ""),
                            // shows the "No data found" dialog.
                            if(sts.equalsIgnoreCase("TXN")){
                                JSONObject jsonData = json.getJSONObject("data");
                                JSONArray jsonArray = jsonData.getJSONArray("beneficiary");
                                // The limit is read from data.remitter_limit[0].limit.remaining
                                // before the beneficiary loop; if that path is absent, the get
                                // calls throw into the catch below and no adapter is built.
                                JSONArray jarray = jsonData.getJSONArray("remitter_limit");
                                JSONObject jobj = jarray.getJSONObject(0);
                                JSONObject jo = jobj.getJSONObject("limit");
                                limits = jo.optString("remaining");
                                // An empty beneficiary array shows the dialog instead. A non-empty
                                // array in which no entry has status 1 still installs an adapter
                                // over an empty list.
                                if(jsonArray.length()!=0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsob = jsonArray.getJSONObject(i);
                                        // Only entries with status 1 are kept: for three entries
                                        // with status 1, 0, 1, two rows are added. Each row holds
                                        // name, bank, account and id in that order.
                                        if (jsob.optInt("status") == 1) {
                                            mList.add(new DigitalList(jsob.optString("name"), jsob.optString("bank"), jsob.optString("account"), jsob.optString("id")));
                                        }
                                    }

                                    // A new adapter is built on each load rather than the old one
                                    // being notified.
                                    adapter = new BenificiryAdapter(BeneficiryListActivity.this, mList);
                                    schList.setAdapter(adapter);
                                    srchEdt.addTextChangedListener(new TextWatcher() {
                                        @Override
                                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                                            // Reads the whole box rather than the s argument and
                                            // lowercases it with the device locale, so "SBI" and
                                            // "sbi" filter alike.
                                            final String text = srchEdt.getText().toString().toLowerCase(Locale.getDefault());
                                            adapter.filter(text);
                                        }

                                        @Override
                                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                        }

                                        @Override
                                        public void afterTextChanged(Editable s) {

                                        }
                                    });

                                    schList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Values come from the tapped row's TextViews rather
                                            // than from mList by position, so they match what the
                                            // row shows even after filtering.
                                            TextView ac = (TextView) view.findViewById(R.id.acc_no);
                                            TextView beni = (TextView) view.findViewById(R.id.beni_id);
                                            Intent intent = new Intent(BeneficiryListActivity.this, SendMoneyActivity.class);
                                            intent.putExtra("acc", ac.getText().toString());
                                            intent.putExtra("beni", beni.getText().toString());
                                            intent.putExtra("sender", getIntent().getStringExtra("sender"));
                                            intent.putExtra("mob_no", getIntent().getStringExtra("mob_no"));
                                            intent.putExtra("api",getIntent().getStringExtra("api"));
                                            // Only this flow forwards the remaining limit to
                                            // SendMoneyActivity.
                                            intent.putExtra("limit",limits);
                                            startActivity(intent);
                                        }
                                    });
                                }else{
                                    SweetDialog.build()
                                            .setCancelAble(false)
                                            .autoCancel(true)
                                            .setContent("No data found")
                                            .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetDialog sweetDialog) {

                                                }
                                            })
                                            .showDialog(getSupportFragmentManager(), "normal_dialog");
                                }
                            }else{
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setContent("No data found")
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        })
                                        .showDialog(getSupportFragmentManager(), "normal_dialog");
                            }
                        }catch (Exception e){}
                    }
                });
            }catch (Exception e){}
            return null;
        }
    }

    /**
     * Fetches beneficiaries in the pay2All format, where numeric status 0 means success and data
     * is a plain array. The thread split is the same as in GetInstantBeneficiry: the request runs
     * in the background, and parsing and view updates run in a Runnable on the main thread.
     */
    public class GetBeneficiry extends AsyncTask<String, String, String>{

        @Override
        protected String doInBackground(String... strings) {

            try{
                HashMap<String, String> hmap = new HashMap<>();
                hmap.put("usr", pref.getUsrId());
                hmap.put("mode", "get_beni");
                hmap.put("mobile_number",getIntent().getStringExtra("mob_no"));
                hmap.put("api",getIntent().getStringExtra("api"));
                final JSONObject json = HttpConnection.setConnection("https://payments.example/mny_transfer1",hmap);
                Log.e("Response",json.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        schList.setVisibility(View.VISIBLE);
                        // Here the list is cleared before the try, so it is already empty when
                        // parsing starts.
                        mList.clear();
                        try{
                            // Any non-zero status shows the dialog; only status 0 leads to reading
                            // the data array.
                            if(json.getInt("status")!=0){
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setContent("No data found")
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        })
                                        .showDialog(getSupportFragmentManager(), "normal_dialog");
                            }else{
                                JSONArray jsArray = json.getJSONArray("data");
                                for(int i=0; i< jsArray.length();i++){
                                    JSONObject jso = jsArray.getJSONObject(i);
                                    // Field names differ from the instant format: recipient_name
                                    // and beneficiaryid fill the same DigitalList slots as name
                                    // and id. No status filter applies here, so every entry is
                                    // listed.
                                    mList.add(new DigitalList(jso.optString("recipient_name"),jso.optString("bank"),jso.optString("account"),jso.optString("beneficiaryid")));
                                }
                                adapter = new BenificiryAdapter(BeneficiryListActivity.this,mList);
                                schList.setAdapter(adapter);
                                srchEdt.addTextChangedListener(new TextWatcher() {
                                    @Override
                                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                                        final String text = srchEdt.getText().toString().toLowerCase(Locale.getDefault());
                                        adapter.filter(text);
                                    }

                                    @Override
                                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                    }

                                    @Override
                                    public void afterTextChanged(Editable s) {

                                    }
                                });

                                // Same row-driven navigation as the instant flow, but no "limit"
                                // extra is sent.
                                schList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        TextView ac = (TextView)view.findViewById(R.id.acc_no);
                                        TextView beni = (TextView)view.findViewById(R.id.beni_id);
                                        Intent intent = new Intent(BeneficiryListActivity.this, SendMoneyActivity.class);
                                        intent.putExtra("acc",ac.getText().toString());
                                        intent.putExtra("beni",beni.getText().toString());
                                        intent.putExtra("sender",getIntent().getStringExtra("sender"));
                                        intent.putExtra("mob_no", getIntent().getStringExtra("mob_no"));
                                        intent.putExtra("api",getIntent().getStringExtra("api"));
                                        startActivity(intent);
                                    }
                                });
                            }
                        }catch (Exception e){
                        }
                    }
                });
            }catch (Exception e){}
            return null;

        }
    }
}
