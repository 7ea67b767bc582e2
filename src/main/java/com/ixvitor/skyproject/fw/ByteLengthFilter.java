/*
 * Keeps the text of a field within m_Maxbyte bytes, with bytes counted by encoding the whole
 * edited result in m_Charset. Input that fits is kept, input that partly fits is cut short, and
 * input with no room is rejected with a dialog.
 */
package com.ixvitor.skyproject.fw;

import android.text.InputFilter;
import android.text.Spanned;

import com.ixvitor.maplelive.views.ViewController;

import java.io.UnsupportedEncodingException;

public class ByteLengthFilter implements InputFilter {
	protected int m_Maxbyte;		// 입력 제한 byte
	private String m_Charset; 		// 인코딩 문자종류
	private int m_LimitLanguage = 0;
	
	public ByteLengthFilter(int maxbyte, String charset, int limitlang){
		m_Maxbyte = maxbyte;
		m_Charset = charset;
		m_LimitLanguage = limitlang;
	}
	
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {
		
		String newStr = new String();
		newStr += dest.subSequence(0, dstart);
		newStr += source.subSequence(start, end);
		newStr += dest.subSequence(dend, dest.length());
		// 제한 byte를 넘어갈 경우 source의 값을 자른다
		int keep = calculateMaxLength(newStr) - (dest.length() - (dend - dstart));
        if (keep <= 0) {
        	String putStr = new String();
        	putStr += source.subSequence(start, end);
			// The dialog gets the byte count of the text without the new input, and the limit.
			ViewController.GetInstens().showMaxDialog(getByteLength(newStr) - getByteLength(putStr), m_Maxbyte);
            return "";
        } else if (keep >= end - start) {
            return null; // keep original
        } else {
            return source.subSequence(start, start + keep);
        }
	}
	
	protected int calculateMaxLength(String source) {
        return m_Maxbyte - (getByteLength(source) - source.length());
    }
 
	
	/**
	 * Returns 0 when the charset name is not supported.
	 */
	private int getByteLength(String str){
		int byteLength = 0;
		try {
			byteLength = str.getBytes(m_Charset).length;
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}

		return byteLength;		
	}
}
