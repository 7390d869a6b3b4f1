/*
 * Carries an image's size, channels and bytes, a success flag and a one-slot texture ID.
 */
package com.lorberen.ar.jni.entity;

public class Texture {
	public int mWidth;
	public int mHeight;
	public int mChannels;
	public byte[] mData;
	public boolean mSuccess;
	public int[] mTextureID = new int[1];
	
	public byte[] getData() {
		return mData;
	}
}
