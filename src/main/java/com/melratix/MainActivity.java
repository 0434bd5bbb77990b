/*
 * Drives the home screen of a recharge and bill-payment app: it shows the stored user name and
 * wallet balances, and routes each tile tap to a service screen through one shared click handler.
 * Several Volley POST requests feed it state. Two of them run once at creation if the network is
 * up: a support number that the customer-care tile uses, and a version check. Two more run on
 * every resume: an account check that can force a logout, and a balance refresh. Money transfer is
 * gated by a server call that decides between a maintenance notice and the transfer screen.
 */
package com.melratix;

import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tile and icon, so the onClick switch on view id
 * is the single dispatch point; a new tile needs both a setOnClickListener call in onCreate and a
 * case there.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
   private TextView rcBal, utBal, usrName;
   private ImageView addMny, fundHistory, logout;
   private LinearLayout prePaid, dth, datCard, postPaid, landLine, eb, bus, dmt;
   private LinearLayout rcReport, utReport, dmtReport, busReport, ourBank, rcTrans, utTrans, cusCare, profile,
   train, flight, dthAcivate, simActivate;
   /**
    * Holds the logged-in user's identifiers; onCreate sets it before any request or click can read
    * it.
    */
   private Pref pref;
   /**
    * Installed versionName, compared against the server's value in updateChecker; it stays null if
    * the package lookup fails.
    */
   private String currVer;
   /**
    * WhatsApp number for customer care, filled by getNum only when the server replies with success
    * 1. Until then it keeps this initial value, and the customer-care link is built with nothing
    * appended.
    */
   private String watsApp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views are bound because usrName is filled from it a few lines below,
        // and later requests read the user id from it.
        pref = new Pref(MainActivity.this);
        setContentView(R.layout.activity_main);
        usrName = (TextView) findViewById(R.id.usr_name);
        rcBal = (TextView) findViewById(R.id.rc_bal);
        utBal = (TextView) findViewById(R.id.ut_bal);
        addMny = (ImageView) findViewById(R.id.add_mny);
        fundHistory = (ImageView) findViewById(R.id.fund_history);
        prePaid = (LinearLayout) findViewById(R.id.pre_paid);
        dth = (LinearLayout) findViewById(R.id.dth);
        datCard = (LinearLayout) findViewById(R.id.data_card);
        postPaid = (LinearLayout) findViewById(R.id.post_paid);
        landLine = (LinearLayout) findViewById(R.id.landline);
        eb = (LinearLayout) findViewById(R.id.eb);
        dmt = (LinearLayout) findViewById(R.id.mny_transfer);
        bus = (LinearLayout) findViewById(R.id.bus_booking);
        rcReport = (LinearLayout) findViewById(R.id.rc_report);
        utReport = (LinearLayout) findViewById(R.id.ut_report);
        dmtReport = (LinearLayout) findViewById(R.id.mny_report);
        busReport = (LinearLayout) findViewById(R.id.book_report);
        ourBank = (LinearLayout) findViewById(R.id.our_bank);
        logout = (ImageView) findViewById(R.id.log_out);
        rcTrans = (LinearLayout) findViewById(R.id.rc_trans);
        utTrans = (LinearLayout) findViewById(R.id.ut_trans);
        cusCare = (LinearLayout) findViewById(R.id.cus_care);
        profile = (LinearLayout) findViewById(R.id.profile);
        train = (LinearLayout) findViewById(R.id.train_booking);
        flight = (LinearLayout) findViewById(R.id.flight_booking);
        dthAcivate = (LinearLayout) findViewById(R.id.dth_booking);
        simActivate = (LinearLayout) findViewById(R.id.sim_activation);

        // The name comes from local preferences only; no request in this class refreshes it.
        usrName.setText(pref.getUsrName());
        prePaid.setOnClickListener(this);
        dth.setOnClickListener(this);
        datCard.setOnClickListener(this);
        postPaid.setOnClickListener(this);
        landLine.setOnClickListener(this);
        eb.setOnClickListener(this);
        dmt.setOnClickListener(this);
        bus.setOnClickListener(this);
        rcReport.setOnClickListener(this);
        utReport.setOnClickListener(this);
        dmtReport.setOnClickListener(this);
        busReport.setOnClickListener(this);
        ourBank.setOnClickListener(this);
        addMny.setOnClickListener(this);
        fundHistory.setOnClickListener(this);
        logout.setOnClickListener(this);
        rcTrans.setOnClickListener(this);
        utTrans.setOnClickListener(this);
        cusCare.setOnClickListener(this);
        profile.setOnClickListener(this);
        flight.setOnClickListener(this);
        train.setOnClickListener(this);
        dthAcivate.setOnClickListener(this);
        simActivate.setOnClickListener(this);

      // Reads the installed version so updateChecker has something to compare. On
      // NameNotFoundException currVer stays null, and since equalsIgnoreCase(null) is false, the
      // update prompt would then show for any server reply that parses.
      try {
         currVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }

       // These two requests run only once per activity creation; if the device is offline at this
       // moment they are not retried, because onResume calls only chkAvail and getBal.
       if(Utils.isNetwork(getApplicationContext())) {
          getNum();
          updateChecker();
       }
    }

    /**
     * Returns true only on Lollipop or later when the keyguard is secured by a PIN, pattern or
     * password; the && short-circuits, so older releases return false without querying the
     * keyguard.
     */
    private boolean isDeviceSecure() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && keyguardManager.isKeyguardSecure());
    }

    /**
     * Closes this screen whenever any launched-for-result activity comes back cancelled, whatever
     * the requestCode; other result codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case RESULT_CANCELED:
                finish();
                break;
        }
    }
   /**
    * Fetches the customer-care WhatsApp number. Failures are silent: an error response, a non-JSON
    * body or a success value other than 1 all leave watsApp unchanged.
    */
   private void getNum(){

      StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://topup-portal.example/wats_app", new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            try {
               JSONObject jsonObject = new JSONObject(response.toString());
               if(jsonObject.optInt("success") == 1){
                  watsApp = jsonObject.optString("msg");
               }

            } catch (Exception e) {

            }

         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
         }
      }) {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            // Volley form-encodes this map into the POST body; the server receives a literal
            // parameter id with the value id.
            params.put("id", "id");
            return params;
         }
      };

      RequestQueue requestQueue = Utils.requestQueue(MainActivity.this);

      requestQueue.add(stringRequest);
   }
    /**
     * Asks the server for the current version string and prompts the user to update when it
     * differs from the installed one. The request uses the application context for the queue,
     * unlike the other calls here.
     */
    private void updateChecker() {
      StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://topup-portal.example/version_update", new Response.Listener<String>() {
         @Override
         public void onResponse(String response) {
            try {
               JSONObject jsonObject = new JSONObject(response.toString());
               String vers = jsonObject.optString("msg");
               // This is an equality check, not an ordering: server 1.3 against installed 1.2
               // prompts, server 1.2 against installed 1.2 does not, and server 1.1 against
               // installed 1.2 also prompts. A reply without msg gives an empty string, which
               // prompts whenever currVer is non-empty.
               if (!vers.equalsIgnoreCase(currVer)) {

                  // The dialog is not cancelable and has only the Update button, so back and
                  // outside taps cannot dismiss it; the only way out is to open the store.
                  AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                  builder.setTitle("Update")
                      .setMessage("New Version of activepay Available.Download it?")
                      .setCancelable(false)
                      .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                            // Uses the market scheme with this app's package id, which the Play
                            // Store handles. If no app handles it, startActivity throws inside the
                            // try, and the surrounding catch swallows it.
                            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(
                                "market://details?id=com.melratix"));
                            startActivity(intent);
                            dialog.cancel();
                         }
                      }).show();
               }

            } catch (Exception e) {

            }

         }
      }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
         }
      }) {
         @Override
         protected Map<String, String> getParams() throws AuthFailureError {
            Map<String, String> params = new HashMap<String, String>();
            // Tells the shared endpoint which value to return; get_ver selects the version string
            // read from msg.
            params.put("id", "get_ver");
            return params;
         }
      };

      RequestQueue requestQueue = Utils.requestQueue(getApplicationContext());

      requestQueue.add(stringRequest);
   }

    /**
     * Runs on every return to the foreground, including coming back from a recharge or transfer
     * screen, so balances and account validity are rechecked each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isNetwork(MainActivity.this)) {

            chkAvail();
            getBal();
        }
    }

    /**
     * Verifies that the stored user is still valid and, when the server says no, forces the logout
     * flow.
     */
    private void chkAvail() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://topup-portal.example/check_avail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
               try {
                  JSONObject jsonObject = new JSONObject(response.toString());
                  // optInt returns 0 both for an explicit 0 and when success is missing or not
                  // numeric, so a reply without that key also triggers the invalid-user dialog. A
                  // body that is not JSON throws and is ignored.
                  int suc = jsonObject.optInt("success");
                  if (suc == 0) {
                     SweetDialog.build()
                         .setCancelAble(false)
                         .autoCancel(true)

                         .setTitle("Invalid User. Try again!")
                         .setCustomImage(R.drawable.alert)
                         .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetDialog dialog) {
                               // Clears the same preference fields as the manual logout in
                               // onClick, so both paths leave identical state for LoginActivity.
                               pref.setLogin(false);
                               pref.setUsrId("");
                               pref.setAdmId("");
                               pref.setUsrName("");
                               pref.setMastId("");
                               pref.setDistId("");
                               pref.setCreateId("");
                               // finish() after starting login removes the home screen from the
                               // back stack, so back from login cannot return to a signed-out
                               // dashboard.
                               startActivity(new Intent(MainActivity.this, LoginActivity.class));
                               finish();
                            }
                         })
                         .showDialog(getSupportFragmentManager(), "custom_image_dialog");

                  }
               } catch (Exception e) {

               }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "usr");
                // The check runs for whatever id Pref holds; after a logout that cleared it, an
                // empty string is sent.
                params.put("usr", pref.getUsrId());
                return params;
            }
        };

        RequestQueue requestQueue = Utils.requestQueue(MainActivity.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Refreshes both balances. Errors and unparseable replies leave the previous text on screen.
     */
    private void getBal() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://topup-portal.example/get_bal", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response.toString());
                    // Example: rc_bal "150.00" shows "Main Balance", a line break, then the
                    // currency string resource, a space and 150.00. A missing key gives an empty
                    // string, so only the label and symbol appear.
                    rcBal.setText("Main Balance \n" + getResources().getString(R.string.Rs) + " " + jObj.optString("rc_bal"));
                    utBal.setText("Utility Balance \n" + getResources().getString(R.string.Rs) + " " + jObj.optString("ut_bal"));
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("usr", pref.getUsrId());
                return params;
            }
        };

        RequestQueue requestQueue = Utils.requestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Routes each tile by view id. Most cases just start an activity; logout, customer care and
     * money transfer have their own flows.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.pre_paid:

                startActivity(new Intent(MainActivity.this, PrepaidActivity.class));

                break;
            case R.id.dth:

                startActivity(new Intent(MainActivity.this, DTHActivity.class));

                break;
            case R.id.data_card:

                startActivity(new Intent(MainActivity.this, DataCardActivity.class));

                break;
            case R.id.post_paid:
                startActivity(new Intent(MainActivity.this, PostpaidActivity.class));
                break;
            case R.id.landline:
                startActivity(new Intent(MainActivity.this, LandLineActivity.class));
                break;
            case R.id.eb:
                startActivity(new Intent(MainActivity.this, EBBillActivity.class));
                break;
            case R.id.rc_report:
                startActivity(new Intent(MainActivity.this, RechargeReportActivity.class));
                break;
            case R.id.ut_report:
                startActivity(new Intent(MainActivity.this, UtilityReportActivity.class));
                break;
            case R.id.add_mny:
                startActivity(new Intent(MainActivity.this, RequestMoneyActivty.class));
                break;
            case R.id.rc_trans:
                startActivity(new Intent(MainActivity.this, RechargeTransactionActivity.class));
                break;
            case R.id.ut_trans:
                startActivity(new Intent(MainActivity.this, UtilityTransactionsActivity.class));
                break;
            case R.id.fund_history:
                startActivity(new Intent(MainActivity.this, FundReportActivity.class));
                break;
            // Logout asks for confirmation first; only the positive button clears the session, and
            // CANCEL just closes the dialog.
            case R.id.log_out:

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle("Exit");
                builder.setMessage("Are you sure want to Logout");

                builder.setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Resets the login flag and every stored id and name, so LoginActivity
                        // starts from an empty session.
                        pref.setLogin(false);
                        pref.setUsrId("");
                        pref.setAdmId("");
                        pref.setUsrName("");
                        pref.setMastId("");
                        pref.setDistId("");
                        pref.setCreateId("");
                        startActivity(new Intent(MainActivity.this, LoginActivity.class));
                        finish();
                    }

                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();

                break;
            // Uses whatever number getNum stored; if that request has not succeeded, the link
            // carries no number.
            case R.id.cus_care:
                openWhatapp(watsApp);
                break;
            case R.id.profile:
                startActivity(new Intent(MainActivity.this, ProfileActivity.class));
                break;
            // Money transfer does not open directly; chkAPI first asks the server which API to
            // use, or whether the service is stopped.
            case R.id.mny_transfer:
                chkAPI();
                break;
            case R.id.mny_report:
                startActivity(new Intent(MainActivity.this, MoneyTransferReport.class));
                break;
            case R.id.our_bank:
                startActivity(new Intent(MainActivity.this, OurBankActivity.class));
                break;
            case R.id.bus_booking:
                startActivity(new Intent(MainActivity.this, BusBookingActivity.class));
                break;
            case R.id.book_report:
                startActivity(new Intent(MainActivity.this, BusBookingHistory.class));
                break;
            // Train booking, flight booking, DTH activation and SIM activation all start
            // FlightActivity.
            case R.id.train_booking:
                startActivity(new Intent(MainActivity.this, FlightActivity.class));
                break;
            case R.id.flight_booking:
                startActivity(new Intent(MainActivity.this, FlightActivity.class));
                break;
            case R.id.dth_booking:
                startActivity(new Intent(MainActivity.this, FlightActivity.class));
                break;
            case R.id.sim_activation:
                startActivity(new Intent(MainActivity.this, FlightActivity.class));
                break;
        }
    }

    /**
     * Opens WhatsApp's public send link for the given number with a VIEW intent; if no app can
     * handle it, the exception is printed and nothing else happens.
     */
    private void openWhatapp(String mob) {
        try {
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            sendIntent.setData(Uri.parse(
                "https://api.whatsapp.com/send?phone=" + mob));
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks with the server whether money transfer is available and, if it is, which API name to
     * pass to the transfer screen.
     */
    private void chkAPI() {
        // Non-cancelable, so the user cannot trigger a second check while one is pending; each
        // listener below must dismiss it.
        final ProgressDialog pDialog = new ProgressDialog(MainActivity.this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.setMessage("Checking Info...");
        pDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://topup-portal.example/mny_transfer1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so that a malformed body, which the catch silently
                // swallows, does not leave the dialog stuck on screen.
                pDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // getInt, unlike optInt elsewhere, throws when success is missing or not
                    // numeric; that jumps to the empty catch, so the user sees no dialog and no
                    // navigation.
                    if (jsonObject.getInt("success") == 0) {

                        SweetDialog.build()
                            .setCancelAble(false)
                            .autoCancel(true)

                            .setContent("Due to Server Maintenance Money Transfer has been temporary stopped. Try after sometimes")
                            .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetDialog dialog) {

                                }
                            })
                            .showDialog(getSupportFragmentManager(), "normal_dialog");

                    } else {
                       String apiName = jsonObject.optString("msg");
                       // Even on success, a msg of "0" means the service is stopped and shows the
                       // same maintenance notice; any other value, an empty one included, is
                       // treated as an API name.
                       if(apiName.equalsIgnoreCase("0")) {
                          SweetDialog.build()
                              .setCancelAble(false)
                              .autoCancel(true)
                              .setContent("Due to Server Maintenance Money Transfer has been temporary stopped. Try after sometimes")
                              .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                 @Override
                                 public void onClick(SweetDialog dialog) {

                                 }
                              })
                              .showDialog(getSupportFragmentManager(), "normal_dialog");

                       }else{
                          // Passes the server's msg as the api extra, which the transfer screen
                          // reads to choose its provider.
                          Intent intent = new Intent(MainActivity.this, MoneyTransferActivity.class);

                          intent.putExtra("api",jsonObject.optString("msg"));
                          startActivity(intent);

                       }
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors both land here, so a server error is also reported as
                // a slow connection.
                Toast.makeText(MainActivity.this, "Network Slow. Check your Network Connection", Toast.LENGTH_SHORT).show();
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // mode=api asks the endpoint for the transfer API name for this user, which comes
                // back in msg.
                params.put("usr", pref.getUsrId());
                params.put("mode", "api");
                return params;
            }
        };
        RequestQueue requestQueue = Utils.requestQueue(MainActivity.this);
        requestQueue.add(stringRequest);
    }
}
