/*
 * Loads bitmaps from app assets or from URLs through an on-disk cache, and saves and restores a
 * list of entries, each with imagePath, title and url. cacheFile downloads a URL only when its
 * cache file is absent, naming the file from MD5.MD5Encode of the URL plus the URL's extension;
 * getImageFromWebFile relies on that, and deleteCache rebuilds the same name. saveData turns the
 * list into JSON through listToJs and writes it as one property to the private file
 * "collectlist.cfg"; load reads that file back, and jsToList turns the JSON back into maps. Most
 * failures are caught and logged, so callers get null, false or partial results, while cacheFile
 * throws.
 */
package com.hx.diandian.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilesTool {
	/**
	 * 从asset中加载图片
	 * @param ctx
	 * @param fileName
	 * @return
	 */
	public static Bitmap getImageFromAssetFile(Context ctx, String fileName) {  
        // Stays null if the asset cannot be opened or decoded, since the exception is only
        // printed.
        Bitmap image = null;  
        try {
        	AssetManager am = ctx.getAssets();
        	InputStream is = am.open(fileName);
            image = BitmapFactory.decodeStream(is);  
            is.close();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return image;  
    } 
	/**从网络上加载图片,需要做缓存
	 * @param ctx
	 * @param fileName
	 * @return
	 */
	public static Bitmap getImageFromWebFile(Context ctx, String fileName) {
		Log.i("Path", fileName);
        Bitmap image = null;
        Bitmap bmp = null;
        try {
        	// The first call for a URL downloads the file; later calls open the cached copy with
        	// no network access.
        	Uri tempUri = FilesTool.cacheFile(fileName, "/sdcard/shangmeijia/");
        	InputStream is = ctx.getContentResolver().openInputStream(tempUri);
        	image = BitmapFactory.decodeStream(is); 
        	is.close();
        	if(image == null) return null;
        	// Keeps the aspect ratio at a fixed width of 300, e.g. a 600x800 image gives temp
        	// 1.333 and a 300x400 result.
        	double temp = 1.0*image.getHeight()/image.getWidth();
        	bmp = Bitmap.createScaledBitmap(image, 300, (int)(300*temp), true);
        	// The original is recycled because only the scaled copy is returned.
        	image.recycle();
        } catch (Exception e) {
            e.printStackTrace();  
            // Returns the decoded but unscaled image if scaling failed, or null if the failure
            // came before decoding.
            bmp = image;
        }
        return bmp;
    }
	/**
	 * 缓存网络资源到本地
	 * @param url：资源地址
	 * @param savepath：文件存放目录
	 * @return Uri
	 * @throws Exception
	 */
	public static Uri cacheFile(String url, String savepath) throws Exception {
	    File dir = new File(savepath);
	    // mkdir creates only the last directory level, so the parent directory must already exist.
	    if(!dir.exists()) dir.mkdir();
	    if(url!=null && url.lastIndexOf('.')>=0){
	        File file = new File(savepath, MD5.MD5Encode(url)+url.substring(url.lastIndexOf('.')));
	        // An existing file is treated as complete, which is why a broken download deletes its
	        // partial file.
	        if(!file.exists()){
	            URL downloadUrl = new URL(url);
	            HttpURLConnection conn = (HttpURLConnection)downloadUrl.openConnection();
	            conn.setConnectTimeout(5000);
	            conn.setRequestMethod("GET");
	            // Any status other than 200 throws before the output file is created, so nothing
	            // is cached.
	            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
	                InputStream inStream = conn.getInputStream();
	                FileOutputStream outStream = new FileOutputStream(file);
	                try {
	                    byte[] buffer = new byte[1024];
	                    int len = 0;
	                    while((len=inStream.read(buffer))!=-1){
	                        outStream.write(buffer, 0, len);
	                    }
	                } catch (Exception e) {
	                    file.delete();//下载中断，不留下残缺的缓存文件
	                    throw e;
	                } finally {
	                    outStream.close();
	                    inStream.close();
	                }
	            }
	            else {
	                conn.disconnect();
	                throw new Exception("文件下载失败！");
	            }
	        }
	        // Callers open this file Uri through a ContentResolver.
	        return Uri.fromFile(file);
	    }
	    throw new Exception("文件下载地址无效！");
	}
	/**
	 * 清除本地缓存
	 * @param url：资源地址
	 * @param savepath：文件存放目录
	 * @return 是否删除成功
	 */
	public static boolean deleteCache(String url, String savepath){
	    boolean stat = false;
	    try {
	        if(url!=null && url.lastIndexOf('.')>=0){
		        // Must build the same file name as cacheFile, or the cached file will not be
		        // found.
		        File file = new File(savepath, MD5.MD5Encode(url)+url.substring(url.lastIndexOf('.')));
		        // Returns false when no cached file exists.
		        if(file.exists()) stat = file.delete(); 
	        }
	    }
	    catch (Exception e) {e.printStackTrace();}
	    return stat;
	}
	/** 
	 * 通过文件读取配置文件
	 * */
	public static Properties load(Context ctx){
	  Properties properties = new Properties();  
	  //判断文件是否存在
	  try {
		File myfile = ctx.getFileStreamPath("collectlist.cfg");
	    // Returns null when nothing was ever saved; if reading fails, an empty Properties is
	    // returned instead.
	    if(!myfile.exists()){
	    	properties = null;
	    }
	    else {//如果存在则读取并且生产一个Properties对象
	    	// ctx must be an Activity, or the cast throws and an empty Properties is returned.
	    	FileInputStream s = ((Activity)ctx).openFileInput("collectlist.cfg");
	    	properties.load(s);
	    	s.close();
	    }
	  }
	  catch (Exception e) {
		Log.i("Err", e.toString());
	  } 
	  return properties;
	}
	/**通过properties文件名存储键值对到文件  */
	public static boolean saveData(Context ctx, List<Map<String, Object>> dataSaved){
	  Properties properties = new Properties();  
	  //List转成JSONObject保存
	  properties.put("listData", listToJs(dataSaved).toString());
	  try{
		FileOutputStream f = ((Activity)ctx).openFileOutput("collectlist.cfg", Context.MODE_PRIVATE);
		properties.store(f, "collectList");
		f.close();
		return true;
	  }  
	  catch (Exception e){
	     e.printStackTrace();
	  }
	  return false;
	} 
	public static JSONObject listToJs(List<Map<String, Object>> dataSaved) {
	  JSONObject jsonData = new JSONObject();
	  JSONArray temp = new JSONArray();
	  try {
		for(int i=0; i<dataSaved.size(); i++) {
			JSONObject item = new JSONObject();
			// Only these three keys are kept. A value that is not a String throws, which skips
			// adding "collectList", so the result is an empty object.
			item.put("imagePath", (String)dataSaved.get(i).get("imagePath"));
			item.put("title", (String)dataSaved.get(i).get("title"));
			item.put("url", (String)dataSaved.get(i).get("url"));
			temp.put(item);
		}
		jsonData.put("collectList", temp);
	} catch (Exception e) {
		e.printStackTrace();
	}
	  return jsonData;
	}
	public static ArrayList<Map<String, Object>> jsToList(JSONObject data) {
	  ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
	  try {
		JSONArray temp = data.getJSONArray("collectList");
		if(temp == null) return datas;
		for(int i=0; i<temp.length(); i++) {
			Map<String, Object> mapdata = new HashMap<String, Object>();
			// A missing key makes getString throw, which ends the loop and returns the entries
			// read so far.
			JSONObject tempJs = temp.getJSONObject(i);
		    mapdata.put("imagePath", tempJs.getString("imagePath"));
		    mapdata.put("title", tempJs.getString("title"));
		    mapdata.put("url", tempJs.getString("url"));
			datas.add(mapdata);
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	  return datas;
	}
}
