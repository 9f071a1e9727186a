/*
 * Calls a remote service by POSTing key-value params to one URL, with the method, app key, secret,
 * a param count and an MD5 signature carried in headers that KOPServlet checks. Each send builds a
 * new sender and posts. It rejects non-200 replies and keeps any Set-Cookie and uuid reply headers
 * for the next call. It then decrypts the body with DGJDes into a Result. Cookie, uuid and the
 * latest sender are instance state shared across calls, so later calls carry the session values
 * returned by earlier ones.
 */
package com.mimerel.kop.client;

import com.mimerel.kop.common.KOPException;
import com.mimerel.kop.common.SignUtil;
import com.mimerel.utils.encode.DGJDes;
import com.mimerel.utils.entries.Result;
import com.mimerel.utils.net.IxionFileUploadPoster;

import java.util.HashMap;
import java.util.Map;

import org.nutz.http.Header;
import org.nutz.http.Request;
import org.nutz.http.Response;
import org.nutz.http.sender.PostSender;
import org.nutz.lang.Lang;
import org.nutz.lang.Strings;
import org.nutz.lang.util.NutMap;

/**
 * KOP Client 封装工具：封装条件
 * 	1、两端都必须用此工具
 * 	2、参数须全部以key-value形式传递
 * 	3、上传文件时，使用IxionFileUploadPoster 创建sender
 */
public class KOPClient {

	private String serviceUrl;

	private String appKey;

	private String appSecret;

	private String cookie;
	
	private String uuid;
	
	/**
	 * Most recently built sender. It is replaced on every send and kept so setTimeOut can reach
	 * it.
	 */
	private PostSender sender;

	/**
	 * Applied to each new sender; 5000 unless a constructor or setTimeOut changes it.
	 */
	private int timeOut = 5000;

	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		if (sender != null)
			sender.setTimeout(timeOut);
		this.timeOut = timeOut;
	}

	public KOPClient(String serviceUrl, String appKey, String appSecret) {
		this.serviceUrl = serviceUrl;
		this.appKey = appKey;
		this.appSecret = appSecret;
	}
	
	public KOPClient(String serviceUrl, String appKey, String appSecret,String uuid) {
		this.serviceUrl = serviceUrl;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.uuid = uuid;
	}

	public KOPClient(String serviceUrl, String appKey, String appSecret,
			int timeOut,String uuid) {
		this.serviceUrl = serviceUrl;
		this.appKey = appKey;
		this.appSecret = appSecret;
		this.timeOut = timeOut;
		this.uuid = uuid;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public KOPClient() {
	}

	/***
	 * 构建请求的sender
	 */
	private PostSender creat(String method, Map<String, Object> params,boolean fileUpload) {
		// Adds method to the caller's own map, so it is posted as a param and counted in length; a
		// reused map keeps it between calls.
		params.put("method", method);
		Request request = Request
				.create(serviceUrl, Request.METHOD.POST, params);
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("method", method);
		properties.put("ak", appKey);
		properties.put("sk", appSecret);
		// Length and sign both use the size after method is added: three caller params with method
		// /user/login and key APP_KEY give length 4 and the MD5 of /user/loginAPP_KEY4APP_SECRET.
		properties.put("length", params.size() + "");
		properties.put("sign", SignUtil.sign(method, appKey,
				appSecret, params.size()));
		// KOPServlet requires this header and parses it as a number.
		properties.put("timestamp", System.currentTimeMillis() + "");
		if (Lang.isWin())
			properties
					.put("user-agent",
							"Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko");
		else if (Lang.isAndroid)
			properties
					.put("user-agent",
							"Mozilla/5.0 (Linux; U; Android 4.4.4; zh-CN; MI 3C Build/KTU84P) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 UCBrowser/9.9.2.467 U3/0.8.0 Mobile Safari/533.1");
		else
			properties
					.put("user-agent",
							"Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/535.11 (KHTML, like Gecko) Ubuntu/11.10 Chromium/27.0.1453.93 Chrome/27.0.1453.93 Safari/537.36");
		// Cookie and uuid come from earlier replies captured in send, so both are absent on a
		// first call.
		if (cookie != null) {
			properties.put("cookie", cookie);
		}
		if(!Strings.isBlank(uuid)){
			properties.put("uuid", uuid);
		}
		Header header = Header.create(properties);
		request.setHeader(header);
		// File uploads need IxionFileUploadPoster. The sender is stored before its timeout is set.
		sender = fileUpload?new IxionFileUploadPoster(request):new PostSender(request);
		sender.setTimeout(timeOut);
		return sender;
	}

	/***
	 * 转交请求
	 * 
	 * @throws KOPException
	 */
	public Result send(String method, Map<String, Object> params,boolean fileUpload) {
		Response response;
		try {
			response = creat(method, params,fileUpload).send();
		} catch (Exception e1) {
			// Any transport failure is rethrown unchecked through Lang.wrapThrow.
			throw Lang.wrapThrow(e1);
		}
		int status = response.getStatus();
		// ResponseUtils sets no status on its error replies, so those reach the decode step
		// instead of this throw.
		if (status != 200) {
			throw new KOPException("response with code: " + status);
		}
		Header header = response.getHeader();
		// A blank header leaves the stored cookie or uuid unchanged.
		if (!Strings.isBlank(header.get("Set-Cookie")))
			cookie = header.get("Set-Cookie");
		if(!Strings.isBlank(header.get("uuid")))
			uuid = header.get("uuid");
		try {
			// DESView uses the matching DGJDes.enc because this client sends no client header. Any
			// decrypt or parse failure becomes an exception Result rather than a throw.
			return Lang.map2Object(Lang.map(DGJDes.dec(response.getContent())),Result.class);
		} catch (Exception e) {
			return Result.exception(e);
		}
	}
	/***
	 * 转交请求
	 * 
	 * @throws KOPException
	 */
	public Result send(String method, Map<String, Object> params) {
		return send(method, params,false);
	}

	public String getCookie() {
		return cookie;
	}
	

	/**
	 * Sample run: login, then logout with the same map, then an empty map, which gives length 1
	 * once method is added.
	 */
	public static void main(String[] args) {

		KOPClient client = new KOPClient(
				"http://localhost:8080/emp-web/service", "APP_KEY", "APP_SECRET",null);

		NutMap params = NutMap.NEW();
		params.put("userName", "wangwu");
		params.put("password", 111111);
		params.put("deviceType", "ANDROID");
		System.err.println(client.send("/user/login", params));
		System.err.println(client.send("/user/logout", params));
		params.clear();
		System.err.println(client.send("/employee/buildings", params));
	}
}
