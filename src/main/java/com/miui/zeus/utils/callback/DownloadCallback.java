package com.miui.zeus.utils.callback;

/**
 * Told how one download ends.
 */
public interface DownloadCallback {

    void onDownloadSuccess();

    /**
     * error carries the reason the download failed, as text.
     */
    void onDownloadFail(String error);
}
