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

	public static Bitmap getImageFromAssetFile(Context ctx, String fileName) {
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

	public static Bitmap getImageFromWebFile(Context ctx, String fileName) {
		Bitmap image = null;
		Log.i("Path", fileName);
		try {
			Uri uri = cacheFile(fileName, "/sdcard/shangmeijia/");
			InputStream is = ctx.getContentResolver().openInputStream(uri);
			image = BitmapFactory.decodeStream(is);
			if (image == null)
				return null;
			double scale = 1.0 * image.getHeight() / image.getWidth();
			Bitmap smallBitmap = Bitmap.createScaledBitmap(image, 300,
					(int) (300 * scale), true);
			is.close();
			image.recycle();
			return smallBitmap;

		} catch (Exception e) {
			e.printStackTrace();
			return image;
		}
	}

	public static Uri cacheFile(String path, String dir) throws Exception {
		File tempDirectory = new File(dir);
		if (!tempDirectory.exists()) {
			tempDirectory.mkdir();
		}
		if (path == null || path.lastIndexOf('.') < 0) {
			throw new Exception("文件下载地址无效！");
		}

		File file = new File(dir, MD5.MD5Encode(path)
				+ path.substring(path.lastIndexOf('.')));
		if (!file.exists()) {
			FileOutputStream outStream = new FileOutputStream(file);
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");

			if (conn.getResponseCode() == 200) {
				InputStream inStream = conn.getInputStream();

				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inStream.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
				outStream.close();
				inStream.close();

			} else {
				throw new Exception("文件下载失败！");
			}
		}

		return Uri.fromFile(file);
	}
	
	public static boolean deleteCache(String path, String dir) {
		boolean stat = false;
		if (path == null || path.lastIndexOf('.') < 0) {
			return false;
		}else{
			try {
				File file = new File(dir, MD5.MD5Encode(path)
						+ path.substring(path.lastIndexOf('.')));
				if(file.exists()){
					stat = file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return stat;
	}
	
	public static Properties load(Context ctx){
		Properties properties = new Properties();  
		try{
			File file = new File("/data/data/com.hx.diandian/files/collectlist.cfg");
			if(file.exists()){
				FileInputStream stream = ((Activity) ctx).openFileInput("collectlist.cfg");
				properties.load(stream);
			}else{
				properties = null;
			}
			
		}catch(Exception e){
			Log.i("Err", e.toString());
		}
		
		return properties;
	}

	public static boolean saveData(Context ctx, List<Map<String, Object>> dataSaved){
		boolean stat = true;
		Properties properties = new Properties();
		properties.put("listData", listToJs(dataSaved).toString());
		
		try {
			FileOutputStream stream = ((Activity)ctx).openFileOutput("collectlist.cfg", Context.MODE_PRIVATE);
			properties.store(stream, "collectList");
		} catch (Exception e) {
			e.printStackTrace();
			stat = false;
		}
		return stat;
	}
	
	public static JSONObject listToJs(List<Map<String, Object>> dataSaved){
		JSONObject object = new JSONObject();
		JSONArray array = new JSONArray();
		try{
			for(int i=0; i<dataSaved.size(); i++){
				JSONObject tempObj = new JSONObject();
				tempObj.put("imagePath", (String)dataSaved.get(i).get("imagePath"));
				tempObj.put("title", (String)dataSaved.get(i).get("title"));
				tempObj.put("url", (String)dataSaved.get(i).get("url"));
				array.put(tempObj);
			}
			object.put("collectList", array);
		}catch (Exception e){
			e.printStackTrace();
		}
		
		
		return object;
	}
	
	public static ArrayList<Map<String, Object>> jsToList(JSONObject data){
		ArrayList<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		
		try {
			JSONArray array = data.getJSONArray("collectList");
			if(array != null){
				for(int i=0; i<array.length(); i++){
					Map<String, Object> obj = new HashMap<String, Object>();
					JSONObject tempObj = array.getJSONObject(i);
					obj.put("imagePath", tempObj.getString("imagePath"));
					obj.put("title", tempObj.getString("title"));
					obj.put("url", tempObj.getString("url"));
					result.add(obj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
