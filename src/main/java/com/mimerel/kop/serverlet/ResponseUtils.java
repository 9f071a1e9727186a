/*
 * Writes an error message as an encrypted exception Result, picking DES or DGJDes by the client
 * header in the same way DESView does.
 */
package com.mimerel.kop.serverlet;

import com.mimerel.utils.encode.DES;
import com.mimerel.utils.encode.DGJDes;
import com.mimerel.utils.entries.Result;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.Strings;

public class ResponseUtils {

	public static void responseException(String info,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// No status is set, so KOPClient gets this error as a decoded Result rather than a
		// KOPException.
		Result obj = Result.exception(info);
		if(Strings.equalsIgnoreCase(request.getHeader("client"), "IOS"))
			response.getWriter().write(DES.encrypt(Json.toJson(obj, JsonFormat.compact())));
		else response.getWriter().write(DGJDes.enc(Json.toJson(obj, JsonFormat.compact())));
	}

}
