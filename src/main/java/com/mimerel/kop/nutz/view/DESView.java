/*
 * Renders an action result as compact JSON encrypted for the caller: DES when the client header is
 * IOS in any case, DGJDes otherwise, which is the form KOPClient decrypts.
 */
package com.mimerel.kop.nutz.view;

import com.mimerel.utils.encode.DES;
import com.mimerel.utils.encode.DGJDes;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;
import org.nutz.lang.Strings;
import org.nutz.mvc.View;

/**
 * DES加密View
 */
public class DESView implements View {
	
	@Override
	public void render(HttpServletRequest req, HttpServletResponse resp,
			Object obj) throws Throwable {
		
		// A missing client header takes the DGJDes branch.
		if(Strings.equalsIgnoreCase(req.getHeader("client"), "IOS"))
			resp.getWriter().write(DES.encrypt(Json.toJson(obj, JsonFormat.compact())));
		else resp.getWriter().write(DGJDes.enc(Json.toJson(obj, JsonFormat.compact())));
	}

}
