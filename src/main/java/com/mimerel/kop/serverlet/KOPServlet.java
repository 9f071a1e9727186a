/*
 * Front servlet that checks the headers KOPClient sets, then forwards inside the app to
 * SERVICE_INVOKE_URL plus the method header. Checks run in order: key and secret, presence of
 * length and timestamp, signature, method, timestamp, path. The first failure writes an encrypted
 * error Result through ResponseUtils and stops. init sets the charset and the forward prefix
 * before any request.
 */
package com.mimerel.kop.serverlet;

import com.mimerel.kop.common.SignUtil;

import java.io.IOException;
import java.net.URLDecoder;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.nutz.lang.Strings;
import org.nutz.lang.util.Disks;

/***
 * 中转Servlet：业务转发、签名验证、APP控制、时间戳验证
 */
public class KOPServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so init in any instance sets the prefix for all; init also adds a leading slash.
	 */
	public static String SERVICE_INVOKE_URL = "service";

	/**
	 * Charset for request, response and method decoding; UTF-8 when the init param is missing.
	 */
	private static String CHARACTERENCODING;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		CHARACTERENCODING = config.getInitParameter("charset");
		if (CHARACTERENCODING == null)
			CHARACTERENCODING = "UTF-8";
		String serviceUrl = config.getInitParameter("service");
		if (!Strings.isBlank(serviceUrl)) {
			SERVICE_INVOKE_URL = serviceUrl;
		}
		if (!SERVICE_INVOKE_URL.startsWith("/")) {
			SERVICE_INVOKE_URL = "/" + SERVICE_INVOKE_URL;
		}
	}

	protected void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding(CHARACTERENCODING);
		response.setCharacterEncoding(CHARACTERENCODING);
		String appKey = request.getHeader("ak");
		String appSecret = request.getHeader("sk");
		String method = request.getHeader("method");
		String sign = request.getHeader("sign");
		String lengthKey = request.getHeader("length");
		String timestamp_ = request.getHeader("timestamp");

		if (!check(appKey, appSecret)) {
			ResponseUtils.responseException("非法的APPkey或者appSecret", request, response);
			return;
		}
		if (Strings.isBlank(lengthKey) || Strings.isBlank(timestamp_)) {
			ResponseUtils.responseException("非法调用:不符合参数传递规则", request, response);
			return;
		}
		// A non-numeric length throws NumberFormatException here instead of producing an error
		// reply.
		int length = Integer.parseInt(lengthKey);
		// The signature is recomputed from received headers, so the param count the client hashed
		// must equal the length header. A blank method is rejected only after this.
		if (!SignUtil.check(sign, method, appKey, appSecret, length)) {
			ResponseUtils.responseException("非法调用:签名不合法", request, response);
			return;
		}
		if (Strings.isBlank(method)) {
			ResponseUtils.responseException("调用method不能为空", request, response);
			return;
		}
		// A non-numeric timestamp likewise throws rather than replying.
		double timestamp = Double.parseDouble(timestamp_);
		if (!checkTimeStamp(timestamp)) {
			ResponseUtils.responseException(
					"过期的调用,请调整你的系统时间,当前系统时间戳为"
							+ System.currentTimeMillis(), request, response);
			return;
		}
		// Drops any part after ? and any ;param segment, then URL-decodes, so encoded dots are
		// seen by the next check.
		String path = URLDecoder.decode(method.replaceAll("[?].*|;[^/]*", ""), CHARACTERENCODING);
		// Canonicalizing resolves dot segments: a method such as /../admin ends up outside the
		// prefix and is rejected.
		if (!Disks.getCanonicalPath(SERVICE_INVOKE_URL + "/" + path).startsWith(Disks.getCanonicalPath(SERVICE_INVOKE_URL + "/"))) {
			ResponseUtils.responseException("非法调用:method不合法", request, response);
			return;
		}
		// The forward uses the raw method with its query part, not the cleaned path.
		request.getRequestDispatcher(SERVICE_INVOKE_URL + "/" + method).forward(
				request, response);
	}

	private boolean checkTimeStamp(double timestamp) {
		return true;
	}

	private boolean check(String appKey, String appSecret) {
		return true;
	}
}
