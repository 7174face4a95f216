package com.braroza.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XORTest {

	@Test
	public void encodedTextDecodesBackWithTheAppendedKey() {
		XOR xor = new XOR();
		byte[] wire = xor.encode("uid=42&token=abc");
		assertEquals(16 + 10, wire.length);
		assertFalse("uid=42&token=abc".equals(new String(wire, 0, 16)));
		assertEquals("uid=42&token=abc", xor.decode(wire));
	}
}
