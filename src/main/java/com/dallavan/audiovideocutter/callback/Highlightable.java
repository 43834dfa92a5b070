/*
 * Lets a list row show and clear a highlight during gestures.
 */
package com.dallavan.audiovideocutter.callback;

public interface Highlightable {

    void highlight();

    void clearHighlight();
}
