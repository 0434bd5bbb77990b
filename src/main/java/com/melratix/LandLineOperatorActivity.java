/*
 * Shows landline operators in a grid loaded from the server and returns the tapped operator's name
 * to the caller. onCreate sets up the toolbar and the grid click handler, then getOptr posts a
 * Volley request with the user id and type "landline". On success, each "optr"/"img" pair becomes
 * a PlanList that feeds OperatorAdapter. A tap puts the row's displayed name into the "text" extra
 * with RESULT_OK and finishes; LandLineActivity compares that name with its known operators.
 */
package com.melratix;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.adapter.OperatorAdapter;
import com.melratix.list.PlanList;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LandLineOperatorActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private GridView gridView;
    private OperatorAdapter adapter;
    private ArrayList<PlanList> mList;
    private Pref pref;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_land_line_operator);
        pref = new Pref(this);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select LandLine");

        gridView = (GridView) findViewById(R.id.pre_paid_list);
        mList = new ArrayList<>();

        // Return the chosen operator name to the caller
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The name is read from the tapped view's op_name text, so the caller receives
                // exactly what OperatorAdapter displayed.
                TextView optr = (TextView) view.findViewById(R.id.op_name);
                Intent intent = new Intent();
                intent.putExtra("text", optr.getText().toString());
                // Leaving through back or up never calls setResult, so the caller gets
                // RESULT_CANCELED and keeps its previous operator.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        getOptr();
    }

    /**
     * Shows a blocking progress dialog and queues the POST; the grid fills only when the response
     * arrives.
     */
    private void getOptr() {
        pDialog = new ProgressDialog(LandLineOperatorActivity.this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Operator");
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://payments-portal.example/get_optr", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Both listeners cancel the dialog first, so it closes whatever the outcome.
                pDialog.cancel();
                try {
                    JSONObject json = new JSONObject(s.toString());
                    // A success value other than 1, or any parse error, leaves the grid empty with
                    // no message.
                    if (json.getInt("success") == 1) {
                        JSONArray jsonArray = json.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = jsonArray.getJSONObject(i);
                            PlanList obj = new PlanList(js.optString("optr"), js.optString("img"));
                            mList.add(obj);
                        }
                        // The adapter is created once the whole list has been built.
                        adapter = new OperatorAdapter(getApplicationContext(), mList);
                        gridView.setAdapter(adapter);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pDialog.cancel();
                Utils.smallToast(LandLineOperatorActivity.this, volleyError.toString());
            }
        }) {
            // Supplies the POST form fields: the user id from Pref and the type "landline".
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("id", pref.getUsrId());
                map.put("type","landline");
                return map;
            }
        };

        RequestQueue requestQueue = Utils.requestQueue(LandLineOperatorActivity.this);
        requestQueue.add(stringRequest);
    }
}
