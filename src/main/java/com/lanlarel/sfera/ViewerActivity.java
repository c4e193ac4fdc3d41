/*
 * Displays a Sfera file, read from a storage path or, when resourceId is nonzero, from an app
 * resource, by handing its frames to ViewerContentView. If the file has audio, the clip goes into
 * a static AudioTrack that a button toggles. For stored files it also offers sharing:
 * loadUploadInfo checks whether the file was uploaded before and starts the matching HTTP request
 * behind a cancellable progress dialog. The static helpers build the share chooser and the
 * Facebook post that the listeners call. Lifecycle methods stop scrolling and mute or free the
 * audio, and onResume runs a one-shot action passed in the intent.
 */
package com.lanlarel.sfera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ViewerActivity extends Activity {
	
	ImageButton audioButton;
	Button closeButton;
	/**
	 * Created only when the file carries audio and left null otherwise, so every audio step checks
	 * it first.
	 */
	AudioTrack audioTrack;
	private ViewerContentView contentView;
	/**
	 * Path of the shown file; the key under which its upload id is saved is also taken from it.
	 */
	String filePath;
	/**
	 * Zero means the file comes from filePath; any other value names a bundled resource, which
	 * gets no sharing or upload.
	 */
	private int resourceId;
	/**
	 * Number of 16-bit samples in the loaded clip, which is half its byte length.
	 */
	int sampleCount;
	
	final void loadUploadInfo() {
		if (resourceId == 0) {
			String deviceId = DeviceUtils.getDeviceId2(getApplicationContext());
			if (deviceId != null) {
				// Precondition: filePath starts with DeviceUtils.storageDir and has a dot after
				// it, or substring throws. For example, if storageDir were /sdcard/sfera/, the
				// path /sdcard/sfera/beach.sfr gives the key beach.
				String fileKey = filePath.substring(DeviceUtils.storageDir.length(), filePath.lastIndexOf('.'));
				// A stored id means this file was uploaded before, so its details are fetched;
				// with no id, the user detail request with mode 1 runs instead.
				String fileId = getApplicationContext().getSharedPreferences("gallery_uploaded_items", MODE_PRIVATE).getString(fileKey, null);
				if (fileId != null) {
					ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getResources().getString(R.string.connection_loading));
					progressDialog.setCancelable(true);
					HttpRequest downloadInfoRequest = new HttpRequest("https://photos.panorama.example/api/list.php", 0, 1, new ShareResponseCallback(this, progressDialog, fileId, fileKey));
					downloadInfoRequest.addField("did", deviceId);
					downloadInfoRequest.addField("fid", fileId);
					// The cancel listener gets the request, and the dialog is shown before the
					// request starts, so the user can cancel from the first moment.
					progressDialog.setOnCancelListener(new ViewerCancelListener(this, downloadInfoRequest));
					progressDialog.show();
					downloadInfoRequest.start();
				} else {
					ProgressDialog progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getResources().getString(R.string.connection_loading));
					progressDialog.setCancelable(true);
					HttpRequest hostRequest = new HttpRequest("https://photos.panorama.example/api/user_detail.php", 0, 1, new UploadHost(this, progressDialog, fileKey, deviceId));
					hostRequest.addField("did", deviceId);
					hostRequest.addField("mode", "1");
					progressDialog.setOnCancelListener(new CancelRequestListener(this, hostRequest));
					progressDialog.show();
					hostRequest.start();
				}
			}
		}
	}
	
	static void showShareDialog(ViewerActivity activity, String fileId, String title, String width, String height, String linkFormat) {
		// Adapter position 0 is the Facebook entry and position n matches targets entry n-1; the
		// click listener gets both so it can map a choice back to a target.
		IconMenuAdapter adapter = new IconMenuAdapter(activity);
		adapter.addItem(activity.getResources().getDrawable(R.drawable.facebook_icon_large), "Facebook");
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(activity.getResources().getString(R.string.share_subject), title));
		// linkFormat takes the file id as its only format argument, and the resulting link goes
		// into the share text.
		shareIntent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getResources().getString(R.string.share_text), String.format(linkFormat, fileId)));
		PackageManager packageManager = activity.getPackageManager();
		ArrayList targets = new ArrayList();
		// Facebook is offered through its own entry above
		for (ResolveInfo info : packageManager.queryIntentActivities(shareIntent, 0)) {
			if (!info.activityInfo.packageName.equals("com.facebook.katana")) {
				adapter.addItem(info.loadIcon(packageManager), info.loadLabel(packageManager).toString());
				targets.add(info);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(String.format(activity.getResources().getString(R.string.share_title), title));
		builder.setAdapter(adapter, new ViewerOpenListener(activity, fileId, title, width, height, linkFormat, targets, shareIntent));
		builder.create().show();
	}
	
	static void postToFacebook(ViewerActivity activity, String fileId, String title, String width, String height, String linkFormat) {
		try {
			String caption = activity.getString(R.string.facebook_caption);
			String description = activity.getString(R.string.facebook_description);
			String link = String.format(linkFormat, fileId);
			// Builds two JSON strings: an action link array with one entry pointing at the file
			// link, and an attachment with title, link, texts and a flash media item that shows an
			// 80 by 80 thumbnail and expands to the given width and height.
			JSONArray actionLinks = new JSONArray();
			JSONObject actionLink = new JSONObject();
			actionLink.put("text", activity.getString(R.string.facebook_action_link_text));
			actionLink.put("href", link);
			actionLinks.put(actionLink);
			JSONObject attachment = new JSONObject();
			attachment.put("name", title);
			attachment.put("href", link);
			attachment.put("caption", caption);
			attachment.put("description", description);
			JSONArray media = new JSONArray();
			JSONObject flashMedia = new JSONObject();
			flashMedia.put("type", "flash");
			flashMedia.put("swfsrc", DeviceUtils.getViewerUrl(fileId, width, height));
			flashMedia.put("imgsrc", DeviceUtils.getThumbnailUrl(fileId));
			flashMedia.put("width", "80");
			flashMedia.put("height", "80");
			flashMedia.put("expanded_width", width);
			flashMedia.put("expanded_height", height);
			media.put(flashMedia);
			attachment.put("media", media);
			String actionLinksJson = actionLinks.toString();
			String attachmentJson = attachment.toString();
			FacebookManager.getInstance().publish(activity, actionLinksJson, attachmentJson, new ShareResultNotifier(activity));
		} catch (Throwable t) {
			Toast.makeText(activity.getApplicationContext(), R.string.facebook_message_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle intentExtras = getIntent().getExtras();
			// With no extras getExtras returns null, so this line throws and control goes to the
			// catch below.
			filePath = intentExtras.getString("filePath");
			resourceId = intentExtras.getInt("resourceId");
			setContentView(R.layout.viewer);
			{
				ViewerNavigationClickListener listener = new ViewerNavigationClickListener(this);
				findViewById(R.id.top_btn_home).setOnClickListener(listener);
				findViewById(R.id.top_btn_camera).setOnClickListener(listener);
				// Bundled resources have no share button.
				if (resourceId == 0) findViewById(R.id.top_btn_share).setOnClickListener(listener);
				else findViewById(R.id.top_btn_share).setVisibility(View.GONE);
			}
			SferaFile file = new SferaFile(filePath, getResources(), resourceId, 12);
			int orientation = file.getOrientation();
			int width = file.getWidth();
			int height = file.getHeight();
			byte[][] frames = file.getFrames();
			if (file.hasFlag(4)) {
				byte[] rawAudio = file.getDecodedAudio();
				// MODE_STATIC with a buffer the size of the whole clip lets a single write load
				// all of it before playing. The data is 16-bit mono, so 44100 bytes give a
				// sampleCount of 22050.
				audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, file.getSampleRate(),
						AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, rawAudio.length,
						AudioTrack.MODE_STATIC);
				audioTrack.write(rawAudio, 0, rawAudio.length);
				sampleCount = rawAudio.length / 2;
			}
			contentView = (ViewerContentView)findViewById(R.id.content_view);
			contentView.setContent(new ViewerPlaybackCallbacks(this), orientation, width, height, frames);
			closeButton = (Button)findViewById(R.id.btn_close);
			closeButton.setOnClickListener(new CloseClickListener(this));
			if (audioTrack != null) {
				audioButton = (ImageButton)findViewById(R.id.btn_audio);
				audioButton.setVisibility(View.VISIBLE);
				// The button starts on the sound-off image, matching a track that has not been
				// played yet.
				audioButton.setImageResource(R.drawable.btn_sound_off);
				audioButton.setOnClickListener(new SoundToggleClickListener(this));
			}
		} catch (Throwable t) {
			// A track that failed to initialize is dropped so that later code sees no audio;
			// result 1 tells the caller the file could not be shown.
			if ((audioTrack != null) && audioTrack.getState() != AudioTrack.STATE_INITIALIZED) audioTrack = null;
			setResult(1);
			finish();
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}
	
	protected void onDestroy() {
		super.onDestroy();
		if (contentView != null) {
			// Stops the view's fling and frees the native audio; clearing the fields makes later
			// null checks skip them.
			contentView.stopFling();
			contentView = null;
		}
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.release();
			audioTrack = null;
		}
	}
	
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that onResume reads its action extra instead of the old one's.
		setIntent(intent);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.resume: {
				// Returning true only closes the menu.
				return true;
			}
			case R.id.exit: {
				Intent toHome = new Intent(getApplicationContext(), HomeActivity.class);
				// Brings the existing HomeActivity back to the top, closing the activities above
				// it, and hands it the exit extra.
				toHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				toHome.putExtra("exit", true);
				startActivity(toHome);
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	protected void onPause() {
		super.onPause();
		contentView.stopFling();
		if (audioTrack != null) {
			// On pause the audio is muted and stopped, and the button goes back to sound-off so
			// its image matches the stopped track when the user returns.
			audioButton.setImageResource(R.drawable.btn_sound_off);
			audioTrack.setStereoVolume(0, 0);
			audioTrack.stop();
		}
		System.gc();
	}
	
	protected void onResume() {
		super.onResume();
		System.gc();
		String action = getIntent().getStringExtra("action");
		if (action != null) {
			// The extra is removed before acting, so the action runs once and not again on each
			// later resume.
			getIntent().removeExtra("action");
			if (action.equals("continue_upload")) loadUploadInfo();
		}
	}
	
	protected void onStart() {
		super.onStart();
		Toast.makeText(getApplicationContext(), R.string.viewer_info, Toast.LENGTH_SHORT).show();
	}
}
