package com.lanlarel.sfera;

import android.view.View;

final class ConfirmClickListener2 implements View.OnClickListener {
	private UploadDialogListener2 callback;
	private final HttpRequest request;
	private final SferaDialog dialog;
	
	ConfirmClickListener2(UploadDialogListener2 callback, HttpRequest request, SferaDialog dialog){
		this.callback = callback;
		this.request = request;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		if(request.cancel(false)) dialog.dismiss();
	}
}
