/*
 * Wraps a native card-reader library behind port, read and result calls. getResult takes raw bytes
 * from getResultOrig and either hex-encodes them for MSG_FP or decodes them as UTF-16 and cuts out
 * a fixed-width field. getBMP checks that IDCReaderSDK loaded, initialises it with a path, and
 * passes the raw data from native mode 1 to its decoder.
 */
package com.selveTra;

import android.util.Log;

import com.renrazo.android.IDCReader.IDCReaderSDK;

import java.io.UnsupportedEncodingException;

/**
 * IDCardReader 读取二代身份证接口类
 *
 */

public class IDCardReader {
	private static final String TAG = "IDCardReader";

	
	static {
		try {
			// A failure here is only printed; the native methods below would then throw
			// UnsatisfiedLinkError when called.
			System.loadLibrary("jnizysdtapi");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selectors for getResult: MSG_FP picks hex output, and the others each pick one slice of the
	 * decoded text.
	 */
	public static final int MSG_NAME 		= 1;
	public static final int MSG_SEX 		= 2;
	public static final int MSG_NATION 		= 3;
	public static final int MSG_BIRTH 		= 4;
	public static final int MSG_ADDR 		= 5;
	public static final int MSG_ID_NUM 		= 6;
	public static final int MSG_FP			= 7;
	public static final int MSG_DEPARTMENT 	= 8;
	public static final int MSG_START_DATE 	= 9;
	public static final int MSG_END_DATE 	= 10;
	
	public native void closePort();
	public native int openPort();
	public native int read();
	
	/**
	 * The shown callers use mode 0 for text fields, 1 for the data getBMP decodes and 2 for
	 * MSG_FP.
	 */
	private native byte[] getResultOrig(int iMode);
		
	private static final String[] nation = new String[] {"\u6C49","\u8499\u53E4","\u56DE","\u85CF","\u7EF4\u543E\u5C14",
		"\u82D7","\u5F5D","\u58EE","\u5E03\u4F9D","\u671D\u9C9C","\u6EE1","\u4F97",
		"\u7476","\u767D","\u571F\u5BB6","\u54C8\u5C3C","\u54C8\u8428\u514B","\u50A3",
		"\u9ECE","\u5088\u50F3","\u4F64","\u7572","\u9AD8\u5C71","\u62C9\u795C",
		"\u6C34","\u4E1C\u4E61","\u7EB3\u897F","\u666F\u9887","\u514B\u5C14\u514B\u5B5C","\u571F",
		"\u8FBE\u65A1\u5C14","\u4EEB\u4F6C","\u7F8C","\u5E03\u6717","\u6492\u62C9","\u6BDB\u5357",
		"\u4EE1\u4F6C","\u9521\u4F2F","\u963F\u660C","\u666E\u7c73","\u5854\u5409\u514b","\u6012",
		"\u4E4C\u5179\u522B\u514b","\u4FC4\u7F57\u65AF","\u9102\u6E29\u514B","\u5FB7\u6602","\u4FDD\u5B89","\u88D5\u56FA",
		"\u4EAC","\u5854\u5854\u5C14","\u72EC\u9F99","\u9102\u4F26\u6625","\u8D6B\u54F2","\u95E8\u5DF4",
		"\u73DE\u5DF4","\u57FA\u8BFA","\u7A7F\u9752\u8863","\u5176\u4ED6","\u5916\u56FD\u8840\u7EDF\u4E2D\u56FD\u7C4D\u4EBA\u58EB"};
	
	// 解码库授权数据
	private static final byte[] licData = new byte[] {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00};

	public String getResult(int iMode) {
		
		// Every selector except MSG_FP reads the same native mode 0 buffer and differs only in
		// which slice is returned.
		int _iMode = 0;
		
		if (iMode == MSG_FP) {
			_iMode = 2;
		}
		
		byte[] msgOrig = getResultOrig(_iMode);
		String msg = "";
				
		// Null or empty native data gives an empty string for every selector.
		if (msgOrig == null || msgOrig.length == 0) {
			return msg;
		}
		if (iMode == MSG_FP) {
			final char[] HEX_CHAR = {'0', '1', '2', '3', '4',
				  '5', '6', '7', '8', '9',
				  'A', 'B', 'C', 'D', 'E',
				  'F'};
			char[] buf = new char[msgOrig.length * 2];
			
			int c = 0, pos = 0;
			for (byte b : msgOrig) {
				// Folds the signed byte into 0..255 so both digit lookups stay in range, e.g. byte
				// -1 gives 255, which becomes "FF", and 10 becomes "0A".
				if (b < 0) {
					c = 256 + b;
				} else {
					c = b;
				}
				
				buf[pos++] = HEX_CHAR[c / 16];
				buf[pos++] = HEX_CHAR[c % 16];
			}
			msg = new String(buf);
		} else {
			byte[] newMsg = new byte[msgOrig.length + 2];
			// Prepending the 0xFF 0xFE byte-order mark makes the "UTF-16" charset decode the
			// following bytes as little-endian.
			newMsg[0] = (byte) 0xFF;
			newMsg[1] = (byte) 0xFE;
			
			System.arraycopy(msgOrig, 0, newMsg, 2, msgOrig.length);
			
			String UTF16Str;
			try {
				UTF16Str = new String(newMsg, "UTF-16");
			} catch (UnsupportedEncodingException exp) {
				return "";
			}
			
			// Offsets count UTF-16 chars, not bytes. A selector outside these cases still decodes
			// the buffer but returns "".
			switch (iMode) {
			case MSG_NAME:
				// Each field is padded, so NUL chars are removed and the result trimmed; the name
				// takes chars 0 to 14.
				msg = UTF16Str.substring(0, 15).replace("\0", "").trim();
				break;
				
			case MSG_SEX:
				msg = UTF16Str.substring(15, 16).replace("\0", "").trim();
				// Only the code "1" maps to the first constant; any other value, including empty,
				// maps to the second.
				if (msg.equals("1")) {
					msg = "\u7537";
				} else {
					msg = "\u5973";
				}
				break;
				
			case MSG_NATION:
				msg = UTF16Str.substring(16, 18).replace("\0", "").trim();
				// The two-digit code is a 1-based index into nation, e.g. "01" gives nation[0]; codes
				// 97 and 98 are its last two entries.
				int inat = Integer.parseInt(msg);
				msg = nation[inat > 96 ? inat-40 : inat-1];
				break;
				
			case MSG_BIRTH:
				msg = UTF16Str.substring(18, 26).replace("\0", "").trim();
				break;
				
			case MSG_ADDR:
				msg = UTF16Str.substring(26, 61).replace("\0", "").trim();
				break;
				
			case MSG_ID_NUM: 
				msg = UTF16Str.substring(61, 79).replace("\0", "").trim();
				break;
				
			case MSG_DEPARTMENT:
				msg = UTF16Str.substring(79, 94).replace("\0", "").trim();
				break;
				
			case MSG_START_DATE:
				msg = UTF16Str.substring(94, 102).replace("\0", "").trim();
				break;
				
			case MSG_END_DATE:
				msg = UTF16Str.substring(102, 110).replace("\0", "").trim();
				break;
			}
		}
		
		return msg;
	}
	
	/**
	 * 获取头像图片
	 * @param absolutePath bmp格式图像保存位置
	 * @return int 成功返回0
	 */
	public int getBMP(String absolutePath) {
		if (!IDCReaderSDK.isLoadedLibrary()) {
			Log.e(TAG, "Decoding library not loaded!");
			return -1;
		}
		
		// wltInit must return 0, while wltGetBMP below must return 1 for success.
		if (IDCReaderSDK.wltInit(absolutePath) != 0) {
			Log.e(TAG, "Decoding init failed!");
			return -1;
		}
		
		// The mode 1 native data goes to wltGetBMP together with licData; any failing step logs
		// and returns -1.
		byte[] sftz = getResultOrig(1);
		
		//解码
		if (IDCReaderSDK.wltGetBMP(sftz, licData) != 1) {
			Log.e(TAG, "Decoding failed!");
			return -1;
		}

		// Reaching here means all three checks passed.
		return 0;
	}
		
}
