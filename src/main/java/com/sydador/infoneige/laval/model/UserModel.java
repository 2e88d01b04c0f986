/*
 * Stores per-device user state through static reads and writes against the default
 * SharedPreferences. This covers the signed-in user key, the parked road side ID, a registration
 * ID and whether it was saved on the server, and one-way flags for terms, the tutorial and first
 * parking. Every getter supplies a default, so a fresh install reads as signed out, not parked and
 * still awaiting first parking. Writes use apply. The version helpers read the installed package
 * info rather than preferences.
 */
package com.sydador.infoneige.laval.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.preference.PreferenceManager;

public class UserModel {

    /**
     * These strings are the stored keys, and changing one orphans values already saved. The parked
     * key is stored as PARKED_ROAD_ID_KEY even though the constant name differs.
     */
    private static String USER_KEY = "USER_KEY";
    private static String REG_ID_KEY = "REG_ID_KEY";
    private static String PARKED_ROADSIDE_ID_KEY = "PARKED_ROAD_ID_KEY";
    private static String SAVED_REG_ID_ON_SERVER_KEY = "SAVED_REG_ID_ON_SERVER_KEY";
    public static String PROPERTY_APP_VERSION = "APP_VERSION_KEY";
    private static String ACCEPTED_TERMS_AND_AGREEMENTS = "ACCEPTED_TERMS_AND_AGREEMENTS";
    private static String TUTORIAL_COMPLETED = "TUTORIAL_COMPLETED";
    private static String IS_FIRST_PARKING = "IS_FIRST_PARKING";

    /**
     * Same test as hasUserKey: signed in means the stored key is non-empty, so storing an empty
     * string signs the user out.
     */
    public static boolean isUserSignedIn(Context context) {
        return !getUserKey(context).isEmpty();
    }

    public static boolean hasUserKey(Context context) {
        return !getUserKey(context).isEmpty();
    }

    public static String getUserKey(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(USER_KEY, "");
    }

    public static void setUserKey(Context context, String firebaseUID) {
        Log.d("UserModel", "setUserKey:: userKey : "+firebaseUID);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_KEY, firebaseUID);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // read right after sees the new key.
        editor.apply();
    }

    public static String getParkedRoadSideID(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(PARKED_ROADSIDE_ID_KEY, "");
    }

    public static void setParkedRoadSideID(Context context, String roadSideID) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PARKED_ROADSIDE_ID_KEY, roadSideID);
        editor.apply();
    }

    /**
     * Stores an empty string rather than removing the key, which isUserParked treats the same as
     * never parked.
     */
    public static void resetParkedRoadSideID(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PARKED_ROADSIDE_ID_KEY, "");
        editor.apply();
    }

    public static boolean isUserParked(Context context) {
        return !getParkedRoadSideID(context).isEmpty();
    }

    public static boolean hasRegistrationID(Context context) {
        return !getRegistrationID(context).isEmpty();
    }

    public static String getRegistrationID(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(REG_ID_KEY, "");
    }

    public static void setRegistrationID(Context context, String registrationID) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(REG_ID_KEY, registrationID);
        editor.apply();
    }

    /**
     * Defaults to false, so a registration ID counts as unsent until
     * setSavedRegistrationIDOnServer(true) is called.
     */
    public static boolean hasSavedRegistrationIDOnServer(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(SAVED_REG_ID_ON_SERVER_KEY, false);
    }

    public static void setSavedRegistrationIDOnServer(Context context, boolean didSave) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SAVED_REG_ID_ON_SERVER_KEY, didSave);
        editor.apply();
    }

    /**
     * Reads the installed package's version code. The checked lookup failure is rethrown
     * unchecked, so callers need no try block.
     */
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not getInstance package name: " + e);
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not getInstance package name: " + e);
        }
    }

    public static boolean getAcceptTermsAndAgreement(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(ACCEPTED_TERMS_AND_AGREEMENTS, false);
    }

    /**
     * One-way: this stores true, and no method here stores false.
     */
    public static void setAcceptTermsAndAgreement(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(ACCEPTED_TERMS_AND_AGREEMENTS, true);
        editor.apply();
    }

    public static boolean getTutorialCompleted(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(TUTORIAL_COMPLETED, false);
    }

    public static void setTutorialCompleted(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(TUTORIAL_COMPLETED, true);
        editor.apply();
    }

    /**
     * Defaults to true until firstParking runs, which stores false with no method here to reset
     * it.
     */
    public static boolean isFirstParking(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getBoolean(IS_FIRST_PARKING, true);
    }

    public static void firstParking(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_FIRST_PARKING, false);
        editor.apply();
    }
}
