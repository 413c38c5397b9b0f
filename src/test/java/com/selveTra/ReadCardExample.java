package com.selveTra;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reads the card on the reader as an app does and prints it; an example, no test. */
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample {
	@Test
	public void readCard() {
		IDCardReader reader = new IDCardReader();
		System.out.println("openPort: " + reader.openPort());
		System.out.println("read: " + reader.read());
		String[] labels = {"Name", "Sex", "Nation", "Birth", "Address", "ID number", "Fingerprint",
			"Department", "Start date", "End date"};
		for (int mode = IDCardReader.MSG_NAME; mode <= IDCardReader.MSG_END_DATE; mode++) {
			System.out.println(labels[mode - 1] + ": " + reader.getResult(mode));
		}
		System.out.println("getBMP: " + reader.getBMP("target/photo.bmp"));
		reader.closePort();
	}
}
