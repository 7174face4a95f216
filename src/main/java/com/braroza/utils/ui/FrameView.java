package com.braroza.utils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

/**
 * The crop frame over the picture: a square CropView.offSet inside the nearer pair of edges,
 * centred, with the rest dimmed. frame is where the square sits in this view; CropView cuts the
 * avatar out of the screen there.
 */
public class FrameView extends View {
	public Rect frame = new Rect();
	private Paint paint = new Paint();

	public FrameView(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int side = Math.max(0, Math.min(w, h) - 2 * CropView.offSet);
		int left = (w - side) / 2;
		int top = (h - side) / 2;
		frame.set(left, top, left + side, top + side);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x99000000);
		canvas.drawRect(0, 0, w, frame.top, paint);
		canvas.drawRect(0, frame.bottom, w, h, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
		// The border lies just outside the frame, so the cut-out holds only the picture.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(frame.left - 1, frame.top - 1, frame.right + 1, frame.bottom + 1, paint);
	}
}
