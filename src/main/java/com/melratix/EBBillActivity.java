/*
 * Runs the electricity bill payment screen: on creation it opens the board picker for a result,
 * loads the user's past bill payments into a list, and then lets the user fetch a bill and pay it.
 * The picker's result fills the board field. Fetch posts the board, consumer number, user id and
 * mobile number, and on a matching error code reveals the pay button and the bill detail rows and
 * fills them. Recharge posts the payment and, on success, clears the form and reloads the history.
 * Each background task does its network call off the UI thread and goes back through runOnUiThread
 * to touch views, while Fetch and Recharge show a progress dialog in onPreExecute and dismiss it
 * in onPostExecute.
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

/**
 * The activity is its own click listener for the pay and fetch buttons, so onClick tells them
 * apart by view id.
 */
public class EBBillActivity extends AppCompatActivity implements View.OnClickListener {

    private ProgressDialog pDialog;
    private Toolbar toolbar;
    private Button fetchBill;
    private Pref pref;
    public boolean res = false;
    /**
     * Form fields: ebBoard holds the board name returned by the picker, dthNum the consumer
     * number, conMobNo the consumer mobile number and dthAmnt the amount that Recharge sends.
     */
    private EditText dthNum, dthAmnt, preOptr, ebBoard, conMobNo, conName, billPeriod, billDat, billDue;
    /**
     * dthRecent is the container that GetDTHRecent rebuilds with one history row per entry; the c*
     * rows are the bill detail sections that Fetch switches to VISIBLE once a bill is found.
     */
    private LinearLayout dthRecent, cMob, cAmnt, cbillDat, cbilldue, cperiod, cName;
    private Button dthRc;
    /**
     * Request codes let onActivityResult tell the returning screens apart; EB_REQ is used by both
     * places that launch the board picker.
     */
    private final int OPERATOR_REQ = 2;
    private final int PLAN_REG = 3;
    private final int EB_REQ = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = new Pref(this);
        setContentView(R.layout.activity_ebbill);

        // The picker opens straight away, but its result comes through onActivityResult only after
        // onCreate has finished, so ebBoard is assigned before the result is written into it.
        Intent i = new Intent(getApplicationContext(), EBBoardActivity.class);
        startActivityForResult(i, EB_REQ);

        pref = new Pref(this);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Electricity Bill Payment");

        cName = (LinearLayout) findViewById(R.id.c_name);
        cMob = (LinearLayout) findViewById(R.id.c_mob);
        cAmnt = (LinearLayout) findViewById(R.id.c_amnt);
        cperiod = (LinearLayout) findViewById(R.id.c_bill_period);
        cbillDat = (LinearLayout) findViewById(R.id.c_bill_date);
        cbilldue = (LinearLayout) findViewById(R.id.c_bill_due);
        fetchBill = (Button) findViewById(R.id.fetch_bill);

        dthNum = (EditText) findViewById(R.id.dth_num);
        dthAmnt = (EditText) findViewById(R.id.dth_amnt);
        dthRecent = (LinearLayout) findViewById(R.id.dth_recent);
        dthRc = (Button) findViewById(R.id.dth_rc);
        ebBoard = (EditText) findViewById(R.id.eb_board);
        conMobNo = (EditText) findViewById(R.id.con_num);
        conName = (EditText) findViewById(R.id.con_name);
        billPeriod = (EditText) findViewById(R.id.bill_period);
        billDat = (EditText) findViewById(R.id.bill_date);
        billDue = (EditText) findViewById(R.id.bill_due);

