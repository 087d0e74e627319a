/*
 * Lets the user choose how often or when the widget updates, from a list of named options backed
 * by parallel value strings from resources. onCreate binds the views, then attaches listeners,
 * then fills the list, then tints the close icon. A tap on a row arrives through the adapter
 * callback, stores the matching value through WidgetManager, rebinds the rows and asks
 * WidgetReceiver to update its alarm.
 */
package com.velmerel.view.widget;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.WidgetManager;
import com.velmerel.receivers.WidgetReceiver;
import com.velmerel.view.widget.adapters.WidgetTimeAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class WidgetConfigurationActivity extends BaseActivity implements WidgetTimeAdapter.Callback {

    // VARS.
    private ArrayList<String> times;
    /**
     * Parallel to times: the value at index i belongs to the label at index i, so both arrays must
     * have the same length.
     */
    private ArrayList<String> timesValue;

    // UI.
    private ImageView ivClose;
    private RecyclerView listTime;
    private WidgetTimeAdapter widgetTimeAdapter;
    /**
     * Shown only while the list is scrolled away from its top edge.
     */
    private View linearDivider;

    //region onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_configuration);

        MixpanelManager.registerAction("History View", null, null);

        // bindUI must run first, because the next three calls dereference the views it looks up
        // and would throw NullPointerException on null fields.
        bindUI();
        setListeners();
        loadData();
        loadDarkMode();
    }
    //endregion

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    //region bindUI
    private void bindUI() {

        ivClose = findViewById(R.id.ivClose);
        listTime = findViewById(R.id.listTime);
        linearDivider = findViewById(R.id.linearDivider);
    }
    //endregion

    //region loadDarkMode
    private void loadDarkMode() {

        // The light tint is set unconditionally, and the dark-mode branch then overrides it with
        // white.
        ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));

        if (SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
        }
    }
    //endregion

    //region setListeners
    private void setListeners() {

        ivClose.setOnClickListener((view) -> {

            finish();
            // Called after finish so this transition replaces the default exit animation; back
            // press uses the same pair.
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });

        listTime.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A direction of -1 asks whether content can still move upward. At the top this
                // returns false and the divider is removed from layout with GONE.
                if (recyclerView.canScrollVertically(-1)) {

                    linearDivider.setVisibility(View.VISIBLE);
                } else {

                    linearDivider.setVisibility(View.GONE);
                }
            }
        });
    }
    //endregion

    //region loadData
    public void loadData() {

        Resources resource = getResources();
        times = new ArrayList<>(Arrays.asList(resource.getStringArray(R.array.widget_time_name)));
        timesValue = new ArrayList<>(Arrays.asList(resource.getStringArray(R.array.widget_time_value)));

        // The activity is passed twice, as context and as the callback that receives onTimeClick.
        widgetTimeAdapter = new WidgetTimeAdapter(times, timesValue, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        listTime.setLayoutManager(linearLayoutManager);
        listTime.setAdapter(widgetTimeAdapter);
    }
    //endregion

    //region onBackPressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }
    //endregion

    //region WidgetTimeAdapter.Callback

    @Override
    public void onTimeClick(int position) {

        MixpanelManager.registerAction("Changed Widget Time", null, null);
        // The position must index into timesValue, otherwise get throws IndexOutOfBoundsException.
        WidgetManager.setWidgetTime(timesValue.get(position));
        // All rows are rebound after the stored value changes.
        widgetTimeAdapter.notifyDataSetChanged();
        // Runs after the new time is saved, so the alarm is updated after the change.
        WidgetReceiver.updateAlarm(this);
    }
    //endregion
}
