/*
 * Exercises the Settings screen, reached from home through More. The first test taps each row and
 * checks the screen it opens or the intent it sends to another app. The second switches between
 * dark and light mode and checks the colours of home, More, the Themes tile and the editor. sent
 * taps a row and returns the started intent, and chosen unwraps a chooser to the intent inside it.
 * mode walks to the mode screen, backs out to home and returns the home instance that replaced the
 * old one. Colours are read from ColorDrawable backgrounds, image tints and text colours.
 */
package com.velmerel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.view.language.LanguageActivity;
import com.velmerel.view.menu.GenderIdentityActivity;
import com.velmerel.view.menu.MonkeyTapsActivity;
import com.velmerel.view.mute.MuteWordActivity;
import com.velmerel.view.subscription.ManageSubscriptionActivity;
import com.velmerel.view.tags.TagsPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MenuSettingsTest {

    /** Taps a row that hands an intent to another app; returns that intent. */
    private static Intent sent(Activity screen, int id) {
        AppStart.tap(screen, id);
        // getNextStartedActivity removes the intent it returns from Robolectric's record, so each
        // call sees the next intent still waiting rather than one already read.
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Intent chosen(Intent chooser) {
        // Fails when the row sent its intent directly instead of through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void everyRowDoesItsPart() throws InterruptedException {
        Activity settings = AppStart.open(AppStart.open(AppStart.home(), R.id.cardProfile), R.id.relativeSettings);

        // Review asks Play for the in-app review flow, on Play Core's own thread.
        settings.findViewById(R.id.relativeReview).performClick();
        Intent review = null;
        // The review request runs on another thread, so the bound service is polled every 100 ms,
        // at most 50 times, about five seconds; if it never shows, review stays null and the next
        // line fails.
        for (int i = 0; i < 50 && (review = shadowOf(settings.getApplication()).peekNextStartedService()) == null; i++) {
            Thread.sleep(100);
        }
        assertEquals("com.google.android.finsky.BIND_IN_APP_REVIEW_SERVICE", review.getAction());
        assertEquals("com.android.vending", review.getPackage());

        Intent mail = chosen(sent(settings, R.id.relativeFeedback));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Uri.decode undoes the percent-encoding so the address and subject can be matched as
        // plain text.
        String mailto = Uri.decode(mail.getData().toString());
        assertTrue(mailto, mailto.startsWith("mailto:" + settings.getString(R.string.contact_email) + "?subject="));
        assertTrue(mailto, mailto.contains("VC: 10047  AV: "));

        Activity faq = AppStart.open(settings, R.id.relativeHelp);
        // The help screen is a WebView, and Robolectric records the last URL it was asked to load.
        assertEquals(settings.getString(R.string.help_url), shadowOf((WebView) faq.findViewById(R.id.wbInfoQuote)).getLastLoadedUrl());

        assertTrue(AppStart.open(settings, R.id.relativePremium) instanceof ManageSubscriptionActivity);

        assertEquals(View.GONE, settings.findViewById(R.id.relativeLanguage).getVisibility());
        // Though the row is gone, opening it still starts the language screen, so its click
        // handler stays wired.
        Activity language = AppStart.open(settings, R.id.relativeLanguage);
        assertTrue(language instanceof LanguageActivity);
        RadioGroup languages = language.findViewById(R.id.radioLanguages);
        // The group's checked id gives the button of the current language.
        RadioButton english = language.findViewById(languages.getCheckedRadioButtonId());
        assertEquals("English", english.getText().toString());
        english.performClick();
        // Tapping the language already chosen keeps the screen open.
        assertFalse(language.isFinishing());
        AppStart.back(settings, language);

        Activity screen = AppStart.open(settings, R.id.relativeTags);
        assertTrue(screen instanceof TagsPreferenceActivity);
        AppStart.back(settings, screen);
        assertTrue((screen = AppStart.open(settings, R.id.relativeGender)) instanceof GenderIdentityActivity);
        AppStart.back(settings, screen);
        assertTrue((screen = AppStart.open(settings, R.id.relativeMute)) instanceof MuteWordActivity);
        AppStart.back(settings, screen);
        // Each of the three screens was backed out of, and Settings is still open.
        assertFalse(settings.isFinishing());

        // The privacy and terms rows hand their URL to another app; only the intent's data is
        // compared.
        assertEquals(Uri.parse(settings.getString(R.string.privacy_policy_url)), sent(settings, R.id.relativePrivacity).getData());
        assertEquals(Uri.parse(settings.getString(R.string.terms_and_conditions_url)), sent(settings, R.id.relativeTerms).getData());

        Activity apps = AppStart.open(settings, R.id.relativeMore);
        assertTrue(apps instanceof MonkeyTapsActivity);
        // The first app row opens a store listing by package id through a market URI.
        assertEquals(Uri.parse("market://details?id=com.velmerel.motivation"), sent(apps, R.id.rlMain).getData());

        Intent invite = chosen(sent(settings, R.id.relativeInvite));
        assertEquals(Intent.ACTION_SEND, invite.getAction());
        // The invite text must end with this app's package id in a store link.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.velmerel.jokes"));
    }

    /** Picks a mode from home's More → Settings → Mode; returns home, recreated in that mode. */
    private static Activity mode(Activity home, int radio) {
        Activity more = AppStart.open(home, R.id.cardProfile);
        Activity settings = AppStart.open(more, R.id.relativeSettings);
        Activity mode = AppStart.open(settings, R.id.relativeMode);
        // The change takes effect on the way back: Settings and More finish themselves, and home
        // recreates.
        mode.findViewById(radio).performClick();
        AppStart.back(settings, mode);
        assertTrue(settings.isFinishing());
        AppStart.back(more, settings);
        assertTrue(more.isFinishing());
        AppStart.back(home, more);
        // Home recreates itself: the old instance is gone, a new one in the new mode took its place.
        assertTrue(home.isDestroyed());
        // The old shadow's controller field is read by reflection, and its get returns the
        // instance that took home's place.
        return ReflectionHelpers.<ActivityController<?>>getField(shadowOf(home), "controller").get();
    }

    private static int background(View view) {
        // The cast throws if the background is anything but a plain colour drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void modeRestylesHome() {
        Activity home = AppStart.home();
        Activity restyled = mode(home, R.id.radioDark);
        assertTrue(SettingsManager.isDarkMode());
        int white = ContextCompat.getColor(home, R.color.white);
        // In dark mode the sound icon is tinted white.
        assertEquals(white, ImageViewCompat.getImageTintList((ImageView) restyled.findViewById(R.id.ivSound)).getDefaultColor());
        // Default turns dark, and so does every screen: a dark page with white text.
        int dark = ContextCompat.getColor(home, R.color.backgroundDarkMode);
        assertEquals(dark, background(restyled.findViewById(R.id.bg)));
        assertEquals(white, ((TextView) AppStart.page(restyled).getView().findViewById(R.id.txtQuote)).getCurrentTextColor());
        Activity more = AppStart.open(restyled, R.id.cardProfile);
        assertEquals(dark, background(more.getWindow().getDecorView()));
        // Or-ing with Color.BLACK forces full alpha, so a white drawn at partial opacity, say
        // 0x99FFFFFF, becomes 0xFFFFFFFF and still equals opaque white.
        assertEquals(white, ((TextView) more.findViewById(R.id.txtFavorites)).getCurrentTextColor() | Color.BLACK);
        AppStart.back(restyled, more);

        // The Default tile and the editor started from it are dark too.
        Activity themes = AppStart.open(restyled, R.id.cardThemes);
        // Position 1 of the themes grid is the Default tile; findViewHolderForLayoutPosition gives
        // null when that row is not laid out, and the test then fails on itemView.
        View tile = ((RecyclerView) themes.findViewById(R.id.recyclerView)).findViewHolderForLayoutPosition(1).itemView;
        assertEquals(dark, background(tile.findViewById(R.id.ivBackground)));
        assertEquals(white, ((TextView) tile.findViewById(R.id.txtText)).getCurrentTextColor());
        AppStart.tap(themes, R.id.txtSetBackground);
        // Setting the background passes through a dialog offering an ad: watchAd is taken, then a
        // second dialog is closed, before the editor intent is read.
        ShadowDialog.getLatestDialog().findViewById(R.id.watchAd).performClick();
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.icClose).performClick();
        Activity make = AppStart.open(shadowOf(themes).getNextStartedActivity());
        assertEquals(dark, background(make.findViewById(R.id.bg)));
        assertEquals(white, ((TextView) make.findViewById(R.id.txtQuote)).getCurrentTextColor());
        make.finish();
        AppStart.back(themes, make);

        // Default picked in dark mode is light again in light mode.
        tile.performClick();
        AppStart.back(restyled, themes);
        restyled = mode(restyled, R.id.radioLight);
        // The Default theme picked in dark mode follows the new mode rather than keeping the
        // colours it was picked with.
        assertEquals(Color.WHITE, background(restyled.findViewById(R.id.bg)));
        assertEquals(Color.parseColor("#222222"), ((TextView) AppStart.page(restyled).getView().findViewById(R.id.txtQuote)).getCurrentTextColor());
    }
}
