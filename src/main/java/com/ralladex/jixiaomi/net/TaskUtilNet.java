/*
 * Runs blocking HTTP requests and file downloads, returning a string, a byte array or a local file
 * path, or null when something fails; errors are only printed. The POST overloads wrap a string
 * body in a UTF-8 StringEntity and all lead into the entity-based postRequest, while the string
 * GET overloads call getRequestToByte and decode its bytes. Both request paths create a new
 * DefaultHttpClient for each call, give the Set-Cookie headers of a 200 response to an optional
 * TaskHeaderProcess, unzip gzip bodies and collect them through readBytes. The two download
 * methods return an existing local file by name and fetch with HttpURLConnection only when it is
 * missing.
 */
package com.ralladex.jixiaomi.net;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralladex.jixiaomi.util.DeviceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;

/**
 * 网络请求工具
 */
public class TaskUtilNet {



    /**
     * Post接口网络请求
     * @param strUrl 接口地址
     * @param mapHeader 网络请求头
     * @param strParam 网络请求参数
     */
    public static String postRequest( String strUrl, HashMap<String, String> mapHeader,String strParam) {
        // A null strParam, or one StringEntity rejects, leaves se null, so the four-argument
        // overload sends the POST with no body.
        StringEntity se = null;
        if(strParam != null){
            try
            {
                se = new StringEntity(strParam, HTTP.UTF_8);
            }
            catch (Exception e)
            {
            }
        }
        // No header callback is passed, so the response's Set-Cookie headers are not handed on.
        return postRequest(strUrl,mapHeader,se,null);
    }

    /**
     * Post接口网络请求
     * @param strUrl 接口地址
     * @param mapHeader 网络请求头
     * @param strParam 网络请求参数
     * @param mHeaderProcess Header响应回调接口对象
     */
    public static String postRequest( String strUrl,
            HashMap<String, String> mapHeader,String strParam,TaskHeaderProcess mHeaderProcess) {
        StringEntity se = null;
        if(strParam != null){
            try
            {
                se = new StringEntity(strParam, HTTP.UTF_8);
            }
            catch (Exception e)
            {
            }
        }
        // Same as the three-argument string form, except the callback receives the Set-Cookie
        // headers of a 200 response.
        return postRequest(strUrl,mapHeader,se,mHeaderProcess);
    }
    
    /**
     * Post接口网络请求
     * @param strUrl 接口地址
     * @param mapHeader 网络请求头
     * @param entity 网络请求Entity对象
     */
    public static String postRequest( String strUrl,
            HashMap<String, String> mapHeader,HttpEntity entity) {
    	// entity may be null, which sends a POST without a body.
    	return postRequest(strUrl,mapHeader,entity,null);
    }
    
