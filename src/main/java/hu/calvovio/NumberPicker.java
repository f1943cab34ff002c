package hu.calvovio;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A picker of the values 0 to maxValue, shown as displayedValues or as two digits, with a button
 * above and below the text field. A held button repeats its step every speed ms.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnLongClickListener,
		View.OnFocusChangeListener
{
	static final char[] ACCEPTED_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9' };

	final Handler handler = new Handler();
	final InputFilter numberInputFilter = new PickerKeyListener(this);
	private final Runnable repeater = new NumberPickerRepeater(this);
	private final ValueFormatter formatter = new TwoDigitFormatter();
	private final EditText text;

	String[] displayedValues;
	int maxValue;
	int current;
	long speed = 300;
	boolean incrementing;
	boolean decrementing;

	public NumberPicker(Context context)
	{
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		for (int id : new int[] { R.id.increment, R.id.decrement })
		{
			final NumberPickerButton button = (NumberPickerButton) findViewById(id);
			button.setPicker(this);
			button.setOnClickListener(this);
			button.setOnLongClickListener(this);
		}
		text = (EditText) findViewById(R.id.timepicker_input);
		text.setFilters(new InputFilter[] { new PickerValueFilter(this) });
		text.setOnFocusChangeListener(this);
	}

	public void setRange(int max, String[] displayedValues)
	{
		this.maxValue = max;
		this.displayedValues = displayedValues;
		this.current = 0;
	}

	public void updateView()
	{
		text.setText(displayedValues == null ? formatter.formatValue(current) : displayedValues[current]);
	}

	public void setCurrent(int current)
	{
		this.current = current;
		updateView();
	}

	/**
	 * The value, with a typed value that the text field still holds taken first.
	 */
	public int getCurrent()
	{
		takeTypedValue();
		return current;
	}

	/**
	 * Sets the value, wrapping round past either end.
	 */
	void changeCurrent(int value)
	{
		if (value > maxValue)
			value = 0;
		else if (value < 0)
			value = maxValue;
		current = value;
		updateView();
	}

	void cancelIncrement()
	{
		incrementing = false;
	}

	void cancelDecrement()
	{
		decrementing = false;
	}

	/**
	 * A displayed value, ignoring case, else a number.
	 */
	int parseValue(String value)
	{
		if (displayedValues != null)
			for (int i = 0; i < displayedValues.length; i++)
				if (displayedValues[i].equalsIgnoreCase(value))
					return i;
		return Integer.parseInt(value);
	}

	@Override
	public void onClick(View v)
	{
		text.clearFocus();
		changeCurrent(current + (R.id.increment == v.getId() ? 1 : -1));
	}

	@Override
	public boolean onLongClick(View v)
	{
		text.clearFocus();
		if (R.id.increment == v.getId())
			incrementing = true;
		else
			decrementing = true;
		handler.post(repeater);
		return true;
	}

	/**
	 * Takes a typed value when the text field loses focus.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		if (!hasFocus)
			takeTypedValue();
	}

	private void takeTypedValue()
	{
		final String typed = text.getText().toString();
		if (typed.length() == 0)
			updateView();
		else
			changeCurrent(parseValue(typed));
	}
}
