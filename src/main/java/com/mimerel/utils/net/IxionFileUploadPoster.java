/*
 * Sends a request as a multipart file upload, adding nothing to Nutz's FilePostSender.
 */
package com.mimerel.utils.net;

import org.nutz.http.Request;
import org.nutz.http.sender.FilePostSender;

/**
 * 文件上传sender：multipart交由Nutz的FilePostSender
 */
public class IxionFileUploadPoster extends FilePostSender {

	public IxionFileUploadPoster(Request request) {
		super(request);
	}
}
