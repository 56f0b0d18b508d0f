/*
 * An EditText that reports guessed on-screen keyboard states to one optional listener. Gaining
 * focus is reported as open, while losing focus and releasing Back before the input method sees it
 * are both reported as closed.
 */
package de.jaltavik.mobile.android.base.util;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextWithKeyboardListener extends EditText{

	private static final String TAG = EditTextWithKeyboardListener.class.getName();

	private KeyboardStateListener listener;

	public interface KeyboardStateListener {
		void onKeyboardStateChanged(boolean isOpen);
	}

	/**
	 * Holds a single listener, replacing any earlier one; passing null stops the reports.
	 */
	public void setListener(KeyboardStateListener l){
		listener = l;
	}

	public EditTextWithKeyboardListener(Context context) {
		super(context);
	}

	public EditTextWithKeyboardListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EditTextWithKeyboardListener(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		// Reports open when focus is gained and closed when focus is lost.
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if(listener != null)
			listener.onKeyboardStateChanged(gainFocus);
	}


@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// onKeyPreIme sees Back before the input method uses it to hide the keyboard, which
		// catches the keyboard closing while focus stays. Reacting only to ACTION_UP gives one
		// report per press, and the event is still passed on.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if(listener != null)
				listener.onKeyboardStateChanged(false);
		}
		return super.onKeyPreIme(keyCode, event);
	}

}
