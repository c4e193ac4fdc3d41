/*
 * Handles the account-details HTTP response. It hides the activity's loading indicator and decodes
 * the body as UTF-8 JSON. It then formats four integer fields (ticket, available_total, warning,
 * expired) into localized strings and shows them as rows of the details ListView. A missing body,
 * or any failure while parsing or binding, reveals the error view instead.
 */
package com.lanlarel.sfera;

import android.content.res.Resources;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.json.JSONObject;

// Account Sfera 유저 정보 핸들러
final class AccountInfoResponseHandler extends ResponseCallback {
	/**
	 * Activity that is told to hide its loading state and that supplies the resources and details
	 * list for the parsed data.
	 */
	private AccountActivity activity;
	private final View loadingView;
	private final View errorView;

	AccountInfoResponseHandler(AccountActivity activity, View loadingView, View errorView)
	{
		this.activity = activity;
		this.loadingView = loadingView;
		this.errorView = errorView;
	}

	@Override
	public final void onResponse(HttpRequest request, byte[] result)
	{
		// The loading UI is hidden before parsing, so it disappears on both the success and the
		// failure path.
		this.activity.hideLoading();
		this.loadingView.setVisibility(View.INVISIBLE);

		// 응답 json을 파싱해서 ListView에 넣어준다.

		boolean parsed = false;
		// A null body skips parsing entirely, so parsed stays false and the error view is shown.
		if (result != null) {
			try {
				String jsonText = new String(result, "UTF-8");
				JSONObject json = new JSONObject(jsonText);

				Resources res = this.activity.getResources();

				// getInt throws if a key is missing or not numeric. A partial response therefore
				// shows no rows at all and ends in the error view.
				String ticketText = String.format(res.getString(R.string.account_available_tickets),
						json.getInt("ticket"));
				String uploadText = String.format(res.getString(R.string.account_photos_uploaded),
						json.getInt("available_total"));
				String warningText = String.format(res.getString(R.string.account_expiring_photos),
						json.getInt("warning"));
				String expiredText = String.format(res.getString(R.string.account_expired_photos),
						json.getInt("expired"));

				ListView listView = (ListView) this.activity.findViewById(R.id.details_list_view);
				listView.setAdapter(new ArrayAdapter<String>(this.activity,
						R.layout.account_list_item,
						new String[]{ticketText, uploadText, warningText, expiredText}));

				// This is set only after the adapter is attached, so any exception above leaves it
				// false.
				parsed = true;
			} catch (Throwable ignored) {
			}
		}

		if (!parsed)
			this.errorView.setVisibility(View.VISIBLE);
	}
}
