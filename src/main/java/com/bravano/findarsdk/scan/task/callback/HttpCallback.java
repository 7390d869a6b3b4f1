/*
 * Callbacks for an asynchronous result: a success value, an error message with a code, or
 * progress.
 */
package com.bravano.findarsdk.scan.task.callback;

public interface HttpCallback<T> {
	public void onSuccess(T t);
	public void onError(String msg,int errorCode);
	public void onProgress(int total);
}
