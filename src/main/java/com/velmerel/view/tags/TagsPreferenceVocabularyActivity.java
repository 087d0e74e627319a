/*
 * Lets the user pick a single vocabulary level from AppDataManager's tag list, shown one per row,
 * with earlier choices from SettingsManager preselected. It reuses the tag layout and
 * TagsBigAdapter, sharing one ArrayList with the adapter so the selection changed here is what the
 * adapter draws. Each click clears every tag, marks the clicked one, redraws and saves the
 * selection at once. Back and the close icon both send the selected names to Mixpanel before
 * leaving with a slide animation.
 */
package com.velmerel.view.tags;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.AppDataManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Tag;
import com.velmerel.view.tags.adapter.TagsBigAdapter;

import java.util.ArrayList;

public class TagsPreferenceVocabularyActivity extends BaseActivity implements TagsBigAdapter.TagClickListener {
    private ImageView ivClose;
    private RecyclerView listTags;
    private TextView txtInfoTags;

    private ArrayList<Tag> tags = new ArrayList<>();
    private TagsBigAdapter tagsAdapter;


    @Override
    public void tagClicked(View view, int position) {

        // Clearing every flag first keeps the choice exclusive: after tapping row 2 and then row
        // 0, only row 0's tag can be selected, because row 2 was reset here.
        for (Tag t : tags){
            t.setSelectedFalse();
        }

        // The clicked tag's flag was just reset, so changeSelected starts from a known state
        // rather than whatever the tag held before.
        tags.get(position).changeSelected();
        tagsAdapter.updateItems(tags);
        saveSelectedTags();
    }

    /*********************************************************/
    /**
     *
     * onCreate, onResume, onPause
     *
     *
     */
    /*********************************************************/
    @Override
    public void onBackPressed() {
        sendTagsMixPanel();
        // Unlike the close icon, this path goes through the framework's back handling instead of
        // calling finish directly; the transition override comes after so it applies to the
        // closing activity.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tags);

        /**
         *
         * Mixpanel
         *
         */
        MixpanelManager.registerAction("Settings - Content Preferences", null, null);

        bindUI();
        setListeners();
        setTheme();
        loadData();
        loadDarkMode();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /*********************************************************/
    /**
     *
     * Methods
     *
     *
     */
    /*********************************************************/
    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        listTags = findViewById(R.id.listTags);
        // The shared layout holds this text view; loadData fills it with the vocabulary prompt.
        txtInfoTags = findViewById(R.id.txtInfoTags);
    }

    private void setListeners() {
        ivClose.setOnClickListener(v -> {
            sendTagsMixPanel();
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });
    }

    private void setTheme() {
        ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this,R.color.textColorDark)));
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()){
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this,R.color.white)));
        }
    }

    private void loadData() {
        //Recycler View
        GridLayoutManager llm = new GridLayoutManager(getApplicationContext(), 1);
        listTags.setLayoutManager(llm);
        listTags.setNestedScrollingEnabled(false);
        // fromSettings is true, so selected rows show the check icon.
        tagsAdapter = new TagsBigAdapter(tags, this, true, this);
        listTags.setAdapter(tagsAdapter);

        txtInfoTags.setText(getString(R.string.select_vocabulary_level));

        //Cargamos los tags
        loadTags();
    }

    private void loadTags(){
        // addAll appends, so this expects to be called once per activity instance, from loadData.
        tags.addAll(AppDataManager.getTags(this));

        //Seleccionamos aquellos que ya se habían seleccionado
        for (Tag t : SettingsManager.getSelectedTags()){
            for (Tag tag : tags){
                if (tag.getId().equals(t.getId())){
                    // The stored list is written by either tag activity, so several rows can start
                    // selected here until the first click clears them.
                    tag.changeSelected();
                }
            }
        }
        if (tagsAdapter != null){
            tagsAdapter.updateItems(tags);
        }
    }

    private void saveSelectedTags(){
        ArrayList<Tag> selectedTags = new ArrayList<>();
        for (Tag tag : tags){
            if (tag.isSelected()){
                selectedTags.add(tag);
            }
        }
        // After a click, the saved list holds at most the clicked tag.
        SettingsManager.setSelectedTags(selectedTags);
        // Raises the updated flag beside the saved list, as the multi-select screen does.
        SettingsManager.setUpdatedTags(true);
    }


    private void sendTagsMixPanel(){
        String tagNames = "";
        for (Tag t : tags){
            if (t.isSelected()){
                // After a click, at most one name is added; before any click, several preloaded
                // names can be joined without a separator.
                tagNames += t.getName();
            }
        }
        //MixPanel
        MixpanelManager.registerAction("Follow Tags", "Results", tagNames);
    }
}
