package com.lanlarel.sfera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// 녹화 중 브로드캐스트를 받으면 녹화를 멈추는 리시버
final class CaptureTriggerReceiver extends BroadcastReceiver {
	private CameraActivity activity;

	CaptureTriggerReceiver(CameraActivity activity)
	{
		this.activity = activity;
	}

	// 녹화 중이면 정지 버튼이 눌리도록 한다
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Broadcasts outside recording are ignored. Stopping goes through stopButton, so it
		// follows the same path as a manual tap.
		if (activity.recording)
			activity.stopButton.performClick();
	}
}
