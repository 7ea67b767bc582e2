/*
 * A singleton for app storage, reading and writing private files under the app's files directory
 * and listing assets. init must run first, because every method that uses files relies on
 * m_Context. Logical paths are stored as flat file names with '/' turned into '~', so a directory
 * is matched by name prefix. GetFilesInDir joins the asset list and the stored files into one
 * table that says, for each numbered item, which source to read.
 */
package com.ixvitor.skyproject.fw;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.BufferOverflowException;
import java.nio.IntBuffer;

public class CMFile {

	private static CMFile mFile = null;	
		
	Context m_Context;
	public static CMFile GetInstens(){		
		if(mFile == null) {
			mFile = new CMFile();
		}
		return mFile;
	}
	private CMFile(){
		
	}
	
	/**
	 * The path is relative, and any failure to create the folder is ignored.
	 */
	public void init(Context context){
		m_Context = context;
		try{
			File file = new File("data/data/" + m_Context.getPackageName() + "/files");
			if(!file.exists())
				file.mkdir();
		}catch(Exception e){
		}
	}
	
	/**
	 * Returns the whole file, or null on any exception. If opening fails, is stays null and the
	 * close in finally throws, which is swallowed.
	 */
	public byte[] OpenFile(String name){
		BufferedInputStream is = null;
		try{
		is = new BufferedInputStream(m_Context.openFileInput(name));
		// The buffer size is taken from available(), which is treated here as the file length.
		byte[] data = new byte[is.available()];
		// Each read continues where the last one stopped, until the buffer is full.
		int off = 0;
		int n;
		while(off < data.length && (n = is.read(data, off, data.length - off)) != -1)
			off += n;
		is.close();
		return data;
		}catch(Exception e){
			
		}
		finally
		{
			try{
				is.close();
			}catch(Exception e){
				
			}
		}
		return null;
	}
	
	/**
	 * Replaces the private file name with data. Errors are printed, and a failed open leaves fos
	 * null, so the close throws and that is ignored.
	 */
	public void SaveFile(String name,byte[] data){
		FileOutputStream fos = null;
		try{
			fos = m_Context.openFileOutput(name, Context.MODE_PRIVATE);
			fos.write(data);
			fos.flush();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
			try{
				fos.close();
			}catch(Exception e2){
				
			}
		}		
	}
	
	/**
	 * getDir creates the directory if needed, under an "app_" prefix. The method always returns 1.
	 */
	public int MakeDir(String name){
		m_Context.getDir(name, Context.MODE_PRIVATE);
		return 1;
	}
	
	/**
	 * Writes into the same getDir directory that MakeDir creates, not into the flat files
	 * directory.
	 */
	public void SaveFIleInDir(String dirname , String filename , byte[] data)
	{
		 
		 File fDir = m_Context.getDir(dirname, Context.MODE_PRIVATE); 
		 File f = new File(fDir.getAbsolutePath() + "/" + filename);  
		
		
		 FileOutputStream fos = null;
		 try{
			 
			 fos = new FileOutputStream(f);
			 fos.write(data);
			
			 
		 }catch(Exception e){ Log.v("MapleLive", "SaveFIleInDire  " + e.getMessage()); e.printStackTrace(); }
		 finally {
			 try{
				 fos.close();
			 }catch(Exception e2){
			 }
		 }

		
	}
	
	/**
	 * Deletes the flat files whose names start with name with '/' as '~'. getDir directories are
	 * left alone, and 1 is always returned.
	 */
	public int RemoveDir(String name){
		removeFileInDir(name);
		
		return 1;
	}
	
	/**
	 * Free bytes are available blocks times block size, for example 1000 × 4096 = 4,096,000.
	 */
	public long GetAvailableInternalMemorySize() {
	    File path = Environment.getDataDirectory(); 
	    StatFs stat = new StatFs(path.getPath()); 
	    long blockSize = stat.getBlockSize(); 
	    long availableBlocks = stat.getAvailableBlocks(); 
	    return availableBlocks*blockSize;
	} 

	// returns a larger buffer holding the values written so far
	private static IntBuffer growBuffer(IntBuffer buffer){
		IntBuffer grown = IntBuffer.allocate(buffer.capacity() * 2);
		buffer.flip();
		grown.put(buffer);
		return grown;
	}
	
