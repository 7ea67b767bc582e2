/*
 * Stores the arguments of CMIME-style calls in plain fields and returns them through getters, with
 * one setter per CMIME method plus setClauseView. Each setter overwrites only its own fields and
 * the shared m_x, m_y, m_w and m_h. Fields a setter does not touch keep values from earlier calls,
 * so readers should use only the getters that match the setter called last.
 */
package com.ixvitor.skyproject.fw;

public class CMIMEArguments {
	
	public void setTextField(int x, int y, int w, int h, boolean isNumpad, int fontSize, int alignment, boolean fontTransparent){
		m_x = x;
		m_y = y;
		m_w = w;
		m_h = h;
		
		m_isNumpad = isNumpad;
		m_fontSize = fontSize;
		m_alignment = alignment;
		m_fontTransparent = fontTransparent;
	}

	public void setTextFieldText(String text){
		m_text = text;
	}
	
	public void hidingTextField(boolean val){
		m_val = val;
	}
	
	public void setTextView(int x, int y, int w, int h, int fontSize, int alignment){
		m_x = x;
		m_y = y;
		m_w = w;
		m_h = h;
		
		m_fontSize = fontSize;
		m_alignment = alignment;
	}
	
	public void setTextViewText(String text){
		m_text = text;
	}
	
	public void setLengthViewPos(int x, int y, int w, int h){
		m_x = x;
		m_y = y;
		m_w = w;
		m_h = h;
	}
	
	public void hidingTextView(boolean val){
		m_val = val;
	}
	
	public void setClauseView(int id,int x, int y, int w, int h){
		m_id = id;
		m_x = x;
		m_y = y;
		m_w = w;
		m_h = h;
	}
	
	public int getID(){
		return m_id;
	}
	
	public int getX(){
		return m_x;
	}
	
	public int getY(){
		return m_y;
	}
	
	public int getW(){
		return m_w;
	}
	
	public int getH(){
		return m_h;
	}
	
	public int get_fontSize(){
		return m_fontSize;
	}
	
	public int get_alignment(){
		return m_alignment;
	}
	
	public boolean get_isNumpad(){
		return m_isNumpad;
	}
	
	public boolean get_val(){
		return m_val;
	}
	
	public String get_text(){
		return m_text;
	}
	
	public boolean get_fontTransparent(){
		return m_fontTransparent;
	}
	
	/**
	 * Package-private; until a setter runs, they hold 0, false or null.
	 */
	int m_id;
	int m_x;
	int m_y;
	int m_w;
	int m_h;
	
	int m_fontSize;
	int m_alignment;
	boolean m_isNumpad;
	String m_text;
	boolean m_val;
	boolean m_fontTransparent;
}
