/*
 * Sends several input streams to a server as one multipart/form-data POST on a new thread and
 * reports the result through the callback. The path variant opens the files, then passes the
 * streams to the stream variant, which builds the URL, writes each stream as a part and reads the
 * reply.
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

/**
 * 
 * httpURLConnection 上传多个file文件
 * 
 */
public class HttpUploadFiles {
	public void uploadFile(final String[] files, final EvalParameter parameter, EvalCallBack callBack) {
		FileInputStream fileInputStreams[] = new FileInputStream[files.length];
		int i = 0;
		try {
			// All paths are opened before any thread starts; a missing path ends the method with
			// an error callback.
			for (i = 0; i < files.length; i++) {
				fileInputStreams[i] = new FileInputStream(files[i]);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Since i is declared outside the try, it still holds the failing index, so paths a
			// and b with b missing give i = 1.
			callBack.error(new Exception("文件不存在:" + files[i]));
			return;
		}
		uploadFile(fileInputStreams, parameter, callBack);
	}

	/**
	 * Returns at once; all writing and every callback happen on the new thread.
	 */
	public void uploadFile(final InputStream[] inputStreams, final EvalParameter parameter, final EvalCallBack callBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				StringBuffer uploadUrl = new StringBuffer();
				uploadUrl.append((String) parameter.getBodyParameter("url") + "?");
				Set<String> keySet = parameter.getBodyKeySet();
				for (String key : keySet) {
					if (!"url".equals(key)) {
						uploadUrl.append(key + "=" + parameter.getBodyParameter(key) + "&");
					}

				}
				String end = "\r\n";
				String twoHyphens = "--";
				// Must match the boundary declared in the Content-Type header, since the server
				// splits parts on it.
				String boundary = "WebKitFormBoundary2XlR1YULBNVRqwT8";

				try {
					URL url = new URL(uploadUrl.toString());
					HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
					/* 允许Input、Output，不使用Cache */
					httpURLConnection.setDoInput(true);
					httpURLConnection.setDoOutput(true);
					httpURLConnection.setUseCaches(false);
					/* 设置传送的method=POST */
					httpURLConnection.setRequestMethod("POST");
					/* setRequestProperty */
					httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
					httpURLConnection.setRequestProperty("Charset", "UTF-8");
					httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
					DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());

					// Each stream becomes a part named file0, file1 and so on, framed by a
					// boundary line, headers, a blank line, the bytes and a line break.
					for (int i = 0; i < inputStreams.length; i++) {
						long positionByte = 0;
						InputStream inputStream = inputStreams[i];
						dos.writeBytes(twoHyphens + boundary + end);
						dos.writeBytes("Content-Disposition: form-data; name=\"file" + i + "\""
								+ "; filename=\"xxx" + i + ".jpg" + "\"" + end);
						dos.writeBytes(end);
						byte[] buffer = new byte[2048];
						int count = 0;
						while ((count = inputStream.read(buffer)) != -1) {
							positionByte = positionByte + count;
							dos.write(buffer, 0, count);
							// Progress is the running total for stream i alone, so reads of 2048
							// and 500 bytes report 2048 then 2548.
							callBack.onProgress(i, positionByte);
						}
						inputStream.close();
						dos.writeBytes(end);
					}

					// 写上分隔字符串和换行回车
					dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
					// 回数据到服务器
					dos.flush();
					// httpURLConnection.getResponseCode()得到网络状态码：比如200代表成功了
					if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = httpURLConnection.getInputStream();
						InputStreamReader isr = new InputStreamReader(is, "utf-8");
						BufferedReader br = new BufferedReader(isr);
						// Only the first line of the body reaches success.
						String result = br.readLine();
						callBack.success(result);
						dos.close();
						is.close();
					} else {
						// Any status other than 200 is reported as an error carrying the code.
						callBack.error(new Exception("网络错误:" + httpURLConnection.getResponseCode()));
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
