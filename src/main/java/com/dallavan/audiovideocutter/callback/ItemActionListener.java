package com.dallavan.audiovideocutter.callback;

/**
 * Reports, by adapter position, a row whose selection was toggled and a row whose "more" button
 * was tapped.
 */
public interface ItemActionListener {

    void onItemSelected(int position);

    void onMoreClicked(int position);
}
