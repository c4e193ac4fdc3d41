package com.lanlarel.sfera;

public abstract class ResultCallback2 {
	public abstract void onResponse(HttpRequest request, byte[] responseData);
	public void onProgress(float value){}
}
