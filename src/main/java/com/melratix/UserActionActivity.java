/*
 * Shows the users under the logged-in account in a searchable list. Each time the screen resumes,
 * onResume checks the network and calls getUsers. getUsers clears mList, posts type "get_usr" with
 * the stored user id, turns each "data" entry into a DigitalList, sets a fresh UserAdapter and
 * links the search field to the adapter's filter. The clear icon empties the search field.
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
import com.melratix.adapter.UserAdapter;
import com.melratix.list.DigitalList;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserActionActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ListView reportList;
    private ProgressBar progressBar;
    private Pref pref;
    /**
     * Backing list handed to the adapter. It is refilled on every fetch.
     */
    private ArrayList<DigitalList> mList;
    private EditText srchTxt;
    private UserAdapter adapter;
    private ImageView clr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_user_action);
        mList = new ArrayList<>();
        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("User Action");
        reportList = (ListView)findViewById(R.id.usr_list);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
        srchTxt = (EditText)findViewById(R.id.srch_edt);
        clr = (ImageView)findViewById(R.id.clr);
        clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the search watcher, once one has been added, which calls
                // filter with "".
                srchTxt.setText("");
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
     * Runs on first display and on every return to this screen, so the list is fetched again each
     * time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(Utils.isNetwork(UserActionActivity.this)){
            getUsers();
        }else{
            Utils.netwrk(UserActionActivity.this);
        }
    }

    private void getUsers() {
        // Cleared before the request so a reload from onResume does not append to the old entries.
        mList.clear();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Any successful HTTP reply hides the spinner and shows the list, including
                // replies that report no users.
                progressBar.setVisibility(View.GONE);
                reportList.setVisibility(View.VISIBLE);
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // optInt returns 0 when "success" is missing or not a number, so such replies
                    // also show the "no user" dialog.
                    if(json.optInt("success") == 0){
                        SweetDialog.build().setCancelAble(false)
                                .autoCancel(true)
                                .setContent("There is No User Yet.")
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {
                                    }
                                }).showDialog(getSupportFragmentManager(),"normal_dialog");
                    }else{
                        JSONArray jarr = json.getJSONArray("data");
                        for (int i = 0;i<jarr.length();i++){
                            JSONObject object = jarr.getJSONObject(i);
                            // optString returns "" for a missing key, so every entry gets all
                            // seven fields in this order: name, outlet, mobile, user type, id, and
                            // the two balances.
                            mList.add(new DigitalList(object.optString("name"),
                                    object.optString("outlet"),
                                    object.optString("mob_no"),
                                    object.optString("usr_type"),
                                    object.optString("usrId"),
                                    object.optString("rc_bal"),
                                    object.optString("ut_bal")
                            ));
                        }
                        // A new adapter replaces the old one on each load, so the list shows only
                        // the latest fetch.
                        adapter = new UserAdapter(UserActionActivity.this,mList);
                        reportList.setAdapter(adapter);
                        // Each successful load adds another watcher to the same field. The watcher
                        // reads the adapter field when the text changes, so it always filters the
                        // newest adapter.
                        srchTxt.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                            }

                            @Override
                            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                                // Filters on every keystroke using the full current text rather
                                // than the changed part.
                                adapter.filter(srchTxt.getText().toString());
                            }

                            @Override
                            public void afterTextChanged(Editable editable) {

                            }
                        });
                    }
                } catch (Exception e) { }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posted as form fields. "type" selects the user-list action and "usr" is the
                // logged-in id from Pref.
                Map<String, String> param = new HashMap<>();
                param.put("type","get_usr");
                param.put("usr",pref.getUsrId());
                return param;
            }
        };
        Utils.requestQueue(this).add(request);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
