/*
 * Shows a grid of postpaid operators and returns the chosen name to the caller. On create it posts
 * the user ID and type "postpaid" through a Volley request. It builds one PlanList per entry from
 * "optr" and "img" and shows them through OperatorAdapter. Tapping a cell returns that cell's
 * op_name text as the "text" extra with RESULT_OK and closes the screen.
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

public class PostpaidOperatorActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private GridView gridView;
    private Pref pref;
    private ArrayList<PlanList> mList;
    private ProgressDialog pDialog;
    private OperatorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_postpaid_operator);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Postpaid Operator");
        gridView = (GridView) findViewById(R.id.pre_paid_list);
        mList = new ArrayList<>();
        // The name is read from the tapped cell's op_name view, not from mList, so the caller
        // receives whatever text the adapter displayed.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView opText = (TextView) view.findViewById(R.id.op_name);

                Intent intent = new Intent();
                intent.putExtra("text", opText.getText().toString());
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

    private void getOptr() {
        // The non-cancellable dialog blocks the grid until a response arrives. Both the success
        // and error listeners cancel it first, so it closes on any outcome.
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Operator");
        pDialog.show();
        StringRequest str_req = new StringRequest(Request.Method.POST, "https://billing.example/get_optr",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pDialog.cancel();
                        try {
                            JSONObject jsn = new JSONObject(response.toString());
                            // Only a "success" of 1 fills the grid. Any other code, or a parse
                            // error caught below, leaves the grid empty with no message.
                            if (jsn.getInt("success") == 1) {
                                JSONArray jsonArray = jsn.getJSONArray("data");
                                // mList is created once in onCreate and getOptr is called only
                                // from onCreate, so entries are not added twice.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jObj = jsonArray.getJSONObject(i);
                                    mList.add(new PlanList(jObj.optString("optr"),
                                            jObj.optString("img")));
                                }
                                adapter = new OperatorAdapter(getApplicationContext(), mList);
                                gridView.setAdapter(adapter);
                            }

                        } catch (final Exception ex) {

                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.cancel();
                // A network or server error is shown as a toast with the VolleyError text, and the
                // grid stays empty.
                Utils.smallToast(PostpaidOperatorActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                param.put("id", pref.getUsrId());
                param.put("type", "postpaid");
                return param;
            }
        };
        RequestQueue reque = Utils.requestQueue(this);
        reque.add(str_req);
    }
}
