package cc.steam.sw.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small helpers: folders, accounts, dates, network.
 */
public class Utility {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * The folder dir under external storage, or under java.io.tmpdir without one. Never throws.
     */
    public static String getRoot(String dir) {
        String root;
        try {
            root = Environment.getExternalStorageDirectory().getPath();
        } catch (Throwable e) {
            root = System.getProperty("java.io.tmpdir");
        }
        return root + dir;
    }

    /**
     * Creates the folder if missing and returns its path. Never throws.
     */
    public static String GetFolder(String path) {
        try {
            new File(path).mkdirs();
        } catch (Throwable e) {
        }
        return path;
    }

    /**
     * The account to show: a mobile number with its middle four digits hidden.
     */
    public static String getAccount(String account) {
        if (account == null) {
            return "";
        }
        if (isMobile(account)) {
            return account.substring(0, 3) + "****" + account.substring(7);
        }
        return account;
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * Whether now lies between start and end ("yyyy-MM-dd HH:mm:ss"), the shop's closed window.
     */
    public static boolean isTrue(String start, String end) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
        Date now = new Date();
        return !now.before(format.parse(start)) && !now.after(format.parse(end));
    }

    public static String getStringToday() {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date());
    }

    /**
     * The whole days from day1 to day2 as text, e.g. "3天"; "" if a date does not parse.
     */
    public static String getTwoDay(String day1, String day2) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            long days = (format.parse(day2).getTime() - format.parse(day1).getTime()) / (24 * 60 * 60 * 1000);
            return days + "天";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
