/*
 * Image button for a number picker that reacts when a touch or trackball gesture ends or is
 * cancelled, or when the centre or Enter key is released. It then calls cancelIncrement or
 * cancelDecrement on its picker, depending on whether its id is increment or decrement; any other
 * id does nothing. Every event is still passed on to ImageButton afterwards, so normal click
 * handling continues.
 */
package hu.calvovio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class NumberPickerButton extends ImageButton
{
	private NumberPicker picker;

	public NumberPickerButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public NumberPickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NumberPickerButton(Context context) {
		super(context);
	}
	
	/**
	 * Must be set before any release event arrives, because stepPicker uses the picker without
	 * checking it.
	 */
	public final void setPicker(NumberPicker picker) {
		this.picker = picker;
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleMotion(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        handleMotion(event);
        return super.onTrackballEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            stepPicker();
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void handleMotion(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            stepPicker();
        }
    }
	
	private void stepPicker() {
		if (R.id.increment == getId()) {
			picker.cancelIncrement();
		} else if (R.id.decrement == getId()) {
			picker.cancelDecrement();
		}
	}
}
