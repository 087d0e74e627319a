/*
 * Shows a list of quote keys as rows. Each key is looked up through QuotesManager.getQuote
 * whenever its row is bound, and the row shows the quote's text, author and date, hiding any empty
 * field. Rows alternate between two backgrounds from the dark or light palette. A tap on a row
 * calls onQuoteClick, and a tap on the row's action icon calls onQuoteLongClick, both with the
 * row's position. The host looks that position up in the list it passed in. setQuotesItems
 * replaces the list and rebinds every row.
 */
package com.velmerel.view.favorites;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.QuotesManager;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Quote;

import java.util.ArrayList;

public class QuotesListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Keys of the quotes to show. The positions passed through Callback index this list.
     */
    private ArrayList<String> mQuotesItems;

    private Callback callback;

    public QuotesListAdapter(ArrayList<String> mQuotesItems, Context mContext, Callback callback) {
        this.mQuotesItems = mQuotesItems;
        this.mContext = mContext;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return mQuotesItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (mQuotesItems != null) {
            final FavoriteItemHolder itemHolder = (FavoriteItemHolder) holder;
            // The Quote is fetched again on every bind, with the same arguments FavoritesActivity
            // uses when it shares a quote.
            final Quote quote = QuotesManager.getQuote(1 , mQuotesItems.get(position) , true);

            itemHolder.quote.setText(quote.getText());

            // Both branches set the visibility because holders are reused. A row that hid the
            // author for one quote must show it again for the next one. The date below follows the
            // same rule.
            if (quote.getAuthor() != null && !quote.getAuthor().isEmpty()) {
                itemHolder.author.setText(quote.getAuthor());
                itemHolder.author.setVisibility(View.VISIBLE);
            } else {
                itemHolder.author.setVisibility(View.GONE);
            }

            if (quote.getDate() != null && !quote.getDate().isEmpty()) {
                itemHolder.txtDate.setText(quote.getDate());
                itemHolder.txtDate.setVisibility(View.VISIBLE);
            } else {
                itemHolder.txtDate.setVisibility(View.GONE);
            }

            //Dark Mode
            if(SettingsManager.isDarkMode()){

                // Even positions get the first shade and odd positions the second, so rows 0 and 2
                // match and row 1 differs.
                if (position % 2 == 0) {
                    itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(mContext,R.color.backgroundDarkModeLight));
                } else {
                    itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(mContext,R.color.backgroundDarkMode));
                }

                // The action icon is tinted white here and black in the light branch, and the tint
                // is set again on every bind.
                ImageViewCompat.setImageTintList(itemHolder.imgAction, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.white)));

                itemHolder.quote.setTextColor(mContext.getResources().getColor(android.R.color.white));
                itemHolder.author.setTextColor(mContext.getResources().getColor(android.R.color.white));
                itemHolder.txtDate.setTextColor(mContext.getResources().getColor(R.color.white_bit_transparent));

            }else {

                if (position % 2 == 0) {
                    itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(mContext,R.color.bg_list_quotes));
                } else {
                    itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(mContext,R.color.white));
                }

                ImageViewCompat.setImageTintList(itemHolder.imgAction, ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.black)));

            }

            itemHolder.relativeBackground.setOnClickListener(view -> {
                if(callback!=null){
                    // The listener keeps the position from bind time. It stays valid because the
                    // list is replaced through setQuotesItems, which rebinds every row.
                    callback.onQuoteClick(position);
                }
            });

            // A tap on the action icon goes to onQuoteLongClick. This adapter registers no
            // long-press listener on its rows.
            itemHolder.imgAction.setOnClickListener(view -> {
               if(callback!=null){
                   callback.onQuoteLongClick(position);
               }
            });

        }
    }



    /**
     * Both methods receive the position from bind time. No call is made when the callback is null.
     */
    public interface Callback {
        void onQuoteClick(int position);
        void onQuoteLongClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. The parent is still
        // passed so the row's layout parameters are built for it.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_list_quote, parent, false);
        return new FavoriteItemHolder(view);
    }

    /**
     * Looks up each row's views once per inflation, so binding a recycled row does no view
     * lookups.
     */
    public class FavoriteItemHolder extends RecyclerView.ViewHolder {

        private TextView quote;
        private TextView author;
        private RelativeLayout relativeBackground;
        private ImageView imgAction;
        private TextView txtWord;
        private TextView txtDate;

        public FavoriteItemHolder(View view) {
            super(view);

            this.quote = view.findViewById(R.id.txtQuote);
            this.author = view.findViewById(R.id.txtAuthor);
            this.relativeBackground = view.findViewById(R.id.relativeBackground);
            this.imgAction = view.findViewById(R.id.imgAction);
            this.txtWord = view.findViewById(R.id.txtWord);
            this.txtDate = view.findViewById(R.id.txtDate);
        }
    }

    /**
     * The new list is kept by reference. notifyDataSetChanged rebinds every row, so the text,
     * stripes and the positions held by the listeners all follow it.
     */
    public void setQuotesItems(ArrayList<String> mQuotesItems){
        this.mQuotesItems = mQuotesItems;
        notifyDataSetChanged();
    }


}