	/**
	 * Builds an array for indexes 0, 1, 2 … up to the first index found in neither source. A value
	 * of 0 means the files-dir copy, which wins, and 1 means the asset. Example: stored
	 * sound~1.ogg and assets 0.ogg, 1.ogg, 3.ogg give [1, 0]. The result is null when index 0 is
	 * absent.
	 */
	public int[] GetFilesInDir(String dirName){
		IntBuffer ib_Asset = IntBuffer.allocate(10); 
		String[] assetList = CMResReader.getNameFromAssetDir(dirName);
		if(assetList != null){
			for(int i=0 ; i<assetList.length ; i++){
				StringBuffer sb = new StringBuffer();
				// The index is made from the digits before the last dot, so "12.ogg" gives 12. A
				// name with no digits there makes parseInt throw NumberFormatException.
				int vEnd = assetList[i].lastIndexOf(".");
				for(int vStart = 0 ; vStart<vEnd ; vStart++){
					char c = assetList[i].charAt(vStart);
					if(c < '0' || c > '9') continue;
					sb.append(c);
				}
				int fidxi = Integer.parseInt(sb.toString());
				try{
					ib_Asset.put(fidxi);
				}catch(BufferOverflowException e){
					ib_Asset = growBuffer(ib_Asset);
					ib_Asset.put(fidxi);
				}
			}
		}
		IntBuffer ib_Data = IntBuffer.allocate(10);
		String[] datalist = m_Context.getFilesDir().list();
		if(datalist != null){
			String s = dirName.replace("/", "~");
			for(int i=0 ; i<datalist.length ; i++){
				if(datalist[i].startsWith(s)){
					int idx = datalist[i].indexOf('/', s.length());
					if((idx == -1)){
						StringBuffer sb = new StringBuffer();
						int vEnd = datalist[i].lastIndexOf(".");
						// Scanning starts one past the prefix to skip the '~' separator, so
						// "sound~12.ogg" for dir "sound" gives 12.
						for(int vStart = s.length()+1 ; vStart<vEnd ; vStart++){
							char c = datalist[i].charAt(vStart);
							if(c < '0' || c > '9') continue;
							sb.append(c);
						}
						int fidxi = Integer.parseInt(sb.toString());
						try{
							ib_Data.put(fidxi);
						}catch(BufferOverflowException e){
							ib_Data = growBuffer(ib_Data);
							ib_Data.put(fidxi);
						}
					}
				}
			}
		}
		int vIdx = 0;
		IntBuffer ib_Ret = IntBuffer.allocate(10);
		boolean vIsInData = false;
		while(true){
			vIsInData = false;
			// Only the first position() slots hold values, because each put advances the position.
			for(int i=0 ; i<ib_Data.position() ; i++){
				int data = ib_Data.get(i);
				if(data == vIdx){
					try{
						ib_Ret.put(0);
					}catch(BufferOverflowException e){
						ib_Ret = growBuffer(ib_Ret);
						ib_Ret.put(0);
					}
					vIsInData = true;
					break;
				}
			}
			if(vIsInData == false){
				for(int i=0 ; i<ib_Asset.position() ; i++){
					int data = ib_Asset.get(i);
					if(data == vIdx){
						try{
							ib_Ret.put(1);
						}catch(BufferOverflowException e){
							ib_Ret = growBuffer(ib_Ret);
							ib_Ret.put(1);
						}
						vIsInData = true;
						break;
					}
				}
			}
			if(vIsInData == false){
				break;
			}
			vIdx++;
		}
		ib_Asset.clear();
		ib_Data.clear();
		int vTotalSize = ib_Ret.position();
		if(vTotalSize > 0){
			int[] vRet = new int[vTotalSize];
			for(int i=0 ; i<vTotalSize ; i++){
				vRet[i] = ib_Ret.get(i);
			}
			ib_Ret.clear();
			return vRet;
		}else{
			ib_Ret.clear();
			return null;
		}
	}
	
	/**
	 * This is a prefix match, so "sound/1" also deletes "sound~10.ogg". Directories are skipped.
	 */
	public void removeFileInDir(String fName){
		String s = fName.replace("/", "~");
		File[] files = m_Context.getFilesDir().listFiles();
		if(files != null && files.length != 0){
			for(int i=0 ; i<files.length ; i++){
				if(files[i].isDirectory() == false){
					if(files[i].getName().startsWith(s)){
						files[i].delete();
					}	
				}
			}
		}
	}
	
	/**
	 * A null dir means the cache directory. Files are deleted recursively, but directories
	 * themselves are kept, and any exception, such as listFiles returning null, ends the walk
	 * quietly.
	 */
	public void clearApplicationCache(java.io.File dir){
	    if(dir==null)
	        dir = m_Context.getCacheDir();
	    if(dir==null)
	        return;
	    java.io.File[] children = dir.listFiles();
	    try{
	    	for(int i=0;i<children.length;i++)
	    		if(children[i].isDirectory())
	    			clearApplicationCache(children[i]);
	    		else children[i].delete();
	    }
	    catch(Exception e){}
	}

	/**
	 * Returns 0 when the asset folder is missing, empty or cannot be listed.
	 */
	public int GetAssetsNumberExtensionInDir(String dirName,String extension)
	{
		int number = 0;
		String[] list;
		try{
			list = m_Context.getAssets().list(dirName);
			if(list == null) return number;
			if(list.length == 0) return number;
		}catch(Exception e){
			e.printStackTrace();
			return number;
		}
		for(int i=0 ; i<list.length ; i++){
			if(list[i].endsWith(extension)) number++;
		}
		return number;
	}

	/**
	 * Counts only the top level of the files directory, which holds every flat-stored path.
	 */
	public int GetFilesNumberExtensionInDir(String extension)
	{
		int number = 0;
		String[] list = m_Context.getFilesDir().list();
		if(list == null || list.length == 0) return number;
		for(int i=0 ; i<list.length ; i++){
			if(list[i].endsWith(extension)) number++;
		}
		return number;
	}
			
	/**
	 * Sources are tried in order: SD card, then res, then assets. The first non-null result is
	 * returned.
	 */
	public byte[] GetFile(String path){
		byte[] data = CMResReader.getFromSDCard(path);
		if(data==null)
			data = CMResReader.getFromRes(path);
		if(data==null)
			data = CMResReader.getFromAsset(path);
		return data;
	}
	/**
	 * Uses the same prefix match as removeFileInDir.
	 */
	public boolean exists(String fName){
		String s = fName.replace("/", "~");
		File[] files = m_Context.getFilesDir().listFiles();
		if(files != null && files.length != 0){
			for(int i=0 ; i<files.length ; i++){
				if(files[i].isDirectory() == false){
					if(files[i].getName().startsWith(s)){
						return true;
					}	
				}
			}
		}
		return false;
	}
}
