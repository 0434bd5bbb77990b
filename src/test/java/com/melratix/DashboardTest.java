/*
 * Robolectric tests of the two home screens, the retailer's and the admin's: what they show once
 * balances load, which screen each tile opens and how server flags change that. Some tests first
 * set backend values with server.backend().set, then sign in and open the screen, so the screen
 * reads those values as it starts. Other tests cover the session: logging out, a failed session
 * check and whether pausing and resuming adds Volley dispatcher threads.
 */
package com.melratix;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.melratix.utils.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DashboardTest extends Screens {

    /** Taps each tile and opens the screen it starts, as the user would. */
    private void tilesOpenTheirScreens(Activity dashboard, Object[][] tiles) {
        // Each tile is a pair of a view id and the expected activity class; setting up the opened
        // screen from the tile's own intent makes a crash on launch fail the test too.
        for (Object[] tile : tiles) {
            dashboard.findViewById((Integer) tile[0]).performClick();
            Intent intent = shadowOf(dashboard).getNextStartedActivity();
            assertNotNull("tile " + tile[1], intent);
            assertEquals(((Class<?>) tile[1]).getName(), intent.getComponent().getClassName());
            Activity opened = Robolectric.buildActivity(((Class<?>) tile[1]).asSubclass(Activity.class), intent).setup().get();
            while (shadowOf(opened).getNextStartedActivity() != null)
                ;   // the pickers some screens open at once
        }
    }

    @Test
    public void retailerSeesNameBalancesAndEveryTile() throws Exception {
        signIn("9000000004", "retail@123");
        final MainActivity screen = open(MainActivity.class);
        // The checks below run only once the main balance has loaded.
        await(() -> text(screen, R.id.rc_bal).contains("2000.00"));
        assertEquals("Ravi Retailer", text(screen, R.id.usr_name));
        // Each balance label puts its title and its amount on two lines.
        assertEquals("Main Balance \n₹ 2000.00", text(screen, R.id.rc_bal));
        assertEquals("Utility Balance \n₹ 10000.00", text(screen, R.id.ut_bal));
        // ShadowDialog.getLatestDialog returns null when no dialog has been shown.
        assertNull("no update dialog while the versions agree", ShadowDialog.getLatestDialog());
        // Four tiles share one target screen, and each is still clicked and opened on its own.
        tilesOpenTheirScreens(screen, new Object[][]{{R.id.pre_paid, PrepaidActivity.class}, {R.id.dth, DTHActivity.class},
                {R.id.data_card, DataCardActivity.class}, {R.id.post_paid, PostpaidActivity.class}, {R.id.landline, LandLineActivity.class},
                {R.id.eb, EBBillActivity.class}, {R.id.rc_report, RechargeReportActivity.class}, {R.id.ut_report, UtilityReportActivity.class},
                {R.id.add_mny, RequestMoneyActivty.class}, {R.id.rc_trans, RechargeTransactionActivity.class},
                {R.id.ut_trans, UtilityTransactionsActivity.class}, {R.id.fund_history, FundReportActivity.class},
                {R.id.profile, ProfileActivity.class}, {R.id.mny_report, MoneyTransferReport.class}, {R.id.our_bank, OurBankActivity.class},
                {R.id.bus_booking, BusBookingActivity.class}, {R.id.book_report, BusBookingHistory.class},
                {R.id.train_booking, FlightActivity.class}, {R.id.flight_booking, FlightActivity.class},
                {R.id.dth_booking, FlightActivity.class}, {R.id.sim_activation, FlightActivity.class}});

        screen.findViewById(R.id.mny_transfer).performClick();
        // This tile starts its screen only later, so the test waits for the start before reading
        // it.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent transfer = shadowOf(screen).getNextStartedActivity();
        assertEquals(MoneyTransferActivity.class.getName(), transfer.getComponent().getClassName());
        // The transfer screen is told which api to use through an extra.
        assertEquals("pay2All", transfer.getStringExtra("api"));

        screen.findViewById(R.id.cus_care).performClick();
        Intent chat = shadowOf(screen).getNextStartedActivity();
        // The customer care tile starts an intent whose data is a chat link with a fixed phone
        // number.
        assertEquals("https://api.whatsapp.com/send?phone=919876500000", chat.getData().toString());
    }

    @Test
    public void moneyTransferOffShowsMaintenance() throws Exception {
        // With money_transfer set to 0 the tile shows a maintenance message and starts nothing.
        server.backend().set("money_transfer", "0");
        signIn("9000000004", "retail@123");
        MainActivity screen = open(MainActivity.class);
        screen.findViewById(R.id.mny_transfer).performClick();
        assertTrue(sweetText(screen).startsWith("Due to Server Maintenance Money Transfer has been temporary stopped"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        signIn("9000000004", "retail@123");
        MainActivity screen = open(MainActivity.class);
        screen.findViewById(R.id.log_out).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only the dialog's positive button logs out; started gives the short name of the screen
        // started next.
        tap(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(".LoginActivity", started(screen));
        assertTrue(screen.isFinishing());
        // Logging out leaves the stored user id empty.
        assertEquals("", new Pref(screen).getUsrId());
    }

    @Test
    public void newVersionAsksForTheUpdate() throws Exception {
        // A server version the app does not match makes the screen offer the update in a dialog.
        server.backend().set("version", "2.0");
        signIn("9000000004", "retail@123");
        MainActivity screen = open(MainActivity.class);
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New Version of activepay Available.Download it?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void failedSessionCheckLogsOut() throws Exception {
        // With services off the session check fails: the admin screen reports an invalid user, and
        // its confirm leads back to login with the id cleared.
        server.backend().set("services", false);
        signIn("9000000001", "admin@123");
        AdminActivity screen = open(AdminActivity.class);
        assertEquals("Invalid User. Try again!", sweetText(screen));
        confirm(screen);
        assertEquals(".LoginActivity", started(screen));
        assertEquals("", new Pref(screen).getUsrId());

        // Services are switched back on first, so in the second case only the unknown user id
        // makes the check fail.
        server.backend().set("services", true);
        signIn("9000000004", "retail@123");
        new Pref(screen).setUsrId("99");   // a user the server no longer has
        MainActivity removed = open(MainActivity.class);
        assertEquals("Invalid User. Try again!", sweetText(removed));
    }

    /**
     * Counts the live threads in the JVM that are Volley network or cache dispatchers.
     */
    private static int volleyThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher)
                count++;
        return count;
    }

    @Test
    public void resumingAgainStartsNoMoreRequestThreads() throws Exception {
        signIn("9000000001", "admin@123");
        ActivityController<AdminActivity> screen = Robolectric.buildActivity(AdminActivity.class).setup();
        // Counted after the first setup, so only threads added by later resumes would change it;
        // three pause and resume rounds must add none.
        int threads = volleyThreads();
        for (int i = 0; i < 3; i++)
            screen.pause().resume();
        assertEquals(threads, volleyThreads());
    }

    @Test
    public void adminSeesPendingRequestsAndEveryTile() throws Exception {
        // A pending payment request for the admin is filed first, so the admin's pending count
        // shows 1.
        post("/pay_req", "usr", "2", "payee", "1", "pay_bank", "State Bank of India", "pay_type", "IMPS/NEFT", "pay_ref", "UTR1",
                "pay_amnt", "500", "is_img", "0", "pay_to", "1");
        signIn("9000000001", "admin@123");
        final AdminActivity screen = open(AdminActivity.class);
        // Waits for the pending count and the admin's balance before the name is checked.
        await(() -> text(screen, R.id.fund_cnt).equals("1"));
        await(() -> text(screen, R.id.rc_bal).contains("100000.00"));
        assertEquals("Asha Admin", text(screen, R.id.usr_name));
        tilesOpenTheirScreens(screen, new Object[][]{{R.id.new_bank, NewBankActivity.class}, {R.id.new_usr, NewUserActivity.class},
                {R.id.usr_action, UserActionActivity.class}, {R.id.fund_approve, FundApprovalActivity.class},
                {R.id.fund_history, FundReportActivity.class}, {R.id.rc_trans, RechargeTransactionActivity.class},
                {R.id.ut_trans, UtilityTransactionsActivity.class}, {R.id.mny_report, MoneyTransferReport.class},
                {R.id.book_report, BusBookingHistory.class}, {R.id.ut_report, UtilityReportActivity.class}});
    }
}
