/*
 * Sends a synchronous form-encoded HTTP POST and returns the whole response body as UTF-8 text.
 */
package com.weltaria.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class NetUtil {

	/**
	 * 以表单方式 POST params 到 url, 返回响应内容; headers 可为 null. 非 200 的响应抛出 IOException.
	 */
	public static String getUrlData(String url, Map<String, Object> params, Map<String, String> headers) throws IOException {
		// Pairs are joined by '&' in map iteration order, both sides URL-encoded as UTF-8: {a=1,
		// b="x y"} gives a=1&b=x+y. String.valueOf turns a null value into "null".
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			if (headers != null) {
				// Set after Content-Type, so a caller header with that name replaces the form
				// type.
				for (Map.Entry<String, String> header : headers.entrySet())
					conn.setRequestProperty(header.getKey(), header.getValue());
			}
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Checked after the body is sent; any status other than 200, including other 2xx
			// codes, throws.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + conn.getResponseCode() + " " + url);
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				result.write(buf, 0, n);
			in.close();
			return result.toString("UTF-8");
		} finally {
			// Runs on success and on exception alike.
			conn.disconnect();
		}
	}
}
