// Stand-in for PRDownloader: one download over HttpURLConnection on a worker thread, written to a
// temporary file beside the target and renamed once complete; listeners are called on the main
// thread; not the real library.
package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class DownloadRequest {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "PRDownloader");
        thread.setDaemon(true);
        return thread;
    });
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final Map<Integer, DownloadRequest> RUNNING = new ConcurrentHashMap<>();

    private final String url;
    private final File file;
    private final File tempFile;
    private final Object tag;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnCancelListener onCancelListener;
    private OnProgressListener onProgressListener;
    private OnDownloadListener onDownloadListener;
    private int id;
    private boolean cancelled = false;
    private boolean finished = false;
    private HttpURLConnection connection;

    DownloadRequest(String url, String dirPath, String fileName, Object tag) {
        this.url = url;
        this.file = new File(dirPath, fileName);
        this.tempFile = new File(file.getPath() + ".part");
        this.tag = tag;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        this.onCancelListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    /** Starts the download and returns its id. */
    public int start(OnDownloadListener listener) {
        this.onDownloadListener = listener;
        // Ids here come from a counter starting at 1, unlike PRDownloader, which derives a
        // download's id from its url, folder and file name.
        id = NEXT_ID.getAndIncrement();
        RUNNING.put(id, this);
        EXECUTOR.execute(this::run);
        return id;
    }

    static void cancelByTag(Object tag) {
        for (DownloadRequest request : RUNNING.values()) {
            if (Objects.equals(tag, request.tag)) {
                request.cancel();
            }
        }
    }

    private void cancel() {
        HttpURLConnection open;
        synchronized (this) {
            if (finished || cancelled) {
                return;
            }
            cancelled = true;
            open = connection;
        }
        if (open != null) {
            open.disconnect();
        }
    }

    private synchronized boolean isCancelled() {
        return cancelled;
    }

    private void run() {
        Error error = null;
        try {
            download();
        } catch (IOException e) {
            error = new Error(false, true, String.valueOf(e.getMessage()));
        } catch (ServerException e) {
            error = new Error(true, false, e.getMessage());
        }
        RUNNING.remove(id);
        synchronized (this) {
            if (cancelled) {
                tempFile.delete();
                post(() -> {
                    if (onCancelListener != null) {
                        onCancelListener.onCancel();
                    }
                });
                return;
            }
            finished = true;
            if (error == null) {
                try {
                    Files.move(tempFile.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING,
                            StandardCopyOption.ATOMIC_MOVE);
                } catch (IOException e) {
                    error = new Error(false, true, String.valueOf(e.getMessage()));
                }
            }
        }
        if (error != null) {
            tempFile.delete();
            Error reported = error;
            post(() -> {
                if (onDownloadListener != null) {
                    onDownloadListener.onError(reported);
                }
            });
        } else {
            post(() -> {
                if (onDownloadListener != null) {
                    onDownloadListener.onDownloadComplete();
                }
            });
        }
    }

    private void download() throws IOException, ServerException {
        File parent = tempFile.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        synchronized (this) {
            if (cancelled) {
                return;
            }
            connection = conn;
        }
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int status = conn.getResponseCode();
            if (status >= 400) {
                throw new ServerException("HTTP " + status + " for " + url);
            }
            long total = conn.getContentLengthLong();
            long current = 0;
            // Each download is written from its first byte with no Range header, while
            // PRDownloader can resume a partly downloaded file.
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (isCancelled()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    current += n;
                    Progress progress = new Progress(current, total);
                    post(() -> {
                        if (onProgressListener != null && !isCancelled()) {
                            onProgressListener.onProgress(progress);
                        }
                    });
                }
            }
        } finally {
            conn.disconnect();
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /** An HTTP status of 400 or more. */
    private static final class ServerException extends Exception {

        private static final long serialVersionUID = 1L;

        ServerException(String message) {
            super(message);
        }
    }
}
