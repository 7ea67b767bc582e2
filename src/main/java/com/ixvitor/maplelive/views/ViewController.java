/*
 * Runs the game's Android overlays: a progress spinner, a black fade curtain, the info and help
 * screens, alert and progress dialogs, text input, the clause and notice web views, and the
 * character-selection gallery. Each request method stores its arguments and posts a message on the
 * Handler passed to Init. handleMessage later builds, shows or removes the matching view inside
 * the FrameLayout given to setParent. Views are tagged with VIEWID_* ids so getView, removeView
 * and isViewOn can find them, and mActivedView records the topmost one for back-key handling and
 * for onCreateDialog. Init and setParent must both run before any request is posted or handled.
 */
package com.ixvitor.maplelive.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.maplelive.MapleLiveStoreInfo;
import com.ixvitor.maplelive.googleplayexp.R;
import com.ixvitor.skyproject.fw.CMIME;
import com.ixvitor.skyproject.fw.CMIMEArguments;
import com.ixvitor.skyproject.fw.CMUtil;
import com.ixvitor.skyproject.jni.Natives;
import com.ixvitor.skyproject.opengl.OpenGLSurfaceView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ViewController
{
	/**
	 * Message codes dispatched by handleMessage. They share one Handler with the caller, so a code
	 * that matches another user of that Handler would be routed into this switch.
	 */
	private static final int MSG_PROGRESSSTART=1;
	private static final int MSG_PROGRESEND=2;
	private static final int MSG_FADESTART=3;
	private static final int MSG_FADE=4;
	private static final int MSG_FADEEND=5;
	private static final int MSG_INFOSTART=6;
	private static final int MSG_INFOEND=7;
	private static final int MSG_GAMEOVERPOPUP=11;
	private static final int MSG_NETWORKCONPOPUPSTART=12;
	private static final int MSG_NETWORKCONPOPUPEND=13;
	private static final int MSG_UPDATEDEBUG=14;
	private static final int MSG_PURCHASESTART=15;
	private static final int MSG_PURCHASEEND=16;
	private static final int MSG_HELPSTART=17;
	private static final int MSG_HELPEND=18;
	private static final int MSG_SETTEXTFIELD=19;
	private static final int MSG_SETTEXTFIELDTEXT=20;
	private static final int MSG_HIDINGTEXTFIELD=21;
	private static final int MSG_RESIGNTEXTFIELDKEYBOARD=22;
	private static final int MSG_REMOVETEXTFIELD=23;
	private static final int MSG_SETTEXTVIEW=24;
	private static final int MSG_SETTEXTVIEWTEXT=25;
	private static final int MSG_SETLENGTHVIEWPOS=26;
	private static final int MSG_HIDINGTEXTVIEW=27;
	private static final int MSG_RESIGNTEXTVIEWKEYBOARD=28;
	private static final int MSG_REMOVETEXTVIEW=29;
	private static final int MSG_CALLWEBPAGE=30;
	private static final int MSG_CALLDIALOG=31;
	
	private static final int MSG_SHOWMAXDIALOG=34;
	private static final int MSG_REMOVEMAXDIALOG=35;
	private static final int MSG_SHOWUNSUPPORTLANGDIALOG=36;
	private static final int MSG_REMOVEUNSUPPORTLANGDIALOG=37;
	private static final int MSG_SETCLAUSEVIEW=38;
	private static final int MSG_REMOVECLAUSEVIEW=39;
	
	private static final int MSG_ADDWEBVIEW=41;
	
	/**
	 * Help is loaded in two hops (HELPLOADING, then HELPSTART). This lets the "Loading..." popup
	 * posted just before it be shown before the help layout is inflated.
	 */
	private static final int MSG_HELPLOADING=116;
	/**
	 * Delay in milliseconds between fade steps. With FadeView's 10 steps, a full fade-out takes
	 * about 10 × 50 = 500 ms.
	 */
	private static final int FADE_DELAY=50;
	
	private static final int MSG_SELECTCHARACTER=42;
	private static final int MSG_SELECTCHARACTER_REFRESH=43;
	private static final int MSG_SELECTCHARACTER_HIDE=44;
	private static final int MSG_SELECTCHARACTER_SHOW=45;
	private static final int MSG_SELECTCHARACTER_REMOVE=46;
	private static final int MSG_SELECTCHARACTER_HIDEEFFECT=47;
	private static final int MSG_SELECTCHARACTER_SCROLLVIEW_ENABLE=48;

	/**
	 * Ids given to overlay views with setId and to Activity dialogs. getView, removeView, isViewOn
	 * and onCreateDialog all look views and dialogs up by these numbers.
	 */
	public static final int VIEWID_PROGRESSBAR=1;
	public static final int VIEWID_INFO=2;
	public static final int VIEWID_FADE=3;
	public static final int VIEWID_GAMEOVER=5;
	public static final int VIEWID_NETCON=6;
	public static final int VIEWID_HELP=7;
	public static final int VIEWID_DIALOG=8;
	public static final int VIEWID_MAXDIALOG=9;
	public static final int VIEWID_UNSUPPROTLANGDIALOG=10;
	public static final int VIEWID_SELECTCHARACTER=11;
	public static final int VIEWID_CLAUSE=12;
	public static final int VIEWID_NOTICEWEBVIEW=13;
	
	/**
	 * Lazily created singleton. The state below is static, so all callers share one layout, one
	 * handler and one activity.
	 */
	private static ViewController mViewController=null;
	
	private static Activity mActivity=null;
	private static FrameLayout mLayout=null;
	private static MapleLive mGame=null;
	/**
	 * Public statics read directly by other classes. m_GLSurfaceView is excluded by isView so the
	 * game surface never counts as an overlay.
	 */
	public static OpenGLSurfaceView m_GLSurfaceView=null;
	public static Handler mHandler=null;
	public static ProgressBar mProgressbar=null;
	/**
	 * Default text for the network progress dialog, used when mConStr is null.
	 */
	public static String mNetWaitingStr="Please Wait...";
	
	/**
	 * Build-info panel and its text from the info layout. They are filled in MSG_INFOSTART and
	 * revealed by the hidden touch sequence in buildTouchListener.
	 */
	LinearLayout buildinfol;
	TextView buildinfov;
	
	private ViewController(){};
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards.
	 */
	public static ViewController GetInstens()
	{
		if(mViewController==null)
		{
			mViewController=new ViewController();
		}
		return mViewController;
	}

	/**
	 * x and y are the centre point for the spinner. MSG_PROGRESSSTART subtracts half the spinner's
	 * size to get its margins.
	 */
	public void SetOnProgressbar(int x,int y)
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROGRESSSTART,x,y),0);
	}
	
	/**
	 * Drops any pending end message first, so several quick calls collapse into one hide. Ending
	 * the spinner also starts the fade-out (see MSG_PROGRESEND).
	 */
	public void SetOffProgressbar()
	{
		mIsMsg=true;
		mHandler.removeMessages(MSG_PROGRESEND);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PROGRESEND),0);
	}

	public void SetOnInfo(String nation)
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_INFOSTART,nation),0);
	}

	public void SetOffInfo()
	{
		mIsMsg=true;
		mHandler.removeMessages(MSG_INFOEND);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_INFOEND),0);
	}

	/**
	 * Puts the opaque fade curtain on top. A later SetIngFade animates it away.
	 */
	public void SetOnFade()
	{
		mIsMsg=true;
		mHandler.removeMessages(MSG_FADESTART);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FADESTART),0);
	}

	/**
	 * Starts the fade loop after FADE_DELAY. Removing a pending FADESTART keeps a late start
	 * message from resetting the curtain to opaque in the middle of a fade.
	 */
	public void SetIngFade()
	{
		mIsMsg=true;
		mHandler.removeMessages(MSG_FADE);
		mHandler.removeMessages(MSG_FADESTART);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FADE),FADE_DELAY);
	}

	/**
	 * Cancels any pending fade step, so MSG_FADE cannot re-post itself after the curtain is
	 * hidden.
	 */
	public void SetOffFade()
	{
		mIsMsg=true;
		mHandler.removeMessages(MSG_FADE);
		mHandler.removeMessages(MSG_FADEEND);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FADEEND),0);
	}
	
	/**
	 * Set by every request except UpdateDebugInfo and setCharacterList, and cleared at the end of
	 * handleMessage. While it is true, isView and isViewOn skip their empty-layout early exit, so
	 * a view that is posted but not yet added is still checked for.
	 */
	private boolean mIsMsg=false;
	public void SetOnGameOverPopup()
	{
		mIsMsg=true;
		mHandler.removeMessages(MSG_GAMEOVERPOPUP);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_GAMEOVERPOPUP),0);
	}
	
	/**
	 * The text is stored in mConStr before posting, because the START handler reads the field
	 * rather than the message. Pending START and END messages are removed so only the latest
	 * request takes effect.
	 */
	public void SetOnNetworkConPopup(String str)
	{
		mIsMsg=true;
		mConStr=str;
		mHandler.removeMessages(MSG_NETWORKCONPOPUPEND);
		mHandler.removeMessages(MSG_NETWORKCONPOPUPSTART);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NETWORKCONPOPUPSTART),0);
	}
	
	public void SetOffNetworkConPopup()
	{
		mIsMsg=true;
		mHandler.removeMessages(MSG_NETWORKCONPOPUPSTART);
		mHandler.removeMessages(MSG_NETWORKCONPOPUPEND);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_NETWORKCONPOPUPEND),0);
	}

	/**
	 * Both indexes ride in arg1/arg2 and are handed to the activity's startPurchase. That cast
	 * requires the activity from Init to be a MapleLiveStoreInfo.
	 */
	public void SetOnPurchasePopup(int pidindex,int listindex)
	{
		mIsMsg=true;
		mHandler.removeMessages(MSG_PURCHASESTART);
		mHandler.removeMessages(MSG_PURCHASEEND);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PURCHASESTART,pidindex,listindex),0);
	}
	
	/**
	 * Shows the "Loading..." network popup first. MSG_HELPSTART restores mConStr and closes that
	 * popup once the help view is being built.
	 */
	public void SetOnHelp(String nation)
	{
		mIsMsg=true;
		mConStr="Loading...";
		SetOnNetworkConPopup(mConStr);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HELPLOADING,nation),0);
	}
	
	/**
	 * Clears every pending help message before posting END, so a help screen that is still loading
	 * is not added after it has been closed.
	 */
	public void SetOffHelp()
	{
		mIsMsg=true;
		mHandler.removeMessages(MSG_HELPLOADING);
		mHandler.removeMessages(MSG_HELPSTART);
		mHandler.removeMessages(MSG_HELPEND);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HELPEND),0);
	}
	
	/**
	 * Coordinates are in the game's 800×480 reference space. MSG_SETTEXTFIELD scales them to
	 * screen pixels with PixelFrom240DPByGameSize before passing them to CMIME.
	 */
	public void setTextField(int x, int y, int w, int h, boolean isNumpad, int fontSize, int alignment, boolean fontTransparent)
	{
		mIsMsg=true;
		// A fresh CMIMEArguments per call keeps the argument sets of queued messages separate from
		// each other.
		CMIMEArguments tmparg = new CMIMEArguments();
		tmparg.setTextField(x, y, w, h, isNumpad, fontSize, alignment, fontTransparent);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SETTEXTFIELD, tmparg), 0);
	}

	public void setTextFieldText(String text)
	{
		mIsMsg=true;
		CMIMEArguments tmparg = new CMIMEArguments();
		tmparg.setTextFieldText(text);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SETTEXTFIELDTEXT, tmparg), 0);
	}

	public void hidingTextField(boolean val)
	{
		mIsMsg=true;
		CMIMEArguments tmparg = new CMIMEArguments();
		tmparg.hidingTextField(val);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDINGTEXTFIELD, tmparg), 0);
	}

	public void resignTextFieldKeyboard()
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESIGNTEXTFIELDKEYBOARD), 0);
	}

	public void removeTextField()
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REMOVETEXTFIELD), 0);
	}
	
	/**
	 * Same coordinate convention as setTextField: x and w are scaled by width, y and h by height,
	 * when the message is handled.
	 */
	public void setTextView(int x, int y, int w, int h, int fontSize, int alignment)
	{
		mIsMsg=true;
		CMIMEArguments tmparg = new CMIMEArguments();
		tmparg.setTextView(x, y, w, h, fontSize, alignment);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SETTEXTVIEW, tmparg), 0);
	}

	public void setTextViewText(String text)
	{
		mIsMsg=true;
		CMIMEArguments tmparg = new CMIMEArguments();
		tmparg.setTextViewText(text);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SETTEXTVIEWTEXT, tmparg), 0);
	}

	/**
	 * Unlike setTextField and setTextView, these values reach CMIME.setLengthViewPos unscaled.
	 */
	public void setLengthViewPos(int x, int y, int w, int h)
	{
		mIsMsg=true;
		CMIMEArguments tmparg = new CMIMEArguments();
		tmparg.setLengthViewPos(x, y, w, h);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SETLENGTHVIEWPOS, tmparg), 0);
	}

	public void hidingTextView(boolean val)
	{
		mIsMsg=true;
		CMIMEArguments tmparg = new CMIMEArguments();
		tmparg.hidingTextView(val);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HIDINGTEXTVIEW, tmparg), 0);
	}

	public void resignTextViewKeyboard()
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RESIGNTEXTVIEWKEYBOARD), 0);
	}

	public void removeTextView()
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REMOVETEXTVIEW), 0);
	}
	
	/**
	 * The values are written straight into the clause WebView's margins and size, so they are
	 * expected in screen pixels. id picks which clause page loads (0, 1 or 2).
	 */
	public void setClauseView(int id,int x, int y, int w, int h)
	{
		mIsMsg=true;
		CMIMEArguments tmparg = new CMIMEArguments();
		tmparg.setClauseView(id,x,y,w,h);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SETCLAUSEVIEW, tmparg), 0);
	}
	
	/**
	 * type travels in arg1 but the REMOVECLAUSEVIEW handler does not read it.
	 */
	public void removeClauseView(int type)
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REMOVECLAUSEVIEW,type,0), 0);
	}

	/**
	 * If the notice view already exists, the URL is loaded into it; otherwise the whole notice
	 * layout is built first.
	 */
	public void addWebView(String url)
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_ADDWEBVIEW, url), 0);
	}
	
	/**
	 * Builds the selection gallery, or only re-shows it if it already exists.
	 */
	public void setCharacterList()
	{
		mIsMsg=false;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SELECTCHARACTER), 0);
	}
	
	/**
	 * Copies the first count bytes into a new array, so the queued message keeps its own snapshot.
	 * With count 0 the array is empty; a count larger than indexs.length throws before anything is
	 * posted.
	 */
	public void UpdateMainMenuCharacterBuyFlag(byte[] indexs,int count)
	{
		mIsMsg=true;
		byte[] index = new byte[count];
		for(int i=0;i<count;++i)
		{
			index[i]=indexs[i];
		}
		
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SELECTCHARACTER_REFRESH, index), 0);
	}
	
	/**
	 * isHide is a boxed Boolean and is unboxed here, so a null argument throws.
	 */
	public void HidingCharacterListView(Boolean isHide)
	{
		mIsMsg=true;
		if(isHide)
		{
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SELECTCHARACTER_HIDE), 0);
		}
		else
		{
			mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SELECTCHARACTER_SHOW), 0);
		}
	}

	/**
	 * Clears every pending build, refresh, hide and show message so none of them act on the
	 * gallery after it has been removed.
	 */
	public void RemoveCharacterListview()
	{
		mIsMsg=true;
		mHandler.removeMessages(MSG_SELECTCHARACTER);
		mHandler.removeMessages(MSG_SELECTCHARACTER_REFRESH);
		mHandler.removeMessages(MSG_SELECTCHARACTER_HIDE);
		mHandler.removeMessages(MSG_SELECTCHARACTER_SHOW);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SELECTCHARACTER_REMOVE), 0);
	}

	public void HideEffectView()
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SELECTCHARACTER_HIDEEFFECT), 0);
	}

	public void EnableSelectScrollView()
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SELECTCHARACTER_SCROLLVIEW_ENABLE), 0);
	}

	/**
	 * Current and maximum byte counts shown in the "cannot input more" dialog. onCreateDialog
	 * reads them when it builds that dialog.
	 */
	private int mMaxMessageNumber=0;
	private int mMaxMessageByteNumber=0;
	public void showMaxDialog(int bytenumber,int maxbytenumber)
	{
		mIsMsg=true;
		mMaxMessageNumber=bytenumber;
		mMaxMessageByteNumber=maxbytenumber;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOWMAXDIALOG), 0);
	}
	
	public void removeMaxDialog()
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REMOVEMAXDIALOG), 0);
	}

	public void showUnsupportLangDialog()
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SHOWUNSUPPORTLANGDIALOG), 0);
	}
	
	public void removeUnsupportLangDialog()
	{
		mIsMsg=true;
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_REMOVEUNSUPPORTLANGDIALOG), 0);
	}
	
	/**
	 * mIsMsg is not touched, because the debug update is not an overlay.
	 */
	public void UpdateDebugInfo()
	{
		mHandler.removeMessages(MSG_UPDATEDEBUG);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATEDEBUG),0);
	}
	
	public void CallWebPage(String url)
	{
		mIsMsg=true;
		mHandler.removeMessages(MSG_CALLWEBPAGE);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CALLWEBPAGE,url),0);
	}
	
	/**
	 * CallDialog stores its strings in fields because the message carries only the language code;
	 * the dialog's listeners read mMsg and mUrl when it is shown and when a button is pressed.
	 */
	private String mTitle,mMsg,mUrl;
	public void CallDialog(String nation,String title,String msg,String url)
	{
		mTitle=title;
		mMsg=msg;
		mUrl=url;
		mIsMsg=true;
		mHandler.removeMessages(MSG_CALLDIALOG);
		mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_CALLDIALOG,nation),0);
	}
	
	/**
	 * Must be called before any request method, since every one of them posts through mHandler.
	 */
	public void Init(Activity activity,OpenGLSurfaceView surfaceview,Handler handler,MapleLive live)
	{
		mActivity=activity;
		m_GLSurfaceView=surfaceview;
		mHandler=handler;
		mGame=live;
	}
	
	/**
	 * Reports whether a blocking overlay is visible. The game surface and the IME, progress,
	 * clause and gallery layouts are excluded, and it returns false outright while the gallery or
	 * clause view is the active one.
	 */
	public boolean isView()
	{
		if(mLayout==null)
			return false;
		// No children and nothing pending means nothing can be on screen.
		if(mLayout.getChildCount()==0&&!mIsMsg)
			return false;

		if(mActivedView==VIEWID_SELECTCHARACTER||mActivedView==VIEWID_CLAUSE)
			return false;
		
		for(int i=0;i<mLayout.getChildCount();i++)
		{
			if(mLayout.getChildAt(i).getVisibility()==View.VISIBLE&&!mLayout.getChildAt(i).equals(m_GLSurfaceView)&&
				mLayout.getChildAt(i).getId()!=R.id.IMELayout&&
				mLayout.getChildAt(i).getId()!=R.id.PbLayout&&
				mLayout.getChildAt(i).getId()!=R.id.clauselinearLayout3&&
				mLayout.getChildAt(i).getId()!=R.id.SelCharacterGallerylayout
				)
				return true;
		}

		return false;
	}

	/**
	 * Exits early unless all four notice-view references are set, so a second call (for example
	 * Back after Close) does nothing. Clearing them afterwards makes the next MSG_ADDWEBVIEW
	 * rebuild the layout.
	 */
	public void closeWebview()
	{
		if(mWebView==null||mWebViewBackBtn==null||mWebViewCloseBtn==null||mWebViewTextView==null)
			return;
		
		// The loading dialog is shared with the clause view, so it is dismissed here in case a
		// page load was still running.
		if(mProgressDialog!=null&&mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
			mProgressDialog=null;
		}
		
		removeView(VIEWID_NOTICEWEBVIEW);
		Natives.CloseWebView();
		mWebView=null;
		mWebViewBackBtn=null;
		mWebViewCloseBtn=null;
		mWebViewTextView=null;
	}
	
	/**
	 * Matches child ids exactly against ViewID. Only views added with a VIEWID_* id (or a matching
	 * layout id) are found.
	 */
	public boolean isViewOn(int ViewID)
	{
		if(mLayout==null)
			return false;
		if(mLayout.getChildCount()==0&&!mIsMsg)
			return false;
		
		for(int i=0;i<mLayout.getChildCount();i++)
		{
			if(mLayout.getChildAt(i).getId()==ViewID)
				return true;
		}
		
		return false;
	}

	TextView mTextView=null;
	TextView mTextView2=null;
	ScrollView mScrollView=null;
	/**
	 * One loading dialog shared by the clause and notice WebViewClients. The null check in
	 * onPageStarted keeps redirects from stacking several dialogs.
	 */
	ProgressDialog mProgressDialog=null;
	WebView mWebView=null;
	Button mWebViewBackBtn=null;
	Button mWebViewCloseBtn=null;
	TextView mWebViewTextView=null;
	/**
	 * Last native memory value seen. The debug view is invalidated only when Natives.UseMemory
	 * returns a different number.
	 */
	private int mNativeMem=0;
	
	
	public void setParent(FrameLayout group)
	{
		mLayout=group;
	}
	
	/**
	 * Linear search of the direct children for the first view whose id equals id. It returns null
	 * when none matches or mLayout is null (the exception is caught and logged).
	 */
	private View getView(int id)
	{
		View view=null;
		
		try
		{
			for(int i=0;i<mLayout.getChildCount();i++)
			{
				View v=mLayout.getChildAt(i);
				if(v.getId()==id)
				{
					view=v;
					return view;
				}		
			}
		}
		catch(Exception nple)
		{
			nple.printStackTrace();
			Log.v("MapleLive", "!!!!!!!!!!!!!!!removeView err : "+id);
		}
		
		return null;
	}
	
	/**
	 * Every overlay added through here becomes the active view, so the back key and onCreateDialog
	 * act on it.
	 */
	private void AddView(View view)
	{
		mActivedView=view.getId();
		mLayout.addView(view);
	}
	
	/**
	 * The active view becomes the id of the last child, which is drawn topmost, or 0 when the
	 * layout is empty. It is called after removals and dialog dismissals.
	 */
	private void UpdateActiveView()
	{
		mActivedView=0;
		if(mLayout.getChildCount()>0)
			mActivedView=mLayout.getChildAt(mLayout.getChildCount()-1).getId();
	}
	
	/**
	 * When id is not found nothing is removed, but the active view is still recomputed.
	 */
	private void removeView(int id)
	{
		try
		{
			View v=getView(id);
			if(v!=null)
			{
				// The view tree is handed to CMUtil.recursiveRecycle and a GC is requested before
				// the view is detached.
				CMUtil.recursiveRecycle(v);
				System.gc();
				mLayout.removeView(v);
			}
		}
		catch(Exception nple)
		{
			nple.printStackTrace();
			Log.v("MapleLive", "!!!!!!!!!!!!!!!removeView err : "+id);
		}
		
		UpdateActiveView();
	}
	
	private int mActivedView=0;
	
	/**
	 * mDialogShow keeps repeated START messages from opening a second network dialog while one is
	 * up. END clears it.
	 */
	private boolean mDialogShow=false;
	private ProgressDialog mDialog=null;
	private String mConStr=null;
	/**
	 * Language code of the help images currently loaded. It is replaced only when a different code
	 * arrives.
	 */
	private String mHelpNation=new String("");
	
	/**
	 * Runs each queued request. It returns false only for unknown codes, so the owning Handler can
	 * handle those itself. Exceptions are swallowed, so a failing case still reports true.
	 */
	public boolean handleMessage(Message ms)
	{
		try
		{
			switch(ms.what)
			{
			case MSG_PROGRESSSTART:
				{
					// Both views come from the activity's own layout, not from mLayout's added
					// overlays.
					LinearLayout pbl=(LinearLayout)mActivity.findViewById(R.id.PbLayout);
					mProgressbar=(ProgressBar)mActivity.findViewById(R.id.MainProgressbar);
					MapleLive.params=(LinearLayout.LayoutParams)mProgressbar.getLayoutParams();
					// Centres the spinner on (arg1, arg2). Example: x = 400 with a 60 px wide bar
					// gives leftMargin 400 − 30 = 370. Before the first layout pass the width is
					// 0, so the margin equals x.
					MapleLive.params.leftMargin=ms.arg1-(mProgressbar.getWidth()>>1);
					MapleLive.params.topMargin=ms.arg2-(mProgressbar.getHeight()>>1);
					mProgressbar.setLayoutParams(MapleLive.params);
					pbl.bringToFront();
					pbl.setVisibility(View.VISIBLE);
				}
				break;
			case MSG_PROGRESEND:
				{
					LinearLayout pbl=(LinearLayout)mActivity.findViewById(R.id.PbLayout);
					pbl.setVisibility(View.GONE);
					// The fade curtain is faded out as soon as the spinner is hidden.
					SetIngFade();
				}
				break;
			case MSG_FADESTART:
				// The curtain is created once and reused. clear() resets it to fully opaque on
				// every start.
				if(mFadeView==null)
				{
					mFadeView=new FadeView(mActivity);
					mFadeView.setId(VIEWID_FADE);
					mFadeView.setVisibility(View.GONE);
					AddView(mFadeView);
				}
				mFadeView.clear();
				mFadeView.setVisibility(View.VISIBLE);
				mFadeView.bringToFront();
				break;
			case MSG_FADE:
				if(mFadeView!=null)
				{
					// fade() lowers alpha one step and sets mFade false after the tenth step.
					// Until then this case re-posts itself every FADE_DELAY ms.
					mFadeView.fade();
					if(!mFadeView.mFade)
						SetOffFade();
					else
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_FADE),FADE_DELAY);
				}
				break;
			case MSG_FADEEND:
				// Hidden rather than removed, so the next FADESTART reuses the same view.
				mFadeView.setVisibility(View.GONE);
				UpdateActiveView();
				break;
			case MSG_UPDATEDEBUG:
				{
					int mem=Natives.UseMemory();
					if(mem!=mNativeMem)
					{
						mNativeMem=mem;
						mGame.mDebugView.postInvalidate();
					}
				}
				break;
			case MSG_INFOSTART:
				{
					// The info layout is inflated fresh on each INFOSTART and is dropped by
					// removeView on INFOEND.
					LayoutInflater inflater=mActivity.getLayoutInflater();
					View view=inflater.inflate(R.layout.info,null);
					ImageView v1=(ImageView)view.findViewById(R.id.imageView1);
					// ms.obj is the language code from SetOnInfo. Only "ko" gets the infoko
					// artwork; every other value gets infoen.
					if(ms.obj.equals("ko"))
						v1.setBackgroundResource(R.drawable.infoko);
					else
						v1.setBackgroundResource(R.drawable.infoen);
					ImageView v2=(ImageView)view.findViewById(R.id.imageView2);
					v2.setImageResource(R.drawable.out);
					v2.setOnTouchListener(new View.OnTouchListener()
					{
						public boolean onTouch(View v, MotionEvent event)
						{
							SetOffInfo();
							return true;
						}
					});
					// The two buttons are made fully transparent. Touching them in the order
					// button1, button2, button1, button2 reveals the build panel (see
					// buildTouchListener).
					Button b1=(Button)view.findViewById(R.id.button1);
					b1.setOnTouchListener(buildTouchListener);
					b1.getBackground().setAlpha(0);
					Button b2=(Button)view.findViewById(R.id.button2);
					b2.setOnTouchListener(buildTouchListener);
					b2.getBackground().setAlpha(0);
					buildinfol=(LinearLayout)view.findViewById(R.id.buildinfoLayout);
					buildinfov=(TextView)view.findViewById(R.id.buildinfo);
					// The panel text is assembled from native queries: build version, store name,
					// server type, cheat flag and free or paid edition.
					StringBuilder build=new StringBuilder();
					build.append("--빌드정보--\n");
					build.append("빌드버전 : ").append(Natives.GetBuildVersion()).append("\n");;
					build.append(MapleLive.GetStoreInfo()+" store\n");
					if(Natives.GetIsTestServer())
					{
						build.append("테스트서버\n");
					}
					else
					{
						build.append("상용서버\n");
					}
					if(Natives.GetIsCheat())
					{
						build.append("치트버전\n");
					}
					
					if(MapleLive.GetAppTypeVersion()==MapleLiveStoreInfo.APPTYPEVERSION_FREE)
					{
						build.append("무료버전\n");
					}
					else
					{
						build.append("유료버전\n");	
					}
					
					buildinfov.setText(build.toString());
					buildinfov.getBackground().setAlpha(200);
					view.setId(VIEWID_INFO);
					AddView(view);
				}
				break;
			case MSG_INFOEND:
				removeView(VIEWID_INFO);
				break;
			case MSG_GAMEOVERPOPUP:
				// The active view must be set before showDialog, because onCreateDialog chooses
				// its dialog by mActivedView and not by the id argument.
				mActivedView=VIEWID_GAMEOVER;
				mActivity.showDialog(VIEWID_GAMEOVER);
				break;
			case MSG_NETWORKCONPOPUPSTART:
				// A progress dialog that cannot be cancelled, showing mConStr or, if that is null,
				// mNetWaitingStr.
				if(!mDialogShow)
				{
					mActivedView=VIEWID_NETCON;
					mDialog=new ProgressDialog(mActivity);
					if(mConStr==null)
						mDialog.setMessage(mNetWaitingStr);
					else
						mDialog.setMessage(mConStr);
					mDialog.setIndeterminate(true);
					mDialog.setCancelable(false);
					mDialog.show();
					mDialogShow=true;
				}
				break;
			case MSG_NETWORKCONPOPUPEND:
				// The native memory check also runs when no dialog was shown.
				if(mDialog!=null)
				{
					mDialog.dismiss();
					mDialogShow=false;
					UpdateActiveView();
				}
				{
					int mem=Natives.UseMemory();
					if(mem!=mNativeMem)
					{
						mNativeMem=mem;
						mGame.mDebugView.postInvalidate();
					}
				}
				break;
			case MSG_PURCHASESTART:
				((MapleLiveStoreInfo)mActivity).startPurchase(ms.arg1,ms.arg2);
				break;
			case MSG_HELPLOADING:
				{
					// The string is re-created only when the requested language differs from the
					// cached one.
					if(!mHelpNation.equals(ms.obj))
					{
						mHelpNation=null;
						mHelpNation=new String((String)ms.obj);
					}
					// Re-posts as HELPSTART, so the help layout is built on a later pass of the
					// message queue.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_HELPSTART,mHelpNation),0);
				}
				break;
			case MSG_HELPSTART:
				{
					// Restores the default popup text and closes the "Loading..." popup before the
					// help view is built.
					mConStr="Please Wait...";
					SetOffNetworkConPopup();
					LayoutInflater inflater=mActivity.getLayoutInflater();
					View view=inflater.inflate(R.layout.help,null);
					
					final GalleryNavigator navi=(GalleryNavigator)view.findViewById(R.id.helpnavi);
					final GalleryForOneFling g=(GalleryForOneFling)view.findViewById(R.id.helpgallery);
					
					// The navigator's dot count comes from the adapter's count, and each selection
					// moves the highlighted dot.
					g.setAdapter(new HelpImageAdapter(mHelpNation));
					navi.setSize(g.getCount());
					g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
					{
						@Override
						public void onItemSelected(AdapterView<?> arg0,View arg1, int arg2, long arg3) 
						{
							navi.setPosition(arg2);
							navi.invalidate();
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) 
						{
						}
					});
					
					ImageView v=(ImageView)view.findViewById(R.id.helpoutimage);
					v.setOnTouchListener(new View.OnTouchListener()
					{
						public boolean onTouch(View v, MotionEvent event)
						{
							SetOffHelp();
							return true;
						}
					});
					// The navigator is raised above the gallery, which shares its layout.
					navi.bringToFront();
					view.setId(VIEWID_HELP);
					AddView(view);
				}
				break;
			case MSG_HELPEND:
				removeView(VIEWID_HELP);
				// Native code is told the help screen closed. The back key in dispatchKeyEvent
				// makes the same call.
				Natives.HelpCB(1);
				UpdateActiveView();
				break;
			case MSG_SETTEXTFIELD:
				// Each reference-space value is scaled to screen pixels: x and w by width, y and h
				// by height.
				CMIMEArguments arg = (CMIMEArguments)ms.obj;
				CMIME.GetInstens().setTextField(
					PixelFrom240DPByGameSize(mActivity, arg.getX(), false),
					PixelFrom240DPByGameSize(mActivity, arg.getY(), true),
					PixelFrom240DPByGameSize(mActivity, arg.getW(), false),
					PixelFrom240DPByGameSize(mActivity, arg.getH(), true),
					arg.get_isNumpad(),
					arg.get_fontSize(),
					arg.get_alignment(),
					arg.get_fontTransparent());
				break;
			case MSG_SETTEXTFIELDTEXT:
				CMIMEArguments arg1 = (CMIMEArguments)ms.obj;
				CMIME.GetInstens().setTextFieldText(arg1.get_text());
				break;
			case MSG_HIDINGTEXTFIELD:
				CMIMEArguments arg2 = (CMIMEArguments)ms.obj;
				CMIME.GetInstens().hidingTextField(arg2.get_val());
				break;
			case MSG_RESIGNTEXTFIELDKEYBOARD:
				CMIME.GetInstens().resignTextFieldKeyboard();
				break;
			case MSG_REMOVETEXTFIELD:
				CMIME.GetInstens().removeTextField();
				break;
			case MSG_SETTEXTVIEW:
				CMIMEArguments arg4 = (CMIMEArguments)ms.obj;
				CMIME.GetInstens().setTextView(
					PixelFrom240DPByGameSize(mActivity, arg4.getX(), false),
					PixelFrom240DPByGameSize(mActivity, arg4.getY(), true),
					PixelFrom240DPByGameSize(mActivity, arg4.getW(), false),
					PixelFrom240DPByGameSize(mActivity, arg4.getH(), true),
					arg4.get_fontSize(),
					arg4.get_alignment());
				break;
			case MSG_SETTEXTVIEWTEXT:
				CMIMEArguments arg5 = (CMIMEArguments)ms.obj;
				CMIME.GetInstens().setTextViewText(arg5.get_text());
				break;
			case MSG_SETLENGTHVIEWPOS:
				CMIMEArguments arg6 = (CMIMEArguments)ms.obj;
				// These values are forwarded as received, without the scaling used for text fields
				// and text views.
				CMIME.GetInstens().setLengthViewPos(arg6.getX(), arg6.getY(), arg6.getW(), arg6.getH());
				break;
			case MSG_HIDINGTEXTVIEW:
				CMIMEArguments arg7 = (CMIMEArguments)ms.obj;
				CMIME.GetInstens().hidingTextView(arg7.get_val());
				break;
			case MSG_RESIGNTEXTVIEWKEYBOARD:
				CMIME.GetInstens().resignTextViewKeyboard();
				break;
			case MSG_REMOVETEXTVIEW:
				CMIME.GetInstens().removeTextView();
				break;
			case MSG_CALLWEBPAGE:
				{
					// Opens the URL with an ACTION_VIEW intent, so the system picks the app that
					// handles it.
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse((String)ms.obj)));
				}
				break;
			case MSG_CALLDIALOG:
				{
					// The button label follows the language code in ms.obj: Korean, Japanese or
					// English for any other code. The message comes from mMsg.
					mActivedView=VIEWID_DIALOG;
					String pb=null;
					
					String nb="Update";
					
					if(ms.obj.equals("ko"))
					{
						pb="확인";
					}
					else if(ms.obj.equals("ja"))
					{
						pb="確認";
					}
					else
					{
						pb="Confirm";
					}
					
					new AlertDialog.Builder(mActivity).setMessage(mMsg).setCancelable(false)
						.setPositiveButton(pb, new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								dialog.dismiss();
								Natives.DialogCB(1);
							}
						})
					.setNegativeButton(nb,new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int which) 
						{
							if(!mUrl.startsWith("http://")&&!mUrl.startsWith("https://"))
							{
								mUrl="http://"+mUrl;
							}
							mActivity.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(mUrl)));
							dialog.dismiss();
							Natives.DialogCB(2);
						}
					})
					.create()
					.show();
				}
				break;
			case MSG_SHOWMAXDIALOG:
				// Both the show and remove cases set the active view so onCreateDialog can build
				// the right dialog.
				mActivedView=VIEWID_MAXDIALOG;
				mActivity.showDialog(VIEWID_MAXDIALOG);
				break;
			case MSG_REMOVEMAXDIALOG:
				mActivedView=VIEWID_MAXDIALOG;
				// removeDialog discards the Activity's cached copy, so the next showDialog calls
				// onCreateDialog again and the message shows the new byte counts.
				mActivity.removeDialog(VIEWID_MAXDIALOG);
				break;
			case MSG_SHOWUNSUPPORTLANGDIALOG:
				mActivedView=VIEWID_UNSUPPROTLANGDIALOG;
				mActivity.showDialog(VIEWID_UNSUPPROTLANGDIALOG);
				break;
			case MSG_REMOVEUNSUPPORTLANGDIALOG:
				mActivedView=VIEWID_UNSUPPROTLANGDIALOG;
				mActivity.removeDialog(VIEWID_UNSUPPROTLANGDIALOG);
				break;
			case MSG_SETCLAUSEVIEW:
				{
					CMIMEArguments arg_clause = (CMIMEArguments)ms.obj;
					int v_ID=arg_clause.getID();
					// If the clause view already exists it is only re-shown and raised; its page
					// and position are not changed.
					View cView=getView(VIEWID_CLAUSE);
					if(cView!=null)
					{
						cView.setVisibility(View.VISIBLE);
						cView.bringToFront();
						return true;
					}
					
					LayoutInflater inflater=mActivity.getLayoutInflater();
					View view=inflater.inflate(R.layout.clause,null);
					
					WebView mClauseWebView = (WebView) view.findViewById(R.id.clausewebview);
					// The WebView's margins and size come straight from setClauseView's arguments.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mClauseWebView.getLayoutParams();
					params.leftMargin = arg_clause.getX();
					params.topMargin = arg_clause.getY();
					params.width = arg_clause.getW();
					params.height = arg_clause.getH();
					mClauseWebView.setLayoutParams(params);
					mClauseWebView.setVisibility(View.VISIBLE);
					
					mClauseWebView.setWebViewClient(new WebViewClient(){
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							// The loading dialog opens on the first page start only. Finish, load
							// error and SSL error each dismiss it and reset the field.
							if(mProgressDialog==null)
							{
								mProgressDialog=new ProgressDialog(mActivity);
								mProgressDialog.setMessage("Loading...");
								mProgressDialog.show();
							}
						}
						@Override
						public void onPageFinished(WebView view, String url) {
							if(mProgressDialog!=null&&mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
								mProgressDialog=null;
							}
						}
						
						@Override
						public void onReceivedError(WebView view, int errorCode,
								String description, String failingUrl) {
							
							if(mProgressDialog!=null&&mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
								mProgressDialog=null;
							}
						}
						@Override
						public void onReceivedSslError(WebView view,
								SslErrorHandler handler, SslError error) {
							
							if(mProgressDialog!=null&&mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
								mProgressDialog=null;
							}
						}
					});
					WebSettings set = mClauseWebView.getSettings();
					set.setJavaScriptEnabled(true);
					set.setBuiltInZoomControls(false);
					
					// Ids 0, 1 and 2 select a bundled asset page; any other id leaves the WebView
					// empty.
					if(v_ID==0)
						mClauseWebView.loadUrl("file:///android_asset/html/ko/clause1.htm");
					else if(v_ID==1)
						mClauseWebView.loadUrl("file:///android_asset/html/clause1.htm");
					else if(v_ID==2)
						mClauseWebView.loadUrl("file:///android_asset/html/clause2.htm");
					
					view.setId(VIEWID_CLAUSE);
					AddView(view);
				}
				break;
			case MSG_REMOVECLAUSEVIEW:
				// Any loading dialog still open is dismissed before native code is told the clause
				// view closed.
				removeView(VIEWID_CLAUSE);
				if(mProgressDialog!=null)
				{
					mProgressDialog.dismiss();
					mProgressDialog=null;
				}
				Natives.ClosedClauseView();
				break;
				
			case MSG_ADDWEBVIEW:
			{
				// An existing notice view is reused: raised, shown and pointed at the new URL.
				View cView=getView(VIEWID_NOTICEWEBVIEW);
				if(cView!=null)
				{
					cView.setVisibility(View.VISIBLE);
					cView.bringToFront();
					mWebView.loadUrl((String) ms.obj);
					return true;
				}
					

				LayoutInflater inflater=mActivity.getLayoutInflater();
				View view=inflater.inflate(R.layout.webview,null);
				
				// These four fields are set here and cleared by closeWebview. Their being non-null
				// is what closeWebview checks.
				mWebView = (WebView) view.findViewById(R.id.noticewebview);
				mWebViewBackBtn = (Button)view.findViewById(R.id.webviewBtnReturn);
				mWebViewCloseBtn = (Button)view.findViewById(R.id.webviewBtnClose);
				mWebViewTextView = (TextView)view.findViewById(R.id.webviewTextView);

				mWebViewTextView.setText("Notice");
				mWebViewTextView.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
				mWebViewTextView.setTextSize(20.f);
				mWebViewTextView.setGravity(Gravity.CENTER);
				mWebViewTextView.setTextColor(Color.rgb(0, 0, 0));
				mWebViewTextView.setBackgroundColor(Color.LTGRAY);
				
				mWebViewBackBtn.setText("Back");
				mWebViewBackBtn.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
				mWebViewBackBtn.setTextSize(10.f);
				mWebViewBackBtn.setGravity(Gravity.CENTER);
				mWebViewBackBtn.setTextColor(Color.rgb(0, 0, 0));
				mWebViewBackBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						if(mWebView.canGoBack())
							mWebView.goBack();
					}
				});

				mWebViewCloseBtn.setText("Close");
				mWebViewCloseBtn.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
				mWebViewCloseBtn.setTextSize(10.f);
				mWebViewCloseBtn.setGravity(Gravity.CENTER);
				mWebViewCloseBtn.setTextColor(Color.rgb(0, 0, 0));
				mWebViewCloseBtn.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						closeWebview();
					}
				});
				// The title bar and buttons are sized from the screen minus a 10 px border on each
				// side. On 800×480: height = 460/8 = 57, width = 780/10 = 78.
				final int height = (MapleLive.m_ScreenHeight-20)/8;
				final int width = (MapleLive.m_ScreenWidth-20)/10;
				
				LinearLayout.LayoutParams params;

				{
					params = (LinearLayout.LayoutParams) mWebViewTextView.getLayoutParams();
					params.leftMargin = 10;
					params.topMargin = 10;
					params.width = MapleLive.m_ScreenWidth-20;
					params.height = height;
					mWebViewTextView.setLayoutParams(params);
				}

				{
					params = (LinearLayout.LayoutParams) mWebViewBackBtn.getLayoutParams();
					// The negative margin of two button widths (−156 on 800×480) pulls Back
					// leftwards onto the title row, next to Close.
					params.leftMargin = -(width*2);
					params.topMargin = 10;
					params.width = width;
					params.height = height;
					params.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
					mWebViewBackBtn.setLayoutParams(params);
				}

				{
					params = (LinearLayout.LayoutParams) mWebViewCloseBtn.getLayoutParams();
					params.leftMargin = 0;
					params.topMargin = 10;
					params.width = width;
					params.height = height;
					params.gravity = Gravity.CENTER_VERTICAL|Gravity.RIGHT;
					mWebViewCloseBtn.setLayoutParams(params);
				}
				

				{
					params = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
					params.leftMargin = 10;
					params.topMargin = 0;
					
					if(Natives.GetIsCheat())
					{
						Log.v("MapleLive", "MapleLive.m_ScreenWidth : "+MapleLive.m_ScreenWidth+" MapleLive.m_ScreenHeight : "+MapleLive.m_ScreenHeight+" naviheight : "+height);
					}
					
					params.width = MapleLive.m_ScreenWidth-20;
					
					// The page fills what is left below the title bar. On 800×480 that is 480 − 20
					// − 57 = 403 px.
					params.height = MapleLive.m_ScreenHeight-20-height;
					mWebView.setLayoutParams(params);
				}

				
				// Same loading-dialog handling as the clause view, on the shared mProgressDialog.
				mWebView.setWebViewClient(new WebViewClient(){
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						if(mProgressDialog==null)
						{
							mProgressDialog=new ProgressDialog(mActivity);
							mProgressDialog.setMessage("Loading...");
							mProgressDialog.show();
						}
					}
					@Override
					public void onPageFinished(WebView view, String url) {
						if(mProgressDialog!=null&&mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
							mProgressDialog=null;
						}
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode,
							String description, String failingUrl) {
						
						if(mProgressDialog!=null&&mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
							mProgressDialog=null;
						}
					}
					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						
						if(mProgressDialog!=null&&mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
							mProgressDialog=null;
						}
					}
				});
				WebSettings set = mWebView.getSettings();
				set.setJavaScriptEnabled(true);
				set.setBuiltInZoomControls(false);
				mWebView.loadUrl((String) ms.obj);
				
				view.setId(VIEWID_NOTICEWEBVIEW);
				AddView(view);
				
			}
			break;
			case MSG_SELECTCHARACTER:
			{
				// If the gallery already exists, showing it is the only action taken.
				if(getView(VIEWID_SELECTCHARACTER)!=null)
				{
					HidingCharacterListView(false);
					return true;
				}
				
				LayoutInflater inflater=mActivity.getLayoutInflater();
				View view=inflater.inflate(R.layout.character,null);
				
				final GalleryNavigator navi=(GalleryNavigator)view.findViewById(R.id.navi);
				// Positions come from the 800×480 reference space. On a 1280×720 screen, topMargin
				// 80 becomes 720×80/480 = 120 px.
				FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)navi.getLayoutParams();
				params.gravity=Gravity.CENTER_HORIZONTAL;
				params.topMargin=PixelFrom240DPByGameSize(mActivity, 80, true);
				navi.setLayoutParams(params);
				navi.SetRadiusSize(PixelFrom240DPByGameSize(mActivity, 4, false),PixelFrom240DPByGameSize(mActivity, 4, false));
				
				final GallerySelectCharacter g=(GallerySelectCharacter)view.findViewById(R.id.SelCharacterGallery);
				g.setAdapter(new SelectCharacterImageAdapter(mActivity));
				navi.setSize(g.getCount());
				
				FrameLayout.LayoutParams params_g=(FrameLayout.LayoutParams)g.getLayoutParams();
				params_g.gravity=Gravity.CENTER_HORIZONTAL;
				// On 1280×720 the gallery sits 196 px from the top (720×131/480 = 196.5,
				// truncated) and is 1216 px wide (1280×760/800).
				params_g.topMargin=PixelFrom240DPByGameSize(mActivity, 131, true);
				params_g.width=PixelFrom240DPByGameSize(mActivity, 760, false);
				params_g.height=PixelFrom240DPByGameSize(mActivity, 224, true);
				g.setLayoutParams(params_g);
				
				g.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
				{
					@Override
					public void onItemSelected(AdapterView<?> arg0,View arg1, int arg2, long arg3) 
					{
						navi.setPosition(arg2);
						navi.invalidate();
						
						((SelectCharacterImageAdapter)arg0.getAdapter()).SetSelectedIndex(arg2);
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) 
					{
					}
				});
				g.setOnItemClickListener(new AdapterView.OnItemClickListener() // 화면에 보여지는 가운데 이미지를 클릭하면 선택했다고 간주한다.
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// A click on the centred item calls Natives.SelectCharacterCB and locks
						// scrolling until EnableSelectScrollView unlocks it. A click on any other
						// item only moves the selection to it.
						if(navi.getPosition() == position)
						{
								Natives.SelectCharacterCB(navi.getPosition());
								((GallerySelectCharacter)parent).SetScrollEnable(false); // 효과가 진행 되는 중이므로 스크롤 방지
						}
						else // 가운데 있지 않다면 가운데로 옮기도록 한다.
						{
							navi.setPosition(position);
							navi.invalidate();
							((SelectCharacterImageAdapter)parent.getAdapter()).SetSelectedIndex(position);
							
						}
					}
				});
				
				navi.bringToFront();
				
				// The effect image starts invisible over the centre slot with a black background.
				// MSG_SELECTCHARACTER_REFRESH swaps in the buy animation.
				ImageView iv=(ImageView)view.findViewById(R.id.effImage);
				iv.setBackgroundColor(Color.BLACK);
				iv.setVisibility(View.INVISIBLE);
				
				FrameLayout.LayoutParams params_iv=(FrameLayout.LayoutParams)iv.getLayoutParams();
				params_iv.gravity=Gravity.CENTER_HORIZONTAL;
				params_iv.topMargin=PixelFrom240DPByGameSize(mActivity, 131, true); // params_g 와 위치는 같아야 한다.
				params_iv.width=PixelFrom240DPByGameSize(mActivity, 224, false);
				params_iv.height=PixelFrom240DPByGameSize(mActivity, 224, true);
				iv.setLayoutParams(params_iv);
				
				// 이펙트뷰기 때문에 앞으로 나오게 처리 함.
				iv.bringToFront();
				
				view.setId(VIEWID_SELECTCHARACTER);
				AddView(view);
			}
			break;
			case MSG_SELECTCHARACTER_REFRESH:
			{
				View view=getView(VIEWID_SELECTCHARACTER);
				if(view!=null)
				{
					//Refresh and check play animation need..
					final GallerySelectCharacter g=(GallerySelectCharacter)view.findViewById(R.id.SelCharacterGallery);
					// The effect animation plays only when the adapter's RefreshImageIndex returns
					// true. The adapter is told its data changed either way.
					boolean ret=((SelectCharacterImageAdapter)g.getAdapter()).RefreshImageIndex((byte[])ms.obj);
					if(ret)
					{
						ImageView iv=(ImageView)view.findViewById(R.id.effImage);
						iv.setBackgroundResource(R.anim.anim_buy);
						iv.setVisibility(View.VISIBLE);
						AnimationDrawable ani=(AnimationDrawable)iv.getBackground();
						ani.stop();
						ani.start();
						// After 600 ms the timer thread calls HideEffectView, which only posts a
						// message, so the view is changed from the handler's thread. The timer
						// then cancels itself.
						Timer t_stop=new Timer(false);
						t_stop.schedule(new TimerTask(){
							@Override
							public void run() {
								HideEffectView();
								t_stop.cancel();
							}}, 
							600
						);
					}
					((SelectCharacterImageAdapter)g.getAdapter()).notifyDataSetChanged();
				}
			}
			break;
			case MSG_SELECTCHARACTER_HIDE:
			{
				View view=getView(VIEWID_SELECTCHARACTER);
				if(view!=null)
				{
					view.setVisibility(View.GONE);
				}
			}
			break;
			case MSG_SELECTCHARACTER_SHOW:
			{
				View view=getView(VIEWID_SELECTCHARACTER);
				if(view!=null)
				{
					view.setVisibility(View.VISIBLE);
				}
			}
			break;
			case MSG_SELECTCHARACTER_REMOVE:
			{
				View view=getView(VIEWID_SELECTCHARACTER);
				if(view != null)
				{
					// The animation frame bitmaps are recycled before the view goes. If the buy
					// animation never played, the background is the plain colour and the cast
					// throws; the empty catch skips the loop.
					ImageView v = (ImageView)view.findViewById(R.id.effImage);
					try
					{
						// 이미지 릴리즈
						AnimationDrawable d = (AnimationDrawable) v.getBackground();
						int count = d.getNumberOfFrames();
						for(int i=0;i<count;++i)
						{
							Drawable tempdrawable = d.getFrame(i);
							// Frames whose bitmap is already recycled are skipped.
							if(tempdrawable!=null&&!((BitmapDrawable)tempdrawable).getBitmap().isRecycled())
								((BitmapDrawable)tempdrawable).getBitmap().recycle();
						}
					}
					catch(Exception e)
					{
					}
					removeView(VIEWID_SELECTCHARACTER);
					UpdateActiveView();
				}
			}
			break;
			case MSG_SELECTCHARACTER_HIDEEFFECT:
			{
				View view=getView(VIEWID_SELECTCHARACTER);
				if(view!=null)
				{
					ImageView iv=(ImageView)view.findViewById(R.id.effImage);
					iv.setVisibility(View.INVISIBLE);
				}
			}
			break;
			case MSG_SELECTCHARACTER_SCROLLVIEW_ENABLE:
			{
				if(Natives.GetIsCheat())
				{
					Log.v("MapleLive","MSG_SELECTCHARACTER_SCROLLVIEW_ENABLE");
				}
				
				View view=getView(VIEWID_SELECTCHARACTER);
				if(view!=null)
				{
					final GallerySelectCharacter g=(GallerySelectCharacter)view.findViewById(R.id.SelCharacterGallery);
					// Re-enables scrolling that the item-click handler turned off while the
					// selection effect ran.
					g.SetScrollEnable(true);
				}
			}
			break;
			// Unknown codes are passed back to the caller, and mIsMsg is left as it was.
			default:
				return false;
			}
		}
		catch(Exception npe)
		{
		}
		
		// Reached by the cases that run to completion, including those that threw inside the try.
		mIsMsg=false;
		return true;
	}
	
	/**
	 * Called from the Activity's dialog hook. The id argument is ignored; the dialog type comes
	 * from mActivedView, which the posting case set just before showDialog. Other active views
	 * return null.
	 */
	public Dialog onCreateDialog(int id) 
	{ 
		Dialog dialog=null;
		// "yes" finishes the activity with RESULT_OK; "no" dismisses the dialog and recomputes the
		// active view.
		switch(mActivedView)
		{
		case VIEWID_GAMEOVER:
			dialog=new AlertDialog.Builder(mActivity)
				.setTitle("test")
				.setMessage("종료 하시겠습니까?")
				.setCancelable(false)
				.setPositiveButton("yes", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int which) 
					{
						dialog.dismiss();
						Intent intent = mActivity.getIntent();
						mActivity.setResult(Activity.RESULT_OK, intent);
						mActivity.finish();
					}
				})
				.setNegativeButton("no", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog,int which) 
					{
						dialog.dismiss();
						UpdateActiveView();
					}
				})
				.create();
			break;
		case VIEWID_NETCON:
			// The ProgressDialog is also stored in mDialog, so MSG_NETWORKCONPOPUPEND can dismiss
			// it.
			dialog=mDialog=new ProgressDialog(mActivity);
			if(mConStr==null)
				mDialog.setMessage(mNetWaitingStr);
			else
				mDialog.setMessage(mConStr);
			mDialog.setMessage(mNetWaitingStr); 
			mDialog.setIndeterminate(true); 
			mDialog.setCancelable(false);
			break;
		case VIEWID_MAXDIALOG:
			{
				// Text is chosen from the device language, not from a code passed by the game.
				// Korean and Japanese have their own strings; every other language gets English.
				Configuration config = mActivity.getResources().getConfiguration();
				Locale mSysLocale = config.locale;
				
				String close_txt = new String();
				String max_txt = new String();
				if(mSysLocale.getLanguage().equals("ko"))
				{
					// Shows the two counts saved by showMaxDialog, for example "(40/40)".
					max_txt = "더 이상 입력할 수 없습니다. ("+mMaxMessageNumber+"/"+mMaxMessageByteNumber+")";
					close_txt = "닫기";
				}
				else if(mSysLocale.getLanguage().equals("ja"))
				{
					max_txt = "これ以上入力することができません. ("+mMaxMessageNumber+"/"+mMaxMessageByteNumber+")";
					close_txt = "閉じる";
				}
				else
				{
					max_txt = "you cannot input any more ("+mMaxMessageNumber+"/"+mMaxMessageByteNumber+")";
					close_txt = "Close";
				}
				
				dialog = new AlertDialog.Builder(mActivity)
				.setMessage(max_txt)
				.setCancelable(false)
				.setPositiveButton(close_txt, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Posts a removal so the cached dialog is thrown away and the next display
						// is rebuilt with fresh counts.
						GetInstens().removeMaxDialog();
					}
				})
				.create();
			}
			break;
		case VIEWID_UNSUPPROTLANGDIALOG:
			{
				// Only Korean has its own text here; every other device language gets English.
				Configuration config = mActivity.getResources().getConfiguration();
				Locale mSysLocale = config.locale;
				
				String close_txt = new String();
				String unsupport_txt = new String();
				if(mSysLocale.getLanguage().equals("ko"))
				{
					unsupport_txt = "공백 또는 특수문자는 입력할 수 없습니다.";
					close_txt = "닫기";
				}
				else
				{
					unsupport_txt = "You can't use spaces or special characters.";
					close_txt = "Close";
				}
				
				dialog = new AlertDialog.Builder(mActivity)
				.setMessage(unsupport_txt)
				.setCancelable(false)
				.setPositiveButton(close_txt, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// Posts a removal so the next showDialog builds a new dialog.
						GetInstens().removeUnsupportLangDialog();
					}
				})
				.create();
			}
			break;
		default:break;
		}
		
		return dialog;
	}
	
	/**
	 * Scales a coordinate from the 800×480 reference space to the current screen. Vertical values
	 * use height/480 and horizontal ones width/800; integer division truncates. Example: DP 4 on a
	 * 1280 px wide screen gives 1280×4/800 = 6. context is not used.
	 */
	public static int PixelFrom240DPByGameSize(Context context,int DP,boolean isVertical)
	{
		if(isVertical)
		{
			return (MapleLive.m_ScreenHeight*DP)/480;
		}
		else
		{
			return (MapleLive.m_ScreenWidth*DP)/800;
		}
	}
	
	/**
	 * Consumes every key event, since each path returns true. Back closes the info or help overlay
	 * (telling native code when help closes) or the notice web view; with any other active view it
	 * does nothing.
	 */
	public boolean dispatchKeyEvent(KeyEvent e)
	{
		if(e.getAction()==KeyEvent.ACTION_DOWN)
		{
			if(e.getKeyCode()==KeyEvent.KEYCODE_BACK)
			{
				// Uses mActivedView directly as the id to remove, which works because these views
				// were added with exactly those ids.
				if(mActivedView==VIEWID_INFO||mActivedView==VIEWID_HELP)
				{
					if(mActivedView==VIEWID_HELP)
						Natives.HelpCB(1);
					removeView(mActivedView);
				}
				else if(mActivedView==VIEWID_NOTICEWEBVIEW)
				{
					closeWebview();
				}
	        	return true;
	        }
		}
    	return true;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{ 
	} 
	
	/**
	 * Hidden gesture on the info screen's two transparent buttons. Only ACTION_DOWN counts, and
	 * the steps go 0→1→2→3→4 for button1, button2, button1, button2.
	 */
	View.OnTouchListener buildTouchListener=new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			// button1 moves to 3 after a completed first pair (state 2), otherwise it restarts at
			// 1. button2 moves 1→2 and 3→4, and any other button2 press resets the state to 0.
			int action=event.getAction();
			if(action==MotionEvent.ACTION_DOWN)
			{
				if(v.getId()==R.id.button1)
				{
					if(buildtouch==2)
						buildtouch=3;
					else
						buildtouch=1;
				}
				else if(v.getId()==R.id.button2)
				{
					if(buildtouch==1)
						buildtouch=2;
					else if(buildtouch==3)
					{
						buildtouch=4;
						// At state 4 the build-info panel filled in MSG_INFOSTART is shown.
						buildinfol.setVisibility(View.VISIBLE);
					}
					else
						buildtouch=0;
				}
			}
			// Returning false leaves the touch unconsumed, so the button's normal handling still
			// runs.
			return false;
		}
	};
	
	/**
	 * Progress through the hidden gesture. It is a field of the singleton, so partial progress
	 * carries over to later info screens.
	 */
	int buildtouch=0;
	
	private FadeView mFadeView = null;

    /**
     * Full-size black rectangle whose alpha drops by a fixed amount on each fade() call. MSG_FADE
     * drives it.
     */
    public class FadeView extends View {

        private static final int MAX_FADE_STEPS = 10;
        /**
         * 255 / 10 in integer arithmetic is 25, so the alpha runs 255, 230, … 30 over ten steps
         * and never reaches 0 before the view is hidden.
         */
        private static final int FADE_ONE_STEP = 255 / MAX_FADE_STEPS;
        
        private final Paint mFadePaint = new Paint();
        private int mFadeSteps = 0;
        
        private int mWidth;
        private int mHeight;
        
        public FadeView(Context c) {
            super(c);
            mFadePaint.setDither(true);
            mFadePaint.setARGB(255, 0, 0, 0);
        }

        /**
         * Restores full opacity and restarts the step count for a new fade.
         */
        public void clear() {
            mFadePaint.setAlpha(255);
            mFadeSteps = 0;
            invalidate();
        }
        
        /**
         * Draws the current step's alpha, then advances. mFade stays true until the tenth call,
         * when mFadeSteps reaches MAX_FADE_STEPS.
         */
        public void fade() 
        {
        	mFadePaint.setAlpha(255 - mFadeSteps * FADE_ONE_STEP);
            invalidate();
            mFade= ++mFadeSteps < MAX_FADE_STEPS;
            
        }
        
        private boolean mFade = false;
        
        /**
         * Records the size for onDraw and resets the step count, so a size change during a fade
         * makes it start over.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            mWidth = w;
            mHeight = h;
            mFadeSteps = 0;
        }

        /**
         * Fills the recorded area with the paint's current alpha.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawRect(0, 0, mWidth, mHeight, mFadePaint);
        }
    }
}
