// Stand-in for PRDownloader: told on the main thread when a download completes or fails; not the real
// library.
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete();

    void onError(Error error);
}
