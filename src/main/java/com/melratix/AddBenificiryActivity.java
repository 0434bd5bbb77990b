/*
 * Registers a bank account as a payee, using one of two request flows chosen by the "api" intent
 * extra. On start it loads a bank list into a searchable spinner. Picking a bank fills bankCde and
 * the IFSC field. The verify button asks the server for the account holder's name, and the add
 * button submits the account. An add response either opens the list screen at once or stores a
 * beneficiary id in benify and shows an OTP dialog; confirming that dialog posts a final step that
 * opens BeneficiryListActivity on success. Every request posts form fields to the same endpoint,
 * and all of them share the single pDialog field for progress.
 */
package com.melratix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.utils.HttpConnection;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each flow dereferences the "api" extra, so the starting intent must carry it. The verify, add,
 * resend and final steps also read "mob_no" and "sender". The extras are read from getIntent()
 * again each time a request is built, not cached in fields.
 */
public class AddBenificiryActivity extends AppCompatActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private EditText accNo,ifscCde,accHolder,otp;
    private SearchableSpinner spinner;
    private LinearLayout verify;
    private Button add;
    private Pref pref;
    /**
     * One progress dialog field is shared by every request. Each request assigns a new dialog here
     * before showing it. Each callback dismisses or cancels whichever dialog the field holds when
     * the callback runs.
     */
    private ProgressDialog pDialog;
    /**
     * Holds the bank display names in the same order as the bank and ifsc arrays. This lets a
     * single spinner position index all three.
     */
    private ArrayList<String> mList;
    /**
     * Starts empty, and the verify and add buttons both stop while it is still empty. The only
     * place it is set is a spinner selection, so a bank must be chosen first.
     */
    private String bankCde = "";
    /**
     * Parallel arrays sized from the bank list response. bank holds the value sent as bankcode,
     * and ifsc holds the default branch code copied into the IFSC field when a row is chosen.
     */
    private String[] bank,ifsc;
    /**
     * Holds the beneficiary id returned by an add or resend response. The OTP confirm sends it as
     * beneficiaryid, and ResendOTP sends it as beni.
     */
    private String benify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any request is built, because every request body includes
        // pref.getUsrId().
        pref = new Pref(this);
        setContentView(R.layout.activity_add_benificiry);

        toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("New Beneficiary");

        mList = new ArrayList<>();
        accNo = (EditText)findViewById(R.id.acc_no);
        ifscCde = (EditText)findViewById(R.id.ifsc_cde);
        accHolder = (EditText)findViewById(R.id.acc_holder);
        spinner = (SearchableSpinner)findViewById(R.id.bank);
        verify = (LinearLayout)findViewById(R.id.verify);
        add = (Button)findViewById(R.id.add_acc);

        // Sets the capital-characters flag on the IFSC field so the keyboard offers upper-case
        // letters for the code.
        ifscCde.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);

        // Makes the toolbar's up arrow behave exactly like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        verify.setOnClickListener(this);
        add.setOnClickListener(this);

        // The bank list loads only when Utils.isNetwork reports a connection. Otherwise
        // Utils.netwrk is called and the spinner stays empty. With an empty spinner bankCde never
        // changes, so both buttons keep stopping at the Select Bank check.
        if (Utils.isNetwork(this)){
            // The "api" extra chooses the flow with a case-insensitive match against this literal.
            // A match runs the numeric-status requests: getBank, GetPreRecent, AddAcc and
            // setBenificry. Any other value runs the statuscode requests: getInstantBank,
            // VerifyInstantAcc, AddInstantAcc, ResendOTP and SaveBenificiry.
            if (getIntent().getStringExtra("api").equalsIgnoreCase("pay2All")){
                getBank();
            }else {
                getInstantBank();
            }
        }else {
            Utils.netwrk(this);
        }

    }
    /**
     * Loads banks for the statuscode flow. It posts mode bank_list through Volley. When statuscode
     * is TXN, it fills mList from bank_name, bank from id and ifsc from branch_ifsc, then binds
     * the spinner. Any other statuscode only shows a toast.
     */
    private void getInstantBank() {
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Info!...");
        // The dialog is not cancelable, so it stays on screen until one of the two Volley
        // listeners dismisses it.
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://money-api.example/mny_transfer1",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Dismissed before parsing, so a malformed body that throws into the empty
                        // catch does not leave the dialog showing.
                        pDialog.dismiss();

                        try {
                            JSONObject object = new JSONObject(response.toString());

                            Log.e("Response", object.toString());

                            String code = object.optString("statuscode");

                            // optString returns an empty string when statuscode is absent. That
                            // case fails the TXN comparison and takes the toast branch.
                            if (code.equalsIgnoreCase("TXN")){

                                JSONArray array = object.getJSONArray("data");

                                // The arrays are sized from the response before the loop. Example:
                                // a data array of three entries gives bank and ifsc of length 3,
                                // filled at indexes 0 to 2, and adds three names to mList.
                                bank = new String[array.length()];
                                ifsc = new String[array.length()];

                                for (int i=0;i<array.length();i++){

                                    JSONObject jsonObject = array.getJSONObject(i);

                                    // optString yields an empty string for a missing key. Each
                                    // entry therefore still adds one row and one slot in each
                                    // array, so the indexes stay aligned.
                                    mList.add(jsonObject.optString("bank_name"));
                                    bank[i] = jsonObject.optString("id");
                                    ifsc[i] = jsonObject.optString("branch_ifsc");
                                }

                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddBenificiryActivity.this,
                                        android.R.layout.simple_spinner_item,mList);

                                spinner.setAdapter(adapter);

                                // The listener is attached after the adapter and reads the
                                // position from the spinner. Example: choosing the third row gives
                                // position 2, so bankCde becomes bank[2] and the IFSC field is
                                // overwritten with ifsc[2], replacing anything typed there.
                                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        bankCde = bank[spinner.getSelectedItemPosition()];
                                        ifscCde.setText(ifsc[spinner.getSelectedItemPosition()]);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                            }else {
                                Utils.longToast(AddBenificiryActivity.this, "Something Wrong. Try Again!...");
                            }

                        }catch (Exception e){

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error listener also dismisses the dialog, so either Volley outcome closes
                // it.
                pDialog.dismiss();
                Utils.smallToast(AddBenificiryActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> data = new HashMap<>();
                data.put("mode", "bank_list");
                data.put("api", getIntent().getStringExtra("api"));
                data.put("usr", pref.getUsrId());

                return data;
            }
        };

        // The request runs asynchronously on the queue from Utils.requestQueue, and Volley
        // delivers both listeners on the main thread. That is why the spinner and views can be
        // touched directly in them.
        RequestQueue requestQueue = Utils.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Loads banks for the numeric-status flow. It sends the same bank_list request, but success is
     * a status of 0. The list comes from the banks key, with bank_code and ifsc for each entry. A
     * non-zero status leaves the spinner empty with no message.
     */
    private void getBank() {
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Info!...");
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://money-api.example/mny_transfer1",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        pDialog.dismiss();

                        try {
                            JSONObject object = new JSONObject(response.toString());

                            // optInt returns 0 when status is absent or not a number, so that case
                            // also enters the success branch. getJSONArray then throws into the
                            // empty catch if banks is missing.
                            int code = object.optInt("status");

                            if (code==0){

                                JSONArray array = object.getJSONArray("banks");

                                bank = new String[array.length()];
                                ifsc = new String[array.length()];

                                for (int i=0;i<array.length();i++){

                                    JSONObject jsonObject = array.getJSONObject(i);

                                    mList.add(jsonObject.optString("bank_name"));
                                    // This flow stores bank_code as the value later sent as
                                    // bankcode. The other flow stores an id field in the same
                                    // array.
                                    bank[i] = jsonObject.optString("bank_code");
                                    ifsc[i] = jsonObject.optString("ifsc");
                                }

                                ArrayAdapter<String> adapter = new ArrayAdapter<String>(AddBenificiryActivity.this,
                                        android.R.layout.simple_spinner_item,mList);

                                spinner.setAdapter(adapter);

                                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        // Works the same way as the statuscode flow: the selected
                                        // position indexes bank and ifsc, and the chosen branch
                                        // code overwrites the IFSC field.
                                        bankCde = bank[spinner.getSelectedItemPosition()];
                                        ifscCde.setText(ifsc[spinner.getSelectedItemPosition()]);
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });

                            }

                        }catch (Exception e){

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Utils.smallToast(AddBenificiryActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> data = new HashMap<>();
                data.put("mode", "bank_list");
                data.put("usr", pref.getUsrId());
                data.put("api", getIntent().getStringExtra("api"));

                return data;
            }
        };

        RequestQueue requestQueue = Utils.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Both buttons check their fields in a fixed order and stop at the first failure, marking and
     * focusing that field. Verify needs the account number, a bank and an IFSC code. Add also
     * needs the holder name, which verify can fill. Example: with an account number typed but no
     * bank chosen, a Select Bank toast appears and nothing is sent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.verify:
                // Only emptiness is checked, so any non-empty account number is sent as typed.
                if (accNo.getText().toString().length()==0){
                    accNo.setError("Enter Account No.");
                    accNo.requestFocus();
                }else if (bankCde.equalsIgnoreCase("")){
                    Utils.smallToast(this, "Select Bank");
                    spinner.requestFocus();
                }else if (ifscCde.getText().toString().length()==0){
                    ifscCde.setError("Enter IFSC Code");
                    ifscCde.requestFocus();
                }else {
                    // Uses the same case-insensitive "api" match as onCreate, so the check request
                    // belongs to the same flow that loaded the bank list.
                    if (getIntent().getStringExtra("api").equalsIgnoreCase("pay2All")){
                        new GetPreRecent().execute();
                    }else {
                        new VerifyInstantAcc().execute();
                    }
                }
                break;
            case R.id.add_acc:
                if (accNo.getText().toString().length()==0){
                    accNo.setError("Enter Account No.");
                    accNo.requestFocus();
                }else if (bankCde.equalsIgnoreCase("")){
                    Utils.smallToast(this, "Select Bank");
                    spinner.requestFocus();
                }else if (ifscCde.getText().toString().length()==0){
                    ifscCde.setError("Enter IFSC code");
                    ifscCde.requestFocus();
                }else if (accHolder.getText().toString().length()==0){
                    accHolder.setError("Enter Account Holder Name");
                    accHolder.requestFocus();
                }else {
                    // Uses the same "api" match to pick between the two add tasks.
                    if (getIntent().getStringExtra("api").equalsIgnoreCase("pay2All")){
                        new AddAcc().execute();
                    }else {
                        new AddInstantAcc().execute();
                    }
                }
                break;
        }
    }

    /**
     * Checks an account in the numeric-status flow. It posts mode chk_acc with the mobile number,
     * bank code, IFSC and account number, then fills the holder name when status is 0. Any other
     * status shows a fixed low-balance message, not text from the server.
     */
    public class GetPreRecent extends AsyncTask<String,String,String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the dialog is visible
            // before the request starts.
            pDialog = new ProgressDialog(AddBenificiryActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Checking Info!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                HashMap<String,String> data = new HashMap<>();

                data.put("mode","chk_acc");
                data.put("mobile_number",getIntent().getStringExtra("mob_no").toString());
                data.put("bankcode",bankCde);
                data.put("ifsc",ifscCde.getText().toString());
                data.put("account_number",accNo.getText().toString());
                data.put("api", getIntent().getStringExtra("api"));
                data.put("usr", pref.getUsrId());

                // This call runs on the AsyncTask worker thread. Its result is final so the
                // Runnable below can read it.
                final JSONObject json = HttpConnection.setConnection("https://money-api.example/mny_transfer1",data);

                // The views and dialogs are touched only inside runOnUiThread, because
                // doInBackground does not run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The dialog is cancelled before getInt. A JSONException from a
                            // missing status therefore still leaves the dialog closed, with only a
                            // stack trace printed.
                            pDialog.cancel();

                            int status = json.getInt("status");
                            
                            if (status==0){
                                accHolder.setText(json.optString("name"));
                            }else {
                                SweetDialog.build().setCancelAble(false)
                                        .autoCancel(true).setContent("Your Utility Wallet Balance Low.")
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog pDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");

                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                // Any exception from building the body or from the connection is passed to
                // Utils.failed together with the current dialog.
                Utils.failed(AddBenificiryActivity.this, pDialog, e);

            }

            // No onPostExecute is defined, so this null return is never used. All results are
            // delivered through runOnUiThread above.
            return null;
        }
    }

    /**
     * Checks an account in the statuscode flow, sending the same chk_acc fields. It branches on
     * the response: IAN shows the server's status text with an alert image; TXN copies
     * data.benename into the holder field; any other code falls through to the success check
     * below.
     */
    public class VerifyInstantAcc extends AsyncTask<String,String,String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddBenificiryActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Checking Info!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                HashMap<String,String> data = new HashMap<>();

                data.put("mode","chk_acc");
                data.put("mobile_number",getIntent().getStringExtra("mob_no").toString());
                data.put("bankcode",bankCde);
                data.put("ifsc",ifscCde.getText().toString());
                data.put("account_number",accNo.getText().toString());
                data.put("usr", pref.getUsrId());
                data.put("api", getIntent().getStringExtra("api"));

                final JSONObject json = HttpConnection.setConnection("https://money-api.example/mny_transfer1",data);
                
                Log.e("response", json.toString());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.cancel();
                        // optString returns an empty string for a missing statuscode. That matches
                        // neither IAN nor TXN and falls through to the last branch.
                        if (json.optString("statuscode").equalsIgnoreCase("IAN")){
                            SweetDialog.build().setCancelAble(false)
                                    .autoCancel(true).setCustomImage(R.drawable.alert)
                                    .setContent(json.optString("status"))
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog pDialog) {

                                        }
                                    }).showDialog(getSupportFragmentManager(), "normal_dialog");
                        }else if (json.optString("statuscode").equalsIgnoreCase("TXN")){

                            // A TXN response without a data object throws here. Only the stack
                            // trace is printed, and the holder field stays unchanged.
                            try {
                                JSONObject object = json.getJSONObject("data");
                                accHolder.setText(object.optString("benename"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }else {
                            // optInt gives 0 when success is absent, so that case shows the status
                            // text. Example: a body with success 2 and a msg field shows msg with
                            // the alert image instead.
                            if (json.optInt("success")==2){
                                SweetDialog.build().setCancelAble(false)
                                        .autoCancel(true).setCustomImage(R.drawable.alert)
                                        .setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog pDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                            }else {
                                SweetDialog.build().setCancelAble(false)
                                        .autoCancel(true).setContent(json.optString("status"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog pDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                            }

                        }
                    }
                });
            }catch (Exception e){
                Utils.failed(AddBenificiryActivity.this, pDialog, e);

            }

            return null;
        }
    }

    /**
     * Adds an account in the numeric-status flow. It posts mode add_acc with the account, bank
     * code, IFSC, sender id and holder name. showOtp also reruns this task for RESEND OTP in this
     * flow, so a resend submits the current form again.
     */
    public class AddAcc extends AsyncTask<String,String,String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddBenificiryActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Adding Beneficiary!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                HashMap<String,String> data = new HashMap<>();

                data.put("mode","add_acc");
                data.put("usr",pref.getUsrId());
                data.put("mobile_number",getIntent().getStringExtra("mob_no"));
                data.put("bankcode",bankCde);
                data.put("ifsc",ifscCde.getText().toString());
                data.put("account",accNo.getText().toString());
                data.put("senderid",getIntent().getStringExtra("sender"));
                data.put("name",accHolder.getText().toString());
                data.put("api", getIntent().getStringExtra("api"));

                final JSONObject json = HttpConnection.setConnection("https://money-api.example/mny_transfer1",data);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed first, so a missing status or otp field, which throws into the
                        // empty catch below, still leaves no dialog on screen.
                        pDialog.dismiss();
                        try {
                            int status = json.getInt("status");

                            // With status 0, the otp field decides what happens. A value of 1
                            // keeps beneficiaryid in benify and asks for the code. Any other value
                            // treats the account as added and opens the list screen.
                            if (status==0){
                                int otp = json.getInt("otp");
                                if (otp==1){

                                    benify = json.optString("beneficiaryid");

                                    showOtp();
                                }else {

                                    // Forwards the same api, mobile and sender extras so the list
                                    // screen queries the same flow and sender.
                                    Intent intent = new Intent(AddBenificiryActivity.this,
                                            BeneficiryListActivity.class);
                                    intent.putExtra("api", getIntent().getStringExtra("api"));
                                    intent.putExtra("mob_no", getIntent().getStringExtra("mob_no"));
                                    intent.putExtra("sender", getIntent().getStringExtra("sender"));
                                    // CLEAR_TOP removes activities above an existing
                                    // BeneficiryListActivity in the task. finish() then closes
                                    // this form, so pressing back does not return to it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }else {
                                // A non-zero status shows the server's msg text and leaves the
                                // form filled, so it can be corrected and sent again.
                                SweetDialog.build().setCancelAble(false)
                                        .autoCancel(true).setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog pDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(),"normal_dialog");
                            }
                        }catch (Exception e){

                        }
                    }
                });

            }catch (Exception e){
                Utils.failed(AddBenificiryActivity.this, pDialog, e);

            }

            return null;
        }
    }

    /**
     * Adds an account in the statuscode flow with the same add_acc fields as AddAcc. It does not
     * check any status field. Whenever data.beneficiary is present, it stores that object's id in
     * benify and opens the OTP dialog. If either object is missing, getJSONObject throws into the
     * empty catch and no dialog appears.
     */
    public class AddInstantAcc extends AsyncTask<String,String,String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddBenificiryActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Adding Beneficiary!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                HashMap<String,String> data = new HashMap<>();

                data.put("mode","add_acc");
                data.put("usr",pref.getUsrId());
                data.put("mobile_number",getIntent().getStringExtra("mob_no"));
                data.put("bankcode",bankCde);
                data.put("ifsc",ifscCde.getText().toString());
                data.put("account",accNo.getText().toString());
                data.put("senderid",getIntent().getStringExtra("sender"));
                data.put("name",accHolder.getText().toString());
                data.put("api", getIntent().getStringExtra("api"));

                final JSONObject json = HttpConnection.setConnection("https://money-api.example/mny_transfer1",data);

                Log.e("Response", json.toString());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        try {

                            JSONObject object = json.getJSONObject("data");
                            JSONObject object1 = object.getJSONObject("beneficiary");

                            benify = object1.optString("id");

                            showOtp();

                        }catch (Exception e){

                        }
                    }
                });

            }catch (Exception e){
                Utils.failed(AddBenificiryActivity.this, pDialog, e);

            }

            return null;
        }
    }

    /**
     * Builds a non-cancelable OTP dialog from R.layout.otp and stores its EditText in the otp
     * field, which CustomListener reads. Each resend calls this again, so a new dialog is created
     * and otp is rebound to that dialog's view.
     */
    private void showOtp(){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle("Enter OTP");
        adb.setCancelable(false);
        LayoutInflater adbInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View eulaLayout = adbInflater.inflate(R.layout.otp, null);
        otp = (EditText) eulaLayout.findViewById(R.id.otp);
        adb.setView(eulaLayout);
        // A DialogInterface button listener closes the dialog when pressed. The next OTP dialog
        // appears only if the resend response reaches showOtp again, through AddAcc with otp 1 or
        // through ResendOTP with TXN.
        adb.setNegativeButton("RESEND OTP", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {

                if (getIntent().getStringExtra("api").equalsIgnoreCase("pay2All")){
                    new AddAcc().execute();
                }else {
                    new ResendOTP().execute();
                }
            }});

        adb.setPositiveButton("SEND",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // replaced by CustomListener after show() so the dialog stays open on invalid input
                    }
                });

        final AlertDialog dialog = adb.create();
        dialog.show();
        // getButton is called after show() because an AlertDialog creates its buttons when it is
        // first shown. Setting a View listener directly stops the automatic dismiss on SEND, so
        // the dialog closes only when CustomListener calls dismiss.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new CustomListener(dialog));
    }
    /**
     * Handles SEND in the OTP dialog. It keeps the dialog open while the code is empty. Otherwise
     * it sends the final step for the current flow and closes the dialog.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            // Only emptiness is checked; any non-empty text is sent exactly as typed.
            if (otp.getText().toString().length()==0){
                otp.setError("Enter Valid OTP");
                otp.requestFocus();
            }else {

                if (getIntent().getStringExtra("api").equalsIgnoreCase("pay2All")){
                    setBenificry(otp.getText().toString(), benify);
                }else {
                    SaveBenificiry(otp.getText().toString(), benify);
                }

                // The dialog is dismissed right after the request is queued, not when it returns.
                // A rejected code shows its message with no OTP dialog open.
                dialog.dismiss();
            }
        }
    }

    /**
     * Completes the statuscode flow. It posts mode final_acc with the code, sender id, beneficiary
     * id and mobile number. TXN opens the list screen; any other statuscode shows the server's
     * status text. The parameters are final so getParams below can capture them, and inside this
     * method they shadow the otp and benify fields.
     */
    private void SaveBenificiry(final String otp, final String benify) {
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Adding Info!...");
        pDialog.show();

        StringRequest stringrequest = new StringRequest(Request.Method.POST, "https://money-api.example/mny_transfer1", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Dismissed before parsing, so a body that fails to parse, which is caught
                // silently, does not leave the progress dialog open.
                pDialog.dismiss();

                try {
                    JSONObject object = new JSONObject(response.toString());

                    Log.e("Response", object.toString());

                    // The same forwarding and clear-top navigation as the no-OTP branch of AddAcc.
                    // A TXN here means the account is registered.
                    if (object.optString("statuscode").equalsIgnoreCase("TXN")) {
                        Intent intent = new Intent(AddBenificiryActivity.this, BeneficiryListActivity.class);
                        intent.putExtra("api", getIntent().getStringExtra("api"));
                        intent.putExtra("mob_no", getIntent().getStringExtra("mob_no"));
                        intent.putExtra("sender", getIntent().getStringExtra("sender"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    } else {
                        SweetDialog.build().setCancelAble(false)
                                .autoCancel(true).setContent(object.optString("status"))
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog pDialog) {

                                    }
                                }).showDialog(getSupportFragmentManager(),"normal_dialog");
                    }

                }catch (Exception e){

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Utils.smallToast(AddBenificiryActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> data = new HashMap<>();
                data.put("mode", "final_acc");
                // This is the String parameter passed from CustomListener, not the otp EditText
                // field.
                data.put("otp", otp);
                data.put("senderid", getIntent().getStringExtra("sender"));
                data.put("beneficiaryid", benify);
                data.put("usr", pref.getUsrId());
                data.put("api", getIntent().getStringExtra("api"));
                data.put("mobile_number", getIntent().getStringExtra("mob_no"));

                return data;
            }
        };
        RequestQueue queue = Utils.requestQueue(AddBenificiryActivity.this);
        queue.add(stringrequest);
    }

    /**
     * Completes the numeric-status flow. s is the beneficiary id from AddAcc. A status of 0 opens
     * the list screen, and any other status shows the server's msg text. getInt throws when status
     * is missing, and after the dialog has already been dismissed, the empty catch leaves nothing
     * shown.
     */
    private void setBenificry(final String otp, final String s) {
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Adding Info!...");
        pDialog.show();

        StringRequest stringrequest = new StringRequest(Request.Method.POST, "https://money-api.example/mny_transfer1", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                pDialog.dismiss();

                try {
                    JSONObject object = new JSONObject(response.toString());

                    int status = object.getInt("status");

                        if (status == 0) {

                        Intent intent = new Intent(AddBenificiryActivity.this, BeneficiryListActivity.class);
                        intent.putExtra("api", getIntent().getStringExtra("api"));
                        intent.putExtra("mob_no", getIntent().getStringExtra("mob_no"));
                        intent.putExtra("sender", getIntent().getStringExtra("sender"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                    }else {
                        SweetDialog.build().setCancelAble(false)
                                .autoCancel(true).setContent(object.optString("msg"))
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog pDialog) {

                                    }
                                }).showDialog(getSupportFragmentManager(),"normal_dialog");
                    }

                }catch (Exception e){

                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Utils.smallToast(AddBenificiryActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> data = new HashMap<>();
                data.put("mode", "final_acc");
                data.put("usr",pref.getUsrId());
                data.put("mobile_number", getIntent().getStringExtra("mob_no"));
                data.put("otp", otp);
                data.put("senderid", getIntent().getStringExtra("sender"));
                // s is sent under the same beneficiaryid key that SaveBenificiry uses for benify.
                data.put("beneficiaryid", s);
                data.put("api", getIntent().getStringExtra("api"));
                return data;
            }
        };
        RequestQueue queue = Utils.requestQueue(AddBenificiryActivity.this);
        queue.add(stringrequest);
    }

    /**
     * Resends the code in the statuscode flow. It posts mode resend with the sender id and the
     * current benify as beni. On TXN it replaces benify with the returned value and opens a fresh
     * OTP dialog; any other statuscode shows a generic retry message.
     */
    public class ResendOTP extends AsyncTask<String,String,String>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddBenificiryActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Adding Beneficiary!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                HashMap<String,String> data = new HashMap<>();

                data.put("mode","resend");
                data.put("usr",pref.getUsrId());
                data.put("senderid",getIntent().getStringExtra("sender"));
                // benify is set by an earlier AddInstantAcc response, which is the only way this
                // flow reaches showOtp. If it were null, toString would throw into the catch below
                // and reach Utils.failed.
                data.put("beni",benify.toString());
                data.put("api",getIntent().getStringExtra("api"));

                final JSONObject json = HttpConnection.setConnection("https://money-api.example/mny_transfer1",data);

                Log.e("Response",json.toString());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        try {

                            if (json.optString("statuscode").equalsIgnoreCase("TXN")){

                                JSONObject object = json.getJSONObject("data");

                                // Here the id is read as the string value of data.beneficiary,
                                // whereas AddInstantAcc reads the id field inside an object of
                                // that name. The value replaces the id that the next SEND will
                                // submit.
                                benify = object.optString("beneficiary");

                                showOtp();

                            }else {
                                SweetDialog.build().setCancelAble(false)
                                        .autoCancel(true).setContent("Something Went Wrong. Try Again!...")
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog pDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                            }

                        }catch (Exception e){

                        }
                    }
                });

            }catch (Exception e){
                // Errors before or during the call are passed to Utils.failed with the dialog
                // shown in onPreExecute.
                Utils.failed(AddBenificiryActivity.this, pDialog, e);

            }

            return null;
        }
    }
}
