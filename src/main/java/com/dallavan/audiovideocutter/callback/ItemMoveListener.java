/*
 * Receives list edits by adapter position: a removal, or a move.
 */
package com.dallavan.audiovideocutter.callback;

public interface ItemMoveListener {

    void removeItem(int position);

    void moveItem(int from, int to);
}
