/*
 * Exercises home's share menu on one home instance, item after item, plus one direct call into
 * ShareManager. The share helper opens the menu, taps an item and returns the activity that tap
 * started, or null when the item opens a dialog instead. State carries over between steps: the
 * storage grant made first stays in place for the later image shares, and the installed packages
 * stay for the Instagram step. A WallpaperManager shadow records each set bitmap under its flags,
 * so the wallpaper loop can check which screen each button targets.
 */
package com.velmerel;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;

import com.velmerel.jokes.R;
import com.velmerel.managers.ShareManager;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The share menu of home. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeShareTest.Wallpapers.class)
public class HomeShareTest {

    /** Robolectric 4.18.1's own WallpaperManager shadow names an API 36 class and cannot load on 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * Keyed by the which flags passed to setBitmap. It is static, so it is cleared before each
         * wallpaper choice to tell that choice's write apart from earlier ones.
         */
        static final Map<Integer, Bitmap> SET = new HashMap<>();

        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect crop, boolean backup, int which) {
            SET.put(which, bitmap);
            return 1;
        }
    }

    /**
     * The menu must be visible before an item is tapped. getNextStartedActivity removes the intent
     * from the queue, so each call sees only what its own tap started.
     */
    private static Intent share(QuotesHomeActivity home, int item) {
        HomeStart.tap(home, R.id.relativeShare);
        assertEquals(View.VISIBLE, home.findViewById(R.id.linearShare).getVisibility());
        AppStart.tap(home, item);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void shareMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // English is marked available before home is created, so the engine home makes can switch
        // to English for the speech check at the end.
        ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
        QuotesHomeActivity home = HomeStart.home();
        // Kept to count MediaStore inserts and deletions around the save-image step.
        ShadowContentResolver media = shadowOf(app.getContentResolver());

        // The first image share asks for storage; once granted, the chooser gets a MediaStore image.
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // With no storage grant yet, the first image share starts the system permission request
        // instead of the chooser.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", share(home, R.id.linearMoreShare).getAction());
        assertEquals(storage, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        // Denied while Android still lets it ask: the rationale's Retry (a readable label) asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        // The denial is delivered by hand. The rationale flag set above makes the app show its own
        // dialog, whose negative button is Retry.
        home.onRequestPermissionsResult(71, new String[]{storage}, new int[]{PackageManager.PERMISSION_DENIED});
        Button retry = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(home.getString(R.string.permission_denied_retry), retry.getText().toString());
        assertNotEquals(Color.WHITE, retry.getCurrentTextColor());
        // Compared by identity after the click, so a new request object proves Retry asked again
        // even though it asks for the same permission.
        Object asked = shadowOf(home).getLastRequestedPermission();
        retry.performClick();
        AppStart.idle();
        assertNotSame(asked, shadowOf(home).getLastRequestedPermission());
        shadowOf(app).grantPermissions(storage);
        home.onRequestPermissionsResult(71, new String[]{storage}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
        // A missing app: a toast and the chooser; an installed one gets the image itself.
        assertEquals(Intent.ACTION_CHOOSER, share(home, R.id.linearFacebook).getAction());
        // No Facebook package is installed, so the toast appears and the share above falls back to
        // the chooser.
        assertEquals(home.getString(R.string.facebook_not_found), ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Installing a package under WhatsApp's name is enough for the share to target it directly
        // with the image.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        Intent toApp = share(home, R.id.linearWhatsapp);
        assertEquals("com.whatsapp", toApp.getPackage());
        assertNotNull(toApp.getParcelableExtra(Intent.EXTRA_STREAM));
        // Instagram: its dialog's button shares an image captured without the menu bar.
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).installPackage(instagram);
        // A one-element array lets the anonymous drawable below set the flag whenever the menu bar
        // is drawn.
        boolean[] barDrawn = {false};
        home.findViewById(R.id.relativeMenuBar).setBackground(new ColorDrawable() {
            @Override
            public void draw(Canvas canvas) {
                barDrawn[0] = true;
            }
        });
        // Instagram's item opens a dialog rather than an activity, so share returns null.
        assertNull(share(home, R.id.linearInstagram));
        // Reset so that only draws caused by the dialog's button count, not any draw made while
        // the menu opened.
        barDrawn[0] = false;
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        assertEquals("com.instagram.android", shadowOf(home).getNextStartedActivity().getPackage());
        // The shared image was produced without drawing the menu bar, and the next line checks
        // that the bar is still visible afterwards.
        assertFalse(barDrawn[0]);
        assertEquals(View.VISIBLE, home.findViewById(R.id.relativeMenuBar).getVisibility());
        // Save image: a new MediaStore image, kept.
        int inserts = media.getInsertStatements().size();
        share(home, R.id.linearSaveImage);
        assertEquals(home.getString(R.string.saved_image), ShadowToast.getTextOfLatestToast());
        // Exactly one new insert: the saved image.
        assertEquals(inserts + 1, media.getInsertStatements().size());
        // Nothing deleted, so the saved image stays in the gallery.
        assertTrue(media.getDeletedUris().isEmpty());
        // Wallpaper: home, lock, both (set on a worker, answered on the main thread).
        int[][] choices = {{R.id.btnHome, WallpaperManager.FLAG_SYSTEM}, {R.id.btnLock, WallpaperManager.FLAG_LOCK},
                {R.id.btnHomeLock, WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK}};
        // Each pair holds a button id and the flags it should pass. For example, the both button
        // expects FLAG_SYSTEM | FLAG_LOCK, which is 1 | 2 = 3.
        for (int[] choice : choices) {
            Wallpapers.SET.clear();
            share(home, R.id.linearWallpaper);
            ShadowDialog.getLatestDialog().findViewById(choice[0]).performClick();
            // The wallpaper is set on a worker thread, so this polls up to 100 times with 20 ms
            // sleeps, about 2 s in all. It idles the main looper each time so the posted answer
            // can run, and stops as soon as a bitmap is recorded.
            for (int i = 0; i < 100 && Wallpapers.SET.isEmpty(); i++) {
                Thread.sleep(20);
                AppStart.idle();
            }
            assertEquals(home.getString(R.string.set_wallpaper_success), ShadowToast.getTextOfLatestToast());
            // Looked up by the expected flags: a wrong flag finds no bitmap and the test fails
            // here.
            assertTrue(Wallpapers.SET.get(choice[1]).getWidth() > 0);
        }

        // Copy and read aloud take the quote itself, also on a page that holds an ad slot.
        String quote = HomeStart.toAdSlot(home).substring("SHOW AD #".length()).replace(" @ ", "\n");
        share(home, R.id.linearCopyText);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // Checked with startsWith, so the clip may carry more after the app suffix.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(quote + " - from Quotes app"));
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The init callback is called by hand with SUCCESS, so the engine counts as ready before
        // the sound item is tapped.
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the engine is ready
        share(home, R.id.linearSound);
        assertEquals(quote, speech.getLastSpokenText());
        assertEquals(Locale.ENGLISH, speech.getCurrentLanguage());
    }

    @Test
    public void anAppThatTakesNoImageIsLeftAlone() {
        // An app with nothing that takes the image: no share, and no crash.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no installed activity resolves throws.
        // Nothing here handles the image, so ShareManager must cope with that and start nothing.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManager.shareToAppIntent(activity, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "com.whatsapp");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
