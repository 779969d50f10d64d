package com.obdelia.com.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.obdelia.com.http.HttpImpl;

/**
 * multipart/form-data 上传
 */
public class MultipartUtility {

	private static final String LINE = "\r\n";
	private final String boundary = "===" + System.currentTimeMillis() + "===";
	private String charset;
	private HttpURLConnection conn;
	private OutputStream out;
	private UploadLinsener linsener;
	private long sent;

	public MultipartUtility(String requestURL, String charset) throws IOException {
		this.charset = charset;
		conn = (HttpURLConnection) new URL(requestURL).openConnection();
		conn.setDoOutput(true);
		conn.setChunkedStreamingMode(4096);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		out = conn.getOutputStream();
	}

	public void setUploadlinsener(UploadLinsener linsener) {
		this.linsener = linsener;
	}

	public void addFormField(String name, String value) throws IOException {
		write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE
				+ "Content-Type: text/plain; charset=" + charset + LINE + LINE + value + LINE);
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		write("--" + boundary + LINE + "Content-Disposition: form-data; name=\"" + fieldName
				+ "\"; filename=\"" + uploadFile.getName() + "\"" + LINE
				+ "Content-Type: application/octet-stream" + LINE + LINE);
		InputStream in = new FileInputStream(uploadFile);
		try {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				count(n);
			}
		} finally {
			in.close();
		}
		write(LINE);
	}

	private void write(String s) throws IOException {
		byte[] b = s.getBytes(charset);
		out.write(b);
		count(b.length);
	}

	// 通知已发送的字节数
	private void count(long n) {
		sent += n;
		if (linsener != null) {
			linsener.uploading(sent);
		}
	}

	/** 结束上传，返回服务器的应答 */
	public String finish() throws IOException {
		write("--" + boundary + "--" + LINE);
		out.close();
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("Server returned status " + status);
		}
		String response = HttpImpl.readString(conn.getInputStream(), charset);
		conn.disconnect();
		return response;
	}

	public interface UploadLinsener {
		void uploading(long read);
	}
}
