package hu.calvovio;

/**
 * Strategy for turning a picker's integer value into the text shown for it.
 */
public interface ValueFormatter {

    /**
     * Formats the given value for the number picker.
     *
     * @param value The value to format.
     * @return The formatted value.
     */
    public String formatValue(int value);
}
