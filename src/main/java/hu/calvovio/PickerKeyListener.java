/*
 * Limits numeric picker input to the picker's accepted characters and rejects any edit whose
 * resulting text parses above the picker's maximum value.
 */
package hu.calvovio;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

final class PickerKeyListener extends NumberKeyListener {
    final NumberPicker picker;

    PickerKeyListener(NumberPicker picker) {
        this.picker = picker;
    }

    public final int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    protected final char[] getAcceptedChars() {
        return NumberPicker.ACCEPTED_CHARS;
    }

    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int
            dend)
    {
        // A null result from the parent filter means the edit is accepted unchanged, so the raw
        // inserted slice is used instead.
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        if(filtered == null)
            filtered = source.subSequence(start, end);
        // Rebuilds the field text as it would read after the edit; e.g. with dest "12", inserting
        // "5" at the end gives "125", which is rejected when maxValue is 100.
        String result = (new StringBuilder()).append(dest.subSequence(0, dstart)).append(filtered)
                .append(dest.subSequence(dend, dest.length())).toString();
        // An edit that leaves the field empty is always allowed.
        if("".equals(result))
            return result;
        if(picker.parseValue(result) > picker.maxValue)
            return "";
        else
            return filtered;
    }
}
