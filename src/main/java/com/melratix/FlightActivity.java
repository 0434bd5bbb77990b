/*
 * Displays the flight layout; the activity sets its content view and adds no behaviour.
 */
package com.melratix;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class FlightActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight);
    }
}
