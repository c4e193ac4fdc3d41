package com.lanlarel.sfera;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

// Facebook 유저 인증 리스너
final class FacebookLoginListener implements com.a.a.e {
	private FacebookManager sessionHolder;
	private Context context;
	private LoginCallback callback;

	FacebookLoginListener(FacebookManager sessionHolder, Context context, LoginCallback callback)
	{
		this.sessionHolder = sessionHolder;
		this.context = context;
		this.callback = callback;
	}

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
	public final void a()
	{
		clearSession(false);
	}

	@Override
	public final void a(Bundle values) // 인증 성공했을 때
	{
		SharedPreferences prefs = this.context.getSharedPreferences("facebook", Context.MODE_PRIVATE);

		// 페이스북 세션 데이터(만료 시간, token)을 SharedPreferences에 보관한다
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("expires", this.sessionHolder.facebook.c());
		editor.putString("token", this.sessionHolder.facebook.b());
		editor.commit();

		this.callback.onSuccess();
	}

	@Override
	public final void a(com.a.a.c e) // 오류가 났을 때
	{
		clearSession(true);
	}

	@Override
	public final void a(com.a.a.f e) // 인증 실패 했을 때
	{
		clearSession(true);
	}
}
