/*
 * Binds each list entry as a Section row: a header with the section name, hidden when the name is
 * empty, above a horizontal ViewPager whose pages each hold up to two of the section's categories.
 * onBindViewHolder pairs the categories into CategoryPager objects. It then sizes and styles the
 * pager from the screen width and the margin given at construction, and gives it a fresh
 * PagerCategoriesIamAdapter. Category taps come back from that pager adapter through
 * onCategoryClick and are passed on to the Callback given to the constructor.
 */
package com.velmerel.view.categories.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.velmerel.jokes.R;
import com.velmerel.model.Category;
import com.velmerel.model.CategoryPager;
import com.velmerel.model.Section;
import com.velmerel.utils.Utils;

import java.util.ArrayList;

/**
 * Acts as the pager adapter's Callback, so the pages of every section report taps to this one
 * adapter.
 */
public class SectionsIamAdapter extends RecyclerView.Adapter implements PagerCategoriesIamAdapter.Callback {

    private static final int HEADER = 1;

    /**
     * Declared as Object, but onBindViewHolder casts every entry to Section, so the constructor
     * and updateItems must be given lists of Section only.
     */
    private ArrayList<Object> itemList;
    private Context context;
    /**
     * Negated and passed through Utils.convertPixelsToDp before it becomes the pager's page
     * margin.
     */
    private float margin;
    private DisplayMetrics displayMetrics;

    /**
     * May be null; onCategoryClick then drops the tap.
     */
    private Callback callback;

    public interface Callback {
        void onCategoryClick(Category category);
    }

    public SectionsIamAdapter(ArrayList<Object> itemList, Context context, float margin, DisplayMetrics displayMetrics, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.itemList = itemList;
        this.margin = margin;
        this.displayMetrics = displayMetrics;
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Just one item view type
        return HEADER;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CategoryHeaderHolder.
        CategoryHeaderHolder headerHolder = (CategoryHeaderHolder) holder;
        final Section section = (Section) itemList.get(position);

        if (section.getName().isEmpty()) {
            headerHolder.txtHeader.setVisibility(View.GONE);
        } else {
            headerHolder.txtHeader.setVisibility(View.VISIBLE);
            headerHolder.txtHeader.setText(section.getName());
        }

        // Categories A, B, C give the pages {A, B} and {C}; A, B give only {A, B}; a section with
        // no categories gives no pages.
        ArrayList<CategoryPager> collection = new ArrayList<>();
        CategoryPager categoryPager = new CategoryPager();
        int counter = 1;
        // Split in groups of 2
        for (Category category : section.getCategories()) {
            if (counter == 1) {
                categoryPager.setCategoryFirst(category);
            }
            if (counter == 2) {
                // The second category of each pair goes into the "third" slot; no code here fills
                // any other slot.
                categoryPager.setCategoryThird(category);
            }
            counter = counter + 1;
            // A full pair is stored and a new, empty pager is started for the next pair.
            if (counter > 2) {
                collection.add(categoryPager);
                counter = 1;
                categoryPager = new CategoryPager();
            }
            // On the last category a started pager is kept if it has a first category; after an
            // even count it is still empty and is skipped, so no blank page is added.
            if (section.getCategories().indexOf(category) == (section.getCategories().size() - 1)) {
                if (categoryPager.getCategoryFirst() != null) {
                    collection.add(categoryPager);
                }
            }
        }

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) headerHolder.pagerCategories.getLayoutParams();
        // Height is 40% of the screen width
        linearParams.height = (int) (displayMetrics.widthPixels * 0.40);
        headerHolder.pagerCategories.setLayoutParams(linearParams);
        // The margin is negated before conversion, so the page gap is set from a negative value.
        headerHolder.pagerCategories.setPageMargin(Utils.convertPixelsToDp(-margin, context));
        // With clipping off and equal side padding, neighbouring pages can draw into the padding
        // and show at the edges.
        headerHolder.pagerCategories.setClipToPadding(false);
        headerHolder.pagerCategories.setPadding((int) context.getResources().getDimension(R.dimen.line_padding), 0, (int) context.getResources().getDimension(R.dimen.line_padding), 0);
        // The limit is the category count, which is never below the page count, so every page of
        // the section stays created while swiping.
        headerHolder.pagerCategories.setOffscreenPageLimit(section.getCategories().size());
        // A new pager adapter is built on each bind, so a recycled row shows its new section's
        // pages; this adapter is the callback.
        headerHolder.pagerCategories.setAdapter(new PagerCategoriesIamAdapter(collection, headerHolder.pagerCategories.getContext(), this));
    }

    @Override
    public void onCategoryClick(Category category) {
        if (callback != null) {
            callback.onCategoryClick(category);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_category_section_iam, parent, false);
        return new CategoryHeaderHolder(view);
    }

    public class CategoryHeaderHolder extends RecyclerView.ViewHolder {

        private TextView txtHeader;
        private ViewPager pagerCategories;

        public CategoryHeaderHolder(@NonNull View itemView) {
            super(itemView);
            txtHeader = itemView.findViewById(R.id.txtHeader);
            pagerCategories = itemView.findViewById(R.id.pagerCategories);
        }
    }

    /**
     * Keeps the given list reference and redraws every row.
     */
    public void updateItems(ArrayList<Object> list) {
        itemList = list;
        notifyDataSetChanged();
    }

}
