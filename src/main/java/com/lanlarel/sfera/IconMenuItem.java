/*
 * Holds one menu row: the drawable and title that IconMenuAdapter.getView displays, plus the
 * adapter that created it.
 */
package com.lanlarel.sfera;

import android.graphics.drawable.Drawable;

final class IconMenuItem {
	Drawable icon;
	String title;
	private IconMenuAdapter adapter;
	
	IconMenuItem(IconMenuAdapter adapter, Drawable icon, String title) {
		this.adapter = adapter;
		this.icon = icon;
		this.title = title;
	}	
}
