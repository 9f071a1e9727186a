/*
 * Builds and checks the MD5 request signature shared by KOPClient and KOPServlet, and adds a
 * first-character helper.
 */
package com.mimerel.kop.common;

import org.nutz.lang.Lang;
import org.nutz.lang.Strings;

public class SignUtil {
	
	/***
	 * 生成签名
	 */
	public static String sign(String method, String ak, String sk, int length) {
		// Both sides must join the parts in this order: method, key, length, secret. A change on
		// one side alone makes every check fail.
		return Lang.md5(method + ak + length + sk);
	}
	
	/***
	 * 签名验证
	 */
	public static boolean check(String sign,String method, String ak, String sk, int length){
		return Strings.equals(sign, sign(method, ak, sk, length));
	}
	
	/***
	 * 取首字符，为空时返回"0"
	 */
	public static String getFirstChar(String in){
		// Gives a for abc, and 0 for null or an empty string.
		if(in!=null && in.length()>=1){
			return in.substring(0,1);
		}
		return "0";
	}
}
