/*
 * Static file helpers for copying an asset to a path, building paths under the device data
 * directory, deleting a file or directory tree with an optional filter, reading and writing whole
 * files as byte arrays, and taking a path's extension. Each method catches its own I/O errors,
 * prints them and reports failure through its return value (false or null) rather than throwing.
 */
package com.mitetro.xlockscreen.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FileIoUtils {
	/**
	 * Asked before each file and folder delFile would remove; returning false keeps that entry.
	 */
	public interface DelCallBack{
		public boolean filterDel(File file);
	}

	public FileIoUtils(){
	}

	public static boolean copyAssetsToDisk(Context context, String strAssetName, String strOutPath) {
		boolean ret = false;
		InputStream inStream = null;
		OutputStream outStream = null;
		try{
			// The output file is opened before the asset, so it is created or truncated even when
			// the asset cannot be opened.
			outStream = new FileOutputStream(strOutPath);
			inStream = context.getAssets().open(strAssetName);
			byte[] buffer = new byte[1024];
			int length;
			while( (length = inStream.read(buffer)) > 0){
				outStream.write(buffer, 0, length);
			}
			outStream.flush();
			// Reached only after every chunk was written and flushed, so true means a complete
			// copy.
			ret = true;
		}catch(Exception e){
			e.printStackTrace();	
		}finally{
			if(inStream != null){
				try {
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if(outStream != null){
				try {
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}

	public static File getSharedPreferencesFile(String userPackageName,String prefFileName){


		// For package a.b and name prefs this gives data/a.b/shared_prefs/prefs.xml under the data
		// directory.
		File mFile = new File(Environment.getDataDirectory(),
                "data/"+userPackageName+"/shared_prefs/"+prefFileName+".xml");

		return mFile;
	}

	public static File getProjectPath(String projectName){
		File mFile = new File(Environment.getDataDirectory(),
                "data/"+projectName);
		return mFile;
	}
	
	/**
	 * A path that is neither a file nor a directory, such as one that does not exist, is left
	 * alone.
	 */
	public static void delFile(File destFile,boolean delDestFolder,DelCallBack populateCallBack){
		boolean flag=false;
		if(destFile.isFile()){
			
			if(populateCallBack!=null){
				
				if(populateCallBack.filterDel(destFile)){
				flag = destFile.delete();
				Log.v("del",destFile.getAbsolutePath()+";"+flag);
				}
					
			}else{
			flag = destFile.delete();
			Log.v("del",destFile.getAbsolutePath()+";"+flag);
			}
		}else if(destFile.isDirectory()){
			List<File> folders = new ArrayList<File>();
			folders.add(destFile);
			// Breadth-first scan: folders grows while id walks it, so every subfolder is listed
			// once and plain files are deleted as they are met.
			int id = 0;
			
			while(id<folders.size()){
				File parent = folders.get(id);
				File[] list = parent.listFiles();
				if(list != null){
					for(File file : list){
						if(file.isFile()){
							
							if(populateCallBack!=null){
								
								if(populateCallBack.filterDel(file)){
								flag = file.delete();
								Log.v("del",file.getAbsolutePath()+";"+flag);
								}
									
							}else{
							flag = file.delete();
							Log.v("del",file.getAbsolutePath()+";"+flag);
							}
						}else if(file.isDirectory()){
							folders.add(file);
						}
					}
				}
				id++;
			}
			// delete folders deepest first; index 0 is destFile itself
			while(folders.size()>0){
				
				int tempId = folders.size()-1;
				File del = folders.remove(tempId);
				// Index 0 is destFile, kept unless delDestFolder is set; a folder still holding
				// files the callback kept is not empty, so its delete just returns false.
				if(tempId>0||delDestFolder){
					
					if(populateCallBack!=null){
						
						if(populateCallBack.filterDel(del)){
						
						flag = del.delete();
						Log.v("del",del.getAbsolutePath()+";"+flag);
						}
							
					}else{
					
					flag = del.delete();
					Log.v("del",del.getAbsolutePath()+";"+flag);
				
					}
					
				}
			}
		}
		
	}
	
	public static byte[] readFile(File srcFile){
		byte[] fileBytes = null;
		// Returns null for a null path, a directory or a missing file, and also when reading fails
		// partway.
		if(srcFile==null||!srcFile.isFile()){
			return fileBytes;
		}
		InputStream inputStream = null;
		BufferedInputStream bufferedInputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null;
		try{
			byteArrayOutputStream = new ByteArrayOutputStream();

		 	inputStream = new FileInputStream(srcFile);
			bufferedInputStream = new BufferedInputStream(inputStream);

			byte[] fileBuffer = new byte[2048];
			int readLength = 0;
			while ((readLength = bufferedInputStream.read(fileBuffer)) != -1) {
				byteArrayOutputStream.write(fileBuffer, 0, readLength);
			}
			fileBytes = byteArrayOutputStream.toByteArray();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(byteArrayOutputStream!=null){
				try {
					byteArrayOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(bufferedInputStream!=null){
				try {
					bufferedInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(inputStream!=null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return fileBytes;
	}
	
	public static String writeFile(File destFile,byte[] content){
		String mPath = null;
		// Null or empty content writes nothing and returns null, so an existing file is never
		// truncated to zero length here.
		if(destFile==null||content==null||content.length<=0){
			return mPath;
		}
		FileOutputStream fileOutputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try{
			fileOutputStream = new FileOutputStream(destFile);
			bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
			bufferedOutputStream.write(content);
			bufferedOutputStream.flush();
			// The absolute path is set only after write and flush succeed, so a non-null result
			// means every byte was written.
			mPath = destFile.getAbsolutePath();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			if(bufferedOutputStream!=null){
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(fileOutputStream!=null){
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mPath;

	}
	
	public static String getFileType(String filePath){
		String fileType = null;
		// Takes the text after the last dot in the whole path: a/b.tar.gz gives gz, a name ending
		// in a dot gives an empty string, and no dot gives null.
		int lastIndexPoint = filePath.lastIndexOf(".");
		if(lastIndexPoint>=0){
			fileType = filePath.substring(lastIndexPoint+1);
		}
		return fileType;
	}

    
}
