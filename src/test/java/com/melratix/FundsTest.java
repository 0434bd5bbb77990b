/*
 * Drives the wallet-funding screens through their views, then checks what was stored by calling
 * the backend directly with post, so each test covers both what the user sees and what the server
 * kept. Retailers ask for money with a reference number or with a cropped receipt picture.
 * Distributors add bank accounts that the users below them then see, and they approve or reject
 * pending requests before the retailer reads the report. Screen loads and server replies arrive
 * asynchronously, so the tests wait with await and drain the main looper before reading views.
 * Some tests call down() so the backend fails, then check the error that failure() reports.
 */
package com.melratix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.melratix.cropper.CropImageActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics make the bitmap drawn in the receipt test hold real pixels, so its compressed
 * PNG is an image file the cropper can open.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FundsTest extends Screens {

    /**
     * Signs in as retailer 9000000004 and returns the request screen once its bank list has
     * loaded; each request test starts from this state.
     */
    private static RequestMoneyActivty requestScreen() throws Exception {
        signIn("9000000004", "retail@123");
        final RequestMoneyActivty screen = open(RequestMoneyActivty.class);
        final Spinner banks = (Spinner) screen.findViewById(R.id.bank_name);
        // The bank list is filled from a server reply, so the spinner has no adapter until that
        // reply arrives.
        await(() -> banks.getAdapter() != null);
        // Draining the main looper lets the spinner apply its posted selection before
        // getSelectedItem is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("HDFC Bank", banks.getSelectedItem().toString());   // the distributor's bank
        return screen;
    }

    /**
     * Sets a spinner's position, then drains the looper so the screen's selection listener has run
     * (for example, hiding the reference field) before the caller asserts.
     */
    private static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moneyRequestedWithAReference() throws Exception {
        RequestMoneyActivty screen = requestScreen();
        select(screen, R.id.pay_to, 1);   // utility wallet
        // A tap with nothing typed shows that the reference number is checked before the amount.
        screen.findViewById(R.id.req_mny).performClick();
        assertEquals("Enter Reference No.", ((EditText) screen.findViewById(R.id.ref_no)).getError().toString());
        type(screen, R.id.ref_no, "UTR123456");
        screen.findViewById(R.id.req_mny).performClick();
        assertEquals("Enter Amount", ((EditText) screen.findViewById(R.id.amnt)).getError().toString());
        type(screen, R.id.amnt, "2500");
        screen.findViewById(R.id.req_mny).performClick();
        assertEquals("Requested Accepted", sweetText(screen));
        // The pending count for user 3 becomes 1, which shows the request was routed to that
        // approver.
        assertEquals("1", post("/fund", "usr", "3", "type", "count").getString("msg"));
        JSONObject request = post("/fund", "usr", "3", "type", "list").getJSONArray("data").getJSONObject(0);
        assertEquals("UTR123456", request.getString("ref"));
        // Position 1 of the pay-to spinner is stored as wallet "ut", and the amount comes back
        // with two decimals, so 2500 becomes "2500.00".
        assertEquals("ut", request.getString("wallet"));
        assertEquals("2500.00", request.getString("amnt"));
    }

    @Test
    public void moneyRequestedWithAReceiptPicture() throws Exception {
        // The permissions are granted up front so that touching the receipt field goes straight to
        // the cropper instead of asking for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final RequestMoneyActivty screen = requestScreen();
        select(screen, R.id.pay_mode, 1);   // cash deposit: a receipt instead of a reference
        assertEquals(View.GONE, screen.findViewById(R.id.ref_no).getVisibility());
        touch(screen.findViewById(R.id.recipt));
        // The receipt takes two hops: the request screen starts CropImageActivity for a result,
        // and the cropper in turn asks for content with ACTION_GET_CONTENT.
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Robolectric does not start the activity named in a captured intent, so the cropper is
        // built from that intent by hand and set up to the resumed state.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // An 800 by 600 yellow image, written as PNG into the cache directory, gives the cropper a
        // real file to read through a file Uri.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.YELLOW);
        File picture = new File(screen.getCacheDir(), "receipt.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Handing the picked file to the cropper makes it finish with a result whose intent
        // carries the cropped file's location in the "path" extra.
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent cropped = shadowOf(cropper).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // The cropper's result is passed back as the answer to the request screen's own crop
        // request, which closes the chain.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, cropped);
        String name = new File(cropped.getStringExtra("path")).getName();
        // The receipt field shows only the file's name, not its full path.
        assertEquals(name, text(screen, R.id.recipt));

        type(screen, R.id.amnt, "1200");
        screen.findViewById(R.id.req_mny).performClick();
        // A picture request is answered later than a tap, so the success message is awaited
        // instead of read at once.
        await(() -> sweetText(screen).equals("Requested Accepted"));
        JSONObject request = post("/fund", "usr", "3", "type", "list").getJSONArray("data").getJSONObject(0);
        // For a picture request, the stored ref is an image address ending in the uploaded file's
        // name, and is_img is "1" rather than the "0" that reference requests send.
        assertEquals("https://pay-gateway.example/img/" + name, request.getString("ref"));
        assertEquals("1", request.getString("is_img"));
    }

    @Test
    public void refusedCameraAskedForAgain() throws Exception {
        RequestMoneyActivty screen = requestScreen();
        select(screen, R.id.pay_mode, 1);
        // Robolectric reports the permission as refused before; CAMERA was never granted in this
        // test, so touching the receipt must request it again.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        touch(screen.findViewById(R.id.recipt));
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void outOfServiceBankListClosesTheWait() throws Exception {
        signIn("9000000004", "retail@123");
        // The backend is switched to failing before the screen opens, so the first call it makes
        // fails and failure() names the Volley error class.
        down();
        open(RequestMoneyActivty.class);
        assertEquals("com.android.volley.ServerError", failure());
    }

    @Test
    public void newBankListedForTheUsersBelow() throws Exception {
        // The distributor adds the bank; user 4 then sees it in its own bank list.
        signIn("9000000003", "dist@123");
        NewBankActivity add = open(NewBankActivity.class);
        // An empty form is stopped at the account number, the first field checked.
        add.findViewById(R.id.add_bank).performClick();
        assertEquals("Enter Account No.", ((EditText) add.findViewById(R.id.acc_no)).getError().toString());
        type(add, R.id.acc_no, "912010034567");
        type(add, R.id.holder_name, "Divya Mobiles");
        type(add, R.id.bank_name, "Axis Bank");
        type(add, R.id.brnch, "Adyar");
        type(add, R.id.ifsc, "UTIB0000456");
        add.findViewById(R.id.add_bank).performClick();
        assertEquals("Bank Added Successfully!...", sweetText(add));

        signIn("9000000004", "retail@123");
        OurBankActivity banks = open(OurBankActivity.class);
        final LinearLayout cards = (LinearLayout) banks.findViewById(R.id.show_banks);
        // Two cards mean the new bank arrived next to the one already shown, and the new one is
        // listed second.
        await(() -> cards.getChildCount() == 2);
        assertEquals("Axis Bank", ((TextView) cards.getChildAt(1).findViewById(R.id.bank)).getText().toString());
    }

    /**
     * Files a pending request on the backend for usr, to be handled by payee, with a reference
     * built from the amount such as "UTR1000"; it returns the amount unchanged.
     */
    private static String requestFrom(String usr, String payee, String amount, String wallet) throws Exception {
        post("/pay_req", "usr", usr, "payee", payee, "pay_bank", "HDFC Bank", "pay_type", "IMPS/NEFT", "pay_ref", "UTR" + amount,
                "pay_amnt", amount, "is_img", "0", "pay_to", wallet);
        return amount;
    }

    @Test
    public void fundRequestsApprovedOrRejectedThenReported() throws Exception {
        // Two requests go to distributor 3, 1000 on wallet "1" and 700 on wallet "2", so the
        // approval list starts with two rows.
        requestFrom("4", "3", "1000", "1");
        requestFrom("4", "3", "700", "2");
        signIn("9000000003", "dist@123");
        final FundApprovalActivity approvals = open(FundApprovalActivity.class);
        final ListView list = (ListView) approvals.findViewById(R.id.fund_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Tapping a row opens a dialog whose positive button approves the request and whose
        // negative button rejects it.
        tapRow(list, 0);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Request Approved", sweetText(approvals));
        // A handled request leaves the list only after the list reloads, so the new count is
        // awaited.
        await(() -> list.getAdapter().getCount() == 1);
        tapRow(list, 0);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        await(() -> list.getAdapter().getCount() == 0);
        // After the 1000 approval and the 700 rejection, the approver holds 7000.00 in rc_bal, the
        // requester holds 3000.00 there, and the requester's ut_bal stays at 10000.00.
        assertEquals("7000.00", post("/get_bal", "usr", "3").getString("rc_bal"));
        assertEquals("3000.00", post("/get_bal", "usr", "4").getString("rc_bal"));
        assertEquals("10000.00", post("/get_bal", "usr", "4").getString("ut_bal"));
        // With both requests handled, nothing is pending for distributor 3.
        assertEquals("0", post("/fund", "usr", "3", "type", "count").getString("msg"));

        signIn("9000000004", "retail@123");
        FundReportActivity report = open(FundReportActivity.class);
        final ListView rows = (ListView) report.findViewById(R.id.report_list);
        await(() -> rows.getAdapter() != null);
        // The report keeps both outcomes: the approval as "success" in row 0 and the rejection as
        // "failure" in row 1.
        assertEquals("success", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.status)).getText().toString());
        assertEquals("failure", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void approvalRefusedWhenTheApproverIsShort() throws Exception {
        // Retailer 5 asks for 9000, more than the approver's main wallet holds, so the approval
        // must be refused.
        requestFrom("5", "3", "9000", "1");
        signIn("9000000003", "dist@123");
        FundApprovalActivity approvals = open(FundApprovalActivity.class);
        final ListView list = (ListView) approvals.findViewById(R.id.fund_list);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        tapRow(list, 0);
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Insufficient Main Wallet Balance", sweetText(approvals));
        // A refused approval leaves the request pending in the list and the requester's balance at
        // 20.00.
        assertTrue(list.getAdapter().getCount() == 1);
        assertEquals("20.00", post("/get_bal", "usr", "5").getString("rc_bal"));
    }
}
