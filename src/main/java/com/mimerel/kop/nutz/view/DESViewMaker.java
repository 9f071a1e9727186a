/*
 * Lets Nutz actions name the des view type to get a DESView.
 */
package com.mimerel.kop.nutz.view;

import org.nutz.ioc.Ioc;
import org.nutz.mvc.View;
import org.nutz.mvc.ViewMaker;

/**
 * View构造器
 */
public class DESViewMaker implements ViewMaker {

	@Override
	public View make(Ioc ioc, String type, String value) {
		if ("des".equalsIgnoreCase(type)) {
			return new DESView();
		}
		// Other types return null so other view makers can handle them.
		return null;
	}
}
