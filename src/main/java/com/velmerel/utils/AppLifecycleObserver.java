package com.velmerel.utils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.velmerel.Quotes;

/**
 * Observes ProcessLifecycleOwner and keeps Quotes.isInBackground true while no activity of the app
 * is started: ON_START comes with the first started activity, ON_STOP (dispatched with a short
 * delay) after the last one stopped.
 */
public class AppLifecycleObserver implements LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onEnterForeground() {
        Quotes.isInBackground = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onEnterBackground() {
        Quotes.isInBackground = true;
    }
}
