/*
 * Stub of material-dialogs' DialogAction (material-dialogs 0.9 needs support libraries that are not
 * served): the dialog button that was pressed.
 */
package com.afollestad.materialdialogs;

public enum DialogAction {
    /**
     * There is no NEUTRAL here, unlike material-dialogs.
     */
    POSITIVE,
    NEGATIVE
}
