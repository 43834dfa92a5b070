/*
 * Reports a tapped row to the listener by its adapter position.
 */
package com.dallavan.audiovideocutter.callback;

public interface ItemClickListener {

    void onItemClick(int position);

}
