/*
 * Manages two edit boxes laid over the shared activity: a single-line field (EditText1) and a
 * multi-line view (EditText2) with a byte counter label (TextLength). One shared instance from
 * GetInstens owns the listeners, and setIME attaches them after looking the views up by id. setIME
 * must run before any other method, because every method uses the static view fields. The set*
 * methods position, style and show a box, and the remove* methods clear it and collapse it to zero
 * size. Text reaches native code through Natives.SendTextFieldText or SendTextViewText on each
 * edit and on Next, Done, Back or Enter; the two cursor flags record which box was tapped and so
 * decide which text is sent.
 */
package com.ixvitor.skyproject.fw;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.maplelive.googleplayexp.R;
import com.ixvitor.skyproject.jni.Natives;

import java.io.UnsupportedEncodingException;

public class CMIME implements TextWatcher {

	/**
	 * UTF-8 byte limits applied through ByteLengthFilter: 240 for the multi-line view, 10 for the
	 * text field, and 8 when the field is numeric. The view's limit is also the denominator shown
	 * in the counter.
	 */
	public final static int TEXTVIEW_LIMIT 		= 240;
	public final static int TEXTFILED_LIMIT 	= 10;
	public final static int TEXTFILEDNUM_LIMIT 	= 8;
	/**
	 * Singleton, created on the first GetInstens call.
	 */
	private static CMIME mImeIstens = null;
	
	
	/**
	 * Shared scratch reference reused by every positioning method; it is reloaded from the target
	 * view before each edit.
	 */
	public static LinearLayout.LayoutParams params = null;
	public static CMEditText EditText1 = null;
	public static CMEditText EditText2 = null;
	public static TextView TextLength = null;

	/**
	 * Set when the user taps the matching box and cleared on send, resign or remove. onTextChanged
	 * and showKeyboard read them to choose the active box.
	 */
	private boolean EditText1Cursor = false;
	private boolean EditText2Cursor = false;
    
    /**
     * True while a tapped box is being edited; mirrored to native code through
     * Natives.IsUseKeyboard. Back and Enter only close the keyboard while it is set.
     */
    public boolean IsUseKeyboard = false;
    
    public static CMIME GetInstens() {
    	if(mImeIstens == null)
    	{
    		mImeIstens = new CMIME();
    		return mImeIstens;
    	}
    	else
    		return mImeIstens;
    }

    /**
     * On key-down, Back or Enter ends editing of the box the key came from and consumes the event,
     * but only while IsUseKeyboard is set. Otherwise it returns false, and the key gets default
     * handling.
     */
    private View.OnKeyListener m_KeyListener = new View.OnKeyListener(){
        public boolean onKey(View v,int keyCode,KeyEvent event){
      
          switch (v.getId()){
            case R.id.IMEText:{
              if((event.getAction() == KeyEvent.ACTION_DOWN) &&
            		  (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) && IsUseKeyboard){
  				resignTextFieldKeyboard();
  				return true;
              }
            }break;
            case R.id.IMEText2:{
                if((event.getAction() == KeyEvent.ACTION_DOWN) &&
              		 (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER) && IsUseKeyboard){
                	resignTextViewKeyboard();
    				return true;
                }
              }break;
          }
          return false;
        }
    };
    
