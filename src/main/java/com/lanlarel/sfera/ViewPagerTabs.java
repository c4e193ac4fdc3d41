package com.lanlarel.sfera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * The titles of a ViewPager's pages, one TabTextView per page. The current page's title stands
 * in the middle, coloured and underlined, its neighbours at the sides; the titles follow the
 * pager while it scrolls, and a click on a title shows its page.
 * 
 * Attributes (StyleableIds.ATTRIBUTE_IDS, in this order): textColorCenter, textColorNormal,
 * lineColorCenter, lineHeightSelected, textSize, outsideOffset, tabPaddingTop, tabPaddingBottom.
 */
final class ViewPagerTabs extends ViewGroup {
	
	/** The pager whose pages the tabs show. */
	ViewPager pager;
	
	private int textColorCenter, textColorNormal;
	private int lineHeightSelected, outsideOffset, tabPaddingTop, tabPaddingBottom;
	private float textSize;
	private Paint linePaint;
	
	/** The page selected last. */
	private int currentTab;
	
	/** How far the pager has scrolled from its left page towards the next one, 0 to 1. */
	private float scrollProgress;
	
	public ViewPagerTabs(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ViewPagerTabs(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ATTRIBUTE_IDS);
		textColorCenter = a.getColor(0, 0xff91a438);
		textColorNormal = a.getColor(1, 0xff999999);
		linePaint = new Paint();
		linePaint.setColor(a.getColor(2, 0xff91a438));
		lineHeightSelected = a.getDimensionPixelSize(3, (int) (3 * density));
		textSize = a.getDimension(4, 16 * context.getResources().getDisplayMetrics().scaledDensity);
		outsideOffset = a.getDimensionPixelSize(5, (int) (10 * density));
		tabPaddingTop = a.getDimensionPixelSize(6, (int) (8 * density));
		tabPaddingBottom = a.getDimensionPixelSize(7, (int) (8 * density));
		a.recycle();
		setWillNotDraw(false);
	}
	
	/**
	 * Makes one tab per page of the pager, titled by its adapter (a TitleProvider).
	 * 
	 * @param pager the pager to follow
	 */
	final void setViewPager(ViewPager pager) {
		this.pager = pager;
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			TabTextView tab = new TabTextView(this, getContext(), (byte) 0);
			tab.setIndex(i);
			tab.setText(((TitleProvider) adapter).getTitle(i));
			tab.setColors(textColorNormal, textColorCenter);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			tab.setOnClickListener(new TabClickListener(this));
			addView(tab);
		}
		setCurrentTab(pager.getCurrentItem());
	}
	
	/**
	 * Follows the pager's scroll (ViewPager.OnPageChangeListener.onPageScrolled).
	 * 
	 * @param progress how far the pager has scrolled from its left page, 0 to 1
	 */
	final void setScrollProgress(float progress) {
		scrollProgress = progress;
		positionTabs();
	}
	
	/**
	 * Shows a page's tab as the current one (ViewPager.OnPageChangeListener.onPageSelected).
	 * 
	 * @param index the page selected
	 */
	final void setCurrentTab(int index) {
		currentTab = index;
		positionTabs();
	}
	
	/**
	 * @return the position of the pager, in pages, with the fraction it has scrolled
	 */
	private float getPosition() {
		int pageWidth = pager != null ? pager.getWidth() + pager.getPageMargin() : 0;
		if (scrollProgress == 0 || pageWidth <= 0)
			return currentTab;
		return pager.getScrollX() / pageWidth + scrollProgress;
	}
	
	/** Places the tabs and colours their titles by their distance from the pager's position. */
	private void positionTabs() {
		float position = getPosition();
		int width = getWidth();
		for (int i = 0; i < getChildCount(); i++) {
			TabTextView tab = (TabTextView) getChildAt(i);
			float distance = Math.max(-1, Math.min(1, tab.getIndex() - position));
			tab.setProgress(Math.round((1 - Math.abs(distance)) * 100));
			int tabWidth = tab.getMeasuredWidth();
			int left = (width - tabWidth) / 2 + Math.round(distance * ((width - tabWidth) / 2 - outsideOffset));
			tab.layout(left, tabPaddingTop, left + tabWidth, tabPaddingTop + tab.getMeasuredHeight());
			tab.invalidate();
		}
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int tabHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View tab = getChildAt(i);
			tab.measure(MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			tabHeight = Math.max(tabHeight, tab.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(tabPaddingTop + tabHeight + tabPaddingBottom + lineHeightSelected, heightMeasureSpec));
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		positionTabs();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// the line under the middle, as wide as the nearest tab
		int index = Math.round(getPosition());
		if (index < 0 || index >= getChildCount())
			return;
		int tabWidth = getChildAt(index).getMeasuredWidth();
		int left = (getWidth() - tabWidth) / 2;
		canvas.drawRect(left, getHeight() - lineHeightSelected, left + tabWidth, getHeight(), linePaint);
	}
}
