/*
 * Lets the user pick a country from a list and reports the choice as this activity's result code.
 * onCreate sets a default RESULT_OK, builds the handler and loads countries from ApiClient, then
 * wires the list and the A–Z/# letter bar. CountryListAdapter gets apiHandler, and a 3025 message
 * carries the chosen value in arg1; that value becomes the result before the activity finishes.
 * Touching a letter scrolls the list by counting countries whose pinyin starts with a lower
 * character code.
 */
package com.zalrerix.lelink2.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrerix.lelink2.R;
import com.zalrerix.lelink2.api.ApiClient;
import com.zalrerix.lelink2.base.LVBaseActivity;
import com.zalrerix.lelink2.cameras.LVShareCameraQuickLocationRightTool;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class LVChooseCountryActivity extends LVBaseActivity {
	private ListView countryListView;
	private RelativeLayout returnButton = null;
	private CountryListAdapter countryAdapter;
	private LVShareCameraQuickLocationRightTool letterBar;
	private String[] letters = {};
	private ArrayList letterList = new ArrayList();
	private List<CountryInfo> countries;
	
	protected void setApiHandler() {
		apiHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 3025:
					onCountrySelected(msg);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	protected void onCountrySelected(Message msg) {
		setResult(msg.arg1);
		finish();
	}
	
	protected void setUIHandler() {
		returnButton = (RelativeLayout) findViewById(R.id.return_button);
		returnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onReturnKeyDown();
			}
		});
		countryListView = (ListView) findViewById(R.id.country_list);
		countryAdapter = new CountryListAdapter(this, apiHandler);
		countryListView.setAdapter(countryAdapter);
		
		buildLetters();
		
		// 右边字母滑动条
		letterBar = (LVShareCameraQuickLocationRightTool) findViewById(R.id.rightCharacterListView);
		letterBar.setLetters(letters);
		letterBar.setOnTouchingLetterChangedListener(new LetterScrollListener());	
	}
	
	////滑动实现///////////////////////////////////////////////////////
    public class LetterScrollListener implements LVShareCameraQuickLocationRightTool.LetterChangeListener {

		@Override
		public void onTouchingLetterChanged(String pLetter) {
			// Without a loaded country list there is nothing to count, and the list stays where it
			// is.
			if (countries == null) return;
			int end = 0;
			for(int i = 0; i < countries.size(); i ++) {
				String str = countries.get(i).getPinyin();
				// These branches are checked for each country, so "a" or "#" leave end at 0 and
				// "*" leaves it at the list size. Each pinyin must be non-empty for substring to
				// work. Otherwise a country counts when its first character is a letter whose code
				// is below the touched letter's code plus 32. For "C" the limit is 99, so pinyin
				// starting with "a" or "b", or with any uppercase letter, counts.
				if("a".equals(pLetter) || "#".equals(pLetter)) {
					end = 0;
				}else if( "*".equals(pLetter)) {
					end = countries.size();
				}else if(isAlphabetic(str.substring(0, 1)) && toAsciiNumber(str.substring(0, 1)) < toAsciiNumber(pLetter) + 32) {
					end = end + 1;
				}
			}
			// Selection lands two rows before the counted position: with end = 5 the list scrolls
			// to row 3, and counts of 2 or less scroll to the top.
			if (end > 2){
				 countryListView.setSelection(end - 2);
			}else{
				countryListView.setSelection(0);
			}
		}
    }
    ////滑动实现///////////////////////////////////////////////////////

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.choose_country);
		
		// This default result is replaced by setResult(msg.arg1) when a country is picked.
		setResult(RESULT_OK);
		
		// Must come before setUIHandler, which hands apiHandler to CountryListAdapter.
		setApiHandler();
		
		countries = ApiClient.getDeviceList();
		// Both branches end up in setUIHandler.
		if (countries == null)
		{
			initUI();
		}
		else {
			setUIHandler();
		}
		
		applyCurrentTheme();
	}
	
	private void initUI()
	{
		setUIHandler();
	}
	
	
	
	/***
	 * 生成字母列表
	 */
	public void buildLetters() {
		letterList.add("A");
		letterList.add("B");
		letterList.add("C");
		letterList.add("D");
		letterList.add("E");
		letterList.add("F");
		letterList.add("G");
		letterList.add("H");
		letterList.add("I");
		letterList.add("J");
		letterList.add("K");
		letterList.add("L");
		letterList.add("M");
		letterList.add("N");
		letterList.add("O");
		letterList.add("P");
		letterList.add("Q");
		letterList.add("R");
		letterList.add("S");
		letterList.add("T");
		letterList.add("U");
		letterList.add("V");
		letterList.add("W");
		letterList.add("X");
		letterList.add("Y");
		letterList.add("Z");
		letterList.add("#");
		// Each call appends another 27 entries to letterList. Because letters starts empty,
		// toArray allocates a new array of the right size.
		letters = (String[]) letterList.toArray(letters);
	}
	public boolean isAlphabetic(String s) {
		Pattern pattern =  Pattern.compile("^[A-Za-z]+$");
		return pattern.matcher(s).matches(); 
	}
	
	/**
	 * Concatenates the decimal code of every char and parses the result, so "A" gives 65 and "AB"
	 * gives 6566. Callers here pass single characters.
	 */
	public static int toAsciiNumber(String s) {
	    char[] chars = s.toCharArray();
	    StringBuilder sb = new StringBuilder();
	    for (char c : chars) {
	      sb.append((int) c);
	    }
	    return Integer.parseInt(sb.toString());
	}


}
