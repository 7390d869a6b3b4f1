package com.bravano.findarsdk.util;

import android.text.TextUtils;

import com.bravano.findarsdk.constants.FARSDK;

import java.io.File;

/**
 * Static helpers that build paths under the FARSDK folders; every path is plain string
 * concatenation with File.separator.
 */
public class AppFileUtil {

    /**
     * Creates the root, ARO, snapshot and video folders if absent; mkdirs also creates any missing
     * parents, and its result is not checked.
     */
    public static void initSdCardDirs() {
        //RootFolder
        File fileRootFolder = new File(FARSDK.getRootFolderName());
        if (!fileRootFolder.exists())
            fileRootFolder.mkdirs();

        //Aro
        File fileAroFolder = new File(FARSDK.getAroPath());
        if (!fileAroFolder.exists())
            fileAroFolder.mkdirs();

        //Snapshots
        File fileSnapshots = new File(FARSDK.getSnapshotPath());
        if (!fileSnapshots.exists())
            fileSnapshots.mkdirs();

        //RecordVideoPath
        File fileRecordVideos = new File(FARSDK.getRecordVideoPath());
        if (!fileRecordVideos.exists())
            fileRecordVideos.mkdirs();
    }

    /**
     * Get ARO foldPath
     *
     * @param aroId Aro id
     * @return foldPath
     */
    public static String getAroFoldPath(String aroId) {
        if (TextUtils.isEmpty(aroId))
            return null;

        // An empty or null id gives null rather than the bare ARO folder.
        return FARSDK.getAroPath() + File.separator + aroId;
    }

    /**
     * Get ARO name
     *
     * @param url Aro url
     * @return aro name
     */
    public static String getAroName(String url) {
        if (TextUtils.isEmpty(url))
            return null;

        // Takes the text after the last slash; a url with no slash returns whole, since
        // lastIndexOf gives -1 and substring starts at 0.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Get ARO file path
     *
     * @param aroId  Aro id
     * @param aroUrl AroUrl
     * @return ARO file path
     */
    public static String getAroPath(String aroId, String aroUrl) {
        // Only the url is checked; a null aroId is concatenated as the text "null".
        if (TextUtils.isEmpty(aroUrl))
            return null;

        String aroName = getAroName(aroUrl);

        return FARSDK.getAroPath() + File.separator + aroId + File.separator + aroName;
    }

    /**
     * Get ARO Audio path
     *
     * @param aroId Aro id
     * @return ARO Audio path
     */
    public static String getAroMusicPath(String aroId) {
        // No check on aroId, so null yields ".../null/Audio".
        return FARSDK.getAroPath() + File.separator + aroId + File.separator + "Audio";
    }

    /**
     * Get aro thumnail name
     *
     * @param url Aro url
     * @return thumnail name
     */
    public static String getThumnailName(String url) {
        if (TextUtils.isEmpty(url))
            return null;

        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Get aro thumnail path
     *
     * @param aroId  Aro id
     * @param aroUrl Aro url
     * @return Aro thumnail path
     */
    public static String getThumnailPath(String aroId, String aroUrl) {
        if (TextUtils.isEmpty(aroUrl))
            return null;

        String thumnailName = getThumnailName(aroUrl);

        return FARSDK.getAroPath() + File.separator + aroId + File.separator + thumnailName;
    }

    /**
     * Get aro thumnail path
     *
     * @param videoUrl Video url
     * @return Aro thumnail path
     */
    public static String getThumnailPathByVideoUrl(String videoUrl) {
        if (TextUtils.isEmpty(videoUrl))
            return null;

        // Name between the last slash and the last dot, e.g. "a/b/clip.mp4" gives "clip"; a url
        // without a dot after the last slash gives the whole last segment.
        int start = videoUrl.lastIndexOf('/') + 1;
        int end = videoUrl.lastIndexOf('.');
        String thumnailName = videoUrl.substring(start, end < start ? videoUrl.length() : end);

        // Stored directly in the ARO folder, not in an id subfolder.
        return FARSDK.getAroPath() + File.separator + thumnailName + ".jpeg";
    }

    /**
     * Get snapshot path
     *
     * @param fileName fileName
     * @return snapshot path
     */
    public static String getSnapshotPath(String fileName) {
        if (TextUtils.isEmpty(fileName))
            return null;

        return FARSDK.getSnapshotPath() + File.separator + fileName;
    }
}
