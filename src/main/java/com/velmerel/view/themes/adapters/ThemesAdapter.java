/*
 * Draws each Theme as a preview tile. The sample text is "ABCD" or "abcd", as the theme
 * capitalizes, coloured, aligned and shadowed per the theme. It sits over the theme's own image, a
 * bundled thumbnail or a plain colour, and the current theme gets a tick. The "random" entry
 * instead shows a localized label on a fixed thumbnail, locked for non-premium users. Taps go from
 * ThemeItemHolder to the RecyclerViewClickListener given at construction, with the tile's layout
 * position.
 */
package com.velmerel.view.themes.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;
import com.velmerel.managers.ThemeManager;
import com.velmerel.model.Theme;
import com.velmerel.utils.FileChooserUtils;

import java.util.ArrayList;

public class ThemesAdapter extends RecyclerView.Adapter {
    /**
     * Each adapter keeps its own listener, so clicks go to the caller that built it.
     */
    private RecyclerViewClickListener itemListener;
    /**
     * Used as given; setThemes swaps it and redraws every tile.
     */
    private ArrayList<Theme> themes;
    private Context context;

    public ThemesAdapter(ArrayList<Theme> themes, Activity context, RecyclerViewClickListener itemListener) {
        this.themes = themes;
        this.context = context;
        this.itemListener = itemListener;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Theme theme = themes.get(position);
        // Every holder comes from onCreateViewHolder, which builds only ThemeItemHolder.
        ThemeItemHolder h = (ThemeItemHolder) holder;
        SpannableString str;
        // A recycled tile may still show the lock or the font of the theme it showed before.
        h.imgLock.setVisibility(View.GONE);
        h.text.setTypeface(Typeface.DEFAULT);
        // Only the exact, case-sensitive name "random" selects the special tile; anything else,
        // even "Random", takes the normal path.
        if (theme.getName().equals("random")) {
            str = new SpannableString(context.getString(R.string.random));
            h.text.setText(context.getString(R.string.random));
            h.text.setTextColor(Color.parseColor("#FFFFFF"));
            h.background.setImageResource(context.getResources().getIdentifier("random_thumbnail", "drawable", context.getPackageName()));
            // getDimension returns pixels, hence the COMPLEX_UNIT_PX unit.
            h.text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.txt_18));
            h.text.setShadowLayer(3, 2f, 2f, ContextCompat.getColor(context, R.color.txt_shadow_color));
            if(!SettingsManager.isPremium()) {
                h.imgLock.setVisibility(View.VISIBLE);
            }
        } else {
            if(theme.getName().equals("Default") && SettingsManager.isDarkMode()) {
                // The tile's theme is handed back to home and saved, so a copy takes the dark
                // colours.
                theme = new Gson().fromJson(new Gson().toJson(theme), Theme.class);
                theme.setDarkModeColors(context);
            }
            //load theme info
            if (theme.isCapitalized()) {
                str = new SpannableString("ABCD");
            } else {
                str = new SpannableString("abcd");
            }

            // A single text colour wins over a list; with a list, letters are coloured one by one,
            // cycling through it.
            if (theme.getTextColor() != null) {
                h.text.setTextColor(Color.parseColor(theme.getTextColor()));
            } else if(theme.getTextColors() != null) {
                String color;
                int j = 0;
                // With colours [red, blue] and "abcd", j runs 0,1,0,1, so a and c are red and b
                // and d blue. The list needs at least one entry, as get(0) is reached on the first
                // letter.
                for (int i = 0; i < str.length(); i++) {
                    //change index
                    if(j >= theme.getTextColors().size()) {
                        j = 0;
                    }
                    color = theme.getTextColors().get(j);
                    str.setSpan(new ForegroundColorSpan(Color.parseColor(color)), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    j++;
                }
            } else {
                h.text.setTextColor(ContextCompat.getColor(context, R.color.textColorDark));
            }

            //text gravity
            if (theme.isLeftAligned()) {
                h.text.setGravity(Gravity.LEFT);
            } else {
                h.text.setGravity(Gravity.CENTER);
            }


            //shadow color
            if (theme.getShadowColor() != null) {
                // The glow radius is an eighth of the text size in pixels, so 48px text gets a 6px
                // glow, with zero offset so it surrounds the letters evenly.
                float radius = h.text.getTextSize() / 8;
                h.text.setShadowLayer(radius, 0, 0, Color.parseColor(theme.getShadowColor()));
            } else {
                // Radius 0 removes any shadow a recycled tile still carries.
                h.text.setShadowLayer(0, 0, 0, R.color.transparent);
            }

            //create background
            if (theme.getImagePath() != null) {
                //custom own image
                h.background.setImageResource(0);
                h.background.setBackgroundColor(Color.TRANSPARENT);
                // The user's image is decoded from its file path on every bind, after the drawable
                // and background colour are cleared.
                Bitmap bitmap = FileChooserUtils.getBitmapOwn(theme.getImagePath());
                h.background.setImageBitmap(bitmap);
            } else if (theme.getBackgroundImageName() != null) {
                //assets image
                int id = context.getResources().getIdentifier(theme.getBackgroundImageName() + "_thumbnail", "drawable", context.getPackageName());
                // getIdentifier returns 0 when no drawable has that name; a theme named "beach"
                // with no "beach_thumbnail" drawable falls back to "girl_thumbnail".
                if (id == 0) {
                    id = context.getResources().getIdentifier("girl_thumbnail", "drawable", context.getPackageName());
                }

                h.background.setImageResource(id);
            } else {
                //color image
                h.background.setImageResource(0);
                // A theme reaching this branch must carry a background colour that
                // Color.parseColor accepts.
                h.background.setBackgroundColor(Color.parseColor(theme.getBackgroundColor()));
            }

            //set font
            if (theme.getFont() != null) {
                // theme is reassigned above, so the lambda needs this final copy; posting to the
                // main looper applies the typeface after this bind returns, then fades the text to
                // full opacity.
                final Theme fontTheme = theme;
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    h.text.setTypeface(fontTheme.getTypeface(context));
                    h.text.animate().alpha(1);
                });
            }
        }

        //check if selected
        String currentTheme = context.getString(R.string.default_th);
        Theme t = ThemeManager.getTheme();
        if (t != null) {
            currentTheme = t.getName();
        }

        // Names are compared ignoring case, and no tile is ticked while
        // ThemeManager.getEditTheme() returns a theme.
        if (theme.getName().equalsIgnoreCase(currentTheme) && ThemeManager.getEditTheme() == null) {
            h.imgSelected.setVisibility(View.VISIBLE);
        } else {
            h.imgSelected.setVisibility(View.GONE);
        }

        // Set last so the coloured spans in str take effect; for the random tile str holds the
        // same label.
        h.text.setText(str);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //inflate your layout and pass it to view holder
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.item_list_theme, parent, false);
        return new ThemeItemHolder(view);
    }

    public void setThemes(ArrayList<Theme> themes) {
        this.themes = themes;
        notifyDataSetChanged();
    }

    public interface RecyclerViewClickListener {
        void recyclerViewListClicked(View v, int position);
    }

    public class ThemeItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView background;
        private TextView text;
        private ImageView imgSelected, imgLock;
        private CardView cardTheme;

        public ThemeItemHolder(View itemView) {
            super(itemView);
            background = itemView.findViewById(R.id.ivBackground);
            text = itemView.findViewById(R.id.txtText);
            imgSelected = itemView.findViewById(R.id.imgSelected);
            imgLock = itemView.findViewById(R.id.imgLock);
            cardTheme = itemView.findViewById(R.id.cardTheme);
            // The whole tile takes clicks, with this holder as the listener.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Reports the layout position, which reflects what is on screen and can briefly differ
            // from the adapter position after a data change.
            itemListener.recyclerViewListClicked(view, this.getLayoutPosition());
        }
    }
}
