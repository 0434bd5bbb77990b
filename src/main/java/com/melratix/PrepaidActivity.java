/*
 * Runs the prepaid mobile recharge screen. The user enters or picks a number, the operator and
 * circle are looked up over the network or chosen in PrepaidOperatorActivity, and an amount is
 * typed or taken from BrowsePlanActivity. Recharge then posts the order to the backend. The fields
 * operatr and circle are shared state: getOptr, the operator-picker result and the history rows
 * all fill them, and Recharge reads circle straight from the activity when it builds its request.
 * GetPreRecent loads past prepaid recharges into preRecent at start and again after each
 * successful recharge, and tapping a past row refills the form.
 */
package com.melratix;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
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

public class PrepaidActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * operatr and circle are filled by getOptr or by the operator picker result; both go to the
     * plan browser, and Recharge sends them as the operator and circle.
     */
    private String circle, operatr, number;
    /**
     * Passed into Recharge, which replaces it with its own dialog in onPreExecute.
     */
    private ProgressDialog pDialog;
    private Pref pref;
    private LinearLayout plan, preRecent;
    private EditText preNum, preOptr, preAmnt;
    /**
     * Request code for the READ_CONTACTS permission prompt, matched in onRequestPermissionsResult.
     */
    private static final int CNT_REG = 101;
    private Button preRc;
    private Toolbar toolbar;
    private ImageView contact;

    /**
     * Request codes for startActivityForResult, matched in onActivityResult: contact picker,
     * operator picker and plan browser.
     */
    private final  int CONTACT_REQ = 1;
    private final int OPERATOR_REQ = 2;
    private final int PLAN_REG = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(PrepaidActivity.this);
        setContentView(R.layout.activity_prepaid);

        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Prepaid Recharge");

        plan = (LinearLayout)findViewById(R.id.plan);
        preNum = (EditText)findViewById(R.id.pre_mob_no);
        contact = (ImageView)findViewById(R.id.contact);
        preOptr = (EditText)findViewById(R.id.pre_optr);
        preAmnt = (EditText)findViewById(R.id.pre_amnt);
        preRecent = (LinearLayout)findViewById(R.id.pre_recent);
        preRc = (Button)findViewById(R.id.pre_rc);

        // Reacts to every edit of the number field, including setText calls from the contact
        // picker, the history rows and the reset after a successful recharge.
        preNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty number clears only the visible operator text; operatr and circle keep
                // their last values.
                if(preNum.getText().toString().length() == 0){
                    preOptr.setText("");
                }else if(preNum.getText().toString().length() == 10){
                    if(Utils.isNetwork(PrepaidActivity.this))
                        getOptr();

                    else
                        Utils.netwrk(PrepaidActivity.this);

                    // Focus moves to the amount field whether or not the lookup could run.
                    preAmnt.requestFocus();
                }
            }
        });

        // Tapping the operator field opens the operator picker instead of letting the user type,
        // but only once a number has been entered.
        preOptr.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                    if(preNum.getText().toString().length() != 0) {
                        Intent searchInt = new Intent(getApplicationContext(), PrepaidOperatorActivity.class);
                        startActivityForResult(searchInt, OPERATOR_REQ);
                    }else{
                        preNum.setError("Enter or select Mobile Number");
                        preNum.requestFocus();
                    }
                }
                // Returning false leaves the touch unconsumed, so the field's normal touch
                // handling still runs.
                return false;
            }
        });

        contact.setOnClickListener(this);
        preRc.setOnClickListener(this);
        plan.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        new GetPreRecent().execute();
    }

    // Looks up operator and circle for the entered mobile number
    private void getOptr(){
        // Posts the number as form field mob. Only a success value of 1 updates the operator text
        // and the shared fields; any other code, a JSON error or a network error leaves the form
        // unchanged.
        StringRequest getOptr = new StringRequest(Request.Method.POST, "https://operator-lookup.example/find_optr1", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try{
                    JSONObject jObj = new JSONObject(s.toString());
                    if(jObj.getInt("success") == 1){
                        // One operator name returned by the service is shown and stored under a
                        // longer display name; every other name is used as returned.
                        if(jObj.optString("operator").equalsIgnoreCase("Jio")){
                            preOptr.setText("Reliance Jio - "+jObj.optString("circle"));
                            operatr = "Reliance Jio";
                            circle =jObj.optString("circle");
                        }else {
                            preOptr.setText(jObj.optString("operator") + " - " + jObj.optString("circle"));
                            operatr = jObj.optString("operator");
                            circle =jObj.optString("circle");
                        }
                    }
                }catch (Exception e){}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }){
            // Volley calls this when it builds the request body, so it reads the number field as
            // it is at that moment, not as it was when getOptr was called.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> params = new HashMap<String, String>();
                params.put("mob", preNum.getText().toString());
                return params;
            }
        };

        // Volley delivers responses on the main thread, so the listeners above can update views
        // directly.
        RequestQueue requestQueue = Utils.requestQueue(PrepaidActivity.this);
        requestQueue.add(getOptr);
    }

    @Override
    public void onClick(View view) {
        // One handler serves the contact icon, the plan link and the recharge button, told apart
        // by view id.
        switch (view.getId()){
            case R.id.contact:
                // Runtime permissions start at API 23 (M); on older versions READ_CONTACTS is
                // granted at install, so the picker opens directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    chkPermission();
                }else{
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), CONTACT_REQ);
                }
                break;
            case R.id.plan:
                // The plan browser needs an operator. It receives the display text plus operator,
                // circle and number, and sends back an amount under PLAN_REG.
                if(preOptr.getText().toString().length() != 0) {
                    Intent planInt = new Intent(getApplicationContext(), BrowsePlanActivity.class);
                    planInt.putExtra("plan", preOptr.getText().toString());
                    planInt.putExtra("operator", operatr);
                    planInt.putExtra("circle", circle);
                    planInt.putExtra("mob", preNum.getText().toString());
                    startActivityForResult(planInt, PLAN_REG);
                }else {
                    preOptr.setError("Select Operator");
                    preOptr.requestFocus();
                }
                break;
            case R.id.pre_rc:
                // Checks run in order and stop at the first failure: the number must be exactly 10
                // characters, then operator text and amount must be non-empty. For example, 9
                // digits with an empty amount flags only the number.
                if (preNum.getText().toString().length() != 10) {
                    preNum.setError("Enter Valid Mobile Number");
                    preNum.requestFocus();
                } else if (preOptr.getText().toString().length() == 0) {
                    preOptr.setError("Select the Operator");
                } else if (preAmnt.getText().toString().length() == 0) {
                    preAmnt.setError("Enter Recharge Amount");
                } else {
                    // Recharge gets operatr rather than the display text, plus the fixed type
                    // "prepaid".
                    if(Utils.isNetwork(PrepaidActivity.this))
                        new Recharge(PrepaidActivity.this,pDialog,pref.getUsrId(), preNum.getText().toString(), operatr, preAmnt.getText().toString(), "prepaid", pref.getAdmId(), pref.getMastId(), pref.getDIstId()).execute();
                    else
                        Toast.makeText(getApplicationContext(), "Check Your Internet Connection!...", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * Opens the contact picker at once if READ_CONTACTS is already granted; otherwise it asks for
     * it and leaves opening to onRequestPermissionsResult.
     */
    private void chkPermission(){
        int chkResult = ContextCompat.checkSelfPermission(PrepaidActivity.this, Manifest.permission.READ_CONTACTS);
        if(chkResult != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(PrepaidActivity.this,
                    new String[] {Manifest.permission.READ_CONTACTS}, CNT_REG);
        }
        else{
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), CONTACT_REQ);
        }
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, @NonNull String[] permits, @NonNull int[] gRes) {
        super.onRequestPermissionsResult(reqCode, permits, gRes);
        switch (reqCode){
            case CNT_REG:
                // An empty result array means the request was interrupted, and it is treated like
                // a denial.
                if (gRes.length > 0
                        && gRes[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), CONTACT_REQ);

                } else {
                    Utils.smallToast(PrepaidActivity.this, "Permission Not Granted");
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connectivity is checked again each time the screen returns to the foreground, including
        // after the picker screens close.
        if(!Utils.isNetwork(PrepaidActivity.this))
            Utils.netwrk(PrepaidActivity.this);
    }

    @Override
    protected void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        switch (reqCode){
            // Turns the picked contact into a phone number, strips +91, fills the field and runs
            // the operator lookup.
            case CONTACT_REQ:
                if(resCode == RESULT_OK){
                    Uri contactUri = data.getData();
                    String name="",num ="";
                    Cursor crsr = managedQuery(contactUri, null, null, null, null);
                    if (crsr.moveToFirst()) {
                        String id = crsr.getString(crsr.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                        // The variable name holds the HAS_PHONE_NUMBER column here; "1" means the
                        // contact has at least one phone row.
                        name = crsr.getString(crsr.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        if(name.equalsIgnoreCase("1"))
                        {

                            // Only the first phone row for the contact is read when there are
                            // several.
                            Cursor phn = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+id, null, null);
                            phn.moveToFirst();
                            num = phn.getString(phn.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                        }
                        // Every +91 is removed, and spaces or dashes stay. For example "+91 98765
                        // 43210" becomes " 98765 43210", which is 11 characters and so does not
                        // trigger the watcher's lookup.
                        if(num.toString().contains("+91")){
                            number = num.toString().replace("+91","");
                        }else{
                            number = num.toString();
                        }
                        preNum.setText(number);
                        // getOptr is also called directly, so the lookup runs even when the picked
                        // number is not exactly 10 characters.
                        getOptr();
                    }
                }
                break;
            // The picker returns the operator name, the circle name and a combined text ready for
            // display.
            case OPERATOR_REQ:
                if(resCode == RESULT_OK){
                    operatr = data.getStringExtra("operator");
                    circle = data.getStringExtra("circle");
                    preOptr.setText(data.getStringExtra("text"));
                }
                break;
            // Fills the amount chosen in the plan browser.
            case PLAN_REG:
                if(resCode == RESULT_OK){
                    preAmnt.setText(data.getStringExtra("amnt"));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Fetches this user's prepaid history on a worker thread and rebuilds preRecent on the UI
     * thread, with one rc_history row per entry. Any exception is swallowed, so the rows already
     * shown stay in place.
     */
    public class GetPreRecent extends AsyncTask<String, String, String>{
        @Override
        protected String doInBackground(String... strings) {
            try {
                HashMap<String,String> map = new HashMap<>();
                map.put("id", pref.getUsrId());
                map.put("type", "prepaid");
                JSONObject jObj = HttpConnection.setConnection("https://backend.example/get_history", map);
                if(jObj.getInt("success") == 1){
                    final JSONArray jsonArray = jObj.getJSONArray("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cleared first so that a reload after a recharge replaces the rows
                            // rather than adding to them.
                            preRecent.removeAllViews();
                            for(int i =0;i < jsonArray.length(); i++){
                                JSONObject json = null;
                                try {
                                    json = jsonArray.getJSONObject(i);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                                LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View v = inflater.inflate(R.layout.rc_history, null);
                                LinearLayout rlyt = (LinearLayout)v.findViewById(R.id.root);
                                final TextView txnId = (TextView)v.findViewById(R.id.txn_id);
                                final TextView num = (TextView)v.findViewById(R.id.rc_num);
                                TextView stat = (TextView)v.findViewById(R.id.rc_stat);
                                TextView date = (TextView)v.findViewById(R.id.rc_date);
                                final TextView rcAmnt = (TextView)v.findViewById(R.id.rc_amnt);
                                Button rpt = (Button)v.findViewById(R.id.repeat);
                                txnId.setText("Txn Id - "+json.optString("txn_id"));
                                num.setText(json.optString("num"));
                                // A status of failure, failed or refund shows in red and pending
                                // in orange, compared without regard to case; any other status
                                // keeps the layout's default colour. The text is shown
                                // upper-cased.
                                if(json.optString("status").equalsIgnoreCase("failure") || json.optString("status").equalsIgnoreCase("failed") || json.optString("status").equalsIgnoreCase("refund")){
                                    stat.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                                }else if(json.optString("status").equalsIgnoreCase("pending")){
                                    stat.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                                }
                                stat.setText(json.optString("status").toUpperCase());
                                date.setText(json.optString("date"));
                                rcAmnt.setText(json.optString("amnt"));
                                rpt.setText("Rs. "+json.optString("amnt"));
                                // Tapping the row and pressing the repeat button do the same
                                // thing: copy the number and amount into the form and run the
                                // operator lookup for that number.
                                rlyt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        preNum.setText(num.getText().toString());
                                        preAmnt.setText(rcAmnt.getText().toString());
                                        getOptr();
                                    }
                                });
                                rpt.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        preNum.setText(num.getText().toString());
                                        preAmnt.setText(rcAmnt.getText().toString());
                                        getOptr();
                                    }
                                });

                                preRecent.addView(v);
                            }
                        }
                    });
                }
            }catch (Exception e){}
            return null;
        }
    }

    /**
     * Sends one recharge on a worker thread while a blocking dialog is shown. The server's success
     * value picks the result dialog: 1 shows success, resets the form and reloads the history, 2
     * shows an alert, and any other value shows a failure.
     */
    public class Recharge extends AsyncTask<String, String, String> {
        public Context mContext;
        public ProgressDialog pDialog;
        String link="", res="";
        public String num,optr,amnt, type, usrId, admin, master, dist;

        public Recharge(Context mContext, ProgressDialog pDialog, String usrId, String num, String optr, String amnt, String type, String admin,String master, String dist){
            this.mContext = mContext;
            this.pDialog= pDialog;
            this.usrId = usrId;
            this.num = num;
            this.optr = optr;
            this.amnt = amnt;
            this.type = type;
            this.admin = admin;
            this.master =master;
            this.dist = dist;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A new non-cancellable dialog replaces the one passed to the constructor, so the user
            // can't interact with the screen during the request.
            pDialog = new ProgressDialog(mContext);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Recharging!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            HashMap<String,String> params = new HashMap<>();
            params.put("num", num);
            params.put("optr",optr);
            params.put("amnt",amnt);
            params.put("usr", usrId);
            params.put("op_type", type);
            params.put("adm",admin);
            params.put("mast", pref.getMastId());
            params.put("dist", pref.getDIstId());
            // circle is read from the enclosing activity when the request is built.
            params.put("circle", circle);
            try {
                final JSONObject json = HttpConnection.setConnection("https://backend.example/rechrge", params);
                // The result is handled on the UI thread because it shows dialogs and edits views.
                // doInBackground itself returns res, which stays empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(json.getInt("success") == 1) {
                                SweetDialog.build().setCancelAble(false).autoCancel(true)
                                        .setCustomImage(R.drawable.succ)
                                        .setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {
                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                                // Clearing preNum also runs the watcher's empty branch; circle is
                                // left as it was.
                                preAmnt.setText("");
                                operatr = "";
                                preOptr.setText("");
                                preNum.setText("");
                                new GetPreRecent().execute();
                            }
                            else if(json.optInt("success")==2) {
                                SweetDialog.build().setCancelAble(false).autoCancel(true)
                                        .setCustomImage(R.drawable.alert)
                                        .setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                            }else{
                                SweetDialog.build().setCancelAble(false).autoCancel(true)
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
            }catch (Exception e){
                // A network or parse failure is handed to Utils.failed together with the dialog.
                Utils.failed(PrepaidActivity.this, pDialog, e);
            }
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs after doInBackground returns, which can be before the posted runnable has shown
            // the result dialog.
            pDialog.dismiss();

        }
    }

}
