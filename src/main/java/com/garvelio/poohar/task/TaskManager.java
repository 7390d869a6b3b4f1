package com.garvelio.poohar.task;

import com.garvelio.poohar.scan.task.ITaskController;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs queued ITaskController jobs one at a time on a single background thread. stop() drops
 * pending jobs, cancels the running one and shuts the thread down; the next addTask creates a new
 * executor.
 */
public class TaskManager {

    private LinkedList<ITaskController> tasks;

    private int activeTaskNumber;

    private final int MAX_TASK_NUMBER = 1;

    private ExecutorService executorService;

    private ITaskController taskController;

    private volatile boolean isRunning;

    public synchronized void addTask(ITaskController task) {
	if (executorService == null) {
	    executorService = Executors.newSingleThreadExecutor();
	}

	if (tasks == null) {
	    tasks = new LinkedList<ITaskController>();
	}

	try {
	    tasks.offer(task);
	} catch (RejectedExecutionException e) {
	    e.printStackTrace();
	}

	// A new worker is submitted only when none is draining the queue; otherwise the running loop
	// takes up the new task.
	if (!isRunning && !executorService.isShutdown()) {
	    executorService.submit(new DoTask());
	}
    }

    private Boolean isAvailable() {
	// With MAX_TASK_NUMBER 1, work may start while activeTaskNumber is 0 or 1.
	return activeTaskNumber <= MAX_TASK_NUMBER ? true : false;
    }

    private synchronized boolean continueDraining() {
	if (tasks == null || tasks.isEmpty()) {
	    isRunning = false;
	    return false;
	}
	return true;
    }

    private synchronized ITaskController pollTask() {
	taskController = tasks == null ? null : tasks.poll();
	return taskController;
    }

    public synchronized void stop() {
	if (tasks != null) {
	    tasks.clear();
	    tasks = null;
	}

	if (taskController != null) {
	    taskController.cancel();
	    taskController = null;
	}

	if (executorService != null && !executorService.isShutdown()) {
	    executorService.shutdownNow();
	    executorService = null;
	}

	activeTaskNumber = 0;
    }

    private class DoTask implements Runnable {

	public void run() {
	    isRunning = true;
	    try {
		// Drains the queue in order; each task runs to completion before the next is polled.
		while (continueDraining()) {
		    if (isAvailable()) {
			ITaskController current = pollTask();
			if (current != null) {
			    activeTaskNumber++;
			    current.executeAction();
			    activeTaskNumber--;
			}
		    }
		}
	    } finally {
		isRunning = false;
	    }
	}

    }
}
