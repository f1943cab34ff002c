/*
 * Filters picker text input: when the picker has displayed values, an edit is kept only if the
 * resulting text is a case-insensitive prefix of one of them; otherwise the picker's number filter
 * decides.
 */
package hu.calvovio;

import android.text.InputFilter;
import android.text.Spanned;

final class PickerValueFilter implements InputFilter {
    final NumberPicker picker;

    PickerValueFilter(NumberPicker picker) {
        this.picker = picker;
    }

    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int
            dend)
    {
        if(picker.displayedValues != null)
        {
            CharSequence filtered = String.valueOf(source.subSequence(start, end));
            // Builds the whole text as it would read after the edit, lowercased for matching.
            String result = (new StringBuilder()).append(dest.subSequence(0, dstart)).append(filtered)
                    .append(dest.subSequence(dend, dest.length())).toString().toLowerCase();
            String[] values = picker.displayedValues;
            // E.g. with values "Mon" and "Tue", typing "t" gives "t" and is kept, while "x"
            // matches none, so the loop falls through and an empty string drops the edit.
            for(int index = 0, count = values.length; index < count; index++)
                if(values[index].toLowerCase().startsWith(result))
                    return filtered;

            return "";
        } else
        {
            return picker.numberInputFilter.filter(source, start, end, dest, dstart, dend);
        }
    }
}
