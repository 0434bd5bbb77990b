/*
 * Keeps login and user-identity values in the private preferences file "shared". The constructor
 * assigns the static field shared, so a Pref must be built before any getter is used, and every
 * instance then reads and writes the same file. Each setter opens an editor and commits one key.
 * Getters fall back to "", false or 0 when a key was never stored.
 */
package com.melratix.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    public static final String SHARED = "shared";

    /**
     * Static, so constructing a new Pref rebinds this field for all instances. The file name is
     * constant, so they still point at the same data.
     */
    public static SharedPreferences shared;

    public static final String LOGIN = "login";


    /**
     * Static and replaced by a fresh editor on every setter call.
     */
    public static SharedPreferences.Editor editor;
    /**
     * An instance field, not final, unlike the other keys.
     */
    public String VERSION = "version";
    /**
     * These strings, spaces included, are the literal stored keys. Changing one makes values saved
     * under the old key unreadable.
     */
    public static final String USRNAME = "User Name";
    public static final String USRID = "user id";
    public static final String ADMID = "admin id";
    public static final String MASTID = "master id";
    public static final String DISTID = "distributor id";
    public static final String CREATEID = "created by id";
    public static final String USRTYPE = "user Type";

    public Pref(Context context) {

        shared = context.getSharedPreferences(SHARED, Context.MODE_PRIVATE);
    }

    public void setVersion(boolean login) {
        editor = shared.edit();
        // commit writes to disk synchronously on the calling thread before it returns.
        editor.putBoolean(VERSION, login).commit();
    }

    public boolean getVersion() {
        return shared.getBoolean(VERSION, false);
    }


    public void setUsrName(String value) {
        editor = shared.edit();
        editor.putString(USRNAME, value).commit();
    }

    public String getUsrName() {
        return shared.getString(USRNAME, "");
    }

    public void setLogin(boolean value) {
        editor = shared.edit();
        editor.putBoolean(LOGIN, value).commit();
    }

    public boolean getLogin() {
        // Reports logged-out until setLogin(true) has been committed.
        return shared.getBoolean(LOGIN, false);
    }

    public void setUsrId(String value) {
        editor = shared.edit();
        editor.putString(USRID, value).commit();
    }

    public String getUsrId() {
        return shared.getString(USRID, "");
    }

    public void setAdmId(String value) {
        editor = shared.edit();
        editor.putString(ADMID, value).commit();
    }

    public String getAdmId() {
        return shared.getString(ADMID, "");
    }

    public void setMastId(String value) {
        editor = shared.edit();
        editor.putString(MASTID, value).commit();
    }

    public String getMastId() {
        return shared.getString(MASTID, "");
    }

    public void setDistId(String value) {
        editor = shared.edit();
        editor.putString(DISTID, value).commit();
    }

    /**
     * Reads the same DISTID key that setDistId writes.
     */
    public String getDIstId() {
        return shared.getString(DISTID, "");
    }


    public void setCreateId(String value) {
        editor = shared.edit();
        editor.putString(CREATEID, value).commit();
    }

    public String getCreateId() {
        return shared.getString(CREATEID, "");
    }


    public void setUsrType(int value) {
        editor = shared.edit();
        editor.putInt(USRTYPE, value).commit();
    }

    public int getUsrType() {
        // Returns 0 when no type has been stored.
        return shared.getInt(USRTYPE, 0);
    }
}
