/*
 * Click handler that passes each tap, along with the tapped view, to onListenerClick on the
 * QuoteFragment given at construction, keeping click logic in the fragment.
 */
package com.velmerel.view.quotes;

import android.view.View;

public final class QuoteFragmentListenerClickListener implements View.OnClickListener {
    public final QuoteFragment fragment;

    public QuoteFragmentListenerClickListener(QuoteFragment quoteFragment) {
        this.fragment = quoteFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.fragment.onListenerClick(view);
    }
}
