/*
 * Downloads a URL's body on a background thread and exposes the outcome through a polled state and
 * a byte buffer. Connect resets the state, drops the previous connection and starts a new thread.
 * That thread moves the state through CONNECTING to COMPLETE or FAIL via setResult, which only
 * accepts updates from the thread that the latest Connect started. Callers poll GetRequestState
 * and, once it reports COMPLETE, read GetRequestBuf, which is null when the server answered with a
 * status other than 200.
 */
package com.ixvitor.skyproject.fw;

import android.util.Log;

import com.ixvitor.skyproject.jni.Natives;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CMHttpUrlConnection {
	
	/**
	 * Values returned by GetRequestState: NONE right after Connect, CONNECTING once a connection
	 * object exists, then COMPLETE or FAIL.
	 */
	public static final int HTTPSTATE_NONE 			= 0x00;
	public static final int HTTPSTATE_CONNECTING	= 0x01;
	public static final int HTTPSTATE_COMPLETE		= 0x02;
	public static final int HTTPSTATE_FAIL			= 0x03;

	private HttpURLConnection conn = null;
	/**
	 * Volatile so that polling threads see values written by the fetch thread.
	 */
	private volatile int connectState = HTTPSTATE_NONE;
	private volatile byte rcvData[] = null;
	// The latest request's thread. An earlier one still running changes neither state nor buffer.
	private Thread fetchThread = null;
	
	/**
	 * Synchronized with Connect, so a result from an old thread can never land after fetchThread
	 * has been swapped; state and buffer always change together.
	 */
	private synchronized void setResult(int state, byte[] data){
		if(Thread.currentThread() == fetchThread){
			connectState = state;
			rcvData = data;
		}
	}
	
	public synchronized void Connect(final String url){
		connectState = HTTPSTATE_NONE;
		
		if(conn != null){
			conn.disconnect();
		}
		rcvData = null;
		conn = null;
		
		try {
			fetchThread = new Thread(new Runnable() {
				public void run() {
					// This request's own connection; the field lets a later Connect drop it.
					HttpURLConnection conn = null;
					byte[] data = null;
					try {
						URL curl = new URL(url);
						conn = (HttpURLConnection)curl.openConnection();
						CMHttpUrlConnection.this.conn = conn;
						
						if(conn != null) {
							setResult(HTTPSTATE_CONNECTING, null);
							conn.setConnectTimeout(10000);
							conn.setUseCaches(false);
							
							// Any status other than 200 skips the read and still ends in COMPLETE,
							// with a null buffer.
							if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
								int totalSize = conn.getContentLength();
								InputStream is = conn.getInputStream();
								// Initial capacity is the content length capped at 8096, or 8096
								// when the length is unknown (-1) or zero.
								ByteArrayOutputStream bos = new ByteArrayOutputStream(totalSize > 0 ? Math.min(totalSize, 8096) : 8096);
								byte[] buf = new byte[8096];
								int readsize = 0;
								// With a known length the loop reads exactly that many bytes: for
								// 20000 bytes it reads 8096, then 8096, then min(3808, 8096)=3808.
								// With an unknown length it reads until the stream ends. A length
								// of 0 skips the loop and yields an empty array.
								while(totalSize < 0 || bos.size() < totalSize){
									int size = totalSize < 0 ? buf.length : Math.min(totalSize-bos.size(), buf.length);
									readsize = is.read(buf, 0, size);
									if(readsize < 0)
										break;
									bos.write(buf, 0, readsize);
								}
								
								is.close();
								// A body that ends short of its declared length counts as failure:
								// 20000 declared but 15000 received throws here, and the catch
								// turns it into FAIL.
								if(totalSize >= 0 && bos.size() < totalSize)
									throw new IOException("incomplete response");
								data = bos.toByteArray();
							}
							
							setResult(HTTPSTATE_COMPLETE, data);
						}else{
							setResult(HTTPSTATE_FAIL, null);
							if(Natives.GetIsCheat())
								Log.v("MapleLive"," conn 실패");
						}
					} catch (Exception e) {
						e.printStackTrace();
						setResult(HTTPSTATE_FAIL, null);
						if(Natives.GetIsCheat())
							Log.v("MapleLive"," read 실패 "+e.getMessage());
					}
					// Also after a failed read, so the socket is not left open.
					if(conn != null)
						conn.disconnect();
				}
			} ,"httpConnThread");
			fetchThread.start();
			
		} catch (Exception e) {
			e.printStackTrace();
			// Thread creation or start failed, so no setResult will run; the state is set
			// directly.
			connectState = HTTPSTATE_FAIL;
			if(Natives.GetIsCheat())
				Log.v("MapleLive"," thread 실패 : %s"+e.getMessage());
		}
	}
	
	public int GetRequestState(){
		return connectState;
	}
	
	/**
	 * Buffer of the latest completed request; null before completion, on failure, or after a reply
	 * other than 200.
	 */
	public byte[] GetRequestBuf(){
		if(rcvData == null)
			return null;
		else
			return rcvData;
	}
	
	
}
