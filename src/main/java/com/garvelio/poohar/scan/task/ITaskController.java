/*
 * Lets a task be started with executeAction and stopped with cancel.
 */
package com.garvelio.poohar.scan.task;

public interface ITaskController {
	void cancel();
	void executeAction();
}
