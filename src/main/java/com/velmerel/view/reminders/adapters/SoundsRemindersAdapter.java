/*
 * Lists sound names with a check mark on the one whose id equals the routine's stored sound. Each
 * row passes its position back to the caller, which uses it as an index into both parallel lists.
 * The check is worked out only at bind time, so after the caller changes the routine's sound it
 * must refresh the list.
 */
package com.velmerel.view.reminders.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Routine;

import java.util.ArrayList;

/**
 * The reminder sounds: one row per name, checked where its id is the routine's sound. The caller
 * changes the routine's sound and refreshes the list.
 */
public class SoundsRemindersAdapter extends RecyclerView.Adapter {

    private ArrayList<String> sounds;
    private ArrayList<String> soundsIds;
    private Context context;
    /**
     * Read at bind time only, so the check shown reflects the sound as it was when each row was
     * last bound.
     */
    private Routine routine;
    private Callback callback;

    public interface Callback {
        /**
         * The position indexes both sounds and soundsIds.
         */
        void onSoundSelected(int position);
    }

    /**
     * sounds and soundsIds are parallel: the name shown and the id stored in the routine.
     */
    public SoundsRemindersAdapter(ArrayList<String> sounds, ArrayList<String> soundsIds, Context context, Routine routine, Callback callback) {
        this.sounds = sounds;
        this.soundsIds = soundsIds;
        this.context = context;
        this.routine = routine;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // The count comes from sounds alone, so soundsIds must be at least as long or binding a
        // row fails.
        return sounds.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SoundHolder(LayoutInflater.from(context).inflate(R.layout.item_list_check, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SoundHolder soundHolder = (SoundHolder) holder;
        soundHolder.txtName.setText(sounds.get(position));
        soundHolder.txtName.setTextColor(ContextCompat.getColor(context, SettingsManager.isDarkMode() ? R.color.white : R.color.textColorDark));
        // The stored id is the receiver of equals, so a routine with no sound simply leaves every
        // row unchecked; the ids themselves must not be null.
        boolean selected = soundsIds.get(position).equals(routine.getSound());
        // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned whether checked
        // or not.
        soundHolder.imgCheck.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    public class SoundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtName;
        private ImageView imgCheck;

        public SoundHolder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            // The click listener is set once per holder; the row's position is looked up at click
            // time instead.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION comes back while the row is being removed or laid out, so such taps are
            // dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && callback != null) {
                callback.onSoundSelected(position);
            }
        }
    }
}
