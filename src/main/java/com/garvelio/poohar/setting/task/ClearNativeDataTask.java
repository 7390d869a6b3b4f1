/*
 * Wipes locally stored data and switches to a newly chosen database. The background step empties
 * the AroDao and SnapshotDao tables and deletes the snapshot and ARO folders. The UI-thread step
 * then saves the chosen database, flags the change, turns mobile GPS off, clears the stored
 * location and calls restart on the application. setApplication must be called before execute,
 * because it supplies the context, SettingInfo and application that both steps use.
 */
package com.garvelio.poohar.setting.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garvelio.poohar.application.AppApplication;
import com.garvelio.poohar.dao.AroDao;
import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.SettingInfo;
import com.garvelio.poohar.entity.UserInfo;
import com.garvelio.poohar.global.AppConstants;
import com.garvelio.poohar.util.FileUtil;

public class ClearNativeDataTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    private String selectedDataBase;

    private SettingInfo settingInfo;

    private AppApplication application;

    /**
     * Derives the context and SettingInfo from the application; calling execute without this first
     * leaves doInBackground with a null context.
     */
    public void setApplication(AppApplication application) {
        this.application = application;
        context = application.getApplicationContext();
        settingInfo = new SettingInfo(context);
    }

    public void setSelectedDataBase(String selectedDataBase) {
        this.selectedDataBase = selectedDataBase;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        AroDao.getInstance(context).deleteAll();
        SnapshotDao.getInstance(context).deleteAll();

        FileUtil.deleteFold(AppConstants.SNAPSHOT_DIR);
        FileUtil.deleteFold(AppConstants.ARO_DIR);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Runs only after doInBackground has finished, so the new database is saved once the old
        // rows and folders are gone.
        settingInfo.saveDataBase(selectedDataBase);

        // 切换数据库后，定位状态改手动
        settingInfo.setIsChangeDB(true);
        settingInfo.setMobileGps(false);

        // 切换数据库后，清除用户基本信息中的位置信息
        UserInfo userInfo = new UserInfo(context);
        userInfo.clearLocation();

        application.restart();
    }
}
