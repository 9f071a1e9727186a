package com.mimerel.kop;

import static org.junit.Assert.*;

import com.mimerel.kop.client.KOPClient;
import com.mimerel.kop.common.KOPException;
import com.mimerel.kop.common.SignUtil;
import com.mimerel.utils.encode.DES;
import com.mimerel.utils.encode.DGJDes;
import com.mimerel.utils.entries.Result;

import empweb.EmpWeb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.eclipse.jetty.server.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.nutz.http.Header;
import org.nutz.http.Http;
import org.nutz.lang.Files;
import org.nutz.lang.util.NutMap;

/**
 * 通过emp-web桩测试KOP的各项工作
 */
public class KOPTest {

	/**
	 * Endpoint of KOPServlet: context /emp-web plus servlet path /service.
	 */
	static final String URL = "http://localhost:8080/emp-web/service";

	static Server server;

	@BeforeClass
	public static void start() throws Exception {
		// The port must match the one in URL. Every test shares this one server.
		server = EmpWeb.start(8080);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void signedCallKeepsSessionAndUuid() {
		KOPClient client = new KOPClient(URL, "APP_KEY", "APP_SECRET");
		// The reply has data, so the data key appears. A successful login must also leave the
		// client holding a cookie and a uuid.
		assertEquals("{\"success\":true,\"message\":\"lisi logged in\",\"data\":\"lisi\"}",
				client.send("/user/login", NutMap.NEW().setv("userName", "lisi")).toString());
		assertNotNull(client.getCookie());
		assertNotNull(client.getUuid());
		// The name lisi can only come back if this call carries the session from the login. Data
		// is null here, so the compact JSON leaves the data key out.
		assertEquals("{\"success\":true,\"message\":\"buildings of lisi\"}",
				client.send("/employee/buildings", NutMap.NEW()).toString());
		try {
			// A path with no action gives HTTP 404, which send turns into a KOPException and does
			// not return as a Result.
			client.send("/no/such", NutMap.NEW());
			fail();
		} catch (KOPException e) {
			assertEquals("response with code: 404", e.getMessage());
		}
	}

	@Test
	public void uploadReachesTheAction() {
		// Written under target so the upload has a real file. "hello KOP" is 9 bytes, which is the
		// size expected below.
		File file = Files.createFileIfNoExists(new File("target", "upload.txt"));
		Files.write(file, "hello KOP");
		// The third argument true makes send post the parameters as a multipart upload instead of
		// a plain signed call.
		Result result = new KOPClient(URL, "APP_KEY", "APP_SECRET").send("/file/upload", NutMap.NEW().setv("file", file), true);
		assertEquals("{\"success\":true,\"message\":\"uploaded\",\"data\":{\"name\":\"upload.txt\",\"size\":9}}", result.toString());
	}

	@Test
	public void clientMainLogsInLogsOutAndIsThenRefused() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream err = System.err;
		// main prints its replies to System.err, so that stream is swapped for a buffer and put
		// back in finally, even if main throws.
		System.setErr(new PrintStream(out, true, "UTF-8"));
		try {
			KOPClient.main(new String[0]);
		} finally {
			System.setErr(err);
		}
		String printed = out.toString("UTF-8");
		// All three replies must appear in this order, each ending in "\n". The last one is the
		// refusal that follows the logout.
		assertTrue(printed, printed.contains("{\"success\":true,\"message\":\"wangwu logged in\",\"data\":\"wangwu\"}\n"
				+ "{\"success\":true,\"message\":\"wangwu logged out\"}\n"
				+ "{\"success\":false,\"message\":\"nobody is logged in\"}\n"));
	}

	@Test
	public void servletRefusesBadCalls() {
		// Only a method header and no signing headers, so the servlet stops at its check on how
		// parameters are passed. DGJDes.dec turns the Base64 body back into JSON.
		assertEquals("{\"success\":false,\"message\":\"非法调用:不符合参数传递规则\"}",
				DGJDes.dec(post(Header.create().set("method", "/user/login"))));
		// Every header is present, but the sign does not match the one computed from them.
		assertEquals("{\"success\":false,\"message\":\"非法调用:签名不合法\"}",
				DGJDes.dec(post(signed("/user/login").set("sign", "wrong"))));
		// The sign is valid, but there is no method header, so the empty-method message comes
		// back.
		assertEquals("{\"success\":false,\"message\":\"调用method不能为空\"}",
				DGJDes.dec(post(signed(null))));
		// A path that climbs with "/../" passes the sign check but is refused as an invalid
		// method.
		assertEquals("{\"success\":false,\"message\":\"非法调用:method不合法\"}",
				DGJDes.dec(post(signed("/../x"))));
	}

	@Test
	public void iosClientsGetTheDesForm() {
		// With the client header set to IOS, the refusal comes back as DES hex, not as DGJDes
		// Base64. The comparison works only because DES.encrypt is deterministic.
		assertEquals(DES.encrypt("{\"success\":false,\"message\":\"非法调用:不符合参数传递规则\"}"),
				post(Header.create().set("client", "IOS")));
		assertEquals(DES.encrypt("{\"success\":false,\"message\":\"nobody is logged in\"}"),
				post(signed("/nologin").set("client", "IOS")));
	}

	static Header signed(String method) {
		// Both length and timestamp are "1", the same number passed to SignUtil.sign, so this test
		// cannot tell which header feeds the signature.
		Header header = Header.create().set("ak", "ak").set("sk", "sk").set("length", "1").set("timestamp", "1");
		if (method != null)
			header.set("method", method);
		// The sign is computed even when method is null, so a missing method is caught after the
		// signature passes.
		return header.set("sign", SignUtil.sign(method, "ak", "sk", 1));
	}

	static String post(Header header) {
		// Posts one dummy parameter with a 5-second timeout and returns the raw, still-encrypted
		// body.
		return Http.post3(URL, NutMap.NEW().setv("x", 1), header, 5000).getContent();
	}
}
