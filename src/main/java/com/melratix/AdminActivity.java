/*
 * Runs an administrator's home screen: it reads the signed-in user from Pref, sends every tap on
 * its tiles through one onClick switch, and talks to the server with Volley POST requests. On
 * creation it checks the app version once. On each resume, when a network is present, it checks
 * that the account still exists and refreshes the two balances and the count of pending fund
 * requests. Volley calls the response listeners on the main thread, so they update views directly;
 * most errors and bad JSON are dropped without any message. Logout and the invalid-user path clear
 * the same Pref fields and return to LoginActivity.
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
 * Registers itself as the click listener for each tile and icon in onCreate, so one switch on the
 * view id decides what every tap does.
 */
public class AdminActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * fundCnt shows the count text returned by getCnt exactly as the server sends it.
     */
    private TextView usrName, fundCnt;
    /**
     * Holds the signed-in user's ids; the user id is sent with every request except the version
     * check.
     */
    private Pref pref;
    private LinearLayout newBank, addUsr, usrAct, fundApprove, prePaid, dth, datCard, postPaid, landLine, eb, dmt, bus, busReport;
    private LinearLayout rcTrans, utTrans, rcReport, utReport, dmtReport;
    private TextView rcBal, utBal;
    /**
     * Installed versionName, or null if the package lookup in onCreate fails; updateChecker
     * compares the server's version string against it.
     */
    private String currVer;
    /**
     * Header icons for fund history, add money and logout; addMny is never looked up or given a
     * listener in onCreate.
     */
    private ImageView fundHistory, addMny, logout;

    /**
     * Pref must be built before setContentView's views are filled, because usrName is set from it
     * below; every view is looked up before any listener is attached.
     */
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        pref = new Pref(this);
        setContentView(R.layout.activity_admin);
        usrName = (TextView) findViewById(R.id.usr_name);
        fundCnt = (TextView) findViewById(R.id.fund_cnt);
        newBank = (LinearLayout) findViewById(R.id.new_bank);
        addUsr = (LinearLayout) findViewById(R.id.new_usr);
        usrAct = (LinearLayout) findViewById(R.id.usr_action);
        fundApprove = (LinearLayout) findViewById(R.id.fund_approve);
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
        logout = (ImageView) findViewById(R.id.log_out);
        rcTrans = (LinearLayout) findViewById(R.id.rc_trans);
        utTrans = (LinearLayout) findViewById(R.id.ut_trans);
        rcBal = (TextView) findViewById(R.id.rc_bal);
        utBal = (TextView) findViewById(R.id.ut_bal);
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
        fundHistory.setOnClickListener(this);
        addUsr.setOnClickListener(this);
        usrAct.setOnClickListener(this);
        fundApprove.setOnClickListener(this);
        newBank.setOnClickListener(this);
        logout.setOnClickListener(this);
        rcTrans.setOnClickListener(this);
        utTrans.setOnClickListener(this);

        // Reads this app's own package info; a NameNotFoundException is only printed and leaves
        // currVer null.
        try {
            currVer=this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName;
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        // The version check runs once per activity creation and only when Utils.isNetwork reports
        // a connection; the other server calls are in onResume so they repeat.
        if(Utils.isNetwork(getApplicationContext())){
            updateChecker();
        }
    }

    /**
     * Returns true only when the device runs API 21 or later and the keyguard is secured by a PIN,
     * pattern or password; on older versions it returns false whatever the lock state.
     */
    private boolean isDeviceSecure(){
        KeyguardManager keyguardManager=(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.LOLLIPOP && keyguardManager.isKeyguardSecure()){
            return true;
        }else{
            return false;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * Posts id=get_ver and compares the returned "msg" with currVer, ignoring case. The test is
     * simple inequality, not a newer-than check: server "2.0" against installed "2.1" still shows
     * the prompt.
     */
    private void updateChecker() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://topup-portal.example/version_update", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // If "msg" is missing, optString returns an empty string, which differs from
                    // any non-empty version and shows the dialog. If currVer is null,
                    // equalsIgnoreCase returns false, so the dialog is shown as well.
                    JSONObject respMain = new JSONObject(response.toString());
                    String resp = respMain.optString("msg");
                    if (!resp.equalsIgnoreCase(currVer)) {
                        // The dialog cannot be cancelled and has only the Update button, so the
                        // user can dismiss it only by going to the store listing.
                        new AlertDialog.Builder(AdminActivity.this)
                                .setTitle("Update")
                                .setMessage("New Version of activepay Available.Download it?")
                                .setCancelable(false)
                                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Opens the Play Store page for this package through the
                                        // market scheme, then cancels the dialog.
                                        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melratix"));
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

                Map<String, String> params = new HashMap<>();
                params.put("id", "get_ver");
                return params;
            }
        };
        RequestQueue requestQueue = Utils.requestQueue(getApplicationContext());
        requestQueue.add(strReq);
    }
    /**
     * Runs on first display and again each time a child screen returns, so balances and the fund
     * count reflect work done elsewhere. The three requests are independent and may finish in any
     * order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Utils.isNetwork(this)) {
            chkAvail();
            getBal();
            getCnt();
        }
    }
    /*
    * if this user is not availabe then go in Login Page*/
    private void chkAvail() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://topup-portal.example/check_avail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respMain = new JSONObject(response.toString());
                    // optInt yields 0 when "success" is absent or not a number, so {} is treated
                    // the same as an unknown user, while {"success":1} does nothing.
                    if (respMain.optInt("success") == 0) {
                        SweetDialog.build()
                                .setCancelAble(false)
                                .autoCancel(true)
                                .setTitle("Invalid User. Try again!")
                                .setCustomImage(R.drawable.alert)
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {
                                        // Clears the same Pref fields as the logout button.
                                        // Calling finish after starting LoginActivity removes this
                                        // screen, so Back does not return to it.
                                        pref.setLogin(false);
                                        pref.setUsrId("");
                                        pref.setAdmId("");
                                        pref.setUsrName("");
                                        pref.setMastId("");
                                        pref.setDistId("");
                                        pref.setCreateId("");
                                        Intent it = new Intent(AdminActivity.this, LoginActivity.class);
                                        startActivity(it);
                                        finish();
                                    }
                                }).showDialog(getSupportFragmentManager(), "custom_image_dialog");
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
                Map<String, String> params = new HashMap<>();
                params.put("type", "usr");//usr - check user
                params.put("usr", pref.getUsrId());
                return params;
            }
        };
        RequestQueue requestQueue = Utils.requestQueue(this);
        requestQueue.add(strReq);
    }

    /**
     * Posts type=count for the user and writes "msg" into fundCnt. For example, {"msg":"3"} shows
     * 3, and a missing field shows an empty label.
     */
    private void getCnt() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://topup-portal.example/fund", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respMain = new JSONObject(response.toString());
                    fundCnt.setText(respMain.optString("msg"));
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

                Map<String, String> params = new HashMap<>();
                params.put("usr", pref.getUsrId());
                //for count of new fund requests
                params.put("type", "count");
                return params;
            }
        };
        RequestQueue requestQueue = Utils.requestQueue(this);
        requestQueue.add(strReq);
    }

    /**
     * Posts only the user id and fills both balance labels from one reply.
     */
    private void getBal() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://topup-portal.example/get_bal", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject respMain = new JSONObject(response.toString());
                    // Builds a two-line label from the Rs string resource. For example,
                    // "rc_bal":"150.00" becomes "Main Balance \n" followed by the Rs resource and
                    // " 150.00"; a missing field leaves an empty amount.
                    rcBal.setText("Main Balance" + " \n" + getResources().getString(R.string.Rs) + " " + respMain.optString("rc_bal"));
                    utBal.setText("Utility Balance" + " \n" + getResources().getString(R.string.Rs) + " " + respMain.optString("ut_bal"));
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
                Map<String, String> params = new HashMap<>();
                params.put("usr", pref.getUsrId());
                return params;
            }
        };
        RequestQueue requestQueue = Utils.requestQueue(this);
        requestQueue.add(strReq);
    }


    @Override
    public void onClick(View v) {
        // Each case matches a view id registered in onCreate, except our_bank, whose view is never
        // given this listener here. Most cases simply start the matching screen on top of this
        // one.
        switch (v.getId()) {
            case R.id.pre_paid:
                startActivity(new Intent(AdminActivity.this, PrepaidActivity.class));
                break;
            case R.id.dth:
                startActivity(new Intent(AdminActivity.this, DTHActivity.class));
                break;
            case R.id.data_card:
                startActivity(new Intent(AdminActivity.this, DataCardActivity.class));
                break;
            case R.id.post_paid:
                startActivity(new Intent(AdminActivity.this, PostpaidActivity.class));
                break;
            case R.id.landline:
                startActivity(new Intent(AdminActivity.this, LandLineActivity.class));
                break;
            case R.id.eb:
                startActivity(new Intent(AdminActivity.this, EBBillActivity.class));
                break;
            // Money transfer does not open directly: chkAPI first asks the server whether the
            // service is available and which mode to pass on.
            case R.id.mny_transfer:
                chkAPI();
                break;
            case R.id.bus_booking:
                startActivity(new Intent(AdminActivity.this, BusBookingActivity.class));
                break;
            case R.id.fund_history:
                startActivity(new Intent(AdminActivity.this, FundReportActivity.class));
                break;
            case R.id.rc_trans:
                startActivity(new Intent(AdminActivity.this, RechargeTransactionActivity.class));
                break;
            case R.id.ut_trans:
                startActivity(new Intent(AdminActivity.this, UtilityTransactionsActivity.class));
                break;
            case R.id.new_usr:
                startActivity(new Intent(AdminActivity.this, NewUserActivity.class));
                break;
            case R.id.usr_action:
                startActivity(new Intent(AdminActivity.this, UserActionActivity.class));
                break;
            case R.id.new_bank:
                startActivity(new Intent(AdminActivity.this, NewBankActivity.class));
                break;
            case R.id.our_bank:
                startActivity(new Intent(AdminActivity.this, OurBankActivity.class));
                break;
            case R.id.rc_report:
                startActivity(new Intent(AdminActivity.this, RechargeReportActivity.class));
                break;
            case R.id.ut_report:
                startActivity(new Intent(AdminActivity.this, UtilityReportActivity.class));
                break;
            case R.id.mny_report:
                startActivity(new Intent(AdminActivity.this, MoneyTransferReport.class));
                break;
            case R.id.book_report:
                startActivity(new Intent(AdminActivity.this, BusBookingHistory.class));
                break;
            case R.id.fund_approve:
                startActivity(new Intent(AdminActivity.this, FundApprovalActivity.class));
                break;
            // Logout asks for confirmation; CANCEL only closes the dialog.
            case R.id.log_out:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Exit");
                builder.setMessage("Are you sure want to Logout");
                builder.setPositiveButton("LOGOUT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Same sign-out steps as in chkAvail: mark logged out, blank every stored
                        // id and the name, then replace this screen with LoginActivity.
                        pref.setLogin(false);
                        pref.setUsrId("");
                        pref.setAdmId("");
                        pref.setUsrName("");
                        pref.setMastId("");
                        pref.setDistId("");
                        pref.setCreateId("");
                        Intent it = new Intent(AdminActivity.this, LoginActivity.class);
                        startActivity(it);
                        finish();
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
                break;
        }
    }

    /**
     * Shows a progress dialog that cannot be cancelled, then posts the user id with mode=api. Both
     * listeners dismiss the dialog, so it stays up until the server replies or Volley reports an
     * error.
     */
    private void chkAPI() {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);pDialog.setMessage("Checking Info...");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://topup-portal.example/mny_transfer1", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissing before parsing means the dialog closes even when the JSON below
                // fails.
                pDialog.dismiss();
                try {
                    JSONObject respMain = new JSONObject(response.toString());
                    // getInt throws if "success" is missing or not an integer; the catch below
                    // then swallows it, so the user sees nothing happen and no screen opens.
                    if (respMain.getInt("success") == 0) {
                        SweetDialog.build().setCancelAble(false)
                                .autoCancel(true)
                                .setContent("Due to Server Maintenance Money Transfer has been temporary stopped. Try after sometimes")
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {

                                    }
                                }).showDialog(getSupportFragmentManager(), "normal_dialog");
                    } else {
                        // A success reply whose "msg" is "0" is treated like a failure and shows
                        // the same maintenance message.
                        if (respMain.optString("msg").equalsIgnoreCase("0")) {
                            SweetDialog.build().setCancelAble(false)
                                    .autoCancel(true)
                                    .setContent("Due to Server Maintenance Money Transfer has been temporary stopped. Try after sometimes")
                                    .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetDialog sweetDialog) {

                                        }
                                    }).showDialog(getSupportFragmentManager(), "normal_dialog");
                        } else {
                            // Any other "msg" is passed on unchanged as the "api" extra. For
                            // example, {"success":1,"msg":"2"} starts MoneyTransferActivity with
                            // api set to "2".
                            Intent it = new Intent(AdminActivity.this, MoneyTransferActivity.class);
                            it.putExtra("api", respMain.optString("msg"));
                            startActivity(it);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This is the only request in this screen whose network error is reported to the
                // user.
                Toast.makeText(AdminActivity.this, "Network Slow. Check your Network Connection", Toast.LENGTH_SHORT).show();
                pDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("usr", pref.getUsrId());
                params.put("mode", "api");
                return params;
            }
        };
        RequestQueue requestQueue = Utils.requestQueue(AdminActivity.this);
        requestQueue.add(strReq);
    }
}
