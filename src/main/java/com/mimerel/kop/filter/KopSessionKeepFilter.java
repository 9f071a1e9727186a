/*
 * Nutz action filter that enforces a uuid-keyed session on each action not opted out by
 * IgnoreSessionKeep. It redirects to the configured path when the subclass rejects the uuid.
 * Subclasses supply how a uuid is registered and which session key is echoed back.
 */
package com.mimerel.kop.filter;

import org.nutz.ioc.Ioc;
import org.nutz.mvc.ActionContext;
import org.nutz.mvc.ActionFilter;
import org.nutz.mvc.Mvcs;
import org.nutz.mvc.View;
import org.nutz.mvc.view.ServerRedirectView;

public abstract class KopSessionKeepFilter implements ActionFilter {

	protected Ioc ioc;

	private String path;
	
	public KopSessionKeepFilter(String path) {
		super();
		this.path = path;
	}

	@Override
	public View match(ActionContext ac) {
		// Set before the abstract hooks run, so subclasses can look up beans through it.
		ioc = ac.getIoc();
		IgnoreSessionKeep ignore = ac.getMethod().getAnnotation(IgnoreSessionKeep.class);
		// The class annotation is read only when the method has none, so a method-level
		// igonre=false overrides a class that skips.
		if (ignore == null)
			ignore = ac.getMethod().getDeclaringClass().getAnnotation(IgnoreSessionKeep.class);
		if(ignore==null || !(ignore.igonre())){
			String uuid = Mvcs.getReq().getHeader("uuid");
			// The header is passed as is, null included, to the subclass.
			if(!addUUIDSessionedObject(uuid)){
				return new ServerRedirectView(path);
			}
		}
		// Each request that passes gets this reply header, which KOPClient stores and sends back.
		Mvcs.getResp().addHeader("uuid", getKOPSessionKey());
		// Null lets the action proceed.
		return null;
	}

	/***
	 * 获取UUID
	 */
	protected abstract String getKOPSessionKey();
	
	/***
	 * 添加一个uuid到session
	 */
	protected abstract boolean addUUIDSessionedObject(String uuid);
}
