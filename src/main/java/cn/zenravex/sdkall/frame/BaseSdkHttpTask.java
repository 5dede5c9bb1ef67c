/*
 * Provides the shared HTTP layer for the SDK's background tasks: a request JSON string is passed
 * through Encrypt2.encode and Encrypt2.compress, posted with Apache HttpClient, and a 200 reply's
 * body stream is handed back. readJsonData then gunzips that stream, reads it as UTF-8 and passes
 * it through Encrypt2.decode with the same "1" argument used when sending. Subclasses are expected
 * to call doRequest and then readJsonData from doInBackground, and each yields null on any
 * failure. Static gzip helpers and two plain GET helpers sit alongside.
 */
package cn.zenravex.sdkall.frame;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.zenravex.sdkall.frame.eneity.ExceptionLog;
import cn.zenravex.sdkall.frame.http.NetworkImpl;
import cn.zenravex.sdkall.frame.request.GetDataImpl;
import cn.zenravex.sdkall.frame.util.ZenraVexLog;

import com.zenravex.encrypt.Encrypt2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

public abstract class BaseSdkHttpTask extends AsyncTask<String, Integer, String> {

	/**
	 * Gzips every byte read from is into os; finish writes the gzip trailer, and close also closes
	 * os, while is is left open for the caller.
	 */
	public static void compress(InputStream is, OutputStream os)
			throws IOException {

		GZIPOutputStream gos = new GZIPOutputStream(os);
		byte[] buffer = new byte[1024];
		int len;
		while ((len = is.read(buffer, 0, buffer.length)) != -1) {
			gos.write(buffer, 0, len);
		}
		gos.finish();
		gos.close();
	}

	/**
	 * In-memory wrapper around the stream version; the bytes are taken only after the gzip stream
	 * has been finished, so they are complete, and an empty array still yields a valid gzip header
	 * and trailer.
	 */
	public static byte[] compress(byte[] str) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(str);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		compress(bais, baos);
		byte[] output = baos.toByteArray();

		baos.flush();
		baos.close();
		bais.close();

		return output;

	}

	/**
	 * Returns null for a null input or on any IOException, e.g. a body that is not gzip. The input
	 * is closed either way.
	 */
	public static byte[] unzip(InputStream input) {
		if (input != null) {
			try {
				GZIPInputStream ungzip = new GZIPInputStream(input);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int n;
				// GZIPInputStream.read returns -1 at the end of data, which ends the loop.
				while ((n = ungzip.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				ungzip.close();
				out.close();
				return out.toByteArray();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	protected InputStream doRequest(Context ctx, String url, String jsonStr) {
		InputStream is = null;
		// A missing connection, a null client or an empty URL all return null without sending, and
		// the caller reads that null as a failed request.
		if (!NetworkImpl.isNetworkConnected(ctx)) {
			return is;
		}
		HttpClient client = NetworkImpl.getNewHttpClient(ctx);

		if (client == null || TextUtils.isEmpty(url)) {
			return is;
		}

		HttpPost request = new HttpPost(url);
		ZenraVexLog.d("--->" + url);
		request.setHeader("Content-Type", "text/json");

		// With a null jsonStr the POST is sent with no body.
		if (jsonStr != null) {
			Log.v("请求json--->", jsonStr);
			try {
				String encoded = Encrypt2.encode(jsonStr, "1");
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				Encrypt2.compress(out, encoded, "1");
				byte[] b = out.toByteArray();
				// The byteslength header carries the size of the final encoded body, after both
				// Encrypt2 steps.
				request.setHeader("byteslength", b.length + "");
				ByteArrayEntity lEntityCompressed = new ByteArrayEntity(b);
				request.setEntity(lEntityCompressed);

			} catch (Exception e) {
				// Any encoding failure means nothing is sent: the top stack frame, message, JSON
				// and URL go to saveExceptionAndDevicesPropertiesToXML and null is returned.
				request.setHeader("zenravexEx", e.getMessage());
				ZenraVexLog
						.v("----------------http Exception----------------------");
				StackTraceElement t = e.getStackTrace()[0];

				ExceptionLog mEntity = new ExceptionLog();

				mEntity.fileName = t.getFileName();
				mEntity.LineNum = String.valueOf(t.getLineNumber());
				mEntity.methodName = t.getMethodName();
				mEntity.msg = e.getMessage();
				mEntity.requestJson = jsonStr;
				mEntity.requestUrl = url;

				GetDataImpl.getIntance(ctx)
						.saveExceptionAndDevicesPropertiesToXML(mEntity);

				e.printStackTrace();
				return is;
			}

		}
		HttpResponse response = null;
		int count = 0;
		// At most two attempts are made, and a non-200 status is retried the same way as an
		// exception. Example: a 500 and then a 200 returns the second reply's stream after one 500
		// ms pause; two failures return null after two pauses.
		while (count < 2) {
			try {

				response = client.execute(request);
				int status = response.getStatusLine().getStatusCode();
				ZenraVexLog.d("status == " + status);
				if (status == HttpStatus.SC_OK) {
					is = response.getEntity().getContent();
					break;
				}
			} catch (ClientProtocolException e) {
				is = null;
				ZenraVexLog.d("e-->ClientProtocolException");
				e.printStackTrace();
			} catch (IOException e) {
				is = null;
				e.printStackTrace();
			}
			count++;
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				ZenraVexLog.d("e-->InterruptedException");
				e.printStackTrace();
			}
		}
		return is;
	}

	/**
	 * No network or null-client checks are made here, and an IOException reaches the caller.
	 */
	protected HttpResponse executeHttps(Context ctx, String url)
			throws IOException {
		HttpClient client = NetworkImpl.getNewHttpClient(ctx);
		HttpGet request = new HttpGet(url);
		return client.execute(request);
	}

	/**
	 * Reads the whole body as UTF-8 with a 100-second read timeout; any exception yields null.
	 */
	protected String getURLContent(String adurl) {
		String result = null;
		String charset = "utf-8";
		HttpURLConnection conn = null;
		try {
			URL url = new URL(adurl);
			conn = (HttpURLConnection) url.openConnection();
			conn.addRequestProperty("Content-Type", "text/json");
			conn.setReadTimeout(100000);
			conn.connect();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buf = new byte[1024];
			while ((len = is.read(buf)) > 0) {
				bos.write(buf, 0, len);
			}
			buf = bos.toByteArray();
			result = new String(buf, charset);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null for a null stream, for a body that fails to gunzip or gunzips to nothing, or
	 * when decode throws.
	 */
	protected String readJsonData(InputStream is) {
		String jsonData = null;

		if (is != null) {

			byte[] toByteArray = unzip(is);
			if (toByteArray != null && toByteArray.length > 0) {
				String json = null;
				try {
					json = new String(toByteArray, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					json = null;
				}
				try {
					jsonData = Encrypt2.decode(json, "1");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return jsonData;
	}

}
