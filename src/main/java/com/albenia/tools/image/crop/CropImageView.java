/*
 * Draws a drawable scaled to fit the view and centred, with a white square outline over it.
 * onSizeChanged derives imageRect and the frame from the view size and the size passed to
 * setDrawable. onTouchEvent drags the frame while keeping it inside imageRect. getCropImage
 * redraws the picture into an off-screen bitmap of the view's size and cuts out the frame.
 */
package com.albenia.tools.image.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 裁剪: shows a picture fitted in the view with a square frame that a finger moves; getCropImage
 * returns the part of the picture inside the frame.
 */
public class CropImageView extends View {
	private Drawable drawable;
	private int drawableWidth;
	private int drawableHeight;
	private final Rect imageRect = new Rect();
	private final Rect frame = new Rect();
	private final Paint framePaint = new Paint();
	private float lastX;
	private float lastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setColor(Color.WHITE);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4);
	}

	/** 设置图片和它的显示大小 */
	public void setDrawable(Drawable drawable, int width, int height) {
		this.drawable = drawable;
		this.drawableWidth = width;
		this.drawableHeight = height;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Uses the smaller scale so the whole picture fits. For example, a 1080x1200 view with a
		// 720x960 picture gives min(1.5, 1.25) = 1.25, so iw is 900 and ih is 1200. imageRect
		// becomes (90, 0, 990, 1200), and the frame side is 900*3/4 = 675, centred in the view.
		float scale = Math.min((float) w / drawableWidth, (float) h / drawableHeight);
		int iw = (int) (drawableWidth * scale);
		int ih = (int) (drawableHeight * scale);
		imageRect.set((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2);
		int side = Math.min(iw, ih) * 3 / 4;
		frame.set(w / 2 - side / 2, h / 2 - side / 2, w / 2 + side / 2, h / 2 + side / 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawable == null) {
			return;
		}
		drawable.setBounds(imageRect);
		drawable.draw(canvas);
		canvas.drawRect(frame, framePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			int dx = (int) (event.getX() - lastX);
			int dy = (int) (event.getY() - lastY);
			// Clamps each step between the room left on the low side (zero or less) and on the
			// high side (zero or more), so the frame never leaves the picture.
			dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
			dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
			frame.offset(dx, dy);
			invalidate();
		}
		// Recorded on every event, including ACTION_DOWN, so the first move is measured from where
		// the finger landed rather than from the previous gesture.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	/** 裁剪后的图片 */
	public Bitmap getCropImage() {
		Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		drawable.setBounds(imageRect);
		drawable.draw(new Canvas(whole));
		// The frame is in view coordinates, the same as the full-size bitmap, so it can be cut out
		// directly.
		return Bitmap.createBitmap(whole, frame.left, frame.top, frame.width(), frame.height());
	}
}
