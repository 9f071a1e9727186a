/*
 * Holds a success flag, a message and data for a reply and prints itself as compact JSON. The
 * exception factories leave success false and data null.
 */
package com.mimerel.utils.entries;

import org.nutz.json.Json;
import org.nutz.json.JsonFormat;

/**
 * KOP应答：是否成功、消息、数据
 */
public class Result {

	private boolean success;

	private String message;

	private Object data;

	/***
	 * 失败应答
	 */
	public static Result exception(String message) {
		Result result = new Result();
		result.message = message;
		return result;
	}

	/***
	 * 异常应答
	 */
	public static Result exception(Exception e) {
		return exception(e.toString());
	}

	@Override
	public String toString() {
		return Json.toJson(this, JsonFormat.compact());
	}
}
