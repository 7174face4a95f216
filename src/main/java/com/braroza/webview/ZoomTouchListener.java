/*
 * Turns a two-finger pinch on a WebView into font-size steps that the page's script handles.
 * onTouch keeps a small state machine in mode (NONE, DRAG, ZOOM), started by finger-down events
 * and reset by finger-up events. The finger spacing at the second touch is the reference for each
 * later move. A step is sent only once the pinch has grown to 1.5 times that spacing or shrunk to
 * 0.66 of it. The spacing then becomes the new reference.
 */
package com.braroza.webview;

import android.graphics.PointF;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.braroza.universal.utils.SystemUtils;

public class ZoomTouchListener implements View.OnTouchListener
{
	
	/**
	 * One of NONE, DRAG or ZOOM. Only ZOOM lets ACTION_MOVE send a font-size step.
	 */
	int mode; 
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Spacing in pixels at the last font step, or at the second finger-down. Each scale is
	 * measured against it.
	 */
	float oldDist;
	static final int NONE = 0;

	static final int DRAG = 1;

	static final int ZOOM = 2;
	
	private WebView mWebview;

	public ZoomTouchListener(WebView webview)
	{
		mWebview = webview;
	}

	public boolean onTouch(View v, MotionEvent event)
	{
		boolean isOver = false;
		
		// Masking out the pointer index lets second-finger events match ACTION_POINTER_DOWN and
		// ACTION_POINTER_UP.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				start.set(event.getX(), event.getY());
				mode = DRAG;
				break;
				
			// Falls through on purpose, so lifting any finger ends both drag and zoom.
			case MotionEvent.ACTION_UP:
				
			case MotionEvent.ACTION_POINTER_UP:
				mode = NONE;
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
				oldDist = spacing(event);
				SystemUtils.d("GameCenter", "oldDist=" + oldDist);
				// Fingers 10px apart or closer are too close for a stable ratio, so zoom mode is
				// not entered.
				if (oldDist > 10f)
				{
					midPoint(mid, event);
					mode = ZOOM;
				}
				break;
				
			case MotionEvent.ACTION_MOVE:

				if (mode == ZOOM)
				{
					float newDist = spacing(event);
					if (newDist > 10f)
					{
						float scale = newDist / oldDist;
						// only react once the pinch has grown or shrunk far enough
						if (scale >= 1.5 || scale <= 0.66)
						{
							// Resetting the reference makes steps repeat. With oldDist 100 and
							// newDist 150, the scale is 1.5 and the step is "bigger". The next
							// step then needs a spacing of at least 225, or 99 or less.
							oldDist = newDist;
							isOver = true;
							
							boolean add = false;
							if(scale > 1.0)
							{
								add = true;
							}
							else
							{
								add = false;
							}
							
							// Sends true or false to gc.changeFontSize, and only if the page
							// defines it.
							mWebview.loadUrl("javascript:gc.changeFontSize && gc.changeFontSize(" + add + ")");
						}
					}

				}
				break;
		}
		
		// True only on the move that sent a font step, so just that event is consumed.
		return isOver;
	}
	
	
	/**
	 * Reads pointers 0 and 1, so it needs a two-finger event.
	 */
	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}
	
	
	private void midPoint(PointF point, MotionEvent event)
	{
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
