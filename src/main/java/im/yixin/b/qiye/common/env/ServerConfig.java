/*
 * Resolves the server addresses and hosts the app uses from EnvManager's state. When the
 * qiye.server system property is set, it overrides the base URL and the IM host. Otherwise the
 * base URL is looked up in urlByEnv by the current env tag. Host lists and other values pick one
 * of two fixed choices by the REL or TEST flag of the matching service. The flags are read on
 * every call, so results change as soon as EnvManager loads or saves an option.
 */
package im.yixin.b.qiye.common.env;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServerConfig {
    public static String envTagTestA = "t_a";
    public static String envTagTestB = "t_b";
    public static String envTagTestC = "t_c";
    public static String envTagTestBase = "t_base";
    public static String envTagRel = "r";
    public static String envTagPre = "r_pre";

	/**
	 * Keys are the envTag values that EnvOption uses as envStr; getEnvString returns either "r" or
	 * one of those tags, so each of its values has an entry here.
	 */
	public static HashMap<String,String> urlByEnv = new HashMap<String,String>();

	 static {
			urlByEnv.put(envTagTestA, "https://test1.workapp.example/x");
			urlByEnv.put(envTagTestB, "https://test1.workapp.example/x");
			urlByEnv.put(envTagTestC, "https://test1.workapp.example/x");
			urlByEnv.put(envTagTestBase, "https://test1.workapp.example/x");
			urlByEnv.put(envTagRel, "https://client.workapp.example/x");
			urlByEnv.put(envTagPre, "https://test1.workapp.example/x-pre");
	 }

	/**
	 * The qiye.server setting (a Java system property such as http://127.0.0.1:8090): the app's server
	 * on this machine, or null when unset, which leaves the addresses below.
	 */
	public static String getServerSetting() {
		String server = System.getProperty("qiye.server");
		// An empty property counts as unset.
		return server == null || server.isEmpty() ? null : server;
	}

	public final static String getBaseUrl() {
		if (getServerSetting() != null) {
			return getServerSetting();
		}
		// apiEnv is REL exactly when the current tag starts with "r", so this branch serves REL,
		// PRE and UNSET.
		if (getApiEnv().equals(Env.REL)) {
			return getFallbackUrl();
		}
		return getUrlForEnv();
	}

	public final static String getImHost(){
		// This follows apiEnv, which EnvManager sets from the option loaded or saved.
		if (getServerSetting() != null) {
			return getServerSetting();
		}
		return getApiEnv().equals(Env.REL)?"http://im.msgcorp.example":"http://203.0.113.10";
	}

	public static String getUrlForEnv(){
		return urlByEnv.get(EnvManager.getEnvString());
	}

	public static String getFallbackUrl() {
		return urlByEnv.get(EnvManager.getEnvString());
	}

	public final static Env getAppEnv() {
		return EnvManager.appEnv;
	}

	public final static Env getApiEnv() {
		return EnvManager.apiEnv;
	}

	public static String getServicePhone() {
		if(getKolibriEnv().equals(Env.REL)){
			return "4001234567";
		}else{
			return "4001234567";
		}
	}

    /**
     * A new list is built on each call, so a caller may change it without affecting later results.
     */
    public final static List<String> getContactHosts() {
        List<String> hosts = new ArrayList<String>();
        if (getContactEnv() == Env.REL) {
            hosts.add("contacts.workapp.example");
            hosts.add("qrcode.workapp.example");
        } else {
            hosts.add("nest.msgcorp.example");
            hosts.add("api.msgcorp.example");
        }
        return hosts;
    }

    public final static List<String> getOauthHosts() {
        List<String> hosts = new ArrayList<String>();
        if (getOauthEnv() == Env.REL) {
            hosts.add("oauth.workapp.example");
        } else {
            hosts.add("oauth.msgcorp.example");
        }
        return hosts;
    }

    public final static Env getContactEnv() {
        return EnvManager.contactEnv;
    }

    public final static Env getOauthEnv() {
        return EnvManager.oauthEnv;
    }

	public static final Env getKolibriEnv() {
		return EnvManager.kolibriEnv;
	}

	public static final String getWebsiteUrl() {
		if (getApiEnv().equals(Env.REL)) {
			return "https://www.workapp.example";
		}
		return "https://www.workapp.example";
	}
}
