package com.lanlarel.sfera;

import android.graphics.drawable.Drawable;

final class IconMenuItem {
	Drawable icon;
	String title;
	private IconMenuAdapter adapter;
	
	IconMenuItem(IconMenuAdapter a1, Drawable i1, String s1) {
		adapter = a1;
		icon = i1;
		title = s1;
	}	
}
