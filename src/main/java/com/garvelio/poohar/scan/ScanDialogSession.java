/*
 * Shows the scan screen's modal error, confirmation and location prompts on a ScanActivity, and
 * decides what happens when each is answered. The outcome is one of: just closing, returning to
 * scan mode through enterScanMode, retrying a load, opening an external intent, or ending the
 * process with System.exit. Everything hinges on the single dialog field: each show method builds
 * a dialog only while that field is null, and each button handler, and each Back handler that
 * consumes the key, dismisses it and resets the field to null. So at most one dialog is held at a
 * time, and a request made while one is showing is dropped. showDialog maps an integer code to a
 * private show method and showToast maps a similar code to a centred toast, while the remaining
 * public methods are called directly. setActivity must come first, and the location prompts branch
 * on Google Play services availability.
 */
package com.garvelio.poohar.scan;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.garvelio.poohar.R;
import com.garvelio.poohar.util.DialogUtil;
import com.garvelio.poohar.util.NetworkUtil;
import com.garvelio.poohar.util.StatiaUtil;

import java.util.Locale;

/**
 * Keeps no state between calls other than the two fields below. Instances rely on the default
 * constructor and are wired to their screen only through setActivity.
 */
public final class ScanDialogSession {
    /**
     * Host screen, used as the Context for every dialog, string lookup, toast and intent, and as
     * the target of the enterScanMode, exitContentMode and startLoadAroTask calls. It stays null
     * until setActivity runs, so any show method that builds a dialog fails with a
     * NullPointerException at its first getString if called earlier.
     */
    private ScanActivity activity;
    /**
     * The one slot for the dialog currently on screen; null means none is open. Every show method
     * that uses it builds a new dialog only while it is null. Every handler sets it back to null
     * after dismissing, which is what lets the next dialog appear. If it stayed non-null after a
     * dismiss, every later show call would silently do nothing.
     */
    private Dialog dialog;

    /**
     * Must precede any show or toast call. The anonymous listeners read this field at the moment
     * they fire rather than capturing a copy. So replacing the activity while a dialog is open
     * makes that dialog's buttons act on the new activity.
     */
    public void setActivity(ScanActivity activity) {
        this.activity = activity;
    }

    /**
     * Dispatches a numeric status to one private dialog, and several codes share a dialog. For
     * example, -4, -2 and -1 all open showServiceNotAvailable; -3 and 12 both open
     * showNoNetworkNotExit; 14 and 24 both open showGetVideoUrlError. A code with no case, such as
     * 0, 2 or 31, shows nothing. Trace: showDialog(11) reaches showNoNetworkExit, whose button and
     * Back both end the process.
     */
    public void showDialog(int messageCode) {
        switch (messageCode) {
            // The codes -8 through -1 are the same set showToast turns into text, and each dialog
            // here uses the DESC string that showToast picks for that code.
            case -8:
                showTimeOut();
                break;
            case -7:
                showTimestampOutOfRange();
                break;
            case -6:
                showUpdateSdk();
                break;
            case -5:
                showBadFrameQuality();
                break;
            case -4:
            case -2:
            case -1:
                showServiceNotAvailable();
                break;
            case -3:
                showNoNetworkNotExit();
                break;
            // These five codes all reach the dialog that terminates the process, rather than one
            // that returns to scanning.
            case 1:
            case 3:
            case 4:
            case 7:
            case 10:
                showExitDialog();
                break;
            // Code 11 reaches a dialog whose button and Back both exit the process. Code 12, like
            // -3, reaches one that only closes.
            case 11:
                showNoNetworkExit();
                break;
            case 12:
                showNoNetworkNotExit();
                break;
            case 14:
            case 24:
                showGetVideoUrlError();
                break;
            case 17:
                showSDCardError();
                break;
            case 18:
                showDownloadVideoFail();
                break;
            case 19:
                showSDCardSpaceLackError();
                break;
            case 21:
                showDownloadVideoNoNetwork();
                break;
            case 22:
                showDownloadVideoBlankUrl();
                break;
            case 25:
                showPlayVideoError();
                break;
            case 26:
                showSDCardNotExistsError();
                break;
            case 27:
                showUnzipFileFailure();
                break;
            case 28:
                showNoObjFileFailure();
                break;
            case 29:
                showFailedLoading3dContent();
                break;
            case 30:
                showIOException();
                break;
            // Unmapped codes change nothing: no dialog, no toast, and the dialog field is left as
            // it was.
            default:
                break;
        }
    }

