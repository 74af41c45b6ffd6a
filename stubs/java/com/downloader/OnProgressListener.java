// Stand-in for PRDownloader: told on the main thread as a download's bytes arrive; not the real library.
package com.downloader;

public interface OnProgressListener {

    void onProgress(Progress progress);
}
