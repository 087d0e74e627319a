/*
 * Lets the user add, edit and delete muted words and shows them in a list, with storage handled by
 * MutedWordsManager. onCreate binds the views, wires listeners, fills the list through
 * updateData() and then picks the dialog themes. Tapping a row's action icon opens an options
 * dialog, which either reopens the add dialog in edit mode or removes the word. Every save or
 * delete reloads the list through updateData() and sets wordMuted. That flag decides whether
 * closing returns to QuotesHomeActivity with EXTRA_NEW_MUTED or just finishes with a slide
 * animation.
 */
package com.velmerel.view.mute;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.MixpanelManager;
import com.velmerel.managers.MutedWordsManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.utils.Constants;
import com.velmerel.view.mute.adapters.MuteListAdapter;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;

public class MuteWordActivity extends BaseActivity implements MuteListAdapter.Callback {

    private ImageView ivClose;
    private Button btnAddWord;
    private RecyclerView listMutedWords;
    private LinearLayout linearEmpty, linearMutedWords;
    private View linearDivider;
    private TextView txtMute;
    private MuteListAdapter muteListAdapter;
    /**
     * Light defaults that loadDarkMode() replaces in dark mode; the dialogs read them only when
     * they open, after onCreate has run.
     */
    private int dialogStyle = R.style.DialogStyleLight;
    private int dialogStyleSmall = R.style.DialogStyleSmallLight;
    private AppCompatDialog addMutedWordDialog;
    /**
     * The list last loaded from MutedWordsManager; positions from the adapter callbacks index this
     * list, because updateData() hands the same reference to the adapter.
     */
    private ArrayList<String> mutedWords = new ArrayList<>();
    /**
     * Upper bound for a saved word's length; the lower bound of 3 is written inline in the save
     * handler.
     */
    private int maxLength = 20;
    /**
     * Becomes true after any save or delete and never resets here; the close button and back press
     * both branch on it.
     */
    private boolean wordMuted = false;

    private void bindUI() {
        ivClose = findViewById(R.id.ivClose);
        listMutedWords = findViewById(R.id.listMutedWords);
        linearEmpty = findViewById(R.id.linearEmpty);
        linearMutedWords = findViewById(R.id.linearMutedWords);
        btnAddWord = findViewById(R.id.btnAddWord);
        linearDivider = findViewById(R.id.linearDivider);
        txtMute = findViewById(R.id.txtMute);
    }

