/*
 * Callback that receives the path of a captured photo on success.
 */
package com.bravano.findarsdk.scan.task.callback;

public interface TakePhotoCallback {

    /**
     * 成功
     */
    public abstract void onSuccess(String path);

}
