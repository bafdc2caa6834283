/*
 * Downloads one image on a background thread, stores it in a PelvarixDiskLruCache, and reports the
 * outcome to a listener on the UI thread. The URLs given to execute reach doInBackground, which
 * uses only the first. downloadToCache opens the stream, copies it to a temp file in the cache
 * directory, saves that file into the cache and deletes the temp file. onPostExecute passes the
 * Boolean result to notifyResult, which picks the listener callback. Call setImageInfo and
 * setCacheKey before execute if the two-argument success callback is wanted.
 */
package pelvarix;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.impl.client.DefaultHttpClient;

public class ImageDownloadTask extends AsyncTask {
    public interface DownloadListener {
        public void onDownloadSuccess();
        public void onDownloadSuccess(String key, SplashView.ImageInfo data);
        public void onDownloadFailed();
    }
    
    private SplashView.ImageInfo imageInfo;
    private String cacheKey;
    private final DownloadListener listener;
    private final PelvarixDiskLruCache cache;
    private final DefaultHttpClient httpClient;
    
    public ImageDownloadTask(DownloadListener listener, PelvarixDiskLruCache cache){
        this.listener = listener;
        this.cache = cache;
        this.httpClient = HttpClientFactory.createClient(20000);
    }
    

    public void setCacheKey(String cacheKey){
        this.cacheKey = cacheKey;
    }
    
    /**
     * Returns true only when the cache save reports success. Any exception on the way is logged
     * and turns into false instead of propagating.
     */
    Boolean downloadToCache(String imageUrl){
        Logger.e("ImgDownloadTask", "call downloadToCache for cache splash image");
        boolean savedSuccessfully = false;
        File tempFile = null;
        try{
            InputStream imageStream = openStream(imageUrl);
            
            tempFile = saveToTempFile(imageStream);
            // The cache entry is keyed by the image URL itself; cacheKey is never used here and
            // only goes to the listener.
            savedSuccessfully = saveToCache(imageUrl, tempFile);
            Logger.e("ImgDownloadTask", "result of cache image -> savedSuccessfully: " + savedSuccessfully);
        } catch (Exception e) {
            Logger.e("ImgDownloadTask", "Failed to downloadToCache. Exception:" + e.toString(), e);
        } finally {
            // The temp file goes whether or not the save worked; on a copy failure
            // saveToTempFile has already deleted it.
            if (tempFile != null)
                tempFile.delete();
            HttpClientUtils.close(httpClient);
        }
        return savedSuccessfully;
    }
    
    InputStream openStream(String imageUrl) throws IOException {
    	if (imageUrl == null) {
            throw new IOException("Unable to connect to null url.");
        }
		URL url = new URL(imageUrl);
		HttpURLConnection urlConn = null;
		// URLs that start with http: get a plain connection. Any other URL is cast to
		// HttpsURLConnection, so a scheme such as ftp throws ClassCastException, which
		// downloadToCache catches and turns into false.
		if (imageUrl.startsWith("http:"))
		    urlConn = (HttpURLConnection) url.openConnection();
		else
		    urlConn = (HttpsURLConnection) url.openConnection();
        // getContent connects and fetches the response content; a null result is raised as an
        // IOException so the caller reports failure.
        if(urlConn == null || urlConn.getContent() == null) {
        	Logger.w("ImgDownloadTask",  "Obtained null response from image url: " + imageUrl);
            throw new IOException("Obtained null response from image url: " + imageUrl);
        }
        return urlConn.getInputStream();
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        return downloadImage((String[])params);
    }
    

    @Override
    protected void onPostExecute(Object result) {
        notifyResult((Boolean)result);
    }
    
    public void setImageInfo(SplashView.ImageInfo info){
        this.imageInfo = info;
    }
    
    protected Boolean downloadImage(String... imgUrls){
        // A null array or a null first URL returns false at once, which notifyResult turns into
        // onDownloadFailed.
        if (imgUrls == null || imgUrls[0] ==null)
            return false;
        
        return downloadToCache(imgUrls[0]);
    }
    
    protected void notifyResult(Boolean succesfully){
        if (succesfully)
        {
            if (listener!=null)
            {
                // The detailed callback needs both imageInfo and cacheKey. If either is null, the
                // no-argument onDownloadSuccess is called instead.
                if (imageInfo == null || cacheKey == null){
                    listener.onDownloadSuccess();
                }
                else {
                    listener.onDownloadSuccess(cacheKey, imageInfo);
                }
            }
        } else {
            if (listener!=null)
            {
                listener.onDownloadFailed();
            }
        }
    }
    
    /*
     * Save inputStream to temp file.
     */
    File saveToTempFile(InputStream inputStream) throws IOException {
        // A null suffix gives the default .tmp ending, and the file is created inside the cache's
        // own directory.
        File tempFile = File.createTempFile(
                "pelvarix-image-tmp", 
                null, 
                cache.getDirectory());
        BufferedOutputStream outputStream = new BufferedOutputStream(
                new FileOutputStream(tempFile));
        try {
            // 70000000 is passed to IoUtils.copy as its size argument for this copy.
            long size = 70000000L;
            IoUtils.copy(inputStream, outputStream, size);
        } catch (IOException e) {
            // just remove file when catch IOException
            tempFile.delete(); 
            Logger.e("ImgDownloadTask", "(for image cache) copyInputStreamToTempFile throw IOException:", e);
            throw e;
        } finally {
            // Both streams are closed on every path, including failure, so the network stream is
            // released here and saveToCache reads only from the file.
            IoUtils.close(inputStream);     
            IoUtils.close(outputStream);
        }
        return tempFile;
    }
    
    boolean saveToCache(String key, File tempFile) throws FileNotFoundException{
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tempFile));
        // The stream is closed after save whatever the result, also when save throws.
        try {
            return cache.save(key, bis);
        } finally {
            IoUtils.close(bis);
        }
    }
}
