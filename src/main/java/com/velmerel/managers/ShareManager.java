package com.velmerel.managers;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;

import com.velmerel.jokes.R;
import com.velmerel.utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class ShareManager {
    /**
     * Sends the JPEG of imageQuote straight to the package named by app, with no chooser. If that
     * package is not installed, startActivity throws ActivityNotFoundException, which is caught and
     * logged.
     */
    public static void shareToAppIntent(Context context, Bitmap imageQuote, String app) {
        // The test is strictly greater than Q, so devices on Q itself take the file branch below.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            shareToAppIntentAndroidQ(context,imageQuote,app);
        } else {
            // The name is the first five characters of a random UUID plus ".jpg", so each share
            // creates a new file rather than reusing one.
            String random_name = UUID.randomUUID().toString().substring(0, 5) + ".jpg";
            try {
                File folder = new File(Constants.DIR_DATA);
                if (!folder.exists())
                    folder.mkdirs();
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                // setPackage limits delivery to that single app, so no chooser or other handler is
                // offered.
                sendIntent.setPackage(app);
                sendIntent.setType("image/jpeg");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // The whole JPEG is encoded at quality 100 into memory first, then written to the
                // file in one write call.
                imageQuote.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                File f = new File(Environment.getExternalStorageDirectory() + File.separator + random_name);
                // A failed write is logged, and nothing is sent.
                try {
                    // createNewFile returns false if the name already exists; the output stream
                    // then overwrites that file.
                    f.createNewFile();
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                // The Uri is built from the /sdcard path and the same random name, not from f.
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/" + random_name));
                // If the package is not installed, the ActivityNotFoundException lands in the
                // outer catch and is only printed.
                context.startActivity(sendIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same steps as shareToAppIntent, but sets no package and wraps the intent in a
     * chooser titled "Share Image".
     */
    public static void shareChooserIntent(Context context, Bitmap imageQuote) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            shareChooserIntentAndroidQ(context, imageQuote);
        } else {
            String random_name = UUID.randomUUID().toString().substring(0, 5) + ".jpg";
            try {
                File folder = new File(Constants.DIR_DATA);
                if (!folder.exists())
                    folder.mkdirs();
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                imageQuote.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                File f = new File(Environment.getExternalStorageDirectory() + File.separator + random_name);
                try {
                    f.createNewFile();
                    FileOutputStream fo = new FileOutputStream(f);
                    fo.write(bytes.toByteArray());
                    fo.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///sdcard/" + random_name));
                context.startActivity(Intent.createChooser(sendIntent, "Share Image"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the JPEG into MediaStore and opens a chooser that shares the new row's content Uri,
     * so no file path or StrictMode change is needed.
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public static void shareChooserIntentAndroidQ(Context context, Bitmap imageQuote) {
        // RELATIVE_PATH places the entry in a subfolder of the shared Pictures directory.
        String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + "Your Directory";
        String random_name = UUID.randomUUID().toString().substring(0, 5) + ".jpg";

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, random_name);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

        ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;

        try {
            // insert returns the new row's content Uri, or null; on null the method returns
            // without sharing or logging.
            uri  = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            if (uri == null) {
                return;
            }

            stream = resolver.openOutputStream(uri);

            // This compress call streams quality-90 JPEG into the MediaStore entry; when it
            // returns false, only a log line is written and no intent is sent.
            if (!imageQuote.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
                Log.d("error", "Failed to save bitmap.");
            } else {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                imageQuote.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // The content Uri from insert is shared as-is, so the receiver reads the entry
                // that was just written.
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(Intent.createChooser(sendIntent, "Share Image"));
            }
        } catch (IOException e) {
            // Remove the partially written media entry
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
        } finally {
            // Runs on every exit, including the early return, where stream is still null and
            // nothing is closed.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as shareChooserIntentAndroidQ, but the intent goes straight to the named package
     * with no chooser.
     */
    public static void shareToAppIntentAndroidQ(Context context, Bitmap imageQuote, String app) {
        String relativeLocation = Environment.DIRECTORY_PICTURES + File.separator + "Your Directory";
        String random_name = UUID.randomUUID().toString().substring(0, 5) + ".jpg";

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, random_name);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, relativeLocation);

        ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;

        try {
            uri  = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

            if (uri == null) {
                return;
            }

            stream = resolver.openOutputStream(uri);

            if (!imageQuote.compress(Bitmap.CompressFormat.JPEG, 90, stream)) {
                Log.d("error", "Failed to save bitmap.");
            } else {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setPackage(app);
                sendIntent.setType("image/jpeg");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                imageQuote.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
                context.startActivity(sendIntent);
            }
        } catch (IOException e) {
            // Remove the partially written media entry
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Records two actions through MixpanelManager, then opens a chooser with the text plus a
     * suffix. For "Hi" the text is "Hi", R.string.from, a space, the app name, " app: " and the
     * share URL.
     */
    public static void shareMessageIntent(Context context, String textToShare) {
        MixpanelManager.registerAction("Share Touched", "Quote", textToShare);
        MixpanelManager.registerAction("Shared", "Quote", textToShare);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        sendIntent.putExtra(Intent.EXTRA_TEXT, textToShare + context.getString(R.string.from) + " " + context.getString(R.string.app_name) + " app: " + context.getString(R.string.share_url));

        // No catch here, so an ActivityNotFoundException reaches the caller.
        context.startActivity(Intent.createChooser(sendIntent, context.getString(R.string.share)));
    }

    /**
     * Shares a store link to the app as plain text; any exception, including a missing chooser
     * target, is swallowed without logging.
     */
    public static void shareAppIntent(Context context) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
            // share_app_message is joined to the link with no separator, so any spacing must come
            // from that string.
            String shareText = context.getString(R.string.share_app_message) + "https://play.google.com/store/apps/details?id=com.velmerel.jokes";
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.choose_one)));
        } catch (Exception e) {
        }
    }
}
