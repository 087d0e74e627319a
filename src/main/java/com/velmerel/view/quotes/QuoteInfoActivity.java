/*
 * Shows the page at the link passed in the QUOTE_LINK extra inside a WebView, with a close icon
 * that finishes the activity. onCreate reads the link, binds the views, wires the close button,
 * loads the page and tints the icon for the dark-mode setting.
 */
package com.velmerel.view.quotes;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.velmerel.BaseActivity;
import com.velmerel.jokes.R;
import com.velmerel.managers.SettingsManager;

public class QuoteInfoActivity extends BaseActivity {

  public static final String QUOTE_LINK = "quote_link";

  // Declare UI elements
  private ImageView ivClose;
  private WebView wbInfoQuote;

  // Variables
  private String linkQuote = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_info_quote);
    linkQuote = getIntent().getStringExtra(QUOTE_LINK);
    bindUI();
    setListeners();
    loadSourceQuote();
    loadDarkMode();
  }

  private void bindUI() {
    ivClose = findViewById(R.id.ivClose);
    wbInfoQuote = findViewById(R.id.wbInfoQuote);
  }

  private void setListeners() {
    ivClose.setOnClickListener(view -> finish());
  }

  /**
   * Pinch zoom works without on-screen buttons. Wide viewport and overview mode fit the page's
   * width to the screen.
   */
  private void loadSourceQuote() {
    wbInfoQuote.getSettings().setBuiltInZoomControls(true);
    wbInfoQuote.getSettings().setDisplayZoomControls(false);
    wbInfoQuote.getSettings().setUseWideViewPort(true);
    wbInfoQuote.getSettings().setLoadWithOverviewMode(true);
    wbInfoQuote.getSettings().setJavaScriptEnabled(true);
    if (linkQuote != null) {
      wbInfoQuote.loadUrl(linkQuote);
    }
  }

  /**
   * The close icon is tinted white in dark mode and dark otherwise.
   */
  private void loadDarkMode() {
    if (SettingsManager.isDarkMode()) {
      ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white)));
    } else {
      ImageViewCompat.setImageTintList(ivClose, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.textColorDark)));
    }
  }
}
