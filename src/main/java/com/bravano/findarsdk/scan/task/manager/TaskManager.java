/*
 * Runs queued ITaskController jobs one at a time on a single-thread executor that is created when
 * first needed. addTask appends a job to a linked queue and, when no drain loop is running,
 * submits a DoTask runnable. DoTask polls jobs and calls executeAction on its own thread, so each
 * job finishes before the next one starts. The queue, the current job and the isRunning flag are
 * shared between the calling threads and the worker thread. stop empties the queue, cancels the
 * current job and shuts the executor down, and a later addTask builds both again.
 */
package com.bravano.findarsdk.scan.task.manager;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class TaskManager {

    /**
     * 工作队列
     */
    private LinkedList<ITaskController> tasks;

    /**
     * 当前执行的工作
     */
    private ITaskController taskController;

    private ExecutorService executorService;

    //单线程执行
    private final int MAX_TASK_NUMBER = 1;

    /**
     * 正在执行的工作数量
     */
    private int activeTaskNumber;

    /**
     * 线程是否在运行
     */
    private boolean isRunning;

    /**
     * 添加并且开始执行工作
     *
     * @param task
     */
    public void addTask(ITaskController task) {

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

        // Only one drain loop is submitted at a time, and a loop that is already running picks the
        // new job up from the shared queue.
        if (!isRunning && !executorService.isShutdown()) {
            executorService.submit(new DoTask());
        }
    }

    /**
     * 开启任务数自增
     */
    public void started() {

        activeTaskNumber++;
    }

    /**
     * 完成任务时 任务数自减
     */
    public void completed() {

        activeTaskNumber--;
    }

    /**
     * 任务队列是否可执行工作
     *
     * @return
     */
    private Boolean isAvailable() {

        // With MAX_TASK_NUMBER at 1, jobs are taken while the counter is 0 or 1; started and
        // completed move it up and down.
        return activeTaskNumber <= MAX_TASK_NUMBER ? true : false;
    }

    /**
     * 执行任务的线程
     */
    private class DoTask implements Runnable {

        public void run() {

            isRunning = true;

            // The local reference keeps the loop on the same list after stop sets the field to
            // null; stop clears that list first, so the loop ends at its empty check.
            LinkedList<ITaskController> queue = tasks;

            while (queue != null && !queue.isEmpty() && !Thread.currentThread().isInterrupted()) {

                if (isAvailable()) {

                    ITaskController next = queue.poll();

                    if (next == null) {
                        break;
                    }

                    taskController = next;

                    next.executeAction();
                }
            }

            isRunning = false;
        }
    }

    public void stop() {

        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }

        if (taskController != null) {

            taskController.cancel();
            taskController = null;
        }

        if (executorService != null && !executorService.isShutdown()) {

            // shutdownNow interrupts the worker thread, and the loop checks for that interrupt
            // before each poll.
            executorService.shutdownNow();
            executorService = null;
        }

        activeTaskNumber = 0;
    }
}
