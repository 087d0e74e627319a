/*
 * Shows a flat list of Category tiles of a single view type. Each tile goes through the categories
 * grid's shared binding, so images, titles and locks match that grid. A click reports only the
 * adapter position, and the listener maps it back to a Category through its own list.
 */
package com.velmerel.view.categories.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velmerel.jokes.R;
import com.velmerel.model.Category;

import java.util.ArrayList;

/**
 * The categories whose title matches a search, as tiles like those of the categories grid.
 */
public class CategoriesSearchAdapter extends RecyclerView.Adapter {

    /**
     * Holds only Category entries, so unlike the grid there are no headers and no span lookup, and
     * this adapter sets no layout manager or span count.
     */
    private ArrayList<Category> itemList;
    private Context context;
    private RecyclerViewClickListener itemListener;

    public interface RecyclerViewClickListener {
        void categorySearchClick(View v, int position);
    }

    public CategoriesSearchAdapter(ArrayList<Category> itemList, Context context, RecyclerViewClickListener itemListener) {
        this.itemList = itemList;
        this.context = context;
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is not used because getItemViewType is not overridden and every row is a tile.
        return new CategoryHolder(LayoutInflater.from(context).inflate(R.layout.item_category, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CategoryHolder categoryHolder = (CategoryHolder) holder;
        // A null entry gets an empty tile with no image, an empty title and no lock, because
        // bindCategory handles null that way.
        CategoriesAdapter.bindCategory(context, itemList.get(position), categoryHolder.imgCategory, categoryHolder.txtCategory, categoryHolder.imgLock);
    }

    /**
     * The caller keeps its own reference to the list: positions reported on click index into it.
     */
    public void updateItems(ArrayList<Category> list) {
        itemList = list;
        notifyDataSetChanged();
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
            // A click is dropped when the holder has no current position, for example between
            // updateItems and the next layout pass.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && itemListener != null) {
                itemListener.categorySearchClick(v, position);
            }
        }
    }
}
