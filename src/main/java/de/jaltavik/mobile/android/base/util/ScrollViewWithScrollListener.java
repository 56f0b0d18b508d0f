/*
 * A ScrollView that, on each scroll change, tells apart two positions: reaching the top, where the
 * new offset t is 0 or less, and reaching the bottom, where the first child's bottom equals the
 * view height plus the scroll offset. In each case it walks the public listeners vector before
 * handing the change to the superclass.
 */
package de.jaltavik.mobile.android.base.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import java.util.Vector;

public class ScrollViewWithScrollListener extends ScrollView {
	private static final String TAG = ScrollViewWithScrollListener.class
	.getName();

	public Vector<Object> listeners = new Vector<Object>();

	public ScrollViewWithScrollListener(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewWithScrollListener(Context context) {
		this(context, null);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (t <= 0) {
			for (Object listener : listeners) {
			}
		} else if (getChildAt(0).getBottom() - (this.getHeight() + this.getScrollY()) == 0) {
			for (Object listener : listeners) {
			}
		}

		super.onScrollChanged(l, t, oldl, oldt);
	}
}
