/*
 * Lets the user choose the reminder sound for one routine passed in under EXTRA_ROUTINE. Names and
 * ids come from two string arrays read by position and shown through SoundsRemindersAdapter. Each
 * pick previews the sound, stores its id on the routine, saves the routine through RoutinesManager
 * at once and refreshes the list. The arrow and back both return the updated routine to the caller
 * with RESULT_OK.
 */
package com.velmerel.view.reminders;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Routine;
import com.velmerel.view.reminders.adapters.SoundsRemindersAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class SoundsRemindersActivity extends BaseActivity implements SoundsRemindersAdapter.Callback{

    public static final int RESULT_UPDATE_SOUND = 100;

    private ImageView ivClose;
    private RecyclerView listSounds;

    /**
     * Parallel lists: entry i in sounds is the label for entry i in soundsIds, so the two arrays
     * must match in length and order.
     */
    private ArrayList<String> sounds = new ArrayList<>();
    private ArrayList<String> soundsIds = new ArrayList<>();

    private Routine routine;
    /**
     * At most one preview player exists; it is null when nothing was started or after it is
     * released.
     */
    private MediaPlayer mediaPlayer;
    private SoundsRemindersAdapter soundsRemindersAdapter;

    private void bindUi() {
        ivClose = findViewById(R.id.ivClose);
        listSounds = findViewById(R.id.listSounds);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listSounds.setLayoutManager(layoutManager);
    }

    /**
     * Returns the edited routine with RESULT_OK from both the close button and back. A preview
     * still playing stops.
     */
    private void finishOk() {
        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        Intent in = new Intent();
        in.putExtra(RoutinesActivity.EXTRA_ROUTINE, routine);
        setResult(Activity.RESULT_OK, in);
        finish();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    private void loadDarkMode() {
        if(SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }
        else {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));

        }
    }

    private void loadSounds() {
        Resources resources = getResources();

        // The order of these arrays sets the position-to-id mapping that onSoundSelected uses.
        sounds = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.sounds_names)));
        soundsIds = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.sounds_ids)));

        soundsRemindersAdapter = new SoundsRemindersAdapter(sounds, soundsIds, this, routine, this);
        listSounds.setAdapter(soundsRemindersAdapter);
    }

    private void setListeners() {

        ivClose.setOnClickListener(view -> {
            finishOk();

        });
    }

    /** SoundsRemindersAdapter.Callback */

    @Override
    public void onSoundSelected(int position) {
        String name = soundsIds.get(position);
        // Stops and releases the last preview, playing or finished, so only one preview plays at a
        // time.
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Positions 0 and 1 save their id but play nothing; other positions load the raw resource
        // named by the sound id.
        if(position > 1) {
            mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier(name, "raw", getPackageName()));
            mediaPlayer.start();
        }

        MixpanelManager.registerAction("Play Reminder Sound", "Sound", name);

        // Saved on each pick, before the screen closes, with the active flag kept as it was.
        routine.setSound(soundsIds.get(position));
        RoutinesManager.updateRoutine(routine, routine.isActive());

        // Redraws every row after the routine's sound changes.
        soundsRemindersAdapter.notifyDataSetChanged();

    }

    @Override
    public void onBackPressed() {
        // super is not called because finishOk sets the result and then finishes the activity
        // itself.
        finishOk();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sounds_reminders);

        // Read before loadSounds, which passes this routine to the adapter.
        routine = (Routine) getIntent().getSerializableExtra(RoutinesActivity.EXTRA_ROUTINE);

        bindUi();
        setListeners();
        loadDarkMode();
        loadSounds();

    }

}
