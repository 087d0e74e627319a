/*
 * Supplies ViewPager2 pages from a list of quote strings, one page per entry. An entry containing
 * "SHOW AD #" becomes an ad page when either native-ad getter on the host activity returns
 * non-null. Otherwise showIntersticialAd is called and the marker string itself is shown as a
 * quote. update swaps the list and rebinds every page.
 */
package com.velmerel.view.quotes.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.velmerel.view.quotes.QuoteAdFragment;
import com.velmerel.view.quotes.QuoteFragment;
import com.velmerel.view.quotes.QuotesHomeActivity;

import java.util.ArrayList;

public class QuotesViewPagerAdapter extends FragmentStateAdapter {

    private ArrayList<String> quotes;
    private QuotesHomeActivity activity;

    public QuotesViewPagerAdapter(FragmentManager fragmentManager, ArrayList<String> quotes, QuotesHomeActivity activity, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        this.quotes = quotes;
        this.activity = activity;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if(!quotes.get(position).contains("SHOW AD #")) {
            return QuoteFragment.newInstance(quotes.get(position));
        } else {
            // When both getters return null, the interstitial is requested and the position still
            // gets a QuoteFragment, so the page count never changes.
            if(activity.getNativeAdAdmobShow(false)==null && activity.getNativeAdFacebookShow(false)==null) {
                activity.showIntersticialAd();
                return QuoteFragment.newInstance(quotes.get(position));
            } else {
                return QuoteAdFragment.newInstance();
            }
        }
    }

    @Override
    public int getItemCount() {
        return quotes.size();
    }

    /**
     * Stores the passed list itself rather than a copy, then rebinds all pages.
     */
    public void update(ArrayList<String> quotes) {
        this.quotes = quotes;
        notifyDataSetChanged();
    }
}
