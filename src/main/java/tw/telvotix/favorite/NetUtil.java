/*
 * Small blocking I/O helpers that fetch a URL as text or as a decoded bitmap, and test, read or
 * write local files. Each method catches its own exceptions and signals failure through its return
 * value: an empty string, null or false. The network methods block until done, so they belong on a
 * worker thread.
 */
package tw.telvotix.favorite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {
	public String downloadText(String url_str) {
		String result = "",s;
		String lineSeparator = System.getProperty("line.separator");
		try {
			URL url = new URL(url_str);
			BufferedInputStream bis = new BufferedInputStream(url.openStream());
			BufferedReader buf = new BufferedReader(new InputStreamReader(bis));
						
			// Each line is rejoined with the platform line separator; for example, lines "a" and
			// "b" build "a\nb\n" before the trim below.
			while ((s= buf.readLine())!= null) {
				result += s + lineSeparator;					
			}				
			buf.close();
			// Removes one trailing character, which is the whole final separator when it is one
			// character long; "a\nb\n" becomes "a\nb".
			if (result.length()>1) result = result.substring(0,result.length()-1);	//去除最後一個換行
		} catch (Exception e) {
			System.out.println(e);
			// Any failure, including a malformed URL, yields an empty string rather than an
			// exception.
			result = "";
		}
		return result;
	}
	
	public Bitmap downloadBitmap(String url_str) {
		URL url;
		HttpURLConnection conn;
		Bitmap bitmap = null;		
		
		try {
			url = new URL(url_str);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect(); // 連接圖形
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in); // 把圖形檔案載入至位元映射
			in.close();
			conn.disconnect();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns null when the connection fails or the stream does not decode as an image.
		if (bitmap != null) 
			return bitmap;
		else
			return null;
	}
	
	public boolean fileExists(String fn) {
		File file = new File(fn);
		if (file.exists())
			return true;
		else
			return false;
	}
	
	public String readFile(String fn) {
		String result = "";
		String lineSeparator = System.getProperty("line.separator");
		try {
			FileReader reader = new FileReader(fn);
			BufferedReader read = new BufferedReader(reader);
			String line;
			// Unlike downloadText, the trailing separator is kept, so a non-empty file's text
			// always ends with one.
			while ((line = read.readLine()) != null) {
				result += line + lineSeparator;
			}
			reader.close();
		} catch (IOException ex) {
			// A read error returns whatever was read up to that point, often an empty string.
			System.out.println(ex);
		}
		return result;
	}
	
	public boolean writeFile(String content,String fn,boolean append) {
		boolean result = false;
        try {
        	// append false truncates the file first; true adds to its end.
        	FileWriter outputFile = new FileWriter(fn,append);
 		   	outputFile.write(content);
 		   	outputFile.close();
 		   	result = true;
		} catch (IOException e) {
			System.out.println(e);
		}
        return result;
    }

}
