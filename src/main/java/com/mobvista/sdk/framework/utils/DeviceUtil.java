/*
 * Static readers of app and device facts, each returning its value directly. Calls into system
 * services are wrapped in try blocks that turn a RuntimeException into an empty string, and null
 * results are mapped to empty strings too, so callers can put any value into a request without
 * checks. Package details come from getPackageInfo, which returns null on any failure; the version
 * readers turn that into an empty name or a code of 0.
 */
package com.mobvista.sdk.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * What the ad request tells of the app and the device. A value the device withholds (no
 * permission, no SIM, no network, an app not installed) is empty rather than a failure.
 */
public class DeviceUtil {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        return getVersionName(context, context.getPackageName());
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context, context.getPackageName());
        // Gives 0 when the package info can't be read.
        return info == null ? 0 : info.versionCode;
    }

    public static String getIMEI(Context context) {
        try {
            // Without READ_PHONE_STATE, getDeviceId throws SecurityException, which the catch
            // below handles; a null manager's NullPointerException is caught there too.
            String imei = getTelephonyManager(context).getDeviceId();
            return imei == null ? "" : imei;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            // The Wi-Fi service is looked up on the application context; any runtime failure, such
            // as a missing permission, yields "".
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getAndroidID(Context context) {
        // Only a null result is mapped; any other value is returned as it is.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static int getDisplayW(Context context) {
        // Taken from the resources' current display metrics, in pixels, not dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayH(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The network operator is the MCC (three digits) followed by the MNC.
     */
    public static String getMNC(Context context) {
        // For example, "310260" gives an MNC of "260"; a bare "310" or an empty operator gives "".
        String operator = getNetworkOperator(context);
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    public static String getMCC(Context context) {
        String operator = getNetworkOperator(context);
        // The test is >= 3, so a three-character operator still yields its MCC; for example, "310"
        // gives "310".
        return operator.length() >= 3 ? operator.substring(0, 3) : "";
    }

    /**
     * The active network's type name, such as "WIFI" or "MOBILE".
     */
    public static String getNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // With no active network, the result is "".
            return info == null ? "" : info.getTypeName();
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static String getLanguage(Context context) {
        // Both read Locale.getDefault(), not the context's configuration.
        return Locale.getDefault().getLanguage();
    }

    public static String getCountry(Context context) {
        return Locale.getDefault().getCountry();
    }

    /**
     * The user agent that the platform's HTTP stack sends by default.
     */
    public static String getDefaultUserAgent() {
        // Null when the property is unset, which is mapped to "".
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }

    public static String getGooglePlayVersion(Context context) {
        // Package name of the Play Store app; gives "" when it is not installed.
        return getVersionName(context, "com.android.vending");
    }

    public static String getGooglePlayServiceVersion(Context context) {
        // Package name of Google Play services; gives the same empty result when it is absent.
        return getVersionName(context, "com.google.android.gms");
    }

    /**
     * The advertising id is read through Google Play services' client library, which the SDK does
     * not bundle, so it is always empty.
     */
    public static String getGoogleAdvertisingID(Context context) {
        return "";
    }

    private static String getVersionName(Context context, String packageName) {
        PackageInfo info = getPackageInfo(context, packageName);
        // A missing package and a package with no versionName both give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context, String packageName) {
        try {
            // Flags of 0 ask for no extra details; NameNotFoundException or any other failure
            // gives null.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String getNetworkOperator(Context context) {
        try {
            // A null value or a thrown RuntimeException becomes "", so getMCC and getMNC can call
            // length without a null check.
            String operator = getTelephonyManager(context).getNetworkOperator();
            return operator == null ? "" : operator;
        } catch (RuntimeException e) {
            return "";
        }
    }
}
