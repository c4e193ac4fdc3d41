/*
 * Custom attribute ids in a fixed order; with obtainStyledAttributes each entry's index selects
 * its value, so the order must not change.
 */
package com.lanlarel.sfera;

public final class StyleableIds {

    public static final int[] ATTRIBUTE_IDS = new int[]{
    	R.attr.textColorCenter,
    	R.attr.textColorNormal,
    	R.attr.lineColorCenter,
    	R.attr.lineHeightSelected,
    	R.attr.textSize,
    	R.attr.outsideOffset,
    	R.attr.tabPaddingTop,
    	R.attr.tabPaddingBottom
    };
}
