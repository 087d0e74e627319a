/*
 * Binds each stored routine to a row: the reminder count, the time span, the day text and the
 * joined category titles, in colours that follow the dark-mode setting, with a lock icon on
 * premium routines for non-premium users. The switch writes the new active state through
 * RoutinesManager before telling the caller, so the caller sees the saved state when it reacts.
 * Listeners are set again on every bind, so a recycled row always acts on the routine it is
 * showing.
 */
package com.velmerel.view.reminders.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.RoutinesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Category;
import com.velmerel.model.Routine;

import java.util.ArrayList;

/**
 * One row per routine: how many reminders, the hours, the days and the categories, with a switch
 * that turns the routine on or off. A tap on the row opens it; a switch change is saved here and
 * then reported so the caller can set the alarms again.
 */
public class RoutinesAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, not copied, so any change the caller makes to this list shows here once
     * the adapter is notified.
     */
    private ArrayList<Routine> routines;
    private Context context;
    private Callback callback;

    public interface Callback {
        void onRoutineClick(Routine routine);

        /**
         * Called only after RoutinesManager.updateRoutine has stored the switch's new state.
         */
        void onRoutinesUpdate();
    }

    public RoutinesAdapter(ArrayList<Routine> routines, Context context, Callback callback) {
        this.routines = routines;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return routines.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent for layout parameters but not attached, because RecyclerView
        // attaches the row itself.
        return new RoutineHolder(LayoutInflater.from(context).inflate(R.layout.item_routine, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, as onCreateViewHolder makes only RoutineHolder rows.
        RoutineHolder routineHolder = (RoutineHolder) holder;
        Routine routine = routines.get(position);

        // A routine with number 3 shows "3X".
        routineHolder.txtNumber.setText(routine.getNumber() + "X");
        // A routine of one reminder has no end time.
        if (routine.getEndDate() == null || routine.getEndDate().isEmpty()) {
            routineHolder.txtHours.setText(routine.getStartDate());
        } else {
            routineHolder.txtHours.setText(routine.getStartDate() + " - " + routine.getEndDate());
        }
        routineHolder.txtDays.setText(routine.getDaysString(context));
        // The separator goes only before the second and later titles, so categories A, B, C give
        // "A, B, C"; a routine with no categories gets empty text.
        StringBuilder categories = new StringBuilder();
        for (Category category : routine.getCategoriesRoutine()) {
            if (categories.length() > 0) {
                categories.append(", ");
            }
            categories.append(category.getTitle());
        }
        routineHolder.txtCategories.setText(categories.toString());

        // Read on every bind, so rows bound after a theme change pick up the new colour.
        int textColor = ContextCompat.getColor(context, SettingsManager.isDarkMode() ? R.color.white : R.color.textColorDark);
        routineHolder.txtNumber.setTextColor(textColor);
        routineHolder.txtHours.setTextColor(textColor);
        routineHolder.txtDays.setTextColor(textColor);
        routineHolder.txtCategories.setTextColor(textColor);

        // The lock shows only when the user is not premium and the routine is; any other pairing
        // hides it.
        routineHolder.imgLock.setVisibility(!SettingsManager.isPremium() && routine.isPremium() ? View.VISIBLE : View.GONE);

        // The listener is cleared first, so showing the stored state is not taken for a change.
        routineHolder.switchActive.setOnCheckedChangeListener(null);
        routineHolder.switchActive.setChecked(routine.isActive());
        // The lambda captures this bind's routine; since it is replaced on each bind, a recycled
        // row never changes the routine it showed before.
        routineHolder.switchActive.setOnCheckedChangeListener((buttonView, isChecked) -> {
            RoutinesManager.updateRoutine(routine, isChecked);
            if (callback != null) {
                callback.onRoutinesUpdate();
            }
        });
        // Also replaced on each bind, for the same reason as the switch listener.
        routineHolder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onRoutineClick(routine);
            }
        });
    }

    /**
     * The views are looked up once per holder, not on every bind.
     */
    public class RoutineHolder extends RecyclerView.ViewHolder {
        private TextView txtNumber;
        private TextView txtHours;
        private TextView txtDays;
        private TextView txtCategories;
        private ImageView imgLock;
        private SwitchCompat switchActive;

        public RoutineHolder(@NonNull View itemView) {
            super(itemView);
            txtNumber = itemView.findViewById(R.id.txtNumber);
            txtHours = itemView.findViewById(R.id.txtHours);
            txtDays = itemView.findViewById(R.id.txtDays);
            txtCategories = itemView.findViewById(R.id.txtCategories);
            imgLock = itemView.findViewById(R.id.imgLock);
            switchActive = itemView.findViewById(R.id.switchActive);
        }
    }
}
