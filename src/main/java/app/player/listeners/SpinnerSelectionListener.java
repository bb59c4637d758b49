/*
 * Spinner listener that stores the chosen item's text in a shared holder and runs a change
 * callback only when that text differs from what the holder held.
 */
package app.player.listeners;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import functions.ActionCallback;
import runtime.Checks;
import runtime.ValueHolder;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final List items;
    public final ValueHolder selected;
    public final ValueHolder onChange;

    public SpinnerSelectionListener(List items, ValueHolder selected, ValueHolder onChange) {
        this.items = items;
        this.selected = selected;
        this.onChange = onChange;
    }

    public final void onItemSelected(AdapterView adapterView, View view, int position, long id) {
        // The position indexes the given list, so the list must match the spinner's adapter order
        // and hold strings.
        String item = (String) this.items.get(position);
        ValueHolder valueHolder = this.selected;
        boolean unchanged = Checks.areEqual(valueHolder.value, item);
        // The holder is updated even when unchanged, keeping it in step with the spinner.
        valueHolder.value = item;
        if (!unchanged) {
            // The callback is read from its holder on each selection, so it may be supplied after
            // this listener is built.
            ActionCallback actionCallback = (ActionCallback) this.onChange.value;
            if (actionCallback != null) {
                actionCallback.invoke();
            }
        }
    }

    /**
     * Leaves the last stored selection in place.
     */
    public final void onNothingSelected(AdapterView adapterView) {
    }
}
