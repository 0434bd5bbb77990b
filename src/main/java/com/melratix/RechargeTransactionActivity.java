/*
 * Fetches a date-ranged report from Php.reports and shows it in a list that can be filtered by
 * text. Two read-only fields hold the from and to dates; each is filled through a DatePickerDialog
 * whose result onDateSet routes by the mode field. The search icon reruns getTransactions with the
 * current dates. type() and show(JSONArray) are the hooks a subclass changes: FundReportActivity
 * returns fund and builds its rows with a FundAdapter, while this class asks for rc_trans and uses
 * RCAdapter. getTransactions clears mList before calling show, so show only appends.
 */
package com.melratix;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.melratix.adapter.RCAdapter;
import com.melratix.list.DigitalList;
import com.melratix.utils.Php;
import com.melratix.utils.Pref;
import com.melratix.utils.Utils;

import io.pcyan.sweetdialog.SweetDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

// ledger of the main (recharge) wallet between two dates
public class RechargeTransactionActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener {
    private ArrayList<DigitalList> mList;
    private EditText srchEdt, frm, to;
    private ImageView back, clr, srch;
    private ListView reportList;
    private ProgressBar progressBar;
    private RCAdapter adapter;
    /**
     * Today's date from onCreate, used as the initial selection of every picker; month is
     * zero-based, as Calendar gives it.
     */
    private int year, month, day;
    /**
     * Which field the next onDateSet writes, frm or to; it is set on touch just before the picker
     * opens.
     */
    private String mode = "";
    private Pref pref;

    /**
     * Sent as the type field of the report request; a subclass overrides it to ask for another
     * report.
     */
    protected String type() {
        return "rc_trans";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pref = new Pref(this);
        setContentView(R.layout.activity_recharge_report);
        mList = new ArrayList<>();
        back = (ImageView) findViewById(R.id.back);
        clr = (ImageView) findViewById(R.id.clr);
        srch = (ImageView) findViewById(R.id.srch);
        srchEdt = (EditText) findViewById(R.id.srch_edt);
        reportList = (ListView) findViewById(R.id.report_list);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        frm = (EditText) findViewById(R.id.frm);
        to = (EditText) findViewById(R.id.to);
        Calendar cal = Calendar.getInstance();
        year = cal.get(Calendar.YEAR);
        month = cal.get(Calendar.MONTH);
        day = cal.get(Calendar.DAY_OF_MONTH);
        // Dates are written as year-month-day without zero padding, with the month shifted up from
        // Calendar's zero-based value; for example, MONTH 0 and day 7 give a text ending in -1-7.
        frm.setText(year + "-" + (month + 1) + "-" + day);
        to.setText(year + "-" + (month + 1) + "-" + day);
        // TYPE_NULL keeps the keyboard from editing the dates, so they change only through the
        // picker.
        frm.setInputType(InputType.TYPE_NULL);
        to.setInputType(InputType.TYPE_NULL);
        View.OnTouchListener pickDate = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Any view other than frm is treated as to, since only these two fields get
                    // this listener.
                    mode = v.getId() == R.id.frm ? "frm" : "to";
                    new DatePickerDialog(RechargeTransactionActivity.this, RechargeTransactionActivity.this, year, month, day).show();
                }
                // Returning false lets the EditText still process the touch as usual.
                return false;
            }
        };
        frm.setOnTouchListener(pickDate);
        to.setOnTouchListener(pickDate);
        srchEdt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is set only by this class's show; when a subclass's show builds its own
                // adapter, this stays null and the text filters nothing.
                if (adapter != null)
                    adapter.filter(srchEdt.getText().toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        srch.setOnClickListener(this);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                srchEdt.setText("");
            }
        });
        // The first report uses today for both ends of the range.
        if (Utils.isNetwork(this))
            getTransactions();
        else
            Utils.netwrk(this);
    }

    // lists the server's rows; FundReportActivity lists fund requests instead
    protected void show(JSONArray jsonArr) throws Exception {
        // Rows are appended, because getTransactions clears mList first; each row takes desc,
        // type, ref, dat, amnt, bal and stat, in that order.
        for (int i = 0; i < jsonArr.length(); i++) {
            JSONObject json = jsonArr.getJSONObject(i);
            mList.add(new DigitalList(json.optString("desc"), json.optString("type"), json.optString("ref"),
                    json.optString("dat"), json.optString("amnt"), json.optString("bal"), json.optString("stat")));
        }
        // A new RCAdapter is set on every load.
        adapter = new RCAdapter(this, mList);
        reportList.setAdapter(adapter);
    }

    private void getTransactions() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Php.reports, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                // Both handlers undo what onClick did before the request, showing the list again
                // and hiding the spinner.
                reportList.setVisibility(View.VISIBLE);
                mList.clear();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getInt throws when success is absent or not a number, and that lands in the
                    // catch as a toast.
                    if (jsonObj.getInt("success") == 1) {
                        show(jsonObj.getJSONArray("data"));
                    } else {
                        SweetDialog.build().setCancelAble(false)
                                .autoCancel(true).setContent(jsonObj.optString("msg"))
                                .setOnConfirmListener(new SweetDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetDialog sweetDialog) {
                                    }
                                }).showDialog(getSupportFragmentManager(), "normal_dialog");
                    }
                } catch (Exception e) {
                    // mList was cleared before parsing, so the current adapter, if any, is asked
                    // to redraw before the error is shown.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    Utils.smallToast(RechargeTransactionActivity.this, e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                reportList.setVisibility(View.VISIBLE);
                Utils.smallToast(RechargeTransactionActivity.this, error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("usr", pref.getUsrId());
                // The dates are read when Volley builds the body, so the texts current at that
                // moment are sent.
                params.put("frm", frm.getText().toString());
                params.put("to", to.getText().toString());
                // The user type from Pref is sent as a string, together with the report type from
                // type().
                params.put("usr_type", String.valueOf(pref.getUsrType()));
                params.put("type", type());
                return params;
            }
        };
        Utils.requestQueue(this).add(stringRequest);
    }

    /**
     * The parameters shadow the year, month and day fields, so choosing a date leaves the picker's
     * starting date at today; monthOfYear is zero-based and is shifted by one, as in onCreate.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        (mode.equalsIgnoreCase("frm") ? frm : to).setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
    }

    @Override
    public void onClick(View view) {
        // Only srch is handled; the list is hidden and the spinner shown until one of the
        // request's handlers restores them.
        if (view.getId() == R.id.srch) {
            progressBar.setVisibility(View.VISIBLE);
            reportList.setVisibility(View.GONE);
            getTransactions();
        }
    }
}
