/*
 * Shows the fund requests sent to the logged-in user and lets each one be approved or rejected,
 * with every server call going through fund. onCreate asks for the list. A row tap opens a dialog
 * whose buttons call fund with approve or reject and that row's request id. After such an answer,
 * the response handler calls fund again with list to reload. showRequests rebuilds mList and
 * reqIds together, so one list position indexes both.
 */
package com.melratix;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.adapter.FundAdapter;
import com.melratix.list.DigitalList;
import com.melratix.utils.Php;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// the fund requests addressed to this user; a tap approves or rejects one
public class FundApprovalActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ListView fundList;
    private ProgressBar progressBar;
    private ArrayList<DigitalList> mList;
    /**
     * Request ids are kept beside mList at the same index, because the rows built here carry no
     * id; the click handler relies on both lists being filled in the same loop.
     */
    private ArrayList<String> reqIds;
    private Pref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_fund_approval);
        mList = new ArrayList<>();
        reqIds = new ArrayList<>();
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Fund Approval");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        fundList = (ListView) findViewById(R.id.fund_list);
        fundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // reqId is final so the dialog's button listeners, which run later, can capture
                // it.
                final String reqId = reqIds.get(position);
                DigitalList req = mList.get(position);
                new AlertDialog.Builder(FundApprovalActivity.this)
                        .setTitle("Fund Request")
                        .setMessage(req.getStr1() + "\n" + req.getStr3() + "\n" + getResources().getString(R.string.Rs) + " " + req.getStr4())
                        .setPositiveButton("APPROVE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fund("approve", reqId);
                            }
                        }).setNegativeButton("REJECT", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                fund("reject", reqId);
                            }
                        }).show();
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (Utils.isNetwork(this))
            fund("list", "");
        else
            Utils.netwrk(this);
    }

    // type list: the pending requests; approve or reject: answer one, then list again
    private void fund(final String type, final String reqId) {
        // The spinner is shown on every call, including the reload after an answer, and hidden in
        // both the response and error handlers.
        progressBar.setVisibility(View.VISIBLE);
        StringRequest request = new StringRequest(Request.Method.POST, Php.fund, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    // For list, the response goes straight to showRequests and no dialog is shown;
                    // the return keeps the reload below from calling fund again and looping.
                    if (type.equals("list")) {
                        showRequests(json.optJSONArray("data"));
                        return;
                    }
                    // For approve and reject, success 1 picks the success image; any other value,
                    // including a missing field that optInt reads as 0, picks the failure image,
                    // with the server's msg as the text.
                    SweetDialog.build().setCancelAble(false)
                            .autoCancel(true)
                            .setCustomImage(json.optInt("success") == 1 ? R.drawable.succ : R.drawable.fail)
                            .setContent(json.optString("msg"))
                            .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetDialog sweetDialog) {
                                }
                            }).showDialog(getSupportFragmentManager(), "custom_image_dialog");
                    // The list is fetched again whether the answer succeeded or not, so the rows
                    // match the server after each tap.
                    fund("list", "");
                } catch (Exception e) {
                    Utils.smallToast(FundApprovalActivity.this, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Utils.smallToast(FundApprovalActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("usr", pref.getUsrId());
                params.put("type", type);
                // For list, the id is an empty string.
                params.put("id", reqId);
                return params;
            }
        };
        Utils.requestQueue(this).add(request);
    }

    private void showRequests(JSONArray data) throws Exception {
        // Both lists are cleared before refilling, so a reload replaces the rows instead of adding
        // to them.
        mList.clear();
        reqIds.clear();
        // A null data array, which optJSONArray returns when the field is missing, gives an empty
        // list rather than an exception.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject json = data.getJSONObject(i);
            reqIds.add(json.optString("id"));
            // Each row joins name and bank with a dash; for example, name A and bank B give A - B.
            // That text is followed by mode, ref, amnt, dat and stat.
            mList.add(new DigitalList(json.optString("name") + " - " + json.optString("bank"), json.optString("mode"),
                    json.optString("ref"), json.optString("amnt"), json.optString("dat"), json.optString("stat")));
        }
        // A new adapter is set on every load.
        fundList.setAdapter(new FundAdapter(this, mList));
    }
}
