/*
 * Renders each quote string of the past-quotes list as a row and forwards taps to a Callback. Each
 * bind resolves the string to a Quote through QuotesManager, fills in the text and author, and
 * paints alternating row backgrounds whose colours depend on dark mode. The list reference is
 * stored as given, and setQuotesItems swaps it and redraws every row. Callback positions are
 * adapter positions, which the owning activity uses as indexes into the same list.
 */
package com.velmerel.view.past;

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
import com.velmerel.model.Quote;

import java.util.ArrayList;

public class PastQuotesListAdapter extends RecyclerView.Adapter {

   /**
    * Quote strings in row order, stored as the reference passed in.
    */
   private ArrayList<String> mQuotesItems;
   private Callback callback;
   private Context context;

   /**
    * Caches the row's child views once, so binding does not repeat findViewById.
    */
   public class PastQuoteItemHolder extends RecyclerView.ViewHolder {
      private TextView quote, author, txtWord;
      private ImageView imgAction;
      private RelativeLayout relativeBackground;

      public PastQuoteItemHolder(View itemView) {
         super(itemView);
         this.quote = itemView.findViewById(R.id.txtQuote);
         this.author = itemView.findViewById(R.id.txtAuthor);
         this.imgAction = itemView.findViewById(R.id.imgAction);
         this.txtWord = itemView.findViewById(R.id.txtWord);
         this.relativeBackground = itemView.findViewById(R.id.relativeBackground);
      }
   }

   public PastQuotesListAdapter(ArrayList<String> data, Context context, Callback callback) {
      this.mQuotesItems = data;
      this.context = context;
      this.callback = callback;
   }

   @Override
   public int getItemCount() {
      // mQuotesItems is read here without a null check, so the constructor and setQuotesItems must
      // never receive null.
      return mQuotesItems.size();
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int listPosition) {
      if (this.mQuotesItems != null) {
         PastQuoteItemHolder itemHolder = (PastQuoteItemHolder) holder;

         Quote quote = QuotesManager.getQuote(1, mQuotesItems.get(listPosition), true);
         itemHolder.quote.setText(quote.getText());
         // Rows are recycled, so visibility is set in both branches; otherwise a row that once
         // showed an author would keep it visible for a quote that has none.
         if (quote.getAuthor() != null && !quote.getAuthor().isEmpty()) {
            itemHolder.author.setText(quote.getAuthor());
            itemHolder.author.setVisibility(View.VISIBLE);
         } else {
            itemHolder.author.setVisibility(View.GONE);
         }

         if (SettingsManager.isDarkMode()) {
            // Even positions get the lighter shade and odd positions the other one, so rows 0, 2
            // and 4 alternate with rows 1 and 3; the light branch below uses the same parity with
            // bg_list_quotes and white.
            if (listPosition % 2 == 0) {
               itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundDarkModeLight));
            } else {
               itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.backgroundDarkMode));
            }
            ImageViewCompat.setImageTintList(itemHolder.imgAction, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white)));
            // In dark mode all three text views turn white, while the light branch sets no text
            // colours and keeps those from the item layout.
            itemHolder.txtWord.setTextColor(context.getResources().getColor(android.R.color.white));
            itemHolder.quote.setTextColor(context.getResources().getColor(android.R.color.white));
            itemHolder.author.setTextColor(context.getResources().getColor(android.R.color.white));
         } else {
            if (listPosition % 2 == 0) {
               itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_list_quotes));
            } else {
               itemHolder.relativeBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            }
            ImageViewCompat.setImageTintList(itemHolder.imgAction, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black)));
         }

         // The listeners capture the position at bind time. This stays correct because the list is
         // only replaced through setQuotesItems, which rebinds every row.
         itemHolder.relativeBackground.setOnClickListener((View view) -> {
            if (callback != null) {
               callback.onQuoteClick(listPosition);
            }
         });

         // Tapping the action icon, not a long press, triggers onQuoteLongClick, and the activity
         // answers by opening its options dialog.
         itemHolder.imgAction.setOnClickListener((View view) -> {
            if (callback != null) {
               callback.onQuoteLongClick(listPosition);
            }
         });
      }
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(context);
      // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
      // lets the row's layout params be resolved.
      View convertView = inflater.inflate(R.layout.item_list_quote, parent, false);
      return new PastQuoteItemHolder(convertView);
   }

   public void setQuotesItems(ArrayList<String> quotesItems) {
      this.mQuotesItems = quotesItems;
      // notifyDataSetChanged rebinds every visible row at once, with no per-item animation.
      notifyDataSetChanged();
   }

   public interface Callback {
      void onQuoteClick(int position);

      void onQuoteLongClick(int position);
   }
}
