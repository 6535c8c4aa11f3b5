/*
 * Bean for a country entry holding its id, dialing code, abbreviation, names and phone rules as
 * strings. Setting the Chinese name also derives a lower-case pinyin name through PinyinConverter.
 * As a result, name_pinyin stays in step with name_cn unless setName_pinyin is called afterwards
 * with another value.
 */
package com.zalrerix.lelink2.entity;

import com.zalrerix.lelink2.login.PinyinConverter;

import java.util.ArrayList;

public class CountryInfo {
	private String country_id;
	private String country_code;
	private String abbre;
	private String name_en;
	private String name_pinyin;
	private String name_cn;
	private String phone_rule;
	private String phone_length;

	public String getCountry_id() {
		return country_id;
	}
	public void setCountry_id(String country_id) {
		this.country_id = country_id;
	}
	public String getCountry_code() {
		return country_code;
	}
	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}
	public String getAbbre() {
		return abbre;
	}
	public void setAbbre(String abbre) {
		this.abbre = abbre;
	}
	public String getName_en() {
		return name_en;
	}
	public void setName_en(String name_en) {
		this.name_en = name_en;
	}
	public String getName_cn() {
		return name_cn;
	}
	public void setName_cn(String name_cn) {
		this.name_cn = name_cn;
		// The pinyin is recomputed on every setName_cn call, so each call also runs a conversion.
		this.setName_pinyin(getPinYin(name_cn));
	}
	public String getPhone_rule() {
		return phone_rule;
	}
	public void setPhone_rule(String phone_rule) {
		this.phone_rule = phone_rule;
	}
	public String getPhone_length() {
		return phone_length;
	}
	public void setPhone_length(String phone_length) {
		this.phone_length = phone_length;
	}

	/**
	 * Each token adds its target text when its type is 2 and its source text otherwise, and the
	 * joined result is lower-cased. A null or empty token list yields an empty string.
	 */
	public static String getPinYin(String chineseWord) {
		ArrayList<PinyinConverter.PinyinToken> list = PinyinConverter.getInstance().convert(chineseWord);
		StringBuilder sb = new StringBuilder();
		if (list != null && list.size() > 0) {
			for (PinyinConverter.PinyinToken token : list) {
				// type 2 marks a token that has a pinyin form
				if (2 == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		return sb.toString().toLowerCase();
	}
	public String getName_pinyin() {
		return name_pinyin;
	}
	public void setName_pinyin(String name_pinyin) {
		this.name_pinyin = name_pinyin;
	}
}
