// Stand-in for PRDownloader: starts HTTP downloads into files and cancels them by tag; not the real
// library.
package com.downloader;

public final class PRDownloader {

    private PRDownloader() {
    }

    /** The file is written to new File(dirPath, fileName); fileName may hold sub-folders. */
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /** Stops every running download whose tag equals this one. */
    public static void cancel(Object tag) {
        DownloadRequest.cancelByTag(tag);
    }
}
