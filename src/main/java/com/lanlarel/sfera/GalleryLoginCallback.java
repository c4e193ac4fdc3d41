/*
 * Continues a gallery Facebook action after login. Success publishes the stored item through
 * GalleryActivity, and failure shows a login-error toast on the host listener's activity.
 */
package com.lanlarel.sfera;

import android.widget.Toast;

// 페이스북 로그인 결과 callback(GalleryItemClickListener)
final class GalleryLoginCallback implements LoginCallback {
	private GalleryItemClickListener host;

	private final GalleryItem item;

	GalleryLoginCallback(GalleryItemClickListener host, GalleryItem item)
	{
		this.host = host;
		this.item = item;
	}

	@Override
	public final void onSuccess()
	{
		GalleryActivity.publishToFacebook(this.host.activity, this.item);
	}

	@Override
	public final void onFailure()
	{
		Toast.makeText(this.host.activity.getApplicationContext(), R.string.facebook_login_error, Toast.LENGTH_SHORT).show();
	}
}
