/*
 * Onboarding screen that configures the general reminder routine: how many reminders a day and
 * their start and end times. loadValues takes the first routine from RoutinesManager, fills in
 * default times when they are blank and saves them. The count buttons and the four time buttons
 * then edit that same routineGeneral object and save it through RoutinesManager.updateRoutine
 * after each change. updateUiReminders keeps the active flag and the visible rows in step with the
 * count. Continue rejects a start time equal to the end time, schedules alarms when the routine is
 * active, may show a one-time settings help dialog on Huawei devices, and then routes by language
 * and premium status.
 */
package com.velmerel.view.splash;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.RemindersManager;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Routine;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.reminders.RemindersUtils;

public class OnBoardingRemindersActivity extends BaseActivity
        implements View.OnClickListener {

    //UI
    private TextView tbPushStartTime;
    private TextView tbPushEndTime;
    private TextView txtRepeatRatio;
    private ImageView imgPlus, imgMinus;
    private RelativeLayout linearConfig;
    private Button btnContinue;
    /**
     * Mirrors routineGeneral's number and is kept between 0 and RemindersUtils.REMINDERS_MAX by
     * the plus and minus handlers. At zero the two differ: the minus handler stores 10 in the
     * routine while this field stays 0.
     */
    private int remindersNumber = 0;

    private Routine routineGeneral;
    private RelativeLayout relativeHowMany;
    private RelativeLayout relativeStart;
    private RelativeLayout relativeEnd;
    private TextView txtStartAt;
    private LinearLayout linearOnboardingReminders;

    /**
     * Chosen by loadDarkMode and used only as the AlertDialog theme in showRemindersHelpDialog.
     */
    private int dialogStyleSmall = R.style.DialogStyleSmallLight;


    // UI APP
    private ImageView imgWave;
    private ImageView imgBgOnboarding;
    private ImageView imgBgReminder;
    private ImageView imgMinusStart;
    private ImageView imgPlusStart;
    private ImageView imgMinusEnd;
    private ImageView imgPlusEnd;

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_reminders);
        setFullScreen();

        MixpanelManager.registerAction("Onboarding - Reminders", null, null);

        bindUi();
        setListeners();
        // loadValues needs the views bound by bindUi, and it runs updateUiReminders, which sets
        // the start and end rows' alpha before the entrance animations below.
        loadValues();
        loadDarkMode();
        loadUiApp();

        // Animations
        linearConfig.animate().setDuration(800).setStartDelay(800).alpha(1);
        relativeHowMany.animate().setDuration(300).setStartDelay(1500).alpha(1);
        relativeStart.animate().setDuration(300).setStartDelay(1800).alpha(1);
        relativeEnd.animate().setDuration(300).setStartDelay(2100).alpha(1);
        btnContinue.animate().setDuration(300).setStartDelay(2500).alpha(1);

    }

    private void bindUi() {
        txtRepeatRatio = findViewById(R.id.txtRepeatRatio);
        tbPushStartTime = findViewById(R.id.tbPushStartTime);
        tbPushEndTime = findViewById(R.id.tbPushEndTime);

        imgPlus = findViewById(R.id.imgPlus);
        imgMinus = findViewById(R.id.imgMinus);

        linearConfig = findViewById(R.id.linearConfig);
        btnContinue = findViewById(R.id.btnContinue);
        relativeHowMany = findViewById(R.id.relativeHowMany);
        relativeStart = findViewById(R.id.relativeStart);
        relativeEnd = findViewById(R.id.relativeEnd);
        txtStartAt = findViewById(R.id.txtStartAt);
        linearOnboardingReminders = findViewById(R.id.linearOnboardingReminders);
        imgWave = findViewById(R.id.imgWave);

        imgBgOnboarding = findViewById(R.id.imgBgOnboarding);
        imgBgReminder = findViewById(R.id.imgBgReminder);
        imgMinusStart = findViewById(R.id.imgMinusStart);
        imgPlusStart = findViewById(R.id.imgPlusStart);
        imgMinusEnd = findViewById(R.id.imgMinusEnd);
        imgPlusEnd = findViewById(R.id.imgPlusEnd);
    }

    /**
     * Any language string containing "es" skips the tags screen and goes straight to the quotes
     * home or the trial screen. Every other language goes to OnBoardingTagsActivity next.
     */
    private void continueOnBoarding() {
        if (SettingsManager.getLanguage().contains("es")) {
            Intent intent;
            if (SettingsManager.isPremium()) {
                // As on the other onboarding screens, only premium users have the first-run flag
                // cleared at this point.
                SettingsManager.setFirstTimeApp(false);
                intent = new Intent(this, QuotesHomeActivity.class);
            } else {
                intent = new Intent(this, OnBoardingTrialActivity.class);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            finish();
        } else {
            startActivity(new Intent(this, OnBoardingTagsActivity.class));
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            finish();
        }
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            dialogStyleSmall = R.style.DialogStyleSmallDark;
            relativeHowMany.setBackgroundResource(R.drawable.bg_rounded_dm_padding);
            relativeStart.setBackgroundResource(R.drawable.bg_rounded_dm_padding);
            relativeEnd.setBackgroundResource(R.drawable.bg_rounded_dm_padding);
            linearOnboardingReminders.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            imgWave.setImageResource(R.drawable.img_blackwave);
        } else {
            dialogStyleSmall = R.style.DialogStyleSmallLight;
            linearOnboardingReminders.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            imgWave.setImageResource(R.drawable.img_whitewave);
            relativeHowMany.setBackgroundResource(R.drawable.bg_rounded_lm_dark);
            relativeStart.setBackgroundResource(R.drawable.bg_rounded_lm_dark);
            relativeEnd.setBackgroundResource(R.drawable.bg_rounded_lm_dark);
        }
    }

    private void loadUiApp() {
        imgWave.setVisibility(View.GONE);
        imgBgOnboarding.setVisibility(View.GONE);
    }

    private void loadValues() {
        // Assumes at least one routine exists; an empty list makes get(0) throw
        // IndexOutOfBoundsException. For example, a stored number of 3 is shown as "3X".
        routineGeneral = RoutinesManager.getRoutines().get(0);
        remindersNumber = routineGeneral.getNumber();
        txtRepeatRatio.setText(remindersNumber + "X");

        // A blank start time defaults to "09:00" and is saved at once, so the stored routine has a
        // time even if the user never touches the buttons.
        if (routineGeneral.getStartDate().isEmpty()) {
            routineGeneral.setStartDate("09:00");
            tbPushStartTime.setText(routineGeneral.getStartDate());
            RoutinesManager.updateRoutine(routineGeneral, true);
        } else {
            tbPushStartTime.setText(routineGeneral.getStartDate());
        }

        // The same rule applies to the end time, with "22:00" as the default.
        if (routineGeneral.getEndDate().isEmpty()) {
            routineGeneral.setEndDate("22:00");
            tbPushEndTime.setText(routineGeneral.getEndDate());
            RoutinesManager.updateRoutine(routineGeneral, true);
        } else {
            tbPushEndTime.setText(routineGeneral.getEndDate());
        }
        // This runs after the defaults are applied, so a count of 1 clears the end time set above
        // back to "".
        updateUiReminders();
    }

    private void setListeners() {
        imgPlus.setOnClickListener(v -> {
            // Presses at REMINDERS_MAX are ignored and nothing is saved.
            if (remindersNumber < RemindersUtils.REMINDERS_MAX) {
                remindersNumber++;
                routineGeneral.setNumber(remindersNumber);

                // Going from 1 to 2 restores the end time, because updateUiReminders cleared it to
                // "" while the count was 1.
                if (remindersNumber == 2) {
                    routineGeneral.setEndDate("22:00");
                    tbPushEndTime.setText(routineGeneral.getEndDate());
                }

                txtRepeatRatio.setText(remindersNumber + "X");
                routineGeneral.setActive(true);
                updateUiReminders();
                RoutinesManager.updateRoutine(routineGeneral, true);
            }
        });

        imgMinus.setOnClickListener(v -> {

            if (remindersNumber > 0) {
                remindersNumber--;
                routineGeneral.setNumber(remindersNumber);
                txtRepeatRatio.setText(remindersNumber + "X");

                // Dropping to zero deactivates the routine, cancels the alarms and stores number
                // 10 with end time "22:00". The label shows "0X" because remindersNumber stays 0.
                if (remindersNumber == 0) {
                    routineGeneral.setActive(false);
                    routineGeneral.setNumber(10);
                    routineGeneral.setEndDate("22:00");
                    RemindersUtils.cancelAlarms(this);
                }

                updateUiReminders();
            } else {
                // Pressing minus again at zero only deactivates the routine and cancels the alarms
                // again; the count does not go negative.
                routineGeneral.setActive(false);
                RemindersUtils.cancelAlarms(this);
            }

            RoutinesManager.updateRoutine(routineGeneral, routineGeneral.isActive());
        });

        btnContinue.setOnClickListener(v -> {
            //Validation
            if (routineGeneral.getStartDate().equals(routineGeneral.getEndDate())) {
                Toast.makeText(getApplicationContext(), getString(R.string.startValidMsg), Toast.LENGTH_SHORT).show();
            } else {
                if (routineGeneral.isActive()) {
                    // Alarms are scheduled only for an active routine; an inactive one already had
                    // its alarms cancelled by the minus handler.
                    RemindersUtils.setAlarmOnTime(getApplicationContext());
                    // The Huawei help appears only while RemindersManager reports it has not been
                    // shown. showRemindersHelpDialog sets that flag first, so later presses go
                    // straight on.
                    if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !RemindersManager.isRemindersHelpShowed()) {
                        showRemindersHelpDialog();
                    } else {
                        continueOnBoarding();
                    }
                } else {
                    continueOnBoarding();
                }
            }
        });

        imgPlusStart.setOnClickListener(this);
        imgMinusStart.setOnClickListener(this);
        imgPlusEnd.setOnClickListener(this);
        imgMinusEnd.setOnClickListener(this);
    }

    private void showRemindersHelpDialog() {
        // The flag is set before the dialog appears, so it counts as shown whichever button the
        // user picks.
        RemindersManager.setRemindersHelpShowed(true);

        new AlertDialog.Builder(this, dialogStyleSmall)
                .setMessage(getString(R.string.notifications_help_message))
                .setPositiveButton(R.string.notifications_help_settings, (dialog, which) -> {
                    // This button opens the app's system details page and does not call
                    // continueOnBoarding. The user comes back to this screen and presses Continue
                    // again, and this time the dialog is skipped.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton(R.string.notifications_help_cancel, (dialog, which) -> {
                    continueOnBoarding();
                })
                .show();
    }

    /**
     * Maps the count to the screen state. At 0 the start row fades out and the routine is
     * inactive. At 1 only the start row is shown and the end time is cleared. At 2 or more the end
     * row appears and the start label changes. The routine is then saved with its active flag.
     */
    private void updateUiReminders() {
        if (remindersNumber == 0) {
            routineGeneral.setActive(false);
            relativeStart.animate().setDuration(250).setStartDelay(0).alpha(0);
            txtStartAt.setText(getString(R.string.time));
        } else if (remindersNumber == 1) {
            routineGeneral.setActive(true);
            routineGeneral.setEndDate("");
            relativeEnd.animate().setDuration(250).setStartDelay(0).alpha(0);
            relativeStart.animate().setDuration(250).setStartDelay(0).alpha(1);
            txtStartAt.setText(this.getString(R.string.time));
        } else {
            routineGeneral.setActive(true);
            relativeEnd.animate().setDuration(250).setStartDelay(0).alpha(1);
            txtStartAt.setText(this.getString(R.string.startRemonderAt));
        }
        RoutinesManager.updateRoutine(routineGeneral, routineGeneral.isActive());
    }

    @Override
    public void onClick(View v) {
        // Each time button replaces one time with the string returned by RoutinesManager's
        // increase or decrease helper, shows it in the matching label and saves the routine.
        switch (v.getId()) {
            case R.id.imgPlusStart:
                String timePlusStart = RoutinesManager.increaseMinutesRoutine(routineGeneral.getStartDate());
                tbPushStartTime.setText(timePlusStart);
                routineGeneral.setStartDate(timePlusStart);
                // All four cases save with true as the second argument, whatever the routine's
                // isActive value is.
                RoutinesManager.updateRoutine(routineGeneral, true);
                break;
            case R.id.imgMinusStart:
                String timeMinusStart = RoutinesManager.decreaseMinutesRoutine(routineGeneral.getStartDate());
                tbPushStartTime.setText(timeMinusStart);
                routineGeneral.setStartDate(timeMinusStart);
                RoutinesManager.updateRoutine(routineGeneral, true);
                break;
            case R.id.imgPlusEnd:
                String timePlusEnd = RoutinesManager.increaseMinutesRoutine(routineGeneral.getEndDate());
                tbPushEndTime.setText(timePlusEnd);
                routineGeneral.setEndDate(timePlusEnd);
                RoutinesManager.updateRoutine(routineGeneral, true);
                break;
            case R.id.imgMinusEnd:
                String timeMinusEnd = RoutinesManager.decreaseMinutesRoutine(routineGeneral.getEndDate());
                tbPushEndTime.setText(timeMinusEnd);
                routineGeneral.setEndDate(timeMinusEnd);
                RoutinesManager.updateRoutine(routineGeneral, true);
                break;
        }
    }
}
