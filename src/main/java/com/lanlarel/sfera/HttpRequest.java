/*
 * Runs one HTTP request on its own thread and reports progress and the response back on the thread
 * that built it. Fields and files are collected first with addField and addFile, start() adds the
 * closing boundary and launches run(), and run() uploads the body in 32768-byte slices and
 * downloads the reply in full. The cancelled and finished flags are shared between threads under
 * the object's lock, and handleMessage drops every message once cancelled is set.
 */
package com.lanlarel.sfera;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class HttpRequest implements Handler.Callback, Runnable {

	OnlineListManager manager;
	private ResponseCallback callback;
	private Handler handler;
	private Thread thread;
	private ArrayList parts;
	private boolean cancelled;
	private boolean finished;
	private String address;
	private int requestId;
	private int method;
	private StringBuilder query;

	/**
	 * The Handler binds to the calling thread's Looper, so construct this on a looper thread;
	 * method 0 sends a GET with the query in the URL, 1 a form-encoded POST and 2 a multipart
	 * POST.
	 */
	HttpRequest(String path, int id, int method, ResponseCallback callback) {
		address = path;
		requestId = id;
		this.method = method;
		this.callback = callback;
		handler = new Handler(this);
		thread = new Thread(this);
	}

	/**
	 * For method 2 each field becomes a multipart part opened with the boundary line; otherwise it
	 * joins an encoded query, e.g. ("a","b c") then ("x","1") gives "a=b+c&x=1". Returns false
	 * only when encoding throws.
	 */
	final boolean addField(String key, String data) {
		boolean ret = false;
		try {
			if (method == 2) {
				if (parts == null) {
					parts = new ArrayList();
				}
				String line = "--+-!+\r\nContent-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + data + "\r\n";
				byte bts[] = line.getBytes("UTF-8");
				parts.add(bts);
			} else {
				if (query == null) {
					query = new StringBuilder(URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(data, "UTF-8"));
				} else {
					query.append("&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(data, "UTF-8"));
				}
			}
			ret = true;
		} catch (Exception err) {
		}
		return ret;
	}

	/**
	 * Only method 2 accepts files, adding three entries: the part header, the raw bytes and a
	 * closing CRLF; other methods get false and nothing is added.
	 */
	final boolean addFile(String name, byte bts[]) {
		boolean ret = false;
		try {
			if (method == 2) {
				if (parts == null) {
					parts = new ArrayList();
				}
				String line = "--+-!+\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\"data\"\r\n\r\n";
				byte data[] = line.getBytes("UTF-8");
				parts.add(data);
				parts.add(bts);
				data = "\r\n".getBytes("UTF-8");
				parts.add(data);
				ret = true;
			}
		} catch (Exception err) {
		}
		return ret;
	}

	/**
	 * Returns true when the request was still running and is now cancelled; once finished, it
	 * returns false and sets cancelled only when force is true, which still silences later
	 * messages.
	 */
	final boolean cancel(boolean force) {
		boolean ret;
		synchronized (this) {
			if (finished) {
				if (force) {
					cancelled = true;
				}
				ret = false;
			} else {
				cancelled = true;
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public final boolean handleMessage(Message msg) {
		boolean ret = true;
		if (!cancelled) {
			switch (msg.what) {
			case 0:
				Bundle bundle = msg.getData();
				callback.onProgress(bundle.getFloat("w"));
				break;
			case 1:
				if (manager != null) {
					OnlineListManager.requestFinished(manager, this);
				}
				bundle = msg.getData();
				callback.onResponse(this, bundle.getByteArray("d"));
				break;
			}
		}
		return ret;
	}

	public final int getRequestId() {
		return requestId;
	}

	/**
	 * Returns false if starting the thread throws, as it does on a second call; with no parts and
	 * no query the request is marked finished before it runs.
	 */
	final boolean start() {
		boolean ret;
		try {
			ret = true;
			if (parts != null) {
				if (method == 2) {
					String line = "--+-!+--";
					byte bts[] = line.getBytes("UTF-8");
					parts.add(bts);
				}
			} else if (query == null) {
				finished = true;
			}
			thread.start();
		} catch (Exception err) {
			ret = false;
		}
		return ret;
	}

	@Override
	public final void run() {
		boolean ret = false;
		try {
			URL url;
			// Only method 0 puts the query in the URL; other methods send it as the body.
			if ((method != 0) || (query == null)) {
				url = new URL(address);
			} else {
				url = new URL(address + "?" + query.toString());
			}
			HttpURLConnection con = (HttpURLConnection)url.openConnection();
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			con.setUseCaches(false);
			con.setDoInput(true);
			int totalSize = 0;
			// A form query is moved into parts so the upload loop below sends it like any other
			// body chunk.
			if ((method != 0) && ((query != null) || (parts != null))) {
				if (query != null) {
					if (parts == null) {
						parts = new ArrayList();
					}
					parts.add(query.toString().getBytes("UTF-8"));
					query = null;
				}
				con.setDoOutput(true);
				con.setChunkedStreamingMode(0);
				for (int i = 0; i < parts.size(); i++) {
					byte[] data = (byte[])parts.get(i);
					totalSize += data.length;
				}
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", (method == 2) ? "multipart/form-data;boundary=+-!+" : "application/x-www-form-urlencoded");
				con.setRequestProperty("Content-Length", "" + totalSize);
			}
			con.connect();
			OutputStream os;
			if (totalSize > 0) {
				// Upload
				os = con.getOutputStream();
				int left = totalSize;
				int pos = 0;
				// Example: one 40000-byte part sends 32768 bytes, then the last 7232 with finished
				// set, reporting 0.82 and 1.0, and the third pass breaks.
				while (true) {
					synchronized (this) {
						if (finished) {
							break;
						}
						if (cancelled) {
							os.close();
							return;
						}
						// finished is set on the pass that writes the last slice, so the next pass
						// leaves the loop.
						if ((parts.size() == 1) && (left <= 32768)) {
							finished = true;
						}
					}
					if (parts.size() > 0) {
						byte[] data = (byte[])parts.get(0);
						int size = data.length - pos;
						if (size > 32768) {
							size = 32768;
						}
						os.write(data, pos, size);
						pos += size;
						left -= size;
						if (pos >= data.length) {
							parts.remove(0);
							pos = 0;
						}
					}
					os.flush();
					Message msg = handler.obtainMessage(0);
					Bundle bundle = new Bundle();
					bundle.putFloat("w", (float)(totalSize - left) / (float)totalSize);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
				os.close();
			}
			// Download
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = con.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte data[] = new byte[1024];
				int size = 0;
				// Reads in 1024-byte blocks, checking cancelled before each read; a cancel returns
				// without sending any message.
				while (size != -1) {
					synchronized (this) {
						if (cancelled) {
							is.close();
							return;
						}
					}
					size = is.read(data, 0, 1024);
					if (size > 0) {
						baos.write(data, 0, size);
					}
				}
				ret = true;
				is.close();
				Message msg = handler.obtainMessage(1);
				Bundle bundle = new Bundle();
				bundle.putByteArray("d", baos.toByteArray());
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		} catch (Throwable err) {
		}
		// Obavesti
		if (!ret) {
			// Reached on a non-200 status or on any thrown error.
			Message msg = handler.obtainMessage(1);
			handler.sendMessage(msg);
		}
	}
}
