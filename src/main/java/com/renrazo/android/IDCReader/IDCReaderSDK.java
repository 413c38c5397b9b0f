/*
 * Loads the wltdecode native library at class initialization, records whether that worked, and
 * exposes its two native decoding calls.
 */
package com.renrazo.android.IDCReader;

/**
 * 读二代证SDK
 *
 */
public class IDCReaderSDK {
	private static boolean isLoaded = false;

	static {
		try {
		    System.loadLibrary("wltdecode");
		    isLoaded = true;
		} catch (Throwable e) {
			// A load failure is only printed, so isLoaded stays false and callers must check
			// isLoadedLibrary before calling the natives.
			e.printStackTrace();
		}
	}

	/**
	 * 检查解码库加载是否成功
	 * @return boolean 成功标志
	 */
	public static boolean isLoadedLibrary() {
		return isLoaded;
	}
	public static native int wltInit(String absolutePath);
	public static native int wltGetBMP(byte[] wlt, byte[] fileBytes);

}
