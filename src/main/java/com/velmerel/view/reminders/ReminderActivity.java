/*
 * Lets the user edit one reminder routine, which arrives in the launching intent: how many
 * reminders a day, a start time and an optional end time, the weekdays, the category and the
 * sound, plus deletion for premium users. onCreate reads the routine, binds views, wires
 * listeners, applies theme colors, fills the values and paints the day circles, in that order,
 * because each step relies on the views and the routine set up before it. Most controls change the
 * shared routine field or the remindersNumber counter and then save at once through
 * RoutinesManager.updateRoutine, passing the routine's current active flag. The category and sound
 * screens receive the routine as an extra and hand an edited one back through onActivityResult.
 * Alarms are rebuilt from stored routines in onPause, and leaving the screen is refused while the
 * start and end times are equal.
 */
package com.velmerel.view.reminders;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Routine;
import com.velmerel.view.premium.PremiumActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ReminderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code used to open the sound picker; onActivityResult matches a returning result
     * against this value.
     */
    public static final int RESULT_ADD_ROUTINE = 100;
    public static final int RESULT_UPDATE_ROUTINE = 100;

    private ImageView ivArrow;
    private TextView txtRepeatRatio;
    private TextView tbPushStartTime;
    private TextView tbPushEndTime;
    private ImageView imgPlus;
    private ImageView imgMinus;
    private RelativeLayout relativeSelectType;
    private TextView txtTypeSelected;
    private RelativeLayout relativeEnd;
    private TextView txtStartAt;
    private LinearLayout linearConfigReminders;
    private RelativeLayout relativeSound;
    private TextView txtSoundSelected;
    private TextView txtDomingo;
    private TextView txtLunes;
    private TextView txtMartes;
    private TextView txtMiercoles;
    private TextView txtJueves;
    private TextView txtViernes;
    private TextView txtSabado;
    private TextView txtDelete;

    private ImageView imgMinusStart;
    private ImageView imgPlusStart;
    private ImageView imgMinusEnd;
    private ImageView imgPlusEnd;

    /**
     * The routine being edited. It is read from the intent, replaced by results from the category
     * and sound pickers, and set to null on deletion.
     */
    private Routine routine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_activity);
        MixpanelManager.registerAction("Edit Reminder View", null, null);

        // Precondition: the launching intent must carry a Routine under "extra_routine", because
        // every later step dereferences this field without a null check.
        routine = (Routine) getIntent().getSerializableExtra("extra_routine");

        bindUi();
        setListeners();
        loadDarkMode();
        loadValues();

        showRoutine();
    }

    private void bindUi() {
        ivArrow = findViewById(R.id.ivArrow);
        txtRepeatRatio = findViewById(R.id.txtRepeatRatio);
        tbPushStartTime = findViewById(R.id.tbPushStartTime);
        tbPushEndTime = findViewById(R.id.tbPushEndTime);
        imgPlus = findViewById(R.id.imgPlus);
        imgMinus = findViewById(R.id.imgMinus);
        relativeSelectType = findViewById(R.id.relativeSelectType);
        txtTypeSelected = findViewById(R.id.txtTypeSelected);
        relativeEnd = findViewById(R.id.relativeEnd);
        txtStartAt = findViewById(R.id.txtStartAt);
        linearConfigReminders = findViewById(R.id.linearConfigReminders);
        relativeSound = findViewById(R.id.relativeSound);
        txtSoundSelected = findViewById(R.id.txtSoundSelected);
        txtDomingo = findViewById(R.id.txtDomingo);
        txtLunes = findViewById(R.id.txtLunes);
        txtMartes = findViewById(R.id.txtMartes);
        txtMiercoles = findViewById(R.id.txtMiercoles);
        txtJueves = findViewById(R.id.txtJueves);
        txtViernes = findViewById(R.id.txtViernes);
        txtSabado = findViewById(R.id.txtSabado);
        txtDelete = findViewById(R.id.txtDelete);

        imgMinusStart = findViewById(R.id.imgMinusStart);
        imgPlusStart = findViewById(R.id.imgPlusStart);
        imgMinusEnd = findViewById(R.id.imgMinusEnd);
        imgPlusEnd = findViewById(R.id.imgPlusEnd);
    }

    /**
     * Mirrors routine.getNumber(). 0 hides the configuration block, 1 shows a single time, and 2
     * or more also shows the end-time row.
     */
    private int remindersNumber = 0;

    /**
     * In dark mode the back arrow is tinted white, otherwise textColorDark; the day labels are set
     * to white in both branches, and showRoutine later recolors each selected day.
     */
    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivArrow, ColorStateList.valueOf(ContextCompat.getColor(ReminderActivity.this, R.color.white)));
            txtLunes.setTextColor(getResources().getColor(R.color.white));
            txtMartes.setTextColor(getResources().getColor(R.color.white));
            txtMiercoles.setTextColor(getResources().getColor(R.color.white));
            txtJueves.setTextColor(getResources().getColor(R.color.white));
            txtViernes.setTextColor(getResources().getColor(R.color.white));
            txtSabado.setTextColor(getResources().getColor(R.color.white));
            txtDomingo.setTextColor(getResources().getColor(R.color.white));
        } else {
            ImageViewCompat.setImageTintList(ivArrow, ColorStateList.valueOf(ContextCompat.getColor(ReminderActivity.this, R.color.textColorDark)));
            txtLunes.setTextColor(getResources().getColor(R.color.white));
            txtMartes.setTextColor(getResources().getColor(R.color.white));
            txtMiercoles.setTextColor(getResources().getColor(R.color.white));
            txtJueves.setTextColor(getResources().getColor(R.color.white));
            txtViernes.setTextColor(getResources().getColor(R.color.white));
            txtSabado.setTextColor(getResources().getColor(R.color.white));
            txtDomingo.setTextColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * Picks the category label from the count of chosen categories: none gives type_general,
     * exactly one gives that category's title, and two or more give type_mix.
     */
    private void loadRemindersSelected() {
        if (routine.getCategoriesRoutine().size() == 0) {
            txtTypeSelected.setText(getString(R.string.type_general));
        } else if (routine.getCategoriesRoutine().size() == 1) {
            txtTypeSelected.setText(getCategoryLanguage());
        } else {
            txtTypeSelected.setText(getString(R.string.type_mix));
        }
    }

    private String getCategoryLanguage() {
        return routine.getCategoriesRoutine().get(0).getTitle();
    }

    /**
     * The names and ids arrays are matched by position, so the routine's sound id must appear in
     * sounds_ids; for example, an id found at index 2 shows the name at index 2.
     */
    private void loadSoundSelected(){
        Resources res = getResources();
        ArrayList<String> names = new ArrayList<>(Arrays.asList(res.getStringArray(R.array.sounds_names)));
        ArrayList<String> ids = new ArrayList<>(Arrays.asList(res.getStringArray(R.array.sounds_ids)));
        int soundIndex = ids.indexOf(routine.getSound());
        txtSoundSelected.setText(names.get(soundIndex));
    }

    /**
     * Empty times are filled with the defaults "09:00" and "22:00" and saved at once, so the
     * stored routine always has a window. updateUiReminders runs last and can undo the end
     * default: with a count of 1 and an empty end, the end becomes "22:00", is saved, and is then
     * cleared back to "" and saved again.
     */
    private void loadValues() {
        remindersNumber = routine.getNumber();
        txtRepeatRatio.setText(remindersNumber + "X");

        if (routine.getStartDate().isEmpty()) {
            routine.setStartDate("09:00");
            tbPushStartTime.setText(routine.getStartDate());
            RoutinesManager.updateRoutine(routine, routine.isActive());
        } else {
            tbPushStartTime.setText(routine.getStartDate());
        }
        if (routine.getEndDate().isEmpty()) {
            routine.setEndDate("22:00");
            tbPushEndTime.setText(routine.getEndDate());
            RoutinesManager.updateRoutine(routine, routine.isActive());
        } else {
            tbPushEndTime.setText(routine.getEndDate());
        }

        if (SettingsManager.isPremium()){
            txtDelete.setVisibility(View.VISIBLE);
        } else {
            txtDelete.setVisibility(View.GONE);
        }
        loadRemindersSelected();
        loadSoundSelected();
        updateUiReminders();
    }

    private void setListeners() {
        // Same guard as onBackPressed. With a count of 1 the end time is "", so any non-empty
        // start passes and the screen closes.
        ivArrow.setOnClickListener(v -> {

            if (routine.getStartDate().equals(routine.getEndDate())) {
                Toast.makeText(getApplicationContext(), getString(R.string.startValidMsg), Toast.LENGTH_SHORT).show();
            } else {
                finish();
                overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
            }
        });

        // Capped at RemindersUtils.REMINDERS_MAX. Moving from 1 to 2 puts back the "22:00" end
        // that updateUiReminders cleared at 1. This handler can turn the routine on but never off;
        // for example, going from 1 to 2 with Monday selected sets the end to "22:00", marks the
        // routine active and saves it.
        imgPlus.setOnClickListener(v -> {
            if (remindersNumber < RemindersUtils.REMINDERS_MAX) {
                remindersNumber++;
                routine.setNumber(remindersNumber);
                if (remindersNumber == 2) {
                    routine.setEndDate("22:00");
                    tbPushEndTime.setText(routine.getEndDate());
                }
                txtRepeatRatio.setText(remindersNumber + "X");

                if (remindersNumber > 1 && routine.someDaySelected()) {
                    routine.setActive(true);
                }

                updateUiReminders();
                RoutinesManager.updateRoutine(routine, routine.isActive());
            }
        });

        // The count never drops below 1 here. Pressing minus at 1 (or at 0) leaves the count
        // unchanged, marks the routine inactive and cancels alarms. Going from 2 to 1 clears the
        // end time through updateUiReminders. The routine is saved in both branches.
        imgMinus.setOnClickListener(v -> {
            if (remindersNumber > 1) {
                remindersNumber--;
                routine.setNumber(remindersNumber);
                txtRepeatRatio.setText(remindersNumber + "X");
                updateUiReminders();
            } else {
                routine.setActive(false);
                RemindersUtils.cancelAlarms(ReminderActivity.this);

            }
            RoutinesManager.updateRoutine(routine, routine.isActive());
        });

        // All four time buttons share the onClick switch below.
        imgPlusStart.setOnClickListener(this);
        imgMinusStart.setOnClickListener(this);

        imgPlusEnd.setOnClickListener(this);
        imgMinusEnd.setOnClickListener(this);

        // Only premium users reach the category picker, which returns under request code 101;
        // other users are sent to the premium screen instead.
        relativeSelectType.setOnClickListener(v -> {
            if (SettingsManager.isPremium()) {
                Intent intent = new Intent(ReminderActivity.this, CategoriesRemindersActivity.class);
                intent.putExtra("extra_routine", routine);
                startActivityForResult(intent, 101);
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
            } else {
                openPremiumActivity();
            }
        });

        // Open to all users. The edited routine comes back to onActivityResult under
        // RESULT_ADD_ROUTINE, which refreshes the sound label.
        relativeSound.setOnClickListener(v -> {
            Intent intent = new Intent(ReminderActivity.this, SoundsRemindersActivity.class);
            intent.putExtra("extra_routine", routine);
            startActivityForResult(intent, RESULT_ADD_ROUTINE);
            overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
        });

        // Day indexes start at Sunday (0) and end at Saturday (6)
        txtDomingo.setOnClickListener(v -> manageDays(0));
        txtLunes.setOnClickListener(v -> manageDays(1));
        txtMartes.setOnClickListener(v -> manageDays(2));
        txtMiercoles.setOnClickListener(v -> manageDays(3));
        txtJueves.setOnClickListener(v -> manageDays(4));
        txtViernes.setOnClickListener(v -> manageDays(5));
        txtSabado.setOnClickListener(v -> manageDays(6));

        txtDelete.setOnClickListener(v -> showDeleteDialog());
    }

    @Override
    protected void onPause(){
        // Alarms are rescheduled on every pause, so a routine turned off or deleted loses its own.
        RemindersUtils.setAlarmOnTime(getApplicationContext());
        super.onPause();
    }

    /**
     * Toggles one weekday, indexed from 0 for Sunday to 6 for Saturday, and makes the active flag
     * follow whether any day is still selected. For example, if only Tuesday is selected, tapping
     * Tuesday leaves no day selected and turns the routine off. The change is saved, then
     * showRoutine repaints the circles.
     */
    private void manageDays(int day) {
        ArrayList<Boolean> daysSelected = routine.getDays();
        daysSelected.set(day, !daysSelected.get(day));
        routine.setDays(daysSelected);

        if (!routine.someDaySelected()) {
            routine.setActive(false);
        } else {
            routine.setActive(true);
        }
        RoutinesManager.updateRoutine(routine, routine.isActive());
        showRoutine();
    }

    /**
     * Opens the premium screen with origin "Reminders" and request code 3.
     */
    private void openPremiumActivity() {
        Intent intent = new Intent(ReminderActivity.this, PremiumActivity.class);
        intent.putExtra("origin", "Reminders");
        startActivityForResult(intent, 3);
    }

    /**
     * Asks for confirmation first; the negative button only closes the dialog, and the routine is
     * kept.
     */
    private void showDeleteDialog() {
        new AlertDialog.Builder(this, R.style.AlertDialogCustom)
                .setTitle(getString(R.string.delete_routine))
                .setMessage(getString(R.string.delete_routine_confirm))
                .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                    // The routine is removed from storage before finishing, so onPause
                    // reschedules the remaining routines without it.
                    RoutinesManager.removeRoutine(routine);
                    routine = null;
                    finish();
                    overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

    /**
     * Only RESULT_OK results are handled. The returned routine replaces the current one, and only
     * the label for that picker is refreshed. A canceled picker keeps the routine this screen
     * already holds. With RESULT_OK the result intent must carry the routine.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK && requestCode == RESULT_ADD_ROUTINE) {
            routine = (Routine) intent.getSerializableExtra("extra_routine");
            loadSoundSelected();
        } else if (resultCode == RESULT_OK && requestCode == 101) {
            routine = (Routine) intent.getSerializableExtra("extra_routine");
            loadRemindersSelected();
        }
    }

    /**
     * Refreshes the sound label, then paints each day circle. A selected day is drawn at full
     * opacity, with dark text on a white circle in dark mode or white text on circle_days
     * otherwise. An unselected day is drawn at 0.4 opacity with white text on
     * circle_days_unselected.
     */
    private void showRoutine() {
        loadSoundSelected();
        if (routine.isSundaySelected()) {
            txtDomingo.setAlpha(1f);
            if (SettingsManager.isDarkMode()) {
                txtDomingo.setTextColor(getResources().getColor(R.color.textColorDark));
                txtDomingo.setBackgroundResource(R.drawable.circle_days_white);
            } else {
                txtDomingo.setTextColor(getResources().getColor(R.color.white));
                txtDomingo.setBackgroundResource(R.drawable.circle_days);
            }
        } else {
            txtDomingo.setAlpha(0.4f);
            txtDomingo.setTextColor(getResources().getColor(R.color.white));
            txtDomingo.setBackgroundResource(R.drawable.circle_days_unselected);
        }

        if (routine.isMondaySelected()) {
            txtLunes.setAlpha(1f);
            if (SettingsManager.isDarkMode()) {
                txtLunes.setTextColor(getResources().getColor(R.color.textColorDark));
                txtLunes.setBackgroundResource(R.drawable.circle_days_white);
            } else {
                txtLunes.setTextColor(getResources().getColor(R.color.white));
                txtLunes.setBackgroundResource(R.drawable.circle_days);
            }
        } else {
            txtLunes.setAlpha(0.4f);
            txtLunes.setTextColor(getResources().getColor(R.color.white));
            txtLunes.setBackgroundResource(R.drawable.circle_days_unselected);
        }

        if (routine.isTuesdaySelected()) {
            txtMartes.setAlpha(1f);
            if (SettingsManager.isDarkMode()) {
                txtMartes.setTextColor(getResources().getColor(R.color.textColorDark));
                txtMartes.setBackgroundResource(R.drawable.circle_days_white);
            } else {
                txtMartes.setTextColor(getResources().getColor(R.color.white));
                txtMartes.setBackgroundResource(R.drawable.circle_days);
            }
        } else {
            txtMartes.setAlpha(0.4f);
            txtMartes.setTextColor(getResources().getColor(R.color.white));
            txtMartes.setBackgroundResource(R.drawable.circle_days_unselected);
        }

        if (routine.isWednesdaySelected()) {
            txtMiercoles.setAlpha(1f);
            if (SettingsManager.isDarkMode()) {
                txtMiercoles.setTextColor(getResources().getColor(R.color.textColorDark));
                txtMiercoles.setBackgroundResource(R.drawable.circle_days_white);
            } else {
                txtMiercoles.setTextColor(getResources().getColor(R.color.white));
                txtMiercoles.setBackgroundResource(R.drawable.circle_days);
            }
        } else {
            txtMiercoles.setAlpha(0.4f);
            txtMiercoles.setTextColor(getResources().getColor(R.color.white));
            txtMiercoles.setBackgroundResource(R.drawable.circle_days_unselected);
        }

        if (routine.isThursdaySelected()) {
            txtJueves.setAlpha(1f);
            if (SettingsManager.isDarkMode()) {
                txtJueves.setTextColor(getResources().getColor(R.color.textColorDark));
                txtJueves.setBackgroundResource(R.drawable.circle_days_white);
            } else {
                txtJueves.setTextColor(getResources().getColor(R.color.white));
                txtJueves.setBackgroundResource(R.drawable.circle_days);
            }
        } else {
            txtJueves.setAlpha(0.4f);
            txtJueves.setTextColor(getResources().getColor(R.color.white));
            txtJueves.setBackgroundResource(R.drawable.circle_days_unselected);
        }

        if (routine.isFridaySelected()) {
            txtViernes.setAlpha(1f);
            if (SettingsManager.isDarkMode()) {
                txtViernes.setTextColor(getResources().getColor(R.color.textColorDark));
                txtViernes.setBackgroundResource(R.drawable.circle_days_white);
            } else {
                txtViernes.setTextColor(getResources().getColor(R.color.white));
                txtViernes.setBackgroundResource(R.drawable.circle_days);
            }
        } else {
            txtViernes.setAlpha(0.4f);
            txtViernes.setTextColor(getResources().getColor(R.color.white));
            txtViernes.setBackgroundResource(R.drawable.circle_days_unselected);
        }

        if (routine.isSaturdaySelected()) {
            txtSabado.setAlpha(1f);
            if (SettingsManager.isDarkMode()) {
                txtSabado.setTextColor(getResources().getColor(R.color.textColorDark));
                txtSabado.setBackgroundResource(R.drawable.circle_days_white);
            } else {
                txtSabado.setTextColor(getResources().getColor(R.color.white));
                txtSabado.setBackgroundResource(R.drawable.circle_days);
            }
        } else {
            txtSabado.setAlpha(0.4f);
            txtSabado.setTextColor(getResources().getColor(R.color.white));
            txtSabado.setBackgroundResource(R.drawable.circle_days_unselected);
        }
    }

    /**
     * Chooses the layout from the count. 0 forces the routine off and hides the configuration. 1
     * clears the end date and hides the end row. 2 or more show the end row and change the start
     * label to the "start at" wording. The routine is saved in every case, so callers need not
     * save again after this call.
     */
    private void updateUiReminders() {
        if (remindersNumber == 0) {
            routine.setActive(false);
            linearConfigReminders.setVisibility(View.GONE);
            relativeEnd.setVisibility(View.GONE);
            txtStartAt.setText(getString(R.string.time));
        } else if (remindersNumber == 1) {
            routine.setEndDate("");
            linearConfigReminders.setVisibility(View.VISIBLE);
            relativeEnd.setVisibility(View.GONE);
            txtStartAt.setText(getString(R.string.time));
        } else {
            linearConfigReminders.setVisibility(View.VISIBLE);
            relativeEnd.setVisibility(View.VISIBLE);
            txtStartAt.setText(getString(R.string.startRemonderAt));
        }
        RoutinesManager.updateRoutine(routine, routine.isActive());
    }

    @Override
    public void onBackPressed() {
        // Leaving is refused while start equals end; for example, a start of "09:00" and an end of
        // "09:00" shows the startValidMsg toast and keeps the screen open.
        if (routine.getStartDate().equals(routine.getEndDate())) {
            Toast.makeText(getApplicationContext(), getString(R.string.startValidMsg), Toast.LENGTH_SHORT).show();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case moves one time field and then saves, keeping the label, the routine and
        // storage in step.
        switch (v.getId()) {
            case R.id.imgPlusStart:
                // Each time button shifts the stored "HH:mm" value through RoutinesManager, then
                // updates both label and routine. The routine is saved with its active flag as is.
                String timePlusStart = RoutinesManager.increaseMinutesRoutine(routine.getStartDate());
                tbPushStartTime.setText(timePlusStart);
                routine.setStartDate(timePlusStart);
                RoutinesManager.updateRoutine(routine, routine.isActive());
                break;
            case R.id.imgMinusStart:
                String timeMinusStart = RoutinesManager.decreaseMinutesRoutine(routine.getStartDate());
                tbPushStartTime.setText(timeMinusStart);
                routine.setStartDate(timeMinusStart);
                RoutinesManager.updateRoutine(routine, routine.isActive());
                break;
            case R.id.imgPlusEnd:
                String timePlusEnd = RoutinesManager.increaseMinutesRoutine(routine.getEndDate());
                tbPushEndTime.setText(timePlusEnd);
                routine.setEndDate(timePlusEnd);
                RoutinesManager.updateRoutine(routine, routine.isActive());
                break;
            case R.id.imgMinusEnd:
                String timeMinusEnd = RoutinesManager.decreaseMinutesRoutine(routine.getEndDate());
                tbPushEndTime.setText(timeMinusEnd);
                routine.setEndDate(timeMinusEnd);
                RoutinesManager.updateRoutine(routine, routine.isActive());
                break;
            default:
                break;

        }
    }

    /**
     * Android calls onActivityResult before onResume, so these labels are refreshed again after a
     * picker returns. They are also filled on first start, after onCreate has already set them.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadRemindersSelected();
        loadSoundSelected();
    }
}
