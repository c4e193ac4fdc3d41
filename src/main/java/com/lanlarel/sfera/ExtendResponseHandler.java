/*
 * Handles the server reply to an extend request for a gallery item. It closes the progress dialog
 * and treats a UTF-8 body of exactly "1" as success. On success it marks the item extended and
 * refreshes the online list. It then shows a success or connection-error toast.
 */
package com.lanlarel.sfera;

import android.app.ProgressDialog;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

// Extend 메시지 콜백
final class ExtendResponseHandler extends ResponseCallback {
	private ExtendChoiceCallback host;

	private final GalleryItem item;
	private final ProgressDialog dialog;

	ExtendResponseHandler(ExtendChoiceCallback host, ProgressDialog dialog, GalleryItem item)
	{
		this.host = host;
		this.dialog = dialog;
		this.item = item;
	}

	// 서버 응답이 성공이면 로컬 아이템에 마킹한다
	@Override
	public final void onResponse(HttpRequest request, byte[] result)
	{
		// The dialog is dismissed first, so it closes on every outcome, including a null body.
		this.dialog.dismiss();

		boolean success = false;
		if (result != null) {
			try {
				String resultText = new String(result, "UTF-8");
				// Any other body, even "1" with surrounding whitespace, counts as failure and
				// produces the error toast.
				if (resultText.equals("1")) // server 응답 - success
				{
					this.item.markExtended();

					ListView listView = (ListView) this.host.owner.activity.findViewById(R.id.online_list_view);
					// The list may be absent from the current layout, so the refresh is skipped
					// when findViewById returns null.
					if (listView != null)
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();

					success = true;
				}
			} catch (Throwable ignored) {
			}
		}

		// result에 따라 토스트 띄우기
		Toast.makeText(this.host.owner.activity.getApplicationContext(),
				success ? R.string.extend_succeeded : R.string.connection_error, Toast.LENGTH_SHORT).show();
	}
}
