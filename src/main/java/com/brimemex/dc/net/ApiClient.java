package com.brimemex.dc.net;

import com.brimemex.dc.MyApplication;

import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends every request as one JSON POST to one endpoint (setting dc.api.url). The session cookie is carried between
 * calls in MyApplication.sessionCookie.
 */
public class ApiClient {

	private static ApiClient instance = null;

	// 私有构造器
	private ApiClient() {
	}

	/**
	 * 获取单例实例
	 * 
	 * @return
	 */
	public static ApiClient getInstance() {

		// The instance is created on the first call, and every later call returns that same
		// object.
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	/**
	 * SSL处理
	 * 
	 * @param params
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public static HttpClient createHttpClient(HttpParams params) {

		// Create and initialize HTTP parameters
		// 传入的params不被使用
		HttpParams clientParams = new BasicHttpParams();

		HttpProtocolParams.setVersion(clientParams, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(clientParams, "ISO-8859-1");
		// Expect: 100-continue is on, so the body goes out only after the server's interim reply.
		HttpProtocolParams.setUseExpectContinue(clientParams, true);

		// Create and initialize scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// createDefault returns null if its setup throws.
		schemeRegistry.register(new Scheme("https", TlsSocketFactory
				.createDefault(), 443));

		// Create an HttpClient with the ThreadSafeClientConnManager.
		// This connection manager must be used if more than one thread will
		// be using the HttpClient.
		ClientConnectionManager cm = new ThreadSafeClientConnManager(clientParams,
				schemeRegistry);
		return new DefaultHttpClient(cm, clientParams);
	}

	/**
	 * 发送HTTP请求
	 * 
	 * @param reqBody
	 * @return
	 */
	public String post(String reqBody) throws Exception {

			// 创建HttpPost
			HttpParams httpParams = new BasicHttpParams();
			// 10000 ms gives 10 s to connect and 10 s of read silence before a timeout.
			HttpConnectionParams.setConnectionTimeout(httpParams,
					10000);
			HttpConnectionParams.setSoTimeout(httpParams, 10000);

			HttpClient client = createHttpClient(httpParams);
			// The endpoint comes from the JVM system property dc.api.url; the default is the production
			// address.
			HttpPost post = new HttpPost(System.getProperty("dc.api.url",
					"https://server.example/brimemex/ab_mapp"));
			post.setHeader("Content-Type", "application/json");
			post.setHeader("Accept", "application/json");
			post.setHeader("charset", "utf-8");
			// ** 如果cookie已经存在,则加入头信息
			if(!"".equals(MyApplication.sessionCookie)){
				// sessionCookie holds the last Set-Cookie value and is sent back whole as the Cookie
				// header. An empty string means no cookie has been received yet.
				post.addHeader("Cookie", MyApplication.sessionCookie);
			}

			// 设置请求参数
			post.setEntity(new StringEntity(reqBody, HTTP.UTF_8));
			// The timeouts apply through the request's own params, because createHttpClient builds
			// fresh params and ignores the ones passed in.
			post.setParams(httpParams);

			HttpResponse httpResponse = null;
			Header cookieHeader = null;

			// 发送请求
			try {
				httpResponse = client.execute(post);
				// Only the first Set-Cookie header is kept.
				cookieHeader = httpResponse.getFirstHeader("Set-Cookie");
			} catch (UnknownHostException uhex) {
				// Unknown-host and socket errors become plain Exceptions carrying the cause's
				// message. Other IOExceptions propagate unchanged.
				throw new Exception("Unable to access "
						+ uhex.getLocalizedMessage());
			} catch (SocketException ex) {
				throw new Exception(ex.getLocalizedMessage());
			}
			int sCode = httpResponse.getStatusLine().getStatusCode();
			if (sCode != HttpStatus.SC_OK) {
				throw new Exception("StatusCode is " + sCode);
			} else {
				// The cookie is stored only after a 200 reply. On any other status it is dropped
				// along with the response.
				if (cookieHeader != null) {
					MyApplication.sessionCookie = cookieHeader.getValue();
				}

			}
			return EntityUtils.toString(httpResponse.getEntity());
	}

	/**
	 * 发送HTTP请求（安全的）
	 * 
	 * @param obj
	 * @return
	 */
	public String postSafely(JSONObject obj) {

		// Any failure (network, non-200 status, exception) is reported as an empty string, and
		// callers treat "" as a failed server request.
		try {
			return ApiClient.getInstance().post(obj.toString());

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

}
