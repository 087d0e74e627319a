/*
 * Onboarding screen where the user picks how many daily reminders to get and their start and end
 * times, editing the first stored routine and saving it through RoutinesManager after each change.
 * onCreate binds views, wires listeners, loads the routine (filling in default times), applies
 * dark-mode styling and then fades the sections in. The plus and minus buttons change the count,
 * and updateUiReminders derives the routine's active flag and which time rows are visible from it.
 * One shared time-picker listener keeps the start time before the end time. Continue schedules
 * alarms when the routine is active, may show a one-time settings help dialog on Huawei devices,
 * and then moves to the home screen for premium users or to the trial screen otherwise.
 */
package com.velmerel.view.splash;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.RemindersManager;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Routine;
import com.velmerel.utils.DateUtils;
import com.velmerel.view.quotes.QuotesHomeActivity;
import com.velmerel.view.reminders.RemindersUtils;

public class OnBoardingRemindersActivityNew extends BaseActivity implements View.OnClickListener {

    private TextView txtRepeatRatio;
    private TextView tbPushStartTime;
    private TextView tbPushEndTime;
    private ImageView imgPlus;
    private ImageView imgMinus;
    private RelativeLayout linearConfig;
    private Button btnContinue;
    /**
     * Set by onClick just before a picker opens; myTimeListener is shared by both pickers and
     * reads this flag to know which time it received.
     */
    private boolean isFromStartTime = false;
    /**
     * First routine from RoutinesManager, loaded in loadValues; every handler edits this object in
     * place and then saves it.
     */
    private Routine routineGeneral;
    private int mStartHour, mStartMinute;
    private int mEndHour, mEndMinute;
    /**
     * Working count shown as "NX"; 0 means reminders are off and hides both time rows.
     */
    private int remindersNumber = 0;
    private RelativeLayout relativePushStartTime;
    private RelativeLayout relativePushEndTime;
    private RelativeLayout relativeHowMany;
    private RelativeLayout relativeStart;
    private RelativeLayout relativeEnd;
    private TextView txtStartAt;
    private LinearLayout linearOnboardingReminders;
    /**
     * Replaced by loadDarkMode to match the theme; used only by the Huawei help dialog.
     */
    private int dialogStyleSmall = R.style.DialogStyleSmallLight;
    private ImageView imgWave;
    private ImageView imgBgOnboarding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_onboarding_reminders_new);

        MixpanelManager.registerAction("Onboarding - Reminders", null, null);

        // Order matters: listeners and loadValues dereference the bound views, and loadDarkMode
        // must run before any dialog is built because it picks dialogStyleSmall.
        bindUi();

        setListeners();

        loadValues();

        loadDarkMode();

        loadUiApp();

        // Staggered fades chain one after another: config 500–1250 ms, count row 1250–1500, start
        // row 1500–1750, end row 1750–2000, then the button from 2000 ms.
        linearConfig.animate().setDuration(750).setStartDelay(500).alpha(1f);
        relativeHowMany.animate().setDuration(250).setStartDelay(1250).alpha(1f);
        relativeStart.animate().setDuration(250).setStartDelay(1500).alpha(1f);
        relativeEnd.animate().setDuration(250).setStartDelay(1750).alpha(1f);
        btnContinue.animate().setDuration(250).setStartDelay(2000).alpha(1f);
    }

    private void bindUi() {
        txtRepeatRatio = findViewById(R.id.txtRepeatRatio);
        tbPushStartTime = findViewById(R.id.tbPushStartTime);
        tbPushEndTime = findViewById(R.id.tbPushEndTime);
        imgPlus = findViewById(R.id.imgPlus);
        imgMinus = findViewById(R.id.imgMinus);
        linearConfig = findViewById(R.id.linearConfig);
        btnContinue = findViewById(R.id.btnContinue);
        relativePushStartTime = findViewById(R.id.relativePushStartTime);
        relativePushEndTime = findViewById(R.id.relativePushEndTime);
        relativeHowMany = findViewById(R.id.relativeHowMany);
        relativeStart = findViewById(R.id.relativeStart);
        relativeEnd = findViewById(R.id.relativeEnd);
        txtStartAt = findViewById(R.id.txtStartAt);
        linearOnboardingReminders = findViewById(R.id.linearOnboardingReminders);
        imgWave = findViewById(R.id.imgWave);
        imgBgOnboarding = findViewById(R.id.imgBgOnboarding);
    }

    private void setListeners() {
        imgPlus.setOnClickListener(view -> {
            // Capped at REMINDERS_MAX. Going from 1 to 2 refills the end time with "22:00",
            // because updateUiReminders cleared it to "" while the count was 1 and the end row is
            // about to be shown.
            if(remindersNumber < RemindersUtils.REMINDERS_MAX) {
                remindersNumber++;
                routineGeneral.setNumber(remindersNumber);
                if(remindersNumber==2) {
                    routineGeneral.setEndDate("22:00");
                    tbPushEndTime.setText(routineGeneral.getEndDate());
                }
                txtRepeatRatio.setText(remindersNumber + "X");
                routineGeneral.setActive(true);
                updateUiReminders();
                RoutinesManager.updateRoutine(routineGeneral, true);
            }
        });

        imgMinus.setOnClickListener(view -> {
            // At 0 the routine is deactivated, its stored number is set to 10 and alarms are
            // cancelled, while the screen keeps showing "0X". For example, going from 1 to 0
            // leaves remindersNumber 0 but routine number 10. Tapping minus again at 0 repeats the
            // deactivate and cancel steps.
            if(remindersNumber > 0) {
                remindersNumber--;
                routineGeneral.setNumber(remindersNumber);

                txtRepeatRatio.setText(remindersNumber + "X");

                if(remindersNumber==0) {
                    routineGeneral.setActive(false);
                    routineGeneral.setNumber(10);
                    RemindersUtils.cancelAlarms(this);
                }
                updateUiReminders();
            } else {
                routineGeneral.setActive(false);
                RemindersUtils.cancelAlarms(this);
            }
            RoutinesManager.updateRoutine(routineGeneral, routineGeneral.isActive());
        });

        btnContinue.setOnClickListener(view -> {
            // Alarms are scheduled only for an active routine; an inactive one moves on without
            // touching alarms.
            if (routineGeneral.isActive()) {
                RemindersUtils.setAlarmOnTime(this);
                // The help dialog appears only when the device reports manufacturer "huawei" and
                // the help flag is still unset. showRemindersHelpDialog sets that flag, so later
                // taps continue directly.
                if ("huawei".equalsIgnoreCase(Build.MANUFACTURER) && !RemindersManager.isRemindersHelpShowed()) {
                    showRemindersHelpDialog();
                } else {
                    continueOnBoarding();
                }
            } else {
                continueOnBoarding();
            }
        });

        tbPushStartTime.setOnClickListener(this);
        tbPushEndTime.setOnClickListener(this);
        relativePushStartTime.setOnClickListener(this);
        relativePushEndTime.setOnClickListener(this);
    }

    /**
     * Both branches finish this activity. Only the premium branch clears the first-time-app flag;
     * the other hands over to the trial screen.
     */
    private void continueOnBoarding() {
        if (SettingsManager.isPremium()) {
            SettingsManager.setFirstTimeApp(false);
            startActivity(new Intent(this, QuotesHomeActivity.class));
            overridePendingTransition(R.anim.fade_in_large, R.anim.fade_out_large);
            finish();
        } else {
            startActivity(new Intent(this, OnBoardingTrialActivityNew.class));
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            finish();
        }
    }

    private void loadValues() {
        // Requires at least one routine; an empty list makes get(0) throw.
        routineGeneral = RoutinesManager.getRoutines().get(0);

        SettingsManager.setFirstTime(true);

        remindersNumber = routineGeneral.getNumber();
        txtRepeatRatio.setText(remindersNumber + "X");

        // Stored times are expected as "H:mm" text split on ':'. Other text makes parseInt throw.
        // A blank start becomes "09:00", giving mStartHour 9 and mStartMinute 0, and is saved at
        // once.
        if (routineGeneral.getStartDate().isEmpty()) {
            routineGeneral.setStartDate("09:00");
            tbPushStartTime.setText(routineGeneral.getStartDate());
            mStartHour = Integer.parseInt(routineGeneral.getStartDate().split(":")[0]);
            mStartMinute = Integer.parseInt(routineGeneral.getStartDate().split(":")[1]);

            RoutinesManager.updateRoutine(routineGeneral, true);
        } else {
            tbPushStartTime.setText(routineGeneral.getStartDate());
            mStartHour = Integer.parseInt(routineGeneral.getStartDate().split(":")[0]);
            mStartMinute = Integer.parseInt(routineGeneral.getStartDate().split(":")[1]);
        }

        // A blank end becomes "22:00", giving mEndHour 22 and mEndMinute 0, and is saved.
        if (routineGeneral.getEndDate().isEmpty()) {
            routineGeneral.setEndDate("22:00");
            tbPushEndTime.setText(routineGeneral.getEndDate());
            mEndHour = Integer.parseInt(routineGeneral.getEndDate().split(":")[0]);
            mEndMinute = Integer.parseInt(routineGeneral.getEndDate().split(":")[1]);

            RoutinesManager.updateRoutine(routineGeneral, true);
        } else {
            tbPushEndTime.setText(routineGeneral.getEndDate());
            mEndHour = Integer.parseInt(routineGeneral.getEndDate().split(":")[0]);
            mEndMinute = Integer.parseInt(routineGeneral.getEndDate().split(":")[1]);
        }

        // Runs after the defaults above, so with a stored count of 1 the "22:00" end just filled
        // in is cleared to "" again.
        updateUiReminders();
    }

    @Override
    public void onBackPressed() {
        // Closes this screen without going on to the next onboarding step.
        finish();
    }

    @Override
    public void onClick(View v) {
        // The time label and its surrounding row open the same picker. The picker is seeded by
        // re-parsing the routine's stored time on each click, so it shows the last saved value.
        switch (v.getId()) {
            case R.id.tbPushStartTime:
            case R.id.relativePushStartTime:
                isFromStartTime = true;
                mStartHour = Integer.parseInt(routineGeneral.getStartDate().split(":")[0]);
                mStartMinute = Integer.parseInt(routineGeneral.getStartDate().split(":")[1]);

                // The final true selects 24-hour mode, matching the "HH:mm" strings stored in the
                // routine.
                TimePickerDialog startTimeDialog = new TimePickerDialog(this, myTimeListener, mStartHour, mStartMinute, true);
                changeTimeDialogButtonsColor(startTimeDialog);
                startTimeDialog.show();
                break;

            case R.id.tbPushEndTime:
            case R.id.relativePushEndTime:
                isFromStartTime = false;
                mEndHour = Integer.parseInt(routineGeneral.getEndDate().split(":")[0]);
                mEndMinute = Integer.parseInt(routineGeneral.getEndDate().split(":")[1]);

                TimePickerDialog endTimeDialog = new TimePickerDialog(this, myTimeListener, mEndHour, mEndMinute, true);
                changeTimeDialogButtonsColor(endTimeDialog);
                endTimeDialog.show();
                break;
            default: break;
        }
    }

    private void changeTimeDialogButtonsColor(final TimePickerDialog dialog) {
        // Colors are set in the show listener because AlertDialog buttons are only created once
        // the dialog is shown; before that, getButton returns null.
        dialog.setOnShowListener(dialogInterface -> {
            if(SettingsManager.isDarkMode()) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(OnBoardingRemindersActivityNew.this, R.color.white));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(OnBoardingRemindersActivityNew.this, R.color.white));
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(OnBoardingRemindersActivityNew.this, R.color.colorAccent));
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(OnBoardingRemindersActivityNew.this, R.color.colorAccent));
            }
        });
    }

    /**
     * Start must be strictly before the end, and end strictly after the start; equal times are
     * rejected with a toast. For example, with end "22:00", a start of 22:00 is refused and 21:59
     * is accepted. Accepted values are rebuilt through DateUtils with the "HH:mm" pattern before
     * they are shown and stored.
     */
    private TimePickerDialog.OnTimeSetListener myTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (isFromStartTime) {
                // With no end time (count 1), any start time is accepted.
                if (!routineGeneral.getEndDate().isEmpty()) {
                    int endHour = Integer.parseInt(routineGeneral.getEndDate().split(":")[0]);
                    int endMinute = Integer.parseInt(routineGeneral.getEndDate().split(":")[1]);
                    if (hourOfDay < endHour || (hourOfDay == endHour && minute < endMinute)) {
                        tbPushStartTime.setText(DateUtils.convertDateToString(DateUtils.convertStringToDate(hourOfDay + ":" + minute, "HH:mm"), "HH:mm"));
                        routineGeneral.setStartDate(DateUtils.convertDateToString(DateUtils.convertStringToDate(hourOfDay + ":" + minute, "HH:mm"), "HH:mm"));
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.startValidMsg), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    tbPushStartTime.setText(DateUtils.convertDateToString(DateUtils.convertStringToDate(hourOfDay + ":" + minute, "HH:mm"), "HH:mm"));
                    routineGeneral.setStartDate(DateUtils.convertDateToString(DateUtils.convertStringToDate(hourOfDay + ":" + minute, "HH:mm"), "HH:mm"));
                }

            } else {
                // The start time is not checked for blank here; loadValues always fills it with
                // "09:00" when empty.
                int startHour = Integer.parseInt(routineGeneral.getStartDate().split(":")[0]);
                int startMinute = Integer.parseInt(routineGeneral.getStartDate().split(":")[1]);
                if (hourOfDay > startHour || (startHour == hourOfDay && minute > startMinute)) {
                    tbPushEndTime.setText(DateUtils.convertDateToString(DateUtils.convertStringToDate(hourOfDay + ":" + minute, "HH:mm"), "HH:mm"));
                    routineGeneral.setEndDate(DateUtils.convertDateToString(DateUtils.convertStringToDate(hourOfDay + ":" + minute, "HH:mm"), "HH:mm"));
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.endValidMsg), Toast.LENGTH_SHORT).show();
                }
            }

            // Runs after every pick, whether the value was accepted or refused.
            RoutinesManager.updateRoutine(routineGeneral, true);
        }
    };

    private void showRemindersHelpDialog() {
        // The flag is set before the dialog is shown, so the Continue handler skips this dialog
        // from then on.
        RemindersManager.setRemindersHelpShowed(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyleSmall);
        builder.setMessage(getString(R.string.notifications_help_message))
                .setPositiveButton(R.string.notifications_help_settings, (dialogInterface, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                })
                .setNegativeButton(R.string.notifications_help_cancel, (dialogInterface, which) -> {
                    continueOnBoarding();
                })
                .show();
    }

    /**
     * Derives state from the count. 0 makes the routine inactive and hides both rows. 1 makes it
     * active, clears the end date and shows only the start row. 2 or more shows both rows and
     * switches the label to the start-at text. The result is then saved with the routine's active
     * flag.
     */
    private void updateUiReminders() {

        if(remindersNumber == 0) {
            routineGeneral.setActive(false);
            relativeEnd.setVisibility(View.INVISIBLE);
            relativeStart.setVisibility(View.INVISIBLE);
            txtStartAt.setText(getString(R.string.time));
        } else if(remindersNumber == 1) {
            routineGeneral.setActive(true);
            routineGeneral.setEndDate("");
            relativeEnd.setVisibility(View.INVISIBLE);
            relativeStart.setVisibility(View.VISIBLE);
            txtStartAt.setText(getString(R.string.time));
        } else {
            routineGeneral.setActive(true);
            relativeEnd.setVisibility(View.VISIBLE);
            relativeStart.setVisibility(View.VISIBLE);
            txtStartAt.setText(getString(R.string.startRemonderAt));
        }

        RoutinesManager.updateRoutine(routineGeneral, routineGeneral.isActive());
    }

    private void loadDarkMode() {
        // Dark mode also swaps the row backgrounds and time text colors. Light mode only sets the
        // dialog style, the page background and the wave image.
        if (SettingsManager.isDarkMode()) {
            dialogStyleSmall = R.style.DialogStyleSmallDark;
            relativeHowMany.setBackgroundResource(R.drawable.bg_rounded_dm_padding);
            relativeStart.setBackgroundResource(R.drawable.bg_rounded_dm_padding);
            relativeEnd.setBackgroundResource(R.drawable.bg_rounded_dm_padding);

            tbPushStartTime.setTextColor(getResources().getColor(R.color.backgroundDark));
            tbPushEndTime.setTextColor(getResources().getColor(R.color.backgroundDark));
            linearOnboardingReminders.setBackgroundColor(ContextCompat.getColor(this, R.color.black));
            imgWave.setImageResource(R.drawable.img_blackwave);
        } else {
            dialogStyleSmall = R.style.DialogStyleSmallLight;
            linearOnboardingReminders.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            imgWave.setImageResource(R.drawable.img_whitewave);
        }
    }

    /**
     * Hides both decorative images, including the wave image loadDarkMode just picked.
     */
    private void loadUiApp() {
        imgWave.setVisibility(View.GONE);
        imgBgOnboarding.setVisibility(View.GONE);
    }
}
