/*
 * Stores or clears the Facebook session after the login dialog finishes. On success, the token and
 * expiry from the shared Facebook object are written to the private "facebook" preferences and the
 * callback succeeds. On cancel, dialog error or Facebook error, the saved session is reset. The
 * two error paths also report failure.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

// Facebook 유저 인증 리스너
final class FacebookLoginListener implements Facebook.DialogListener {
	private FacebookManager sessionHolder;
	private Context context;
	private LoginCallback callback;

	FacebookLoginListener(FacebookManager sessionHolder, Context context, LoginCallback callback)
	{
		this.sessionHolder = sessionHolder;
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Resets the expiry to 0 and removes the token. The notify flag decides whether the callback's
	 * onFailure runs afterwards.
	 */
	private void clearSession(boolean notify)
	{
		SharedPreferences prefs = this.context.getSharedPreferences("facebook", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("expires", 0L);
		editor.putString("token", null);
		editor.commit();

		if (!notify)
			return;

		this.callback.onFailure();
	}

	@Override
	public final void onCancel()
	{
		// Cancelling clears the session silently, so the callback hears neither success nor
		// failure.
		clearSession(false);
	}

	@Override
	public final void onComplete(Bundle values) // 인증 성공했을 때
	{
		SharedPreferences prefs = this.context.getSharedPreferences("facebook", Context.MODE_PRIVATE);

		// 페이스북 세션 데이터(만료 시간, token)을 SharedPreferences에 보관한다
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("expires", this.sessionHolder.facebook.getAccessExpires());
		editor.putString("token", this.sessionHolder.facebook.getAccessToken());
		// commit writes synchronously, so the session is stored before onSuccess runs.
		editor.commit();

		this.callback.onSuccess();
	}

	@Override
	public final void onError(DialogError e) // 오류가 났을 때
	{
		clearSession(true);
	}

	@Override
	public final void onFacebookError(FacebookError e) // 인증 실패 했을 때
	{
		clearSession(true);
	}
}
