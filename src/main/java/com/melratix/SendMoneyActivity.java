/*
 * Screen for transferring money to a beneficiary account, filled from the launching intent's
 * extras. On creation it fetches the current balance with a Volley POST and, unless the api extra
 * is pay2All, shows the intent's limit. Tapping send checks that an amount was entered and that
 * the network is up. It then compares the amount with a ceiling: a fixed 20000.00 for pay2All,
 * otherwise the limit extra. If the amount fits, it starts SndMny or SndInstantMny. Both tasks
 * post the transfer on a background thread, then on the UI thread close the shared progress dialog
 * and show the outcome.
 */
package com.melratix;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.utils.HttpConnection;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SendMoneyActivity extends AppCompatActivity {

    /**
     * Supplies the user, admin, master and distributor ids sent with every request.
     */
    private Pref pref;

    private Button sndMny;
    private LinearLayout toolbar, back;
    private EditText accNo, amnt,remark;
    private ImageView clse;
    private TextView bal;
    private TextView limit;

    // Progress Dialog
    private ProgressDialog pDialog;
    /**
     * Read by both transfer tasks: SndMny sends it as the channel as-is, and SndInstantMny sends
     * "IMPS" when it equals "2", otherwise "NEFT". It starts as "2", so SndInstantMny sends IMPS
     * unless the field changes.
     */
    private String mode = "2";

    //Radio Buttons
    private RadioButton imps, neft;
    private RadioGroup type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref=new Pref(this);
        setContentView(R.layout.activity_send_money);
        toolbar = (LinearLayout) findViewById(R.id.app_bar);
        back = (LinearLayout) findViewById(R.id.bckgrnd);
        bal = (TextView) findViewById(R.id.bal);
        limit=(TextView)findViewById(R.id.limit);
        accNo = (EditText) findViewById(R.id.acc_no);
        amnt = (EditText) findViewById(R.id.amnt);
        sndMny = (Button) findViewById(R.id.snd_mny);

        // Prefills the account field from the "acc" extra; the transfer tasks later read the
        // account from this field, not from the extra.
        accNo.setText(getIntent().getStringExtra("acc"));

        clse = (ImageView) findViewById(R.id.back);
        clse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // The balance request is only queued when a connection is detected; otherwise the balance
        // label keeps its layout text.
        if (!Utils.isNetwork(this))
            Utils.smallToast(this, "Check your Internet Connection");
        else {
            getBal();
        }


        // Requires the "api" extra, because equalsIgnoreCase is called on the returned value. For
        // pay2All the limit label stays in its layout state; for any other api it is made visible
        // with the "limit" extra.
        if (getIntent().getStringExtra("api").equalsIgnoreCase("pay2All")) {
            Utils.isNetwork(this);
        } else {
            limit.setVisibility(View.VISIBLE);
            limit.setText("Your Limit : "+getResources().getString(R.string.Rs)+" " + getIntent().getStringExtra("limit"));
        }
        // The click handler validates the amount, checks connectivity, enforces the ceiling and
        // then picks which AsyncTask to run.
        sndMny.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Only empty input is rejected here. Non-numeric text reaches Float.parseFloat
                    // below, which throws, and the empty catch means the click does nothing.
                    if (amnt.getText().toString().length() == 0) {
                        amnt.setError("Enter Amount");
                        amnt.requestFocus();
                    } else {
                        if (!Utils.isNetwork(SendMoneyActivity.this)) {
                            Utils.netwrk(SendMoneyActivity.this);
                        } else {

                            // Decides both the ceiling and the task: pay2All uses SndMny with a
                            // fixed ceiling, any other api uses SndInstantMny with the intent's
                            // limit.
                            boolean pay2All = getIntent().getStringExtra("api").equalsIgnoreCase("pay2All");
                            try {
                                if (pay2All) {
                                    float amount = Float.parseFloat(amnt.getText().toString());
                                    // Fixed ceiling for pay2All transfers. It is kept as a string
                                    // so the same text appears in the refusal dialog.
                                    String tl="20000.00";
                                    float tran_lt=Float.parseFloat(tl);

                                   // The boundary is inclusive. For example, "20000" passes
                                   // because 20000.0 >= 20000.0, while "20000.01" opens the "Your
                                   // Limit is : 20000.00" dialog instead of transferring.
                                   if(tran_lt >= amount)
                                   {
                                  new SndMny().execute();}
                                    else {
                                       // Shown when the amount is over the ceiling. The confirm
                                       // listener is empty, so the dialog only informs, and no
                                       // request is sent.
                                       SweetDialog.build()
                                               .setCancelAble(false).autoCancel(true)
                                               .setCustomImage(R.drawable.alert)
                                               .setContent("Your Limit is : "+tl)
                                               .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                                   @Override
                                                   public void onClick(SweetDialog sweetDialog) {

                                                   }
                                               })
                                               .showDialog(getSupportFragmentManager(), "normal_dialog");
                                   }
                                } else {
                                    float amount = Float.parseFloat(amnt.getText().toString());
                                    // Parses the "limit" extra. If it is missing or not numeric,
                                    // parseFloat throws and the empty catch skips the transfer.
                                    float limit = Float.parseFloat(getIntent().getStringExtra("limit"));

                                    // Inclusive check. With limit "5000", an amount of "4999.5" or
                                    // "5000" starts SndInstantMny, while "5000.5" shows the limit
                                    // dialog.
                                    if (limit >= amount) {
                                        new SndInstantMny().execute();
                                    } else {
                                        SweetDialog.build()
                                                .setCancelAble(false).autoCancel(true)
                                                .setCustomImage(R.drawable.alert)
                                                .setContent("Your Limit is : " + getIntent().getStringExtra("limit"))
                                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetDialog sweetDialog) {

                                                    }
                                                })
                                                .showDialog(getSupportFragmentManager(), "normal_dialog");
                                    }
                                }
                            } catch (Exception ex) {
                            }
                        }

                    }
            }
        });


    }

    /**
     * Asks the transfer endpoint in "verify" mode for the sender's limit, keyed by the "mob_no"
     * extra and api. The label is shown only when the reply has status 0. Failures are ignored by
     * both the empty catch and the empty error listener.
     */
    private void getLimit() {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://app-backend.example/mny_transfer1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Uses optInt, so a reply without "status" reads as 0 and is treated like a
                    // successful status.
                    JSONObject js = new JSONObject(response.toString());
                    int status = js.optInt("status");
                    if (status == 0) {
                        limit.setVisibility(View.VISIBLE);
                        limit.setText("Your Limit : "+getResources().getString(R.string.Rs)+" " + js.optString("limit"));
                    }
                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> param = new HashMap<>();
                param.put("usr",pref.getUsrId());
                param.put("mode", "verify");
                param.put("number", getIntent().getStringExtra("mob_no"));
                param.put("api",getIntent().getStringExtra("api"));
                return param;
            }
        };
        // Utils.requestQueue supplies the queue; Volley delivers the listener callbacks on the
        // main thread, so the label can be updated directly.
        Utils.requestQueue(this).add(sr);
    }

    /**
     * POSTs only the user id and writes the returned "ut_bal" into the balance label. It is called
     * on creation and again after each successful transfer so the shown balance stays current.
     */
    private void getBal(){
        StringRequest sr = new StringRequest(Request.Method.POST, "https://app-backend.example/get_bal", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject js = new JSONObject(response.toString());
                    // Uses getInt, unlike the optInt checks elsewhere. A missing or non-integer
                    // "success" throws, the catch swallows it, and the label stays unchanged.
                    int status = js.getInt("success");
                    if (status == 1) {
                        bal.setText("Curr. Balance :"+getResources().getString(R.string.Rs)+" "+js.optString("ut_bal"));
                    }
                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            // Network or server errors are shown to the user as the VolleyError's string form in a
            // toast.
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.smallToast(SendMoneyActivity.this, volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> param = new HashMap<>();
                param.put("usr",pref.getUsrId());
                return param;
            }
        };
        Utils.requestQueue(this).add(sr);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


//send money
    public class SndMny extends AsyncTask<String, String, String> {
        /**
         * Creates a fresh non-cancelable dialog in the shared pDialog field. The UI-thread
         * callback and the failure handler use that field, so they act on the dialog of whichever
         * task set it last.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SendMoneyActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Transferring Money!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Builds the transfer form: intent extras identify the sender, beneficiary and
                // mobile number, the account and amount come from the fields, and the hierarchy
                // ids come from Pref. The remark is always sent empty.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("mode", "send_mny");
                hashMap.put("mobile_number", getIntent().getStringExtra("mob_no"));
                hashMap.put("beneficiaryid", getIntent().getStringExtra("beni"));
                hashMap.put("senderid", getIntent().getStringExtra("sender"));
                hashMap.put("account", accNo.getText().toString());
                hashMap.put("amount", amnt.getText().toString());
                // Sends the raw mode value (initially "2"), whereas SndInstantMny maps the same
                // field to "IMPS" or "NEFT".
                hashMap.put("channel", mode);
                hashMap.put("remark", "");
                hashMap.put("usr",pref.getUsrId());
                hashMap.put("adm",pref.getAdmId());
                hashMap.put("mast",pref.getMastId());
                hashMap.put("dist",pref.getDIstId());
                hashMap.put("api", getIntent().getStringExtra("api"));
                String url = "https://app-backend.example/mny_transfer1";
                // Runs the blocking HTTP call on the AsyncTask's background thread. Any exception
                // from it or from the steps after it goes to the catch below.
                final JSONObject json = HttpConnection.setConnection(url, hashMap);
                Log.e("Result:", json.toString());
                // Views and dialogs may only be touched on the main thread, so the outcome
                // handling is posted back with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.cancel();
                        // Outcome by "success": 1 clears the amount, refreshes the balance and
                        // shows success; 2 shows the server's "msg"; any other value is declined.
                        // Since optInt gives 0 for a missing key, a reply without "success" counts
                        // as declined.
                        if (json.optInt("success") == 1) {
                            amnt.setText("");
                            getBal();
                            SweetDialog.build()
                                    .setCancelAble(false).autoCancel(true)
                                    .setCustomImage(R.drawable.succ)
                                    .setContent("Transaction Success")
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {

                                        }
                                    })
                                    .showDialog(SendMoneyActivity.this.getSupportFragmentManager(), "normal_dialog");
                        } else if(json.optInt("success") == 2) {
                            // Code 2 shows the server's own message text rather than a fixed
                            // string.
                            SweetDialog.build()
                                    .setCancelAble(false).autoCancel(true)
                                    .setCustomImage(R.drawable.alert)
                                    .setContent(json.optString("msg"))
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {

                                        }
                                    })
                                    .showDialog(SendMoneyActivity.this.getSupportFragmentManager(), "normal_dialog");
                        }else{
                            SweetDialog.build()
                                    .setCancelAble(false).autoCancel(true)
                                    .setCustomImage(R.drawable.fail)
                                    .setContent("Transaction Declined")
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {

                                        }
                                    })
                                    .showDialog(SendMoneyActivity.this.getSupportFragmentManager(), "normal_dialog");

                        }
                    }
                });
            } catch (Exception wx) {
                // On any exception the activity, the shared progress dialog and the exception are
                // passed to Utils.failed. No result dialog is shown.
                Utils.failed(SendMoneyActivity.this, pDialog, wx);
            }
            // Results are delivered through runOnUiThread above, so the task's return value
            // carries nothing.
            return null;
        }
    }

    //Send Instant Amount
    public class SndInstantMny extends AsyncTask<String, String, String> {
        /**
         * Holds the channel name derived from mode and sent in the "channel" field.
         */
        String type;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same setup as SndMny: the new dialog replaces the shared pDialog field, which the
            // callback and failure handler then close.
            pDialog = new ProgressDialog(SendMoneyActivity.this);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Transferring Money!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {

            try {
                // Maps the numeric mode to the channel name the request carries: "2" (any
                // case-insensitive match) gives IMPS, any other value gives NEFT.
                if (mode.equalsIgnoreCase("2")) {
                    type = "IMPS";
                } else {
                    type = "NEFT";
                }

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("mode", "send_mny");
                hashMap.put("mobile_number", getIntent().getStringExtra("mob_no"));
                hashMap.put("beneficiaryid", getIntent().getStringExtra("beni"));
                hashMap.put("senderid", getIntent().getStringExtra("sender"));
                hashMap.put("account", accNo.getText().toString());
                hashMap.put("amount", amnt.getText().toString());
                // Differs from SndMny, which sends the mode digit. Here the derived channel name
                // is sent; the other fields are the same.
                hashMap.put("channel", type);
                hashMap.put("remark", "");
                hashMap.put("usr",pref.getUsrId());
                hashMap.put("adm",pref.getAdmId());
                hashMap.put("mast",pref.getMastId());
                hashMap.put("dist",pref.getDIstId());
                hashMap.put("api", getIntent().getStringExtra("api"));
                String url = "https://app-backend.example/mny_transfer1";
                // Blocking call made off the main thread; everything up to the UI post is covered
                // by the catch below.
                final JSONObject json = HttpConnection.setConnection(url, hashMap);
                Log.e("Result:", json.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closes the progress dialog before any result dialog appears, on every
                        // branch.
                        pDialog.cancel();
                        // Same mapping as SndMny: 1 means success with balance refresh, 2 shows
                        // the server's "msg", and anything else, including a missing field read as
                        // 0, is declined.
                        if (json.optInt("success") == 1) {
                            amnt.setText("");
                            getBal();
                            SweetDialog.build()
                                    .setCancelAble(false).autoCancel(true)
                                    .setCustomImage(R.drawable.succ)
                                    .setContent("Transaction Success")
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {
                                        }
                                    })
                                    .showDialog(SendMoneyActivity.this.getSupportFragmentManager(), "normal_dialog");
                        } else if(json.optInt("success") == 2) {

                            // Passes the server's explanation through unchanged; optString yields
                            // an empty string when "msg" is absent.
                            SweetDialog.build()
                                    .setCancelAble(false).autoCancel(true)
                                    .setCustomImage(R.drawable.alert)
                                    .setContent(json.optString("msg"))
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {

                                        }
                                    })
                                    .showDialog(SendMoneyActivity.this.getSupportFragmentManager(), "normal_dialog");
                        }
                        else
                            {
                            SweetDialog.build()
                                    .setCancelAble(false).autoCancel(true)
                                    .setCustomImage(R.drawable.fail)
                                    .setContent("Transaction Declined")
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {

                                        }
                                    })
                                    .showDialog(SendMoneyActivity.this.getSupportFragmentManager(), "normal_dialog");
                        }
                    }
                });
            } catch (Exception wx) {
                // Failures of the request or of JSON handling go to Utils.failed together with the
                // shared dialog, matching SndMny.
                Utils.failed(SendMoneyActivity.this, pDialog, wx);
            }
            return null;
        }
    }



}
