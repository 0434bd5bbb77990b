/*
 * Creates a new user one or more levels below the logged-in user, whose stored type is 1, 2 or 3.
 * onCreate fills the spinner with the type labels that level may create. The spinner listener
 * keeps the chosen label in uType, and onClick checks the text fields and then uType before
 * calling createUsr. createUsr shows a progress dialog and posts the form. getParams turns the
 * label into a type code and adds the chain of parent ids, built from Pref and the current user's
 * level.
 */
package com.melratix;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewUserActivity extends AppCompatActivity implements View.OnClickListener {
    private Toolbar toolbar;
    private EditText fullName, outlet, mobNo, pass;
    private SearchableSpinner usrType;
    private Button newUsr;
    private ArrayAdapter<String> adapter;
    /**
     * Labels offered to type 1, 2 and 3 users respectively. Each label must match one tested in
     * getParams (case ignored), or no usr_type is sent.
     */
    private String[] adm = {"Master Distributor", "Distributor", "Retailer"};
    private String[] mast = {"Distributor", "Retailer"};
    private String[] dist = {"Retailer"};
    /**
     * Label of the chosen type. It stays empty until the spinner reports a selection, and onClick
     * treats empty as nothing chosen.
     */
    private String uType = "";
    private Pref pref;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pref = new Pref(this);

        setContentView(R.layout.activity_new_user);


        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Create New User");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fullName = (EditText) findViewById(R.id.usr_name);
        outlet = (EditText) findViewById(R.id.outlet);
        mobNo = (EditText) findViewById(R.id.mob_no);
        pass = (EditText) findViewById(R.id.passwrd);
        usrType = (SearchableSpinner) findViewById(R.id.usr_type);
        newUsr = (Button) findViewById(R.id.add_usr);

        // Offer only the user types below the current user's level
        if (pref.getUsrType() == 1) {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, adm);
        } else if (pref.getUsrType() == 2) {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mast);
        } else if (pref.getUsrType() == 3) {
            adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, dist);
        }

        // For a stored type other than 1, 2 or 3 no branch above runs, so adapter is still null
        // here.
        usrType.setAdapter(adapter);

        usrType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Stores the label text rather than the position, because getParams maps labels to
                // type codes.
                uType = usrType.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        newUsr.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_usr:
                // The checks run in this order, and only the first failure is reported. The type
                // check comes last and uses a toast, since a spinner has no error text of its own.
                if (fullName.getText().toString().length() == 0) {
                    fullName.setError("Enter Full Name");
                    fullName.requestFocus();
                } else if (outlet.getText().toString().length() == 0) {
                    outlet.setError("Enter Outlet Name");
                    outlet.requestFocus();
                } else if (mobNo.getText().toString().length() == 0) {
                    mobNo.setError("Enter Mobile No.");
                    mobNo.requestFocus();
                } else if (pass.getText().toString().length() == 0) {
                    pass.setError("Enter Password");
                    pass.requestFocus();
                } else if (uType.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), "Select User Type to Create User",
                            Toast.LENGTH_SHORT).show();
                } else {
                    createUsr();
                }
                break;
        }
    }

    private void createUsr() {
        pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        // Not cancelable; it closes only through cancel() in one of the listeners.
        pDialog.setCancelable(false);
        pDialog.setMessage("User Creating!...");
        pDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, "https://topupapp.example/user",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Cancelled before parsing, so a malformed body does not leave the dialog
                        // open.
                        pDialog.cancel();
                        try {
                            JSONObject jsonObject = new JSONObject(s.toString());
                            // Three outcomes: 1 is success; 3 shows the server's "msg" with the
                            // alert image; anything else, including a missing "success" that
                            // optInt reads as 0, shows the generic failure.
                            if (jsonObject.optInt("success") == 1) {
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setCustomImage(R.drawable.succ)
                                        .setContent("User Created Successfully!...")
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {
                                                // Clears the four text fields once the success
                                                // dialog is confirmed. The spinner and uType keep
                                                // their value for the next user.
                                                fullName.setText("");
                                                outlet.setText("");
                                                mobNo.setText("");
                                                pass.setText("");
                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                            } else if (jsonObject.optInt("success") == 3) {
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setCustomImage(R.drawable.alert)
                                        .setContent(jsonObject.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog) {

                                            }
                                        }).showDialog(getSupportFragmentManager(), "normal_dialog");
                            } else {
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setCustomImage(R.drawable.fail)
                                        .setContent("User Not Created !...")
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
                final Map<String, String> param = new HashMap<>();
                // The "usr" key carries the full name, not an id.
                param.put("usr", fullName.getText().toString());
                param.put("outlet", outlet.getText().toString());
                param.put("mob_no", mobNo.getText().toString());
                param.put("pass", pass.getText().toString());
                // Label to type code: Master Distributor is 2, Distributor is 3, Retailer is 4.
                // The creator's own levels are 1 to 3, so codes run one level apart.
                if (uType.equalsIgnoreCase("Master Distributor"))
                    param.put("usr_type", "2");
                else if (uType.equalsIgnoreCase("Distributor"))
                    param.put("usr_type", "3");
                else if (uType.equalsIgnoreCase("Retailer"))
                    param.put("usr_type", "4");

                // The creator's own id fills the slot for their level and is always sent as "ref";
                // the other slots come from ids stored in Pref. For example, a type 2 creator
                // sends stored adm and dist ids, its own id as mast, and its own id again as ref.
                // Other types send none of these four keys.
                if (pref.getUsrType() == 1) {
                    param.put("adm", pref.getUsrId());
                    param.put("mast", pref.getMastId());
                    param.put("dist", pref.getDIstId());
                    param.put("ref", pref.getUsrId());
                } else if (pref.getUsrType() == 2) {
                    param.put("adm", pref.getAdmId());
                    param.put("mast", pref.getUsrId());
                    param.put("dist", pref.getDIstId());
                    param.put("ref", pref.getUsrId());
                } else if (pref.getUsrType() == 3) {
                    param.put("adm", pref.getAdmId());
                    param.put("mast", pref.getMastId());
                    param.put("dist", pref.getUsrId());
                    param.put("ref", pref.getUsrId());
                }
                // "type" is fixed to create and tells the server which action this POST performs.
                param.put("type", "create");
                return param;
            }
        };

        RequestQueue queue = Utils.requestQueue(this);
        queue.add(request);
    }
}
