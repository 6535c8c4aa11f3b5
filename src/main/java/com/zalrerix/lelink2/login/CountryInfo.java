/*
 * Holds one country's dialling and naming fields. Setting the name also sets a lower-case pinyin
 * form, derived through PinyinConverter tokens, which list code uses to group entries by first
 * letter.
 */
package com.zalrerix.lelink2.login;

import java.util.ArrayList;

public class CountryInfo {
	private String countryId;
	private String countryNumber;
	private String countryEn;
	private String isoCode;
	private String countryName;
	private String region;
	private String sortKey;
	private String pinyin;
	
	public CountryInfo() {
	}

	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	public String getCountryNumber() {
		return countryNumber;
	}

	public void setCountryNumber(String countryNumber) {
		this.countryNumber = countryNumber;
	}

	public void setCountryEn(String countryEn) {
		this.countryEn = countryEn;
	}

	public void setIsoCode(String isoCode) {
		this.isoCode = isoCode;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
		// Keeps pinyin in step with the name; a later setPinyin call replaces it.
		this.setPinyin(toPinyin(countryName));
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	/**
	 * Builds the result token by token. Tokens of type 2 add their converted target and all others
	 * add their source text unchanged, then the whole string is lower-cased. A null or empty token
	 * list yields an empty string.
	 */
	public static String toPinyin(String hanzi) {
		ArrayList<PinyinConverter.PinyinToken> tokens = PinyinConverter.getInstance().convert(hanzi);
		StringBuilder output = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (PinyinConverter.PinyinToken token : tokens) {
                if (2 == token.type) {
                    output.append(token.target);
                } else {
                    output.append(token.source);
                }
            }
        }
        return output.toString().toLowerCase();
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}
}
