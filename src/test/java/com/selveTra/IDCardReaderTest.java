/*
 * Drives IDCardReader by writing a card image to a temporary file, setting the idcard.file system
 * property to its path, and checking the decoded fields, the hex fingerprint, the empty results
 * after a failed read or closePort, and the log messages getBMP leaves. readCard opens the port
 * and reads before the fields are checked.
 */
package com.selveTra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrazo.android.IDCReader.IDCReaderSDK;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric supplies the Android classes and records Log calls in ShadowLog, which lastLog
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
public class IDCardReaderTest {
	/**
	 * Each test gets a fresh folder for its card files, and JUnit removes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final IDCardReader reader = new IDCardReader();

	/** Puts a card on the reader and reads it: the text fields at their widths, photo data, fingerprint. */
	private void readCard(String sexNation, byte[] fingerprint) throws IOException {
		// The fixed widths set the field offsets: name 15 chars, sex 1 and nation 2 from
		// sexNation, birth 8, address 35, ID 18, department 15, then start and end dates of 8
		// each, so 110 chars or 220 bytes in all.
		String text = String.format("%-15s%s19900101%-35s110101199001010011%-15s2020010120400101",
			"\u674E\u660E", sexNation, "\u5317\u4EAC\u5E02", "\u5317\u4EAC\u5E02\u516C\u5B89\u5C40");
		// Zero-pads the 220 text bytes up to offset 1280, where the fingerprint follows, so a card
		// with no fingerprint is exactly 1280 bytes.
		byte[] card = Arrays.copyOf(text.getBytes(StandardCharsets.UTF_16LE), 1280 + fingerprint.length);
		System.arraycopy(fingerprint, 0, card, 1280, fingerprint.length);
		File file = folder.newFile();
		Files.write(file.toPath(), card);
		System.setProperty("idcard.file", file.getPath());
		assertEquals(0, reader.openPort());
		assertEquals(0, reader.read());
	}

	/**
	 * Throws IndexOutOfBoundsException if nothing was logged under the tag.
	 */
	private static String lastLog() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IDCardReader");
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void readCardGivesFieldsAndFingerprint() throws IOException {
		readCard("103", new byte[] {0x0A, (byte) 0x80, (byte) 0xFE});
		assertEquals("\u674E\u660E", reader.getResult(IDCardReader.MSG_NAME));
		assertEquals("\u7537", reader.getResult(IDCardReader.MSG_SEX));
		assertEquals("\u56DE", reader.getResult(IDCardReader.MSG_NATION));
		assertEquals("19900101", reader.getResult(IDCardReader.MSG_BIRTH));
		assertEquals("\u5317\u4EAC\u5E02", reader.getResult(IDCardReader.MSG_ADDR));
		assertEquals("110101199001010011", reader.getResult(IDCardReader.MSG_ID_NUM));
		assertEquals("\u5317\u4EAC\u5E02\u516C\u5B89\u5C40", reader.getResult(IDCardReader.MSG_DEPARTMENT));
		assertEquals("20200101", reader.getResult(IDCardReader.MSG_START_DATE));
		assertEquals("20400101", reader.getResult(IDCardReader.MSG_END_DATE));
		// Each byte becomes two uppercase hex digits, read unsigned, so 0x80 gives 80 and 0xFE
		// gives FE.
		assertEquals("0A80FE", reader.getResult(IDCardReader.MSG_FP));
	}

	@Test
	public void sexTwoIsFemaleAndNation97IsOther() throws IOException {
		readCard("297", new byte[0]);
		assertEquals("\u5973", reader.getResult(IDCardReader.MSG_SEX));
		assertEquals("\u5176\u4ED6", reader.getResult(IDCardReader.MSG_NATION));
	}

	@Test
	public void noCardGivesEmptyFields() throws IOException {
		System.setProperty("idcard.file", new File(folder.getRoot(), "none").getPath());
		// read runs with no file at the path and no openPort, and it returns -1 with every field
		// empty.
		assertEquals(-1, reader.read());
		assertEquals("", reader.getResult(IDCardReader.MSG_NAME));
		assertEquals("", reader.getResult(IDCardReader.MSG_FP));

		readCard("103", new byte[] {1});
		// After a successful read, closePort empties the results again.
		reader.closePort();
		assertEquals("", reader.getResult(IDCardReader.MSG_NAME));
		assertEquals("", reader.getResult(IDCardReader.MSG_FP));
	}

	@Test
	public void getBMPEndsAtDecoderLicence() throws IOException {
		readCard("103", new byte[0]);
		assertTrue(IDCReaderSDK.isLoadedLibrary());
		// A target in a missing directory fails at decoder setup. One in an existing directory
		// gets past setup but fails decoding, and no photo is written.
		assertEquals(-1, reader.getBMP(new File(folder.getRoot(), "none/photo.bmp").getPath()));
		assertEquals("Decoding init failed!", lastLog());

		File photo = new File(folder.getRoot(), "photo.bmp");
		assertEquals(-1, reader.getBMP(photo.getPath()));
		assertEquals("Decoding failed!", lastLog());
		assertFalse(photo.exists());
	}
}
