/*
 * Shows muted words as rows, one per string in mQuotesItems, in alternating background colours.
 * For each word, onBindViewHolder looks up a Quote through QuotesManager.getMutedWord and shows
 * its text. Taps go back to the owner through Callback with the bound position. A tap on the row
 * calls onQuoteClick, and a tap on the action icon calls onQuoteLongClick. setQuotesItems() swaps
 * the list and rebinds every row, so captured positions stay in step with the list.
 */
package com.velmerel.view.mute.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Quote;

import java.util.ArrayList;

public class MuteListAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<String> mQuotesItems;
    private Callback callback;

    /**
     * Receives the adapter position of the tapped row; the owner indexes its own copy of the list
     * with it.
     */
    public interface Callback{
        void onQuoteClick(int position);
        void onQuoteLongClick(int position);
    }

    public MuteListAdapter(ArrayList<String> mQuotesItems, Context context, Callback callback) {
        this.mQuotesItems = mQuotesItems;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return mQuotesItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (mQuotesItems != null) {
            String wordId = mQuotesItems.get(position);
            // The cast holds because onCreateViewHolder here only ever builds FavoriteItemHolder.
            MuteListAdapter.FavoriteItemHolder favoriteHolder = (MuteListAdapter.FavoriteItemHolder) holder;

            Quote quote = QuotesManager.getMutedWord(wordId);

            // The row shows the looked-up Quote's text, not the raw string held in the list.
            favoriteHolder.quote.setText(quote.getText());

            if (SettingsManager.isDarkMode()) {
                // Parity gives alternating stripes: positions 0, 2 and 4 use the lighter shade and
                // 1, 3 and 5 the darker one. Because the colour depends on position, a removal
                // shifts the stripes of every row after it.
                if (position % 2 == 0) {
                    favoriteHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundDarkModeLight));
                } else {
                    favoriteHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundDarkMode));
                }

                ImageViewCompat.setImageTintList(favoriteHolder.imgAction, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));

                favoriteHolder.quote.setTextColor(context.getResources().getColor(android.R.color.white));
                // Text colours are set only in the dark branch; the light branch leaves whatever
                // colour the layout or an earlier bind left.
                favoriteHolder.author.setTextColor(context.getResources().getColor(android.R.color.white));
            } else {

                if (position % 2 == 0) {
                    favoriteHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_list_quotes));
                } else {
                    favoriteHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                }

                ImageViewCompat.setImageTintList(favoriteHolder.imgAction, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black)));
            }

            // `position` is captured at bind time. This holds because setQuotesItems() rebinds
            // every row.
            favoriteHolder.relativeBackground.setOnClickListener(view -> {
                if (callback != null) callback.onQuoteClick(position);
            });

            favoriteHolder.imgAction.setOnClickListener(view -> {
                if (callback != null) callback.onQuoteLongClick(position);
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_quote, parent, false);

        return new MuteListAdapter.FavoriteItemHolder(view);
    }

    /**
     * notifyDataSetChanged() rebinds all visible rows, which refreshes the captured positions and
     * the stripe colours after an add or delete.
     */
    public void setQuotesItems(ArrayList<String> quotesItems) {
        mQuotesItems = quotesItems;
        notifyDataSetChanged();
    }

    /**
     * Inner, not static, so each holder keeps a reference to its adapter; the author and txtWord
     * views are looked up but only author is styled.
     */
    public class FavoriteItemHolder extends RecyclerView.ViewHolder {

        private TextView quote;
        private TextView author, txtWord;
        private ImageView imgAction;
        private RelativeLayout relativeBackground;

        public FavoriteItemHolder(@NonNull View itemView) {
            super(itemView);

            quote = itemView.findViewById(R.id.txtQuote);
            author = itemView.findViewById(R.id.txtAuthor);
            relativeBackground = itemView.findViewById(R.id.relativeBackground);
            imgAction = itemView.findViewById(R.id.imgAction);
            txtWord = itemView.findViewById(R.id.txtWord);

        }
    }
}
