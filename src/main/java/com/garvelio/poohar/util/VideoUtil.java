/*
 * Grabs a MINI_KIND thumbnail from a video file, saves it as a JPEG at the given path, then frees
 * the bitmap through BitmapUtil.
 */
package com.garvelio.poohar.util;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

public class VideoUtil {
	public static void createVideoThumnail(String videoPath, String thumnailPath) {
		Bitmap thumnailBitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		BitmapUtil.saveJpegImage(thumnailPath, thumnailBitmap);
		BitmapUtil.free(thumnailBitmap);
	}
}
