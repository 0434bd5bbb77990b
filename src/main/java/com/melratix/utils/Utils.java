/*
 * Static helpers shared across the app. They check connectivity, show short and long toasts,
 * create one Volley request queue on first use, and report a failed background request on the UI
 * thread.
 */
package com.melratix.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class Utils {

    /**
     * Created lazily on the first requestQueue call and kept for the life of the process.
     */
    private static RequestQueue requestQueue;

    public Utils() {
    }

    public static boolean isNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // True while a network is connected or still connecting, and false when there is no active
        // network.
        return (info != null && info.isConnectedOrConnecting());
    }

    public static void smallToast(Context context, String value) {
        Toast.makeText(context, value, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String value) {
        Toast.makeText(context, value, Toast.LENGTH_LONG).show();
    }

    public static void netwrk(Context context){
        Toast.makeText(context, "Please check your network connection & try again !...", Toast.LENGTH_SHORT).show();
    }

    // one queue for the whole app: its worker threads are started once, not on every request
    public static synchronized RequestQueue requestQueue(Context context) {
        // The synchronized method keeps two threads from creating two queues. The application
        // context stops the queue from holding on to the activity that asked first.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        return requestQueue;
    }

    // a request made off the screen's thread failed: close its progress dialog and say why
    public static void failed(final Activity activity, final Dialog dialog, final Exception e) {
        // dismiss and Toast must run on the UI thread. runOnUiThread runs at once if the caller is
        // already on that thread, and otherwise posts the work to it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                smallToast(activity, e.toString());
            }
        });
    }
}
