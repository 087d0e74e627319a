/*
 * Inflates one page per NativeAdSection when the pager asks for it. Each page binds a drawable
 * looked up by the section's image name, plus its title and description, and is added to the
 * pager's container. The page view itself is the key the pager keeps and later removes.
 */
package com.velmerel.view.quotes.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.NativeAdSection;

import java.util.ArrayList;

/**
 * The pages of the house ad that shows what premium unlocks: one NativeAdSection per page, with
 * its icon, title and description.
 */
public class NativeAdsSectionViewPagerAdapter extends PagerAdapter {

    private ArrayList<NativeAdSection> sections;
    private Context context;

    public NativeAdsSectionViewPagerAdapter(ArrayList<NativeAdSection> sections, Context context) {
        this.sections = sections;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count follows the list passed in, which the adapter holds by reference, so a change
        // to that list needs notifyDataSetChanged.
        return sections.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_native_ad_section, container, false);
        ImageView imgSection = page.findViewById(R.id.imgSection);
        TextView txtTitle = page.findViewById(R.id.txtTitle);
        TextView txtDescription = page.findViewById(R.id.txtDescription);

        NativeAdSection section = sections.get(position);
        // getIdentifier resolves the name to a drawable id at run time and returns 0 when none
        // exists; the image then keeps whatever the layout sets.
        int drawable = context.getResources().getIdentifier(section.getImage(), "drawable", context.getPackageName());
        if (drawable != 0) {
            imgSection.setImageResource(drawable);
        }
        txtTitle.setText(section.getTitle());
        txtDescription.setText(section.getDescription());
        // The colour is read as each page is built, so a dark mode change affects only pages
        // created afterwards.
        int textColor = ContextCompat.getColor(context, SettingsManager.isDarkMode() ? R.color.white : R.color.textColorDark);
        txtTitle.setTextColor(textColor);
        txtDescription.setTextColor(textColor);

        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