    /**
     * Post接口网络请求
     * @param strUrl 接口地址
     * @param mapHeader 网络请求头
     * @param entity 网络请求Entity对象
     * @param mHeaderProcess Header响应回调接口对象
     */
    public static String postRequest( String strUrl,
    		HashMap<String, String> mapHeader,HttpEntity entity,TaskHeaderProcess mHeaderProcess) {
    	// Created outside the try so that the finally block can shut down its connection manager
    	// on every path, including exceptions.
    	DefaultHttpClient httpClient = new DefaultHttpClient();
    	try {
    		// Each call builds its own client, shut down when it returns, and both the connect and
    		// the read timeouts are TaskConstants.TIMEOUT, 18 s.
    		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TaskConstants.TIMEOUT);
    		HttpConnectionParams.setSoTimeout(httpClient.getParams(), TaskConstants.TIMEOUT);
    		HttpPost request = new HttpPost(strUrl);
    		
    		// Headers are added, not set, so each map entry becomes its own request header; a null
    		// map adds none.
    		if (mapHeader != null) {
    			Iterator<Map.Entry<String, String>> it = mapHeader.entrySet().iterator();
    			while (it.hasNext()) {
    				Map.Entry<String, String> e = it.next();
    				request.addHeader(e.getKey(), e.getValue());
    			}
    		}
    		
    		if (entity != null) {
    			request.setEntity(entity);
    		}
    		
    		HttpResponse httpResponse = httpClient.execute(request);
    		int nResponseCode = httpResponse.getStatusLine().getStatusCode();
    		// Only status 200 yields a body; any other code, even another 2xx such as 204, skips
    		// reading and ends in the null return.
    		if (HttpStatus.SC_OK == nResponseCode) {
    			if(mHeaderProcess != null){
    				// The callback runs before the body is read, so it still receives the cookies
    				// if reading the body later throws.
    				Header[] headers = httpResponse.getHeaders("Set-Cookie");
    				mHeaderProcess.onHeaderProcess(headers);
    			}
    			
    			InputStream is = httpResponse.getEntity().getContent();
    			Header contentEncoding = httpResponse.getEntity().getContentEncoding();  
    			
    			// Matched case-insensitively as a substring, so values such as GZIP or x-gzip are
    			// also unzipped; any other encoding is read as is.
    			if (contentEncoding != null && contentEncoding.getValue().toLowerCase(Locale.getDefault()).indexOf("gzip") != -1) {  
    				is = new GZIPInputStream(is);  
    			}  
    			byte[] data = readBytes(is); 
    			is.close();
    			// new String(byte[]) decodes with the platform default charset, not any charset
    			// the response declares.
    			return new String(data);
    		}
    	}catch(Exception e){
    		// Connection, timeout and read failures all end here and give null, the same result as
    		// a non-200 status.
    		e.printStackTrace();
    	}finally {
    		httpClient.getConnectionManager().shutdown();
    	}
    	return null;
    }

    /**
     * Get接口网络请求
     * @param strUrl 接口地址
     * @param mapHeader 网络请求头
     */
    public static String getRequest(String strUrl,HashMap<String, String> mapHeader) {
    	 return getRequest(strUrl,mapHeader,null);
    }
    
    /**
     * Get接口网络请求，返回byte[]类型数据
     * @param strUrl 接口地址
     * @param mapHeader 网络请求头
     * @param mHeaderProcess Header响应回调接口对象
     * @return 返回接口返回的字节数组
     */
    public static byte[] getRequestToByte(String strUrl,HashMap<String, String> mapHeader,TaskHeaderProcess mHeaderProcess){
    	// Follows the POST steps with a GET and no body, but returns the bytes undecoded.
    	DefaultHttpClient httpClient = new DefaultHttpClient();
    	try {
    		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TaskConstants.TIMEOUT);
    		HttpConnectionParams.setSoTimeout(httpClient.getParams(), TaskConstants.TIMEOUT);
    		HttpGet request = new HttpGet(strUrl);
    		if (mapHeader != null) {
    			Iterator<Map.Entry<String, String>> it = mapHeader.entrySet().iterator();
    			while (it.hasNext()) {
    				Map.Entry<String, String> e = it.next();
    				request.addHeader(e.getKey(), e.getValue());
    			}
    		}
    		HttpResponse httpResponse = httpClient.execute(request);
    		int nResponseCode = httpResponse.getStatusLine().getStatusCode();
    		if (HttpStatus.SC_OK == nResponseCode) {
    			if(mHeaderProcess != null){
    				Header[] headers = httpResponse.getHeaders("Set-Cookie");
    				mHeaderProcess.onHeaderProcess(headers);
    			}
    			InputStream is = httpResponse.getEntity().getContent();
    			Header contentEncoding = httpResponse.getEntity().getContentEncoding();  
    			
    			if (contentEncoding != null && contentEncoding.getValue().toLowerCase(Locale.getDefault()).indexOf("gzip") != -1) {  
    				is = new GZIPInputStream(is);  
    			}  
    			byte[] data = readBytes(is); 
    			is.close();
    			
    			return data;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally {
    		httpClient.getConnectionManager().shutdown();
    	}
    	// Reached on a non-200 status or after any caught exception.
    	return null;
    }
    
    /**
     * Get接口网络请求，返回String类型数据
     * @param strUrl 接口地址
     * @param mapHeader 网络请求头
     * @param mHeaderProcess Header响应回调接口对象
     * @return 返回接口返回的字符串
     */
    public static String getRequest(String strUrl,HashMap<String, String> mapHeader,TaskHeaderProcess mHeaderProcess){
    	try{
    		// A null result from getRequestToByte, whether caused by the status or an error,
    		// passes through as null.
    		byte[] data = getRequestToByte(strUrl,mapHeader,mHeaderProcess);
    		if (data != null)
    			return new String(data);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return null;
    }
    
    /*
     * 获取InputStream中的byte数据
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        byte[] result = null;
        try{
        	// wantReadLen stays 0, so the loop condition always holds and reading stops only when
        	// read returns -1.
        	int wantReadLen = 0;//wantReadLen:想读的长度，为0时读完全部数据
        	// Reads take at most 1024 bytes each; a 2500-byte stream filled at full size takes
        	// 1024, 1024 and 452 bytes, then -1.
        	byte[] buffer = new byte[1024];
        	int len = 0;
        	int totalLen = 0;//已经读取的字节数
        	// 将inputStream写入到buffer中.
        	while (wantReadLen == 0 || (wantReadLen > 0 && wantReadLen > totalLen)) {
        		len = inputStream.read(buffer);
        		if (-1 == len) {
        			break;
        		}
        		totalLen += len;
        		byteStream.write(buffer, 0, len);
        	}
            result = byteStream.toByteArray();
            return result;
        }catch(Exception e){
        	e.printStackTrace();
        }finally {
        	byteStream.close();
		}
        return result;
    }
    
    /*
     * IP地址解析
     */
    public static String parseHostAddress(String strUrl){
    	// Starts empty, so a malformed URI or an unresolvable host returns "" rather than null.
    	String strAddr = "";
    	try{
			URI uri = new URI(strUrl);
			// Only the host part of the URL is resolved, with a DNS lookup that blocks the calling
			// thread.
			strAddr = InetAddress.getByName(uri.getHost()).getHostAddress();
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return strAddr;
    }
    
    /**
     * 文件下载监听器
     */
    public interface DownloadLinster{
    	/**
    	 * Values passed to aberrant: ABERRANT_NOT_SD_CARD when external storage is not mounted,
    	 * ABERRANT_NETWORK when the download throws.
    	 */
    	public final static int ABERRANT_NOT_SD_CARD = 0x01;
    	public final static int ABERRANT_NETWORK = 0x02;
    	
    	/**
    	 * 监听下载开始
    	 */
    	public void begin();
    	/**
    	 * 监听下载完成
    	 * @param strFileLocalPath 下载成功的文件本地路径
    	 */
    	public void finish(String strFileLocalPath);
    	/**
    	 * 监听下载进度
    	 * @param currentSize 当前进度
    	 * @param totalSize 总进度
    	 */
    	public void download(long currentSize,long totalSize);
    	/**
    	 * 监听异常
    	 * @param type 异常类型
    	 */
    	public void aberrant(int type);
    }
    
    /**
     * 根据文件名生成SD卡download目录下的文件路径，SD卡不存在返回null
     * @param fileName 文件名
     * @return 返回文件路径
     */
    public static String createUrlWithFilePath(String fileName) {
    	String path = null;
    	File cacheFile = null;
    	File sdDir = null;
    	// Only MEDIA_MOUNTED counts, so read-only storage also returns null.
    	boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    	if (sdCardExist) {
    		sdDir = Environment.getExternalStorageDirectory();// 获取根目录
    		File cacheDir = new File(sdDir, "download");
    		if (!cacheDir.exists()) {
    			// Only the directory is created and never the file, so the returned path need not
    			// exist yet.
    			cacheDir.mkdirs();
    		}
    		cacheFile = new File(cacheDir, fileName);
    		path = cacheFile.getAbsolutePath();
    	}
    	return path;
    }

    /**
     * 根据文件名下载文件到SD卡download目录下，strFileUrl为文件地址
     * @param strFileName 创建的文件名，本地文件名
     * @param strFileUrl 下载文件的远程路径
     * @param linster 下载监听回调
     * @return 返回创建的文件路径
     */
    public static String getUrlWithFile(String strFileName,String strFileUrl,DownloadLinster linster) {
    	
    	InputStream inputStream = null;
    	HttpURLConnection urlConnection = null;
    	FileOutputStream fileOutput = null;
    	String strFileLocalPath = null;
    	File sdCardFile = null;
    	File cacheFile = null;
    	File sdDir = null;
    	long currentSize = 0L;
    	long totalSize = 0L;
    	
    	// A null or empty URL returns null without calling the listener.
    	if (!TextUtils.isEmpty(strFileUrl)) {
    		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    		if (sdCardExist) {
    			sdDir = Environment.getExternalStorageDirectory();// 获取根目录
    			File cacheDir = new File(sdDir, "download");
    			if (!cacheDir.exists()) {
    				cacheDir.mkdirs();
    			}
    			sdCardFile = new File(cacheDir, strFileName);
    			// The body goes first to a temp file named by the MD5 of the current time plus
    			// strFileName, and only renameTo, after the whole body is written, gives it the
    			// name the exists check looks for.
    			cacheFile = new File(cacheDir, DeviceUtil.encMD5(System.currentTimeMillis()+strFileName));
    			if (sdCardFile != null) {
    				// Any existing file under that name counts as downloaded: begin and finish
    				// fire back to back with no network access.
    				if (sdCardFile.exists()) {// 如果文件存在，直接读取本地文件
    					strFileLocalPath = sdCardFile.getAbsolutePath();
    					linster.begin();
    					linster.finish(strFileLocalPath);
    				} else {// 文件不存在，去下载文件
    					try {
    						linster.begin();
    						URL url = new URL(strFileUrl);
    						urlConnection = (HttpURLConnection) url.openConnection();
    						urlConnection.setRequestMethod("GET");
    						urlConnection.setConnectTimeout(20000);
    						urlConnection.setReadTimeout(20000);
    						// getContentLength returns -1 when the server sends no length, so
    						// listeners can receive a totalSize of -1.
    						totalSize = urlConnection.getContentLength();
    						inputStream = urlConnection.getInputStream();
								
    						int count = 0;
    						fileOutput = new FileOutputStream(cacheFile.getAbsolutePath());
    						byte[] buffer = new byte[1024];
    						while (count != -1) {
    							count = inputStream.read(buffer);
    							if (count != -1) {
    								fileOutput.write(buffer, 0, count);
    								currentSize += count;
    								// Fires after each chunk with the running total; a 3000-byte
    								// file read in full chunks reports 1024, 2048 and 3000.
    								linster.download(currentSize, totalSize);
    							}
    						}
								
    						fileOutput.flush();
    						fileOutput.close();
    						cacheFile.renameTo(sdCardFile);// 把缓存文件更名为正式文件
    						strFileLocalPath = sdCardFile.getAbsolutePath();
    						linster.finish(strFileLocalPath);
    					} catch (Exception e) {
    						strFileLocalPath = null;
    						e.printStackTrace();
    						// Any failure after begin, including a file write error, is reported
    						// as ABERRANT_NETWORK, and the method returns null.
    						linster.aberrant(DownloadLinster.ABERRANT_NETWORK);
    					} finally {
    						if (inputStream != null) {
    							try {
    								inputStream.close();
    							} catch (IOException e) {
    								e.printStackTrace();
    							}
    						}
    						if (urlConnection != null) {
    							urlConnection.disconnect();
    						}
    						if (fileOutput != null) {
    							try {
    								fileOutput.close();
    							} catch (IOException e) {
    								e.printStackTrace();
    							}
    							fileOutput = null;
    						}
    					}
    				}
    			}
    		} else {
    			// Reached only for a non-empty URL; the method then returns null.
    			linster.aberrant(DownloadLinster.ABERRANT_NOT_SD_CARD);
    		}
    	}
    	
    	return strFileLocalPath;
    }
    
    
    /**
     * 检测网络文件本地是否缓存，未缓存则下载到缓存目录
     * @param context 上下文
     * @param strFileName 文件名
     * @param strFileUrl 文件路径
     * @return 返回文件存储的路径
     */
    public static String getUrlWithCache(Context context,String strFileName,String strFileUrl){
    	InputStream inputStream = null;// 网络输入流
    	HttpURLConnection urlConnection = null;
    	
    	FileOutputStream fileOutput = null; // 文件输出流
    	String strFileLocalPath = null; // 文件本地路径
    	File cacheFile = null;
    	
    	if (!TextUtils.isEmpty(strFileUrl)) {
    		// The cache directory sits in the app's private files directory, so no storage-state
    		// check or listener is involved.
    		File cacheDir = new File(context.getFilesDir()+"/cache/");
			if (!cacheDir.exists()) {	
				cacheDir.mkdirs();		
			}
			cacheFile = new File(context.getFilesDir()+"/cache/", strFileName);
    		if (cacheFile != null) {
    			// A file already present is returned as is and is never refreshed from strFileUrl.
    			if (cacheFile.exists()) {// 如果文件存在，直接读取本地文件
    				strFileLocalPath = cacheFile.getAbsolutePath();
    			} else{// 文件不存在，去下载文件
    				try {
    					URL url = new URL(strFileUrl);
    					urlConnection = (HttpURLConnection) url.openConnection();
    					urlConnection.setRequestMethod("GET");
    					urlConnection.setConnectTimeout(20000);
    					urlConnection.setReadTimeout(20000);
    					inputStream = urlConnection.getInputStream();
    					
    					// The whole body is buffered in memory before the output file is opened,
    					// so a failed read creates no cache file and the next call downloads
    					// again.
    					ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
    					int count = 0;
    					byte[] buffer = new byte[1024];
    					while (count != -1) {
    						try {
    							count = inputStream.read(buffer);
    						} catch (Exception e) {
    							e.printStackTrace();
    							// Rethrown so that the outer catch turns a read failure into a
    							// null result.
    							throw e;
    						}
    						if (count != -1) {
        						byteOut.write(buffer, 0, count);
    						}
    					}
    					
						fileOutput = new FileOutputStream(cacheFile.getAbsolutePath());
						fileOutput.write(byteOut.toByteArray());							
    					fileOutput.flush();
    					fileOutput.close();
    					strFileLocalPath = cacheFile.getAbsolutePath();
    				} catch (Exception e) {
    					strFileLocalPath = null;
    					e.printStackTrace();
    				} finally {
    					if (inputStream != null) {
    						try {
    							inputStream.close();
    						} catch (IOException e) {
    							e.printStackTrace();
    						}
    					}
    					if (urlConnection != null) {
    						urlConnection.disconnect();
    					}
    					if (fileOutput != null) {
    						try {
    							fileOutput.close();
    						} catch (IOException e) {
    							e.printStackTrace();
    						}
    						fileOutput = null;
    					}
    				}
    			}
    		}
    	}
    	// Null for an empty URL or a failed download, otherwise the absolute path of the cache
    	// file.
    	return strFileLocalPath;
    }
}
