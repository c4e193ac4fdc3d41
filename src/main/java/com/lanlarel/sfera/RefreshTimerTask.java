/*
 * Timer task that sends an empty message with code 0 to the owner's handler on each run, or does
 * nothing when the handler is null.
 */
package com.lanlarel.sfera;

import android.os.Handler;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
	private TimedTrigger owner;
	
	RefreshTimerTask(TimedTrigger owner){
		this.owner = owner;
	}
	
	@Override
	public final void run(){
		// The handler is read once into a local, so the null check and the send use the same
		// reference.
		Handler handler = owner.handler;
		if (handler != null) handler.sendEmptyMessage(0);
	}
}
