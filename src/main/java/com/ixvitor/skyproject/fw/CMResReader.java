/*
 * Reads app resources as bytes, or checks that they exist, from three sources: the APK asset tree,
 * drawable resources looked up by name, and a MapleRes folder on external storage. init must run
 * first, because it stores the context and asset manager that the asset and resource methods read
 * through static fields. Asset paths, and the name given to existsInSDCard, lose one leading slash
 * before use. Read failures give null or false rather than exceptions.
 */
package com.ixvitor.skyproject.fw;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CMResReader {

	private static AssetManager m_AssetManager;

	private static CMResReader mResReader = null;

	/**
	 * Lazily creates the single shared instance; the static helpers do not use it, only init does.
	 */
	public static CMResReader GetInstens() {
		if (mResReader == null) {
			mResReader = new CMResReader();
		}

		return mResReader;
	}

	private CMResReader() {
	}

	private static Context m_Context;

	public static AssetManager GetAssetManager() {
		return m_AssetManager;
	}

	public void init(Activity activity) {
		m_Context = activity;
		m_AssetManager = m_Context.getAssets();
	}

	/**
	 * Opens the asset and closes it again; success means the open did not throw. If the open
	 * fails, fis stays null and the close in finally throws, which the empty catch swallows.
	 */
	public static boolean exists(String fileName) {
		InputStream fis = null;
		boolean isSucces = true;

		if (fileName.indexOf('/') == 0)
			fileName = fileName.substring(1); // 첫글자 강제 제거

		try {
			fis = m_AssetManager.open(fileName);
		} catch (Exception e) {
			isSucces = false;
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}

		return isSucces;
	}

	/**
	 * Returns the entry names under an asset directory, or null when listing throws; for example
	 * "/sound" is listed as "sound".
	 */
	public static String[] getNameFromAssetDir(String filePath) {
		if (filePath.indexOf('/') == 0)
			filePath = filePath.substring(1); // 첫글자 강제 제거

		String[] assets = null;

		try {
			assets = m_AssetManager.list(filePath);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return assets;
	}

	/**
	 * Copies the whole asset into memory one byte at a time; returns null if opening or any read
	 * fails, so callers must null-check.
	 */
	public static byte[] getFromAsset(String fileName) {
		InputStream fis = null;
		int c;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		if (fileName.indexOf('/') == 0)
			fileName = fileName.substring(1); // 첫글자 강제 제거

		try {
			fis = m_AssetManager.open(fileName);
			c = fis.read();
			while (c != -1) {
				baos.write(c);
				c = fis.read();
			}

		} catch (Exception e) {
			return null;
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}

		return baos.toByteArray();
	}

	public static boolean existsInSDCard(String fileName) {

		if (fileName.indexOf('/') == 0)
			fileName = fileName.substring(1); // 첫글자 강제 제거

		// Resolved under the external storage root, e.g. "/a.bin" becomes <root>/MapleRes/a.bin.
		File rFile = new File(Environment.getExternalStorageDirectory()
				+ "/MapleRes/" + fileName);

		boolean isSucces = true;
		try {

			if (rFile.exists() && rFile.canRead()) {
				isSucces = true;
			} else {
				isSucces = false;
			}

		} catch (Exception e) {

			isSucces = false;
		}

		return isSucces;
	}

	public static byte[] getFromRes(String fileName) {
		InputStream fis = null;
		int c;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			// Resolves the name as a drawable in the app's own package; an unknown name gives id
			// 0, so openRawResource throws and the method returns null.
			int resId = m_Context.getResources().getIdentifier(fileName,
					"drawable", m_Context.getPackageName());

			fis = m_Context.getResources().openRawResource(resId);
			c = fis.read();
			while (c != -1) {
				baos.write(c);
				c = fis.read();
			}

		} catch (Exception e) {
			return null;
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}

		return baos.toByteArray();

	}

	/**
	 * Unlike the other readers, the leading slash is kept here, and a missing or unreadable file
	 * yields null because readBuffer is never set.
	 */
	public static byte[] getFromSDCard(String fileName) {

		// SD카드 경로 설정 및 파일 읽기

		File rFile = new File(Environment.getExternalStorageDirectory()
				+ "/MapleRes/" + fileName);

		byte[] readBuffer = null;
		FileInputStream fis = null;

		try {

			if (rFile.exists() && rFile.canRead()) {
				fis = new FileInputStream(rFile);
				// Sizes the buffer from available() and fills it with a single read call.
				readBuffer = new byte[fis.available()];
				fis.read(readBuffer);
			}

		} catch (Exception e) {
			return null;
		} finally {
			try {
				fis.close();
			} catch (Exception e) {
			}
		}

		return readBuffer;
	}

}
