/*
 * Runs one callback from a list when a dialog item is chosen: the item index the dialog passes
 * picks the matching ActionCallback, which is then invoked.
 */
package app.player.listeners;

import android.content.DialogInterface;

import functions.ActionCallback;

import java.util.ArrayList;

public final class ActionDialogClickListener implements DialogInterface.OnClickListener {

    public final int variant;
    /**
     * Entries are held in the same order as the dialog's items, so position i here is item i
     * there; an index past the end makes get throw.
     */
    public final ArrayList actions;

    public ActionDialogClickListener(int variant, ArrayList actions) {
        this.variant = variant;
        this.actions = actions;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Every branch does the same lookup and invoke, so the variant value does not change what
        // a click does.
        switch (this.variant) {
            case 0:
                ((ActionCallback) this.actions.get(i)).invoke();
                return;
            case 1:
                ((ActionCallback) this.actions.get(i)).invoke();
                return;
            case 2:
                ((ActionCallback) this.actions.get(i)).invoke();
                return;
            default:
                ((ActionCallback) this.actions.get(i)).invoke();
                return;
        }
    }
}
