/*
 * Loads one user's down line from the server in a single POST when the screen opens and shows it
 * in a filterable list. onCreate decides whose users to fetch, wires the search box and the clear
 * icon, and calls getUsers only when Utils reports a network. The response handler builds
 * DigitalList rows and creates the DownAdapter. The search box reaches that adapter only after the
 * response has arrived, because the adapter field stays null until then.
 */
package com.melratix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.adapter.DownAdapter;
import com.melratix.list.DigitalList;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// the users directly under extra "usr", or under the logged-in user
public class DownLineActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private ListView usrList;
    private ProgressBar progressBar;
    private EditText srchTxt;
    private ImageView clr;
    private ArrayList<DigitalList> mList;
    private DownAdapter adapter;
    private Pref pref;
    /**
     * Id whose down line is requested; it is set once in onCreate and read later in getParams,
     * when the request body is built.
     */
    private String usr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_user_action);
        // With no "usr" extra, the logged-in user's own id from Pref is used, so the same screen
        // serves both one's own down line and another user's.
        usr = getIntent().hasExtra("usr") ? getIntent().getStringExtra("usr") : pref.getUsrId();
        mList = new ArrayList<>();
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Down Line");
        usrList = (ListView) findViewById(R.id.usr_list);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        srchTxt = (EditText) findViewById(R.id.srch_edt);
        clr = (ImageView) findViewById(R.id.clr);
        clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged below, which filters with an empty string.
                srchTxt.setText("");
            }
        });
        srchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is null until getUsers gets its response, so typing before then filters
                // nothing.
                if (adapter != null)
                    adapter.filter(srchTxt.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Without a network no request is sent and Utils.netwrk is called instead; nothing in this
        // class retries it later.
        if (Utils.isNetwork(this))
            getUsers();
        else
            Utils.netwrk(this);
    }

    private void getUsers() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is hidden on any response, before parsing, so a failed parse also
                // ends it.
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    // optInt gives 0 both for an explicit 0 and for a missing or non-numeric
                    // success field, so either case shows the no-user dialog; any other value is
                    // read as having data.
                    if (json.optInt("success") == 0) {
                        SweetDialog.build().setCancelAble(false)
                                .autoCancel(true)
                                .setContent("There is No User Yet.")
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {
                                    }
                                }).showDialog(getSupportFragmentManager(), "normal_dialog");
                    } else {
                        // getJSONArray throws when data is absent or is not an array, and that
                        // lands in the catch below as a toast.
                        JSONArray jarr = json.getJSONArray("data");
                        for (int i = 0; i < jarr.length(); i++) {
                            JSONObject object = jarr.getJSONObject(i);
                            // Rows are appended to mList, which is never cleared here; getUsers is
                            // called only once, from onCreate.
                            mList.add(new DigitalList(object.optString("name"), object.optString("outlet"),
                                    object.optString("usr_type"), object.optString("usrId")));
                        }
                        adapter = new DownAdapter(DownLineActivity.this, mList);
                        usrList.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    // Parse errors are shown as the exception's text.
                    Utils.smallToast(DownLineActivity.this, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Utils.smallToast(DownLineActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The body is sent as form fields: type get_usr and the chosen usr id.
                Map<String, String> param = new HashMap<>();
                param.put("type", "get_usr");
                param.put("usr", usr);
                return param;
            }
        };
        Utils.requestQueue(this).add(request);
    }
}
