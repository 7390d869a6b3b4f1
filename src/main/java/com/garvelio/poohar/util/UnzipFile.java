/*
 * Extracts a ZIP archive entry by entry into an output directory, creating that directory first if
 * it does not exist. unzip reads entries in order from a ZipInputStream, checks each resolved path
 * with isInside before touching the disk, and copies file data in 1 KB chunks. cancel sets a flag
 * that unzip checks between chunks. Failures set errorCode and return false.
 */
package com.garvelio.poohar.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压缩ZIP的方法
 * 
 */
public class UnzipFile {
	/**
	 * Set to 27 on the empty-archive, path-escape and IOException paths but not on cancellation,
	 * and never reset, so it can hold a value from an earlier failed call.
	 */
	public int errorCode;
	/**
	 * Once set by cancel it is never cleared, so later unzip calls on this instance also stop at
	 * their first chunk read.
	 */
	private boolean isCancel;

	public boolean unzip(String zipFileName, String outputDirectory) {
		File fileOut = new File(outputDirectory);
		if (!fileOut.exists()) {
			fileOut.mkdirs();
		}
		FileInputStream fin = null;
		ZipInputStream zin = null;
		try {
			fin = new FileInputStream(zipFileName);
			zin = new ZipInputStream(fin);
			ZipEntry ze = null;
			ze = zin.getNextEntry();
			// An archive with no entries counts as a failure, not as an empty extraction.
			if (ze == null) {
				errorCode = 27;
				return false;
			}
			// 循环解压缩
			while (ze != null) {
				String filename = ze.getName();
				// 获得输出路径
				String path = outputDirectory + File.separator + filename;
				// Stops entries that climb out of the target, e.g. "out" plus "../x" canonicalizes
				// to the parent of out and fails the prefix test; entries written before it are
				// left in place.
				if (!isInside(outputDirectory + File.separator, path)) {
					errorCode = 27;
					return false;
				}
				if (ze.isDirectory()) {// 判断当前解压类型,若当前结果为文件夹的话,直接建立文件夹
					File unzipFile = new File(path);
					unzipFile.mkdirs();
				} else {// 若为文件的话,则直接创建文件
					File file = new File(path);
					// A file entry may come before its folder entry, so parent folders are created
					// here as well.
					file.getParentFile().mkdirs();
					// 如果文件已存在，先删除，再创建
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					FileOutputStream out = new FileOutputStream(path);
					byte[] buffer = new byte[1024];
					// 不断的读取Zip包的内容
					while (true) {
						int readLen = zin.read(buffer);
						if (readLen == -1) {
							break;
						}
						// Checked only after a successful read, so a pending cancel takes effect
						// at the next chunk of the current file.
						if (isCancel) {
							out.close();
							zin.closeEntry();
							return false;
						}
						out.write(buffer, 0, readLen);
					}
					out.close();
					zin.closeEntry();
				}
				ze = zin.getNextEntry();
			}
		} catch (IOException e) {
			errorCode = 27;
			e.printStackTrace();
			return false;
		} finally {
			// Each stream is closed separately, and close errors are only printed, so they never
			// change the returned result.
			if (zin != null) {
				try { // 关闭.zip文件
					zin.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			if (fin != null) {
				try { // 关闭.zip文件
					fin.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return true;
	}

	public void cancel() {
		isCancel = true;
	}

	/**
	 * Canonical paths resolve "..", "." and symbolic links before comparing; adding the separator
	 * keeps a sibling like "out2" from passing as inside "out".
	 */
	private static boolean isInside(String basePath, String path) throws IOException {
		String base = new File(basePath).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}
}
