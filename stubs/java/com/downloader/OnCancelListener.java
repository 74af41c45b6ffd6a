// Stand-in for PRDownloader: told on the main thread when a download is cancelled; not the real library.
package com.downloader;

public interface OnCancelListener {

    void onCancel();
}
