/*
 * Loads gallery thumbnails and place names off the UI thread and delivers them to an
 * ImageLoadListener on the thread that built the loader. Requests go into pendingRequests and wake
 * the thumbnail worker; results come back through workQueue and resultQueue, one entry per handler
 * message. A thumbnail that carries a location spawns a geocode request for the geocoding worker.
 * Both workers get this loader, so its package-private fields are their shared state; workThread
 * and responseThread double as the locks for the two request lists.
 */
package com.lanlarel.sfera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.location.Geocoder;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;

final class PhotoLoader implements Handler.Callback {

	Bitmap thumbnailA;
	Bitmap thumbnailB;
	int thumbnailWidth;
	int thumbnailHeight;
	Paint paint;
	Context context;
	Geocoder geocoder;
	/**
	 * Guarded by workThread: thumbnail requests not yet taken by the worker.
	 */
	ArrayList pendingRequests;
	ArrayList workQueue;
	ArrayList responseQueue;
	ArrayList resultQueue;
	Thread workThread;
	Thread responseThread;
	Handler handler;
	ConditionVariable workSignal;
	ConditionVariable responseSignal;
	boolean stopWork;
	boolean stopResponses;

	private ImageLoadListener listener;

	PhotoLoader(Context context, ImageLoadListener aListener) {
		this.context = context;
		listener = aListener;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		thumbnailA = BitmapFactory.decodeResource(context.getResources(), R.drawable.gallery_thumbnail_1);
		thumbnailB = BitmapFactory.decodeResource(context.getResources(), R.drawable.gallery_thumbnail_2);
		thumbnailWidth = thumbnailA.getWidth();
		thumbnailHeight = thumbnailA.getHeight();
		geocoder = new Geocoder(context);
		pendingRequests = new ArrayList();
		workQueue = new ArrayList();
		responseQueue = new ArrayList();
		resultQueue = new ArrayList();
		handler = new Handler(this);
	}

	/**
	 * Call only between start and stop, since the lock object workThread is null otherwise; each
	 * new request goes to the front of the list.
	 */
	final void enqueueRequest(int type, String path, int idx, Object cookie) {
		ThumbnailRequest req = new ThumbnailRequest(type, path, idx, cookie);
		synchronized (workThread) {
			pendingRequests.add(0, req);
			workSignal.open();
		}
	}

	/**
	 * Matches by identity and removes only the first hit; it returns right after removing, so the
	 * iterator is never advanced after the change, and a hit among thumbnails skips the geocode
	 * search.
	 */
	final void removeRequest(Object key) {
		synchronized (workThread) {
			Iterator impl = pendingRequests.iterator();
			while (impl.hasNext()) {
				ThumbnailRequest req = (ThumbnailRequest)impl.next();
				if (req.getTag() == key) {
					pendingRequests.remove(req);
					return;
				}
			}
		}
		synchronized (responseThread) {
			Iterator impl = responseQueue.iterator();
			while (impl.hasNext()) {
				GeocodeRequest req = (GeocodeRequest)impl.next();
				if (req.getTag() == key) {
					responseQueue.remove(req);
					return;
				}
			}
		}
	}

	/**
	 * Signals and flags are created before the threads start, so the workers never see them null.
	 */
	final void start() {
		workSignal = new ConditionVariable();
		stopWork = false;
		workThread = new Thread(new ThumbnailWorker(this));
		responseSignal = new ConditionVariable();
		stopResponses = false;
		responseThread = new Thread(new GeocodingWorker(this));
		workThread.start();
		responseThread.start();
	}

	/**
	 * Each worker is flagged and woken under its lock and then joined; if the join throws, the
	 * thread is stopped outright, and the reference is cleared after.
	 */
	final void stop() {
		synchronized (workThread) {
			stopWork = true;
			workSignal.open();
		}
		try {
			workThread.join();
		} catch (Exception err) {
			workThread.stop();
		}
		workThread = null;
		synchronized (responseThread) {
			stopResponses = true;
			responseSignal.open();
		}
		try {
			responseThread.join();
		} catch (Exception err) {
			responseThread.stop();
		}
		responseThread = null;
	}

	public final int getWidth() {
		return thumbnailWidth;
	}

	public final int getHeight() {
		return thumbnailHeight;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		// Each message removes exactly one head entry, so workers must add one entry per message
		// they post.
		if (msg.what == 0) {
			ThumbnailRequest req;
			synchronized (workQueue) {
				req = (ThumbnailRequest)workQueue.get(0);
				workQueue.remove(0);
			}
			if (req.getKind() == 0) {
				listener.onFlagsLoaded(req.hasLocation(), req.hasSound(), req.hasOverlay(), req.getTag());
			}
			// Obradi put
			listener.onBitmapLoaded(req.getBitmap(), req.getTag());
			// Kind 0 results with a location queue a geocode request at the front of responseQueue
			// and wake the geocoding worker.
			if ((req.getKind() == 0) && req.hasLocation()) {
				// Postavi generisanje geokoda
				GeocodeRequest gr = new GeocodeRequest(req.getLatitude(), req.getLongitude(), req.getTag());
				synchronized (responseThread) {
					responseQueue.add(0, gr);
					responseSignal.open();
				}
			}
		} else if (msg.what == 1) {
			// what 1 hands the head geocode result's label to the listener.
			GeocodeRequest req;
			synchronized (resultQueue) {
				req = (GeocodeRequest)resultQueue.get(0);
				resultQueue.remove(0);
			}
			listener.onTextLoaded(req.getLabel(), req.getTag());
		}
		return true;
	}

}
