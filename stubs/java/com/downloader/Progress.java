// Stand-in for PRDownloader: bytes received so far and the total from Content-Length (-1 when the
// server gives none); not the real library.
package com.downloader;

public class Progress {

    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        return "Progress(" + currentBytes + "/" + totalBytes + ")";
    }
}
