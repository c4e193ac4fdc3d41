/*
 * Timer task that sends empty message 0 to the owner's handler on each run, skipping runs while
 * that handler is null.
 */
package com.lanlarel.sfera;

import android.os.Handler;

import java.util.TimerTask;

// 핸들러에 메시지를 보내는 타이머 태스크
final class TickTask extends TimerTask {
	private TimedTrigger handlerHolder;

	TickTask(TimedTrigger owner)
	{
		handlerHolder = owner;
	}

	@Override
	public final void run() {
		Handler handler = handlerHolder.handler;
		if (handler != null) handler.sendEmptyMessage(0);
	}
}
