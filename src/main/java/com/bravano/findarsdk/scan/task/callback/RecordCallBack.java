/*
 * Listener for a recording session: start, output file, elapsed-time progress, start failure and
 * time-out.
 */
package com.bravano.findarsdk.scan.task.callback;

import java.io.File;

public interface RecordCallBack {
	
	public void onRecorderStarted();
	
	public void onRecorderPath(File file);
	
	public void onRecorderProgress(long time);

	public void onStartRecorderError();
	
	public void onRecordTimeOut();
	
}
