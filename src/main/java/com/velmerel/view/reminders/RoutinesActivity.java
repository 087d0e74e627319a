/*
 * Shows the user's routines in a list and is where routines are added, edited and rescheduled. The
 * list is read from RoutinesManager in onCreate and again after every return from a started
 * activity. RoutinesAdapter calls onRoutineClick to open the editor, or the premium screen for a
 * locked routine, and calls onRoutinesUpdate to rebuild every alarm through
 * RemindersUtils.setAlarmOnTime. Only premium users can add routines; others go to PremiumActivity
 * with request code 3, which onActivityResult handles apart. On API 30 and up it may also ask, a
 * limited number of times, to exempt the app from battery optimization.
 */
package com.velmerel.view.reminders;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.RemindersManager;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Routine;
import com.velmerel.view.premium.PremiumActivity;
import com.velmerel.view.reminders.adapters.RoutinesAdapter;

import java.util.ArrayList;

public class RoutinesActivity extends BaseActivity implements RoutinesAdapter.Callback {

    /**
     * Key for the routine in extras: a Serializable Routine when opening ReminderActivity or
     * SoundsRemindersActivity, and a serialized byte array in the alarm intents built by
     * RemindersUtils.
     */
    public static final String EXTRA_ROUTINE = "extra_routine";

    private ImageView ivArrow;
    private RecyclerView listRoutines;
    private TextView txtAdd;
    private Button btnAdd;
    private ImageView imgInfo;

    private ArrayList<Routine> routines;

    /**
     * Dialog theme; it starts light and loadDarkMode sets it to match the mode.
     */
    private int dialogStyleSmall = R.style.DialogStyleSmallLight;

    private void bindUi() {
        ivArrow = findViewById(R.id.ivArrow);
        listRoutines = findViewById(R.id.listRoutines);
        txtAdd = findViewById(R.id.txtAdd);
        btnAdd = findViewById(R.id.btnAdd);
        imgInfo = findViewById(R.id.imgInfo);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listRoutines.setLayoutManager(layoutManager);

        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // SDK above Q means API 30 and up. All four conditions must hold, and
        // showOptimizationBatteryDialog raises the shown count each time it runs.
        if(Build.VERSION.SDK_INT  > Build.VERSION_CODES.Q &&
                RemindersManager.getRemindersBatteryOptimizationShowed() < 2 && // Se muestra como máximo dos veces
                !powerManager.isIgnoringBatteryOptimizations("com.velmerel.jokes") &&
                RoutinesManager.haveActiveRoutine()) // Solo si hay alguna rutina activa
            showOptimizationBatteryDialog();
    }

