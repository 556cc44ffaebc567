/*
 * Downloads files through the system DownloadManager and reports their state to static listeners
 * and to an optional per-call callback. tryDownload enqueues a request keyed by its URL, records
 * the download ID, and registers a DownloadObserver on the app's downloads provider. Each change
 * notification is handed to a shared single-thread executor. There the observer queries its own
 * download's row and turns the status into start, progress, success or failure events. On success,
 * failure or removal, the URL is dropped from the map and the observer unregistered, so the same
 * URL can be downloaded again.
 */
package com.miui.zeus.utils.executor;

import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.log.ZeusLog;
import com.miui.zeus.utils.callback.DownloadCallback;
import com.miui.zeus.utils.callback.DownloadCallbacks;
import com.miui.zeus.utils.task.SafeRunnable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The helper used to download app resource by system download service.
 * <p>
 * You can get the only instance by {@link #getInstance(Context)}, and
 * {@link #addListener(DownloadListener)} before
 * {@link #tryDownload(String, int, Uri)}.
 *
 */
public class ResourceDownloadHelper {
	private static final String TAG = "ResourceDownloadHelper";
	/**
	 * Only the context passed on the first call to getInstance is kept.
	 */
	private Context context;
	private DownloadManager downloadManager;
	/**
	 * Maps each in-flight download URL to its DownloadManager ID. A URL present here is treated as
	 * already downloading.
	 */
	private static Map<String ,Long> downloadIds = new ConcurrentHashMap<String,Long>();
	/**
	 * Copy-on-write, so the notify loops on the executor thread can iterate while listeners are
	 * added or removed.
	 */
	private static List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();
	private static volatile ResourceDownloadHelper INSTANCE;
	/**
	 * Maps each DownloadManager reason code, stored as a string, to a readable message. It is
	 * filled by the constructor and only read afterwards.
	 */
	private static Map<String, String> errorReasons = new HashMap<String, String>();

	private ResourceDownloadHelper(Context context) {
		this.context = context;
		initErrorReasons();
		downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * Synchronized, so concurrent first calls create only one instance. The context passed on
	 * later calls is ignored.
	 */
	public static synchronized ResourceDownloadHelper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new ResourceDownloadHelper(context);
		}
		return INSTANCE;
	}

	/**
	 * Locking the list makes the contains check and the add a single step, so the same listener is
	 * never added twice. Listeners are static and shared by all downloads.
	 */
	public static void addListener(DownloadListener listener) {
		synchronized (listeners) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public static void removeListener(DownloadListener listener) {
		synchronized (listeners) {
			if (listeners.contains(listener)) {
				listeners.remove(listener);
			}
		}
	}

	public boolean tryDownload(String appDownloadUrl, int allowedNetworkTypes, Uri destinationUri) {
		return tryDownload(appDownloadUrl, allowedNetworkTypes, destinationUri, null);
	}

	/**
	 * Returns true once the request is enqueued and watched, or at once when the URL is already
	 * downloading. In that case nothing is enqueued and this call's callback is not attached. An
	 * empty URL or any exception reports the failure to the callback and returns false.
	 */
	public boolean tryDownload(String appDownloadUrl, int allowedNetworkTypes, Uri destinationUri, DownloadCallback callback) {
		DownloadCallback safeCallback = DownloadCallbacks.nonNull(callback);
		String errorReason;
		if (!TextUtils.isEmpty(appDownloadUrl)) {

			ZeusLog.debug(TAG, "tryDownloadBySystemDownloadManager,appDownloadUrl:" + appDownloadUrl);

			if (downloadIds.containsKey(appDownloadUrl)) {
				return true;
			}

			long reference = 0;
			try {
				Uri downloadUri = Uri.parse(appDownloadUrl);
				DownloadManager.Request request = new DownloadManager.Request(downloadUri);
				// The URL doubles as the title, and the notification is hidden, so no system
				// notification is shown for the download.
				request.setTitle(appDownloadUrl);
				request.setAllowedNetworkTypes(allowedNetworkTypes);
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
				request.setDestinationUri(destinationUri);
				reference = downloadManager.enqueue(request);
				// The URL is recorded only after enqueue succeeds, so a failed enqueue leaves no
				// entry that would block a retry.
				downloadIds.put(appDownloadUrl, reference);

				Uri uri = Uri.parse("content://downloads/my_downloads");
				DownloadObserver downloadObserver = new DownloadObserver(appDownloadUrl, reference, safeCallback);
				// The observer watches the whole my_downloads tree, descendants included, so it
				// fires on changes to any of this app's downloads. queryStatus filters by its own
				// ID.
				context.getContentResolver().registerContentObserver(uri, true, downloadObserver);
				return true;
			} catch (Exception e) {
				Log.e(ZeusLog.formatTag(TAG), "tryDownloadBySystemDownloadManager exception");
				e.printStackTrace();
				// The failure reason reported is the exception's simple class name, for example
				// IllegalArgumentException for a URL that isn't http or https.
				errorReason = e.getClass().getSimpleName();
			}
		} else {
			ZeusLog.warn(TAG, "tryDownloadBySystemDownloadManager appDownloadUrl is empty, skip");
			errorReason = "url_empty";
		}
		safeCallback.onDownloadFail(errorReason);
		return false;
	}

	private void removeDownload(String key) {
		ZeusLog.debug(TAG, "clean the download of key:" + key);
		downloadIds.remove(key);
	}

	/**
	 * Each listener call is wrapped so that one throwing listener doesn't stop the others. The
	 * same holds in notifyStart, handleFailure and handleSuccess.
	 */
	private void notifyProgress(String key, int progress) {
		ZeusLog.debug(TAG, String.format("onDownloadingProgress, key:%s, progress:%d", key, progress));
		for (DownloadListener listener : listeners) {
			try {
				listener.onProgress(key, progress);
			} catch (Exception e) {
				Log.e(ZeusLog.formatTag(TAG), "onDownloadingProgress exception", e);
			}
		}
	}

	private void notifyStart(String key) {
		ZeusLog.debug(TAG, String.format("onDownloadStart, key:%s", key));
		for (DownloadListener listener : listeners) {
			try {
				listener.onStart(key);
			} catch (Exception e) {
				Log.e(ZeusLog.formatTag(TAG), "onDownloadStart exception");
			}
		}
	}

	/**
	 * The URL is removed and the observer unregistered before listeners run. A listener may
	 * therefore start the same URL again right away, and this observer receives no further change
	 * notifications.
	 */
	private void handleFailure(String key, String error, ContentObserver downloadObserver) {
		removeDownload(key);
		context.getContentResolver().unregisterContentObserver(downloadObserver);
		ZeusLog.debug(TAG, String.format("onDownloadFail, key:%s", key));
		for (DownloadListener listener : listeners) {
			try {
				listener.onFail(key, error);
			} catch (Exception e) {
				Log.e(ZeusLog.formatTag(TAG), "onDownloadFail exception");
			}
		}
	}

	private void handleSuccess(String key, ContentObserver downloadObserver) {
		removeDownload(key);
		context.getContentResolver().unregisterContentObserver(downloadObserver);
		ZeusLog.debug(TAG, String.format("onDownloadSuccess, key:%s", key));

		for (DownloadListener listener : listeners) {
			try {
				listener.onSuccess(key);
			} catch (Exception e) {
				Log.e(ZeusLog.formatTag(TAG), "onDownloadSuccess exception");
			}
		}
	}

	/**
	 * Watches one download, identified by its URL key and DownloadManager ID, and remembers
	 * whether the start event has been sent.
	 */
	private class DownloadObserver extends ContentObserver {

		private String key;
		private DownloadCallback callback;
		private boolean startNotified;
		private long downloadId;

		public DownloadObserver(String key, long downloadId) {
			this(key, downloadId, null);
		}

		public DownloadObserver(String key, long downloadId, DownloadCallback callback) {
			// No Handler is given, so onChange runs on the thread that delivers the notification.
			// The query work is moved to the executor.
			super(null);
			this.key = key;
			this.downloadId = downloadId;
			this.callback = callback;
			ZeusLog.debug(TAG, String.format("DownloadObserver key:%s, downloadId:%d", key, this.downloadId));
		}

		@Override
		public void onChange(boolean selfChange, final Uri uri) {
			ZeusLog.debug(TAG, "DownloadObserver " + downloadId + " Download " + uri + " updated");
			// The single-thread executor runs the status queries of all observers one at a time,
			// so events for one download arrive in order.
			AsyncExecutors.SINGLE_THREAD_EXECUTOR.execute(new SafeRunnable(TAG, "onChange exception") {
				@Override
				protected void execute() {
					queryStatus(callback);
				}
			});
		}

		/**
		 * Reads the download's row once per change. The reason code is mapped to text, and any
		 * code not in errorReasons becomes UNKNOWN ERROR.
		 */
		private void queryStatus(DownloadCallback callback) {
			Cursor cursorDownload = null;
			String errorReason = null;
			try {
				callback = DownloadCallbacks.nonNull(callback);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadId);
				cursorDownload = downloadManager.query(query);
				if (cursorDownload != null && cursorDownload.moveToFirst()) {
					int reasonIdx = cursorDownload.getColumnIndex(DownloadManager.COLUMN_REASON);
					int titleIdx = cursorDownload.getColumnIndex(DownloadManager.COLUMN_TITLE);
					int fileSizeIdx = cursorDownload.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
					int bytesDLIdx = cursorDownload.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
					String reason = String.valueOf(cursorDownload.getInt(reasonIdx));
					String title = cursorDownload.getString(titleIdx);
					long fileSize = cursorDownload.getLong(fileSizeIdx);
					long bytesDL = cursorDownload.getLong(bytesDLIdx);
					// Computed as a double and then truncated: 512 of 2048 bytes gives 25, and
					// 1535 of 2048 gives 74.95, sent as 74.
					int progress = (int) (bytesDL * 100.0 / fileSize);
					ZeusLog.debug(TAG,
							String.format("Downloading key:%s, downloadId:%d, progress:%d, totalSize:%d, downloadedSize:%d", key,
									downloadId, progress, fileSize, bytesDL));
					// The reason column holds either a pause reason or an error code, depending on
					// status. Both kinds are keys of errorReasons, so one lookup serves both
					// PAUSED and FAILED.
					errorReason = errorReasons.get(reason);
					if (!errorReasons.containsKey(reason)) {
						errorReason = "UNKNOWN ERROR";
					}
					int status = cursorDownload.getInt(cursorDownload.getColumnIndex(DownloadManager.COLUMN_STATUS));
					switch (status) {
					case DownloadManager.STATUS_PAUSED:
						errorReason = "Downloading STATUS_PAUSED, reason:" + errorReason;
						ZeusLog.debug(TAG, errorReason);
						break;
					case DownloadManager.STATUS_PENDING:
						ZeusLog.debug(TAG, "Downloading STATUS_PENDING");
						break;
					case DownloadManager.STATUS_RUNNING:
						ZeusLog.debug(TAG, "Downloading STATUS_RUNNING");
						// Start is sent only once, on the first running update with progress above
						// zero, and before that update's progress event.
						if(!startNotified && progress > 0) {
							notifyStart(key);
							startNotified = true;
						}
						notifyProgress(key, progress);
						break;
					case DownloadManager.STATUS_SUCCESSFUL:
						// The per-call callback hears the outcome before the listeners, which
						// handleSuccess and handleFailure notify after cleanup.
						callback.onDownloadSuccess();
						handleSuccess(key, this);
						break;
					case DownloadManager.STATUS_FAILED:
						ZeusLog.warn(TAG, "Downloading STATUS_FAILED, reason:" + errorReason);
						callback.onDownloadFail(errorReason);
						handleFailure(key, errorReason, this);
						break;
					default:
						errorReason = "download status " + status + ", " + progress
								+ ", " + errorReason;
						ZeusLog.debug(TAG, errorReason);
						break;
					}
				} else {
					// the download was cancelled or removed
					errorReason = "Download removed";
					callback.onDownloadFail(errorReason);
					handleFailure(key, errorReason, this);
				}
			} catch (Exception e) {
				// Errors are only logged. The download stays in the map and the observer stays
				// registered, so a later change triggers another query.
				Log.e(ZeusLog.formatTag(TAG), "queryDownloadStatus ", e);
			} finally {
				if (cursorDownload != null) {
					try {
						cursorDownload.close();
					} catch (Exception e2) {
					}
				}
			}
		}
	}

	/**
	 * Keys are the reason codes as strings, so the string built from COLUMN_REASON in queryStatus
	 * matches them. The map is static and filled by the constructor, so it is populated when the
	 * single instance is created.
	 */
	private void initErrorReasons() {
		errorReasons.put(String.valueOf(DownloadManager.ERROR_FILE_ERROR), "File error");
		errorReasons.put(String.valueOf(DownloadManager.ERROR_HTTP_DATA_ERROR), "HTTP data error");
		errorReasons.put(String.valueOf(DownloadManager.ERROR_TOO_MANY_REDIRECTS), "Too many redirections");
		errorReasons.put(String.valueOf(DownloadManager.ERROR_INSUFFICIENT_SPACE), "Not enough storage space");
		errorReasons.put(String.valueOf(DownloadManager.ERROR_DEVICE_NOT_FOUND), "Could not find device");
		errorReasons.put(String.valueOf(DownloadManager.ERROR_CANNOT_RESUME), "Can not resume");
		errorReasons.put(String.valueOf(DownloadManager.ERROR_FILE_ALREADY_EXISTS), "File already exists");
		errorReasons.put(String.valueOf(DownloadManager.ERROR_UNHANDLED_HTTP_CODE), "HTTP code error");
		errorReasons.put(String.valueOf(DownloadManager.PAUSED_WAITING_TO_RETRY), "Interrupted, try again");
		errorReasons.put(String.valueOf(DownloadManager.PAUSED_WAITING_FOR_NETWORK), "Could not connect to the network");
		errorReasons.put(String.valueOf(DownloadManager.PAUSED_QUEUED_FOR_WIFI), "Could not connect to Wi-Fi");
		errorReasons.put(String.valueOf(DownloadManager.PAUSED_UNKNOWN), "An unknown error occurred");
	}
}
