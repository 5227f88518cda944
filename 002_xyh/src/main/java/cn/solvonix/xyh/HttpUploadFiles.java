/*
 * Uploads files or streams as one multipart/form-data POST and reports progress, the result or an
 * error through an EvalCallBack. The path-based overload opens every file first, then hands the
 * streams to the stream overload. That overload does all network work on a new thread, so every
 * callback runs on that thread, not the caller's.
 */
package cn.solvonix.xyh;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Set;

public class HttpUploadFiles {

	/**
	 * If a path cannot be opened, j holds its index, so the error names that file and no upload
	 * thread is started.
	 */
	public void uploadFile(final String[] files, EvalParameter parameter, EvalCallBack callBack) {
		FileInputStream[] fileInputStreams = new FileInputStream[files.length];
		int j=0;
		try {
			for (int i = 0; i < files.length; i++) {
				j=i;
				fileInputStreams[i]=new FileInputStream(files[i]);
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
			callBack.error(new Exception("文件不存在:"+files[j]));
			return;
		}
		uploadFile(fileInputStreams,parameter,callBack);
	}
	
	public void uploadFile(final InputStream[] inputStreams,final EvalParameter parameter,final EvalCallBack callBack) {
		new Thread(new Runnable() {
			public void run() {
				// All body parameters except "url" are sent as query parameters
				StringBuffer uploadUrl=new StringBuffer();
				uploadUrl.append((String) parameter.getBodyParameter("url")+"?");
				Set<String> keys = parameter.getBodyKeySet();
				for(String key:keys) {
					if (!"url".equals(key)) {
						uploadUrl.append(key+"="+parameter.getBodyParameter(key)+"&");
					}
				}
				String LINE_END = "\r\n";
				String TWO_HYPHENS = "--";
				// This boundary must match the Content-Type header and every part delimiter
				// written below.
				String FILE_BOUNDARY = "WebKitFormBoundary2XlR1YULBNVRqwT8";
				
				try {
					URL url = new URL(uploadUrl.toString());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + FILE_BOUNDARY);
					
					DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
					for (int i = 0; i < inputStreams.length; i++) {
						long progress=0;
						InputStream is = inputStreams[i];
						dos.writeBytes(TWO_HYPHENS + FILE_BOUNDARY + LINE_END);
						// Parts are named by position (file0, file1, …), and each filename is
						// fixed as xxx<i>.jpg whatever the stream holds.
						dos.writeBytes("Content-Disposition: form-data; name=\"file" + i + "\"; filename=\"" + "xxx" + i + ".jpg" + "\"" + LINE_END);
						dos.writeBytes(LINE_END);
						byte[] buffer = new byte[2048];
						int length = -1;
						while ((length = is.read(buffer)) != -1) {
							progress += length;
							dos.write(buffer, 0, length);
							// progress is the running byte count for stream i alone; it resets to
							// zero for each new stream.
							callBack.onProgress(i, progress);
						}
						is.close();
						dos.writeBytes(LINE_END);
					}
					// The trailing "--" ends the multipart body; flushing before getResponseCode
					// sends the full request.
					dos.writeBytes(TWO_HYPHENS + FILE_BOUNDARY + TWO_HYPHENS + LINE_END);
					dos.flush();
					// Only HTTP 200 counts as success, and only the first line of the response
					// body goes to the callback.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream input = conn.getInputStream();
						InputStreamReader isr = new InputStreamReader(input, "utf-8");
						BufferedReader br = new BufferedReader(isr);
						String result = br.readLine();
						callBack.success(result);
						dos.close();
						input.close();
					}else {
						callBack.error(new Exception("网络错误:"+conn.getResponseCode()));
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					callBack.error(e);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					callBack.error(e);
				} catch (ProtocolException e) {
					callBack.error(e);
					e.printStackTrace();
				} catch (IOException e) {
					callBack.error(e);
					e.printStackTrace();
				}
			}
		}).start();
	}
}
