package com.lanlarel.sfera;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
	private TimedTrigger owner;
	
	RefreshTimerTask(TimedTrigger owner){
		this.owner = owner;
	}
	
	@Override
	public final void run(){
		owner.handler.sendEmptyMessage(0);
	}
}
