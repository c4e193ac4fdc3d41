package com.lanlarel.sfera;

interface Recordable {

	void start();
	void stop();

	boolean isEnabled();

	void release();
}
