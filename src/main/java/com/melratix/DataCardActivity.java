/*
 * Runs the data card recharge screen: the user enters or picks a 10-digit number, the operator and
 * circle are looked up over the network or chosen in another screen, an amount is typed or picked
 * from a plan list, and a background task submits the recharge. The fields operatr and circle are
 * shared state, written by getOptr and the operator picker and read when the plan screen is
 * opened. A recharge is submitted only after four checks pass in order: the number length, the
 * operator text, the amount, and the network. Each successful recharge clears the form and reloads
 * the recent-history list that onCreate first loads.
 */
package com.melratix;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.utils.HttpConnection;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataCardActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult switches on; CONTACT_REQ, OPERATOR_REQ and PLAN_REG must
     * stay distinct from each other, while CNT_REG belongs to the separate permission-result
     * callback.
     */
    private final int CONTACT_REQ = 1;
    private static final int CNT_REG = 101;
    private final int OPERATOR_REQ = 2;
    private final int PLAN_REG = 3;
    private Toolbar toolbar;
    private Button datRc;
    private EditText datNum, datAmnt, preOptr;
    private ImageView contact;
    /**
     * number holds the last contact-picked number after the +91 prefix is stripped; operatr and
     * circle come from getOptr or the operator picker and are forwarded to the plan screen.
     */
    private String number, operatr, circle;
    private LinearLayout plan, datRecent;
    private Pref pref;
    /**
     * Never assigned here, so Recharge receives null; Recharge builds and shows its own dialog in
     * onPreExecute, and that dialog is the one later dismissed or passed to Utils.failed.
     */
    private ProgressDialog pDialog;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_data_card);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Data Card Recharge");


        plan = (LinearLayout) findViewById(R.id.plan);
        contact = (ImageView) findViewById(R.id.contact);
        datNum = (EditText) findViewById(R.id.data_num);
        datAmnt = (EditText) findViewById(R.id.data_amnt);
        preOptr = (EditText) findViewById(R.id.pre_optr);
        datRecent = (LinearLayout) findViewById(R.id.data_recent);
        datRc = (Button) findViewById(R.id.data_rc);
        // Only beforeTextChanged and onTextChanged are empty; the lookup logic lives in
        // afterTextChanged so it sees the final text, including text set programmatically by the
        // contact picker or a history row.
        datNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Look up the operator once a full 10-digit number is entered
                if (datNum.getText().toString().length() == 0) {
                    // Clearing the number also clears the operator label, so the plan and recharge
                    // checks on preOptr fail until a new operator is found. Lengths 1 to 9 or
                    // above 10 change nothing.
                    preOptr.setText("");
                } else if (datNum.getText().toString().length() == 10) {
                    if (Utils.isNetwork(DataCardActivity.this)) {
                        getOptr();
                    } else {
                        Utils.netwrk(DataCardActivity.this);
                    }
                    // Focus moves to the amount even when there is no network and no lookup was
                    // started.
                    datAmnt.requestFocus();

                }
            }
        });
        // The operator field acts as a button: on ACTION_DOWN it opens the operator picker, but
        // only once a number has been typed.
        preOptr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (datNum.getText().toString().length() != 0) {
                        startActivityForResult(new Intent(getApplicationContext(), PrepaidOperatorActivity.class), OPERATOR_REQ);
                    } else {
                        datNum.setError("Enter or select Mobile Number");
                        datNum.requestFocus();
                    }
                }
                // Returning false leaves the touch unconsumed, so the EditText's default touch
                // handling still runs.
                return false;
            }
        });
        contact.setOnClickListener(this);
        datRc.setOnClickListener(this);
        plan.setOnClickListener(this);
        // Fills the recent-history list as soon as the screen is built; it is reloaded after each
        // successful recharge.
        new GetDatRecent().execute();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning from the contact, operator or plan screens also
        // warns when the device is offline.
        if (!Utils.isNetwork(this)) {
            Utils.netwrk(this);
        }
    }

    /**
     * Posts the current number as the form field mob and, on a reply with success equal to 1,
     * fills the operator label as "operator - circle" and stores operatr and circle. Any other
     * success value leaves the previous values unchanged.
     */
    private void getOptr() {
        // Volley delivers both listeners on the main thread, so the views can be updated directly
        // inside them.
        StringRequest jsonRequest = new StringRequest(Request.Method.POST, "https://operator-lookup.example/find_optr1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    if (jsonObject.getInt("success") == 1) {
                        // The match ignores case, so "jio" or "JIO" with circle "X" becomes
                        // operatr "Reliance Jio" and the label "Reliance Jio - X". Every other
                        // operator name is shown exactly as returned.
                        if (jsonObject.optString("operator").equalsIgnoreCase("Jio")) {
                            preOptr.setText("Reliance Jio" + " - " + jsonObject.optString("circle"));
                            operatr = "Reliance Jio";
                            circle = jsonObject.optString("circle");
                        } else {
                            preOptr.setText(jsonObject.optString("operator") + " - " + jsonObject.optString("circle"));
                            operatr = jsonObject.optString("operator");
                            circle = jsonObject.optString("circle");
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP failure shows the Volley error text as a long toast and leaves
                // the operator fields untouched.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("mob", datNum.getText().toString());
                return map;
            }
        };
        // Requests are queued on the queue that Utils.requestQueue supplies. Each call adds a new
        // request, so overlapping lookups can finish in any order, and the last reply to arrive
        // wins.
        RequestQueue requestQueue = Utils.requestQueue(this);
        requestQueue.add(jsonRequest);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contact:
                // From Android M onward, READ_CONTACTS must be granted at runtime before the
                // picker can be used. Older versions grant it at install, so the picker opens
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    chkPermission();
                } else {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), CONTACT_REQ);
                }
                break;
            case R.id.plan:
                // The plan screen needs an operator. The label, such as "Reliance Jio - X", is
                // passed as "plan", together with the separate operatr and circle values.
                if (preOptr.getText().toString().length() != 0) {
                    Intent intent = new Intent(getApplicationContext(), DatacardPlanActicity.class);
                    intent.putExtra("plan", preOptr.getText().toString());
                    intent.putExtra("operator", operatr);
                    intent.putExtra("circle", circle);
                    startActivityForResult(intent, PLAN_REG);
                } else {
                    preOptr.setError("Select Operator");
                    preOptr.requestFocus();
                }
                break;
            case R.id.data_rc:
                // Only the first failing check shows an error, in the order number, operator,
                // amount. The number must be exactly 10 characters, so "9876543210" passes but
                // "+919876543210" does not.
                if (datNum.getText().toString().length() != 10) {
                    datNum.setError("Enter Valid  Number");
                    datNum.requestFocus();
                } else if (preOptr.getText().toString().length() == 0) {
                    preOptr.setError("Slect Operator");
                    preOptr.requestFocus();
                } else if (datAmnt.getText().toString().length() == 0) {
                    datAmnt.setError("Enter Recharge Amount");
                } else if (Utils.isNetwork(DataCardActivity.this)) {
                    // The task copies the form values now, so edits made while it runs do not
                    // change the request. The type "data_card" is the same value GetDatRecent uses
                    // to filter history.
                    new Recharge(DataCardActivity.this, pDialog, pref.getUsrId(), datNum.getText().toString(), preOptr.getText().toString(), datAmnt.getText().toString(), "data_card").execute();
                } else {
                    Utils.longToast(getApplicationContext(), "Check Your Internet Connection!...");
                }
                break;
        }
    }

    /**
     * When permission is missing, this only requests it and returns. The picker is then opened
     * from onRequestPermissionsResult once the user grants it.
     */
    private void chkPermission() {
        int hasContactPermission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);
        if (hasContactPermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},
                    CNT_REG);
            return;
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), CONTACT_REQ);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CNT_REG:
                // An empty grantResults array, which Android returns when the request is
                // interrupted, is treated the same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), CONTACT_REQ);
                } else {
                    Utils.smallToast(DataCardActivity.this, "Permission Not Granted");
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The result URI points at a Contacts row. That row's _ID is used to query the Phone
            // table, and only the first phone number returned is used.
            case CONTACT_REQ:
                if (resultCode == RESULT_OK) {
                    String phn_no = "";
                    Cursor cursor = managedQuery(data.getData(), null, null, null, null);
                    if (cursor.moveToFirst()) {
                        String id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER comes back as the string "1" or "0". For a contact
                        // without a phone, phn_no stays empty, so the number field is cleared and
                        // the text watcher also clears the operator label.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                            phones.moveToFirst();
                            phn_no = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        }
                        // Strip the country code so only the 10-digit number remains
                        if (phn_no.toString().contains("+91")) {
                            // For example "+919876543210" becomes "9876543210". Only the "+91"
                            // text is removed, so "+91 98765 43210" keeps its spaces, is not 10
                            // characters long, and the watcher starts no lookup.
                            number = phn_no.toString().replace("+91", "");
                        } else {
                            number = phn_no.toString();
                        }
                        // setText fires the text watcher, so a 10-digit number also starts a
                        // lookup there, in addition to the explicit getOptr call below.
                        datNum.setText(number);
                        getOptr();
                    }
                }
                break;
            case OPERATOR_REQ:
                if (resultCode == RESULT_OK) {
                    // The operator picker returns three extras: operator and circle for the plan
                    // screen, and text for the label shown in the field.
                    operatr = data.getStringExtra("operator");
                    circle = data.getStringExtra("circle");
                    preOptr.setText(data.getStringExtra("text"));
                }
                break;
            case PLAN_REG:
                if (resultCode == RESULT_OK) {
                    // The plan screen returns only the amount. The number and operator already in
                    // the form are kept.
                    datAmnt.setText(data.getStringExtra("amnt"));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * An inner class rather than a static one, so it can read pref and update the activity's views
     * and fields from the posted result handler.
     */
    public class Recharge extends AsyncTask<String, String, String> {
        String link = "", res = "";
        public Context mContext;
        public ProgressDialog pDialog;
        public String usrId, num, optr, amnt, type, admin, dist, master, mode;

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
            // The dialog cannot be cancelled, which blocks the screen until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(mContext);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Recharging!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The server receives the number, the operator display text, the amount, the user and
            // type, and the admin, master and distributor ids read from Pref. circle is always
            // sent as an empty string.
            HashMap<String, String> par = new HashMap<>();
            par.put("num", num);
            par.put("optr", optr);
            par.put("amnt", amnt);
            par.put("usr", usrId);
            par.put("op_type", type);
            par.put("adm", pref.getAdmId());
            par.put("mast", pref.getMastId());
            par.put("dist", pref.getDIstId());
            par.put("circle", "");
            try {
            // This is a blocking call on the background thread. The reply is handled inside
            // runOnUiThread because the dialogs and EditTexts may only be touched on the main
            // thread.
            final JSONObject json = HttpConnection.setConnection("https://topup-portal.example/rechrge", par);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // success is read with getInt here, so a reply without that key throws
                            // a JSONException, which is only printed, and no dialog is shown. The
                            // later branch uses optInt, which reads a missing key as 0.
                            if (json.getInt("success") == 1) {

                                SweetDialog.build().setCancelAble(false).autoCancel(true).setCustomImage(R.drawable.succ).setContent(json.optString("msg")).setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {

                                    }
                                }).showDialog(getSupportFragmentManager(), "normal_dialog");
                                // After a success the form is reset and the history is reloaded,
                                // so the new transaction appears in the list. Clearing datNum also
                                // triggers the watcher that empties preOptr.
                                datAmnt.setText("");
                                operatr = "";
                                preOptr.setText("");
                                datNum.setText("");
                                new GetDatRecent().execute();
                            } else if (json.optInt("success") == 2) {
                                // success equal to 2 shows the server message with the alert
                                // image. Every other value shows it with the failure image.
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
                // Any exception from the connection or from building the parameters is passed to
                // Utils.failed, together with the dialog created in onPreExecute.
                Utils.failed(DataCardActivity.this, pDialog, e);
            }
            // res is never changed from "", and onPostExecute ignores its argument.
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the main thread after doInBackground returns, on both the success path and
            // the failure path.
            pDialog.dismiss();
        }
    }

    /**
     * Fetches this user's data card history and, when success is 1, rebuilds the datRecent list on
     * the main thread. Any exception is swallowed, and the list then keeps its previous rows.
     */
    public class GetDatRecent extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String, String> map = new HashMap<>();
                map.put("id", pref.getUsrId());
                map.put("type", "data_card");
                JSONObject json = HttpConnection.setConnection("https://topup-portal.example/get_history", map);
                if (json.getInt("success") == 1) {
                    final JSONArray jsonArray = json.getJSONArray("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Old rows are removed first, so the reload after each successful
                            // recharge does not duplicate entries.
                            datRecent.removeAllViews();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject j = null;
                                try {
                                    j = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                final JSONObject finalJ = j;
                                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                View mview = inflater.inflate(R.layout.rc_history, null);
                                LinearLayout root = (LinearLayout) mview.findViewById(R.id.root);
                                TextView txn = (TextView) mview.findViewById(R.id.txn_id);
                                final TextView num = (TextView) mview.findViewById(R.id.rc_num);
                                TextView stat = (TextView) mview.findViewById(R.id.rc_stat);
                                TextView date = (TextView) mview.findViewById(R.id.rc_date);
                                final TextView rcAmnt = (TextView) mview.findViewById(R.id.rc_amnt);
                                Button repeat = (Button) mview.findViewById(R.id.repeat);
                                txn.setText("Txn Id - " + finalJ.optString("txn_id"));
                                num.setText(finalJ.optString("num"));
                                // "failure", "failed" and "refund" are shown in red, and "pending"
                                // in orange, all matched ignoring case. Any other status keeps the
                                // text color from the rc_history layout and is shown in upper
                                // case.
                                if (finalJ.optString("status").equalsIgnoreCase("failure") || finalJ.optString("status").equalsIgnoreCase("failed")) {
                                    stat.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                                } else if (finalJ.optString("status").equalsIgnoreCase("refund")) {
                                    stat.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                                } else if (finalJ.optString("status").equalsIgnoreCase("pending")) {
                                    stat.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                                }
                                stat.setText(finalJ.optString("status").toUpperCase());
                                date.setText(finalJ.optString("date"));
                                rcAmnt.setText(finalJ.optString("amnt"));
                                // The repeat button is labelled with the amount, for example "Rs.
                                // 199" for an amnt of "199".
                                repeat.setText("Rs. " + finalJ.optString("amnt"));

                                // Tapping a row or its repeat button copies the row's number and
                                // amount into the form. A 10-digit number then starts an operator
                                // lookup through the text watcher, so the operator is not copied
                                // from history.
                                root.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        datNum.setText(num.getText().toString());
                                        datAmnt.setText(rcAmnt.getText().toString());
                                    }
                                });
                                repeat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        datNum.setText(num.getText().toString());
                                        datAmnt.setText(rcAmnt.getText().toString());
                                    }
                                });
                                // Rows are appended in the order the server returns them.
                                datRecent.addView(mview);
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
