/*
 * Lets code call a DownloadCallback without null checks: nonNull returns the given callback, or
 * for null one shared instance whose methods do nothing.
 */
package com.miui.zeus.utils.callback;

public final class DownloadCallbacks {
    private static final DownloadCallback NONE = new DownloadCallback() {
        @Override
        public void onDownloadSuccess() {
        }

        @Override
        public void onDownloadFail(String error) {
        }
    };

    private DownloadCallbacks() {
    }

    /**
     * The callback itself, or one that does nothing for null.
     */
    public static DownloadCallback nonNull(DownloadCallback callback) {
        return callback != null ? callback : NONE;
    }
}
