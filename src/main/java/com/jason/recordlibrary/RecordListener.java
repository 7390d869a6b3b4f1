/*
 * Callback pair for a recording that either completes with a file path or is cancelled.
 */
package com.jason.recordlibrary;

public interface RecordListener {
    void onComplete(String filePath);

    void onCancel();
}
