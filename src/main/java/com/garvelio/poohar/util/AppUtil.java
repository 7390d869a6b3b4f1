/*
 * Answers questions about this app's place among running processes and tasks by asking the
 * ActivityManager system service on each call; nothing is cached or shared between the methods.
 * isAppOnForeground scans running processes for one named like the package, while isAppRunning and
 * getCurrentActivityName read the running-task list and look at each task's top activity.
 */
package com.garvelio.poohar.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class AppUtil {

  /**
   *app是否在前台
   ** @param context 应用Context
   ** @return true-前台 false-后台
   */
  public static boolean isAppOnForeground(Context context) {
    ActivityManager am = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    String packageName = context.getPackageName();
    List<RunningAppProcessInfo> appProcesses = am
        .getRunningAppProcesses();
    // With no process list there is nothing to match, so the app is reported as not in the
    // foreground.
    if (appProcesses == null)
      return false;
    for (RunningAppProcessInfo appProcess : appProcesses) {
      // The name of the process that this object is associated with.
      if (appProcess.processName.equals(packageName)
          && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
        return true;
      }
    }
    return false;
  }

  /**
   * 判断app是否在运行（包括后台）
   ** @param context 应用Context
   ** @param pageName 包名
   ** @return true-运行中 false-未运行
   */
  public static boolean isAppRunning(Context context, String pageName) {
    ActivityManager am = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    // Only the first 100 tasks are checked, and only by the package of each task's top activity,
    // so a package running deeper in a task is not found.
    List<RunningTaskInfo> list = am.getRunningTasks(100);
    for (RunningTaskInfo info : list) {
      if (info.topActivity.getPackageName().equals(pageName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * 获取当前页面的名字（全名）
   ** @param context 应用Context
   */
  public static String getCurrentActivityName(Context context) {
      ActivityManager activityManager = (ActivityManager) (context
              .getSystemService(android.content.Context.ACTIVITY_SERVICE));
      List<RunningTaskInfo> runningTaskInfos = activityManager
              .getRunningTasks(1);
      // Expects at least one running task; the first entry's top activity gives the full class
      // name returned.
      ComponentName componentName = runningTaskInfos.get(0).topActivity;
      String topActivityName = componentName.getClassName();
      return topActivityName;
  }
}
