/*
 * Adapter that serves a fixed list of help-page images, choosing one of two resource lists by the
 * nation code passed at construction. Each position maps straight to one drawable, and recycled
 * views are reused by setting a new image on a black-backed ImageView.
 */
package com.ixvitor.maplelive.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvitor.maplelive.MapleLive;
import com.ixvitor.maplelive.googleplayexp.R;

public class HelpImageAdapter extends BaseAdapter {
	
	public Boolean mReady = false; 
	
	int mGalleryItemBackground;

	int [] resen = {R.drawable.helpen000, R.drawable.helpen001, R.drawable.helpen002,
					R.drawable.helpen003, R.drawable.helpen004, R.drawable.helpen005,
					R.drawable.helpen006, R.drawable.helpen007, R.drawable.helpen008,
					R.drawable.helpen009, R.drawable.helpen010, R.drawable.helpen011, 
					R.drawable.helpen012, R.drawable.helpen013, 
					R.drawable.help014, R.drawable.help015, R.drawable.help016};
	
	/**
	 * Holds one more page than the other list, so getCount returns 18 here and 17 otherwise.
	 */
	int [] resko = {R.drawable.helpko000, R.drawable.helpko001, R.drawable.helpko002,
					R.drawable.helpko003, R.drawable.helpko004, R.drawable.helpko005,
					R.drawable.helpko006, R.drawable.helpko007, R.drawable.helpko008,
					R.drawable.helpko009, R.drawable.helpko010, R.drawable.helpko011, 
					R.drawable.helpko012, R.drawable.helpko013, 
					R.drawable.help014, R.drawable.help015, R.drawable.help016, R.drawable.helpko017};
	
	int res[];

    public HelpImageAdapter(String nation) {    	
    	
    	// Only the exact code "ko" selects this list; any other value, such as "en" or "KO",
    	// selects the other. A null nation throws NullPointerException.
    	if(nation.equals("ko")){
    		res = resko;
    	} else {
    		res = resen;
    	}
    }
    
    public int getCount() {    	
        return res.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
          
    	// New views take MapleLive.mActivity as their context, not the parent's.
    	if (convertView == null) {
			convertView = new ImageView(MapleLive.mActivity);
			convertView.setBackgroundColor(0xff000000);
		}
		
		ImageView image = (ImageView) convertView;
		image.setImageResource(res[position]);
		return convertView;
    }

    public void clear() {
    }					
}
