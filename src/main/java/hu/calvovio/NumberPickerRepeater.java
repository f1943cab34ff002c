/*
 * Runnable that moves the picker's current value up or down by one, then reposts itself after
 * picker.speed milliseconds until neither flag is set.
 */
package hu.calvovio;

final class NumberPickerRepeater implements Runnable
{
	final NumberPicker picker;
	
	NumberPickerRepeater(NumberPicker picker)
	{
		this.picker = picker;
	}

	@Override
	public final void run() {
		if (picker.incrementing) {
			picker.changeCurrent(picker.current + 1);
			picker.handler.postDelayed(this, picker.speed);
		} else if (picker.decrementing) {
			picker.changeCurrent(picker.current - 1);
			picker.handler.postDelayed(this, picker.speed);
		}
	}
}
