/*
 * Queues ITaskController jobs and runs them one at a time on a single background thread. addTask
 * enqueues a job and submits a drain loop if none is running. The loop polls under the manager's
 * lock, calls executeAction outside it, and ends when the queue is empty, so the next addTask
 * starts a new loop. stop clears the queue, cancels the current task and shuts the executor down;
 * a later addTask then creates a fresh executor.
 */
package com.garvelio.poohar.task;

import com.garvelio.poohar.scan.task.ITaskController;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class TaskManager {

    private LinkedList<ITaskController> tasks;

    private int activeTaskNumber;

    private final int MAX_TASK_NUMBER = 1;

    private ExecutorService executorService;

    private ITaskController taskController;

    private boolean isRunning;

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

	// isRunning stops a second loop from being submitted while one is draining. The loop resets it
	// under this same lock when it finds the queue empty, so a task added just after that still
	// gets a loop.
	if (!isRunning && !executorService.isShutdown()) {
	    isRunning = true;
	    executorService.submit(new DoTask());
	}
    }

    private Boolean isAvailable() {
	// Returns true while activeTaskNumber is at most MAX_TASK_NUMBER; for example, 0 and 1 pass
	// and 2 fails.
	return activeTaskNumber <= MAX_TASK_NUMBER ? true : false;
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
	    // shutdownNow interrupts the worker thread, and the loop checks that flag at its next pass
	    // and returns before polling again.
	    executorService.shutdownNow();
	    executorService = null;
	}

	activeTaskNumber = 0;
	isRunning = false;
    }

    private class DoTask implements Runnable {

	public void run() {
	    while (true) {
		ITaskController current = null;
		synchronized (TaskManager.this) {
		    if (Thread.currentThread().isInterrupted()) {
			return;
		    }
		    if (tasks == null || tasks.isEmpty()) {
			isRunning = false;
			return;
		    }
		    if (isAvailable()) {
			current = tasks.poll();
			taskController = current;
		    }
		}
		// executeAction runs outside the lock, so addTask and stop are not blocked while a task is
		// working.
		if (current != null) {
		    activeTaskNumber++;
		    current.executeAction();
		    activeTaskNumber--;
		}
	    }
	}

    }
}
