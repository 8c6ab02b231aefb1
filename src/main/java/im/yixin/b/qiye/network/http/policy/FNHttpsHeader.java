/*
 * Builds the header values sent with each request and reads them back from a reply. The
 * constructor fixes a random lowercase unique id, an "AOS/" user-agent and the SDK level. build or
 * rebuild then stamps the time in seconds, signs the body and sets the uid, in that order because
 * the sign reads the time field. buildMap and buildHeaders emit the same six fields with the uid
 * base64-encoded, and convert turns received headers back into an instance for checkSign.
 */
package im.yixin.b.qiye.network.http.policy;

import android.os.Build;
import android.text.TextUtils;

import com.squareup.okhttp.Headers;

import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.qiye.common.util.UuidUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.util.DigestHelper;
import im.yixin.b.qiye.network.http.util.SecretHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class FNHttpsHeader implements Serializable {

	/**
	 * Sent as the uid when the account is empty, which marks a user who is not logged in.
	 */
	public static final String UID = "0";
	private String unique;
	private String sign;
	private String ua;
	private long time;
	/**
	 * android 版本
	 */
	private String osVersion;
	/**
	 * uid 0:未登陆 。。。
	 */
	private String uid;


	public static FNHttpsHeader build(final String json) {

		FNHttpsHeader ret = new FNHttpsHeader();
		ret.setTime(getCurTime());
		// The time must already be set, because buildSign reads the time field; signing first
		// would sign a time of 0.
		ret.setSign(ret.buildSign(json));
		ret.setUid(buildUid());
		return ret;
	}

	private static String buildUid() {
		return TextUtils.isEmpty(AppState.getAccount()) ? UID : AppState.getAccount();
	}


	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getUa() {
		return ua;
	}

	public void setUa(String ua) {
		this.ua = ua;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUnique() {
		return unique;
	}

	public void setUnique(String unique) {
		this.unique = unique;
	}

	/**
	 * The key comes from FNHttpsPolicy.getKey(), so storing a second key changes every sign;
	 * checkSign recomputes the sign from these same four inputs.
	 */
	private String buildSign(final String body) {
		return DigestHelper.getSign(FNHttpsPolicy.getKey(),
				String.valueOf(time), unique, body);
	}

	public HashMap buildMap() {
		HashMap ret = new HashMap();
		ret.put("time", getTime());
		ret.put("unique", getUnique());
		ret.put("sign", getSign());
		// The uid must first be set by build, rebuild or setUid; on a header made only by the
		// constructor it is null, and getBytes() throws.
		ret.put("uid",
				SecretHelper.base64Encode(getUid().getBytes()));
		ret.put("ua", getUa());
		ret.put("osVersion", getOsVersion());
		return ret;
	}

	public Headers buildHeaders(final HashMap<String, String> pOther) {
		Headers.Builder okHttp = new Headers.Builder();
		FNHttpsHeader header = this;
		okHttp.add("time", String.valueOf(header.getTime()));
		okHttp.add("unique", header.getUnique());
		okHttp.add("sign", header.getSign());
		okHttp.add("uid",
				SecretHelper.base64Encode(header.getUid().getBytes()));
		okHttp.add("ua", header.getUa());
		okHttp.add("osVersion", getOsVersion());
		if (pOther != null && pOther.size() > 0) {
			for (Map.Entry<String, String> entry : pOther.entrySet()) {
				// Extra entries are added after the standard fields; Headers.Builder.add appends,
				// so a duplicate name gives two values instead of replacing one.
				okHttp.add(entry.getKey(), entry.getValue());
			}
		}
		return okHttp.build();
	}

	public static FNHttpsHeader convert(final Headers header) {
		FNHttpsHeader convert = new FNHttpsHeader();
		// A missing or non-numeric time header throws here; checkSign catches this and reports a
		// failed check.
		convert.time = Long.valueOf(header.get("time"));
		convert.unique = header.get("unique");
		convert.sign = header.get("sign");
		// The uid is kept as received, still base64-encoded, while osVersion keeps this device's
		// value from the constructor.
		convert.uid = header.get("uid");
		convert.ua = header.get("ua");
		return convert;
	}


	public FNHttpsHeader() {
		// Each instance gets its own unique, which FNHttpsPolicy also uses to derive the body
		// encryption key.
		unique = getGUid();
		ua = "AOS/" + AppInfo.getFullVersion();
		osVersion = String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getGUid() {
		return UuidUtils.randomUuid().toLowerCase();
	}

	public static long getCurTime() {
		// Seconds, not milliseconds: 1700000000123 ms becomes 1700000000.
		return System.currentTimeMillis() / 1000;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	/**
	 * Keeps the unique, so the encryption key derived from it stays the same, while time, sign and
	 * uid are refreshed in the same order as build.
	 */
	public void rebuild(final String json) {
		setTime(getCurTime());
		setSign(buildSign(json));
		setUid(buildUid());
	}
}
