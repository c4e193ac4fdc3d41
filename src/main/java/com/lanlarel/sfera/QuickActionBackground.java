/*
 * Draws the popup's frame from one bitmap, stretched to any size, with an arrow at a chosen
 * horizontal position. The bitmap is cut into three rows and five columns. The outer columns and
 * the top and bottom rows keep their pixel size, two one-pixel columns stretch, and the middle
 * arrow column is drawn two pixels wider than its source. setArrowPosition places the arrow and
 * decides whether the frame is mirrored upside down, and a flip also swaps the top and bottom
 * padding it reports.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

final class QuickActionBackground extends Drawable {
    private Bitmap arrowBitmap;
    private boolean flipped;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Rect padding;
    /**
     * Reused on every draw so that drawing allocates no rectangles; index equals row times 5 plus
     * column.
     */
    private Rect[] sourceRects;
    private Rect[] destRects;
    /**
     * Arrow centre, in pixels from the drawable's left edge.
     */
    private int arrowOffset;

    public QuickActionBackground(Context context) {
        this.arrowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.quick_action_back_2);
        // Slice borders in bitmap pixels: 3 on the left, right and bottom, and 11 on top. These
        // same insets are reported as content padding.
        this.padding = new Rect(3, 11, 3, 3);
        this.sourceRects = new Rect[15];
        this.destRects = new Rect[15];
        for (int i = 0; i < 15; i++) {
            this.sourceRects[i] = new Rect();
            this.destRects[i] = new Rect();
        }
        this.arrowOffset = 0;
    }

    public final void setArrowPosition(int offset, boolean flipped) {
        this.arrowOffset = offset;
        this.flipped = flipped;
    }

    // Draws the bitmap in 15 slices, placing the arrow column around arrowOffset
    @Override
    public final void draw(Canvas canvas) {
        int i;
        int screenWidth = canvas.getWidth();
        int screenHeight = canvas.getHeight();
        // This works out to bitmap width minus left and right padding. For a 40-pixel bitmap that
        // is 34, and an offset of 100 gives arrowLeft 100 - 17 + 3 = 86 and arrowRight 120.
        int arrowWidth = ((this.arrowBitmap.getWidth() - this.padding.right) - 1) - (this.padding.left - 1);
        int arrowLeft = (this.arrowOffset - (arrowWidth / 2)) + this.padding.left;
        int arrowRight = arrowLeft + arrowWidth;
        this.sourceRects[0].set(0, 0, this.padding.left, this.padding.top);
        // Column 1 is a single source pixel stretched from the left padding to the arrow; column 3
        // likewise fills from the arrow to the right padding.
        this.sourceRects[1].set(this.padding.left, 0, this.padding.left + 1, this.padding.top);
        this.sourceRects[2].set(this.padding.left + 1, 0, (this.arrowBitmap.getWidth() - this.padding.right) - 1, this.padding.top);
        this.sourceRects[3].set((this.arrowBitmap.getWidth() - this.padding.right) - 1, 0, this.arrowBitmap.getWidth() - this.padding.right, this.padding.top);
        this.sourceRects[4].set(this.arrowBitmap.getWidth() - this.padding.right, 0, this.arrowBitmap.getWidth(), this.padding.top);
        this.destRects[0].set(0, 0, this.padding.left, this.padding.top);
        this.destRects[1].set(this.padding.left, 0, arrowLeft, this.padding.top);
        this.destRects[2].set(arrowLeft, 0, arrowRight, this.padding.top);
        this.destRects[3].set(arrowRight, 0, screenWidth - this.padding.right, this.padding.top);
        this.destRects[4].set(screenWidth - this.padding.right, 0, screenWidth, this.padding.top);
        int middleTop = this.padding.top;
        // The middle row is everything between the top and bottom insets, stretched to the canvas
        // height minus both insets.
        int middleBottom = this.arrowBitmap.getHeight() - this.padding.bottom;
        this.sourceRects[5].set(0, middleTop, this.padding.left, middleBottom);
        this.sourceRects[6].set(this.padding.left, middleTop, this.padding.left + 1, middleBottom);
        this.sourceRects[7].set(this.padding.left + 1, middleTop, (this.arrowBitmap.getWidth() - this.padding.right) - 1, middleBottom);
        this.sourceRects[8].set((this.arrowBitmap.getWidth() - this.padding.right) - 1, middleTop, this.arrowBitmap.getWidth() - this.padding.right, middleBottom);
        this.sourceRects[9].set(this.arrowBitmap.getWidth() - this.padding.right, middleTop, this.arrowBitmap.getWidth(), middleBottom);
        int screenMiddleTop = this.padding.top;
        int screenMiddleBottom = screenHeight - this.padding.bottom;
        this.destRects[5].set(0, screenMiddleTop, this.padding.left, screenMiddleBottom);
        this.destRects[6].set(this.padding.left, screenMiddleTop, arrowLeft, screenMiddleBottom);
        this.destRects[7].set(arrowLeft, screenMiddleTop, arrowRight, screenMiddleBottom);
        this.destRects[8].set(arrowRight, screenMiddleTop, screenWidth - this.padding.right, screenMiddleBottom);
        this.destRects[9].set(screenWidth - this.padding.right, screenMiddleTop, screenWidth, screenMiddleBottom);
        // The bottom row keeps its 3-pixel height and is pinned to the canvas bottom.
        int bottomTop = this.arrowBitmap.getHeight() - this.padding.bottom;
        int bitmapHeight = this.arrowBitmap.getHeight();
        this.sourceRects[10].set(0, bottomTop, this.padding.left, bitmapHeight);
        this.sourceRects[11].set(this.padding.left, bottomTop, this.padding.left + 1, bitmapHeight);
        this.sourceRects[12].set(this.padding.left + 1, bottomTop, (this.arrowBitmap.getWidth() - this.padding.right) - 1, bitmapHeight);
        this.sourceRects[13].set((this.arrowBitmap.getWidth() - this.padding.right) - 1, bottomTop, this.arrowBitmap.getWidth() - this.padding.right, bitmapHeight);
        this.sourceRects[14].set(this.arrowBitmap.getWidth() - this.padding.right, bottomTop, this.arrowBitmap.getWidth(), bitmapHeight);
        int screenBottomTop = screenHeight - this.padding.bottom;
        this.destRects[10].set(0, screenBottomTop, this.padding.left, screenHeight);
        this.destRects[11].set(this.padding.left, screenBottomTop, arrowLeft, screenHeight);
        this.destRects[12].set(arrowLeft, screenBottomTop, arrowRight, screenHeight);
        this.destRects[13].set(arrowRight, screenBottomTop, screenWidth - this.padding.right, screenHeight);
        this.destRects[14].set(screenWidth - this.padding.right, screenBottomTop, screenWidth, screenHeight);
        // Saving first lets restore undo the flip, so later drawing on the same canvas is
        // unaffected.
        canvas.save();
        if (this.flipped) {
            // Mirrors about the canvas centre, so the tall top row with the arrow ends up at the
            // bottom.
            canvas.scale(1.0f, -1.0f, ((float) screenWidth) * 0.5f, ((float) screenHeight) * 0.5f);
        }
        for (i = 0; i < 15; i++) {
            canvas.drawBitmap(this.arrowBitmap, this.sourceRects[i], this.destRects[i], this.paint);
        }
        canvas.restore();
    }

    @Override
    public final int getOpacity() {
        // Reports the drawable as transparent; the alpha and colour-filter setters below ignore
        // their input.
        return PixelFormat.TRANSPARENT;
    }

    @Override
    public final void setAlpha(int alpha) {
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
    }

    @Override
    public final boolean getPadding(Rect padding) {
        if (this.flipped) {
            // When flipped, the 11-pixel inset sits at the bottom, so top and bottom are swapped
            // to keep content clear of the arrow.
            padding.set(this.padding.left, this.padding.bottom, this.padding.right, this.padding.top);
        } else {
            padding.set(this.padding);
        }
        return true;
    }
}
