package com.lanlarel.sfera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

class GalleryActivity$ThumbnailView extends View {

	private Paint drawPaint = null;
	private int imageHeight, imageWidth;
	private Bitmap bitmap = null;
	
	
	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}
	
	public final void setDrawParams(Paint drawPaint, int imageWidth, int imageHeight) {
		this.drawPaint = drawPaint;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}
	
	
	@Override
	public void draw(Canvas canvas) {
		if (this.bitmap != null)
			canvas.drawBitmap(this.bitmap, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), drawPaint);
	}
	

	public GalleryActivity$ThumbnailView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

	public GalleryActivity$ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	}
	
	@Override
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
	    int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
	    int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

	    if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.AT_MOST) {
	      measuredHeight = this.imageWidth;
	    }
	    if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.AT_MOST) {
	      measuredHeight = this.imageHeight;
	    }

	    if (measuredWidth > this.imageWidth) {
	      measuredWidth = this.imageWidth;
	      if (measuredHeight >= this.imageHeight) {
	        measuredHeight = this.imageHeight;
	      }
	      else {
	        measuredWidth = ((this.imageWidth * measuredHeight) / this.imageHeight);
	      }
	    }
	    else {
	      int scaledHeight = ((this.imageHeight * measuredWidth) / this.imageWidth);
	      if (scaledHeight < measuredHeight) {
	        measuredHeight = scaledHeight;
	      }
	      else {
	        measuredWidth = ((this.imageWidth * measuredHeight) / this.imageHeight);
	      }
	    }

	    if (measuredWidth > measuredHeight) {
	      measuredWidth = ((this.imageHeight * measuredHeight) / this.imageWidth);
	    }
	    else {
	      measuredHeight = ((this.imageHeight * measuredWidth) / this.imageWidth);
	    }

	    setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
}