    /**
     * Terminating dialog for codes 1, 3, 4, 7 and 10. It uses the same IO_EXCEPTION title and text
     * as showIOException, but ends the process instead of returning to scan mode. If another
     * dialog from this session is already open, the request is dropped and no exit happens.
     */
    private void showExitDialog() {
        // Single-dialog guard: while any other dialog is showing, this request is discarded, not
        // queued.
        if (dialog == null) {
            // The arguments passed are the context, title, message, the one button's label, that
            // button's listener, and Color.WHITE.
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity
                            .getString(R.string.IO_EXCEPTION_TITLE),
                    activity.getString(R.string.IO_EXCEPTION_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // System.exit(0) stops the whole process, not just this activity, so
                            // nothing after it in the click handler or the activity runs.
                            System.exit(0);
                        }
                    }, Color.WHITE);
            // Attaching a key listener lets the session replace the dialog's default Back
            // behaviour. Returning true consumes the key, so Back ends the process instead of
            // merely cancelling the dialog.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    // Only the Back key is handled; every other key returns false and keeps its
                    // usual dialog behaviour. There is no key-action check, so the first Back
                    // event delivered, the key-down, triggers the exit.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        // Back exits with status 1 while the OK button exits with 0, so the two
                        // ways out differ in exit status.
                        System.exit(1);
                        result = true;
                    }
                    return result;
                }
            });
            // show() runs only after both listeners are attached, so the button and Back behave as
            // set up from the moment the dialog appears.
            dialog.show();
        }
    }

    /**
     * Code 18. OK retries when NetworkUtil.isConnected reports a connection, and otherwise swaps
     * this dialog for the no-network download dialog. Back gives up on the retry and resumes
     * scanning.
     */
    private void showDownloadVideoFail() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity
                            .getString(R.string.IO_EXCEPTION_TITLE),
                    activity.getString(R.string.IO_EXCEPTION_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // The field was reset just above, which is required here:
                            // showDownloadVideoNoNetwork checks dialog == null. With the old
                            // reference still set, the offline branch would show nothing and the
                            // user would be left with no dialog at all.
                            if (NetworkUtil.isConnected(activity)) {
                                // Connected case: the load task is started again and no dialog
                                // remains open.
                                activity.startLoadAroTask();
                            } else {
                                showDownloadVideoNoNetwork();
                            }
                        }
                    }, Color.WHITE);
            // Back never retries; it abandons the download path and returns the activity to scan
            // mode.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code 21, also reached from the OK button of showDownloadVideoFail and from its own OK
     * button. While offline, each OK tap dismisses this dialog and at once builds a fresh one. The
     * prompt therefore repeats until a connection exists, when startLoadAroTask runs, or until
     * Back is pressed, when scan mode resumes. Trace: offline, OK leads to isConnected false,
     * field null, new dialog; online, OK leads to startLoadAroTask.
     */
    private void showDownloadVideoNoNetwork() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity
                            .getString(R.string.NO_NETWORK_CONNECTION_TITLE),
                    activity.getString(R.string.NO_NETWORK_CONNECTION_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // Checked at tap time, so a connection that returned while the dialog
                            // was open is picked up immediately.
                            if (NetworkUtil.isConnected(activity)) {
                                activity.startLoadAroTask();
                            } else {
                                // Each repeat is a new dialog built after the old one is gone, and
                                // this call returns right after show(). Repeated taps therefore do
                                // not deepen the call stack.
                                showDownloadVideoNoNetwork();
                            }
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        // Back leaves the download flow regardless of connectivity and returns to
                        // scanning.
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Codes -3 and 12. Both OK and Back only close the dialog and leave the activity in whatever
     * mode it was in. Most other error dialogs here call enterScanMode instead.
     */
    private void showNoNetworkNotExit() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity
                            .getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_TITLE),
                    activity.getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                        }
                    }, Color.WHITE);
            // Consuming Back here keeps the event from reaching the dialog's own handling once the
            // slot has been cleared.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code 11. It passes null as the title, so the dialog carries only the INIT_ERROR_NO_NETWORK
     * message and a CONFIRM button; how a null title is laid out is up to DialogUtil.
     */
    private void showNoNetworkExit() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(activity, null,
                    activity.getString(R.string.INIT_ERROR_NO_NETWORK),
                    activity.getString(R.string.CONFIRM),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // Unlike showExitDialog, which uses 0 for its button, both ways out of
                            // this dialog exit with status 1.
                            System.exit(1);
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        // Back cannot be used to stay in the app; it terminates just as the button
                        // does.
                        System.exit(1);
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Codes 14 and 24. It shows the same DOWNLOAD_ERROR_BLANK_URL strings as
     * showDownloadVideoBlankUrl and behaves the same way: OK and Back both close the dialog and
     * call activity.enterScanMode().
     */
    private void showGetVideoUrlError() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity
                            .getString(R.string.DOWNLOAD_ERROR_BLANK_URL_TITLE),
                    activity.getString(R.string.DOWNLOAD_ERROR_BLANK_URL_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // The slot is already empty when control passes to the activity, so a
                            // dialog requested from there can still be shown.
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        // Back is handled like OK, so every way out of this dialog ends in scan
                        // mode.
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code 22. It is identical in strings and behaviour to the dialog for codes 14 and 24, but
     * kept as its own entry point in the dispatch.
     */
    private void showDownloadVideoBlankUrl() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity
                            .getString(R.string.DOWNLOAD_ERROR_BLANK_URL_TITLE),
                    activity.getString(R.string.DOWNLOAD_ERROR_BLANK_URL_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code 17. It shows the generic IO_EXCEPTION title and text and then resumes scanning.
     * showSDCardNotExistsError (code 26) shows the same strings but exits the process, so the text
     * alone does not tell the user which outcome to expect.
     */
    private void showSDCardError() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity
                            .getString(R.string.IO_EXCEPTION_TITLE),
                    activity.getString(R.string.IO_EXCEPTION_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code 19. Both OK and Back close the dialog and return to scan mode; nothing here frees
     * storage or retries the download.
     */
    private void showSDCardSpaceLackError() {
        if (dialog == null) {
            dialog = DialogUtil
                    .createMessageDialog(
                            activity,
                            activity
                                    .getString(R.string.DOWNLOAD_ERROR_SDCARD_SPACE_LACK_TITLE),
                            activity.getString(R.string.DOWNLOAD_ERROR_SDCARD_SPACE_LACK_DESC),
                            activity.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (ScanDialogSession.this.dialog != null) {
                                        ScanDialogSession.this.dialog.dismiss();
                                        ScanDialogSession.this.dialog = null;
                                    }
                                    activity.enterScanMode();
                                }
                            }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Codes -4, -2 and -1 all land here. Both ways out only close the dialog and do not call back
     * into the activity.
     */
    private void showServiceNotAvailable() {
        if (dialog == null) {
            dialog = DialogUtil
                    .createMessageDialog(
                            activity,
                            activity
                                    .getString(R.string.UPDATE_ERROR_SERVICE_NOT_AVAILABLE_TITLE),
                            activity.getString(R.string.UPDATE_ERROR_SERVICE_NOT_AVAILABLE_DESC),
                            activity.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (ScanDialogSession.this.dialog != null) {
                                        ScanDialogSession.this.dialog.dismiss();
                                        ScanDialogSession.this.dialog = null;
                                    }
                                }
                            }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code -8. showToast suppresses this same timeout text when the locale string is the
     * simplified-Chinese language code, but this dialog has no such check and appears in every
     * locale.
     */
    private void showTimeOut() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity.getString(R.string.UPDATE_ERROR_REQUEST_TIMEOUT_TITLE),
                    activity.getString(R.string.UPDATE_ERROR_REQUEST_TIMEOUT_DESC),
                    activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                        }
                    }, Color.WHITE);
            // Back only dismisses and consumes the key. The activity is not told the dialog
            // closed, so it keeps whatever mode it had.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code -6. It only closes on OK or Back and takes no further action, such as opening an
     * update.
     */
    private void showUpdateSdk() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity.getString(R.string.UPDATE_ERROR_UPDATE_SDK_TITLE),
                    activity.getString(R.string.UPDATE_ERROR_UPDATE_SDK_DESC),
                    activity.getString(R.string.ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code -7. It only closes, like the other dialogs for negative codes.
     */
    private void showTimestampOutOfRange() {
        if (dialog == null) {
            dialog = DialogUtil
                    .createMessageDialog(
                            activity,
                            activity
                                    .getString(R.string.UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE_TITLE),
                            activity.getString(R.string.UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE_DESC),
                            activity.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (ScanDialogSession.this.dialog != null) {
                                        ScanDialogSession.this.dialog.dismiss();
                                        ScanDialogSession.this.dialog = null;
                                    }
                                }
                            }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code -5. It only closes; the activity stays in its current mode, so scanning is neither
     * restarted nor stopped from here.
     */
    private void showBadFrameQuality() {
        if (dialog == null) {
            dialog = DialogUtil
                    .createMessageDialog(
                            activity,
                            activity.getString(R.string.UPDATE_ERROR_BAD_FRAME_QUALITY_TITLE),
                            activity.getString(R.string.UPDATE_ERROR_BAD_FRAME_QUALITY_DESC),
                            activity.getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (ScanDialogSession.this.dialog != null) {
                                        ScanDialogSession.this.dialog.dismiss();
                                        ScanDialogSession.this.dialog = null;
                                    }
                                }
                            }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code 25. OK and Back both close the dialog and hand control back to scan mode.
     */
    private void showPlayVideoError() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity.getString(R.string.PLAY_VIDEO_ERROR_TITLE),
                    activity.getString(R.string.PLAY_VIDEO_ERROR_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();

        }
    }

    /**
     * Code 26. The button and Back both exit with status 0. showExitDialog, by contrast, uses
     * status 1 for Back.
     */
    private void showSDCardNotExistsError() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity
                            .getString(R.string.IO_EXCEPTION_TITLE),
                    activity.getString(R.string.IO_EXCEPTION_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            System.exit(0);
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        System.exit(0);
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code 28, and also callable directly because it is public. It shares the single slot, so a
     * direct call shows nothing while any other dialog from this session is open.
     */
    public void showNoObjFileFailure() {

        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity.getString(R.string.NO_OBJ_FILE_FAILURE_TILE),
                    activity.getString(R.string.NO_OBJ_FILE_FAILURE_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // After the dialog closes, scan mode resumes with no retry of the
                            // failed content.
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code 27, public as well. Like every dialog here, it is skipped entirely if another one is
     * already open.
     */
    public void showUnzipFileFailure() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity.getString(R.string.UNZIP_FILE_FAILURE_TILE),
                    activity.getString(R.string.UNZIP_FILE_FAILURE_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code 29. OK and Back both clear the slot and call activity.enterScanMode().
     */
    private void showFailedLoading3dContent() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity.getString(R.string.FAILED_LOADING_3D_CONTENT_TILE),
                    activity.getString(R.string.FAILED_LOADING_3D_CONTENT_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Code 30, and public for direct calls. It uses the same strings as showExitDialog but returns
     * to scanning instead of ending the process.
     */
    public void showIOException() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(
                    activity,
                    activity.getString(R.string.IO_EXCEPTION_TITLE),
                    activity.getString(R.string.IO_EXCEPTION_DESC),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Not reachable through showDialog; callers invoke it directly. OK and Back both call
     * exitContentMode(false) and then enterScanMode, in that order, so content mode is left before
     * scanning restarts.
     */
    public void showPlaySoundErrorDialog() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(activity, null,
                    activity.getString(R.string.playsound_error),
                    activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // Runs only after the slot is cleared, so anything these two calls
                            // trigger can open a new dialog through this session.
                            activity.exitContentMode(false);
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean result = false;
                    // This is the only Back handler here that also checks the action. The key-down
                    // is not consumed and falls through, and the dismiss, mode switch and
                    // consumption happen on the key-up.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.exitContentMode(false);
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }

    /**
     * Asks whether to open linkAddress outside the app. Yes opens it with an ACTION_VIEW intent
     * and does not call enterScanMode; No and Back both return to scan mode.
     */
    public void showWebLinkDialog(final String linkAddress, String snsMessage) {
        if (dialog == null) {
            dialog = DialogUtil.createConfirmDialog(
                    activity,
                    null,
                    activity.getString(R.string.scan_weblink),
                    activity.getString(R.string.yes),
                    activity.getString(R.string.no), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // The try covers both the rewrite check and the first startActivity.
                            // Any exception, for example ActivityNotFoundException when nothing
                            // handles the Uri, drops to the catch.
                            try {

                                String link = linkAddress;
                                if (StatiaUtil.isErrorActiBook(link)) {
                                    link = "https://" + link;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(link));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://" + linkAddress));
                                activity.startActivity(intent);
                            }
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // No returns to scanning, while Yes leaves the activity in its current
                            // mode as the external viewer opens.
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);

            // Back is treated like No: the slot is cleared and scan mode resumes.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            // Touches outside the dialog do not dismiss it, so it closes only through Yes, No or
            // Back, each of which clears the slot.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Same prompt and link handling as showWebLinkDialog, with two differences. Yes calls
     * activity.exitContentMode(false) before opening the link, and No and Back only close the
     * dialog without calling enterScanMode.
     */
    public void showWebLinkNotExitAroDialog(final String linkAddress,
            String snsMessage) {
        if (dialog == null) {
            dialog = DialogUtil.createConfirmDialog(
                    activity,
                    null,
                    activity.getString(R.string.scan_weblink),
                    activity.getString(R.string.yes),
                    activity.getString(R.string.no), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs before the slot is cleared and before the intent is sent, so
                            // content mode is already left when the viewing activity starts.
                            activity.exitContentMode(false);
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            try {

                                String link = linkAddress;
                                // Same rewrite rule as in showWebLinkDialog: the scheme is added
                                // only when StatiaUtil.isErrorActiBook returns true.
                                if (StatiaUtil.isErrorActiBook(link)) {
                                    link = "https://" + link;
                                }
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(link));
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                // The second attempt is not guarded, so an exception here leaves
                                // onClick after the dialog has already been dismissed.
                                intent.setData(Uri.parse("https://" + linkAddress));
                                activity.startActivity(intent);
                            }

                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // No just closes the prompt; the activity keeps its current mode.
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                        }
                    }, Color.WHITE);

            // Back matches the No button here: it only clears the slot, with no mode change.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        result = true;
                    }
                    return result;
                }
            });
            // Outside touches are ignored, so the slot can only be freed by the two buttons or
            // Back.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Yes hands linkAddress to StatiaUtil.openActiBook when
     * StatiaUtil.isActiBookInstalled(activity) is true, and otherwise calls
     * StatiaUtil.openGooglePlay(activity), which is not given the link. No and Back return to scan
     * mode.
     */
    public void showActiBookDialog(final String linkAddress, String snsMessage) {
        if (dialog == null) {
            dialog = DialogUtil.createConfirmDialog(
                    activity,
                    null,
                    activity.getString(R.string.scan_actibook),
                    activity.getString(R.string.yes),
                    activity.getString(R.string.no), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // The check runs at tap time, after the dialog is gone.
                            if (StatiaUtil.isActiBookInstalled(activity)) {
                                StatiaUtil.openActiBook(activity, linkAddress);
                            } else {
                                StatiaUtil.openGooglePlay(activity);
                            }
                        }
                    }, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // Declining resumes scanning; accepting leaves the mode to whatever
                            // the opened app or store page does.
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            // Outside touches cannot close this dialog; one of its buttons or Back must be used.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Picks the location prompt by Play services availability. Any status other than
     * ConnectionResult.SUCCESS, such as a missing, disabled or outdated service, gets the confirm
     * dialog that opens the system settings. SUCCESS gets the Play services settings check. Only
     * the first path is subject to the single-dialog guard.
     */
    public void showLocationSetting() {
        int playServicesStatus = GooglePlayServicesUtil.
                isGooglePlayServicesAvailable(activity);
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            showSystemLocationSetting();
        } else if (playServicesStatus == ConnectionResult.SUCCESS) {
            showGooglePlayLocationSetting();
        }
    }

    /**
     * Confirm dialog whose positive button opens the system location settings page; cancel and
     * Back only close it. No path here calls enterScanMode, so the activity keeps its mode while
     * the user is in settings.
     */
    public void showSystemLocationSetting() {
        if (dialog == null) {
            dialog = DialogUtil.createConfirmDialog(activity, null,
                    activity.getString(R.string.location_setting_text),
                    activity.getString(R.string.to_location_setting),
                    activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The settings screen is launched only while the slot still holds a
                            // dialog, and it is started before the dismiss rather than after.
                            if (ScanDialogSession.this.dialog != null) {
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                activity.startActivity(intent);
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel only frees the slot; location stays as it was and nothing is
                            // retried.
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        result = true;
                    }
                    return result;
                }
            });
            // Keeps an outside touch from closing the prompt, which would bypass the handlers that
            // reset the slot.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Asks Play services whether the device's settings satisfy a high-accuracy location request.
     * If the user can fix them, it shows Play services' own resolution prompt. It never reads or
     * writes the dialog field and has no guard, so it can run while another session dialog is
     * showing, and each call builds a new GoogleApiClient.
     */
    public void showGooglePlayLocationSetting() {
        Status status = null;
        if (status == null) {
            GoogleApiClient googleApiClient = new GoogleApiClient.Builder(activity)
                    .addApi(LocationServices.API)
                    .build();
            // connect() returns before the connection exists; the settings check result is
            // delivered later through the callback set below.
            googleApiClient.connect();
            LocationRequest locationRequest = LocationRequest.create();
            // PRIORITY_HIGH_ACCURACY makes the check test the settings needed for the most precise
            // location mode, not only coarse location.
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);
            // setAlwaysShow(true) marks location as required to continue, which changes how Play
            // services words and presents its resolution prompt.
            builder.setAlwaysShow(true);
            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                    .checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    Status settingsStatus = locationSettingsResult.getStatus();
                    // Only RESOLUTION_REQUIRED leads to a prompt. SUCCESS,
                    // SETTINGS_CHANGE_UNAVAILABLE and any other code fall to default and nothing
                    // is shown.
                    switch (settingsStatus.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            // startResolutionForResult shows the Play services prompt over the
                            // activity, and the user's choice comes back to that activity's
                            // onActivityResult.
                            try {
                                // ask the user to turn location on; request code 1000
                                settingsStatus.startResolutionForResult(activity, 1000);
                            } catch (IntentSender.SendIntentException e) {
                                // the resolution could not be started; ignored
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Dismisses whatever dialog is open without running its button or Back handlers. So
     * enterScanMode, the load retry and System.exit are all skipped, and afterwards the next show
     * call can build a dialog. With nothing open it does nothing.
     */
    public void clear() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Maps a status code to a message and shows it as a long, centred toast. It never touches the
     * dialog field, so it works even while a dialog is open. Codes -8 to -1 get the same DESC
     * strings their showDialog dialogs use; every other code, positive ones included, falls back
     * to IO_EXCEPTION_DESC.
     */
    public void showToast(int statusCode, String locale) {
        String content;
        switch (statusCode) {
            case -8:
                content = activity.getString(R.string.UPDATE_ERROR_REQUEST_TIMEOUT_DESC);
                break;
            case -7:
                content = activity.getString(R.string.UPDATE_ERROR_TIMESTAMP_OUT_OF_RANGE_DESC);
                break;
            case -6:
                content = activity.getString(R.string.UPDATE_ERROR_UPDATE_SDK_DESC);
                break;
            case -5:
                content = activity.getString(R.string.UPDATE_ERROR_BAD_FRAME_QUALITY_DESC);
                break;
            case -4:
            case -2:
            case -1:
                content = activity.getString(R.string.UPDATE_ERROR_SERVICE_NOT_AVAILABLE_DESC);
                break;
            case -3:
                content = activity.getString(R.string.UPDATE_ERROR_NO_NETWORK_CONNECTION_DESC);
                break;
            default:
                // Example: showToast(18, locale) shows the IO_EXCEPTION text, even though
                // showDialog(18) shows a download-failure dialog.
                content = activity.getString(R.string.IO_EXCEPTION_DESC);
                break;

        }

        // Skips exactly one case: locale equal to Locale.SIMPLIFIED_CHINESE.getLanguage(), which
        // is "zh", together with the timeout text. Trace: (-8, "zh") shows no toast; (-8, "en")
        // shows the timeout toast; (-5, "zh") shows the bad-frame toast; (-8, "zh_CN") still shows
        // it, because the whole string must equal "zh". A null locale never matches. The test
        // compares the resolved text, not the code.
        if (TextUtils.equals(locale, Locale.SIMPLIFIED_CHINESE.getLanguage()) &&
                TextUtils.equals(content, activity.getString(R.string.UPDATE_ERROR_REQUEST_TIMEOUT_DESC))) {
            // do nothing
        } else {
            Toast toast = Toast.makeText(activity, content, Toast.LENGTH_LONG);
            // Gravity.CENTER with zero offsets moves the toast from its default bottom position to
            // the middle of the screen.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Shows caller-supplied text with no title; OK and Back both return to scan mode. The message
     * is used as given rather than looked up in resources, so the caller decides its language.
     */
    public void showMobileGpsOffDialog(String message) {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(activity, null, message,
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            // The slot is emptied before scanning resumes, so a later GPS prompt
                            // can be shown again.
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }
    /**
     * Fixed wrong_user message with no title. It closes and resumes scanning on both OK and Back,
     * like showMobileGpsOffDialog.
     */
    public void showWrongUserDialog() {
        if (dialog == null) {
            dialog = DialogUtil.createMessageDialog(activity, null,
                    activity.getString(R.string.wrong_user),
                    activity.getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (ScanDialogSession.this.dialog != null) {
                                ScanDialogSession.this.dialog.dismiss();
                                ScanDialogSession.this.dialog = null;
                            }
                            activity.enterScanMode();
                        }
                    }, Color.WHITE);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                        KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (ScanDialogSession.this.dialog != null) {
                            ScanDialogSession.this.dialog.dismiss();
                            ScanDialogSession.this.dialog = null;
                        }
                        // Back is handled exactly like OK, so there is no way to stay in the
                        // current mode from this dialog.
                        activity.enterScanMode();
                        result = true;
                    }
                    return result;
                }
            });
            dialog.show();
        }
    }


}
