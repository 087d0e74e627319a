/*
 * Click handler that forwards each tap, along with the tapped view, to onOurAppsClick on the
 * QuoteAdFragment it was built with, so the fragment handles it.
 */
package com.velmerel.view.quotes;

import android.view.View;

public final class QuoteAdFragmentOurAppsClickListener implements View.OnClickListener {
    public final QuoteAdFragment fragment;

    public QuoteAdFragmentOurAppsClickListener(QuoteAdFragment quoteAdFragment) {
        this.fragment = quoteAdFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.onOurAppsClick(view);
    }
}
