/*
 * Lets callers show or hide a viewer's controls and start or stop its sound.
 */
package com.lanlarel.sfera;

interface ViewerControls {

	void showControls();
	void playSound();

	boolean hideControls();

	void stopSound();
}
