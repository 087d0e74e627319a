/*
 * Shows a list of Collection objects as rows, each with the collection name, a count of its quotes
 * and a chevron icon, on alternating backgrounds taken from the dark or light palette. The host
 * passes in the list and a Callback. A tap or long press on a row is reported as that row's
 * position, which the host looks up in the same list. setCollections swaps in a new list and
 * rebinds every row, so the positions held by the listeners follow the new list.
 */
package com.velmerel.view.collections.adapters;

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
import com.velmerel.model.Collection;

import java.util.ArrayList;

public class CollectionsListAdapter  extends  RecyclerView.Adapter{

    /**
     * Used to inflate rows and to look up strings and colors while binding.
     */
    private Context context;
    private ArrayList<Collection> collections;
    private Callback callback;

    /**
     * The list is kept by reference, so the caller and this adapter share it until setCollections
     * replaces it.
     */
    public CollectionsListAdapter(ArrayList<Collection> collections, Context context, Callback callback) {
        this.collections = collections;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        return collections.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (collections != null) {
            // The cast holds because onCreateViewHolder returns a FavoriteItemHolder for every
            // view type.
            final FavoriteItemHolder itemHolder = (FavoriteItemHolder) holder;
            final Collection collection = collections.get(position);

            itemHolder.txtCollection.setText(collection.getName());

            // The count is the size of the list that QuotesManager.removeDuplicates returns for
            // the collection's quotes. A size of exactly 1 uses the singular string with a literal
            // 1. Any other size, 0 included, uses the plural string with that size, so a size of 3
            // formats collection_words with 3.
            if(QuotesManager.removeDuplicates(collection.getQuotes()).size() == 1){
                itemHolder.txtNumber.setText(context.getString(R.string.collection_words_one , 1));
            }else{
                itemHolder.txtNumber.setText(context.getString(R.string.collection_words , QuotesManager.removeDuplicates(collection.getQuotes()).size()));
            }

            //Dark Mode
            if(SettingsManager.isDarkMode()){

                // Even positions (0, 2, 4, ...) get the first shade and odd positions the second,
                // which stripes the list. The stripe depends on position, so it is set again on
                // every bind.
                if (position % 2 == 0) {
                    itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context,R.color.backgroundDarkModeLight));
                } else {
                    itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context,R.color.backgroundDarkMode));
                }

                // The chevron is tinted white here and grey_light in the light branch, so every
                // bind sets the tint for the current theme.
                ImageViewCompat.setImageTintList(itemHolder.imgArrowMore, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));

                itemHolder.txtCollection.setTextColor(context.getResources().getColor(android.R.color.white));
                itemHolder.txtNumber.setTextColor(context.getResources().getColor(android.R.color.white));

            }else {

                if (position % 2 == 0) {
                    itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context,R.color.bg_list_quotes));
                } else {
                    itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
                }

                ImageViewCompat.setImageTintList(itemHolder.imgArrowMore, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.grey_light)));

            }

            itemHolder.relativeBackground.setOnClickListener(view -> {
                if(callback!=null){
                    // The position comes from bind time. It stays in step with the list because
                    // setCollections rebinds all rows.
                    callback.onCollectionClick(position);
                }
            });

            itemHolder.relativeBackground.setOnLongClickListener(view -> {
                if(callback!=null){
                    callback.onCollectionLongClick(position);
                }
                // Returning true consumes the long press, so no normal click follows when the
                // finger lifts.
                return true;
            });

        }
    }

    /**
     * Receives positions that index the list the adapter holds. No call is made when the callback
     * is null.
     */
    public interface Callback {
        void onCollectionClick(int position);
        void onCollectionLongClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout parameters are built for it.
        View view = LayoutInflater.from(context).inflate(R.layout.item_list_collection, parent, false);
        return new FavoriteItemHolder(view);    }

    /**
     * Looks up the row's views once per inflation, so binding a recycled row needs no findViewById
     * calls.
     */
    public class FavoriteItemHolder extends RecyclerView.ViewHolder {

        private TextView txtCollection;
        private TextView txtNumber;
        private RelativeLayout relativeBackground;
        private ImageView imgArrowMore;

        public FavoriteItemHolder(View view) {
            super(view);
            this.txtCollection = view.findViewById(R.id.txtCollection);
            this.txtNumber = view.findViewById(R.id.txtNumber);
            this.relativeBackground = view.findViewById(R.id.relativeBackground);
            this.imgArrowMore = view.findViewById(R.id.imgArrowMore);
        }
    }

    public void setCollections(ArrayList<Collection> collections){
        this.collections = collections;
        // Rebinds every visible row, which refreshes the names, counts, stripes and the positions
        // held by the listeners.
        notifyDataSetChanged();
    }


}
