/*
 * Static helpers used across the app: dp and pixel conversion from screen density, UTC yyyyMMdd
 * parsing, a random Base64 id, and a support string with build, OS, device and purchase user info.
 * They also cover a themed loading dialog, package checks, and launching an app with a store
 * fallback. Other helpers give word-type labels and save a Bitmap as a JPEG into the shared media
 * store. The methods keep no state between calls.
 */
package com.velmerel.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.velmerel.cheerleader.BuildConfig;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.revenuecat.purchases.Purchases;

import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class Utils {

    /**
     * densityDpi / 160 is the scale factor. At 480 dpi, 300 px becomes 300 / 3 = 100 dp; the int
     * cast truncates, so 301 px also gives 100.
     */
    public static int convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float dp = px / (metrics.densityDpi / 160f);
        return (int) dp;
    }

    /**
     * Inverse of convertPixelsToDp with the same truncation: 10 dp at 420 dpi is 10 * 2.625 =
     * 26.25, returned as 26.
     */
    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }

    /**
     * Upper-cases only the first character and leaves the rest as is; null or empty input gives an
     * empty string.
     */
    private static String capitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }

    /**
     * Parsing in UTC gives midnight UTC whatever the device time zone is. Only ParseException is
     * caught, which yields null.
     */
    public static Date formatDate(String date) {
        Date dateFormat = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            dateFormat = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormat;
    }

    /**
     * 32 random bytes encode to 43 Base64 characters, since NO_PADDING drops the trailing '=' and
     * NO_WRAP drops line breaks.
     */
    public static String generateDistinctId() {
        Random r = new Random();
        byte[] rand = new byte[32];
        r.nextBytes(rand);
        return Base64.encodeToString(rand, Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Four blank lines come first, then one summary line. It holds an asterisk for premium users,
     * the version code, the Android release, the device name and the purchases user id. Any
     * exception leaves the text built up to that point.
     */
    public static String getDeviceInfo() {
        String info = "";
        try {
            String line = "\n";

            info += "";
            info += line + line + line + line;

            if (SettingsManager.isPremium()) {
                info += "*";
            }

            info += "VC: " + BuildConfig.VERSION_CODE + "  ";

            info += "AV: " + Build.VERSION.RELEASE + "  ";

            info += "D: " + getDeviceName() + "  ";

            info += Purchases.getSharedInstance().getAppUserID();

        } catch (Exception e) {}
        return info;
    }

    /**
     * Avoids repeating the maker. When the model already starts with the manufacturer name,
     * compared case-insensitively, the model is returned alone; otherwise the manufacturer and
     * model are joined with a space.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * The custom layout is applied after show(), replacing the dialog's content, and the message
     * view is then looked up in it. So dialog_loading must contain progressdialog_text, or setText
     * hits null.
     */
    public static ProgressDialog getLoadingDialog(Context mContext, String message, boolean closeable) {
        ProgressDialog progressDialog = new ProgressDialog(mContext, R.style.ProgressDialog);
        progressDialog.show();
        progressDialog.setContentView(R.layout.dialog_loading);
        progressDialog.setCancelable(closeable);
        TextView text = progressDialog.findViewById(R.id.progressdialog_text);
        text.setText(message);
        return progressDialog;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false; flag 0 asks for no extra details.
     */
    public static boolean isPackageInstalled(String packagename, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Logs the touch, then opens the app if it has a launch intent. Otherwise it opens the store
     * page through the market scheme and, if no activity handles that, through the web URL.
     */
    public static void openApp(String appId,Activity activity){
        MixpanelManager.registerAction("Custom App Ad Touched", "App", appId);
        Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(appId);
        if (launchIntent != null) {
            activity.startActivity(launchIntent);
        } else {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
            } catch (ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
            }
        }
    }

    /**
     * Wraps the localized short label for a WORD_TYPE_* index in parentheses, for example "(" +
     * noun label + ")"; unknown ids give an empty string.
     */
    public static String getWordNameByType(int wordId, Context context){

        switch (wordId){
            case Constants.WORD_TYPE_VERB:
                return "(" + context.getString(R.string.verb_short) + ")";
            case Constants.WORD_TYPE_NOUN:
                return "(" + context.getString(R.string.noun_short) + ")";
            case Constants.WORD_TYPE_ADJ:
                return "(" + context.getString(R.string.adjective_short) + ")";
            case Constants.WORD_TYPE_ADV:
                return "(" + context.getString(R.string.adverb_short) + ")";
            default:
                return "";
        }

    }

    /**
     * Inserts a media-store row first to get a target URI, then streams the Bitmap into it as JPEG
     * at quality 50. Returns that URI as a string, or null when the bitmap is null or any step
     * throws. In both cases the new row is deleted, so no empty entry is left.
     */
    public static final String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, hence the division by 1000 on
        // the first only.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis()/1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        Uri url = null;
        String stringUrl = null;

        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            if (source != null) {
                OutputStream imageOut = cr.openOutputStream(url);
                try {
                    source.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
                } finally {
                    // Closes the stream even when compress throws; the outer catch then deletes
                    // the row.
                    imageOut.close();
                }
            }
            else {
                cr.delete(url, null, null);
                url = null;
            }
        } catch (Exception e) {
            MixpanelManager.registerAction("Save image error", null, null);
            if (url != null) {
                cr.delete(url, null, null);
                url = null;
            }
        }

        if (url != null) {
            stringUrl = url.toString();
        }

        return stringUrl;
    }

}
