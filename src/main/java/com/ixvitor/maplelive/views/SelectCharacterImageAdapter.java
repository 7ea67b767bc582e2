/*
 * Adapter for a four-slot character gallery in which each slot has two prebuilt image variants
 * loaded from assets, and a per-slot index chooses which variant getView returns.
 * RefreshImageIndex updates those indices from a byte array and reports whether the selected slot
 * changed. SetSelectedIndex records the selection and passes it to Natives.CurrentCharacterCB.
 */
package com.ixvitor.maplelive.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixvitor.skyproject.fw.CMResReader;
import com.ixvitor.skyproject.jni.Natives;

import java.io.IOException;
import java.io.InputStream;

public class SelectCharacterImageAdapter extends BaseAdapter {
    int mGalleryItemBackground;
    private Context mContext;
    private ImageView iv[];
    public static int CHARACTERCOUNT = 4;
    /**
     * Static, so every instance shares these indices, and each construction resets all of them to
     * 1.
     */
    public static int[] imageindex;
    public int selectedIndex = 0;
    /**
     * Ordered as two rows of CHARACTERCOUNT names, so row * CHARACTERCOUNT + slot picks a variant.
     */
    private String imageNames[] = {"ui_01_an.png", "ui_01_de.png", "ui_01_me.png", "ui_01_du.png", "ui_02_an.png", "ui_02_de.png", "ui_02_me.png", "ui_02_du.png"};

    public SelectCharacterImageAdapter(Context c) {
        mContext = c;
        imageindex = new int[CHARACTERCOUNT];
        for(int i = 0 ; i < CHARACTERCOUNT; i++)
        {
            imageindex[i] = 1;
        }
        iv = new ImageView[CHARACTERCOUNT * 2];
        for(int i = 0 ; i< CHARACTERCOUNT * 2; i++)
        {
            iv[i] = new ImageView(mContext);
            try {
                InputStream in = CMResReader.GetAssetManager().open("png/mainmenu/"+imageNames[i]);
                Drawable d = Drawable.createFromStream(in, null);
                in.close();
                iv[i].setImageDrawable(d);
            } catch (IOException e) {
                Log.v("MapleLive", "   err " + e.getMessage());
            }
            iv[i].setScaleType(ImageView.ScaleType.FIT_XY);
            iv[i].setLayoutParams(new Gallery.LayoutParams(ViewController.PixelFrom240DPByGameSize(mContext, 224, false), ViewController.PixelFrom240DPByGameSize(mContext, 224, true)));
        }
    }
    
    /**
     * index must hold at least CHARACTERCOUNT bytes. The method returns true only when the value
     * for the selected slot changed.
     */
    public Boolean RefreshImageIndex(byte[] index)
    {
        boolean ret = false;
        for(int i = 0; i < CHARACTERCOUNT; i++){
            int id = index[i];
            if(Natives.GetIsCheat()) {
                Log.v("MapleLive", "id : "+id+"  imageindex[i] : "+imageindex[i]);
            }
            if(id != imageindex[i]){
                imageindex[i] = id;
                if(i == selectedIndex) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    

    public int getCount() {
        return CHARACTERCOUNT;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        int index = imageindex[position];        
        // Slot 2 with index 1 gives 1 * 4 + 2 = 6, which is ui_02_me.png; the index must be 0 or 1
        // to stay within iv.
        index = index * CHARACTERCOUNT + position;
        return iv[index];
        
    }

    public void clear() {
    }
    
    public void SetSelectedIndex(int index)
    {
        selectedIndex = index;
        Natives.CurrentCharacterCB(selectedIndex);
    }

}
