/*
 * Registers a money-transfer sender for the typed mobile number and first name with the provider
 * named by the "api" intent extra. The button click validates the fields. Providers other than
 * "pay2All" go straight to an "add_cus" request that includes the pin code (inVerify); "pay2All"
 * starts with a "verify" lookup (VerifySender). Every background task posts form fields to the
 * same endpoint and then chains the next step on the UI thread: verify may lead to AddSender, the
 * OTP dialog or SaveSender, and a submitted OTP runs SetSender, which loops back to verify.
 * SaveSender shows the server message and, on success, returns to MoneyTransferActivity; all tasks
 * share the pDialog and senderid fields.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.melratix.utils.HttpConnection;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.HashMap;

import org.json.JSONObject;

public class AddSenderActivity extends AppCompatActivity implements View.OnClickListener {


    private Pref pref;
    private Toolbar toolbar;
    private EditText mobNo,otp,pinCde;
    private EditText frstName;

    private Button addSender;
    /**
     * Layout row that holds pinCde; it is hidden by default and only shown for providers other
     * than "pay2All".
     */
    private LinearLayout pin;

    /**
     * Shared by every task: each onPreExecute replaces it with a new dialog, so later dismiss or
     * cancel calls act on the most recently created one.
     */
    private ProgressDialog pDialog;
    /**
     * Set from a server response just before showOTP and read by CustomListener when the OTP is
     * submitted, so it always refers to the last response that asked for an OTP.
     */
    private String senderid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref=new Pref(this);
        setContentView(R.layout.activity_add_sender);
        toolbar=(Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Sender");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        frstName=(EditText)findViewById(R.id.frst_name);

        mobNo=(EditText)findViewById(R.id.mob_no);
        addSender=(Button)findViewById(R.id.add_sender);
        pin=(LinearLayout) findViewById(R.id.pin);
        pinCde=(EditText)findViewById(R.id.pin_cde);
        // The same case-insensitive provider check is repeated in onClick, so the pin code is
        // validated only when its row is visible.
        if (!getIntent().getStringExtra("api").equalsIgnoreCase("pay2All"))
            pin.setVisibility(View.VISIBLE);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        addSender.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Checks run in order and stop at the first failure, which gets the error and focus:
        // mobile number present, exactly 10 characters, first name present, then (non-"pay2All"
        // only) pin code exactly 6 characters. For example, "98765" gives "Enter Valid Mobile No."
        // and the name is not checked.
        if (view.getId()==R.id.add_sender){
            if (mobNo.getText().toString().length()==0){
                mobNo.setError("Enter Mobile No.");
                mobNo.requestFocus();
            }else if (mobNo.getText().toString().length()!=10){
                mobNo.setError("Enter Valid Mobile No.");
                mobNo.requestFocus();
            }else if (frstName.getText().toString().length()==0){
                frstName.setError("Enter First Name");
                frstName.requestFocus();
            }else  if (!getIntent().getStringExtra("api").equalsIgnoreCase("pay2All")){
                if (pinCde.getText().toString().length()==0){
                    pinCde.setError("Enter Pincode");
                    pinCde.requestFocus();
                }else if (pinCde.getText().toString().length()!=6){
                    pinCde.setError("Enter Valid Pin Code");
                    pinCde.requestFocus();
                }else {
                    // Non-"pay2All" providers create the sender directly with name and pin code,
                    // with no prior lookup.
                    new inVerify().execute();
                }
            }else {
                // For "pay2All" the number is looked up first; the verify status decides whether
                // to add, confirm by OTP or save.
                new VerifySender().execute();
            }
        }
    }



    /**
     * The OTP field is stored in the activity field otp so CustomListener can read it. The dialog
     * cannot be cancelled, so it closes only through one of its two buttons.
     */
    private void showOTP()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Enter OTP");
        alert.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.otp, null,false);
        otp=(EditText)view.findViewById(R.id.otp);
        alert.setView(view);
        alert.setNegativeButton("RESEND OTP", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton)
            {
               // Resending repeats the whole add_cus request; if its response asks for an OTP
               // again, a fresh dialog opens with a new senderid.
               new AddSender().execute();
                dialog.dismiss();
            }
        }).setPositiveButton("SEND", new DialogInterface.OnClickListener()
        {
            // Left empty on purpose: the real handler is attached after show(), because a listener
            // set here would always close the dialog.
            public void onClick(DialogInterface dialog, int whichButton)
            {

            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
        // Replace the default handler so the dialog stays open until an OTP is entered
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CustomListener(dialog));
    }
    /**
     * When the OTP is empty it only shows an error, so the dialog stays open; otherwise it starts
     * SetSender with the entered OTP and the stored senderid, then closes the dialog.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
          if (otp.getText().toString().length()==0){
              otp.setError("Enter OTP");
              otp.requestFocus();
          }
          else {
              new SetSender(otp.getText().toString(),senderid).execute();
              dialog.dismiss();
          }
        }
    }
    /**
     * Add step for the "pay2All" path: it sends add_cus with an empty last name and pin, since
     * that path has no pin code field.
     */
    public class AddSender extends AsyncTask<String,String,String>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddSenderActivity.this);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Adding Sender!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            try {
                HashMap<String,String>hm=new HashMap<>();
                hm.put("mode","add_cus");
                hm.put("number",mobNo.getText().toString());
                hm.put("name",frstName.getText().toString());
                hm.put("lst_name","");
                hm.put("pin","");
                hm.put("usr",pref.getUsrId());
                hm.put("api",getIntent().getStringExtra("api"));
                final JSONObject json= HttpConnection.setConnection("https://topup-portal.example/mny_transfer1",hm);
               pDialog.dismiss();
                AddSenderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A status of 0 with otp 1 stores senderid and asks for the OTP. A
                            // status of 0 with any other otp value saves the sender directly with
                            // the typed name. Any non-zero status shows a failure dialog. A
                            // missing key throws inside this runnable and is swallowed, which
                            // leaves the screen as it is.
                            if (json.getInt("status")==0){
                                if (json.getInt("otp")==1){
                                    pDialog.dismiss();
                                    senderid=json.optString("senderid");
                                    showOTP();
                                }else {
                                    new SaveSender(frstName.getText().toString(),json.optString("senderid")).execute();
                                }
                            } else {
                                SweetDialog.build()
                                        .setCancelAble(false).autoCancel(true)
                                        .setContent("Failed. Try Again!...")
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                            }

                        }catch (Exception e){

                        }
                    }
                });

            }catch (Exception e){
                // Request or response-parsing failures on the background thread are passed to
                // Utils.failed together with the current progress dialog.
                Utils.failed(AddSenderActivity.this, pDialog, e);

            }
            return null;
        }
    }
    /**
     * Final "save" step. The caller supplies the name and sender id, taken either from the typed
     * first name or from the verify response.
     */
    public class SaveSender extends AsyncTask<String,String,String>{
        String name,senderId;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddSenderActivity.this);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Registering Sender!...");
            pDialog.show();
        }

        public SaveSender(String name, String senderId) {
            this.name = name;
            this.senderId = senderId;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String,String>hm=new HashMap<>();
                hm.put("mode","save");
                hm.put("number",mobNo.getText().toString());
                hm.put("usr",pref.getUsrId());
                hm.put("name",name);
                hm.put("sender",senderId);
                hm.put("api",getIntent().getStringExtra("api"));
                final JSONObject json= HttpConnection.setConnection("https://topup-portal.example/mny_transfer1",hm);
                AddSenderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's "msg" is shown for any result. Only when the user confirms
                        // and success equals 1 does it open MoneyTransferActivity with the same
                        // api extra and finish this screen; any other value leaves the user here.
                        pDialog.dismiss();
                        SweetDialog.build()
                                .setCancelAble(false).autoCancel(true)
                                .setContent(json.optString("msg"))
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {
                                        try {
                                            if (json.getInt("success")==1){
                                                Intent intent= new Intent(AddSenderActivity.this,MoneyTransferActivity.class);
                                                intent.putExtra("api",getIntent().getStringExtra("api"));
                                                // CLEAR_TOP closes any activities above an existing
                                                // MoneyTransferActivity in the back stack, so the
                                                // user returns to that screen instead of stacking a
                                                // second copy.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }catch (Exception e){

                                        }


                                    }
                                }).showDialog(getSupportFragmentManager(), "normal_dialog");
                    }
                });
            }catch (Exception e){
                Utils.failed(AddSenderActivity.this, pDialog, e);

            }
            return null;
        }
    }
    /**
     * Submits the OTP as a "reg_cus" request; note that the number is sent under "mob_no" here,
     * not "number".
     */
    public class SetSender extends AsyncTask<String,String,String>{
        String otp,senderId;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddSenderActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Registering Sender!...");
            pDialog.show();
        }

        public SetSender(String otp, String senderId) {
            this.otp = otp;
            this.senderId = senderId;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String,String>hm=new HashMap<>();
                hm.put("mode","reg_cus");
                hm.put("sender",senderId.toString());

                hm.put("otp",otp.toString());
                hm.put("mob_no",mobNo.getText().toString());
                hm.put("usr",pref.getUsrId());

                hm.put("api",getIntent().getStringExtra("api"));
                // The reg_cus response is not inspected. Once the call returns, VerifySender
                // repeats the lookup, and its status decides whether the sender is saved, re-added
                // or asked for an OTP again.
                HttpConnection.setConnection("https://topup-portal.example/mny_transfer1",hm);                AddSenderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            pDialog.dismiss();
                            new VerifySender().execute();

                        }catch (Exception e){

                        }


                        }
                    }
                );
            }catch (Exception e){
                Utils.failed(AddSenderActivity.this, pDialog, e);

            }
            return null;
        }
    }
    /**
     * Lookup step that sends only mode, number, user and api; its status code picks the next task.
     */
    public class VerifySender extends AsyncTask<String,String,String>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddSenderActivity.this);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Verify Sender!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String,String>hm=new HashMap<>();
                hm.put("mode","verify");
                hm.put("number",mobNo.getText().toString());
                hm.put("usr",pref.getUsrId());
                hm.put("api",getIntent().getStringExtra("api"));
                final JSONObject json= HttpConnection.setConnection("https://topup-portal.example/mny_transfer1",hm);
                Log.e("Response",json.toString());
                AddSenderActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            pDialog.cancel();
                            // Status 0 means the sender exists: it is saved with the server's name
                            // and senderid. Status 274 starts AddSender. Status 3 follows the same
                            // OTP-or-save branch as AddSender. Any other status shows "Oops Try
                            // Again!...". A missing "status" key is caught silently.
                            if (json.getInt("status")==0)
                                new SaveSender(json.optString("name"),json.optString("senderid")).execute();
                            else if (json.getInt("status")==274){
                                new AddSender().execute();
                            }else if (json.getInt("status")==3){
                               if (json.getInt("otp")==1){
                                   pDialog.dismiss();
                                   senderid=json.optString("senderid");
                                   showOTP();
                               }else {
                                   new SaveSender(frstName.getText().toString(),json.optString("senderid")).execute();
                               }
                            }else {
                                pDialog.dismiss();
                                SweetDialog.build()
                                        .setCancelAble(false).autoCancel(true)
                                        .setContent("Oops Try Again!...")
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        })
                                        .showDialog(getSupportFragmentManager(), "normal_dialog");
                            }
                        }catch (Exception e){

                        }

                    }
                });
            }catch (Exception e){
                Utils.failed(AddSenderActivity.this, pDialog, e);

            }
            return null;
        }
    }
    /**
     * Add step for non-"pay2All" providers; unlike AddSender, it sends the entered pin code and
     * reads a differently shaped response.
     */
    public class inVerify extends AsyncTask<String,String,String>{


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(AddSenderActivity.this);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Registering Sender!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HashMap<String,String>hm=new HashMap<>();
                hm.put("mode","add_cus");
                hm.put("number",mobNo.getText().toString());
                hm.put("usr",pref.getUsrId());
                hm.put("name",frstName.getText().toString());
                hm.put("pin",pinCde.getText().toString());
                hm.put("api",getIntent().getStringExtra("api"));
                final JSONObject json= HttpConnection.setConnection("https://topup-portal.example/mny_transfer1",hm);
                // A "statuscode" of "TXN" (case-insensitive) counts as success; any other value,
                // including a missing one, shows "Change PinCode".
                if (json.optString("statuscode").equalsIgnoreCase("TXN")){
                    // getJSONObject throws if "data" or "remitter" is absent, and the outer catch
                    // then reports the failure through Utils.failed. The remitter's "id" becomes
                    // the sender id passed to SaveSender.
                    final JSONObject remit=json.getJSONObject("data").getJSONObject("remitter");
                    AddSenderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            new SaveSender(frstName.getText().toString(),remit.optString("id")).execute();

                        }
                    });
                }else {
                    AddSenderActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            SweetDialog.build()
                                    .setCancelAble(false)
                                    .autoCancel(true)
                                    .setContent("Change PinCode")
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog dialog) {

                                        }
                                    })
                                    .showDialog(getSupportFragmentManager(), "normal_dialog");
                        }
                    });

                }
            }catch (Exception e){
                Utils.failed(AddSenderActivity.this, pDialog, e);

            }
            return null;
        }
    }
}
