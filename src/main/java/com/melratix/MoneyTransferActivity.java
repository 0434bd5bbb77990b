/*
 * Lists the money-transfer senders saved by the logged-in user for the provider named in the api
 * extra, and reloads them each time the screen resumes. getCust posts the user id and api, fills
 * mList, replaces the MnyTransferAdapter and then reapplies whatever is in the search box. Tapping
 * a sender opens BeneficiryListActivity, and the floating button opens AddSenderActivity; both
 * receive the same api extra. Returning from either screen triggers onResume and so a fresh
 * getCust.
 */
package com.melratix;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import com.melratix.adapter.MnyTransferAdapter;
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

// the senders saved for this money-transfer provider (extra "api"); a sender leads to its beneficiaries
public class MoneyTransferActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private EditText srchEdt;
    private ImageView clr;
    private ProgressBar progressBar;
    private ListView senderList;
    private FloatingActionButton addSender;
    private ArrayList<DigitalList> mList;
    /**
     * Null until the first successful getCust; each later successful one replaces it with a new
     * instance.
     */
    private MnyTransferAdapter adapter;
    private Pref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_money_transfer);
        mList = new ArrayList<>();
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Money Transfer");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        srchEdt = (EditText) findViewById(R.id.srch_edt);
        clr = (ImageView) findViewById(R.id.clr);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        senderList = (ListView) findViewById(R.id.sender_list);
        addSender = (FloatingActionButton) findViewById(R.id.add_sender);
        // The activity itself handles this button through its onClick.
        addSender.setOnClickListener(this);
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
                // Guarded because no adapter exists before the first successful response.
                if (adapter != null)
                    adapter.filter(srchEdt.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        senderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras come from the tapped row's c_num and sender views, that is, from what
                // the row shows, not from mList.
                Intent intent = new Intent(MoneyTransferActivity.this, BeneficiryListActivity.class);
                intent.putExtra("api", getIntent().getStringExtra("api"));
                intent.putExtra("mob_no", ((TextView) view.findViewById(R.id.c_num)).getText().toString());
                intent.putExtra("sender", ((TextView) view.findViewById(R.id.sender)).getText().toString());
                startActivity(intent);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The fetch lives in onResume rather than onCreate, so a sender added in AddSenderActivity
     * appears once that screen closes back here; it also runs on first start, right after
     * onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isNetwork(this))
            getCust();
        else
            Utils.netwrk(this);
    }

    @Override
    public void onClick(View v) {
        // Only add_sender is handled, the one view this listener was registered on.
        if (v.getId() == R.id.add_sender) {
            Intent intent = new Intent(this, AddSenderActivity.class);
            intent.putExtra("api", getIntent().getStringExtra("api"));
            startActivity(intent);
        }
    }

    private void getCust() {
        StringRequest request = new StringRequest(Request.Method.POST, Php.getCust, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden on the first response, and later reloads do not show it
                // again.
                progressBar.setVisibility(View.GONE);
                // mList is cleared before parsing, so each resume replaces the senders instead of
                // appending a second copy.
                mList.clear();
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt reads a missing success as 0, which takes the message branch.
                    if (json.optInt("success") == 1) {
                        JSONArray data = json.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject obj = data.getJSONObject(i);
                            // Each sender row holds name, mob and sender, in that order.
                            mList.add(new DigitalList(obj.optString("name"), obj.optString("mob"), obj.optString("sender")));
                        }
                        adapter = new MnyTransferAdapter(MoneyTransferActivity.this, mList);
                        senderList.setAdapter(adapter);
                        // Filtering right after the new adapter is set keeps a search typed before
                        // a reload in effect, so the list matches the query still shown in the
                        // box.
                        adapter.filter(srchEdt.getText().toString());
                    } else {
                        // For any success value other than 1, mList stays empty and the server's
                        // msg is shown in a dialog.
                        SweetDialog.build().setCancelAble(false)
                                .autoCancel(true)
                                .setContent(json.optString("msg"))
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {
                                    }
                                }).showDialog(getSupportFragmentManager(), "normal_dialog");
                    }
                } catch (Exception e) {
                    // By the time parsing fails, mList has already been cleared; the previous
                    // adapter, if any, is told to redraw before the error is toasted.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    Utils.smallToast(MoneyTransferActivity.this, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Utils.smallToast(MoneyTransferActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("usr", pref.getUsrId());
                // The api extra is read again when the body is built, the same value that is
                // forwarded to the next screens.
                params.put("api", getIntent().getStringExtra("api"));
                return params;
            }
        };
        Utils.requestQueue(this).add(request);
    }
}
