/*
 * Passes each camera preview frame's bytes unchanged to the content view's recorder callback
 * through onData, ignoring the camera argument.
 */
package com.lanlarel.sfera;

import android.hardware.Camera;

// 프리뷰 프레임 데이터 콜백 리스너
final class PreviewFrameListener implements Camera.PreviewCallback {
	private CameraContentView contentView;

	PreviewFrameListener(CameraContentView view)
	{
		contentView = view;
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera)
	{
		contentView.callback.onData(data);
	}
}
