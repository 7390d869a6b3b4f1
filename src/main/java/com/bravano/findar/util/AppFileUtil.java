/*
 * Builds local storage paths for AR content and snapshots from IDs, URLs and file names. Each
 * method returns null when its main string input is null or empty, since TextUtils.isEmpty covers
 * both cases. Otherwise it joins a root directory from FARSDK, File.separator and a name. The path
 * methods reuse the name methods, which take whatever follows the last '/' of a URL, so a video
 * and its thumbnail for one aroId land in the same folder.
 */
package com.bravano.findar.util;

import android.text.TextUtils;

import com.bravano.findarsdk.constants.FARSDK;

import java.io.File;

public class AppFileUtil {
    public static String getAroFoldPath(String aroId) {
        String path = null;
        if (TextUtils.isEmpty(aroId)) {
            return path;
        }
        path = FARSDK.getAroPath() + File.separator + aroId;
        return path;
    }

    public static String getAroName(String videoUrl) {
        String aroName = null;
        if (TextUtils.isEmpty(videoUrl)) {
            return aroName;
        }
        aroName = videoUrl.substring(videoUrl.lastIndexOf('/') + 1);
        return aroName;
    }

    public static String getAroPath(String aroId, String videoUrl) {
        String videoPath = null;
        if (TextUtils.isEmpty(videoUrl)) {
            return videoPath;
        }
        String aroName = getAroName(videoUrl);
        // The result is ARO root / aroId / last URL segment, e.g. aroId "7" with ".../a.mp4" gives
        // root/7/a.mp4.
        videoPath = FARSDK.getAroPath() + File.separator + aroId + File.separator + aroName;
        return videoPath;
    }

    public static String getThumnailName(String thumnailUrl) {
        String thumnailName = null;
        if (TextUtils.isEmpty(thumnailUrl)) {
            return thumnailName;
        }
        thumnailName = thumnailUrl.substring(thumnailUrl.lastIndexOf('/') + 1);
        return thumnailName;
    }

    public static String getThumnailPath(String aroId, String thumnailUrl) {
        String thumnailPath = null;
        if (TextUtils.isEmpty(thumnailUrl)) {
            return thumnailPath;
        }
        String thumnailName = getThumnailName(thumnailUrl);
        thumnailPath = FARSDK.getAroPath() + File.separator + aroId + File.separator + thumnailName;
        return thumnailPath;
    }

    public static String getThumnailPathByVideoUrl(String aroUrl) {
        String thumnailPath = null;
        if (TextUtils.isEmpty(aroUrl)) {
            return thumnailPath;
        }
        // Takes the text between the last '/' and the last '.', e.g. "a/clip.mp4" gives "clip";
        // if there is no '.' after the last '/', the whole last segment is used.
        int start = aroUrl.lastIndexOf('/') + 1;
        int end = aroUrl.lastIndexOf('.');
        if (end < start) {
            end = aroUrl.length();
        }
        String name = aroUrl.substring(start, end);
        // Unlike getThumnailPath, the file sits directly under the ARO root with no aroId folder
        // and always ends in .jpeg.
        thumnailPath = FARSDK.getAroPath() + File.separator + name + ".jpeg";
        return thumnailPath;
    }

    public static String getSnapshotPath(String snapshotPath) {
        String snapshotName = null;
        if (TextUtils.isEmpty(snapshotPath)) {
            return snapshotName;
        }
        // The argument is treated as a name relative to the snapshot root, not as a full path.
        snapshotName = FARSDK.getSnapshotPath() + File.separator + snapshotPath;
        return snapshotName;
    }
}
