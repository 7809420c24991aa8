/*
 * Performs a blocking HTTP GET with 8-second connect and read timeouts and returns the body as a
 * single string. Lines are joined with no separators, because readLine strips line endings and the
 * loop adds none back.
 */
package com.gy.jidian.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Internet {
	public static String get(String url) {
		HttpURLConnection con = null;
		StringBuilder sb = null;
		BufferedReader br = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("GET");
			con.setConnectTimeout(8000);
			con.setReadTimeout(8000);
			InputStream is = con.getInputStream();
			br = new BufferedReader(new InputStreamReader(is));
			sb = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != br) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != con) {
				con.disconnect();
			}
		}
		// sb is null only when the failure came before reading began, which gives an empty string;
		// a failure partway through the read returns the text read so far.
		return sb == null ? "" : sb.toString();
	}
}
