package com.lanlarel.sfera;

import android.content.Intent;

/**
 * A callback which will abort the current activity and return to the uploader when an in-app
 * billing purchase has been completed successfully.
 */
final class PurchaseSuccessListener implements ResultCallback {

	/** A reference to the PurchaseListener object to obtain the user's last processed action. */
	private PurchaseListener host;
	
	/**
	 * Class constructor.
	 * 
	 * @param host a reference to the PurchaseListener object to obtain the user's last processed
	 * action
	 */
	PurchaseSuccessListener(PurchaseListener host) {
		this.host = host;
	}
	
	@Override
	public final void onResult(int result) {
		// The result code is not used; only the extras of the current intent decide where to go
		// next.
		String action = host.activity.getIntent().getStringExtra("action");
		// Any other action, or a missing action, leaves the current activity open.
		if (action != null
				&& (action.equals("resume_upload") || action.equals("resume_extend"))) {
			// Check whether to return to the gallery (online gallery) or the viewer (file upload).
			if (host.activity.getIntent().getIntExtra("activity", 0) == 0) {
				// An "activity" extra of 0, or no extra at all, leads to the gallery.
				if (action.equals("resume_upload")) {
					Intent newIntent = new Intent(host.activity.getApplicationContext(),
							GalleryActivity.class);
					// SINGLE_TOP with CLEAR_TOP reuses an existing gallery instance and closes the
					// activities above it.
					newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newIntent.putExtra("action", "continue_upload");
					newIntent.putExtra("file_title",
							host.activity.getIntent().getStringExtra("file_title"));
					newIntent.putExtra("share_after",
							host.activity.getIntent().getBooleanExtra("share_after", false));
					host.activity.startActivity(newIntent);
					host.activity.finish();
				} else if (action.equals("resume_extend")) {
					Intent newIntent = new Intent(host.activity.getApplicationContext(),
							GalleryActivity.class);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newIntent.putExtra("action", "continue_extend");
					newIntent.putExtra("id", host.activity.getIntent().getStringExtra("id"));
					host.activity.startActivity(newIntent);
					host.activity.finish();
				}
			} else {
				// On the viewer branch only resume_upload is handled, so resume_extend does
				// nothing here.
				if (action.equals("resume_upload")) {
					Intent newIntent = new Intent(host.activity.getApplicationContext(),
							ViewerActivity.class);
					newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					newIntent.putExtra("action", "continue_upload");
					host.activity.startActivity(newIntent);
					host.activity.finish();
				}
			}
		}
	}
}
