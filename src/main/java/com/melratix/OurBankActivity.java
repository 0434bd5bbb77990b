/*
 * Downloads a list of bank accounts and shows each one as an inflated bank_info view added to the
 * show_banks layout. onCreate starts the download only when Utils.isNetwork returns true. getBank
 * shows a progress dialog that cannot be cancelled, posts one id from Pref, and both listeners
 * dismiss the dialog.
 */
package com.melratix;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OurBankActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ProgressDialog pDialog;
    private Pref pref;
    private LinearLayout bankInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = new Pref(this);

        setContentView(R.layout.activity_our_bank);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Our Banks");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        bankInfo = (LinearLayout) findViewById(R.id.show_banks);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // getBank runs only from here, so each activity instance loads the list once.
        if (Utils.isNetwork(this)) {
            getBank();
        } else {
            Utils.isNetwork(this);
        }
    }


    private void getBank() {
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Getting Bank Info...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, "https://topupapp.example/get_bank", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Dismissed before parsing, so the dialog closes even if the body is malformed.
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(s.toString());
                    // No success flag is checked. getJSONArray throws when "data" is missing, and
                    // then no rows are added.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);

                        // A fresh view is inflated for each record, without a parent, and then
                        // attached by addView below. Views are only ever added, never removed.
                        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                        View v = inflater.inflate(R.layout.bank_info, null);

                        TextView accNo = (TextView) v.findViewById(R.id.acc_no);
                        TextView accName = (TextView) v.findViewById(R.id.acc_name);
                        TextView bank = (TextView) v.findViewById(R.id.bank);
                        TextView branch = (TextView) v.findViewById(R.id.branch);
                        TextView ifsc = (TextView) v.findViewById(R.id.ifsc);

                        // optString gives an empty string for a missing key, so a record with gaps
                        // still gets a view with blank fields.
                        accNo.setText(object.optString("acc"));
                        accName.setText(object.optString("name"));
                        bank.setText(object.optString("bank"));
                        branch.setText(object.optString("branch"));
                        ifsc.setText(object.optString("ifsc"));

                        bankInfo.addView(v);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pDialog.dismiss();
                // The error text appears in a toast after the dialog closes; the layout stays
                // empty.
                Utils.smallToast(OurBankActivity.this, volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                final Map<String, String> param = new HashMap<>();
                // The id comes from getCreateId, not getUsrId, which the other screens send as
                // "usr".
                param.put("usr", pref.getCreateId());
                return param;
            }
        };
        RequestQueue queue = Utils.requestQueue(this);
        queue.add(request);
    }

}
