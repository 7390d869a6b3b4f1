package com.garvelio.poohar.util;

import com.garvelio.poohar.global.AppConstants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {

	/**
	 * False for a null path.
	 */
	public static boolean isExists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * Creates the folder and any missing parents.
	 */
	public static void createFold(String path) {
		// The result is ignored: a folder that already exists and a failure look the same.
		new File(path).mkdirs();
	}

	/**
	 * Creates an empty file; its folder must exist.
	 */
	public static void createFile(String path) {
		try {
			// Does nothing if the file already exists; an existing file is not truncated.
			new File(path).createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes one file or empty folder; a null path does nothing.
	 */
	public static void deleteFile(String path) {
		if (path != null) {
			// File.delete does not remove a folder that still has contents; use deleteFold for
			// that.
			new File(path).delete();
		}
	}

	/**
	 * Deletes the folder with everything in it; a null path deletes nothing.
	 */
	public static void deleteFold(String path) {
		if (path == null) {
			return;
		}
		File fold = new File(path);
		// null when path is not a folder or cannot be read. Only the path itself is then deleted,
		// which also covers a plain file.
		File[] files = fold.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFold(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		// Children are deleted first, since File.delete removes a folder only when it is empty.
		fold.delete();
	}

	/**
	 * Deletes each file or folder of the list; null entries are skipped.
	 */
	public static void deleteFiles(List<String> paths) {
		// paths itself must not be null. Each entry goes through deleteFold, so both files and
		// folders work.
		for (String path : paths) {
			if (path != null) {
				deleteFold(path);
			}
		}
	}

	/**
	 * The full paths of every file under the folder, searched recursively; null when the folder
	 * cannot be read.
	 */
	public static ArrayList<String> getFilePathList(String path) {
		// An unreadable subfolder is skipped rather than making the whole result null. Folders
		// themselves are never listed.
		File[] files = new File(path).listFiles();
		if (files == null) {
			return null;
		}
		ArrayList<String> filePathList = new ArrayList<String>();
		for (File file : files) {
			if (file.isDirectory()) {
				ArrayList<String> subList = getFilePathList(file.getPath());
				if (subList != null) {
					filePathList.addAll(subList);
				}
			} else {
				filePathList.add(file.getPath());
			}
		}
		return filePathList;
	}

	/**
	 * Writes the text to the named file in the storage root, replacing it.
	 */
	public static void saveFile(String content, String fileName) {
		// The root folder is created first so the write succeeds on a fresh install.
		createFold(AppConstants.ROOT_DIR);
		try {
			FileOutputStream out = new FileOutputStream(AppConstants.ROOT_DIR + File.separator + fileName);
			// content must not be null. Opening the stream without append replaces the old text.
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The text of the named file in the storage root, "" when there is none.
	 */
	public static String readFileSdcardFile(String fileName) {
		File file = new File(AppConstants.ROOT_DIR + File.separator + fileName);
		if (!file.exists()) {
			return "";
		}
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			in.close();
			// Decoded as UTF-8 to match saveFile. A read error also returns "", the same as a
			// missing file.
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
