/*
 * Takes a bank account's number, holder name, bank, branch and IFSC code and posts them so they
 * are saved for the logged-in user. onClick checks the five fields in order and calls addBank only
 * when none is empty. addBank shows a progress dialog that cannot be cancelled and queues the
 * POST; whichever listener runs closes the dialog. After a success, confirming the result dialog
 * clears the form so another account can be entered.
 */
package com.melratix;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

public class NewBankActivity extends AppCompatActivity implements View.OnClickListener{
    private Toolbar toolbar;
    private EditText accNo, holderName, bank, branch, ifsc;
    private Button newBank;
    private Pref pref;
    /**
     * Created again by each addBank call, and closed only by cancel() in the response or error
     * listener.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = new Pref(this);

        setContentView(R.layout.activity_new_bank);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add New Bank");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        accNo = (EditText) findViewById(R.id.acc_no);
        holderName = (EditText) findViewById(R.id.holder_name);
        bank = (EditText) findViewById(R.id.bank_name);
        branch = (EditText) findViewById(R.id.brnch);
        ifsc = (EditText) findViewById(R.id.ifsc);
        newBank = (Button) findViewById(R.id.add_bank);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        newBank.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Keeps the default back behaviour; the toolbar's up arrow also ends up here.
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_bank:
                // Fields are checked top to bottom, and only the first empty one gets an error and
                // focus. With the account number and bank both blank, only the account number is
                // flagged. A field holding only spaces counts as filled.
                if (accNo.getText().toString().length() == 0) {
                    accNo.setError("Enter Account No.");
                    accNo.requestFocus();
                } else if (holderName.getText().toString().length() == 0) {
                    holderName.setError("Enter Holder Name");
                    holderName.requestFocus();
                } else if (bank.getText().toString().length() == 0) {
                    bank.setError("Enter Bank Name");
                    bank.requestFocus();
                } else if (branch.getText().toString().length() == 0) {
                    branch.setError("Enter Branch Name");
                    branch.requestFocus();
                } else if (ifsc.getText().toString().length() == 0) {
                    ifsc.setError("Enter IFSC Code");
                    ifsc.requestFocus();
                } else {
                    // Reached only when all five fields have at least one character.
                    addBank();
                }
                break;
        }
    }

    private void addBank() {
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        // Not cancelable, so the user stays on this screen until a listener cancels the dialog.
        pDialog.setCancelable(false);
        pDialog.setMessage("Adding Your Bank");
        pDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, "https://topupapp.example/bank", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // Closed before parsing, so the dialog also goes away when the body is not valid
                // JSON.
                pDialog.cancel();
                try {
                    JSONObject jsonObject = new JSONObject(s.toString());
                    // optInt gives 0 when "success" is missing or not numeric, so such replies
                    // take the "not added" branch instead of throwing.
                    if (jsonObject.optInt("success") == 1) {
                        SweetDialog.build()
                                .setCancelAble(false)
                                .autoCancel(true)
                                .setContent("Bank Added Successfully!...")
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {
                                        // The form is cleared only when the user confirms the
                                        // success dialog, not when the response arrives.
                                        accNo.setText("");
                                        holderName.setText("");
                                        bank.setText("");
                                        branch.setText("");
                                        ifsc.setText("");
                                    }
                                }).showDialog(getSupportFragmentManager(), "normal_dialog");
                    } else {
                        // Every outcome other than success shows the same fixed text; no message
                        // from the server is shown.
                        SweetDialog.build()
                                .setCancelAble(false)
                                .autoCancel(true)
                                .setContent("Bank Not Added!...")
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {

                                    }
                                }).showDialog(getSupportFragmentManager(), "normal_dialog");
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                pDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Read when Volley builds the body, so it sends the current field text. "type" is
                // fixed to add, and the account belongs to the id from Pref.
                final Map<String, String> param = new HashMap<>();
                param.put("type", "add");
                param.put("usr", pref.getUsrId());
                param.put("acc_no", accNo.getText().toString());
                param.put("acc_holder", holderName.getText().toString());
                param.put("bank_name", bank.getText().toString());
                param.put("brnch_name", branch.getText().toString());
                param.put("ifsc_code", ifsc.getText().toString());
                return param;
            }
        };

        RequestQueue queue = Utils.requestQueue(this);
        queue.add(request);
    }
}
