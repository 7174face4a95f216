/*
 * Masks text by XORing it with a random 10-byte key repeated over its length, then appends the key
 * to the output. decode splits the last ten bytes back off and XORs again to reverse the mask.
 * Both directions use the default charset for text.
 */
package com.braroza.utils.net;

import java.util.Random;

public class XOR {

	private Random mRandom = new Random();

	/**
	 * 
	 * @param text
	 *            要补差的字符串
	 * @return 异或结果
	 */
	public byte[] encode(String text) {
		// Null or empty text gives null, not an empty array.
		if (text == null || text.length() == 0) {
			return null;
		}

		byte[] text2 = text.getBytes();
		byte[] key = generateKey();
		return encode(text2, key);

	}

	public String decode(byte[] data) {
		// Input shorter than the 10-byte key gives an empty string.
		if (data.length < 10) {
			return "";
		}

		byte[] bkey = new byte[10];
		byte[] bvaluce = new byte[data.length - bkey.length];

		// The first length minus 10 bytes are the masked text, and the last 10 bytes are the key.
		for (int i = 0; i < data.length; i++) {
			if (i < bvaluce.length) {
				bvaluce[i] = data[i];
			} else {
				bkey[i - bvaluce.length] = data[i];
			}
		}

		return new String(xorWithRepeatedKey(bvaluce, bkey));

	}

	/**
	 * 
	 * @param bText
	 *            要异或的字符
	 * @param bKey
	 *            生成的key
	 */
	private byte[] encode(byte[] bText, byte[] bKey) {

		byte[] value = xorWithRepeatedKey(bText, bKey);

		int lens = value.length;
		// The output is the masked bytes followed by the key, so it is always the key's length
		// longer than the input.
		byte[] result = new byte[lens + bKey.length];
		for (int i = 0; i < result.length; i++) {
			if (i < lens) {
				result[i] = value[i];
			} else {
				result[i] = bKey[i - lens];
			}
		}
		return result;
	}

	private byte[] xorWithRepeatedKey(byte[] content, byte[] bkey) {
		return xorBytes(content, str_repeat(bkey, content.length));
	}

	private byte[] xorBytes(byte[] b1, byte[] b2) {
		byte[] sParam = new byte[b1.length];
		for (int i = 0; i < b1.length; i++) {
			sParam[i] = (byte) (b1[i] ^ b2[i]);
		}
		return sParam;
	}

	private byte[] str_repeat(byte[] key, int len) {
		byte[] repeatKey = new byte[len];
		int keylen = key.length;
		int num = 0;

		// Cycles the key so that index i takes key[i % keylen]; for example, with keylen 10, i =
		// 23 uses key[3].
		for (int i = 0; i < len; i++) {
			num = i / keylen;
			repeatKey[i] = key[i - (num * keylen)];
		}
		return repeatKey;
	}

	/**
	 * 
	 * @return 返回随机字符
	 */
	private byte[] generateKey() {
		if (mRandom == null) {
			mRandom = new Random();
		}
		
		// Each key byte is drawn from 128 to 254 inclusive, so every byte has its high bit set.
		int low = 128, high = 254;
		
		byte[] randBuffer = new byte[10];
		for (int i = 0; i < randBuffer.length; i++) {

			int rand = mRandom.nextInt(high - low + 1) + low;
			randBuffer[i] = (byte) rand;
		}
		return randBuffer;
	}

}