        // Touching the board field reopens the picker on ACTION_DOWN; returning false lets the
        // EditText go on with its normal touch handling.
        ebBoard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Intent i = new Intent(getApplicationContext(), EBBoardActivity.class);
                    startActivityForResult(i, EB_REQ);
                }
                return false;
            }
        });

        dthRc.setOnClickListener(this);
        fetchBill.setOnClickListener(this);
        // History is loaded every time the activity is created, in parallel with the picker being
        // shown.
        new GetDTHRecent().execute();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fetch_bill:
                // Checks run in order and stop at the first failure, which gets the error and
                // focus. For example, with both the board and number empty, only the board shows
                // an error.
                if (ebBoard.getText().toString().length() == 0) {
                    ebBoard.setError("Select Electricity Board");
                    ebBoard.requestFocus();
                } else if (dthNum.getText().toString().length() == 0) {
                    dthNum.setError("Enter Consumer Number");
                    dthNum.requestFocus();
                } else if (conMobNo.getText().toString().length() == 0) {
                    conMobNo.setError("Enter Consumer Mobile Number");
                    conMobNo.requestFocus();
                } else if (conMobNo.getText().toString().length() != 10) {
                    conMobNo.setError("Enter Valid Consumer Mobile Number");
                    conMobNo.requestFocus();
                } else {
                    // Fetch takes the operator before the number, so the board name goes in as
                    // optr; the pDialog passed in is replaced inside the task's onPreExecute.
                    new Fetch(this, pDialog, ebBoard.getText().toString(), dthNum.getText().toString()).execute();
                }
                break;
            case R.id.dth_rc:
                // The pay path repeats the board and number checks, checks the mobile number only
                // for presence, and also requires an amount, which Fetch normally fills from the
                // bill's due amount.
                if (ebBoard.getText().toString().length() == 0) {
                    ebBoard.setError("Select Electricity Board");
                    ebBoard.requestFocus();
                } else if (dthNum.getText().toString().length() == 0) {
                    dthNum.setError("Enter Consumer  Number");
                    dthNum.requestFocus();
                } else if (conMobNo.getText().toString().length() == 0) {
                    conMobNo.setError("Enter Mobile No.");
                    conMobNo.requestFocus();
                } else if (dthAmnt.getText().toString().length() == 0) {
                    dthAmnt.setError("Enter Bill Amount");
                    dthAmnt.requestFocus();
                } else if (Utils.isNetwork(this)) {
                    // The literal "eb" is sent as op_type, the same tag GetDTHRecent and the board
                    // picker send as type.
                    new Recharge(this, pDialog, pref.getUsrId(), dthNum.getText().toString(), ebBoard.getText().toString(), dthAmnt.getText().toString(), "eb", conMobNo.getText().toString()).execute();
                } else {
                    Utils.longToast(getApplicationContext(), "Check Your Internet Connection!...");
                }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen returns to the foreground, Utils.netwrk is called if
        // Utils.isNetwork reports no connection.
        if (!Utils.isNetwork(this)) {
            Utils.netwrk(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only RESULT_OK writes the field, so backing out of the picker leaves the previous
            // board in place; the "text" key matches the extra EBBoardActivity puts.
            case EB_REQ:
                if (resultCode == RESULT_OK) {
                    ebBoard.setText(data.getStringExtra("text"));
                }
                break;
            case OPERATOR_REQ:
                if (resultCode == RESULT_OK) {
                    preOptr.setText(data.getStringExtra("text"));
                }
                break;
            // PLAN_REG results write the "amnt" extra into the amount field.
            case PLAN_REG:
                if (resultCode == RESULT_OK) {
                    dthAmnt.setText(data.getStringExtra("amnt"));
                }
                break;
        }
    }

    /**
     * Posts the user id and type "eb" to the history endpoint and replaces the rows in dthRecent
     * with one inflated rc_history row per entry in the response's data array.
     */
    public class GetDTHRecent extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String, String> param = new HashMap<>();
                param.put("id", pref.getUsrId());
                param.put("type", "eb");
                JSONObject json = HttpConnection.setConnection("https://billpay.example/get_history", param);
                // Only success == 1 rebuilds the list; any other value, or any exception, leaves
                // the current rows unchanged and the task returns null.
                if (json.getInt("success") == 1) {
                    final JSONArray jsonArray = json.getJSONArray("data");
                    // The rows are built in a runnable because views may only be changed on the UI
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The container is cleared first, so a reload after a payment replaces
                            // the rows instead of adding to them.
                            dthRecent.removeAllViews();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject dataJson = null;
                                try {
                                    dataJson = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View mLinear = mInflater.inflate(R.layout.rc_history, null);
                                LinearLayout root = (LinearLayout) mLinear.findViewById(R.id.root);
                                TextView txnId = (TextView) mLinear.findViewById(R.id.txn_id);
                                final TextView num = (TextView) mLinear.findViewById(R.id.rc_num);
                                TextView rcStat = (TextView) mLinear.findViewById(R.id.rc_stat);
                                TextView rcDate = (TextView) mLinear.findViewById(R.id.rc_date);
                                final TextView rcAmnt = (TextView) mLinear.findViewById(R.id.rc_amnt);
                                Button repeat = (Button) mLinear.findViewById(R.id.repeat);
                                txnId.setText(dataJson.optString("txn_id"));
                                num.setText(dataJson.optString("num"));
                                // Status is matched without regard to case: "failure", "failed"
                                // and "refund" turn red, "pending" turns orange, and any other
                                // status keeps the layout's colour. For example, "Pending" shows
                                // orange as "PENDING".
                                if (dataJson.optString("status").equalsIgnoreCase("failure") || dataJson.optString("status").equalsIgnoreCase("failed") || dataJson.optString("status").equalsIgnoreCase("refund")) {
                                    rcStat.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                                } else if (dataJson.optString("status").equalsIgnoreCase("pending")) {
                                    rcStat.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                                }
                                rcStat.setText(dataJson.optString("status").toUpperCase());
                                rcDate.setText(dataJson.optString("date"));
                                rcAmnt.setText(dataJson.optString("amnt"));
                                repeat.setText("Rs. " + dataJson.optString("amnt"));
                                // Tapping the row and tapping its repeat button do the same thing:
                                // copy that entry's number and amount back into the form. The
                                // board and mobile number are left as they are.
                                root.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dthNum.setText(num.getText().toString());
                                        dthAmnt.setText(rcAmnt.getText().toString());
                                    }
                                });
                                repeat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dthNum.setText(num.getText().toString());
                                        dthAmnt.setText(rcAmnt.getText().toString());
                                    }
                                });
                                dthRecent.addView(mLinear);
                            }
                        }
                    });
                }
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Sends the payment request and shows the result in a dialog; the constructor copies the form
     * values, so later edits to the fields do not change a running request.
     */
    public class Recharge extends AsyncTask<String, String, String> {
        public Context mContext;
        public ProgressDialog pDialog;
        public String usrId, num, optr, amnt, type, mobNo;
        public String master, admin, dist, mode;
        String link = "";
        String res = "";

        public Recharge(Context mContext, ProgressDialog pDialog, String usrId, String num, String optr, String amnt, String type, String mobNo) {
            this.mContext = mContext;
            this.pDialog = pDialog;
            this.usrId = usrId;
            this.num = num;
            this.optr = optr;
            this.amnt = amnt;
            this.type = type;
            this.mobNo = mobNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new dialog is created and stored in this task's field, so onPostExecute dismisses
            // the dialog shown here and not the one passed to the constructor.
            pDialog = new ProgressDialog(mContext);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Pay your bill!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> param = new HashMap<>();
            param.put("num", num);
            param.put("optr", optr);
            param.put("amnt", amnt);
            param.put("usr", usrId);
            param.put("op_type", type);
            param.put("con_num", mobNo);
            try {
                final JSONObject json = HttpConnection.setConnection("https://billpay.example/pay_bill", param);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Result codes: 1 shows the success dialog, 2 shows the server's msg
                            // with the alert image, and any other value shows msg with the fail
                            // image. getInt throws JSONException when success is missing, so no
                            // dialog appears, whereas optInt gives 0.
                            if (json.getInt("success") == 1) {
                                dthNum.setText("");
                                // The history is reloaded after a successful payment so that the
                                // new payment appears in the list.
                                new GetDTHRecent().execute();
                                SweetDialog.build().setCancelAble(false).autoCancel(true).setCustomImage(R.drawable.succ).setContent("Request Accepted. Your bill processed within 2 Hrs.").setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {

                                    }
                                }).showDialog(getSupportFragmentManager(), "normal_dialog");
                                dthAmnt.setText("");
                            } else if (json.optInt("success") == 2) {
                                SweetDialog.build().setCancelAble(false).autoCancel(true).setCustomImage(R.drawable.alert).setContent(json.optString("msg")).setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {

                                    }
                                }).showDialog(getSupportFragmentManager(), "normal_dialog");
                            } else {
                                SweetDialog.build().setCancelAble(false).autoCancel(true).setCustomImage(R.drawable.fail).setContent(json.optString("msg")).setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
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
            } catch (Exception e) {
                // Network or parse failures before the runnable is posted go to Utils.failed with
                // this task's dialog and the exception.
                Utils.failed(EBBillActivity.this, pDialog, e);
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread after doInBackground returns, so the dialog closes whether the
            // call succeeded or failed.
            pDialog.dismiss();
        }
    }

    /**
     * Asks the server for the bill due on a board and consumer number and, if one is found,
     * switches the form into payment mode with the bill details filled in.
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
            pDialog = new ProgressDialog(mContext);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Fetch your bill!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> param = new HashMap<>();
            param.put("usr", pref.getUsrId());
            param.put("num", num);
            param.put("optr", optr);
            // The mobile number is read from the field when the task runs, not passed in through
            // the constructor as num and optr are.
            param.put("con_num", conMobNo.getText().toString());
            try {
                final JSONObject json = HttpConnection.setConnection("https://billpay.example/fetch_bill", param);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only an ipay_errorcode equal, ignoring case, to "IRA" shows the bill
                        // details; any other code shows ipay_errordesc in a dialog.
                        if (json.optString("ipay_errorcode").equalsIgnoreCase("IRA")) {
                            // Hiding fetch and showing the pay button makes paying the next step;
                            // nothing in this activity switches these views back.
                            fetchBill.setVisibility(View.GONE);
                            dthRc.setVisibility(View.VISIBLE);
                            cName.setVisibility(View.VISIBLE);
                            cperiod.setVisibility(View.VISIBLE);
                            cbillDat.setVisibility(View.VISIBLE);
                            cbilldue.setVisibility(View.VISIBLE);
                            cAmnt.setVisibility(View.VISIBLE);
                            try {
                                JSONObject jsonObject = json.getJSONObject("particulars");
                                conName.setText(jsonObject.optString("customername"));
                                // The due amount goes into dthAmnt, which is the value the pay
                                // button's check and Recharge use.
                                dthAmnt.setText(jsonObject.optString("dueamount"));
                                billPeriod.setText(jsonObject.optString("billperiod"));
                                billDat.setText(jsonObject.optString("billdate"));
                                billDue.setText(jsonObject.optString("duedate"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            SweetDialog.build().setCancelAble(false).autoCancel(true).setContent(json.optString("ipay_errordesc")).setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetDialog sweetDialog) {

                                }
                            }).showDialog(getSupportFragmentManager(), "normal_dialog");
                        }
                    }
                });
            } catch (Exception e) {
                Utils.failed(EBBillActivity.this, pDialog, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
        }
    }
}
