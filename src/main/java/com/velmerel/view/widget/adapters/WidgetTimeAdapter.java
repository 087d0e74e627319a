/*
 * Lists the widget refresh intervals and marks the one whose value matches the interval
 * WidgetManager currently stores. Each row shows a name from times and is checked by comparing the
 * entry at the same index in timesValue. Taps only report the row's position to the Callback, and
 * the adapter's own lists and the stored setting are left unchanged. So the check mark moves only
 * when rows are bound again after the caller changes the stored interval and notifies the adapter.
 */
package com.velmerel.view.widget.adapters;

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
import com.velmerel.managers.WidgetManager;

import java.util.ArrayList;

/**
 * The widget refresh intervals: one row per name, checked where its value is the stored one.
 */
public class WidgetTimeAdapter extends RecyclerView.Adapter {

    /**
     * Row names. The item count comes from this list, so timesValue must have at least as many
     * entries or binding throws.
     */
    private ArrayList<String> times;
    private ArrayList<String> timesValue;
    private Context context;
    /**
     * May be null; clicks are then ignored.
     */
    private Callback callback;

    public interface Callback {
        void onTimeClick(int position);
    }

    /**
     * times and timesValue are parallel: the name and the stored value of each interval.
     */
    public WidgetTimeAdapter(ArrayList<String> times, ArrayList<String> timesValue, Context context, Callback callback) {
        this.times = times;
        this.timesValue = timesValue;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // Only times is counted. An extra entry in timesValue is never shown.
        return times.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TimeHolder(LayoutInflater.from(context).inflate(R.layout.item_list_check, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TimeHolder instances.
        TimeHolder timeHolder = (TimeHolder) holder;
        timeHolder.txtName.setText(times.get(position));
        // The colour is read from SettingsManager on every bind, so rows bound after a theme
        // change pick up the new colour.
        timeHolder.txtName.setTextColor(ContextCompat.getColor(context, SettingsManager.isDarkMode() ? R.color.white : R.color.textColorDark));
        // The stored value is fetched on every bind. For example, with values "a" and "b" and "b"
        // stored, only the second row is checked. A null entry in timesValue would throw here.
        boolean selected = timesValue.get(position).equals(WidgetManager.getWidgetTime());
        // INVISIBLE rather than GONE keeps the icon's space, so checked and unchecked rows line
        // up.
        timeHolder.imgCheck.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    public class TimeHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtName;
        private ImageView imgCheck;

        public TimeHolder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The position is NO_POSITION while the holder is detached or its adapter data is
            // pending. A stale index must not reach the callback.
            if (position != RecyclerView.NO_POSITION && callback != null) {
                callback.onTimeClick(position);
            }
        }
    }
}
