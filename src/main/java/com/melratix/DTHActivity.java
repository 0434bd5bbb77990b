/*
 * Runs a DTH recharge screen. On creation it opens the operator picker for a result and loads the
 * user's recent DTH recharges into a list. Typing a subscriber number of the length set for the
 * chosen operator starts a background customer lookup, which shows four info fields when it
 * succeeds. The recharge button checks the operator, number and amount, then posts them with IDs
 * from Pref to the server and shows a result dialog. A success clears the form and reloads the
 * history. Background tasks share the activity's fields and make UI changes through runOnUiThread.
 */
package com.melratix;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melratix.utils.HttpConnection;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTHActivity extends AppCompatActivity implements View.OnClickListener
{
    private Toolbar toolbar;
    public boolean res = false;
    /**
     * Shared progress dialog: GetCustomerInfo replaces it in onPreExecute and dismisses it through
     * this field, while Recharge receives this value but shows a dialog of its own.
     */
    private ProgressDialog pDialog;
    private Pref pref;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to choose which
     * extra to read, "text" for the operator or "amnt" for a plan amount.
     */
    private final int OPERATOR_REQ=2,PLAN_REG=3;
    private LinearLayout plan,dthRecent;
    private Button dthRc;
    private EditText dthNum,dthAmnt,preOptr,cusName,planName,nxtDat,balnce;
    /**
     * Wrappers around the customer info fields; they become visible after a successful lookup and
     * are hidden again whenever the operator field is touched.
     */
    private TextInputLayout cust,plans,bal,nxt;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        pref=new Pref(this);
        setContentView(R.layout.activity_dth);
        // Opens the operator picker as soon as the screen starts, so the form begins with an
        // operator; the chosen name comes back in onActivityResult under OPERATOR_REQ.
        startActivityForResult(new Intent(getApplicationContext(),DTHOperatorActivity.class),OPERATOR_REQ);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("DTH Recharge");

        plan=(LinearLayout)findViewById(R.id.plan);
        dthNum=(EditText)findViewById(R.id.dth_num);
        dthAmnt=(EditText)findViewById(R.id.dth_amnt);
        preOptr=(EditText)findViewById(R.id.pre_optr);

        dthRecent=(LinearLayout)findViewById(R.id.dth_recent);
        dthRc=(Button) findViewById(R.id.dth_rc);

        cust=(TextInputLayout)findViewById(R.id.cust);
        plans=(TextInputLayout)findViewById(R.id.plans);
        nxt=(TextInputLayout)findViewById(R.id.nxt);
        bal=(TextInputLayout)findViewById(R.id.bal);

        cusName=(EditText)findViewById(R.id.cus_name);
        planName=(EditText)findViewById(R.id.plan_name);
        nxtDat=(EditText)findViewById(R.id.nxt_dat);
        balnce=(EditText)findViewById(R.id.balnce);

        // Touching the operator field clears the whole form and reopens the picker instead of
        // allowing typing; returning false still passes the touch on to the EditText.
        preOptr.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_DOWN acts, so one tap clears the form and opens the picker once, not
                // again for each move or up event.
                if (event.getAction()==MotionEvent.ACTION_DOWN)
                {
                    cust.setVisibility(View.GONE);
                    plans.setVisibility(View.GONE);
                    bal.setVisibility(View.GONE);
                    nxt.setVisibility(View.GONE);
                    cusName.setText("");
                    planName.setText("");
                    balnce.setText("");
                    nxtDat.setText("");
                    dthAmnt.setText("");
                    // Clearing dthNum fires afterTextChanged with an empty string, and length 0
                    // matches no lookup length, so no lookup starts.
                    dthNum.setText("");
                    startActivityForResult(new Intent(getApplicationContext(),DTHOperatorActivity.class),OPERATOR_REQ);
                }
                return false;
            }
        });

        dthNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            // Look up the customer once the number reaches the operator's subscriber ID length
            @Override
            public void afterTextChanged(Editable s)
            {
                // Operator names are compared ignoring case, and an operator not listed here never
                // starts a lookup. For a 10-digit operator, the tenth digit starts one lookup, an
                // eleventh digit starts none, and deleting back to ten digits starts another.
                if (preOptr.getText().toString().equalsIgnoreCase("AIRTEL DIGITAL TV")||preOptr.getText().toString().equalsIgnoreCase("TATA SKY"))
                {
                    if(dthNum.getText().toString().length()==10)
                    {
                        new GetCustomerInfo().execute();
                    }
                }
                else if (preOptr.getText().toString().equalsIgnoreCase("VIDEOCON D2H TV"))
                {
                    if(dthNum.getText().toString().length()==9)
                    {
                        new GetCustomerInfo().execute();
                    }
                }
                else if (preOptr.getText().toString().equalsIgnoreCase("SUN DIRECT")||preOptr.getText().toString().equalsIgnoreCase("DISH TV"))
                {
                    if(dthNum.getText().toString().length()==11)
                    {
                        new GetCustomerInfo().execute();
                    }
                }
            }
        });
        // Both views use the activity's onClick, which tells them apart by view id.
        dthRc.setOnClickListener(this);
        plan.setOnClickListener(this);
        // History loads once here and again after each successful recharge.
        new GetDTHRecent().execute();
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.plan:
                // Plan browsing needs an operator first. The operator name is sent under both
                // extras, and the chosen plan's amount comes back under PLAN_REG.
                if (preOptr.getText().toString().length()!=0)
                {
                    Intent intent=new Intent(getApplicationContext(),BrowseDTHPlanActivity.class);
                    intent.putExtra("plan",preOptr.getText().toString());
                    intent.putExtra("operator",preOptr.getText().toString());
                    startActivityForResult(intent,PLAN_REG);
                }
                else
                {
                    preOptr.setError("Select Operator");
                    preOptr.requestFocus();
                }
                break;
            case R.id.dth_rc:
                // Checks run in the order operator, number, amount, and only the first empty field
                // gets an error and focus. Only emptiness is tested here, not the number's length.
                if ( preOptr.getText().toString().length() == 0) {
                    preOptr.setError("Select DTH Operator");
                    preOptr.requestFocus();

                } else if (dthNum.getText().toString().length() == 0) {
                    dthNum.setError("Enter Valid  Number");
                    dthNum.requestFocus();

                } else if (dthAmnt.getText().toString().length() == 0) {
                    dthAmnt.setError("Enter Recharge Amount");
                    dthAmnt.requestFocus();
                }
                else {
                    // The network is checked before the task starts; the request type is always
                    // "dth".
                    if (Utils.isNetwork(this)) {
                        new Recharge(this,pDialog,pref.getUsrId(),dthNum.getText().toString(),preOptr.getText().toString(),dthAmnt.getText().toString(),"dth").execute();
                    } else {
                        Utils.longToast(getApplicationContext(), "Check Your Internet Connection!...");
                    }
                }
        }
    }


    /**
     * Sends one recharge request off the main thread. A progress dialog shows in onPreExecute and
     * is dismissed in onPostExecute. The server reply is handled inside doInBackground by posting
     * a Runnable to the UI thread.
     */
    public class Recharge extends AsyncTask<String, String, String> {

        String link = "";

        String res = "";

        public Context mContext;
        public ProgressDialog pDialog;
        public String usrId;
        public String mode;
        public String num;
        public String optr;
        public String amnt;
        public String type,admin,master,dist;

        public Recharge(Context context, ProgressDialog pd, String usrid, String num, String optr, String amnt, String type) {
            this.mContext = context;
            this.pDialog = pd;
            this.usrId = usrid;
            this.num = num;
            this.optr = optr;
            this.amnt = amnt;
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Overwrites the dialog passed to the constructor, so the dialog shown and dismissed
            // is always this new one.
            pDialog = new ProgressDialog(mContext);
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.setMessage("Recharging!...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params)
        {

            final JSONObject json;

            // The form body carries the number, operator, amount, user id and type, plus the
            // admin, master and distributor IDs read from Pref, and an empty circle.
            HashMap<String,String> map=new HashMap<>();
            map.put("num",num);
            map.put("optr",optr);
            map.put("amnt",amnt);
            map.put("usr",usrId);
            map.put("op_type", type);
            map.put("adm",pref.getAdmId());
            map.put("mast",pref.getMastId());
            map.put("dist",pref.getDIstId());
            map.put("circle","");
            try
            {
                // Returns the parsed JSON reply; any exception here or before the Runnable is
                // posted goes to Utils.failed with this task's dialog.
                json= HttpConnection.setConnection("https://recharge-host.example/rechrge",map);

                // Dialogs and field changes must run on the main thread; json is final so the
                // Runnable can read it.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run()
                    {

                        try
                        {
                            // Status codes: 1 shows the success image, clears the form and reloads
                            // the history; 2 shows the alert image; any other value shows the fail
                            // image. If "success" is missing or not numeric, getInt throws before
                            // any branch, so no dialog appears.
                            if (json.getInt("success")==1)
                            {
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setCustomImage(R.drawable.succ)
                                        .setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener()
                                        {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog)
                                            {

                                            }
                                        }).
                                        showDialog(getSupportFragmentManager(), "normal_dialog");
                                // The operator is cleared too, so the next recharge needs a new
                                // operator picked by touching the field.
                                dthAmnt.setText("");
                                preOptr.setText("");
                                dthNum.setText("");
                                new GetDTHRecent().execute();
                            }
                            else if(json.optInt("success")==2)
                            {
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setCustomImage(R.drawable.alert)
                                        .setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener()
                                        {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog)
                                            {

                                            }
                                        }).
                                        showDialog(getSupportFragmentManager(), "normal_dialog");

                            }
                            else
                            {
                                SweetDialog.build()
                                        .setCancelAble(false)
                                        .autoCancel(true)
                                        .setCustomImage(R.drawable.fail)
                                        .setContent(json.optString("msg"))
                                        .setOnConfirmListener(new SweetDialog.OnSweetClickListener()
                                        {
                                            @Override
                                            public void onClick(SweetDialog sweetDialog)
                                            {

                                            }
                                        }).
                                        showDialog(getSupportFragmentManager(), "normal_dialog");
                            }
                        }
                        catch (JSONException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
            catch (Exception e)
            {
                Utils.failed(DTHActivity.this, pDialog, e);
            }
            // Returns the empty res string; onPostExecute does not use the value.
            return res;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs after doInBackground returns, whether the request worked or failed, so the
            // progress dialog always closes.
            pDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks the network each time the screen comes back to the foreground, and calls
        // Utils.netwrk only when there is none.
        if (!Utils.isNetwork(this))
        {
            Utils.netwrk(this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as leaving the picker with back, leaves the fields
        // unchanged. If the first pick is cancelled, the operator stays empty and the recharge
        // checks catch it.
        switch (requestCode)
        {
            case OPERATOR_REQ:
                if (resultCode==RESULT_OK)
                {
                    preOptr.setText(data.getStringExtra("text"));
                }
                break;
            case PLAN_REG:
                if (resultCode==RESULT_OK)
                {
                    dthAmnt.setText(data.getStringExtra("amnt"));
                }
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Fetches the user's recharge history with type "dth" and rebuilds the dthRecent list when
     * success is 1; any other reply, and any exception, leave the list as it was.
     */
    public class GetDTHRecent extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                HashMap<String,String> map=new HashMap<>();
                map.put("id",pref.getUsrId());
                map.put("type","dth");
                JSONObject json= HttpConnection.setConnection("https://recharge-host.example/get_history",map);
                if (json.getInt("success")==1)
                {
                    final JSONArray jsonArray=json.getJSONArray("data");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Removing the old rows first keeps a reload after a recharge from
                            // showing duplicate rows.
                            dthRecent.removeAllViews();
                            for (int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject object= null;
                                try {
                                    object = jsonArray.getJSONObject(i);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Inflates one rc_history row for each history entry.
                                LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                View view=inflater.inflate(R.layout.rc_history,null);
                                LinearLayout root=(LinearLayout)view.findViewById(R.id.root);
                                TextView txnId=(TextView)view.findViewById(R.id.txn_id);
                                final TextView num=(TextView)view.findViewById(R.id.rc_num);
                                TextView rcStat=(TextView)view.findViewById(R.id.rc_stat);
                                TextView rcDate=(TextView)view.findViewById(R.id.rc_date);
                                final TextView rcAmnt=(TextView)view.findViewById(R.id.rc_amnt);
                                Button repeat=(Button) view.findViewById(R.id.repeat);
                                txnId.setText("Txn Id - "+object.optString("txn_id"));
                                num.setText(object.optString("num"));
                                // Status colours: failure, failed and refund turn red, pending
                                // turns orange, and other statuses keep the layout's colour. The
                                // text is upper-cased, so "pending" shows as "PENDING" in orange.
                                if (object.optString("status").equalsIgnoreCase("failure")||object.optString("status").equalsIgnoreCase("failed")||object.optString("status").equalsIgnoreCase("refund"))
                                {
                                    rcStat.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                                }
                                else if (object.optString("status").equalsIgnoreCase("pending"))
                                {
                                    rcStat.setTextColor(getResources().getColor(android.R.color.holo_orange_dark));
                                }
                                rcStat.setText(object.optString("status").toUpperCase());
                                rcDate.setText(object.optString("date"));
                                rcAmnt.setText(object.optString("amnt"));
                                repeat.setText("Rs. "+object.optString("amnt"));
                                // Tapping the row or its repeat button copies the number and
                                // amount into the form. The operator field is not changed, and the
                                // new number can start a customer lookup if its length matches the
                                // current operator.
                                root.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        dthNum.setText(num.getText().toString());
                                        dthAmnt.setText(rcAmnt.getText().toString());
                                    }
                                });
                                repeat.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        dthNum.setText(num.getText().toString());
                                        dthAmnt.setText(rcAmnt.getText().toString());
                                    }
                                });
                                dthRecent.addView(view);
                            }
                        }
                    });
                }

            }
            catch (Exception e)
            {
            }
            return null;
        }
    }

    /**
     * Looks up the subscriber for the current operator and number. It shows the customer, plan,
     * balance and next-date fields on a match and a "Customer Not Found" toast otherwise.
     */
    public class GetCustomerInfo extends AsyncTask<String ,String,String>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Replaces the shared pDialog field; onPostExecute dismisses it through the same
            // field.
            pDialog=new ProgressDialog(DTHActivity.this);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(false);
            pDialog.setMessage("Getting Customer Info...");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            HashMap<String,String> map=new HashMap<>();
            map.put("operator",preOptr.getText().toString());
            map.put("mob",dthNum.getText().toString());
            try
            {
                final JSONObject json= HttpConnection.setConnection("https://wallet-host.example/dth_cust",map);
                // A match needs status 1 and a first record whose status is Active, Suspended or
                // the text "null", ignoring case. A record with any other status, for example
                // "Deactive", gives the toast. An empty records array makes getJSONObject(0)
                // throw, which is passed to Utils.failed.
                if (json.optInt("status")==1)
                {
                    // Only the first record is used.
                    final JSONObject data=json.getJSONArray("records").getJSONObject(0);
                    if (data.optString("status").equalsIgnoreCase("Active")||data.optString("status").equalsIgnoreCase("null")||data.optString("status").equalsIgnoreCase("Suspended"))
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                cust.setVisibility(View.VISIBLE);
                                plans.setVisibility(View.VISIBLE);
                                nxt.setVisibility(View.VISIBLE);
                                bal.setVisibility(View.VISIBLE);
                                cusName.setText(data.optString("customerName"));
                                planName.setText(data.optString("planname"));
                                balnce.setText(data.optString("Balance"));
                                nxtDat.setText(data.optString("NextRechargeDate"));
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                Toast.makeText(getApplicationContext(),"Customer Not Found",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                else
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            Toast.makeText(getApplicationContext(),"Customer Not Found",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
            catch (Exception e)
            {
                Utils.failed(DTHActivity.this, pDialog, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
        }
    }
}
