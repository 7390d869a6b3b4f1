package com.bravano.findarsdk.scan.task.manager;

/**
 * 任务模型
 */
public interface ITaskController {

    /**
     * 取消工作
     */
    public void cancel();

    /**
     * 启动工作
     */
    public void executeAction();

}
