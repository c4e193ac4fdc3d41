/*
 * Single-line tab label whose text color blends from a start color to an end color by a progress
 * value from 0 to 100, computed on each draw. The public constructor chains through two private
 * ones to the one that sets single line, end ellipsis, zero padding and focusability. The public
 * counters are read here only by toString.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

public final class TabTextView extends TextView {
	private ViewPagerTabs tabs;
	/**
	 * Both default colors are fully opaque; setColors replaces them.
	 */
	private int startColor = 0xff999999;
	private int endColor = 0xff91a438;
	private int progress = 0;
	/**
	 * Stays -1 until setIndex assigns a value.
	 */
	private int index = -1;
	public int leftCount = 0;
	public int rightCount = 0;
	public int sideCount = 0;
	public int totalCount = 0;
	
	private TabTextView(ViewPagerTabs t, Context context){
		super(context, null, 0);
		tabs = t;
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.END);
		setPadding(0, 0, 0, 0);
		setFocusable(true);
	}

	public TabTextView(ViewPagerTabs t, Context context, byte unused){
		this(t, context, '\0');
	}

	private TabTextView(ViewPagerTabs t, Context context, char unused){
		this(t, context);
	}

	public final int getIndex(){
		return index;
	}
	
	public final void setIndex(int value){
		index = value;
	}
	
	public final void setColors(int color1, int color2){
		startColor = color1;
		endColor = color2;
	}
	
	/**
	 * Clamps the value to 0..100, so -5 becomes 0 and 150 becomes 100.
	 */
	public final void setProgress(int value){
		if(value < 0) value = 0;
		progress = value > 100 ? 100 : value;
	}
	
	private static int interpolate(int start, int end, float progress){
		// Linear blend rounded to the nearest int; 0 to 255 at 0.5 gives Math.round(127.5) = 128.
		return Math.round(start + (end - start) * progress);
	}

	@Override
	protected final void drawableStateChanged(){
		// onDraw sets the color, so invalidating on each state change redraws with the current
		// color.
		invalidate();
		super.drawableStateChanged();
	}
	
	@Override
	protected final synchronized void onDraw(Canvas canvas){
		int[] colors = new int[] { startColor, endColor };
		// The cast to float avoids integer division, so progress 40 gives 0.4 rather than 0.
		float scaledProgress = (float)progress / 100;
		int color;
		if(scaledProgress <= 0) color = colors[0];
		else if(scaledProgress >= 1) color = colors[colors.length - 1];
		else {
			// With two colors, p equals scaledProgress and i is 0, because both ends were handled
			// above. For example, progress 40 moves each channel 40% of the way from startColor to
			// endColor.
			float p = scaledProgress * (colors.length - 1);
			int i = (int)p;
			int c0 = colors[i];
			p -= i;
			int c1 = colors[i + 1];
			// Alpha is blended as well, so colors with different transparency fade into each
			// other.
			int a = interpolate(Color.alpha(c0), Color.alpha(c1), p);
			int r = interpolate(Color.red(c0), Color.red(c1), p);
			int g = interpolate(Color.green(c0), Color.green(c1), p);
			int b = interpolate(Color.blue(c0), Color.blue(c1), p);
			color = Color.argb(a, r, g, b);
		}
		// The color is set just before the superclass draws the text, so this frame uses it.
		setTextColor(color);
		super.onDraw(canvas);
	}
	
	@Override
	public final String toString(){
		StringBuilder result = new StringBuilder();
		result.append(getText());
		result.append(": ");
		result.append(rightCount);
		result.append(" <- ");
		result.append(leftCount);
		result.append(" -> ");
		result.append(sideCount);
		result.append(" (");
		result.append(totalCount);
		result.append(")");
		return result.toString();
	}
}
