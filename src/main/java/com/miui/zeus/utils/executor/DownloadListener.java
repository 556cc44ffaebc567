package com.miui.zeus.utils.executor;

/**
 * Download listener interface, if want to listen the status of the download should implement the interface and
 * {@link ResourceDownloadHelper#addListener(DownloadListener)} for listening the download.
 *
 */
public interface DownloadListener {

	/**
	 * Called when the download is started.
	 *
	 * @param key
	 *            used to distinguish different downloads
	 */
	void onStart(String key);

	/**
	 * Called when the download is progress.
	 *
	 * @param key
	 *            used to distinguish different downloads
	 * @param progress
	 *            from 0 to 100
	 */
	void onProgress(String key, int progress);

	/**
	 * Called when the download is finished.
	 *
	 * @param key
	 *            used to distinguish different downloads
	 */
	void onSuccess(String key);

	/**
	 * Called when the download is fail.
	 *
	 * @param key
	 *            used to distinguish different downloads
	 */
	void onFail(String key, String error);
}