    private void loadDarkMode() {
        if (SettingsManager.isDarkMode()) {
            dialogStyle = R.style.DialogStyleDark;
            dialogStyleSmall = R.style.DialogStyleSmallDark;
            // Replaces the dark tint that setTheme() applied earlier in onCreate, so this must run
            // after setTheme().
            ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf (ContextCompat.getColor(this, R.color.white)));
        } else {

            dialogStyle = R.style.DialogStyleLight;
            dialogStyleSmall = R.style.DialogStyleSmallLight;

        }
    }

    private void setListeners() {
        ivClose.setOnClickListener(v -> {
            // CLEAR_TOP with SINGLE_TOP brings an existing QuotesHomeActivity in the task to the
            // front and closes the activities above it, including this one. That instance then
            // receives the extra through onNewIntent instead of being recreated.
            if (wordMuted){
                Intent intent = new Intent(this, QuotesHomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(Constants.EXTRA_NEW_MUTED,true);
                startActivity(intent);
            } else {
                finish();
                overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
            }
        });

        btnAddWord.setOnClickListener(v -> showAddMutedWordDialog(null));

        listMutedWords.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is true whenever the list is scrolled away from its top,
                // so the divider shows only while content sits above the visible rows.
                if (recyclerView.canScrollVertically(-1)) {
                    linearDivider.setVisibility(View.VISIBLE);
                } else {
                    linearDivider.setVisibility(View.GONE);
                }
            }

        });

        txtMute.setOnClickListener(v -> showAddMutedWordDialog(null));
    }

    private void setTheme() {
        ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf (ContextCompat.getColor(this, R.color.textColorDark)));
    }

    private void shareIntent(String text) {
        MixpanelManager.registerAction("Share Touched", "Quote", text);
        MixpanelManager.registerAction("Shared", "Quote", text);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text + getString(R.string.from) + " " + getString(R.string.app_name) + " app: " + getString(R.string.share_url));
        startActivity(Intent.createChooser(sharingIntent, getString(R.string.share)));
    }

    /**
     * `position` is an index into `mutedWords`, or null to add a new word. Each call builds a
     * fresh dialog and replaces the field reference.
     */
    private void showAddMutedWordDialog(Integer position) {
        addMutedWordDialog = new AppCompatDialog(this, dialogStyle);
        addMutedWordDialog.setContentView(R.layout.dialog_add_mute_word);
        addMutedWordDialog.setCanceledOnTouchOutside(true);

        Button btnSave = addMutedWordDialog.findViewById(R.id.btnSave);
        EditText editWord = addMutedWordDialog.findViewById(R.id.editWord);
        TextView cancelButton = addMutedWordDialog.findViewById(R.id.cancel);
        LinearLayout muteWordLayout = addMutedWordDialog.findViewById(R.id.linearMuteWord);
        LinearLayout dialogLayout = addMutedWordDialog.findViewById(R.id.linearDialog);

        // The dialog style alone does not darken these views, so their backgrounds and text
        // colours are set by hand.
        if (SettingsManager.isDarkMode()) {
            dialogLayout.setBackground(getResources().getDrawable(R.drawable.bg_rounded_corners_dark));
            muteWordLayout.setBackground(getResources().getDrawable(R.drawable.bg_rounded_dm));
            editWord.setTextColor(getResources().getColor(android.R.color.white));
            editWord.setHintTextColor(getResources().getColor(android.R.color.white));
        }

        if (position != null) {
            editWord.setText(mutedWords.get(position));
        }

        editWord.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        editWord.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        // Posting defers the keyboard request until the view is attached and focused; calling it
        // directly at this point could find no window to attach to.
        editWord.setOnFocusChangeListener((v, hasFocus) -> editWord.post(() -> {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editWord, InputMethodManager.SHOW_IMPLICIT);
        }));

        // Requesting focus fires the listener above, so the keyboard opens as soon as the dialog
        // shows.
        editWord.requestFocus();

        addMutedWordDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        btnSave.setOnClickListener(v -> {
            wordMuted = true;
            String word = editWord.getText().toString();
            if (!word.isEmpty()) {
                // With maxLength 20, "ab" fails this check and shows the size toast, while "abc"
                // passes. An empty string is caught first by the outer check and gets its own
                // message.
                if (word.length() >= 3 && word.length() <= maxLength) {
                    if (position == null) {
                        MutedWordsManager.addMutedWord(word);
                        MixpanelManager.registerActionMixpanel("Muted word added", word, null, null, null);
                    } else {
                        // Edits replace the word at the same index, which is why position is
                        // carried from the options dialog into this lambda.
                        MutedWordsManager.editMutedWord(word, position);
                    }

                    // Reloads before dismissing, so the list already shows the change when the
                    // dialog closes.
                    updateData();
                    addMutedWordDialog.dismiss();
                } else {
                    Toast.makeText(this, getString(R.string.muted_words_size, 3, MutedWordsManager.getMutedWordLength()), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.muted_words_add), Toast.LENGTH_SHORT).show();
            }
        });

        cancelButton.setOnClickListener(view -> addMutedWordDialog.dismiss());

        // The dialog was just created, so in practice only the isFinishing() guard matters;
        // showing while the activity is finishing is skipped.
        if (!addMutedWordDialog.isShowing() && !isFinishing()) {
            addMutedWordDialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        if (wordMuted){
            Intent intent = new Intent(this, QuotesHomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(Constants.EXTRA_NEW_MUTED,true);
            startActivity(intent);
        } else {
            finish();
            overridePendingTransition(R.anim.slide_exit_left_right, R.anim.slide_enter_left_right);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mute_word);

        MixpanelManager.registerAction("Settings - Muted words", null, null);
        // Views must be bound before setListeners() and updateData() touch them.
        bindUI();
        setListeners();
        setTheme();
        updateData();
        loadDarkMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onQuoteClick(int position) {
    }

    @Override
    public void onQuoteLongClick(int position) {
        showOptionsDialog(position);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void showOptionsDialog(int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, dialogStyleSmall);
        // Index 0 of options_list_mute_word edits and index 1 deletes; any other index does
        // nothing.
        builder.setItems(R.array.options_list_mute_word, (dialog, which) -> {
            switch(which){
                case 0:
                    showAddMutedWordDialog(position);
                    break;
                case 1:
                    wordMuted = true;
                    // The word is read from mutedWords before the reload, and the manager removes
                    // it by value rather than by index.
                    String word = mutedWords.get(position);
                    MutedWordsManager.removeMutedWords(word);
                    updateData();
                    break;
            }
        });
        builder.create().show();
    }

    public void updateData(){
        // A new adapter and layout manager are attached on every call. The adapter first gets the
        // previous list, then the fresh one through setQuotesItems() below.
        muteListAdapter = new MuteListAdapter(mutedWords, this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listMutedWords.setLayoutManager(layoutManager);
        listMutedWords.setAdapter(muteListAdapter);

        // Replaces the field with the manager's current list; callers rely on this to see the
        // result of an add, edit or delete.
        mutedWords = MutedWordsManager.getMutedWords();

        // Exactly one of the placeholder and the list container is visible at a time.
        if (mutedWords.isEmpty()){
           linearEmpty.setVisibility(View.VISIBLE);
           linearMutedWords.setVisibility(View.GONE);
        } else {
            linearEmpty.setVisibility(View.GONE);
            linearMutedWords.setVisibility(View.VISIBLE);
        }

        if (muteListAdapter != null) {
            muteListAdapter.setQuotesItems(mutedWords);
        }
    }
}
