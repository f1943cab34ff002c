/*
 * Formats ints with at least two digits, so 7 becomes "07" and 123 stays "123". It reuses one
 * builder and Formatter, clearing the builder before each call.
 */
package hu.calvovio;

import java.util.Formatter;

final class TwoDigitFormatter implements ValueFormatter
{
	final StringBuilder builder;
	final Formatter formatter;
	final Object [] args;

	TwoDigitFormatter() {
		builder = new StringBuilder();
		formatter = new Formatter(builder);
		args = new Object[1];
	}

	@Override
	public final String formatValue(int value) {
		args[0] = value;
		builder.delete(0, builder.length());
		formatter.format("%02d", args);
		return formatter.toString();
	}
}
