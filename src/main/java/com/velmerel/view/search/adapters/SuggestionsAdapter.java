/*
 * Shows each suggestion string as a tappable row, coloured white in dark mode and dark text
 * otherwise. The tapped position goes to the callback, which indexes the same list it passed in.
 * Click handling is set once per holder, and the position is looked up at tap time so it matches
 * the row's current place.
 */
package com.velmerel.view.search.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;

import java.util.ArrayList;

/**
 * A list of search suggestions; a tap reports the suggestion's position.
 */
public class SuggestionsAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference, so the position reported back indexes the caller's own list.
     */
    private ArrayList<String> suggestions;
    private Context context;
    private Callback callback;

    public interface Callback {
        void onSuggestionClick(int pos);
    }

    public SuggestionsAdapter(ArrayList<String> suggestions, Context context, Callback callback) {
        this.suggestions = suggestions;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // One row per string in the list.
        return suggestions.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the row itself.
        return new SuggestionHolder(LayoutInflater.from(context).inflate(R.layout.item_suggestion, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast always holds, as only SuggestionHolder rows are created.
        SuggestionHolder suggestionHolder = (SuggestionHolder) holder;
        suggestionHolder.txtSuggestion.setText(suggestions.get(position));
        // The colour is chosen on every bind from the current dark-mode setting.
        suggestionHolder.txtSuggestion.setTextColor(ContextCompat.getColor(context, SettingsManager.isDarkMode() ? R.color.white : R.color.textColorDark));
    }

    public class SuggestionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtSuggestion;

        public SuggestionHolder(@NonNull View itemView) {
            super(itemView);
            txtSuggestion = itemView.findViewById(R.id.txtSuggestion);
            // Set once here rather than in onBindViewHolder; the position is found when the tap
            // happens.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps that arrive while the row has no position, such as during removal or a pending
            // layout, are ignored.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && callback != null) {
                callback.onSuggestionClick(position);
            }
        }
    }
}
