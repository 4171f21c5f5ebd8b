/*
 * Stores and loads objects as Java-serialized ".ser" files, by default in the app's private files
 * directory, and also reads and writes plain-text private files. put, get and remove each append
 * the suffix to the name they are given, so callers pass a bare key such as one of the constants
 * here. setSerialize runs put on a background thread, and getSerialize reads a list back with get
 * and appends it to an adapter's backing list. Failures are printed and swallowed: writes give no
 * signal, and reads return null or an empty string.
 */
package com.lorvotra.jinghua.utils;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.http.util.EncodingUtils;

public class SerializeUtil {
	
	private static final String TAG = "SerializeUtil";
	/**
	 * Appended to every name by put, get and remove, so the constants below are bare base names.
	 */
	public static final String SER_SUFFIX = ".ser";
	//用户信息序列
	public static final String USER_INFO = "user_info";
	//各板块序列化获取数据
	public static final String BOARD_LIST = "board_list";
	public static final String FEEDBACK_LIST = "feedback_lsit";
	public static final String ARTICE_REPLY_SUFFIX = "artice_reply_list";
	public static final String ARTICLE_LIST_PREFIX = "article_list_";	//+板块id+时间毫秒数 + 页码
	public static final String SEARCH_HISTORY_LIST = "search_history";
	public static final String ENCODING = "UTF-8";
	public static final String ARTICLE_FAV_LIST = "fav_list";
	public static final String ARTICLE_DEL_FAV_LIST = "del_fav_list";
	
	/**
	 * 保存数据到手机内部目录
	 * 
	 * @param object
	 * @param name
	 */
	public static void put(Context context, Object object, String name) {
		put(context, object, context.getFilesDir(), name);
	}

	//将对象序列化保存到指定目录下的ser文件
	public static void put(Context context, Object object, File path, String name) {
		// The suffix is added here, so the name "board_list" becomes the file "board_list.ser"
		// under path.
		name += SER_SUFFIX;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Missing directories are created, so a custom path works on the first write.
			if (!path.exists()){
				path.mkdirs();
			}
			File file = new File(path, name);
			if (!file.exists()) {
				file.createNewFile();
			}

			// FileOutputStream truncates the file, so each put replaces the previous contents
			// instead of appending to them.
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != oos) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//根据文件的名称读取ser序列化的文件
	public static Object get(Context context, String name) {
		return get(context, context.getFilesDir(), name);
	}
	
	public static Object get(Context context, File path, String name) {
		Object obj = null;

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		name += SER_SUFFIX;
		try {
			File file = new File(path, name);
			// A missing file returns null at once, which is the same result as a failed read.
			if (!file.exists()){
				return null;
			}
			
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			obj = ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != fis) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != ois) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return obj;
	}
	
	/*
	 * 设置序列化
	 */
	public static void setSerialize(final Context context, final ArrayList<?> arr, final String name){
		
		// The write runs off the calling thread and this method returns at once, so a get made
		// right after may still see the old file.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SerializeUtil.put(context, arr, name);
				
			}
		}).start();
		
	}
	
	/*
	 * 获取序列化对象
	 */
	public static Object getSerialize(Context context, ArrayList<?> arr, BaseAdapter adpater, String name) {
		Object tmp = SerializeUtil.get(context, name);
		
		if (tmp != null) {
			((ArrayList) arr).addAll((ArrayList) tmp);
			adpater.notifyDataSetChanged();
		}
		
		// The adapter is returned whether or not anything was loaded.
		return adpater;
		
	}
	
	 /**
	  * 移除文件
	  * 
	  * @param context
	  * @param name
	  * @return
	  */
	public static boolean remove(Context context, String name) {
		Log.v("serialize", "remove ser name::"+name);
		return remove(context, context.getFilesDir(), name);
	}
	
	public static boolean remove(Context context, File path, String name) {
		// Starts as true, so a file that does not exist counts as removed; the result is false
		// only when delete fails.
		boolean rer = true;

		name += SER_SUFFIX;
		File file = new File(path, name);
		if (file.exists()) {
			rer = file.delete();
		}
		Log.e("SerializeUtil", "remove : "+name + " : "+rer);
		return rer;
	}
	
	
	/*
	 * 写入文件
	 */
	public static void writeFileData(Context context ,String fileName,String message){
	 
	try {
		
	// MODE_PRIVATE overwrites any existing file of that name in the app's private files directory;
	// no .ser suffix is added here.
	FileOutputStream fout =context.openFileOutput(fileName,Context.MODE_PRIVATE);

	byte [] bytes = message.getBytes();

	fout.write(bytes);
	fout.close();
	}
	catch(Exception e){
	e.printStackTrace();
	}
	}
	
	/*
	 * 读取文件
	 */
	//读取指定目录下的文件内容
		public static String readFileData(Context context ,String fileName){
			String res="";
			try{			
				FileInputStream fin = context.openFileInput(fileName);
				// available() is taken as the whole file length and the file is read in one call,
				// then decoded as UTF-8.
				int lenght = fin.available();
				byte [] buffer = new byte[lenght];
				fin.read(buffer);
				fin.close();
				res= EncodingUtils.getString(buffer, ENCODING);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			return res;
		}
	
	/*
	 * 输出测试文件的路径
	 */
	public void dropFile(Context context) throws Exception {
		// Only builds and logs the path of test.txt in the files directory; no file is created or
		// deleted.
		File file = new File(context.getFilesDir(), "test.txt");
		Log.e("debug_tag", "file::"+file.toString());
	}
	
	
	
}
