/*
 * Presents each title Font as a group and the Fonts mapped to it as that group's children, drawing
 * each row's text in its own typeface. Group positions index listTitles, and each title is then
 * looked up in listFonts, so every title must be a key of that map. Taps on a row's text are
 * reported through Callback. Rows the list passes back are reused and rebound.
 */
package com.velmerel.view.themes.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Font;

import java.util.ArrayList;
import java.util.TreeMap;

public class FontsThemeAdapter extends BaseExpandableListAdapter {

    /**
     * Gets the Font of a tapped row; the row listeners call it only when it is non-null.
     */
    public interface Callback {
        void onFontParentClick(Font font);
        void onFontChildClick(Font font);
    }

    private Context context;
    private Callback callback;
    private ArrayList<Font> listTitles;
    private TreeMap<Font, ArrayList<Font>> listFonts;

    public FontsThemeAdapter(Context context, ArrayList<Font> listTitles, TreeMap<Font, ArrayList<Font>> listFonts, Callback callback) {
        this.context = context;
        this.listTitles = listTitles;
        // The list and map are kept by reference, so a caller that changes them must call
        // notifyDataSetChanged.
        this.listFonts = listFonts;
        this.callback = callback;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Position to title, title to its font list, then the child within that list.
        return this.listFonts.get(this.listTitles.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, in line with hasStableIds returning false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View view, ViewGroup parent) {
        final Font childText = (Font)getChild(groupPosition, childPosition);
        // Inflates only when no recycled view is given; a reused view gets its typeface, text and
        // listener overwritten below.
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.item_font_child, null);
        }
        TextView txtFontChild = view.findViewById(R.id.txtFontChild);
        txtFontChild.setTypeface(childText.getTypeface(context));
        txtFontChild.setText(childText.getName());
        // The listener sits on the TextView, so a tap on the text reports this row's font to the
        // callback.
        txtFontChild.setOnClickListener(v -> {
            if(callback != null) {
                callback.onFontChildClick(childText);
            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A title mapped to an empty list gives 0, which hides the group indicator.
        return this.listFonts.get(this.listTitles.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.listTitles.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.listTitles.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View view, ViewGroup parent) {
        final Font headerTitle = (Font)getGroup(groupPosition);
        if (view == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = infalInflater.inflate(R.layout.item_font, null);
        }

        ImageView imgIndicator = view.findViewById(R.id.imgIndicator);
        ExpandableListView expandableListView = (ExpandableListView) parent;
        //hide indicator when no items found
        if(getChildrenCount(groupPosition) == 0) {
            // INVISIBLE keeps the indicator's space, so titles stay aligned with those of groups
            // that have fonts.
            imgIndicator.setVisibility(View.INVISIBLE);
        } else {
            imgIndicator.setVisibility(View.VISIBLE);
        }

        if(isExpanded) {
            // Both branches set the rotation because a recycled view may carry another group's
            // state; 180 flips the arrow while the group is expanded.
            imgIndicator.setRotation(180);
        } else {
            imgIndicator.setRotation(0);
        }

        if(SettingsManager.isDarkMode()) {
            ImageViewCompat.setImageTintList(imgIndicator, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
        } else {
            ImageViewCompat.setImageTintList(imgIndicator, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textColorDark)));
        }

        TextView txtFont = view.findViewById(R.id.txtFont);
        txtFont.setTypeface(headerTitle.getTypeface(context));
        txtFont.setText(headerTitle.getName());
        // Only the title text reports the group font; a tap elsewhere on the row reaches the list,
        // which expands or collapses the group.
        txtFont.setOnClickListener(v -> {
            if(callback != null) {
                callback.onFontParentClick(headerTitle);
            }
        });
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
