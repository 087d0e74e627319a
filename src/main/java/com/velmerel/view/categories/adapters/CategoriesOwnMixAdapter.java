/*
 * Shows a list that mixes Section headers and Category rows, and picks each row's layout from the
 * runtime type of its entry. Headers use the categories grid's header binding. Category rows show
 * the title in the current mode's text colour, plus a check mark that follows the category's
 * own-mix flag. Clicks on either kind go through one helper that passes only the position to a
 * single listener, so the listener must look the entry up in its own list to tell which kind was
 * hit.
 */
package com.velmerel.view.categories.adapters;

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
import com.velmerel.model.Category;
import com.velmerel.model.Section;

import java.util.ArrayList;

/**
 * The own-mix list: Section headers and one row per Category with a check when the category is
 * in the mix. Headers are clickable too; the caller selects the whole section then.
 */
public class CategoriesOwnMixAdapter extends RecyclerView.Adapter {

    /**
     * getItemViewType and onCreateViewHolder must agree on these ids, while onBindViewHolder tells
     * the two kinds apart by holder class instead.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CATEGORY = 1;

    /**
     * updateItems replaces this whole list, and every position given to the listener indexes
     * whichever list is held at the moment of the click.
     */
    private ArrayList<Object> itemList;
    private Context context;
    private RecyclerViewClickListener itemListener;

    public interface RecyclerViewClickListener {
        void recyclerViewListClicked(View v, int position);
    }

    public CategoriesOwnMixAdapter(ArrayList<Object> itemList, Context context, RecyclerViewClickListener itemListener) {
        this.itemList = itemList;
        this.context = context;
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a Section counts as a category row, so the list should hold only
        // Section and Category entries, since binding casts by this split.
        return itemList.get(position) instanceof Section ? TYPE_HEADER : TYPE_CATEGORY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_category_header, parent, false));
        }
        return new CategoryHolder(inflater.inflate(R.layout.item_list_check, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = itemList.get(position);
        if (holder instanceof HeaderHolder) {
            CategoriesAdapter.bindHeader(context, ((HeaderHolder) holder).txtHeader, ((Section) item).getName());
        } else {
            CategoryHolder categoryHolder = (CategoryHolder) holder;
            Category category = (Category) item;
            categoryHolder.txtName.setText(category.getTitle());
            categoryHolder.txtName.setTextColor(ContextCompat.getColor(context, SettingsManager.isDarkMode() ? R.color.white : R.color.textColorDark));
            // INVISIBLE rather than GONE keeps the check's space, so the row's layout does not
            // shift when the selection toggles.
            categoryHolder.imgCheck.setVisibility(category.isOwnMixSelected() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A full reset with no row animations; each check mark is rebound from its Category's flag,
     * which is how a toggled selection becomes visible.
     */
    public void updateItems(ArrayList<Object> list) {
        itemList = list;
        notifyDataSetChanged();
    }

    /**
     * getAdapterPosition returns NO_POSITION while the holder is detached or a data reset has not
     * been laid out yet, and such clicks are dropped.
     */
    private void onItemClick(View v, int position) {
        if (position != RecyclerView.NO_POSITION && itemListener != null) {
            itemListener.recyclerViewListClicked(v, position);
        }
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView txtHeader;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            txtHeader = itemView.findViewById(R.id.txtHeader);
            // Header clicks report the header's own position, so the listener receives positions
            // of both kinds of row.
            itemView.setOnClickListener(v -> onItemClick(v, getAdapterPosition()));
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private ImageView imgCheck;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            imgCheck = itemView.findViewById(R.id.imgCheck);
            itemView.setOnClickListener(v -> onItemClick(v, getAdapterPosition()));
        }
    }
}