    private void loadDarkMode() {
        if(SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivArrow, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            ImageViewCompat.setImageTintList(imgInfo, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
            dialogStyleSmall = R.style.DialogStyleSmallDark;

        }else {
            ImageViewCompat.setImageTintList(ivArrow, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
            ImageViewCompat.setImageTintList(imgInfo, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
            dialogStyleSmall = R.style.DialogStyleSmallLight;

        }
    }

    /**
     * Reads the saved routines again and attaches a new adapter, so changes made in returned
     * screens appear. Premium users see the add label; others see the unlock label.
     */
    private void loadRoutines() {

        routines = RoutinesManager.getRoutines();
        RoutinesAdapter routinesAdapter = new RoutinesAdapter(routines, this, this);
        listRoutines.setAdapter(routinesAdapter);

        if(SettingsManager.isPremium()) {
            btnAdd.setText(getString(R.string.reminders_add));

        }else {
            btnAdd.setText(getString(R.string.reminders_unlock));
        }
    }

    private void openPremiumActivity() {
        Intent in = new Intent(RoutinesActivity.this, PremiumActivity.class);
        in.putExtra("origin", "Reminders");
        // Request code 3 is what onActivityResult checks to skip the toast after the premium
        // screen.
        startActivityForResult(in, 3);

    }

    private void openRemindersActivity(Routine routine) {
        Intent in = new Intent(RoutinesActivity.this, ReminderActivity.class);
        // Opens an existing routine, passed to ReminderActivity as a Serializable extra.
        in.putExtra(EXTRA_ROUTINE, routine);

        startActivityForResult(in, ReminderActivity.RESULT_UPDATE_ROUTINE);
        overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);
    }

    private void setListeners() {

        ivArrow.setOnClickListener(view -> {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);

        });

        // txtAdd and btnAdd behave the same: premium users get a routine from
        // RoutinesManager.createNewRoutine opened in ReminderActivity, and others get the premium
        // screen.
        txtAdd.setOnClickListener(view -> {
            if(!SettingsManager.isPremium()) openPremiumActivity();
            else {
                Intent in = new Intent(RoutinesActivity.this, ReminderActivity.class);
                in.putExtra(EXTRA_ROUTINE, RoutinesManager.createNewRoutine());

                startActivityForResult(in, ReminderActivity.RESULT_ADD_ROUTINE);
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);

            }
        });

        btnAdd.setOnClickListener(view -> {
            if(!SettingsManager.isPremium()) openPremiumActivity();
            else {
                Intent in = new Intent(RoutinesActivity.this, ReminderActivity.class);
                in.putExtra(EXTRA_ROUTINE, RoutinesManager.createNewRoutine());

                startActivityForResult(in, ReminderActivity.RESULT_ADD_ROUTINE);
                overridePendingTransition(R.anim.slide_enter_right_left, R.anim.slide_exit_right_left);

            }
        });

        imgInfo.setOnClickListener(view -> {
            Intent in = new Intent(RoutinesActivity.this, RoutinesInformationActivity.class);
            // Its request code is not 3, so returning from the information screen also shows the
            // toast.
            startActivityForResult(in, 100);

        });
    }

    private void showOptimizationBatteryDialog() {

        // Shown from bindUi, before loadDarkMode sets dialogStyleSmall, so the mode is read here.
        new AlertDialog.Builder(this, SettingsManager.isDarkMode() ? R.style.DialogStyleSmallDark : dialogStyleSmall)
                .setMessage(getString(R.string.dialog_battery, getString(R.string.app_name)))
                .setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss())
                .setPositiveButton(getString(R.string.routines_information_button), (dialog, which) -> {
                    Intent intent = new Intent();
                    // Opens the system list of battery optimization settings, where the user picks
                    // the app.
                    intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);

                    startActivity(intent);
                })
                .show();

        // Counted when the dialog is shown, whichever button is pressed, so the limit checked in
        // bindUi counts showings.
        RemindersManager.addRemindersBatteryOptimizationShowed();

    }

    /** RoutinesAdapter.Callback */

    @Override
    public void onRoutineClick(Routine routine) {
        // Premium routines stay locked for non-premium users; every other routine opens the
        // editor.
        if(!(SettingsManager.isPremium()) && routine.isPremium()) {
            openPremiumActivity();

        }else {
            openRemindersActivity(routine);

        }

    }

    @Override
    public void onRoutinesUpdate() {

        // Rebuilds the alarms of all routines, not only the one that changed.
        RemindersUtils.setAlarmOnTime(getApplicationContext());

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for every result and ignores resultCode and data, reading the saved routines
        // instead.
        loadRoutines();

        if(requestCode != 3) {
            MixpanelManager.registerAction("Show reminders scheduled HUD", null, null);

            // Se muestra un mensaje al volver
            Toast.makeText(getApplicationContext(), getString(R.string.updated_routines), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routines);

        MixpanelManager.registerAction("Edit Reminder View", null, null);

        // bindUi must come first, because the listeners and tinting use the views it finds and
        // loadRoutines needs the layout manager it sets.
        bindUi();
        setListeners();
        loadDarkMode();
        loadRoutines();

    }

}
