// Stand-in for the app maker's ad library class com.dallavan.core.AdClosedListener (not available here).
package com.dallavan.core;

/**
 * Told when the exit dialog is closed by confirming.
 */
public interface AdClosedListener {
    void onAdClosed();
}
