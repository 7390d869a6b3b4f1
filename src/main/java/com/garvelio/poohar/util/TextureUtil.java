/*
 * Turns images into textures in two ways. loadTextureFromApk decodes an asset into RGBA bytes held
 * in a Texture for native code. loadTexture uploads a Bitmap to the current GL context and returns
 * the texture id.
 */
package com.garvelio.poohar.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.lorberen.ar.jni.entity.Texture;

import java.io.IOException;
import java.io.InputStream;

public class TextureUtil {

	/**
	 * Reads an image from the assets into RGBA bytes for the native renderer; null when it
	 * cannot be read.
	 */
	public static Texture loadTextureFromApk(String fileName, AssetManager assets) {
		try {
			InputStream in = assets.open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// Four bytes per pixel, one for each of R, G, B and A.
			byte[] data = new byte[width * height * 4];
			// Android pixels are packed as ARGB ints, and the shifts reorder them to RGBA. For
			// example, 0x80FF2010 becomes the bytes FF, 20, 10, 80, because each cast keeps only
			// the low 8 bits.
			for (int i = 0; i < pixels.length; i++) {
				data[i * 4] = (byte) (pixels[i] >>> 16);
				data[i * 4 + 1] = (byte) (pixels[i] >>> 8);
				data[i * 4 + 2] = (byte) pixels[i];
				data[i * 4 + 3] = (byte) (pixels[i] >>> 24);
			}
			Texture texture = new Texture();
			texture.mWidth = width;
			texture.mHeight = height;
			texture.mChannels = 4;
			texture.mData = data;
			texture.mSuccess = true;
			return texture;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Uploads the bitmap as a GL texture (on the GL thread) and returns its id.
	 */
	public static int loadTexture(Bitmap bitmap) {
		// Must run on a thread with a current GL context.
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Clamping together with a non-mipmap filter lets textures whose sizes are not powers of
		// two work in GLES 2.0.
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		// Uploads using the bitmap's own format. The bitmap is not recycled here; the caller keeps
		// ownership of it.
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
		return textures[0];
	}
}
