package com.dallavan.audiovideocutter.callback;

/**
 * Reports selection and deselection of an item by an int key.
 */
public interface ItemActionListener {

    void onItemSelected(int id);

    void onItemDeselected(int mediaID);
}
