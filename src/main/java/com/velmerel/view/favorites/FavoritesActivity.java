/*
 * Shows the user's favorite quotes. Tapping a row opens that quote in the main quote screen, and
 * tapping its action icon opens a dialog to add it to a collection, share it or remove it.
 * onCreate binds the views, sets the listeners, tints the close icon, loads the data and then
 * applies dark mode; dark mode must run after setTheme so that its white tint replaces the default
 * one. updateData refreshes quotesCleared from FavoritesManager. The adapter draws that list, so
 * every position the adapter reports indexes straight into it.
 */
package com.velmerel.view.favorites;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.CategoryManager;
import com.velmerel.managers.FavoritesManager;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.ShareManager;
import com.velmerel.model.Quote;
import com.velmerel.view.collections.CollectionsActivity;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;

public class FavoritesActivity extends BaseActivity implements QuotesListAdapter.Callback {

    private RecyclerView recyclerView;

    private QuotesListAdapter mQuotesListAdapter;

    private ArrayList<String> mFavorites = new ArrayList<>();
    private LinearLayout linearEmpty;
    private ImageView ivClose;
    private View linearDivider;
    /**
     * The dialog theme used by showFavoritesDialog. loadDarkMode switches it, so dialogs opened
     * later match the current setting.
     */
    private int dialogStyleSmall = R.style.DialogStyleSmallLight;
    /**
     * The quote keys currently shown. Adapter positions index this list, so it must only be
     * replaced together with a call to setQuotesItems.
     */
    private ArrayList<String> quotesCleared = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        MixpanelManager.registerAction("Favorites View",null,null);

        bindUI();
        setListeners();
        setTheme();
        updateData();

        loadDarkMode();

    }

    //*** Picks UI components ***
    private void bindUI(){

        ivClose = findViewById(R.id.ivClose);
        recyclerView = findViewById(R.id.recyclerView);
        linearEmpty = findViewById(R.id.linearEmpty);
        linearDivider = findViewById(R.id.linearDivider);

    }

    private void loadDarkMode() {

        if(SettingsManager.isDarkMode()){

            dialogStyleSmall = R.style.DialogStyleSmallDark;

            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(FavoritesActivity.this, R.color.white)));

        }else{
            dialogStyleSmall = R.style.DialogStyleSmallLight;
        }
    }

    private void setListeners() {

        ivClose.setOnClickListener(view -> {
            finish();
            // Called right after finish so that the slide animation applies to this screen's exit.
            // onBackPressed does the same.
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // canScrollVertically(-1) is true once the list has moved away from its top, so
                // the divider shows only while the list is scrolled down.
                if (recyclerView.canScrollVertically(-1)) {
                    linearDivider.setVisibility(View.VISIBLE);
                } else {
                    linearDivider.setVisibility(View.GONE);
                }
            }
        });

    }

    private void setTheme(){
        ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(FavoritesActivity.this, R.color.textColorDark)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);

    }

    @Override
    public void onQuoteClick(int position) {
        // The selected category is the favorites_category string with
        // SettingsManager.getLanguageFiles() appended. The own-mix categories are cleared before
        // the quote screen opens.
        CategoryManager.setCategorySelected(getString(R.string.favorites_category) + SettingsManager.getLanguageFiles());
        CategoryManager.clearCategoriesOwnMix();
        Intent intent = new Intent(this, QuotesHomeActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, if a QuotesHomeActivity already exists in the task, the
        // activities above it are finished. That existing instance then receives this intent
        // through onNewIntent instead of being created again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("quote_selected", quotesCleared.get(position));
        startActivity(intent);
    }

    @Override
    public void onQuoteLongClick(int position) {
        // The adapter makes this call when the row's action icon is tapped, not on a long press.
        showFavoritesDialog(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void showFavoritesDialog(int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this , dialogStyleSmall);

        // which is the index of the chosen entry in options_list_quotes. Cases 0 to 2 follow that
        // array's order, and any other index does nothing. position is the value captured when the
        // dialog was built.
        builder.setItems(R.array.options_list_quotes, (dialog, which) -> {

            switch (which) {

                //Add to collections
                case 0:

                    Intent intent = new Intent(FavoritesActivity.this, CollectionsActivity.class);
                    intent.putExtra("extra_quote", quotesCleared.get(position));
                    startActivity(intent);

                    break;

                //Share
                case 1:

                    Quote quoteShare = QuotesManager.getQuote(1, quotesCleared.get(position) , true);

                    // The author is added on a second line only when it is non-null and non-empty;
                    // otherwise only the text is shared.
                    if (quoteShare.getAuthor() != null && !quoteShare.getAuthor().isEmpty()) {
                        ShareManager.shareMessageIntent(this, quoteShare.getText() + "\n" + quoteShare.getAuthor());
                    } else {
                        ShareManager.shareMessageIntent(this, quoteShare.getText());
                    }

                    break;

                //Remove from favorites
                case 2:

                    FavoritesManager.removeFavorite(quotesCleared.get(position));
                    // Reloading the favorites removes the quote from the list, so the positions of
                    // the rows that follow point at the right entries again.
                    updateData();
                    break;

            }
        });

        builder.create().show();

    }

    public void updateData(){

        // The adapter is built over the old quotesCleared. Reassigning the field below does not
        // change the list the adapter holds, so the setQuotesItems call at the end is what gives
        // it the new list.
        mQuotesListAdapter = new QuotesListAdapter(quotesCleared , this, this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mQuotesListAdapter);

        //Remove duplicates
        quotesCleared = QuotesManager.removeDuplicates(FavoritesManager.getFavorites());

        // When there are no favorites, the RecyclerView is hidden and the empty view is shown in
        // its place.
        if (quotesCleared.isEmpty()) {
            linearEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            linearEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if(mQuotesListAdapter!=null){
            mQuotesListAdapter.setQuotesItems(quotesCleared);
        }
    }

}
