/*
 * Builds ViewPager pages by hand. Each page is inflated from one layout, its two tiles are filled
 * from the first and third categories of a CategoryPager, and the page is added to the container.
 * The inflated view is also the key object returned to the pager, which is why isViewFromObject
 * compares by identity and destroyItem removes the key as a View. Tile clicks hand the Category
 * itself to the callback.
 */
package com.velmerel.view.categories.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.velmerel.jokes.R;
import com.velmerel.model.Category;
import com.velmerel.model.CategoryPager;

import java.util.ArrayList;

/**
 * The pages of one section row: each page shows the two categories of a CategoryPager as tiles,
 * or its first one alone when the second slot is empty.
 */
public class PagerCategoriesIamAdapter extends PagerAdapter {

    private ArrayList<CategoryPager> pages;
    private Context context;
    private Callback callback;

    public interface Callback {
        void onCategoryClick(Category category);
    }

    public PagerCategoriesIamAdapter(ArrayList<CategoryPager> pages, Context context, Callback callback) {
        this.pages = pages;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated with attachToRoot false and then added explicitly, since instantiateItem must
        // both add the page to the container and return its key.
        View page = LayoutInflater.from(context).inflate(R.layout.item_pager_categories_iam, container, false);
        CategoryPager categoryPager = pages.get(position);
        bindTile(page.findViewById(R.id.linearFirst), categoryPager.getCategoryFirst());
        bindTile(page.findViewById(R.id.linearThird), categoryPager.getCategoryThird());
        container.addView(page);
        return page;
    }

    private void bindTile(View tile, Category category) {
        // A null category marks an empty slot, and its tile is hidden and made to report no click.
        if (category == null) {
            // INVISIBLE keeps the lone tile of the last page at half width.
            tile.setVisibility(View.INVISIBLE);
            tile.setOnClickListener(null);
            return;
        }
        tile.setVisibility(View.VISIBLE);
        ImageView imgCategory = tile.findViewById(R.id.imgCategory);
        TextView txtCategory = tile.findViewById(R.id.txtCategory);
        ImageView imgLock = tile.findViewById(R.id.imgLock);
        CategoriesAdapter.bindCategory(context, category, imgCategory, txtCategory, imgLock);
        // The lambda captures the Category, so a click reports it directly rather than a position
        // that would need mapping back through pages.
        tile.setOnClickListener(v -> {
            if (callback != null) {
                callback.onCategoryClick(category);
            }
        });
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view that instantiateItem returned and added.
        container.removeView((View) object);
    }
}
