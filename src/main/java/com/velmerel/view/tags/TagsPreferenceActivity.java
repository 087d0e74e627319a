/*
 * Shows every tag from AppDataManager in a two-column grid, marks the ones already stored in
 * SettingsManager as selected, and lets the user toggle any number of them. The activity and its
 * TagsBigAdapter share one list. A click mutates the Tag in that list, the adapter is told to
 * redraw, and the full selection is written back at once. Leaving through back or the close icon
 * reports the selected names to Mixpanel, then finishes with a slide animation. onCreate binds
 * views before setting listeners, tint and data, since each later step uses the bound fields.
 */
package com.velmerel.view.tags;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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

public class TagsPreferenceActivity extends BaseActivity implements TagsBigAdapter.TagClickListener {
    private ImageView ivClose;
    private RecyclerView listTags;

    /**
     * Shared by reference with the adapter and filled once in loadTags; each Tag's selected flag
     * holds the user's choice until saveSelectedTags stores it.
     */
    private ArrayList<Tag> tags = new ArrayList<>();
    private TagsBigAdapter tagsAdapter;


    @Override
    public void tagClicked(View view, int position) {
        // position is the holder's layout position, which indexes this same list because the
        // adapter draws it in order.
        tags.get(position).changeSelected();
        tagsAdapter.updateItems(tags);
        // Saving on every click keeps the stored selection current even if the activity ends
        // without back or close.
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
        // Reports before finish, while the list still holds the selection the user just edited.
        sendTagsMixPanel();
        finish();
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
        // Runs after setTheme so that in dark mode the white tint replaces the default dark tint
        // on the close icon.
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
        GridLayoutManager llm = new GridLayoutManager(getApplicationContext(), 2);
        listTags.setLayoutManager(llm);
        listTags.setNestedScrollingEnabled(false);
        // The adapter gets the same ArrayList instance, still empty here; loadTags fills it
        // afterwards and triggers a redraw.
        tagsAdapter = new TagsBigAdapter(tags, this, true, this);
        listTags.setAdapter(tagsAdapter);

        //Cargamos los tags
        loadTags();
    }

    private void loadTags(){
        tags.addAll(AppDataManager.getTags(this));

        //Seleccionamos aquellos que ya se habían seleccionado
        for (Tag t : SettingsManager.getSelectedTags()){
            for (Tag tag : tags){
                if (tag.getId().equals(t.getId())){
                    // For each stored tag, every loaded tag with an equal id gets changeSelected,
                    // so matching goes by id value, not by object identity.
                    tag.changeSelected();
                }
            }
        }
        // tagsAdapter is created in loadData just before this call, so the redraw runs on first
        // load.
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
        SettingsManager.setSelectedTags(selectedTags);
        // Also raises the updated flag in SettingsManager next to the new list.
        SettingsManager.setUpdatedTags(true);
    }

    private void sendTagsMixPanel(){
        String tagNames = "";
        for (Tag t : tags){
            if (t.isSelected()){
                // Names are appended with no separator, so selected tags "Cats" and "Dogs" give
                // "CatsDogs"; with none selected, nothing is appended.
                tagNames += t.getName();
            }
        }
        //MixPanel
        MixpanelManager.registerAction("Follow Tags", "Results", tagNames);
    }
}
