package com.velmerel.view.categories.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Category;
import com.velmerel.model.Section;

import java.util.ArrayList;

/**
 * The categories grid: each Section in the list is a header across the whole row, each Category a
 * tile. Tiles of paid categories show a lock for users without premium.
 */
public class CategoriesAdapter extends RecyclerView.Adapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CATEGORY = 1;

    private ArrayList<Object> itemList;
    private Context context;
    private RecyclerViewClickListener itemListener;

    public interface RecyclerViewClickListener {
        void recyclerViewListClicked(View v, int position);
    }

    /**
     * The grid is set to spanCount columns; a header takes all of them, a tile one.
     */
    public CategoriesAdapter(ArrayList<Object> itemList, GridLayoutManager gridLayoutManager, final int spanCount, Context context, RecyclerViewClickListener itemListener) {
        this.itemList = itemList;
        this.context = context;
        this.itemListener = itemListener;
        gridLayoutManager.setSpanCount(spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return getItemViewType(position) == TYPE_HEADER ? spanCount : 1;
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return itemList.get(position) instanceof Section ? TYPE_HEADER : TYPE_CATEGORY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_category_header, parent, false));
        }
        return new CategoryHolder(inflater.inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = itemList.get(position);
        if (holder instanceof HeaderHolder) {
            bindHeader(context, ((HeaderHolder) holder).txtHeader, ((Section) item).getName());
        } else {
            CategoryHolder categoryHolder = (CategoryHolder) holder;
            // A section may name an id that no category has; its slot stays an empty tile.
            bindCategory(context, (Category) item, categoryHolder.imgCategory, categoryHolder.txtCategory, categoryHolder.imgLock);
        }
    }

    public void updateItems(ArrayList<Object> list) {
        itemList = list;
        notifyDataSetChanged();
    }

    static void bindHeader(Context context, TextView txtHeader, String name) {
        txtHeader.setText(name);
        txtHeader.setTextColor(ContextCompat.getColor(context, SettingsManager.isDarkMode() ? R.color.white : R.color.textColorDark));
    }

    /**
     * Fills a category tile: the drawable named after the category id (none when there is no such
     * drawable), the title, and the lock of a paid category.
     */
    static void bindCategory(Context context, Category category, ImageView imgCategory, TextView txtCategory, ImageView imgLock) {
        if (category == null) {
            imgCategory.setImageDrawable(null);
            txtCategory.setText("");
            imgLock.setVisibility(View.GONE);
            return;
        }
        int drawable = context.getResources().getIdentifier(category.getId(), "drawable", context.getPackageName());
        if (drawable != 0) {
            imgCategory.setImageResource(drawable);
        } else {
            imgCategory.setImageDrawable(null);
        }
        txtCategory.setText(category.getTitle());
        txtCategory.setTextColor(ContextCompat.getColor(context, SettingsManager.isDarkMode() ? R.color.white : R.color.textColorDark));
        imgLock.setVisibility(isLocked(context, category) ? View.VISIBLE : View.GONE);
    }

    /**
     * The same rule as the categories screen's gate: the default, favorites and own-quotes
     * categories and every category for premium users open at once; free ones open after an ad;
     * the rest need premium, and only those are locked.
     */
    static boolean isLocked(Context context, Category category) {
        if (SettingsManager.isPremium()) {
            return false;
        }
        String id = category.getId();
        if (id.equalsIgnoreCase(context.getString(R.string.default_category) + SettingsManager.getLanguageFiles())
                || id.equalsIgnoreCase(context.getString(R.string.favorites_category) + SettingsManager.getLanguageFiles())
                || id.equalsIgnoreCase(context.getString(R.string.own_quotes_category))) {
            return false;
        }
        return !category.isFree();
    }

    public class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView txtHeader;

        public HeaderHolder(@NonNull View itemView) {
            super(itemView);
            txtHeader = itemView.findViewById(R.id.txtHeader);
        }
    }

    public class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgCategory;
        private TextView txtCategory;
        private ImageView imgLock;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            imgCategory = itemView.findViewById(R.id.imgCategory);
            txtCategory = itemView.findViewById(R.id.txtCategory);
            imgLock = itemView.findViewById(R.id.imgLock);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position indexes the caller's list, where it is always a Category.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && itemList.get(position) != null && itemListener != null) {
                itemListener.recyclerViewListClicked(v, position);
            }
        }
    }
}
