/*
 * Renders a list of Tag objects as clickable cards from item_list_tag_big, colouring each by its
 * selected flag and by SettingsManager's dark-mode setting. The adapter reads the list it was
 * given at every bind, so callers change those Tag objects and call updateItems to redraw. Clicks
 * are not resolved here: each row holder forwards its layout position to the TagClickListener
 * passed in the constructor, and that listener decides how the selection changes.
 */
package com.velmerel.view.tags.adapter;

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
import com.velmerel.managers.SettingsManager;
import com.velmerel.model.Tag;

import java.util.ArrayList;

public class TagsBigAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Each adapter keeps its own listener, so clicks go to the caller that built it.
     */
    private TagClickListener itemListener;
    /**
     * Held by reference, not copied, so callers' changes to the Tag objects show up once the rows
     * are rebound.
     */
    private ArrayList<Tag> itemList;
    /**
     * When false, this adapter never makes the check icon visible on selected rows.
     */
    private boolean fromSettings;

    public TagsBigAdapter(ArrayList<Tag> itemList, Context context, boolean fromSettings, TagClickListener itemListener) {
        this.context = context;
        this.itemListener = itemListener;
        this.itemList = itemList;
        this.fromSettings = fromSettings;
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates TagItemHolder.
        final TagItemHolder TagItem = (TagItemHolder) holder;

        Tag item = itemList.get(position);

        TagItem.txtName.setText(item.getName());

        // Both branches set text colour and background, since a recycled holder keeps whatever the
        // previous row set.
        if (item.isSelected()){
            // This colour is replaced below by the dark-mode check, which picks black in dark mode
            // and white otherwise.
            TagItem.txtName.setTextColor(context.getResources().getColor(android.R.color.black));
            if (SettingsManager.isDarkMode()){
                TagItem.relativeTag.setBackgroundResource(R.drawable.btn_tag_background_selected_dark);
            }else{
                TagItem.relativeTag.setBackgroundResource(R.drawable.btn_tag_background_selected);
            }
            if (fromSettings){
                TagItem.imgCheck.setVisibility(View.VISIBLE);
            }

            if (SettingsManager.isDarkMode()){
                // The check icon tint follows the text colour: black in dark mode, white
                // otherwise.
                ImageViewCompat.setImageTintList(TagItem.imgCheck, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black)));
                TagItem.txtName.setTextColor(context.getResources().getColor(android.R.color.black));
            }else{
                TagItem.txtName.setTextColor(context.getResources().getColor(android.R.color.white));
                ImageViewCompat.setImageTintList(TagItem.imgCheck, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
            }
        }else{
            if (SettingsManager.isDarkMode()){
                TagItem.txtName.setTextColor(context.getResources().getColor(android.R.color.white));
                TagItem.relativeTag.setBackgroundResource(R.drawable.btn_tag_background_unselected_dark);
            }else{
                TagItem.txtName.setTextColor(context.getResources().getColor(android.R.color.black));
                TagItem.relativeTag.setBackgroundResource(R.drawable.btn_tag_background_unselected);
            }
            // Unselected rows always hide the check, so a recycled row that was checked loses the
            // icon.
            TagItem.imgCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false so RecyclerView adds the row itself, while parent still supplies
        // the layout params.
        return new TagItemHolder(inflater.inflate(R.layout.item_list_tag_big, parent, false));
    }

    public class TagItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        private TextView txtName;
        private RelativeLayout relativeTag;
        private ImageView imgCheck;
        public TagItemHolder(View itemView) {
            super(itemView);

            txtName = (TextView) itemView.findViewById(R.id.txtName);
            relativeTag = itemView.findViewById(R.id.relativeTag);
            imgCheck = itemView.findViewById(R.id.imgCheck);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The listener uses this position as an index into its own list, so that list must be
            // in the same order as itemList.
            itemListener.tagClicked(v, getLayoutPosition());
        }
    }

    public void updateItems(ArrayList<Tag> itemList){
        // notifyDataSetChanged rebinds every visible row, which is how a single toggle recolours
        // its row; no per-item animation runs.
        this.itemList = itemList;
        this.notifyDataSetChanged();
    }

    // Receives clicks on tag items
    public interface TagClickListener {
        /**
         * Implemented by both tag activities; view is the clicked row and position its layout
         * position.
         */
        void tagClicked(View view, int position);
    }
}
