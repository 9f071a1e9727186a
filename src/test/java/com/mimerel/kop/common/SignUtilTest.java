/*
 * Pins down SignUtil. A sign is the MD5 of method, ak, number and sk joined in that order. check
 * fails once the number differs. getFirstChar gives "0" for an empty or null name.
 */
package com.mimerel.kop.common;

import static org.junit.Assert.*;

import org.junit.Test;
import org.nutz.lang.Lang;

public class SignUtilTest {

	@Test
	public void signIsCheckedOnBothEnds() {
		String sign = SignUtil.sign("/user/login", "ak", "sk", 4);
		assertEquals(Lang.md5("/user/loginak4sk"), sign);
		assertTrue(SignUtil.check(sign, "/user/login", "ak", "sk", 4));
		assertFalse(SignUtil.check(sign, "/user/login", "ak", "sk", 5));
	}

	@Test
	public void firstChar() {
		assertEquals("w", SignUtil.getFirstChar("wangwu"));
		assertEquals("0", SignUtil.getFirstChar(""));
		assertEquals("0", SignUtil.getFirstChar(null));
	}
}
