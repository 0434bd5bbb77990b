/*
 * Logs in through the login form and checks three things: which dashboard each account type opens,
 * what is saved as the user id, and which form errors stop the attempt.
 */
package com.melratix;

import android.widget.EditText;

import com.melratix.utils.Pref;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LoginTest extends Screens {

    /**
     * Opens a fresh login screen on each call, so an error from an earlier attempt does not carry
     * over.
     */
    private LoginActivity login(String mobile, String password) {
        LoginActivity screen = open(LoginActivity.class);
        type(screen, R.id.usr_name, mobile);
        type(screen, R.id.passwrd, password);
        screen.findViewById(R.id.sign_in).performClick();
        return screen;
    }

    @Test
    public void eachUserTypeOpensItsDashboard() throws Exception {
        // Each row holds the mobile number, the password and the dashboard that account type must
        // open.
        String[][] users = {{"9000000004", "retail@123", "MainActivity"}, {"9000000003", "dist@123", "DistributorActivity"},
                {"9000000002", "master@123", "MasterDistributorActivity"}, {"9000000001", "admin@123", "AdminActivity"}};
        for (String[] user : users) {
            LoginActivity screen = login(user[0], user[1]);
            assertEquals("Welcome to Topup Service", sweetText(screen));
            confirm(screen);
            assertEquals("." + user[2], started(screen));
            // The saved user id is the mobile number's last digit, so "9000000004" gives "4".
            assertEquals(user[0].substring(9), new Pref(screen).getUsrId());
        }
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity screen = login("9000000004", "wrong");
        assertEquals("User Name or Password wrong", sweetText(screen));
        confirm(screen);
        assertNull(started(screen));
        // A refused login saves no user id, and Pref then reads it as "".
        assertEquals("", new Pref(screen).getUsrId());
    }

    @Test
    public void formErrorsStopTheLogin() {
        LoginActivity screen = login("", "x");
        assertEquals("Enter Mobile No.", ((EditText) screen.findViewById(R.id.usr_name)).getError().toString());
        screen = login("98765", "x");
        assertEquals("Enter valid Mobile No.", ((EditText) screen.findViewById(R.id.usr_name)).getError().toString());
        screen = login("9000000004", "");
        assertEquals("Enter Password", ((EditText) screen.findViewById(R.id.passwrd)).getError().toString());
    }
}
