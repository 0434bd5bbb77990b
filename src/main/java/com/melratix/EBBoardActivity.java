/*
 * Lets the user pick an electricity board from a server-supplied grid and returns the picked name
 * to the caller. On creation it shows a progress dialog and posts a Volley request with the user
 * id and type "eb". The response's data array fills mList, and an OperatorAdapter built from that
 * list is bound to the grid. Tapping an item finishes the activity with RESULT_OK and the name in
 * the "text" extra, which EBBillActivity reads for EB_REQ.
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

public class EBBoardActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private GridView gridView;
    private ArrayList<PlanList> mList;
    private OperatorAdapter adapter;
    private ProgressDialog pDialog;
    private Pref pref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref  = new Pref(this);
        setContentView(R.layout.activity_ebboard);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Electricity Board");

        gridView = (GridView) findViewById(R.id.pre_paid_list);
        mList =new ArrayList<>();
        // The name is read from the tapped view's op_name text rather than from mList, so the
        // caller gets exactly the text shown in the grid.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                TextView optr = (TextView) view.findViewById(R.id.op_name);
                Intent intent = new Intent();
                intent.putExtra("text", optr.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getOptr();

    }
    private void getOptr(){
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Operator");
        pDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://billpay.example/get_optr", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is cancelled before parsing, so it closes even when the response is
                // malformed.
                pDialog.cancel();
                try {
                    JSONObject jsonObject =new JSONObject(response.toString());
                    // Only success == 1 fills the grid; any exception while parsing is swallowed
                    // and the grid stays empty.
                    if (jsonObject.getInt("success") == 1) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dataJson = jsonArray.getJSONObject(i);
                            // Each entry becomes a PlanList of its optr and img values; missing
                            // keys become empty strings through optString.
                            mList.add(new PlanList(dataJson.optString("optr"), dataJson.optString("img")));
                        }
                        // The adapter is built once, after every entry has been added.
                        adapter = new OperatorAdapter(getApplicationContext(), mList);
                        gridView.setAdapter(adapter);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.cancel();
                // On a network error the dialog closes and the error's text is shown as a toast.
                Utils.smallToast(EBBoardActivity.this,error.toString());

            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> param  = new HashMap<>();
                param.put("id",pref.getUsrId());
                param.put("type","eb");
                return param;
            }
        };
        Utils.requestQueue(this).add(request);
    }

}
