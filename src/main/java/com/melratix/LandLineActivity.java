/*
 * Collects a landline number, operator and amount, submits a bill payment, and lists the user's
 * past landline payments below the form. onCreate opens the operator picker at once.
 * onActivityResult writes the chosen name into the operator field and sets which extra fields and
 * which button, pay or fetch bill, are visible. Fetch and Recharge are inner AsyncTasks: they read
 * the form, call HttpConnection on a worker thread and post UI changes back through runOnUiThread.
 * GetDTHRecent rebuilds the history list; it runs at startup and again after each successful
 * payment.
 */
package com.melratix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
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

/**
 * Form screen for landline bills; it handles clicks on both the pay button and the fetch-bill
 * button itself.
 */
public class LandLineActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Form inputs. stdCde, accNum and connType are sent to Recharge as option1, optin2 and
     * option3, in that order.
     */
    private EditText preOptr, dthNum, dthAmnt, stdCde, accNum, connType, conNo;
    private LinearLayout dthRecent;
    private Toolbar toolbar;
    public boolean res = false;
    private Pref pref;
    private Button dthRc, fetchBill;
    /**
     * Wrappers around the optional inputs; onActivityResult shows or hides each one depending on
     * the selected operator.
     */
    private TextInputLayout std, acc, conn, con;
    /**
     * Passed to each task, but every task builds its own ProgressDialog in onPreExecute, so the
     * passed value is replaced before it is used.
     */
    private ProgressDialog pDialog;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    private final int OPERATOR_REQ = 2, PLAN_REG = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_land_line);

        // The picker opens before the form is usable, so the operator is usually chosen first; its
        // result fills preOptr and sets field visibility.
        startActivityForResult(new Intent(getApplicationContext(), LandLineOperatorActivity.class), OPERATOR_REQ);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("LandLine Bill Payment");

        dthNum = (EditText) findViewById(R.id.dth_num);
        dthAmnt = (EditText) findViewById(R.id.dth_amnt);
        preOptr = (EditText) findViewById(R.id.pre_optr);

        dthRecent = (LinearLayout) findViewById(R.id.dth_recent);
        dthRc = (Button) findViewById(R.id.dth_rc);
        std = (TextInputLayout) findViewById(R.id.std);
        acc = (TextInputLayout) findViewById(R.id.acc);
        conn = (TextInputLayout) findViewById(R.id.conn);
        con = (TextInputLayout) findViewById(R.id.con_no);

        stdCde = (EditText) findViewById(R.id.std_cde);
        accNum = (EditText) findViewById(R.id.acc_num);
        connType = (EditText) findViewById(R.id.conn_type);
        conNo = (EditText) findViewById(R.id.con_mob_no);
        fetchBill = (Button) findViewById(R.id.fetch_bill);

        // Touching the operator field reopens the operator picker
        preOptr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Reacting only to ACTION_DOWN means one tap opens one picker, not one picker per
                // move or up event. Returning false lets the EditText still receive the touch.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    startActivityForResult(new Intent(getApplicationContext(), LandLineOperatorActivity.class), OPERATOR_REQ);
                }
                return false;
            }
        });

        dthRc.setOnClickListener(this);
        fetchBill.setOnClickListener(this);

        // Loads payment history in the background as soon as the screen is built.
        new GetDTHRecent().execute();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dth_rc:
                // Checks run in order: number, then operator, then amount. Only the first empty
                // field gets an error and focus on each tap.
                if (dthNum.getText().toString().length() == 0) {
                    dthNum.setError("Enter Valid  Number");
                    dthNum.requestFocus();
                } else if (preOptr.getText().toString().length() == 0) {
                    preOptr.setError("Select Operator");
                    preOptr.requestFocus();
                } else if (dthAmnt.getText().toString().length() == 0) {
                    dthAmnt.setError("Enter  Amount");
                    dthAmnt.requestFocus();
                } else {
                    // A network check comes before the task starts. Trace of the arguments: STD
                    // code becomes option1, account becomes optin2, connection type becomes
                    // option3, and the type is "landline".
                    if (Utils.isNetwork(this)) {
                        new Recharge(LandLineActivity.this, pDialog, pref.getUsrId(), dthNum.getText().toString(), preOptr.getText().toString(), dthAmnt.getText().toString(), "landline", stdCde.getText().toString(), accNum.getText().toString(), connType.getText().toString()).execute();
                    } else {
                        Utils.longToast(getApplicationContext(), "Check Your Internet Connection!...");
                    }

                }
                break;
            case R.id.fetch_bill:
                // Fetching requires operator, number, account and consumer mobile. Fetch itself
                // sends only the number, operator, consumer mobile and user id.
                if (preOptr.getText().toString().length() == 0) {
                    preOptr.setError("Select Operator");
                    preOptr.requestFocus();
                } else if (dthNum.getText().toString().length() == 0) {
                    dthNum.setError("Enter Valid  Number");
                    dthNum.requestFocus();
                } else if (accNum.getText().toString().length() == 0) {
                    accNum.setError("Enter Account  Number");
                    accNum.requestFocus();
                } else if (conNo.getText().toString().length() == 0) {
                    conNo.setError("Enter Consumer Mobile  Number");
                    conNo.requestFocus();
                } else {
                    // The constructor takes the operator before the number, which is the reverse
                    // of the Recharge argument order.
                    new Fetch(LandLineActivity.this, pDialog, preOptr.getText().toString(), dthNum.getText().toString()).execute();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs every time the screen returns to the foreground, not only at first launch.
        if (!Utils.isNetwork(this)) {
            Utils.netwrk(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case OPERATOR_REQ:
                // When the picker is cancelled, data is not read, and both the operator text and
                // the field visibility stay as they were.
                if (resultCode == RESULT_OK) {
                    preOptr.setText(data.getStringExtra("text"));
                    // Show the input fields each operator needs
                    if (data.getStringExtra("text").equalsIgnoreCase("Airtel Telephone") || data.getStringExtra("text").equalsIgnoreCase("Reliance Telephone") || data.getStringExtra("text").equalsIgnoreCase("Tata Docomo Telephone")) {
                        // First group: only the STD code field is shown, and the user pays
                        // directly.
                        std.setVisibility(View.VISIBLE);
                        acc.setVisibility(View.GONE);
                        con.setVisibility(View.GONE);
                        conn.setVisibility(View.GONE);
                        fetchBill.setVisibility(View.GONE);
                        dthRc.setVisibility(View.VISIBLE);
                    } else if (data.getStringExtra("text").equalsIgnoreCase("BSNL Telephone")) {
                        // Second branch: adds the account number and connection type fields, and
                        // the user still pays directly.
                        std.setVisibility(View.VISIBLE);
                        acc.setVisibility(View.VISIBLE);
                        con.setVisibility(View.GONE);
                        conn.setVisibility(View.VISIBLE);
                        fetchBill.setVisibility(View.GONE);
                        dthRc.setVisibility(View.VISIBLE);
                    } else if (data.getStringExtra("text").equalsIgnoreCase("MTNL-Delhi Telephone") || data.getStringExtra("text").equalsIgnoreCase("MTNL-Mumbai Telephone")) {
                        // Third branch: shows account and consumer mobile and swaps the pay button
                        // for fetch bill, so the bill has to be fetched before paying. Operator
                        // names matching no branch leave visibility as it was.
                        std.setVisibility(View.VISIBLE);
                        acc.setVisibility(View.VISIBLE);
                        con.setVisibility(View.VISIBLE);
                        conn.setVisibility(View.GONE);
                        fetchBill.setVisibility(View.VISIBLE);
                        dthRc.setVisibility(View.GONE);
                    }
                }
                break;
            // A PLAN_REG result copies the "amnt" extra into the amount field.
            case PLAN_REG:
                if (resultCode == RESULT_OK) {
                    dthAmnt.setText(data.getStringExtra("amnt"));
                }
                break;
        }
    }

    /**
     * Asks the server for the current bill. A found bill fills in the amount and reveals the pay
     * button.
     */
    public class Fetch extends AsyncTask<String, String, String> {
        public Context mContext;
        public ProgressDialog pDialog;
        public String num, optr;

        public Fetch(Context mContext, ProgressDialog pDialog, String optr, String num) {
            this.mContext = mContext;
            this.pDialog = pDialog;
            this.num = num;
            this.optr = optr;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is built here on the UI thread and dismissed in onPostExecute.
            pDialog = new ProgressDialog(mContext);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetch your bill!...");
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            // Request fields: number, operator, consumer mobile read from its field, and the user
            // id from Pref.
            HashMap<String, String> data = new HashMap<>();
            data.put("num", num);
            data.put("optr", optr);
            data.put("con_num", conNo.getText().toString());
            data.put("usr", pref.getUsrId());

            try {
                final JSONObject json = HttpConnection.setConnection("https://payments-portal.example/fetch_bill", data);

                // doInBackground runs off the main thread, so all view changes are posted to the
                // UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // "Invalid Refill Amount" means the bill was found; take the due amount from it
                        if (json.optString("ipay_errorcode").equalsIgnoreCase("IRA") && json.optString("ipay_errordesc").equalsIgnoreCase("Invalid Refill Amount")) {
                            // After a successful fetch the fetch button hides and pay shows, so
                            // the next tap submits with the fetched amount.
                            fetchBill.setVisibility(View.GONE);
                            dthRc.setVisibility(View.VISIBLE);
                            try {
                                JSONObject particulars = json.getJSONObject("particulars");
                                // The due amount comes from the nested "particulars" object. If
                                // that object is missing, the exception is printed and the amount
                                // field keeps its old text.
                                dthAmnt.setText(particulars.optString("dueamount"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (json.optString("ipay_errorcode").equalsIgnoreCase("ERR")) {
                            SweetDialog.build()
                                    .setCancelAble(false)
                                    .autoCancel(true)
                                    .setContent(json.optString("ipay_errordesc"))
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog dialog) {

                                        }
                                    })
                                    .showDialog(getSupportFragmentManager(), "normal_dialog");
                        } else {
                            // Any other response falls through to a fixed retry message.
                            SweetDialog.build()
                                    .setCancelAble(false)
                                    .autoCancel(true)
                                    .setContent("Unable to Fetch Bill. Please try after 5 minutes.")
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog dialog) {

                                        }
                                    })
                                    .showDialog(getSupportFragmentManager(), "normal_dialog");
                        }
                    }
                });
            } catch (Exception e) {
                // Exceptions from the request, including parsing, are passed to Utils.failed
                // together with the task's dialog.
                Utils.failed(LandLineActivity.this, pDialog, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // This runs after doInBackground returns, so the dialog closes whether the request
            // succeeded or failed.
            pDialog.dismiss();
        }
    }

    /**
     * Submits the payment with the form values, the optional operator fields and the stored
     * account hierarchy ids.
     */
    public class Recharge extends AsyncTask<String, String, String> {
        String link = "";
        String res = "";
        public Context mContext;
        public ProgressDialog pDialog;
        /**
         * optin2 carries the account number, and option1 and option3 carry STD code and connection
         * type.
         */
        public String num, usrId, optr, amnt, type, option1, optin2, option3;

        public Recharge(Context mContext, ProgressDialog pDialog, String usrId, String num, String optr, String amnt, String type, String option1, String optin2, String option3) {
            this.mContext = mContext;
            this.pDialog = pDialog;

            this.usrId = usrId;
            this.num = num;
            this.optr = optr;
            this.amnt = amnt;
            this.type = type;
            this.option1 = option1;
            this.optin2 = optin2;
            this.option3 = option3;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(mContext);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Pay your bills!...");
            pDialog.show();

        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> data = new HashMap<>();
            data.put("num", num);
            data.put("optr", optr);
            data.put("amnt", amnt);
            data.put("usr", usrId);
            data.put("op_type", type);

            data.put("optional1", option1);
            data.put("optional2", optin2);
            data.put("optional3", option3);
            // con_num is read from the field when the request is sent, not captured in the
            // constructor.
            data.put("con_num", conNo.getText().toString());

            // The adm, mast and dist ids come from Pref and go with every payment request.
            data.put("adm", pref.getAdmId());
            data.put("mast", pref.getMastId());
            data.put("dist", pref.getDIstId());

            try {
                final JSONObject json = HttpConnection.setConnection("https://payments-portal.example/pay_bill", data);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Success 1 clears number, operator and amount, then reloads history
                            // so the new entry appears. If "success" is missing, getInt throws and
                            // no dialog is shown.
                            if (json.getInt("success") == 1) {
                                dthAmnt.setText("");
                                preOptr.setText("");
                                dthNum.setText("");

                                new GetDTHRecent().execute();

                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setCustomImage(R.drawable.succ)
                                        .setContent("Request Accepted. Your bill processed within 2 days.")
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog dialog) {

                                            }
                                        })
                                        .showDialog(getSupportFragmentManager(), "normal_dialog");
                            } else if (json.optInt("success") == 2) {
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setCustomImage(R.drawable.alert)
                                        .setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog dialog) {

                                            }
                                        })
                                        .showDialog(getSupportFragmentManager(), "normal_dialog");
                            } else {
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setCustomImage(R.drawable.fail)
                                        .setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog dialog) {

                                            }
                                        })
                                        .showDialog(getSupportFragmentManager(), "normal_dialog");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            } catch (Exception e) {
                Utils.failed(LandLineActivity.this, pDialog, e);
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
        }
    }


    /**
     * Loads the user's landline payment history and rebuilds dthRecent with one row per entry. It
     * only acts on success 1; any exception leaves the list unchanged, with no message.
     */
    public class GetDTHRecent extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            try {
                HashMap<String, String> data = new HashMap<>();
                data.put("id", pref.getUsrId());
                data.put("type", "landline");

                JSONObject json = HttpConnection.setConnection("https://payments-portal.example/get_history", data);
                if (json.getInt("success") == 1) {
                    final JSONArray jsonArray = json.getJSONArray("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Old rows are cleared first, so the reload after a payment replaces
                            // the list instead of appending duplicates.
                            dthRecent.removeAllViews();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject js = null;
                                try {
                                    js = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                // Each row is inflated without a parent and attached to dthRecent
                                // at the end of the loop.
                                final View view = inflater.inflate(R.layout.rc_history, null);

                                LinearLayout root = (LinearLayout) view.findViewById(R.id.root);
                                final TextView txn, num, stat, date, amnt;
                                Button repeat;

                                txn = (TextView) view.findViewById(R.id.txn_id);
                                num = (TextView) view.findViewById(R.id.rc_num);
                                stat = (TextView) view.findViewById(R.id.rc_stat);
                                date = (TextView) view.findViewById(R.id.rc_date);
                                amnt = (TextView) view.findViewById(R.id.rc_amnt);
                                repeat = (Button) view.findViewById(R.id.repeat);

                                txn.setText("Txn Id - " + js.optString("txn_id"));
                                num.setText(js.optString("num"));
                                // Failure and refund statuses are red and pending is orange; any
                                // other status keeps the layout's default colour.
                                if (js.optString("status").equalsIgnoreCase("failure") || js.optString("status").equalsIgnoreCase("refund") || js.optString("status").equalsIgnoreCase("failure")) {
                                    stat.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                                } else if (js.optString("status").equalsIgnoreCase("pending")) {
                                    stat.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                                }
                                stat.setText(js.optString("status").toUpperCase());
                                date.setText(js.optString("date"));
                                amnt.setText(js.optString("amnt"));
                                // The repeat button is labelled with the amount, for example "Rs.
                                // 500" when amnt is "500".
                                repeat.setText("Rs. " + js.optString("amnt"));

                                // Tapping a history entry refills the number and amount
                                root.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dthNum.setText(num.getText().toString());
                                        dthAmnt.setText(amnt.getText().toString());
                                    }
                                });
                                // Does the same as tapping the row. Both read the row's displayed
                                // number and amount rather than the JSON.
                                repeat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dthNum.setText(num.getText().toString());
                                        dthAmnt.setText(amnt.getText().toString());
                                    }
                                });
                                dthRecent.addView(view);
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
            return null;
        }
    }
}
