/*
 * Runs blocking GET and POST requests through one shared OkHttpClient with 30-second connect and
 * read timeouts. It returns the status code and body text, plus the headers for POST, without
 * judging the status. Each call carries a string tag, so cancelCall can abort every call with that
 * tag from another thread. Any failure becomes EmptyBodyException.
 */
package im.yixin.b.qiye.common.net.okhttp;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.exception.EmptyBodyException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class OkHttpUtil
{
	/**
	 * headers stays null for results from getForResult; only postForResult fills it.
	 */
	public static class HttpResult {
		public int		code;
		public String	body;
		public Headers	headers;
	}

	public static final MediaType MEDIA_TYPE = MediaType.parse("charset=utf-8");

	public static final OkHttpClient CLIENT = new OkHttpClient();

	/**
	 * Read once in the static block below, so changing these fields later does not change CLIENT's
	 * timeouts.
	 */
	public static int CONNECT_TIMEOUT = 30;// 30s
	public static int READ_TIMEOUT = 30;// 30s

	static {
		CLIENT.setConnectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
		CLIENT.setReadTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
	}

	/**
	 * post方式请求,返回状态码、响应体和响应头
	 *
	 * @throws EmptyBodyException 请求失败
	 */
	public static HttpResult postForResult(URL uri, String data, String tag, Headers header) throws EmptyBodyException {
		try {
			RequestBody body = RequestBody.create(MEDIA_TYPE, data);
			Request request = new Request.Builder()
					.url(uri)
					.post(body)
					.headers(header)
					.tag(tag)
					.build();
			Response response = CLIENT.newCall(request).execute();
			HttpResult result = new HttpResult();
			// string() reads the whole body into memory and closes it. Non-2xx responses are still
			// returned here with their code.
			result.body = response.body().string();
			result.code = response.code();
			result.headers = response.headers();

			return result;
		} catch (SocketTimeoutException e) {
			throw new EmptyBodyException(e);
		} catch (IOException e) {
			throw new EmptyBodyException(e);
		} catch (Exception e) {
			throw new EmptyBodyException(e);
		}
	}

	/**
	 * get方式请求,返回状态码和响应体
	 *
	 * @throws EmptyBodyException 请求失败
	 */
	public static HttpResult getForResult(URL uri, String tag) throws EmptyBodyException {
		try {
			Request request = new Request.Builder().url(uri)
					.tag(tag)
					.build();
			Response response = CLIENT.newCall(request).execute();
			HttpResult result = new HttpResult();
			result.body = response.body().string();
			result.code = response.code();
			return result;
		} catch (IOException e) {
			throw new EmptyBodyException(e);
		} catch (Exception e) {
			throw new EmptyBodyException(e);
		}
	}

	public static void cancelCall(String tag) {
		if (CLIENT != null) {
			CLIENT.cancel(tag);
		}
	}
}
