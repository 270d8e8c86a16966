/*
 * Receives int progress values, a completion signal, or an error message.
 */
package com.example.localuploadarchive;

public interface UnzipProgressListener {
    void onProgress(int progress);
    void onDone();
    void onError(String message);
}
