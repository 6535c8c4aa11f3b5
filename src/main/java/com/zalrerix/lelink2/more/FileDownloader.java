/*
 * Downloads a URL over HttpURLConnection into a named file under a local directory. Progress is
 * kept in fields that the getters read while the copy runs. A 404 or any exception is reported
 * through the DownloadCallback instead of being thrown; only failures while closing the streams
 * escape the method.
 */
package com.zalrerix.lelink2.more;

import com.zalrerix.lelink2.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	
    /**
     * Running total across all download calls on this instance; it is not reset at the start of a
     * call.
     */
    private int downloadedBytes = 0;
	private int contentLength = 0;
	
	public int getDownloadedBytes() {
		return downloadedBytes;
	}
	
	public int getContentLength() {
		return contentLength;
	}

    /**
     * @param url           	    网络文件的URL 
     * @param localFile     	    本地目录
     * @param type              目录下的文件名
     * @param callback          出错时的回调
     * @return 已下载的字节数
     */
    public int download(String url , File localFile , String type ,
    		DownloadCallback callback) throws Exception {
    	
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        FileOutputStream stream = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            
            
            // Only 404 is handled here. Other error statuses make getInputStream throw, which
            // lands in the catch block.
            if( conn.getResponseCode() == 404 ) {
            	conn.disconnect();  
            	callback.onError("下载地址不存在或暂时无法访问");
            	return 0;
            }
            
            // This is -1 when the server sends no length.
            contentLength = conn.getContentLength();
            
            inputStream = conn.getInputStream();
			File file = new File(
					localFile, type);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
            stream =new FileOutputStream(file ,false);
           
            byte[] buffer = new byte[4096];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop. Each chunk of up to 4096
            // bytes is added to the running total.
            while ((length = inputStream.read(buffer)) > 0) {
                stream.write(buffer, 0, length);
                downloadedBytes += length;
            }
        } catch (Exception e) {
        	LogUtil.error("DownLoadUtil", "下载失败");
        	callback.onError("下载失败");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            // The nested finally closes the file stream even if closing the input stream throws.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
        // After a caught exception this is the byte count reached so far, not zero.
        return downloadedBytes;
    }
}
