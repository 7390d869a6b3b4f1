/*
 * Turns a content-load error code into one titled message dialog on the given activity.
 * setActivity has to run before showDialog, since show reads every string through that activity.
 * The dialog field is the only state: show builds a dialog only while it is null, and the dismiss
 * listener sets it back to null. So an error that arrives while one dialog is up is dropped, not
 * stacked.
 */
package com.garvelio.poohar.history.detail;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;

import com.garvelio.poohar.R;
import com.garvelio.poohar.util.DialogUtil;

/**
 * The history detail screens' dialogs for the error codes of a content load, as ScanDialogSession
 * maps them: at most one dialog at a time; codes not listed (0 among them) show nothing.
 */
public final class HistoryDialogSession {
    /**
     * Source of every string and owner of the dialog; null until setActivity is called.
     */
    private Activity activity;
    /**
     * The dialog on screen, or null when none is; this is the guard against showing two at once.
     */
    private Dialog dialog;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Several codes share one dialog: 17, 18, 26 and 30 all end in show(IO_EXCEPTION_TITLE,
     * IO_EXCEPTION_DESC), so, for example, a 26 and an 18 look the same to the user.
     */
    public void showDialog(int messageCode) {
        switch (messageCode) {
            case 17:
            case 18:
            case 26:
            case 30:
                show(R.string.IO_EXCEPTION_TITLE, R.string.IO_EXCEPTION_DESC);
                break;
            case 19:
                show(R.string.DOWNLOAD_ERROR_SDCARD_SPACE_LACK_TITLE, R.string.DOWNLOAD_ERROR_SDCARD_SPACE_LACK_DESC);
                break;
            case 21:
                show(R.string.NO_NETWORK_CONNECTION_TITLE, R.string.NO_NETWORK_CONNECTION_DESC);
                break;
            case 22:
                show(R.string.DOWNLOAD_ERROR_BLANK_URL_TITLE, R.string.DOWNLOAD_ERROR_BLANK_URL_DESC);
                break;
            case 27:
                show(R.string.UNZIP_FILE_FAILURE_TILE, R.string.UNZIP_FILE_FAILURE_DESC);
                break;
            case 28:
                show(R.string.NO_OBJ_FILE_FAILURE_TILE, R.string.NO_OBJ_FILE_FAILURE_DESC);
                break;
            case 29:
                show(R.string.FAILED_LOADING_3D_CONTENT_TILE, R.string.FAILED_LOADING_3D_CONTENT_DESC);
                break;
            default:
                break;
        }
    }

    private void show(int titleId, int messageId) {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(activity, activity.getString(titleId),
                    activity.getString(messageId), activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // Dismissing here fires the dismiss listener below, which is what
                            // clears the field.
                            d.dismiss();
                        }
                    }, Color.WHITE);
            // OK and back both end here, so the next load error can show its dialog
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    dialog = null;
                }
            });
            // Taps outside the dialog leave it open.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }
}
