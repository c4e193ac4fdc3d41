/*
 * Shows a two-page pager: local gallery items (three bundled samples plus the .sfera files in the
 * storage directory) and an online list that is fetched over HTTP with the device id. Local items
 * open in a viewer with request code 1, and its result either shows an error dialog, finishes the
 * activity or marks an item as uploaded. The "gallery_uploaded_items" preferences map a file title
 * to its uploaded name. openItem reads that map to set pendingShareId and move to page 1, where
 * loadOnlineList uses the id once. photoLoader runs between onStart and onStop, and queued online
 * requests are cancelled in onDestroy.
 */
package com.lanlarel.sfera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryActivity extends Activity {
	
	final View.OnClickListener localItemClickListener = new LocalItemClickListener(this);
	ViewPager viewPager;
	/**
	 * Raw lists: galleryItems holds LocalGalleryItem entries ordered by loadGalleryItems, and
	 * onlineItems holds GalleryItem entries that onResume searches by id.
	 */
	ArrayList galleryItems, onlineItems;
	Paint paint;
	/**
	 * shareUrlFormat is passed to String.format with an item id. pendingShareId is written by
	 * openItem and read and cleared by loadOnlineList.
	 */
	String shareUrlFormat, pendingShareId, embedUrlFormat;
	/**
	 * Starts as the pager's index after onCreate. resetCurrentPage sets it to -1, which matches no
	 * page index.
	 */
	int currentPage;
	PhotoLoader photoLoader;
	ViewPagerTabs tabs;
	OnlineListManager onlineListManager;
	
	/**
	 * Shows a cancelable progress dialog and starts a user-detail request in mode 1. The callback
	 * receives the dialog, item and device id, and the cancel listener receives the request. With
	 * no device id it returns without showing anything.
	 */
	final void loadUserDetail(GalleryItem item) {
		String deviceId = DeviceUtils.getDeviceId2(getApplicationContext());
		if (deviceId == null)
			return;
		
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.connection_loading));
		dialog.setCancelable(true);
		
		HttpRequest request = new HttpRequest("https://photos.vendor.example/app/user_detail.php", 0, 1, new ExtendCallback(this, dialog, item, deviceId));
		request.addField("did", deviceId);
		request.addField("mode", "1");
		dialog.setOnCancelListener(new PendingCancelListener(this, request));
		dialog.show();
		request.start();
	}
	
	/**
	 * An item that is already uploaded is never sent again. With share_after, its stored uploaded
	 * name becomes pendingShareId and the pager moves to the online page; if no name is stored,
	 * nothing happens. Without share_after, a toast is shown. For an item not yet uploaded, it
	 * sends the same user-detail request as loadUserDetail, with a callback that carries
	 * share_after.
	 */
	final void openItem(LocalGalleryItem item, boolean share_after) {
		if (item.isUploaded()) {
			if (share_after) {
				pendingShareId = getSharedPreferences("gallery_uploaded_items", MODE_PRIVATE).getString(item.getName(), null);
				if (pendingShareId != null)
					viewPager.setCurrentItem(1, true);
			}  else
				Toast.makeText(getApplicationContext(), R.string.upload_already_m, Toast.LENGTH_SHORT).show();
			return;
		}
		
		String deviceId = DeviceUtils.getDeviceId2(getApplicationContext());
		if (deviceId == null)
			return;
		
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.connection_loading));
		dialog.setCancelable(true);
		
		HttpRequest request = new HttpRequest("https://photos.vendor.example/app/user_detail.php", 0, 1, new UploadConfirmCallback(this, dialog, share_after, item, deviceId));
		request.addField("did", deviceId);
		request.addField("mode", "1");
		dialog.setOnCancelListener(new UploadCheckCancelListener(this, request));
		dialog.show();
		request.start();
	}
	
	/**
	 * Rebuilds galleryItems from scratch, so calling it again does not add duplicates.
	 */
	private void loadGalleryItems() {
		galleryItems.clear();
		// The samples have lastModified 0 and a nonzero resource id, which makes getFilePath
		// return null for them.
		galleryItems.add(new LocalGalleryItem(getString(R.string.sample) + "1", "", 0, R.raw.sample1, false));
		galleryItems.add(new LocalGalleryItem(getString(R.string.sample) + "2", "", 0, R.raw.sample2, false));
		galleryItems.add(new LocalGalleryItem(getString(R.string.sample) + "3", "", 0, R.raw.sample3, false));
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
		SharedPreferences preferences = getSharedPreferences("gallery_uploaded_items", MODE_PRIVATE);
		File dir = new File(DeviceUtils.storageDir);
		File files[] = dir.listFiles();
		String absPath, filename, title;
		
		if (files != null)
		for (int i = 0;i < files.length;++i) {
			File file = files[i];
			if (file.isFile()) {
				absPath = file.getName();
				int cut_pos = absPath.lastIndexOf('.');
				if (cut_pos != -1) {
					// The suffix keeps its dot, and the case-insensitive check makes "trip.SFERA"
					// a match with the title "trip". Names without a dot are skipped, and
					// "a.b.sfera" gets the title "a.b".
					filename = absPath.substring(cut_pos, absPath.length());
					if (filename.toLowerCase().compareTo(".sfera") == 0) {
						title = absPath.substring(0, cut_pos);
						long lastModified = file.lastModified();
						// insert after every item that is at least as recent
						int pos = 0;
						// Example: with times [300, 100, 0, 0, 0], a file of time 200 gets pos 1.
						// A file whose time equals an existing one goes after it, and the samples
						// (time 0) fall behind any newer file.
						for (Iterator<LocalGalleryItem> it = galleryItems.iterator(); it.hasNext();) {
							LocalGalleryItem item = it.next();
							if (item.getLastModified() >= lastModified)
								++pos;
							else
								break;
						}
						// The uploaded flag comes only from whether the title is a key in the
						// uploaded-items preferences.
						galleryItems.add(pos, new LocalGalleryItem(title, dateFormat.format(new Date(lastModified)), lastModified, 0, preferences.contains(title)));
					}
				}
			}
		}
	}
	
	/**
	 * Any failure while formatting, such as a null or malformed format, gives an empty string
	 * rather than null.
	 */
	String getShareUrl(GalleryItem item) {
		String result = null;
		try {
			result = String.format(shareUrlFormat, item.getId());
		} catch (Throwable th) { }
		return (result != null ? result : "");
	}
	
	static String getFilePath(LocalGalleryItem item) {
		// The name is joined directly between storageDir and ".sfera", with no separator added.
		return (item.getResourceId() == 0 ? (DeviceUtils.storageDir + item.getName() + ".sfera") : null);
	}
	
	/**
	 * The key must be the title without extension, because loadGalleryItems and openItem look
	 * items up by that name. commit() writes synchronously.
	 */
	public static void rememberUploadedName(Context appContext, String filename, String uploadedName) {
		SharedPreferences preferences = appContext.getSharedPreferences("gallery_uploaded_items", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(filename, uploadedName);
		editor.commit();
	}
	
	/**
	 * The Facebook row is added first, so adapter position n (n > 0) matches targets index n - 1.
	 * The click listener receives both lists and the prepared send intent.
	 */
	static void showShareDialog(GalleryActivity activity, GalleryItem item) {
		IconMenuAdapter adapter = new IconMenuAdapter(activity);
		adapter.addItem(activity.getResources().getDrawable(R.drawable.facebook_icon_large), "Facebook");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, String.format(activity.getResources().getString(R.string.share_subject), item.getTitle()));
		intent.putExtra(Intent.EXTRA_TEXT, String.format(activity.getResources().getString(R.string.share_text), activity.getShareUrl(item)));
		PackageManager packageManager = activity.getPackageManager();
		// Facebook is offered through its own entry, so its share target is skipped
		ArrayList targets = new ArrayList();
		for (ResolveInfo info : packageManager.queryIntentActivities(intent, 0)) {
			if (!info.activityInfo.packageName.equals("com.facebook.katana")) {
				adapter.addItem(info.loadIcon(packageManager), info.loadLabel(packageManager).toString());
				targets.add(info);
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(String.format(activity.getResources().getString(R.string.share_title), item.getTitle()));
		builder.setAdapter(adapter, new GalleryItemClickListener(activity, item, targets, intent));
		builder.create().show();
	}
	
	static void openViewer(GalleryActivity activity, LocalGalleryItem item) {
		Intent intent = new Intent(activity.getApplicationContext(), ViewerActivity.class);
		// filePath is null for bundled samples, and the viewer then has resourceId to go on.
		intent.putExtra("filePath", getFilePath(item));
		intent.putExtra("resourceId", item.getResourceId());
		// Request code 1 is the one onActivityResult handles.
		activity.startActivityForResult(intent, 1);
	}
	
	/**
	 * Builds the action-link and attachment JSON: a flash media entry shown as an 80x80 thumbnail
	 * that expands to the item's own width and height. Any exception, including JSON errors, ends
	 * in an error toast.
	 */
	static void publishToFacebook(GalleryActivity activity, GalleryItem item) {
		try {
			String caption = activity.getString(R.string.facebook_caption);
			String description = activity.getString(R.string.facebook_description);
			String id = item.getId();
			String title = item.getTitle();
			String width = item.getWidth();
			String height = item.getHeight();
			String shareUrl = activity.getShareUrl(item);
			JSONArray actionLinks = new JSONArray();
			JSONObject actionLink = new JSONObject();
			actionLink.put("text", activity.getString(R.string.facebook_action_link_text));
			actionLink.put("href", shareUrl);
			actionLinks.put(actionLink);
			JSONObject attachment = new JSONObject();
			attachment.put("name", title);
			attachment.put("href", shareUrl);
			attachment.put("caption", caption);
			attachment.put("description", description);
			JSONArray media = new JSONArray();
			JSONObject flash = new JSONObject();
			flash.put("type", "flash");
			flash.put("swfsrc", DeviceUtils.getViewerUrl(id, width, height));
			flash.put("imgsrc", DeviceUtils.getThumbnailUrl(id));
			flash.put("width", "80");
			flash.put("height", "80");
			flash.put("expanded_width", width);
			flash.put("expanded_height", height);
			media.put(flash);
			attachment.put("media", media);
			String actionLinksJson = actionLinks.toString();
			String attachmentJson = attachment.toString();
			FacebookManager.getInstance().publish(activity, actionLinksJson, attachmentJson, new ShareResultHandler(activity));
		} catch (Throwable e) {
			Toast.makeText(activity.getApplicationContext(), R.string.facebook_message_error, Toast.LENGTH_SHORT).show();
		}
	}
	
	static void loadOnlineList(GalleryActivity activity) {
		View progressView = activity.findViewById(R.id.online_progress_view);
		TextView infoTextView = (TextView) activity.findViewById(R.id.online_info_text_view);
		// The pending id is taken and cleared at once, so only this one list load receives it.
		String uploadedName = activity.pendingShareId;
		activity.pendingShareId = null;
		String deviceId = DeviceUtils.getDeviceId2(activity.getApplicationContext());
		if (deviceId != null) {
			progressView.setVisibility(View.VISIBLE);
			infoTextView.setVisibility(View.INVISIBLE);
			HttpRequest request = new HttpRequest("https://photos.vendor.example/app/list.php", 0, 1, new OnlineListCallback(activity, progressView, uploadedName, infoTextView));
			request.addField("did", deviceId);
			// Requests go through onlineListManager so that clearOnlineList and onDestroy can
			// cancel them.
			activity.onlineListManager.enqueue(request);
		} else {
			progressView.setVisibility(View.INVISIBLE);
			infoTextView.setText(R.string.connection_error);
			infoTextView.setVisibility(View.VISIBLE);
		}
	}
	
	static void resetCurrentPage(GalleryActivity activity) {
		activity.currentPage = -1;
	}
	
	/**
	 * Cancels queued requests before clearing items, so an unfinished request cannot refill the
	 * list. Each view is null-checked because findViewById returns null when the online page is
	 * not in the hierarchy.
	 */
	static void clearOnlineList(GalleryActivity activity) {
		activity.onlineListManager.cancelAll();
		activity.onlineItems.clear();
		ListView listView = (ListView) activity.findViewById(R.id.online_list_view);
		if (listView != null)
			((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
		View progressView = activity.findViewById(R.id.online_progress_view);
		if (progressView != null)
			progressView.setVisibility(View.INVISIBLE);
		View infoView = activity.findViewById(R.id.online_info_text_view);
		if (infoView != null)
			infoView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Result 1 means the photo failed to open and 2 means finish. Any other code, including
		// the standard OK and cancelled values, falls through to the uploaded_name check.
		if (requestCode == 1) {
			if (resultCode == 1)
				new SferaDialog(this, R.string.error, R.string.open_photo_failed_m, null).show();
			else if (resultCode == 2) {
				finish();
				return;
			}
			else if (data != null) {
				String uploaded_name = data.getStringExtra("uploaded_name");
				if (uploaded_name != null) {
					LocalGalleryItem item;
					for (Iterator<LocalGalleryItem> it = galleryItems.iterator(); it.hasNext();)
						if ((item = it.next()).getName().equals(uploaded_name)) {
							item.setUploaded(true);
							View view = item.getView();
							if (view != null)
								view.findViewById(R.id.uploaded_icon_image_view).setVisibility(View.VISIBLE);
							return;
						}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		setContentView(R.layout.gallery);
		TopNavClickListener topNavClickListener = new TopNavClickListener(this);
		findViewById(R.id.top_btn_home).setOnClickListener(topNavClickListener);
		findViewById(R.id.top_btn_camera).setOnClickListener(topNavClickListener);
		findViewById(R.id.top_btn_account).setOnClickListener(topNavClickListener);
		
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new GalleryPagerAdapter(this));
		// Set before the page listener is attached, so the jump to page 1 fires no page-change
		// callback; currentPage then reads the resulting index.
		if (getIntent().getStringExtra("action") != null && getIntent().getStringExtra("action").equals("view_expired"))
			viewPager.setCurrentItem(1);
		viewPager.setOnPageChangeListener(new GalleryPageListener(this));
		tabs = (ViewPagerTabs) findViewById(R.id.view_pager_tabs);
		tabs.setViewPager(viewPager);
		currentPage = viewPager.getCurrentItem();
		photoLoader = new PhotoLoader(this, new LocalItemCallback(this));
		
		galleryItems = new ArrayList();
		loadGalleryItems();
		
		onlineItems = new ArrayList();
		onlineListManager = new OnlineListManager();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		onlineListManager.cancelAll();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// onResume reads its "action" extra from getIntent(), so a new intent must replace the old
		// one here.
		setIntent(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.resume:
			result = true;
			break;
		case R.id.exit:
			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
	    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	intent.putExtra("exit", true);
	    	startActivity(intent);
	    	result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		String action = getIntent().getStringExtra("action");
		if (action == null)
			return;
		// Removing the extra makes each action run once, even if onResume is called again for the
		// same intent.
		getIntent().removeExtra("action");
		
		// If no local item matches file_title, nothing happens.
		if (action.equals("continue_upload")) {
			String file_title = getIntent().getStringExtra("file_title");
			LocalGalleryItem item;
			for (Iterator<LocalGalleryItem> it = galleryItems.iterator(); it.hasNext();) {
				item = it.next();
				if (item.getName().equals(file_title)) {
					openItem(item, getIntent().getBooleanExtra("share_after", false));
					return;
				}
			}
			return;
		}
		
		// Only items already in onlineItems can match; with no match, nothing happens.
		if (action.equals("continue_extend")) {
			String id = getIntent().getStringExtra("id");
			GalleryItem item;
			for (Iterator<GalleryItem> it = onlineItems.iterator(); it.hasNext();) {
				item = it.next();
				if (item.getId().equals(id)) {
					loadUserDetail(item);
					return;
				}
			}
			return;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The photo loader runs only while the activity is started and is stopped in onStop.
		photoLoader.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		photoLoader.stop();
	}
	
	/**
	 * Draws its bitmap stretched to the measured bounds and sizes itself to the image's aspect
	 * ratio. The sizes from setDrawParams are used as divisors in onMeasure, so they must be set,
	 * and be nonzero, before layout.
	 */
	static class ThumbnailView extends View {

		private Paint drawPaint = null;
		private int imageHeight, imageWidth;
		private Bitmap bitmap = null;
	
	
		public final void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			invalidate();
		}
	
		public final void setDrawParams(Paint drawPaint, int imageWidth, int imageHeight) {
			this.drawPaint = drawPaint;
			this.imageWidth = imageWidth;
			this.imageHeight = imageHeight;
		}
	
	
		@Override
		public void draw(Canvas canvas) {
			// super.draw is not called, so only the bitmap is drawn, and nothing is drawn while it
			// is null.
			if (this.bitmap != null)
				canvas.drawBitmap(this.bitmap, null, new Rect(0, 0, getMeasuredWidth(), getMeasuredHeight()), drawPaint);
		}
	

		public ThumbnailView(Context context, AttributeSet attrs) {
		    super(context, attrs);
		}

		public ThumbnailView(Context context, AttributeSet attrs, int defStyle) {
		    super(context, attrs, defStyle);
		}
	
		@Override
		protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
		{
		    int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		    int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

		    // Under any mode other than AT_MOST, the image's own size replaces the spec size.
		    if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.AT_MOST) {
		      measuredWidth = this.imageWidth;
		    }
		    if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.AT_MOST) {
		      measuredHeight = this.imageHeight;
		    }

		    // Example: image 200x100 with AT_MOST 150x150 gives a scaled height of 75, and the
		    // final pass keeps 150x75. With AT_MOST 400x80, the width is first capped to 200, then
		    // set to 200*80/100 = 160, giving 160x80.
		    if (measuredWidth > this.imageWidth) {
		      measuredWidth = this.imageWidth;
		      if (measuredHeight >= this.imageHeight) {
		        measuredHeight = this.imageHeight;
		      }
		      else {
		        measuredWidth = ((this.imageWidth * measuredHeight) / this.imageHeight);
		      }
		    }
		    else {
		      int scaledHeight = ((this.imageHeight * measuredWidth) / this.imageWidth);
		      if (scaledHeight < measuredHeight) {
		        measuredHeight = scaledHeight;
		      }
		      else {
		        measuredWidth = ((this.imageWidth * measuredHeight) / this.imageHeight);
		      }
		    }

		    // A final pass recomputes the larger side from the smaller one, so integer rounding
		    // never lets the result exceed the image ratio.
		    if (measuredWidth > measuredHeight) {
		      measuredWidth = ((this.imageWidth * measuredHeight) / this.imageHeight);
		    }
		    else {
		      measuredHeight = ((this.imageHeight * measuredWidth) / this.imageWidth);
		    }

		    setMeasuredDimension(measuredWidth, measuredHeight);
		}
	
	}
	
}
