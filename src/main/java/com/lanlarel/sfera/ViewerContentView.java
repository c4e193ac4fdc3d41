/*
 * Shows a sphere as a ring of pre-encoded page images on a SurfaceView and turns horizontal drags
 * into movement around the ring. setContent supplies the pages and decodes the middle one; touches
 * and scrollBy move a fractional position, and loadPage decodes a new bitmap only when its integer
 * part changes. surfaceChanged fits the content to the surface, and draw paints the current page
 * through both matrices. A tap without dragging starts a TimedTrigger and plays sound through the
 * ViewerControls listener, and the next touch stops both.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ViewerContentView extends SurfaceView implements SurfaceHolder.Callback {

	private ViewerControls listener;
	private boolean isTap;
	private float downX;
	private float downY;
	/**
	 * Fractional page position in [0, pages.length); its integer part is the page shown.
	 */
	private float position;
	private float lastX;
	private int currentPage;
	private byte pages[][];
	private byte overlayPages[][];
	private Bitmap pageBitmap;
	private Bitmap overlayBitmap;
	private Matrix viewMatrix;
	private Matrix inverseMatrix;
	private Matrix imageMatrix;
	private Paint paint;
	private int contentWidth;
	private int contentHeight;
	private int orientation;
	private TimedTrigger flinger;

	public ViewerContentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ViewerContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		viewMatrix = new Matrix();
		inverseMatrix = new Matrix();
		imageMatrix = new Matrix();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	}

	/**
	 * Wraps once at either end, so fx must be smaller than the page count: with 8 pages, 7.5 + 1
	 * gives 0.5.
	 */
	final void scrollBy(float fx) {
		float count = pages.length;
		position += fx;
		if (position < 0f) {
			position = count + position;
		} else if (position >= count) {
			position = position - count;
		}
		loadPage();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Scales uniformly by the height ratio when the content is at least as tall as it is wide,
		// otherwise by the width ratio, and centres the result: 1000x500 on 1080x1920 gives scale
		// 1.08, x offset 0 and y offset 690.
		float data[] = new float[9];
		float fx0 = contentWidth;
		float fx1 = contentHeight;
		float fx2 = width;
		float fx3 = height;
		float scw;
		if (fx1 >= fx0) {
			scw = fx3 / fx1;
		} else {
			scw = fx2 / fx0;
		}
		data[0] = scw;
		data[1] = 0f;
		data[2] = (fx2 - scw * fx0) * 0.5f;
		data[3] = 0f;
		data[4] = scw;
		data[5] = (fx3 - scw * fx1) * 0.5f;
		data[6] = 0f;
		data[7] = 0f;
		data[8] = 1f;
		viewMatrix.setValues(data);
		viewMatrix.invert(inverseMatrix);
		draw();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	private void draw() {
		SurfaceHolder holder = getHolder();
		// lockCanvas gives null while the surface is not ready, and then nothing is drawn.
		Canvas canvas = holder.lockCanvas(null);
		if (canvas != null) {
			// CLEAR mode wipes the surface to transparent rather than painting black.
			canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
			canvas.setMatrix(viewMatrix);
			if (pageBitmap != null) {
				canvas.drawBitmap(pageBitmap, imageMatrix, paint);
			}
			if (overlayBitmap != null) {
				canvas.drawBitmap(overlayBitmap, 0f, 0f, paint);
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}

	void loadPage() {
		// Moving within the same page leaves the current bitmap as it is.
		int cp = (int)position;
		// Postoji npr. radi prelaska sa jedne pozicije na drugu koja
		// je u istoj slici
		boolean ret = cp != currentPage;
		if (ret) {
			currentPage = cp;
			if (pageBitmap != null) {
				pageBitmap.recycle();
				pageBitmap = null;
			}
			byte data[] = pages[currentPage];
			// A decode error, such as running out of memory, triggers one garbage collection and
			// one retry before the page is left null.
			try {
				// Stranica
				pageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Throwable err) {
				System.gc();
				try {
					pageBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Throwable err1) {
					pageBitmap = null;
				}
			}
			// Nadstave
			if (overlayPages != null) {
				if (overlayBitmap != null) {
					overlayBitmap.recycle();
					overlayBitmap = null;
				}
				data = overlayPages[currentPage];
				if (data != null) {
					try {
						overlayBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					} catch (Throwable err) {
						System.gc();
						try {
							overlayBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
						} catch (Throwable err1) {
							overlayBitmap = null;
						}
					}
				}
			}
			// Redraws only when the new page decoded.
			if (pageBitmap != null) {
				draw();
			}
		}
	}

	/**
	 * Unlike a touch-down, stopping here leaves sound and controls unchanged.
	 */
	public final void stopFling() {
		if (flinger != null) {
			flinger.cancelTimers();
			flinger = null;
		}
	}

	/**
	 * pages must hold at least one entry; currentPage is reset to -1 so the loadPage call below
	 * always decodes.
	 */
	public final void setContent(ViewerControls aListener, int orientation, int sphereWidth, int sphereHeight, byte pages[][]) {
		listener = aListener;
		contentWidth = sphereWidth;
		contentHeight = sphereHeight;
		this.orientation = orientation;
		this.pages = pages;
		overlayPages = null;
		currentPage = -1;
		// Starts mid-page in the middle of the ring: 8 pages give 4.5 and 7 pages give 3.5.
		position = (float)((pages.length / 2) + 0.5f);
		// Rotates the page 90 degrees clockwise and shifts it right by contentWidth; any other
		// orientation leaves imageMatrix as it was.
		if (this.orientation == 1) {
			float data[] = new float[9];
			data[0] = 0f;
			data[1] = -1f;
			data[2] = contentWidth;
			data[3] = 1f;
			data[4] = 0f;
			data[5] = 0f;
			data[6] = 0f;
			data[7] = 0f;
			data[8] = 1f;
			imageMatrix.setValues(data);

		}
		loadPage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;
		float x;
		float y;
		switch (event.getAction()) {
		// A touch while the trigger runs cancels it and stops the sound, and that touch cannot
		// count as a tap.
		case MotionEvent.ACTION_DOWN:
			if (flinger != null) {
				flinger.cancelTimers();
				flinger = null;
				listener.stopSound();
				listener.showControls();
				isTap = false;
			} else {
				isTap = true;
			}
			listener.hideControls();
			downX = event.getX();
			downY = event.getY();
			lastX = downX;
			break;
		case MotionEvent.ACTION_UP:
			if (isTap) {
				listener.playSound();
				flinger = new TimedTrigger(new ContentRefreshCallback(this));
				break;
			}
			// A release after dragging is handled like a cancel
		case MotionEvent.ACTION_CANCEL:
			listener.showControls();
			break;
		case MotionEvent.ACTION_MOVE:
			x = event.getX();
			y = event.getY();
			float fx = downX - x;
			float fy = downY - y;
			// 49 is 7 squared, so moving more than 7 pixels from the down point ends the tap.
			if (((fx * fx) + (fy * fy)) > 49f) {
				isTap = false;
			}
			// Every 15 pixels of drag moves one page, so 30 pixels to the left advances two pages.
			scrollBy((lastX - x) / 15f);
			lastX = x;
			break;
		}
		return ret;
	}
}
