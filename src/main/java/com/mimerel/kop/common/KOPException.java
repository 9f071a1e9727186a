/*
 * Unchecked error that KOPClient.send throws when a reply status is not 200.
 */
package com.mimerel.kop.common;

public class KOPException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public KOPException(String string) {
		super(string);
	}
}
