/*
 * Queues ITaskController tasks and runs them in order from one single-thread worker. addTask
 * lazily creates the executor and queue, then submits a DoTask loop only when none is running. The
 * loop takes the next task only while isAvailable allows it, judged by the active count that tasks
 * raise and lower through started and completed, and it exits once the queue is empty. Shared
 * fields are guarded by the instance lock. stop clears the queue, cancels the last task taken,
 * shuts the worker down and resets the counters.
 */
package com.garvelio.poohar.scan.download.mgr;

import com.garvelio.poohar.scan.task.ITaskController;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class TaskManager {

    /**
     * isAvailable compares with <=, so a task is taken while the active count is 0 or 1.
     */
    private final int MAX_TASK_NUMBER = 1;

    private ExecutorService executorService;
    private LinkedList<ITaskController> tasks;

    private ITaskController taskController;

    private int activeTaskNumber;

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

        // isRunning ensures only one DoTask loop is submitted at a time; a loop that empties the
        // queue clears it so the next addTask starts a new one.
        if (!isRunning && !executorService.isShutdown()) {
            isRunning = true;
            executorService.submit(new DoTask());
        }
    }

    private class DoTask implements Runnable {

        @Override
        public void run() {
            // When isAvailable is false, nothing is taken and the loop re-checks until completed
            // lowers the count.
            while (true) {
                ITaskController next = null;
                synchronized (TaskManager.this) {
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    if (tasks == null || tasks.isEmpty()) {
                        isRunning = false;
                        return;
                    }
                    if (isAvailable()) {
                        next = tasks.poll();
                        taskController = next;
                    }
                }
                // executeAction runs outside the lock, so the task's own started and completed
                // calls are not blocked by this loop.
                if (next != null) {
                    next.executeAction();
                }
            }
        }
    }

    public synchronized void started() {
        activeTaskNumber++;
    }

    public synchronized void completed() {
        activeTaskNumber--;
    }

    /*
                 判断是否允许指定操作
         */
    private Boolean isAvailable() {
        // 超过一定数量，不允许
        if (activeTaskNumber <= MAX_TASK_NUMBER) {
            return true;
        }
        return false;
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
            // shutdownNow interrupts the worker, which sees isInterrupted on its next pass and
            // returns.
            executorService.shutdownNow();
            executorService = null;
        }

        // Reset so a later addTask starts from no active tasks and submits a new worker, even if
        // cancelled tasks still call completed().
        activeTaskNumber = 0;
        isRunning = false;
    }
}
