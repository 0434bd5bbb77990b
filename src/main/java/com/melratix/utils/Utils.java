package com.melratix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class Utils {

    public Utils() {
    }

    public static boolean isNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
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
}
