// Stand-in for PRDownloader: why a download failed, a server error (HTTP status >= 400) or a
// connection error (an I/O failure), with a message; not the real library.
package com.downloader;

public class Error {

    private final boolean serverError;
    private final boolean connectionError;
    private final String message;

    public Error(boolean serverError, boolean connectionError, String message) {
        this.serverError = serverError;
        this.connectionError = connectionError;
        this.message = message;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return connectionError;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "Error(" + (serverError ? "server" : connectionError ? "connection" : "other") + ": " + message + ")";
    }
}
