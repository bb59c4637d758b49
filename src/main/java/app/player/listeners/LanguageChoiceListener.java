/*
 * Dialog click handler that takes the entry of choices at the clicked position, stores it in the
 * shared selection holder, and shows the entry of labels at the same position in labelView. It
 * runs the onChanged callback only when the new choice differs from the held value. choices and
 * labels must line up position by position.
 */
package app.player.listeners;

import android.content.DialogInterface;
import android.widget.TextView;

import functions.ActionCallback;
import runtime.Checks;
import runtime.ValueHolder;

import java.util.List;

public final class LanguageChoiceListener implements DialogInterface.OnClickListener {
    public final List<String> choices;
    public final ValueHolder<String> selection;
    public final TextView labelView;
    public final List<String> labels;
    public final ValueHolder<ActionCallback> onChanged;

    public LanguageChoiceListener(List<String> choices, ValueHolder<String> selection, TextView labelView, List<String> labels, ValueHolder<ActionCallback> onChanged) {
        this.choices = choices;
        this.selection = selection;
        this.labelView = labelView;
        this.labels = labels;
        this.onChanged = onChanged;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String choice = choices.get(which);
        ValueHolder<String> selectionHolder = this.selection;
        // Equality is taken before the holder is overwritten, because comparing afterwards would
        // always find them equal.
        boolean same = Checks.areEqual(selectionHolder.value, choice);
        selectionHolder.value = choice;
        CharSequence label = (CharSequence)labels.get(which);
        labelView.setText(label);
        if (!same) {
            // The holder may still be empty, so a null callback means no notification.
            ActionCallback callback = onChanged.value;
            if (callback != null)
                callback.invoke();
        }
    }
}
