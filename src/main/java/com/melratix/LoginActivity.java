/*
 * Runs a sign-in screen that checks a mobile number and password, posts them to a login endpoint,
 * and on success stores the returned account fields in Pref before opening a screen picked by user
 * type. onClick validates the input and calls login. login's response handler fills the shared
 * fields usr, name, type, admId, mastId, distId and createId, and the confirm button of its
 * success dialog writes them to Pref and routes. A second path goes through sendOtp, then
 * showAlert and CustomListener, then verifing: it requests a code, takes it in a dialog and
 * verifies it. On success it saves those same shared fields and routes the same way, so verifing
 * relies on a prior login response having filled them.
 */
package com.melratix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own click listener. Its private fields carry state between the Volley
 * callbacks and the dialog listeners, which run later on the main thread.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    private LinearLayout signUp,signIn;
    private EditText usrName,passwrd,otp;
    private TextView forget;
    private ProgressDialog pDialog;
    /**
     * Filled from the login response and read afterwards by both confirm listeners and by
     * verifing's request parameters.
     */
    private String usr,name,admId,mastId,distId,createId,macAddr;
    /**
     * Numeric user type from the server; 1 to 4 each map to a different home activity, and any
     * other value maps to none.
     */
    private int type;
    private Pref pref;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws, so the no-title
        // and fullscreen setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);
        // Pref is created here so it exists before any click or response callback writes to it.
        pref=new Pref(this);
        usrName= (EditText) findViewById(R.id.usr_name);
        passwrd= (EditText) findViewById(R.id.passwrd);
        signIn= (LinearLayout) findViewById(R.id.sign_in);
        // Only the sign-in button is registered, and onClick still filters by view id.
        signIn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to the screen while offline shows the network
        // prompt again.
        if(!Utils.isNetwork(this))
            Utils.netwrk(this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.sign_in){
            // The checks run in order and stop at the first failure. For example, "98765" is not
            // empty but has length 5, so the second branch shows "Enter valid Mobile No."; only
            // length is checked, not content.
            if(usrName.getText().toString().length()==0){
                usrName.setError("Enter Mobile No.");
                usrName.requestFocus();
            }
            else if(usrName.getText().toString().length()!=10){
                usrName.setError("Enter valid Mobile No.");
                usrName.requestFocus();
            }
            else if(passwrd.getText().toString().length()==0){
                passwrd.setError("Enter Password");
                passwrd.requestFocus();
            }else{
                // Connectivity is checked again at submit time, because it may have changed since
                // onResume.
                if (Utils.isNetwork(this))
                    login();
                else
                    Utils.netwrk(this);
            }
        }
    }

    // log in with mobile number and password
    private void login() {
        // The progress dialog cannot be cancelled, so the user cannot act while the request is in
        // flight; both the success and error listeners cancel it.
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Logging In!...");
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(false);
        pDialog.show();
        // A form-encoded POST whose body comes from getParams below; Volley delivers the response
        // string to this listener on the main thread.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://topup-service.example/mob_login", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                pDialog.cancel();
                try {
                    JSONObject json=new JSONObject(s.toString());
                    // A success value of 0 means rejected credentials; the confirm handler is
                    // empty, so the dialog simply closes.
                    if(json.getInt("success")==0){
                        SweetDialog.build()
                                .setCancelAble(false)
                                .autoCancel(true)
                                .setTitle("User Name or Password wrong")
                                .setCustomImage(R.drawable.fail)
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog dialog) {
                                    }
                                })
                                .showDialog(getSupportFragmentManager(), "custom_image_dialog");
                    }else if(json.getInt("success")==1){
                        // optString gives "" and optInt gives 0 when a key is absent. A response
                        // without usr_type therefore sets type to 0, no route matches below, and
                        // the activity just finishes.
                        usr=json.optString("usr_id");
                        name=json.optString("usr_name");
                        type=json.optInt("usr_type");
                        admId=json.optString("adm_id");
                        mastId=json.optString("mast_id");
                        distId=json.optString("dist_id");
                        createId=json.optString("created_by");
                        // The fields are only copied into Pref when the user taps confirm on this
                        // dialog, not when the response arrives.
                        SweetDialog.build()
                            .setCancelAble(false)
                            .autoCancel(true)
                            .setTitle("Welcome to Topup Service")
                            .setCustomImage(R.drawable.succ)
                            .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetDialog dialog) {

                                    // The login flag is set together with the user fields, so
                                    // anything reading Pref afterwards sees a complete session.
                                    pref.setLogin(true);
                                    pref.setUsrId(usr);
                                    pref.setUsrName(name);
                                    pref.setUsrType(type);
                                    pref.setAdmId(admId);
                                    pref.setMastId(mastId);
                                    pref.setDistId(distId);
                                    pref.setCreateId(createId);
                                    // Routing reads the type back from Pref rather than from the
                                    // field. For example, usr_type 3 saved here opens
                                    // DistributorActivity.
                                    if (pref.getUsrType() == 4) {
                                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                    } else if (pref.getUsrType() == 3) {
                                        startActivity(new Intent(LoginActivity.this, DistributorActivity.class));
                                    } else if (pref.getUsrType() == 2) {
                                        startActivity(new Intent(LoginActivity.this, MasterDistributorActivity.class));
                                    } else if (pref.getUsrType() == 1) {
                                        startActivity(new Intent(LoginActivity.this, AdminActivity.class));
                                    }
                                    // Finishing removes the login screen from the back stack, so
                                    // Back from the home screen does not return here.
                                    finish();
                                }
                            })

                            .showDialog(getSupportFragmentManager(), "custom_image_dialog");
                    }else{
                        // Any success value other than 0 or 1 gets the same wrong-credentials
                        // dialog as 0.
                        SweetDialog.build()
                                .setCancelAble(false)
                                .autoCancel(true)
                                .setTitle("User Name or Password wrong")
                                .setCustomImage(R.drawable.fail)
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog dialog) {
                                    }
                                })
                                .showDialog(getSupportFragmentManager(), "custom_image_dialog");

                    }
                }catch(Exception e){
                }
            }
        },new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network or HTTP error the progress dialog is cleared and the error's text
                // is shown as a toast.
                pDialog.cancel();
                Utils.smallToast(LoginActivity.this, volleyError.toString());
            }

        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The field values are read when Volley builds the request body, and are sent as
                // parameters usr and pass.
                Map<String, String> params = new HashMap<>();
                params.put("usr", usrName.getText().toString());
                params.put("pass", passwrd.getText().toString());
                return params;
            }
        };
        // The request runs on the shared queue that Utils provides for this context.
        Utils.requestQueue(this).add(stringRequest);
    }
    //send otp
    private void sendOtp(final String usrId) {
        // Asks the server to send a code for usrId with type "update"; the code-entry dialog opens
        // only if that call reports success.
        StringRequest req=new StringRequest(Request.Method.POST, "https://topup-service.example/otp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // optInt returns 0 for a missing key, so a response without success opens
                    // nothing.
                    if(json.optInt("success")==1){
                        showAlert();
                    }
                } catch (Exception e) {}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param=new HashMap<>();
                param.put("usr",usrId);
                param.put("type","update");
                return param;
            }
        };
        Utils.requestQueue(this).add(req);
    }
    //show alert to enter the otp
    private void showAlert() {
        // Builds a non-cancellable dialog around the otp layout and assigns the otp field that
        // CustomListener and verifing read later.
        AlertDialog.Builder alertDialog = new android.support.v7.app.AlertDialog.Builder(LoginActivity.this);
        alertDialog.setTitle("Enter OTP");
        alertDialog.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View parentView = inflater.inflate(R.layout.otp,null);
        otp= (EditText) parentView.findViewById(R.id.otp);
        otp.setHint("Enter OTP");
        alertDialog.setView(parentView);
        // CANCEL closes the dialog without any request.
        alertDialog.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("VERIFY",new DialogInterface.OnClickListener() {

            // This empty handler only makes the VERIFY button appear; its real behaviour is
            // attached after show.
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // getButton returns a button only after the dialog is shown, so show must come before the
        // listener is replaced. Replacing it stops the default auto-dismiss, which lets an empty
        // entry keep the dialog open.
        final android.support.v7.app.AlertDialog alert = alertDialog.create();
        alert.show();
        // Hook up button presses to the appropriate event handler
        alert.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new CustomListener(alert));
    }
    // adding listener to alert
    class CustomListener implements View.OnClickListener {
        /**
         * Held so the dialog is dismissed only after a non-empty code is entered.
         */
        private final Dialog dialog;

        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // An empty entry shows an inline error and leaves the dialog open for another try.
            if(otp.getText().toString().length()==0){
                otp.setError("Enter otp");
                otp.requestFocus();
            }else{
                // The request is queued first, then the dialog is closed; verifing still reads the
                // text from the same otp field object.
                verifing();
                dialog.dismiss();
            }
        }
    }
    //check for otp
    private void verifing() {
        // Posts the user id saved by the last successful login, the entered code, and type
        // "verify" to the same endpoint sendOtp uses.
        StringRequest req=new StringRequest(Request.Method.POST, "https://topup-service.example/otp", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // Only success == 1 accepts the code; a missing key (optInt gives 0) or any
                    // other value shows the invalid-code dialog.
                    if(json.optInt("success")==1){
                        SweetDialog.build()
                                .setCancelAble(false)
                                .autoCancel(true)
                                .setTitle("Welcome to Paylane")
                                .setCustomImage(R.drawable.succ)
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog dialog) {

                                        // Saves the same fields in the same order as the login
                                        // path, so either path leaves Pref in the same state.
                                        pref.setLogin(true);
                                        pref.setUsrId(usr);
                                        pref.setUsrName(name);
                                        pref.setUsrType(type);
                                        pref.setAdmId(admId);
                                        pref.setMastId(mastId);
                                        pref.setDistId(distId);
                                        pref.setCreateId(createId);
                                        // Same mapping as login: 4 Main, 3 Distributor, 2
                                        // MasterDistributor, 1 Admin; any other value opens
                                        // nothing before finish.
                                        if (pref.getUsrType() == 4) {
                                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                        } else if (pref.getUsrType() == 3) {
                                            startActivity(new Intent(LoginActivity.this, DistributorActivity.class));
                                        } else if (pref.getUsrType() == 2) {
                                            startActivity(new Intent(LoginActivity.this, MasterDistributorActivity.class));
                                        } else if (pref.getUsrType() == 1) {
                                            startActivity(new Intent(LoginActivity.this, AdminActivity.class));
                                        }
                                        finish();
                                    }
                                })
                                .showDialog(getSupportFragmentManager(), "custom_image_dialog");
                    }else{
                        // After a wrong code the dialog closes and the entry dialog is not
                        // reopened.
                        SweetDialog.build()
                                .setCancelAble(false)
                                .autoCancel(true)
                                .setTitle("Invalid OTP. Try Again")
                                .setCustomImage(R.drawable.fail)
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog dialog) {
                                    }
                                })
                                .showDialog(getSupportFragmentManager(), "custom_image_dialog");
                    }
                } catch (Exception e) {}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {}
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param=new HashMap<>();
                // usr holds the user id taken from the last successful login response.
                param.put("usr",usr);
                param.put("otp",otp.getText().toString());
                param.put("type","verify");
                return param;
            }
        };
        Utils.requestQueue(this).add(req);
    }
}
