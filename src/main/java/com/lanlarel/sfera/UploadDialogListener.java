/*
 * Acts on the upload choice dialog for one gallery file. Result 0 hands the upload over to the
 * account screen with the file title and a resume action. Result 1 reads the whole file and parses
 * it as a SferaFile for size, location and thumbnail. It then posts the file with the device id
 * and title through HttpRequest, with a progress dialog and cancel button. Any exception while
 * reading or building the request shows a connection-error toast.
 */
package com.lanlarel.sfera;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;

// 업로드 다이얼로그 리스너
final class UploadDialogListener implements ResultCallback {
	final UploadHost host;

	private final String title;
	private final String deviceId;

	UploadDialogListener(UploadHost host, String title, String deviceId) {
		this.host = host;
		this.title = title;
		this.deviceId = deviceId;
	}

	// 다이얼로그 선택 결과 처리
	@Override
	public final void onResult(int resultCode) {
		// 파일을 읽어서 제목, 크기, 위치, 썸네일과 함께 서버로 업로드한다.

		if (resultCode == 0) {
			// 계정 화면에서 업로드 재개
			Intent intent = new Intent(this.host.activity.getApplicationContext(), AccountActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The action and file_title extras let the account screen resume the upload for this
			// title.
			intent.putExtra("action", "resume_upload");
			intent.putExtra("file_title", this.title);
			intent.putExtra("activity", 1); // PurchaseSuccessListener comes back here, not to the gallery
			this.host.activity.startActivity(intent);
		} else if (resultCode == 1) {
			// 바로 업로드
			try
			{
				InputStream in = new FileInputStream(this.host.activity.filePath);
				byte[] buffer;
				try {
					// available() sizes the buffer for one read. The same bytes are parsed below
					// and sent as the data part.
					int fileSize = in.available();
					buffer = new byte[fileSize];
					in.read(buffer);
				} finally {
					// Closing in finally releases the file even when the read throws.
					in.close();
				}
				// Parsing works on an in-memory copy, so the buffer itself can still be uploaded
				// unchanged.
				SferaFile file = new SferaFile(new ByteArrayInputStream(buffer), 11, 6);
				// 프로그래스 바
				ProgressBar progressBar = new ProgressBar(this.host.activity, null, android.R.attr.progressBarStyleHorizontal);
				progressBar.setPadding(10, 10, 10, 10);
				LinearLayout layout = new LinearLayout(this.host.activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.addView(progressBar);
				Button button = new Button(this.host.activity);
				button.setText(R.string.cancel);
				layout.addView(button);
				// The dialog holds only the progress bar and cancel button, and it is shown only
				// if the request starts.
				SferaDialog dialog = new SferaDialog(this.host.activity, R.string.upload_text,
						layout,	false, 0, 0, null);
				HttpRequest request = new HttpRequest("https://photos.example/app/upload.php", 0, 2,
						new UploadProgressListener(this, progressBar, dialog, this.title));
				request.addField("did", this.deviceId);
				request.addField("title", this.title);
				request.addField("width", file.getWidth() + "");
				request.addField("height", file.getHeight() + "");
				// Latitude and longitude are sent only when the file has flag 2 set.
				if (file.hasFlag(2))
				{
					request.addField("latitude", file.getLatitude() + "");
					request.addField("longitude", file.getLongitude() + "");
				}
				request.addFile("thumbnail", file.getImage());
				request.addFile("data", buffer);
				if (request.start())
				{
					// The cancel listener and the dialog are set up only when start returns true.
					button.setOnClickListener(new UploadCancelListener(this, request, dialog));
					dialog.show();
				}
			}
			catch (Throwable ignored)
			{
				// 오류 메세지 띄우기
				Toast.makeText(this.host.activity.getApplicationContext(), R.string.connection_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
