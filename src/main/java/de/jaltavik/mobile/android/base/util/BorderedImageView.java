/*
 * Draws a white border over an ImageView's content. With CENTER_CROP, the border traces the view's
 * edges as nested one-pixel rectangles: two of them, or four when screen density is above 1 and
 * smallBorder is off. With any other scale type, it outlines the drawable's bounds mapped through
 * the image matrix, so the border follows the image as drawn. Only the two-argument constructor
 * reads smallBorder from XML attributes.
 */
package de.jaltavik.mobile.android.base.util;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import de.jaltavik.mobile.android.base.R;

public class BorderedImageView extends ImageView {

	private static final String TAG = BorderedImageView.class.getName();

	/**
	 * Shared by every draw call; each constructor creates it through initPaint.
	 */
	private Paint mBorderPaint;
	private Rect mBounds = new Rect();
	
	/**
	 * Stays false unless the two-argument constructor finds the smallBorder attribute.
	 */
	private boolean smallBorder = false;

	public BorderedImageView(Context context) {
		super(context);
		initPaint();
	}

	public BorderedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		Resources.Theme theme = context.getTheme();
		// The finally block recycles the TypedArray even if reading the attribute throws.
		TypedArray array = theme.obtainStyledAttributes(attrs, R.styleable.de_jaltavik_mobile_android_util_BorderedImageView, 0, 0);
		try {
			smallBorder = array.getBoolean(R.styleable.de_jaltavik_mobile_android_util_BorderedImageView_smallBorder, false);
		} finally {
			array.recycle();
		}
		new StringBuilder().append("smallBorder: ").append(smallBorder);
		
		initPaint();
	}

	public BorderedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	private void initPaint()
	{
		mBorderPaint = new Paint();
		mBorderPaint.setColor(0xFFFFFFFF);
		mBorderPaint.setStyle(Style.STROKE);
		// Width 0 gives a hairline, which is one device pixel no matter how the canvas is scaled.
		mBorderPaint.setStrokeWidth(0);
		mBorderPaint.setAntiAlias(false);
		mBorderPaint.setDither(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		// With no drawable there is nothing to frame, so only the superclass drawing happens.
		if(this.getDrawable() == null)
			return;
		
		if (this.getScaleType() == ImageView.ScaleType.CENTER_CROP){
			//draw ImageView border
			mBorderRect.left = 0;
			mBorderRect.top = 0;
			mBorderRect.right = this.getWidth();
			mBorderRect.bottom = this.getHeight();
			canvas.drawRect(mBorderRect, mBorderPaint);
			
			mBorderRect.left = 1;
			mBorderRect.top = 1;
			mBorderRect.right = this.getWidth()-1;
			mBorderRect.bottom = this.getHeight()-1;
			canvas.drawRect(mBorderRect, mBorderPaint);

			DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
			// For example, density 2 with smallBorder false draws four rectangles, a 4-pixel
			// frame; density 1 keeps it at 2 pixels.
			if(displayMetrics.density > 1 && !smallBorder){
				mBorderRect.left = 2;
				mBorderRect.top = 2;
				mBorderRect.right = this.getWidth()-2;
				mBorderRect.bottom = this.getHeight()-2;
				canvas.drawRect(mBorderRect, mBorderPaint);
				
				mBorderRect.left = 3;
				mBorderRect.top = 3;
				mBorderRect.right = this.getWidth()-3;
				mBorderRect.bottom = this.getHeight()-3;
				canvas.drawRect(mBorderRect, mBorderPaint);
			}
		}else{
			mBorderPaint.setStrokeWidth(0);
			// The count is taken before save, so restoreToCount undoes both the save and the
			// matrix concat below.
			int saveCount = canvas.getSaveCount();
			 
			
			canvas.save();
			if(this.getImageMatrix()!=null){
				// Concatenating the image matrix maps drawable coordinates to where the image
				// actually appears, so lines from 0,0 to the bounds' right and bottom trace the
				// displayed image.
				canvas.concat(this.getImageMatrix());
			}
			Rect rect = this.getDrawable().getBounds();
			canvas.drawLine(0, 0, rect.right, 0, mBorderPaint);
			canvas.drawLine(0, 0, 0, rect.bottom, mBorderPaint);
			canvas.drawLine(0, rect.bottom, rect.right, rect.bottom, mBorderPaint);
			canvas.drawLine(rect.right, 0, rect.right, rect.bottom, mBorderPaint);
			
			// Width 1 is measured in drawable coordinates, so this second pass scales with the
			// image matrix, while the hairline pass stays one pixel.
			mBorderPaint.setStrokeWidth(1);
			canvas.drawLine(0, 0, rect.right, 0, mBorderPaint);
			canvas.drawLine(0, 0, 0, rect.bottom, mBorderPaint);
			canvas.drawLine(0, rect.bottom, rect.right, rect.bottom, mBorderPaint);
			canvas.drawLine(rect.right, 0, rect.right, rect.bottom, mBorderPaint);
			canvas.restoreToCount(saveCount);
		}
	} // end onDraw()
	
	/**
	 * Reused on every draw so onDraw allocates no Rect.
	 */
	private final Rect mBorderRect = new Rect();


}
