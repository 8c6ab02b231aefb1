/*
 * Converts the email service's string result codes into the integer codes of the ResCode
 * hierarchy. The lookup goes through the static emailCodes table. Strings not in the table become
 * ERRORCODE_COM, and hint then returns the raw string kept as msg.
 */
package im.yixin.b.qiye.network.http.code;

import java.util.HashMap;

public class NetEaseHttpResCode extends AppHttpResCode {

	public static final int ERRORCODE_COM = 900000;// 通用
	public static final int ERRORCODE_COM_900001 = 900001;//compose id not exist
	public static final int ERRORCODE_COM_900002 = 900002;
	public static final int ERRORCODE_COM_900003 = 900003;
	public static final int ERRORCODE_COM_900004 = 900004;
	public static final int ERRORCODE_COM_900005 = 900005;
	public static final int ERRORCODE_COM_900006 = 900006;
	public static final int ERRORCODE_COM_900007 = 900007;
	public static final int ERRORCODE_COM_900008 = 900008;

	/**
	 * The table is static, mutable and shared by every instance. ERRORCODE_COM_900008 has no
	 * entry.
	 */
	public static HashMap<String, Integer> emailCodes = new HashMap<String, Integer>();
	static {
		// 将邮箱错误码转换为code数字
		emailCodes.put("S_OK", SUCCESS);
		emailCodes.put("FA_COMPOSE_NOT_FOUND", ERRORCODE_COM_900001);
		emailCodes.put("FA_INVALID_SESSION", ERRORCODE_COM_900002);
		emailCodes.put("FA_NO_RECEIPT", ERRORCODE_COM_900003);
		emailCodes.put("FA_MTA_RCPT_ERROR", ERRORCODE_COM_900004);
		emailCodes.put("FA_WRONG_RECEIPT", ERRORCODE_COM_900005);
		emailCodes.put("FA_FORBIDDEN", ERRORCODE_COM_900006);
		emailCodes.put("FA_ID_NOT_FOUND", ERRORCODE_COM_900007);
	}

	public NetEaseHttpResCode(int err) {
		super(err);
	}

	public NetEaseHttpResCode(String errCode) {
		// -1 is only provisional; convertCodeStringToInteger replaces it right away.
		super(-1);
		convertCodeStringToInteger(errCode);
	}

	public int convertCodeStringToInteger(String errCode) {
		int ret = ERRORCODE_COM;
		// The raw string is stored before lookup, so ERRORCODE_COM can show it. A null string is
		// also not a key, so it becomes ERRORCODE_COM with a null message.
		setMsg(errCode);
		if (!emailCodes.containsKey(errCode)) {
			ret = ERRORCODE_COM;
		} else {
			ret = emailCodes.get(errCode);
		}
		setCode(ret);
		return ret;
	}

	/**
	 * 错误码处理
	 *
	 * @return 提示信息
	 */
	@Override
	public String hint() {
		int errCode = getCode();
		switch (errCode) {
		case ERRORCODE_COM_900001:
			return "compose id not exist";
		case ERRORCODE_COM:
			return getMsg();
		}
		// Mapped codes other than 900001 fall through to the parent and come back as "". For
		// example, "FA_FORBIDDEN" becomes 900006 and gets "", and "S_OK" becomes 200 and also gets
		// "".
		return super.hint();
	}
}