    /**
     * Done commits the current box and closes the keyboard. Next sends the current box's text and
     * moves the cursor flag to the other box, then returns false so the default Next handling
     * still runs.
     */
    private TextView.OnEditorActionListener m_EditorActionListener = new TextView.OnEditorActionListener(){
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event){
            if(v.getId() == R.id.IMEText){
              if(actionId == EditorInfo.IME_ACTION_DONE){
            	  resignTextFieldKeyboard();
            	  return true;
              }else if(actionId == EditorInfo.IME_ACTION_NEXT){
            	  EditText1Cursor = false;
            	  EditText2Cursor = true;
            	  sendTextFieldText();
            	  return false;
              }
            }else if(v.getId() == R.id.IMEText2){
                if(actionId == EditorInfo.IME_ACTION_DONE){
              	  resignTextViewKeyboard();
              	  return true;
                }else if(actionId == EditorInfo.IME_ACTION_NEXT){
                	EditText2Cursor = false;
                	EditText1Cursor = true;
                	sendTextViewText();
              	  return false;
                }
            }
            return false;
        }
    };
    
    /**
     * On tap release, marks the tapped box active, tells native code the keyboard is in use, and
     * puts the caret at the end of the text. Returning false keeps the box's own touch handling.
     */
    View.OnTouchListener touchHandler = new View.OnTouchListener(){
        public boolean onTouch(View v, MotionEvent event){
          switch(v.getId()){
            case R.id.IMEText:{
              if(event.getAction() == MotionEvent.ACTION_UP){
                IsUseKeyboard = true;
                Natives.IsUseKeyboard(IsUseKeyboard);
            	EditText1.setCursorVisible(true);
            	EditText1Cursor = true;
            	EditText1.setSelection(EditText1.length(),EditText1.length());
              }
            }break;
            case R.id.IMEText2:{
                if(event.getAction() == MotionEvent.ACTION_UP){
                	IsUseKeyboard = true;
                	Natives.IsUseKeyboard(IsUseKeyboard);
                	EditText2.setCursorVisible(true);
                	EditText2Cursor = true;
                	EditText2.setSelection(EditText2.length(),EditText2.length());
                  }
              }break;
          }
          return false;
        }
    };

    
    /**
     * Looks up the three views, hides each at zero size with no visible caret, and registers this
     * object as the text watcher on both boxes. It must run after the layout holding these ids has
     * been set.
     */
    public void setIME(){
    	EditText1 = (CMEditText)MapleLive.mActivity.findViewById(R.id.IMEText);
		params = (LinearLayout.LayoutParams)EditText1.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = 0;
		params.width = 0;
		params.height = 0;
		EditText1.setLayoutParams(params);
		EditText1.setVisibility(View.GONE);
		EditText1.setCursorVisible(false);
		EditText1Cursor = false;
		EditText1.setOnKeyListener(m_KeyListener);
		EditText1.setOnEditorActionListener(m_EditorActionListener);
		EditText1.setOnTouchListener(touchHandler);
		EditText1.addTextChangedListener(this);
		
		EditText2 = (CMEditText)MapleLive.mActivity.findViewById(R.id.IMEText2);
		params = (LinearLayout.LayoutParams)EditText2.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = 0;
		params.width = 0;
		params.height = 0;
		EditText2.setLayoutParams(params);
		EditText2.setVisibility(View.GONE);
		EditText2.setCursorVisible(false);
		EditText2Cursor = false;
		EditText2.setOnKeyListener(m_KeyListener);
		EditText2.setOnEditorActionListener(m_EditorActionListener);
		EditText2.setOnTouchListener(touchHandler);
		EditText2.addTextChangedListener(this);
		
		TextLength = (TextView)MapleLive.mActivity.findViewById(R.id.TextLength);
		TextLength.setVisibility(View.GONE);
		params = (LinearLayout.LayoutParams)TextLength.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = 0;
		params.width = 0;
		params.height = 0;
		TextLength.setLayoutParams(params);
    }
    
    /**
     * Raises the layout holding the boxes above its sibling views.
     */
    public void bringToFrontIME(){
    	LinearLayout txtlayout = (LinearLayout)MapleLive.mActivity.findViewById(R.id.IMELayout);
		txtlayout.bringToFront();
    }
    
    
    /**
     * Places the field at x,y with size w by h in parent layout pixels; fontSize is in scaled
     * pixels. Alignment 0 is left, 1 center and 2 right; any other value keeps the previous
     * gravity.
     */
    public void setTextField(int x, int y, int w, int h, boolean isNumpad, int fontSize, int alignment, boolean fontTransparent){
		params = (LinearLayout.LayoutParams)EditText1.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		params.width = w;
		params.height = h;
		EditText1.setLayoutParams(params);
		
		EditText1.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
		
		WindowManager wm = MapleLive.mActivity.getWindowManager();
	    Display dp = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		dp.getMetrics(metrics);
		
		EditText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		switch(alignment){
			case 0: EditText1.setGravity(Gravity.LEFT); break;
			case 1: EditText1.setGravity(Gravity.CENTER); break;
			case 2: EditText1.setGravity(Gravity.RIGHT); break;
		}
		
		// Transparent text keeps the field typeable while its text stays unseen; otherwise the
		// text is black.
		if(fontTransparent)
			EditText1.setTextColor(Color.TRANSPARENT);
		else
			EditText1.setTextColor(Color.rgb(0, 0, 0));
		
		// Numeric mode allows 8 UTF-8 bytes and shows a 0 hint unless the text is transparent.
		// Text mode allows 10 bytes and passes private options to the keyboard asking for English
		// input without symbols.
		if( isNumpad ){
            EditText1.setInputType(InputType.TYPE_CLASS_NUMBER);
            EditText1.setFilters(new InputFilter[] { new ByteLengthFilter(TEXTFILEDNUM_LIMIT,"UTF8",0) });
            if(!fontTransparent)
            	EditText1.setHint("0");
		}else{
            EditText1.setInputType(InputType.TYPE_CLASS_TEXT);
            EditText1.setPrivateImeOptions("defaultInputmode=english;" + "symbol=false");
            EditText1.setFilters(new InputFilter[] { new ByteLengthFilter(TEXTFILED_LIMIT,"UTF8",1) });
            EditText1.setHint("");
		}
		
		EditText1.setSingleLine(true);

		// Clearing fires onTextChanged; if EditText1Cursor is still set from an earlier tap, an
		// empty string is sent to native code.
		EditText1.setText("");
		EditText1.setVisibility(View.VISIBLE);
    }

    /**
     * Also fires onTextChanged, so the new text is sent back to native code while the field's flag
     * is set.
     */
    public void setTextFieldText(String text){
    	EditText1.setText(text);
    }
    
    public void hidingTextField(boolean val){
    	if(val){
    		EditText1.setVisibility(View.GONE);
    	}else{
    		EditText1.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Ends editing of the field: clears the keyboard flag on both the Java and native sides, hides
     * the soft keyboard and caret, then sends the final text.
     */
    public void resignTextFieldKeyboard(){
    	InputMethodManager imm = (InputMethodManager)MapleLive.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
   		IsUseKeyboard = false;
   		Natives.IsUseKeyboard(IsUseKeyboard);
   		
   		imm.hideSoftInputFromWindow(EditText1.getWindowToken(), 0);
		EditText1.setCursorVisible(false);
		EditText1Cursor = false;
		
		Natives.SendTextFieldText(EditText1.getText().toString());
    }
    
    /**
     * Sends the field's text and hides its caret, but leaves the keyboard up; the Next action
     * calls it before the flag moves to the other box.
     */
    public void sendTextFieldText(){
    	EditText1.setCursorVisible(false);
		EditText1Cursor = false;
		Natives.SendTextFieldText(EditText1.getText().toString());
    }
    
    /**
     * Returns the field to the hidden, zero-size state that setIME leaves it in. The text is
     * cleared before the flag, so an active field sends one empty string first.
     */
    public void removeTextField(){
		EditText1.setVisibility(View.GONE);
		EditText1.setCursorVisible(false);		
		EditText1.setText("");
		EditText1Cursor = false;
		
		params = (LinearLayout.LayoutParams)EditText1.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = 0;
		params.width = 0;
		params.height = 0;
		EditText1.setLayoutParams(params);
		EditText1.setVisibility(View.GONE);
	   
    }
    
    /**
     * Applies the same layout and style steps as setTextField to the multi-line view, capped at
     * 240 UTF-8 bytes. It also sizes the byte counter, resets it to 0/240, and shows it.
     */
    public void setTextView(int x, int y, int w, int h, int fontSize, int alignment){
		params = (LinearLayout.LayoutParams)EditText2.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		params.width = w;
		params.height = h;
		EditText2.setLayoutParams(params);
		
		EditText2.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
		
		WindowManager wm = MapleLive.mActivity.getWindowManager();
	    Display dp = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		dp.getMetrics(metrics);
		EditText2.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		switch(alignment){
			case 0: EditText2.setGravity(Gravity.LEFT); break;
			case 1: EditText2.setGravity(Gravity.CENTER); break;
			case 2: EditText2.setGravity(Gravity.RIGHT); break;
		}
		EditText2.setTextColor(Color.rgb(0, 0, 0));
		
		EditText2.setFilters(new InputFilter[] { new ByteLengthFilter(TEXTVIEW_LIMIT,"UTF8",0) });

		EditText2.setText("");
		
		// The length label is 100x30 on an 800x480 base and is scaled only when the long side
		// exceeds 800. ROTATION_90 and ROTATION_270 have width as the long
		// side; otherwise width and height swap. For example, a 1280x720 screen gives 1280*100/800=160 by 720*30/480=45.
		params = (LinearLayout.LayoutParams)TextLength.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = 0;
		int tmpw = 100;
		int tmph = 30;
		Display dis = ((WindowManager) MapleLive.mActivity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		// scale the length label from an 800x480 base layout
		if(dis.getRotation() == Surface.ROTATION_90 || dis.getRotation() == Surface.ROTATION_270){
			if(dis.getWidth() > 800){
				if(tmpw != 0 && tmph != 0) {
    				tmpw = (dis.getWidth() * tmpw) / 800;
    				tmph = (dis.getHeight() * tmph) / 480;
    			}
			}
		}else{
			if(dis.getHeight() > 800){
				if(tmpw != 0 && tmph != 0) {
					tmpw = (dis.getHeight() * tmpw) / 800;
    				tmph = (dis.getWidth() * tmph) / 480;
    			}
			}
		}
		params.width= tmpw;
		params.height = tmph;
		TextLength.setLayoutParams(params);
		TextLength.setText("0/"+TEXTVIEW_LIMIT);
		TextLength.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
		TextLength.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		TextLength.setGravity(Gravity.RIGHT);
		TextLength.setTextColor(Color.rgb(0, 0, 0));
		
		// Adds 1.5 pixels of extra space to each line and leaves the multiplier at 1.0.
		EditText2.setLineSpacing(1.5f,1.0f);
		EditText2.setVisibility(View.VISIBLE);
		TextLength.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the text and refreshes the counter from its UTF-8 byte length: "abc" reads 3/240, and
     * each Hangul syllable counts as 3 bytes.
     */
    public void setTextViewText(String text){
    	EditText2.setText(text);
    	String TextLen = EditText2.getText().toString();
    	
    	byte[] getbyte = null;
		try {
			getbyte = TextLen.getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	
    	TextLength.setText(""+ getbyte.length +"/"+TEXTVIEW_LIMIT);
    }
    
    /**
     * Places the counter relative to the view. x and y use the 800x480 base and are scaled like
     * the label size in setTextView; the left margin becomes the scaled x minus the view's right
     * edge. Example: with ROTATION_90 on a 1280x720 display, x=700 becomes 1120, and a view with
     * margin 100 and width 800 gives 1120-900=220. Likewise y=40 becomes 60.
     */
    public void setLengthViewPos(int x, int y, int w, int h){
		params = (LinearLayout.LayoutParams)TextLength.getLayoutParams();
		LinearLayout.LayoutParams tmp_parmas = (LinearLayout.LayoutParams)EditText2.getLayoutParams();
		
		Display dis = ((WindowManager) MapleLive.mActivity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		if(dis.getRotation() == Surface.ROTATION_90 || dis.getRotation() == Surface.ROTATION_270) {
    			if(dis.getWidth() > 800) {
    				if(x != 0)
    					x = (dis.getWidth() * x) / 800;
    			}
    	}else{
    			if(dis.getHeight() > 800) {
    				if(x != 0)
    					x = (dis.getHeight() * x) / 800;
    			}
    	}
		// Reads the view's current margin and width, so setTextView must run first for this offset
		// to match the view.
		int tmp = x - Math.abs(tmp_parmas.leftMargin + tmp_parmas.width);
		
		if(dis.getRotation() == Surface.ROTATION_90 || dis.getRotation() == Surface.ROTATION_270) {
			if(dis.getWidth() > 800){
				if(y != 0)
					y = (dis.getHeight() * y) / 480;
			}
    	}else{
    		if(dis.getHeight() > 800){
    			if(y != 0)
    				y = (dis.getWidth() * y) / 480;
    		}
    	}
		params.leftMargin = tmp;
		params.topMargin = y;
		TextLength.setLayoutParams(params);
    }
    
    /**
     * Shows or hides the view and its counter together.
     */
    public void hidingTextView(boolean val){
    	if(val){
    		EditText2.setVisibility(View.GONE);
    		TextLength.setVisibility(View.GONE);
    	}else{
    		EditText2.setVisibility(View.VISIBLE);
    		TextLength.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Same steps as resignTextFieldKeyboard, applied to the multi-line view; the text is sent
     * through SendTextViewText.
     */
    public void resignTextViewKeyboard(){
    	InputMethodManager imm = (InputMethodManager)MapleLive.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	IsUseKeyboard = false;
    	Natives.IsUseKeyboard(IsUseKeyboard);
        
    	imm.hideSoftInputFromWindow(EditText2.getWindowToken(), 0);
		EditText2.setCursorVisible(false);
		EditText2Cursor = false;
		
		Natives.SendTextViewText(EditText2.getText().toString());
    }
    
    /**
     * Used by the Next action on the view: sends its text and hides its caret, but leaves the
     * keyboard up.
     */
    public void sendTextViewText(){
    	EditText2.setCursorVisible(false);
		EditText2Cursor = false;
		Natives.SendTextViewText(EditText2.getText().toString());
    }
    
    /**
     * Returns the view and counter to the hidden, zero-size state with the counter at 0/240. As in
     * removeTextField, clearing the text while the flag is set sends one empty string.
     */
    public void removeTextView(){
    	EditText2.setVisibility(View.GONE);
    	TextLength.setVisibility(View.GONE);
		EditText2.setCursorVisible(false);
		EditText2.setText("");
		EditText2Cursor = false;
		
		TextLength.setText("0/"+TEXTVIEW_LIMIT);
		
		params = (LinearLayout.LayoutParams)EditText2.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = 0;
		params.width = 0;
		params.height = 0;
		EditText2.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams)TextLength.getLayoutParams();
		params.leftMargin = 0;
		params.topMargin = 0;
		params.width = 0;
		params.height = 0;
		TextLength.setLayoutParams(params);
		
		EditText2.setVisibility(View.GONE);
    	TextLength.setVisibility(View.GONE);  
    }
    
    /**
     * Toggles the soft keyboard only when one of the boxes has been tapped; with neither flag set
     * it does nothing.
     */
    public void showKeyboard(){
    	InputMethodManager imm = (InputMethodManager)MapleLive.mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    	
    	if(EditText1Cursor){
    		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    	}else if(EditText2Cursor){
    		imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    	}
    }
    
    /**
     * Nothing is needed before or after a change; onTextChanged does all the forwarding.
     */
    @Override
	public void afterTextChanged(Editable s) {

	}
	
    @Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}
		
    /**
     * Fires for both boxes. The flags choose which text is sent. The counter counts EditText2's
     * text, and updates only while EditText2Cursor is set.
     */
    @Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Both flags can be set together when both boxes were tapped with no send in between; then
		// both texts are sent on every edit of either box.
		if(EditText1Cursor){
			Natives.SendTextFieldText(EditText1.getText().toString());
		}
		if(EditText2Cursor){
			Natives.SendTextViewText(EditText2.getText().toString());
			
			// Counts UTF-8 bytes rather than characters, to match the limit ByteLengthFilter
			// enforces.
			String s1 = EditText2.getText().toString();
			try{
				byte[] getbyte = s1.getBytes("UTF8");
				TextLength.setText(""+ getbyte.length +"/"+TEXTVIEW_LIMIT);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

}
