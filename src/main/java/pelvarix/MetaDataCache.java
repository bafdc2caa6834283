/*
 * Stores one SplashAdData as a single Java-serialized file in a subdirectory of the app's files
 * directory; the subdirectory and file name are fixed at construction. writeMetaData replaces the
 * file with the serialized object and readMetaData deserializes it back. exists and delete check
 * and remove the same file. All four build the path from the context held by the weak reference.
 * Read and write errors are logged rather than thrown, and a failed read returns null.
 */
package pelvarix;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;

public class MetaDataCache implements Cache{

	private String directory;
	private String fileName;
	private WeakReference<Context> contextRef;
	private String key;

	

	
	public MetaDataCache(Context context, String dir, String filename){
		contextRef = new WeakReference<Context>(context);
		this.directory = dir;
		this.fileName = filename;
	}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public void writeMetaData(SplashAdData meta){
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;

		try {
			File cacheDirectory = FileUtils.ensureDirectory(contextRef.get().getFilesDir() + File.separator + directory);
			File cacheFile = new File(cacheDirectory+File.separator+fileName);
			String cacheFileLocStr = cacheFile.getAbsolutePath();
			Logger.d("MetaDataCache", "[splash-cache] cacheFileLocStr: " + cacheFileLocStr);
			// FileOutputStream truncates any existing file, so each write replaces the previous
			// metadata instead of adding to it.
			fos = new FileOutputStream(cacheFile);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(meta);
		} catch (FileNotFoundException e) {
			Logger.e("MetaDataCache", "[splash-cache] create MetaDataCache throw FileNotFoundException", e);
		} catch (IOException e) {
			Logger.e("MetaDataCache", "[splash-cache] create MetaDataCache throw IOException", e);
		} finally {			
			try {
				// The object stream is closed first so its buffered data is flushed into the file.
				if (oos!=null)
					oos.close();
				if (fos!=null)
					fos.close();
				Logger.d("MetaDataCache", "[splash-cache] --------------END MetaDataCache Schedule--------------");
			} catch (IOException e1) {
				Logger.e("MetaDataCache", "[splash-cache] fos.close() && oos.close() throw Exception", e1);
			}
		}
	}
	
	public boolean delete(){
		File f = new File(contextRef.get().getFilesDir() + File.separator + directory + File.separator+fileName);
		// Returns false if the file is absent or could not be removed.
		return f.delete();
	}
	public boolean exists(){
		File f = new File(contextRef.get().getFilesDir() + File.separator + directory + File.separator+fileName);
		if(f.exists()) {
			Logger.e("MetaDataCache", "[splash-cache] file exists.");
			return true;
		}else{ 
			Logger.e("MetaDataCache", "[splash-cache] file doesn't exist.");
			return false;
		}
	}
	
	public SplashAdData readMetaData(){
		SplashAdData ret = null;
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			File f = new File(contextRef.get().getFilesDir() + File.separator +directory + File.separator +fileName);
			fis = new FileInputStream(f);
			ois = new ObjectInputStream(fis);
			// If the file holds another type, the cast throws ClassCastException. That, like any
			// deserialization error, is caught by the generic handler below and gives null.
			ret = (SplashAdData) ois.readObject();
		} catch (FileNotFoundException e) {
			// A missing file, as before the first write, is logged only as a warning and without a
			// stack trace.
			Logger.w("MetaDataCache", "[splash-cache] read MetaDataCache throw FileNotFoundException"+ e.getMessage());
			ret = null;
		} catch (Exception e) {	
			Logger.e("MetaDataCache", "[splash-cache] read MetaDataCache throw Exception", e);
			ret = null;
		} finally {
			try {
				if (fis!=null)
					fis.close();
				if (ois!=null)
					ois.close();
			} catch (Exception e2) {
				Logger.e("MetaDataCache", "[splash-cache] fos.close() && oos.close() throw Exception", e2);
			}
		}
		return ret;
	}

}
