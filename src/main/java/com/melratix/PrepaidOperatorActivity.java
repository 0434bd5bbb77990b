/*
 * Lets the user pick a prepaid operator and circle for PrepaidActivity. It fetches the user's
 * operator list into a grid, and tapping an operator opens a single-choice circle dialog. The
 * chosen operator name, circle name and combined display text go back as the result under the keys
 * PrepaidActivity reads for OPERATOR_REQ, and the screen closes.
 */
package com.melratix;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

public class PrepaidOperatorActivity extends AppCompatActivity {

    private GridView gridView;
    private Toolbar toolbar;
    private ProgressDialog pDialog;
    private Pref pref;
    private ArrayList<PlanList> mList;
    private OperatorAdapter adapter;
    /**
     * Parallel resource arrays: index j of cName and cCode describes the same circle.
     */
    private String[] cName, cCode;
    /**
     * Holds the chosen circle's code, while the result intent carries the circle's name.
     */
    private String circle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(PrepaidOperatorActivity.this);
        setContentView(R.layout.activity_prepaid_operator);

        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Select Prepaid Operator");

        gridView = (GridView)findViewById(R.id.pre_paid_list);
        mList = new ArrayList<>();

        cName = getResources().getStringArray(R.array.circle_name);
        cCode = getResources().getStringArray(R.array.circle_code);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        getOptr();
    }

    /**
     * Shows a non-cancellable dialog and posts the user id with the type "prepaid"; both the
     * success and the error listener cancel the dialog.
     */
    private void getOptr(){
        pDialog = new ProgressDialog(PrepaidOperatorActivity.this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Operator");
        pDialog.show();
        StringRequest getOptr = new StringRequest(Request.Method.POST, "https://backend.example/get_optr", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pDialog.cancel();
                try{
                    JSONObject jObj = new JSONObject(s.toString());
                    // Each entry becomes a PlanList of name and image. A success value other than
                    // 1 or a malformed response leaves the grid empty with no message.
                    if(jObj.getInt("success") == 1){
                        JSONArray jArr = jObj.getJSONArray("data");
                        for(int i = 0;i<jArr.length();i++){
                            JSONObject json = jArr.getJSONObject(i);
                            mList.add(new PlanList(json.optString("optr"), json.optString("img")));
                        }
                        adapter = new OperatorAdapter(getApplicationContext(), mList);
                        gridView.setAdapter(adapter);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                // The operator name and id come from the clicked cell's views
                                // rather than from mList.
                                TextView opName = (TextView)view.findViewById(R.id.op_name);
                                TextView opId = (TextView)view.findViewById(R.id.op_id);
                                showCircle(opName.getText().toString(), opId.getText().toString());
                            }
                        });
                    }
                }catch (Exception e){}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pDialog.cancel();
                Utils.smallToast(PrepaidOperatorActivity.this, volleyError.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("id", pref.getUsrId());
                params.put("type", "prepaid");
                return params;
            }
        };

        RequestQueue requestQueue = Utils.requestQueue(PrepaidOperatorActivity.this);
        requestQueue.add(getOptr);
    }

    private void showCircle(final String name, String id){
        AlertDialog.Builder dlgBldr = new AlertDialog.Builder(PrepaidOperatorActivity.this);
        dlgBldr.setTitle("Choose Circle");

        // No item is preselected (-1), and a single tap returns the result with no confirm step.
        // For example j = 0 sends cName[0] as the circle and "name - cName[0]" as the text.
        dlgBldr.setSingleChoiceItems(cName,-1,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int j) {
                circle = cCode[j].toString();
                Intent result = new Intent();
                result.putExtra("operator",name);
                result.putExtra("circle", cName[j].toString());
                result.putExtra("text",name+" - "+cName[j].toString());
                setResult(RESULT_OK, result);
                // finish() closes the screen with the result already set; the dialog is then
                // cancelled so it is not left open.
                finish();
                dialogInterface.cancel();
            }
        }).show();
    }

}
