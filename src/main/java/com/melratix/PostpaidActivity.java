/*
 * Runs the postpaid bill payment screen. It opens the operator picker for a result right away and
 * fills the operator field from the returned "text" extra. The pay button checks the three fields
 * in order and the network, then runs Recharge off the main thread. Recharge posts the form plus
 * admin, master and distributor IDs from Pref, and shows a success, alert or failure dialog
 * according to the response's "success" code. GetDTHRecent loads the user's postpaid history into
 * the recent list, both on create and after each successful payment. Both tasks change views only
 * through runOnUiThread.
 */
package com.melratix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melratix.utils.HttpConnection;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostpaidActivity extends AppCompatActivity implements View.OnClickListener {

    public boolean res = false;
    private Toolbar toolbar;
    private EditText dthNum;
    private EditText preOptr;
    private LinearLayout dthRecent;
    private Button dthRc;
    private ProgressDialog pDialog;
    private Pref pref;
    private EditText dthAmnt;
    /**
     * Request codes that onActivityResult switches on; OPERATOR_REQ returns the operator name and
     * the PLAN_REG branch fills the amount from an "amnt" extra.
     */
    private final int OPERATOR_REQ = 2;
    private final int PLAN_REG = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_postpaid);
        // The picker is launched before the views are looked up, but its result only arrives later
        // through onActivityResult, by which time preOptr has been assigned.
        Intent mIntent = new Intent(getApplicationContext(),
                PostpaidOperatorActivity.class);
        startActivityForResult(mIntent, OPERATOR_REQ);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Postpaid Bill Payment");
        dthNum = (EditText) findViewById(R.id.dth_num);
        dthAmnt = (EditText) findViewById(R.id.dth_amnt);
        preOptr = (EditText) findViewById(R.id.pre_optr);
        dthRecent = (LinearLayout) findViewById(R.id.dth_recent);
        dthRc = (Button) findViewById(R.id.dth_rc);
        // A touch listener is used so the picker opens on the first touch of the field. Only
        // ACTION_DOWN starts it, so one gesture opens one picker rather than one per move event.
        // Returning false lets the EditText still handle the event itself.
        preOptr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent mIntent = new Intent(getApplicationContext(),
                            PostpaidOperatorActivity.class);
                    startActivityForResult(mIntent, OPERATOR_REQ);
                }
                return false;
            }
        });
        dthRc.setOnClickListener(this);
        // History is loaded as soon as the screen is built, so the recent list fills while the
        // picker is in front.
        new GetDTHRecent().execute();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dth_rc:
                // Checks run in order: operator, number, amount. Only the first empty field gets
                // an error and focus. Only emptiness is tested, so any non-empty text passes, for
                // example an amount of "0".
                if (preOptr.getText().toString().length() == 0) {
                    preOptr.setError("Select Postpaid Operator");
                    preOptr.requestFocus();
                } else if (dthNum.getText().toString().length() == 0) {
                    dthNum.setError("Enter Valid  Number");
                    dthNum.requestFocus();
                } else if (dthAmnt.getText().toString().length() == 0) {
                    dthAmnt.setError("Enter Recharge Amount");
                    dthAmnt.requestFocus();
                } else {
                    // With no network a toast is shown and no request is sent; the form keeps its
                    // values.
                    if (!Utils.isNetwork(PostpaidActivity.this)) {
                        Utils.longToast(getApplicationContext(), "Check Your Internet Connection!...");
                    } else {
                        // Recharge builds its own progress dialog in onPreExecute, replacing the
                        // one it is handed. The last argument is sent to the server as op_type.
                        new Recharge(PostpaidActivity.this, pDialog, pref.getUsrId(), dthNum.getText().toString()
                                , preOptr.getText().toString(), dthAmnt.getText().toString(),
                                "postpaid").execute();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity is checked again each time the screen comes back to the front, not only on
        // create.
        if (!Utils.isNetwork(PostpaidActivity.this)) {
            Utils.netwrk(PostpaidActivity.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case (OPERATOR_REQ):
                // Extras are read only on RESULT_OK, so backing out of the picker leaves the
                // current operator text unchanged.
                if (resultCode == RESULT_OK) {
                    preOptr.setText(data.getStringExtra("text"));
                }
                break;
            case (PLAN_REG):
                if (resultCode == RESULT_OK) {
                    dthAmnt.setText(data.getStringExtra("amnt"));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends one bill payment request. It shows a blocking progress dialog while running, reports
     * the outcome in a dialog, and on success resets the form.
     */
    public class Recharge extends AsyncTask<String, String, String> {
        public Context mContext;
        String res = "";
        public ProgressDialog pDialog;
        public String usrId;
        public String num;
        public String optr;
        public String amnt;
        public String type;
        public String admin;
        public String master;
        public String dist;
        public String mode;
        String link = "";

        public Recharge(Context mContext, ProgressDialog pDialog, String usrId, String num, String optr, String amnt, String type) {
            this.mContext = mContext;
            this.pDialog = pDialog;
            this.usrId = usrId;
            this.num = num;
            this.optr = optr;
            this.amnt = amnt;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled, so the user cannot use the form while the request
            // runs. onPostExecute dismisses it.
            pDialog = new ProgressDialog(mContext);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Pay your bill!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The server receives the form values, the user ID, and the admin, master and
            // distributor IDs from Pref. "circle" is always sent empty.
            HashMap<String, String> param = new HashMap<>();
            param.put("num", num);
            param.put("optr", optr);
            param.put("amnt", amnt);
            param.put("usr", usrId);
            param.put("op_type", type);
            param.put("adm", pref.getAdmId());
            param.put("mast", pref.getMastId());
            param.put("dist", pref.getDIstId());
            param.put("circle", "");
            try {
                // The request runs on the worker thread. Dialogs and views must be changed on the
                // UI thread, so the response is handled inside runOnUiThread.
                final JSONObject json = HttpConnection.setConnection("https://billing.example/rechrge", param);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The first test uses getInt, so a response without "success" throws
                            // JSONException, which is only printed, and no dialog appears.
                            // Otherwise, for example, 1 shows the success image, 2 the alert
                            // image, and 0 or any other value the fail image. Each case shows
                            // "msg".
                            if (json.getInt("success") == 1) {
                                SweetDialog.build()
                                        .setCancelAble(false).autoCancel(true)
                                        .setCustomImage(R.drawable.succ)
                                        .setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                                // After a success the form is cleared and the history is fetched
                                // again, so the new payment appears in the recent list.
                                dthAmnt.setText("");
                                preOptr.setText("");
                                dthNum.setText("");
                                new GetDTHRecent().execute();
                            } else if (json.optInt("success") == 2) {
                                SweetDialog.build()
                                        .setCancelAble(false).autoCancel(true)
                                        .setCustomImage(R.drawable.alert)
                                        .setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                            } else {
                                SweetDialog.build()
                                        .setCancelAble(false).autoCancel(true)
                                        .setCustomImage(R.drawable.fail)
                                        .setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (final Exception ex) {
                Utils.failed(PostpaidActivity.this, pDialog, ex);

            }
            // The returned value is always the empty res, so onPostExecute runs whether the
            // request worked or failed.
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissing here covers both outcomes, because doInBackground returns normally even
            // after an exception.
            pDialog.dismiss();
        }
    }


    /**
     * Fetches the user's postpaid history. When "success" is 1 it replaces the recent list with
     * one rc_history row per entry. Any exception is swallowed, which leaves the existing rows as
     * they are.
     */
    public class GetDTHRecent extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("id", pref.getUsrId());
                param.put("type", "postpaid");
                final JSONObject jsonObject = HttpConnection.setConnection("https://billing.example/get_history", param);
                if (jsonObject.getInt("success") == 1) {
                    final JSONArray jsonArray = jsonObject.getJSONArray("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Old rows are removed first, so refreshing after a payment does not
                            // duplicate entries.
                            dthRecent.removeAllViews();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jObj = null;
                                try {
                                    jObj = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context
                                        .LAYOUT_INFLATER_SERVICE);
                                View myView1 = inflater1
                                        .inflate(R.layout.rc_history, null);
                                LinearLayout dmy = (LinearLayout) myView1.findViewById(R.id
                                        .root);
                                TextView txnId = (TextView) myView1.findViewById(R.id
                                        .txn_id);
                                final TextView numView = (TextView) myView1.findViewById(R.id.rc_num);
                                TextView sTatus = (TextView) myView1.findViewById(R.id
                                        .rc_stat);
                                TextView Date = (TextView) myView1.findViewById(R.id
                                        .rc_date);
                                final TextView amnnt = (TextView) myView1
                                        .findViewById(R.id.rc_amnt);
                                Button repeat = (Button) myView1.findViewById(R.id
                                        .repeat);
                                txnId.setText("Txn Id - " + jObj.optString("txn_id"));
                                numView.setText(jObj.optString("num"));
                                // The status test ignores case, so "FAILED" and "refund" are
                                // coloured red and "pending" orange. Other statuses keep the
                                // layout's default colour. The text itself is always shown in
                                // upper case.
                                if (jObj.optString("status").equalsIgnoreCase("failure") || jObj.optString("status").equalsIgnoreCase("Failed") || jObj.optString("status").equalsIgnoreCase("Refund")) {
                                    sTatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                                } else if (jObj.optString("status").equalsIgnoreCase("Pending")) {
                                    sTatus.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                                }
                                sTatus.setText(jObj.optString("status").toUpperCase());
                                Date.setText(jObj.optString("date"));
                                amnnt.setText(jObj.optString("amnt"));
                                // The repeat button shows the amount with a currency prefix, for
                                // example "Rs. 499".
                                repeat.setText("Rs. " + jObj.optString("amnt"));
                                // Tapping the row or its repeat button copies the number and
                                // amount into the form. The operator is not copied, so the pay
                                // check still asks for one if the field is empty.
                                dmy.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dthNum.setText(numView.getText().toString());
                                        dthAmnt.setText(amnnt.getText().toString());
                                    }
                                });
                                repeat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dthNum.setText(numView.getText().toString());
                                        dthAmnt.setText(amnnt.getText().toString());
                                    }
                                });
                                dthRecent.addView(myView1);
                            }
                        }
                    });
                }
            } catch (final Exception ex) {

            }
            return null;
        }
    }
}
