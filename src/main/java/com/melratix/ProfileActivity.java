/*
 * Shows the signed-in user's profile, lets them edit and resubmit it, and lets them change their
 * password, all through POST requests to the same user endpoint. The request "type" parameter
 * picks the action: "details" fills the fields on create, "updat_usr" sends every edited field
 * after onClick validates them, and "reset" runs from restPass once CustomListener has checked the
 * reset dialog. All three read the user id from the shared Pref and go through Utils.requestQueue.
 * The password fields are bound only in showReset, so CustomListener and restPass depend on that
 * dialog having been built first. A confirmed successful reset clears the login flag and opens
 * LoginActivity.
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
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private LinearLayout usrBack;
    private TextView name;
    private EditText fullName, outletname, addr, mailId, cty, aadhr,
            pan,pinCde,currPass,newPass,conPass,aaEdt,panEdt;
    private Button update,resetPass;
    private Pref pref;
    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    /**
     * Holds the dialog of the most recent details or update request, so each response dismisses
     * the dialog created for it; restPass uses its own local dialog instead.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pref is created before any request, because every getParams reads the user id from it.
        pref = new Pref(ProfileActivity.this);
        setContentView(R.layout.activity_profile);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        usrBack = (LinearLayout) findViewById(R.id.usr_back);
        name = (TextView) findViewById(R.id.name);
        fullName = (EditText) findViewById(R.id.full_name);
        outletname = (EditText) findViewById(R.id.outlet_name);
        addr = (EditText) findViewById(R.id.addr);
        mailId = (EditText) findViewById(R.id.mailId);
        cty = (EditText) findViewById(R.id.cty);
        aadhr = (EditText) findViewById(R.id.aadhar);
        pan = (EditText) findViewById(R.id.pan);
        update = (Button) findViewById(R.id.update);
        resetPass = (Button) findViewById(R.id.rest_pass);
        pinCde = (EditText) findViewById(R.id.pin_cde);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
       // The details request is sent as soon as the views are bound, so the response handler can
       // fill the fields.
       getUsrDetail();
        update.setOnClickListener(this);
        resetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showReset();
            }
        });

    }


    /**
     * Builds the reset dialog from its own layout and binds the three password fields that
     * CustomListener and restPass later read, replacing any bound by an earlier call.
     */
    private void showReset() {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View promptView = layoutInflater.inflate(R.layout.rest_pass, null, false);
        currPass = (EditText) promptView.findViewById(R.id.curr_pass);
        newPass = (EditText) promptView.findViewById(R.id.new_pass);
        conPass = (EditText) promptView.findViewById(R.id.con_pass);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Reset Your Password");
        alertDialogBuilder.setView(promptView);

        alertDialogBuilder.setNegativeButton("CANCEL",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // An empty positive handler is still needed so the dialog creates a RESET button; its real
        // click handling is installed after show.
        alertDialogBuilder.setPositiveButton("RESET", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog d = alertDialogBuilder.create();
        // show must come before getButton, because AlertDialog creates its buttons only once it is
        // shown.
        d.show();
        // Replace the default click handling so the dialog stays open while input is invalid
        Button b = d.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new CustomListener(d));

    }

    /**
     * Runs the reset checks in order: current password set, new password set, confirmation set,
     * confirmation equal to the new password. The first failing check marks its field and stops.
     * Only when all pass does it send the request and close the dialog.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }
        @Override
        public void onClick(View v) {
            if(currPass.getText().toString().length() == 0){
                currPass.setError("Enter current Password");
                currPass.requestFocus();
            }else if(newPass.getText().toString().length() == 0){
                newPass.setError("Enter Current Password");
                newPass.requestFocus();
            }else if(conPass.getText().toString().length() == 0){
                conPass.setError("Enter New Password");
                conPass.requestFocus();
            }else if(!conPass.getText().toString().equals(newPass.getText().toString())){
                conPass.setError("New or Conform password does not match");
                conPass.requestFocus();
            }
            else {
                // The request is only queued here, and Volley reads the field values when it
                // builds the body; the fields keep their text after the dialog is dismissed.
                restPass();
                dialog.dismiss();
            }

        }
    }

    private void restPass() {

        // A local dialog, so a reset does not replace the field pDialog that a details or update
        // request may still dismiss.
        final ProgressDialog pDialog = new ProgressDialog(ProfileActivity.this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Resetting your Password");
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://recharge.example/user",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        // The progress dialog closes before parsing, so a reply that is not JSON
                        // leaves nothing on screen and the exception is ignored.
                        pDialog.dismiss();
                        try {
                            final JSONObject json = new JSONObject(response.toString());
                           final SweetDialog sweetDialog =
                                    SweetDialog.build().setCancelAble(false)
                                            .autoCancel(true).setContent(json.optString("msg"))
                                            .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetDialog sweetDialog) {
                                                    try {
                                                        // The server message is shown first; only when the
                                                        // user confirms it and "success" is 1 is the session
                                                        // ended. A missing or non-numeric "success" throws
                                                        // and keeps the user here.
                                                        if (json.getInt("success") == 1) {
                                                            // Clearing the login flag and finishing this screen
                                                            // sends the user to LoginActivity to sign in again.
                                                            pref.setLogin(false);
                                                            startActivity(new Intent(ProfileActivity.this, LoginActivity.class));
                                                            finish();
                                                        }
                                                    }catch (Exception ex){

                                                    }
                                                }
                                            });
                            sweetDialog.showDialog(getSupportFragmentManager(), "normal_dialog");

                        } catch (Exception e) {
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        // Network or HTTP failures close the progress dialog and show the Volley
                        // error text as a toast.
                        Utils.smallToast(ProfileActivity.this, error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("usr", pref.getUsrId());
                params.put("curr_pass", currPass.getText().toString());
                // The new password is taken from the confirmation field, which CustomListener has
                // already required to equal the new-password field.
                params.put("pass", conPass.getText().toString());
                params.put("type","reset");
                return params;
            }
        };
        RequestQueue queue = Utils.requestQueue(ProfileActivity.this);
        queue.add(stringRequest);
    }

    /**
     * Fetches the stored profile and copies it into the views; the name is shown both in the
     * header and in the editable full-name field.
     */
    private void getUsrDetail() {
        pDialog = new ProgressDialog(ProfileActivity.this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Getting Detail!...");
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://recharge.example/user",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        pDialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(response.toString());
                            name.setText(json.optString("name"));
                            fullName.setText(json.optString("name"));
                            outletname.setText(json.optString("outlet"));
                            // optString gives the text "null" for a JSON null, and replace removes
                            // every occurrence of that text, so such fields stay empty. Name and
                            // outlet are not stripped.
                            mailId.setText(json.optString("mail").replace("null", ""));
                            addr.setText(json.optString("addr").replace("null", ""));
                            cty.setText(json.optString("cty").replace("null", ""));
                            // The reply key for this field is "adharr", while updateInfo sends it
                            // back as "aadhr".
                            aadhr.setText(json.optString("adharr").replace("null", ""));
                            pan.setText(json.optString("pan").replace("null", ""));
                            pinCde.setText(json.optString("pinCde").replace("null", ""));


                        } catch (Exception e) {
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.dismiss();
                        Utils.smallToast(ProfileActivity.this, error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {


                Map<String, String> params = new HashMap<>();
                params.put("usr", pref.getUsrId());
                params.put("type","details");
                return params;
            }
        };
        RequestQueue queue = Utils.requestQueue(ProfileActivity.this);
        queue.add(stringRequest);
    }


    /**
     * Only the update button is routed here. Full name and outlet are required; mail may be left
     * empty, but if present it must match emailPattern. The first failing check marks its field
     * and no request is sent.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.update) {
            if (fullName.getText().toString().length() == 0) {
                fullName.setError("Enter Full Name");
                fullName.requestFocus();
            } else if (outletname.getText().toString().length() == 0) {
                outletname.setError("Enter Outlet");
                outletname.requestFocus();
            } else if (mailId.getText().toString().length() != 0
                    && !mailId.getText().toString().matches(emailPattern)) {
                mailId.setError("Enter Valid Mail Id");
                mailId.requestFocus();
            } else {
                updateInfo();
            }
        }
    }

    /**
     * Posts every profile field, including ones not checked by onClick, and shows the server's
     * "msg" in a confirmation dialog whose confirm action does nothing more.
     */
    private void updateInfo() {
        pDialog = new ProgressDialog(ProfileActivity.this);
        pDialog.setCancelable(false);
        pDialog.setIndeterminate(false);
        pDialog.setMessage("Updating Data");
        pDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://recharge.example/user", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                pDialog.dismiss();
                try {
                    // A reply that is not JSON is ignored after the progress dialog closes, so no
                    // result message is shown.
                    JSONObject json = new JSONObject(response.toString());
                    SweetDialog sweetDialog = SweetDialog.build().setCancelAble(false)
                            .autoCancel(true).setContent(json.optString("msg")).setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetDialog sweetDialog) {

                                }
                            });
                    sweetDialog.showDialog(getSupportFragmentManager(), "normal_dialog");

                } catch (Exception e) {

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Utils.smallToast(ProfileActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();
                params.put("type", "updat_usr");
                params.put("usr", pref.getUsrId());
                params.put("name", fullName.getText().toString());
                params.put("outlet", outletname.getText().toString());
                params.put("aadhr", aadhr.getText().toString());
                params.put("pan", pan.getText().toString());
                params.put("addr", addr.getText().toString());
                params.put("cty", cty.getText().toString());
                params.put("email", mailId.getText().toString());
                params.put("pin_cde", pinCde.getText().toString());
                return params;
            }
        };
        RequestQueue queue = Utils.requestQueue(ProfileActivity.this);
        queue.add(stringRequest);
    }
}
