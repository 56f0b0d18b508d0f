/*
 * An ImageView the user can pinch-zoom between 1x and 3x and drag, drawn by translating and then
 * scaling the canvas about the view's center before ImageView draws. A touch listener feeds every
 * event to a ScaleGestureDetector. During a pinch it pans by the movement of the gesture's focus
 * point; otherwise it pans by the movement of one tracked pointer. Both paths update posX and
 * posY, which clampPosition keeps within the scaled image's overhang. ScaleListener accumulates
 * scaleFactor and seeds the focus point. When parentView is set, single-pointer events are
 * forwarded to it, and plain drag moves go only once the horizontal position has been clamped.
 */
package de.jaltavik.mobile.android.base.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class ZoomAbleImageView extends ImageView {

	private static final String TAG = ZoomAbleImageView.class.getName();
	/**
	 * An id, not an index, because pointer indices shift when other fingers lift; it is resolved
	 * to an index on every move.
	 */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	
	/**
	 * Pan offset in view pixels, applied by onDraw before scaling.
	 */
	private float posX;
	private float posY;
	
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Gesture focus at the previous pinch step; the difference to the current focus pans the image
	 * during a pinch.
	 */
	private float lastGestureX;
	private float lastGestureY;
	
	private ScaleGestureDetector scaleDetector;
	/**
	 * Kept within 1 to 3 by ScaleListener.
	 */
	private float scaleFactor = 1;
	
	private ViewGroup parentView;
	
	//return true if limited
	private boolean clampPosition(){
		boolean limit = false;
		// This is the overhang on each side: a 400-pixel-wide view at scaleFactor 2 gives
		// (800-400)/2 = 200, so posX is held within ±200 and snapped to the edge once within 1
		// pixel of it. Only the X clamp sets the result. At scaleFactor 1 both limits are 0, so
		// the image is pinned in place and the result is always true.
		float limitX = (getWidth() * scaleFactor - getWidth())/2;
		float limitY = (getHeight() * scaleFactor - getHeight())/2;
		new StringBuilder().append("limit  ").append((limitX -  Math.abs(posX)));
		if(limitX -  Math.abs(posX)<1){
			if(posX<0)
				posX = -limitX;
			else
				posX = limitX;
			limit = true;
			
		}
		if(limitY -  Math.abs(posY)<1){
			if(posY<0)
				posY = -limitY;
			else
				posY = limitY;
			
		}
		return limit;
	}
	
	public ZoomAbleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		initTouchListener();
	}

	public ZoomAbleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		initTouchListener();
	}

	/**
	 * This is the only constructor that sets parentView, so only views built with it forward
	 * touches to a parent.
	 */
	public ZoomAbleImageView(Context context, ViewGroup parentViewGroup) {
		this(context, null, 0);
		parentView = parentViewGroup;
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
		initTouchListener();
	}
	
	private void initTouchListener(){
		this.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				boolean propabate = false;
				// Let the ScaleGestureDetector inspect all events.
				scaleDetector.onTouchEvent(ev);
				
				final int action = ev.getAction();
				switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					propabate = true;
					// A down arriving mid-pinch records no drag start.
					if (scaleDetector.isInProgress()) {
						break;
					}
					
					final float x = ev.getX();
					final float y = ev.getY();
					
					lastTouchX = x;
					lastTouchY = y;
					// Pointer 0 becomes the drag pointer until it lifts or the gesture ends.
					activePointerId = ev.getPointerId(0);
					break;
				}
				
				case MotionEvent.ACTION_MOVE: {
					// During a pinch the image follows the fingers' midpoint, so a two-finger drag
					// pans while it zooms.
					if(scaleDetector.isInProgress()){
						propabate = true;
						final float focusX = scaleDetector.getFocusX();
						final float focusY = scaleDetector.getFocusY();
						final float dx = focusX - lastGestureX;
						final float dy = focusY - lastGestureY;
						
						posX += dx;
						posY += dy;
						
						clampPosition();
						
						invalidate();
						
						lastGestureX = focusX;
						lastGestureY = focusY;

						break;
					}
					
					final int pointerIndex = ev.findPointerIndex(activePointerId);
					final float x = ev.getX(pointerIndex);
					final float y = ev.getY(pointerIndex);
					
					final float dx = x - lastTouchX;
					final float dy = y - lastTouchY;
					
					new StringBuilder().append("ACTION_MOVE x: ").append(x).append(", y: ").append(y)
							.append(", mLastTouchX: ").append(lastTouchX).append(", mLastTouchY: ").append(lastTouchY)
							.append(", mPosX: ").append(posX).append(", mPosY: ").append(posY);
					// For example, lastTouchX 100 and x 130 move posX by 30 before clamping.
					posX += dx;
					posY += dy;
					new StringBuilder().append("ACTION_MOVE mPosX: ").append(posX).append(", mPosY: ").append(posY);
					
					// hand the gesture on to the parent once the image hits its edge
					propabate = clampPosition();

					invalidate();
					
					lastTouchX = x;
					lastTouchY = y;
					
					break;
				}

				case MotionEvent.ACTION_UP: {
					propabate = true;
					
					// Cleared so the next drag needs a fresh ACTION_DOWN to pick its pointer.
					activePointerId = MotionEvent.INVALID_POINTER_ID;
					break;
				}
					
				case MotionEvent.ACTION_CANCEL: {
					propabate = true;
					
					activePointerId = MotionEvent.INVALID_POINTER_ID;
					break;
				}
				
				case MotionEvent.ACTION_POINTER_DOWN: {
					propabate = true;
					if (scaleDetector.isInProgress()) {
						final float focusX = scaleDetector.getFocusX();
						final float focusY = scaleDetector.getFocusY();
						lastGestureX = focusX;
						lastGestureY = focusY;
					}
					break;
				}
				
				case MotionEvent.ACTION_POINTER_UP: {
					propabate = true;
					
					// Extracts the index of the finger that lifted from the action's pointer-index
					// bits.
					final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					final int pointerId = ev.getPointerId(pointerIndex);
					if (pointerId == activePointerId) {
						// This was our active pointer going up. Choose a new
						// active pointer and adjust accordingly.
						final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
						// The remaining finger's current position becomes the last touch, so the
						// next move does not jump by the distance between the two fingers.
						lastTouchX = ev.getX(newPointerIndex);
						lastTouchY = ev.getY(newPointerIndex);
						activePointerId = ev.getPointerId(newPointerIndex);
					}else{
						// Another finger lifted, so indices may have shifted; the active pointer
						// is looked up again and its position refreshed.
						final int tempPointerIndex = ev.findPointerIndex(activePointerId);
						lastTouchX = ev.getX(tempPointerIndex);
						lastTouchY = ev.getY(tempPointerIndex);
					}
					break;
				}

				default:
					propabate = true;
					break;
				} 
			
				// Only single-pointer events reach the parent, so pinches never do; returning true
				// keeps the whole event stream in this view.
				if(propabate 
						&& parentView!=null 
						&& ev.getPointerCount() <= 1 ){
					parentView.onTouchEvent(ev);
				}
				
				return true;
			}
		});
	}
	
	@Override
	public void onDraw(Canvas canvas) {
	
		canvas.save();
		
		new StringBuilder().append("onDraw  mPosX:").append(posX).append(", mPosY:").append(posY)
				.append(", mScaleFactor: ").append(scaleFactor).append(", getWidth: ").append(getWidth())
				.append(", getHeight: ").append(getHeight())
				.append(", mLastGestureX: ").append(lastGestureX).append(", mLastGestureY: ").append(lastGestureY);
		// Translating before scaling leaves the pan offset in screen pixels rather than
		// multiplying it by the zoom.
		canvas.translate(posX, posY);
		
		if(scaleDetector.isInProgress()){
		    canvas.scale(scaleFactor, scaleFactor, (getWidth()/2), (getHeight()/2));
		    
		}else{
		    canvas.scale(scaleFactor, scaleFactor, (getWidth()/2), (getHeight()/2));
		}
		// An exception from ImageView drawing is logged instead of propagated, and the canvas is
		// still restored.
		try{
			super.onDraw(canvas);
		}catch (Exception e) {
			Log.e(TAG, "onDraw failed", e);
		}
		
		canvas.restore();
	}
	
	private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public final boolean onScale(final ScaleGestureDetector detector) {
			// Each step multiplies by the detector's per-event ratio, so the zoom accumulates: 2.5
			// times 1.5 gives 3.75, which the next line caps at 3.
			scaleFactor *= detector.getScaleFactor();
			scaleFactor = Math.max(1, Math.min(scaleFactor, 3.0f));
			invalidate();
			return true;
		}

		@Override
		public boolean onScaleBegin(final ScaleGestureDetector detector) {
			// Seeding the focus here makes the first move of a pinch produce zero pan, rather than
			// a jump from the previous gesture's focus.
			lastGestureX = detector.getFocusX();
			lastGestureY = detector.getFocusY();
			return true;
		}
	}
}
