/*
 * Drives the report, ledger, user-creation, down-line and profile screens under Robolectric
 * against the local test server. Each test seeds that server with form posts, signs in through the
 * base class helper that fills the login preferences, opens a screen, and waits for its adapter or
 * dialog before asserting. Setting the server's "down" flag makes every later request fail. The
 * first test clears the flag before opening the next screen, and the last test leaves it set for
 * its closing failure check.
 */
package com.melratix;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ReportsAndUsersTest extends Screens {

    /**
     * Rows arrive from a network answer on another thread, so this waits until the list has an
     * adapter with exactly count rows. A count that never matches fails the test when the base
     * class's wait times out.
     */
    private static ListView rows(final Activity screen, int id, final int count) {
        final ListView list = (ListView) screen.findViewById(id);
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /**
     * Builds the row from the adapter with no recycled view, so it reads the adapter's current
     * filtered data rather than whatever the list has laid out.
     */
    private static String cell(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Seeds three payments for user id 4: two recharges and one utility bill. The report and
     * ledger tests below expect exactly these.
     */
    private static void payments() throws Exception {
        post("/rechrge", "usr", "4", "num", "9840012345", "optr", "Airtel", "amnt", "199", "op_type", "prepaid", "circle", "Chennai");
        post("/rechrge", "usr", "4", "num", "7000012345", "optr", "Reliance Jio", "amnt", "239", "op_type", "prepaid", "circle", "Mumbai");
        post("/pay_bill", "usr", "4", "num", "0410123456", "optr", "TNEB - Tamil Nadu", "amnt", "1260", "op_type", "eb", "con_num", "9840012345");
    }

    @Test
    public void rechargeAndUtilityReportsWithTheNumberFilter() throws Exception {
        payments();
        signIn("9000000004", "retail@123");
        RechargeReportActivity recharges = open(RechargeReportActivity.class);
        // The two rows are the two recharges posted above, and row 0 is the first one posted, the
        // 199 recharge.
        ListView list = rows(recharges, R.id.report_list, 2);
        assertEquals("Airtel", cell(list, 0, R.id.optr));
        assertEquals("₹ 199.00", cell(list, 0, R.id.amnt));
        // The search box filters the adapter as soon as its text changes, so only the number
        // containing 7000 remains.
        type(recharges, R.id.srch_edt, "7000");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("7000012345", cell(list, 0, R.id.mob_no));
        // With every request failing, pressing search must still hide the progress bar and leave
        // the list visible.
        down();
        recharges.findViewById(R.id.srch).performClick();
        await(() -> recharges.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, recharges.findViewById(R.id.report_list).getVisibility());
        // Clears the flag so that the utility report below can load its row.
        server.backend().set("down", false);

        UtilityReportActivity bills = open(UtilityReportActivity.class);
        list = rows(bills, R.id.report_list, 1);
        assertEquals("TNEB - Tamil Nadu", cell(list, 0, R.id.optr));

        // The second retail account has no posted bills, so the screen shows the no-record dialog
        // instead of rows.
        signIn("9000000005", "retail@123");
        UtilityReportActivity none = open(UtilityReportActivity.class);
        assertTrue(sweetText(none).startsWith("No Record Found between "));
    }

    @Test
    public void walletLedgersListEveryMovement() throws Exception {
        payments();
        // A fund request from user 4 to payee 3 is approved by user 3 through its fund list, which
        // adds the one credit entry the ledger shows.
        post("/pay_req", "usr", "4", "payee", "3", "pay_bank", "HDFC Bank", "pay_type", "IMPS/NEFT", "pay_ref", "UTR9", "pay_amnt", "500",
                "is_img", "0", "pay_to", "1");
        // Takes the id of the first entry in user 3's fund list, which is the request just posted.
        String id = post("/fund", "usr", "3", "type", "list").getJSONArray("data").getJSONObject(0).getString("id");
        post("/fund", "usr", "3", "type", "approve", "id", id);
        signIn("9000000004", "retail@123");
        RechargeTransactionActivity main = open(RechargeTransactionActivity.class);
        // Three rows means the two recharge debits plus the approved credit. The bill goes only to
        // the utility ledger opened below.
        ListView list = rows(main, R.id.report_list, 3);
        assertEquals("Debit", cell(list, 0, R.id.status));
        assertEquals("₹ 199.00", cell(list, 0, R.id.amnt));
        assertEquals("2062.00", cell(list, 2, R.id.extra));
        // Lowercase text still leaves one row whose bank column names the approving distributor,
        // so the filter matches regardless of case.
        type(main, R.id.srch_edt, "credit");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Fund from Divya Distributor", cell(list, 0, R.id.bank));

        UtilityTransactionsActivity utility = open(UtilityTransactionsActivity.class);
        list = rows(utility, R.id.report_list, 1);
        assertEquals("8740.00", cell(list, 0, R.id.extra));
    }

    /**
     * Fills and submits the new-user form, where type is the spinner position. Idling the main
     * looper delivers the spinner selection before the add button is pressed.
     */
    private static NewUserActivity newUser(String name, String mobile, String password, int type) {
        NewUserActivity screen = open(NewUserActivity.class);
        type(screen, R.id.usr_name, name);
        type(screen, R.id.outlet, name + " Store");
        type(screen, R.id.mob_no, mobile);
        type(screen, R.id.passwrd, password);
        ((Spinner) screen.findViewById(R.id.usr_type)).setSelection(type);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        screen.findViewById(R.id.add_usr).performClick();
        return screen;
    }

    @Test
    public void usersCreatedAtTheLevelsBelowCanLogIn() throws Exception {
        signIn("9000000001", "admin@123");
        NewUserActivity empty = open(NewUserActivity.class);
        // An empty form stops at the first check, the name field, before any request is sent.
        empty.findViewById(R.id.add_usr).performClick();
        assertEquals("Enter Full Name", ((EditText) empty.findViewById(R.id.usr_name)).getError().toString());
        // An admin is offered three levels to create.
        assertEquals(3, ((Spinner) empty.findViewById(R.id.usr_type)).getAdapter().getCount());
        String[] mobiles = {"9111100002", "9111100003", "9111100004"};
        for (int type = 0; type < 3; type++) {
            NewUserActivity screen = newUser("User" + type, mobiles[type], "pass" + type, type);
            assertEquals("User Created Successfully!...", sweetText(screen));
            JSONObject login = post("/mob_login", "usr", mobiles[type], "pass", "pass" + type);
            assertEquals(1, login.getInt("success"));
            // The stored level is the spinner position plus two: position 0 gives type 2, and
            // position 2 gives type 4.
            assertEquals(type + 2, login.getInt("usr_type"));
        }
        // A mobile number that is already registered is refused with a message that names the
        // number.
        NewUserActivity taken = newUser("Again", "9000000004", "x", 2);
        assertEquals("Mobile No. 9000000004 is already registered", sweetText(taken));

        signIn("9000000003", "dist@123");
        NewUserActivity distributor = open(NewUserActivity.class);
        // A distributor's spinner offers only one level.
        assertEquals(1, ((Spinner) distributor.findViewById(R.id.usr_type)).getAdapter().getCount());
    }

    @Test
    public void userActionsLeadToTheDownLineAndItsBalances() throws Exception {
        // Creates a second account under user 1 directly on the server, so the admin's list holds
        // two rows.
        post("/user", "type", "create", "usr", "Zara Master", "outlet", "Zara Telecom", "mob_no", "9111100009", "pass", "z",
                "usr_type", "2", "ref", "1");
        signIn("9000000001", "admin@123");
        UserActionActivity users = open(UserActionActivity.class);
        ListView list = rows(users, R.id.usr_list, 2);
        assertEquals("Main Balance : ₹ 20000.00", cell(list, 0, R.id.rc_bal));
        assertEquals("Master Distributor", cell(list, 0, R.id.usr_ype));
        // The lowercase search matches only the account just created.
        type(users, R.id.srch_edt, "zara");
        assertEquals(1, list.getAdapter().getCount());
        // Clearing the search restores both rows before row 0's tree button is tapped.
        type(users, R.id.srch_edt, "");
        list.getAdapter().getView(0, null, list).findViewById(R.id.tree).performClick();
        // The next helper fails unless the tap started the down-line screen, then opens it with
        // that same intent.
        DownLineActivity down = next(users, DownLineActivity.class);
        ListView line = rows(down, R.id.usr_list, 1);
        View divya = line.getAdapter().getView(0, null, line);
        assertEquals("Divya Distributor", ((TextView) divya.findViewById(R.id.usr)).getText().toString());
        divya.findViewById(R.id.get_bal).performClick();
        // The dialog title and message are joined with a newline by sweetText, so this shows both
        // balances on two lines.
        assertEquals("Main Balance : ₹ 8000.00\nUtility Balance : ₹ 8000.00", sweetText(down));
        divya.findViewById(R.id.tree).performClick();
        DownLineActivity retailers = next(down, DownLineActivity.class);
        ListView shops = rows(retailers, R.id.usr_list, 2);
        // The retailers are the bottom level, so their rows hide the tree button.
        assertEquals(View.GONE, shops.getAdapter().getView(0, null, shops).findViewById(R.id.tree).getVisibility());
    }

    @Test
    public void profileUpdatedAndPasswordChanged() throws Exception {
        signIn("9000000004", "retail@123");
        final ProfileActivity profile = open(ProfileActivity.class);
        // The profile loads asynchronously, so this waits for the name before checking other
        // fields.
        await(() -> text(profile, R.id.full_name).equals("Ravi Retailer"));
        assertEquals("ABCDE1234F", text(profile, R.id.pan));
        // A malformed address sets an error on the field and blocks the update.
        type(profile, R.id.mailId, "not-a-mail");
        profile.findViewById(R.id.update).performClick();
        assertEquals("Enter Valid Mail Id", ((EditText) profile.findViewById(R.id.mailId)).getError().toString());
        type(profile, R.id.mailId, "ravi@shop.example");
        type(profile, R.id.cty, "Trichy");
        profile.findViewById(R.id.update).performClick();
        assertEquals("Profile Updated Successfully!...", sweetText(profile));
        // Reopening the screen loads the profile again from the server, which shows that the
        // update was stored.
        final ProfileActivity again = open(ProfileActivity.class);
        await(() -> text(again, R.id.cty).equals("Trichy"));
        assertEquals("ravi@shop.example", text(again, R.id.mailId));

        assertFalse("the password stays on the server", post("/user", "usr", "4", "type", "details").has("passwrd"));

        again.findViewById(R.id.rest_pass).performClick();
        // The password dialog is the most recent dialog shown.
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.curr_pass)).setText("guess");
        ((EditText) reset.findViewById(R.id.new_pass)).setText("fresh@456");
        ((EditText) reset.findViewById(R.id.con_pass)).setText("FRESH@456");
        Button ok = reset.getButton(AlertDialog.BUTTON_POSITIVE);
        // The new and confirm entries differ only in case, so the dialog flags the confirm field
        // without sending anything.
        tap(ok);
        assertEquals("New or Conform password does not match", ((EditText) reset.findViewById(R.id.con_pass)).getError().toString());
        ((EditText) reset.findViewById(R.id.con_pass)).setText("fresh@456");
        tap(ok);
        // Once the entries match, the request goes out and the server rejects the wrong current
        // password.
        assertEquals("Current Password does not match", sweetText(again));
        // Dismisses the error dialog so that the reset dialog can be opened again.
        confirm(again);
        again.findViewById(R.id.rest_pass).performClick();
        reset = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) reset.findViewById(R.id.curr_pass)).setText("retail@123");
        ((EditText) reset.findViewById(R.id.new_pass)).setText("fresh@456");
        ((EditText) reset.findViewById(R.id.con_pass)).setText("fresh@456");
        tap(reset.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Password Changed Successfully. Login Again!...", sweetText(again));
        confirm(again);
        // Confirming the success dialog starts the login screen.
        assertEquals(".LoginActivity", started(again));
        // After the change, the old password fails and the new one succeeds.
        assertEquals(0, post("/mob_login", "usr", "9000000004", "pass", "retail@123").getInt("success"));
        assertEquals(1, post("/mob_login", "usr", "9000000004", "pass", "fresh@456").getInt("success"));

        // With the server down, opening the profile must end with the progress dialog closed and a
        // toast explaining the failure.
        down();
        open(ProfileActivity.class);
        failure();
    }
}
