/*
 * Opens a "Subtitle language" list dialog on click, with the current language marked.
 * languageValues and languageLabels are read as parallel lists: the value held in currentLanguage
 * picks the marked row. Choosing a row goes to a LanguageChoiceListener that gets the same lists,
 * both holders and the label view.
 */
package app.player.listeners;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import collections.CollectionUtilsKt;
import runtime.LabelFormat;
import runtime.ValueHolder;

import java.util.ArrayList;
import java.util.List;

public final class SubtitleLanguageClickListener implements View.OnClickListener {

    public final List languageValues;
    public final ValueHolder currentLanguage;
    public final List languageLabels;
    public final PlayerHost host;
    public final TextView labelView;
    public final ValueHolder trackSelection;

    public SubtitleLanguageClickListener(List languageValues, ValueHolder currentLanguage, List languageLabels, PlayerHost host, TextView labelView, ValueHolder trackSelection) {
        this.languageValues = languageValues;
        this.currentLanguage = currentLanguage;
        this.languageLabels = languageLabels;
        this.host = host;
        this.labelView = labelView;
        this.trackSelection = trackSelection;
    }

    @Override
    public final void onClick(View view) {
        ValueHolder current = this.currentLanguage;
        // indexOf compares with equals, so a current value missing from the list gives -1 and the
        // first row is marked; for example, values ["en","fr"] with current "de" mark row 0.
        int selectedIndex = this.languageValues.indexOf(current.value);
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }
        ArrayList arrayList = new ArrayList(CollectionUtilsKt.sizeOrDefault(this.languageLabels));
        int i = 0;
        for (Object label : this.languageLabels) {
            int next = i + 1;
            // i starts at 0 and only grows, so it turns negative only after int overflow.
            if (i < 0) {
                throw new ArithmeticException("Index overflow has happened.");
            }
            // mark the current language with an arrow
            arrayList.add(LabelFormat.concat(i == selectedIndex ? "▶  " : "     ", (String) label));
            i = next;
        }
        String[] items = (String[]) arrayList.toArray(new String[0]);
        new AlertDialog.Builder(this.host.context)
            .setTitle("Subtitle language")
            .setItems(items, new LanguageChoiceListener(this.languageValues, current, this.labelView, this.languageLabels, this.trackSelection))
            .show();
    }
}
