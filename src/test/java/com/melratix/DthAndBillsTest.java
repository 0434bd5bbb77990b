/*
 * Robolectric tests of the DTH, postpaid, landline and electricity payment screens. Each test
 * signs in as a retailer and picks an operator or board from a grid picker whose result is handed
 * back to the screen. It then either types the number and amount or fetches a bill, and some tests
 * go on to pay and check the message shown, the balance on the server and the recent-payments
 * list. The DTH test also browses the plan tabs and takes its amount from a chosen pack, while two
 * tests stop at an unknown subscriber or consumer.
 */
package com.melratix;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DthAndBillsTest extends Screens {

    /** The picker the screen opened for a result: choose the operator in grid cell `cell` and hand the answer back. */
    private static String pick(Activity screen, Class<? extends Activity> picker, int cell) {
        // Reads the intent the screen started for a result and fails unless it targets the
        // expected picker class.
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(picker.getName(), open.getComponent().getClassName());
        Activity grid = Robolectric.buildActivity(picker, open).setup().get();
        final GridView operators = (GridView) grid.findViewById(R.id.pre_paid_list);
        await(() -> operators.getAdapter() != null);
        View chosen = tapRow(operators, cell);
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        // Returns the label of the tapped cell, so tests can check that the screen shows the same
        // operator.
        return ((TextView) chosen.findViewById(R.id.op_name)).getText().toString();
    }

    private static void refillsFromRecent(final Activity screen, int listId, String number, String amount) {
        final LinearLayout recent = (LinearLayout) screen.findViewById(listId);
        // Waits until the recent list holds exactly the one payment just made.
        await(() -> recent.getChildCount() == 1);
        assertEquals(number, ((TextView) recent.getChildAt(0).findViewById(R.id.rc_num)).getText().toString());
        // Tapping repeat refills the form, with amounts given two decimals, so a typed 450 comes
        // back as 450.00.
        recent.getChildAt(0).findViewById(R.id.repeat).performClick();
        assertEquals(number, text(screen, R.id.dth_num));
        assertEquals(amount, text(screen, R.id.dth_amnt));
    }

    @Test
    public void dthRechargeWithSubscriberLookupAndPlans() throws Exception {
        signIn("9000000004", "retail@123");
        final DTHActivity screen = open(DTHActivity.class);
        assertEquals("TATA SKY", pick(screen, DTHOperatorActivity.class, 3));
        assertEquals("TATA SKY", text(screen, R.id.pre_optr));
        type(screen, R.id.dth_num, "1012345678");
        // Typing the number starts a subscriber lookup whose answer fills in the customer name and
        // plan and shows the customer panel.
        await(() -> text(screen, R.id.cus_name).equals("Kavitha Raman"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cust).getVisibility());
        assertEquals("Hindi Basic", text(screen, R.id.plan_name));

        screen.findViewById(R.id.plan).performClick();
        Intent open = shadowOf(screen).getNextStartedActivityForResult().intent;
        BrowseDTHPlanActivity browser = Robolectric.buildActivity(BrowseDTHPlanActivity.class, open).setup().get();
        // Expected pack amounts for each plan tab, in tab order, with two packs per tab.
        String[][] packs = {{"249", "299"}, {"720", "990"}, {"1400", "1900"}, {"2700", "3200"}};
        for (int i = 0; i < packs.length; i++) {
            RecyclerView.Adapter<?> tab = PrepaidTest.tab(browser, i);
            assertEquals(packs[i].length, tab.getItemCount());
            for (int j = 0; j < packs[i].length; j++)
                assertEquals("tab " + i, packs[i][j], PrepaidTest.row(tab, j, R.id.amnt, false));
        }
        // Passing true taps the row: the first pack of tab 2 sets the amount to 1400.
        PrepaidTest.row(PrepaidTest.tab(browser, 2), 0, R.id.amnt, true);
        shadowOf(screen).receiveResult(open, Activity.RESULT_OK, shadowOf(browser).getResultIntent());
        assertEquals("1400", text(screen, R.id.dth_amnt));

        screen.findViewById(R.id.dth_rc).performClick();
        assertTrue(sweetText(screen).startsWith("Recharge of Rs 1400.00 for 1012345678 is successful"));
        // 2000 less the 1400 recharge leaves 600.00 on the main balance.
        assertEquals("600.00", post("/get_bal", "usr", "4").getString("rc_bal"));
        refillsFromRecent(screen, R.id.dth_recent, "1012345678", "1400.00");
    }

    @Test
    public void unknownSubscriberIsNotFound() throws Exception {
        signIn("9000000004", "retail@123");
        DTHActivity screen = open(DTHActivity.class);
        pick(screen, DTHOperatorActivity.class, 1);   // DISH TV: 11 digits
        type(screen, R.id.dth_num, "99999999999");
        // An unknown number gives only a toast, and the customer panel stays hidden.
        await(() -> "Customer Not Found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.cust).getVisibility());
    }

    @Test
    public void postpaidBillPaid() throws Exception {
        signIn("9000000004", "retail@123");
        PostpaidActivity screen = open(PostpaidActivity.class);
        screen.findViewById(R.id.dth_rc).performClick();
        // Paying before choosing an operator puts an error on the operator field.
        assertEquals("Select Postpaid Operator", ((EditText) screen.findViewById(R.id.pre_optr)).getError().toString());
        assertEquals("Airtel Postpaid", pick(screen, PostpaidOperatorActivity.class, 0));
        type(screen, R.id.dth_num, "9840098400");
        type(screen, R.id.dth_amnt, "450");
        screen.findViewById(R.id.dth_rc).performClick();
        assertTrue(sweetText(screen).startsWith("Recharge of Rs 450.00 for 9840098400 is successful"));
        // The bill is taken from the main balance: 2000 less 450 is 1550.00.
        assertEquals("1550.00", post("/get_bal", "usr", "4").getString("rc_bal"));
        refillsFromRecent(screen, R.id.dth_recent, "9840098400", "450.00");
    }

    @Test
    public void landlineFieldsFollowTheOperator() throws Exception {
        signIn("9000000004", "retail@123");
        final LandLineActivity screen = open(LandLineActivity.class);
        assertEquals("MTNL-Delhi Telephone", pick(screen, LandLineOperatorActivity.class, 2));
        // This operator needs its bill fetched, and the pay button stays hidden until the fetch
        // fills in the amount.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fetch_bill).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.dth_rc).getVisibility());
        type(screen, R.id.dth_num, "1123456789");
        type(screen, R.id.acc_num, "ACC77");
        type(screen, R.id.con_mob_no, "9840012345");
        screen.findViewById(R.id.fetch_bill).performClick();
        await(() -> text(screen, R.id.dth_amnt).equals("845.00"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dth_rc).getVisibility());
        screen.findViewById(R.id.dth_rc).performClick();
        assertEquals("Request Accepted. Your bill processed within 2 days.", sweetText(screen));
        // Bill payments come from the utility balance: 10000 less 845 is 9155.00.
        assertEquals("9155.00", post("/get_bal", "usr", "4").getString("ut_bal"));
        refillsFromRecent(screen, R.id.dth_recent, "1123456789", "845.00");

        // Touching the operator field reopens the picker for a second operator.
        touch(screen.findViewById(R.id.pre_optr));
        assertEquals("BSNL Telephone", pick(screen, LandLineOperatorActivity.class, 1));
        // This operator shows the connection field and no fetch button, so the amount is typed by
        // hand, and 300 more leaves 8855.00.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.conn).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.fetch_bill).getVisibility());
        type(screen, R.id.dth_num, "0442345678");
        type(screen, R.id.dth_amnt, "300");
        screen.findViewById(R.id.dth_rc).performClick();
        confirm(screen);
        assertEquals("8855.00", post("/get_bal", "usr", "4").getString("ut_bal"));
    }

    @Test
    public void electricityBillFetchedAndPaid() throws Exception {
        signIn("9000000004", "retail@123");
        final EBBillActivity screen = open(EBBillActivity.class);
        assertEquals("TNEB - Tamil Nadu", pick(screen, EBBoardActivity.class, 0));
        type(screen, R.id.dth_num, "0410123456");
        type(screen, R.id.con_num, "98400");
        screen.findViewById(R.id.fetch_bill).performClick();
        // A five-digit consumer mobile number is refused on its field before any fetch is made.
        assertEquals("Enter Valid Consumer Mobile Number", ((EditText) screen.findViewById(R.id.con_num)).getError().toString());
        type(screen, R.id.con_num, "9840012345");
        screen.findViewById(R.id.fetch_bill).performClick();
        // The fetch fills in the consumer name, the amount and the due date, and shows the pay
        // button.
        await(() -> text(screen, R.id.con_name).equals("Lakshmi Narayanan"));
        assertEquals("1260.00", text(screen, R.id.dth_amnt));
        assertEquals("2026-12-17", text(screen, R.id.bill_due));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dth_rc).getVisibility());
        screen.findViewById(R.id.dth_rc).performClick();
        assertEquals("Request Accepted. Your bill processed within 2 Hrs.", sweetText(screen));
        // 10000 less 1260 leaves 8740.00 on the utility balance.
        assertEquals("8740.00", post("/get_bal", "usr", "4").getString("ut_bal"));
        refillsFromRecent(screen, R.id.dth_recent, "0410123456", "1260.00");
    }

    @Test
    public void unknownConsumerGetsTheServersError() throws Exception {
        signIn("9000000004", "retail@123");
        EBBillActivity screen = open(EBBillActivity.class);
        pick(screen, EBBoardActivity.class, 1);
        type(screen, R.id.dth_num, "123");
        type(screen, R.id.con_num, "9840012345");
        screen.findViewById(R.id.fetch_bill).performClick();
        // The server's error text is shown as it stands, and the pay button stays hidden.
        assertEquals("Invalid Consumer Number 123", sweetText(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.dth_rc).getVisibility());
    }
}
