/*
 * Runnable that, when run, asks the stored TextView to take input focus.
 */
package app.player.listeners;

import android.widget.TextView;

public final class FocusRequester implements Runnable {
    public final int kind;
    public final TextView view;

    public FocusRequester(TextView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        TextView view = this.view;
        // Every kind value, whether 0 or any other, ends in the same requestFocus call on the
        // view.
        switch (kind) {
            case 0:
                view.requestFocus();
                return;
            default:
                view.requestFocus();
                return;
        }
    }
}
