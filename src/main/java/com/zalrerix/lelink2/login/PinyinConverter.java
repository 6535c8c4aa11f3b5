package com.zalrerix.lelink2.login;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Turns Chinese text into pinyin initials, one token per character. The first-level GB2312
 * characters are ordered by pinyin, so the initial of one is found from the code where each
 * letter's range begins. Other characters keep their own text.
 */
public class PinyinConverter {

	public static final int LATIN = 1;
	public static final int PINYIN = 2;
	public static final int UNKNOWN = 3;

	/** GB2312 codes where the first-level characters of each initial begin, then the end. */
	private static final int[] BOUNDARIES = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2,
			0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB,
			0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final char[] INITIALS = "abcdefghjklmnopqrstwxyz".toCharArray();

	private static PinyinConverter instance = null;

	public static class PinyinToken {
		public int type;
		/** The character as given. */
		public String source;
		/** Its pinyin initial for a PINYIN token, else the character itself. */
		public String target;

		PinyinToken(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	public static synchronized PinyinConverter getInstance() {
		if (instance == null) {
			instance = new PinyinConverter();
		}
		return instance;
	}

	/**
	 * Gives an empty list for null or empty input.
	 */
	public ArrayList<PinyinToken> convert(String input) {
		ArrayList<PinyinToken> tokens = new ArrayList<PinyinToken>();
		if (input == null) {
			return tokens;
		}
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			String source = String.valueOf(c);
			if (c < 0x80) {
				tokens.add(new PinyinToken(LATIN, source, source));
				continue;
			}
			char initial = initialOf(source);
			if (initial == 0) {
				tokens.add(new PinyinToken(UNKNOWN, source, source));
			} else {
				tokens.add(new PinyinToken(PINYIN, source, String.valueOf(initial)));
			}
		}
		return tokens;
	}

	/** 0 when the character is not a first-level GB2312 character. */
	private char initialOf(String character) {
		byte[] bytes;
		try {
			bytes = character.getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (bytes.length != 2) {
			return 0;
		}
		int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
		for (int i = 0; i < INITIALS.length; i++) {
			if (code >= BOUNDARIES[i] && code < BOUNDARIES[i + 1]) {
				return INITIALS[i];
			}
		}
		return 0;
	}
}
