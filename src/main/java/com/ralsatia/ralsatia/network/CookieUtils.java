/*
 * Reads and writes cookies in the WebView CookieManager, keyed by host. Hosts come from
 * matchDomain, which parses the URL with java.net.URL and returns its host. It returns an empty
 * string for an empty URL and null when parsing fails. setCookiesFromHeaders stores each
 * Set-Cookie value under its own domain attribute, or under the URL host when there is none, and
 * only when the request host matches that domain.
 */
package com.ralsatia.ralsatia.network;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.net.URL;
import java.util.Locale;
import java.util.Map;

import org.apache.http.Header;

public class CookieUtils {
	
	public static void setCookiesFromHeaders(Header[] headers, String url) {
		if (headers != null && headers.length > 0 && !TextUtils.isEmpty(url)) {
			CookieManager cookieManager = CookieManager.getInstance();
			String host = getDomain(url);
			// Headers whose domain does not cover the request host are skipped silently.
			for (int i = 0; i < headers.length; i++) {
				String setCookies = headers[i].getValue();
				String cookieDomain = getCookieDomain(url, setCookies);
				if (!TextUtils.isEmpty(cookieDomain) && !TextUtils.isEmpty(setCookies)
						&& isDomainOf(host, cookieDomain)) {
					cookieManager.setCookie(cookieDomain, setCookies);
				}
			}
		}
	}
	
	public static String getDomain(String httpUrl) {
		String url = resolveDomain(httpUrl, "");
		return url;
	}

	/**
	 * Example: host "a.b.c" with cookie domain ".B.c" becomes "b.c"; "a.b.c" ends with ".b.c", so
	 * the result is true. Host "xb.c" gives false.
	 */
	private static boolean isDomainOf(String host, String cookieDomain) {
		if (TextUtils.isEmpty(host)) {
			return false;
		}
		String d = cookieDomain.trim().toLowerCase(Locale.US);
		if (d.startsWith(".")) {
			d = d.substring(1);
		}
		String h = host.toLowerCase(Locale.US);
		return !TextUtils.isEmpty(d) && (h.equals(d) || h.endsWith("." + d));
	}

	public static String resolveDomain(String httpUrl, String defalutDomain) {
		return matchDomain(httpUrl, defalutDomain);
	}

	/**
	 * 从set-cookie里解析出domain
	 * */
	public static String getCookieDomain(String httpUrl, String cookies) {
		String defaultDomain = "";
		return parseCookieDomain(httpUrl, cookies, defaultDomain);
	}

	public static String parseCookieDomain(String httpUrl, String cookies, String defaultDomain) {
		String cookieDomain = null;
		if (TextUtils.isEmpty(cookies)) {
			cookieDomain = resolveDomain(httpUrl, defaultDomain);
		} else {
			String[] items = cookies.split(";");
			if (null != items) {
				for (String s : items) {
					if (TextUtils.isEmpty(s)) {
						continue;
					}
					// Returns the text after the first '=' of the first segment that contains both
					// '=' and the lowercase word domain. For example, " domain=.b.c" yields ".b.c"
					// without trimming. The match is case-sensitive.
					if (s.contains("=") && s.contains("domain")) {
						try {
							String[] values = s.split("=");
							if (values != null && values.length >= 2) {
								return values[1];
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
			// Reached only when no segment returned a domain, so the URL host is used.
			if (TextUtils.isEmpty(cookieDomain)) {
				cookieDomain = resolveDomain(httpUrl, defaultDomain);
			}
		}
		return cookieDomain;
	}

	public static String matchDomain(String httpUrl, String defaultDomain) {
		if (TextUtils.isEmpty(httpUrl)) {
			return "";
		}
		String domain = null;
		
		try {
			URL url = new URL(httpUrl);
			domain = url.getHost();
			// 解析出的域名包含defaultDomain时，返回defaultDomain
			if (!TextUtils.isEmpty(defaultDomain) && !TextUtils.isEmpty(domain)) {
				if (domain.contains(defaultDomain)) {
					domain = defaultDomain;
				}
			}
		} catch (Exception e) {
		}
		return domain;
	}
	
	/**
	 * 获取cookie
	 */
	public static String getCookie(String url) {
		// Returns null for an empty or unparsable URL, without asking CookieManager.
		String domain = getDomain(url);
		if (TextUtils.isEmpty(domain)) {
			return null;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		String cookie = cookieManager.getCookie(domain);
		return cookie;
	}

	/**
	 * Each map entry becomes a "key=value" cookie on the URL host. A null or empty map sets
	 * nothing.
	 */
	public static void setCookies(Map<String, String> cookies, String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		String domain = getDomain(url);

		if (TextUtils.isEmpty(domain)) {
			return;
		}

		CookieManager cookieManager = CookieManager.getInstance();
		if (cookies != null && !cookies.isEmpty()) {
			for (String key : cookies.keySet()) {
				String cookie = key + "=" + cookies.get(key);
				cookieManager.setCookie(domain, cookie);
			}
		}
	}
}
