/*
 * Fetches web pages and images over HTTP and pulls list entries out of page text by string
 * searching. getWebPageString downloads a page with '\r' characters removed. getDataFromWeb,
 * getBestData and getRandomData each walk that text with indexOf, cutting out one entry at a time
 * between markers and turning it into a JSONObject or a map keyed by url, imagePath and title. The
 * bitmap helpers download images directly or through FilesTool.cacheFile on external storage, and
 * getRoundedCornerBitmap masks a bitmap to rounded corners. Failures are logged, giving empty
 * results or null.
 */
package com.hx.diandian.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebTools {
	// 通过HttpClient请求网页数据
	public static String getDataByHttpClient(String url) {
		String result = "";
		StringBuffer strResult = new StringBuffer();
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				strResult.append(EntityUtils.toString(httpResponse.getEntity(),
						"UTF-8"));
				// If "blogList = " is absent, indexOf gives -1 and substring throws; the catch
				// leaves the result as "".
				Log.i("RRR", strResult.substring(strResult
						.indexOf("blogList = ")));
				// The result starts at "blogList = " and stops just before "S.ready".
				result = strResult.substring(
						strResult.indexOf("blogList = "), strResult
								.indexOf("S.ready"));
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.i("Err", e.toString());
		}
		return result;
	}

	public static StringBuffer getWebPageString(String url) {
		StringBuffer strResult = new StringBuffer();
		try {
			HttpGet httpRequest = new HttpGet(url);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = httpResponse.getEntity().getContent();
				// The InputStreamReader uses the platform default charset.
				Reader reader = new InputStreamReader(is);
				// Reads up to 30 characters per call.
				char[] tempchars = new char[30];
				while(true){
					int charread = reader.read(tempchars);
					if(charread==-1) break;
					// Fast path: a full buffer with no '\r' is appended whole. Otherwise only the
					// first charread characters are copied, skipping each '\r', so CRLF line
					// endings become LF.
					if(charread==tempchars.length && new String(tempchars).indexOf('\r')<0){
						strResult.append(tempchars);
					}
					else {
						for(int i=0; i<charread; i++){
							if(tempchars[i]!='\r') strResult.append(tempchars[i]);
						}
					}
				}
				reader.close();
			}
			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.i("Err", e.toString());
		}
		return strResult;
	}

	public static JSONArray getDataFromWeb(String url) {
		JSONArray array = new JSONArray();
		try {
			StringBuffer strResult = getWebPageString(url);
			// 每次截取一项
			int indexEnd = 0;
			while (true) {
				// Each item starts at {"id":. The next search begins 10 characters later, past the
				// current marker.
				int indexStart = strResult.indexOf("{\"id\":", indexEnd);
				indexEnd = strResult.indexOf("{\"id\":", indexStart + 10);
				// When no later item exists, the last item runs to the end of the page.
				if (indexStart >= 0 && indexEnd < 0) indexEnd = strResult.length();// 最后一项到页尾
				// The item ends at the last '}' before the next item. For example, in
				// {"id":1,"a":2},{"id":2}, the start is 0 and the next start is 15, so '}' at 13
				// gives {"id":1,"a":2}.
				int index = strResult.lastIndexOf("}", indexEnd);
				// The loop ends once no further start marker is found.
				if (indexStart < 0 || indexEnd < 0)
					break;
				String oneStr = strResult.substring(indexStart, index + 1);
				JSONObject temp = new JSONObject(oneStr);
				array.put(temp);
			}
			Log.i("Size", array.length() + "gg");
			// With no items, index -1 throws here; the catch logs it and the empty array is still
			// returned.
			Log.i("Content", array.getJSONObject(array.length() - 1).toString());
		} catch (Exception e) {
			Log.i("Err", e.toString());
		}
		return array;
	}

	public static List<Map<String, Object>> getBestData(String url) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		StringBuffer strResult = getWebPageString(url);
		// 每次截取一项
		int indexEnd = 0;
		try {
			while (true) {
				// The first search starts at offset 10, and each later one starts 10 characters
				// past the previous "</a>".
				int indexStart = strResult.indexOf("<a class=\"editor-info\"",
						indexEnd + 10);
				// indexEnd points just past the closing "</a>".
				indexEnd = strResult.indexOf("</a>", indexStart + 10) + 4;
				if (indexStart < 0 || indexEnd < 0)
					break;
				String oneStr = strResult.substring(indexStart, indexEnd);
				// The href value begins 6 characters after "href=", skipping the opening quote,
				// and ends at the first "\">"; e.g. href="/p/1"> gives "/p/1".
				String tempStr = oneStr.substring(oneStr.indexOf("href=") + 6,
						oneStr.indexOf("\">"));
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("url", tempStr);
				// The image path is the text between the first '(' and the first ')' in the
				// anchor.
				tempStr = oneStr.substring(oneStr.indexOf("(") + 1, oneStr
						.indexOf(")"));
				item.put("imagePath", tempStr);
				// The title is the text after "</s>" up to "</a>", with "&amp;" replaced by a
				// space.
				tempStr = oneStr.substring(oneStr.indexOf("</s>") + 4, oneStr
						.indexOf("</a>")).replace("&amp;", " ");
				item.put("title", tempStr);
				data.add(item);
			}
			Log.i("Best", "size:" + data.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static List<Map<String, Object>> getRandomData(String url) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		StringBuffer strResult = getWebPageString(url);
		// 每次截取一项
		int indexEnd = strResult.indexOf("recwall.init");
		int count = 0;
		try {
			while (true) {
				int indexStart = strResult.indexOf("{\"content\":", indexEnd);
				indexEnd = strResult.indexOf("{\"content\":", indexStart + 10);
				if (indexStart >= 0 && indexEnd < 0) indexEnd = strResult.length();// 最后一项到页尾
				// Unlike getDataFromWeb, the +1 here makes the end index include the closing '}'.
				int index = strResult.lastIndexOf("}", indexEnd) + 1;
				// Collects at most 20 items.
				if (indexStart < 0 || indexEnd < 0 || count >= 20)
					break;
				String oneStr = strResult.substring(indexStart, index);
				JSONObject tempJS = new JSONObject(oneStr);
				// Each item needs content, url, title and blog; a missing key throws and ends the
				// loop, keeping the items already added.
				String tempStr = tempJS.getString("content");
				Map<String, Object> item = new HashMap<String, Object>();
				item.put("imagePath", tempStr);
				tempStr = tempJS.getString("url");
				item.put("url", tempStr);
				tempStr = tempJS.getString("title");
				item.put("title", tempStr);
				tempStr = tempJS.getString("blog");
				item.put("blog", tempStr);
				data.add(item);
				count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	public static Bitmap getBitmapFromServer(String path) {
		Log.i("getBitmapFromServer", path);
		Bitmap bm = null, bitmap = null;
		try {
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			// Connection timeout of 1 second.
			conn.setConnectTimeout(1000);
			conn.connect();
			byte[] bt = getBytes(conn.getInputStream());
			// 将byte数组解码为Bitmap
			bm = BitmapFactory.decodeByteArray(bt, 0, bt.length);
			if (bm != null) {
				// Stretched to a fixed 300x400 without filtering, whatever the source aspect
				// ratio. The decoded original is recycled. A failed decode returns null.
				bitmap = Bitmap.createScaledBitmap(bm, 300, 400, false);
				bm.recycle();
			}
		} catch (Exception e) {
			Log.i("Err", e.toString() + "--" + path);
		}
		return bitmap;
	}

	public static Bitmap getBitmapByUrl(String path) {
		Log.i("getBitmapByUrl", path);
		Bitmap bm = null;
		try {
			URL url = new URL(path);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(1000);
			conn.connect();
			// Unlike getBitmapFromServer, the image is returned at its original size.
			byte[] bt = getBytes(conn.getInputStream());
			// 将byte数组解码为Bitmap
			bm = BitmapFactory.decodeByteArray(bt, 0, bt.length);
		} catch (Exception e) {
			Log.i("Err", e.toString() + "--" + path);
		}
		return bm;
	}

	/**
	 * Buffers the whole stream in memory until end of stream, then closes the stream.
	 */
	private static byte[] getBytes(InputStream is) throws IOException {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] b = new byte[1024];
        int len = -1;
        while((len = is.read(b, 0, 1024)) != -1) {
            baos.write(b, 0, len);
            baos.flush();
        }
        is.close();

	    return baos.toByteArray();
	}
	
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		// The output has the same size as the input in ARGB_8888, so areas outside the mask stay
		// transparent; the input bitmap is not changed.
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// Draws an opaque rounded rectangle that serves as the mask; its colour does not show in
		// the result.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps source pixels only where the mask was drawn, which cuts off the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
	public static Bitmap getBitmapByUrlCache(Context ctx, String url) {
		Bitmap tempBMP = null;
		try {
        	// Downloaded once per URL into a directory on external storage; later calls read the
        	// cached file.
        	Uri tempUri = FilesTool.cacheFile(url, Environment.getExternalStorageDirectory() + "/diandianreader/");
        	InputStream is = ctx.getContentResolver().openInputStream(tempUri);
        	tempBMP = BitmapFactory.decodeStream(is);
        	is.close();
		} 
		catch (Exception e) {e.printStackTrace();}
		return tempBMP;
	}
	//判断网络连接状况
	public static boolean isNetworkConnected(Context c) {
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which yields false.
		return ni != null && ni.isAvailable() && ni.isConnected();
	}
}
