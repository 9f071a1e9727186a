package empweb;

import com.mimerel.kop.filter.IgnoreSessionKeep;
import com.mimerel.kop.filter.KopSessionKeepFilter;
import com.mimerel.kop.nutz.view.DESViewMaker;
import com.mimerel.kop.serverlet.KOPServlet;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.nutz.lang.util.NutMap;
import org.nutz.mvc.Mvcs;
import org.nutz.mvc.NutServlet;
import org.nutz.mvc.annotation.AdaptBy;
import org.nutz.mvc.annotation.At;
import org.nutz.mvc.annotation.By;
import org.nutz.mvc.annotation.Filters;
import org.nutz.mvc.annotation.Ok;
import org.nutz.mvc.annotation.Param;
import org.nutz.mvc.annotation.Views;
import org.nutz.mvc.upload.TempFile;
import org.nutz.mvc.upload.UploadAdaptor;

/**
 * 桩：代替KOPClient.main所调用、无法获得的emp-web应用（http://localhost:8080/emp-web/service）。
 * 内嵌Jetty，示范web应用如何接入KOP：KOPServlet在/service，NutServlet在/service/*，
 * DESViewMaker输出加密应答，KopSessionKeepFilter的子类按uuid保持会话。
 */
@Views(DESViewMaker.class)
@Filters(@By(type = EmpWeb.SessionKeep.class))
@Ok("des")
public class EmpWeb {

	/*** 已登录的用户，以KOP session key为键 */
	static final Map<String, String> USERS = new ConcurrentHashMap<String, String>();

	public static class SessionKeep extends KopSessionKeepFilter {

		public SessionKeep() {
			super("/service/nologin");
		}

		protected String getKOPSessionKey() {
			return Mvcs.getHttpSession().getId();
		}

		protected boolean addUUIDSessionedObject(String uuid) {
			return uuid != null && USERS.containsKey(uuid);
		}
	}

	@At("/user/login")
	@IgnoreSessionKeep
	public NutMap login(@Param("userName") String userName) {
		USERS.put(Mvcs.getHttpSession().getId(), userName);
		return answer(true, userName + " logged in", userName);
	}

	@At("/user/logout")
	public NutMap logout(HttpServletRequest req) {
		return answer(true, USERS.remove(req.getHeader("uuid")) + " logged out", null);
	}

	@At("/employee/buildings")
	public NutMap buildings(HttpServletRequest req) {
		return answer(true, "buildings of " + USERS.get(req.getHeader("uuid")), null);
	}

	@At("/nologin")
	@IgnoreSessionKeep
	public NutMap nologin() {
		return answer(false, "nobody is logged in", null);
	}

	@At("/file/upload")
	@IgnoreSessionKeep
	@AdaptBy(type = UploadAdaptor.class)
	public NutMap upload(@Param("file") TempFile file) {
		return answer(true, "uploaded", NutMap.NEW().setv("name", file.getSubmittedFileName()).setv("size", file.getSize()));
	}

	private static NutMap answer(boolean success, String message, Object data) {
		return NutMap.NEW().setv("success", success).setv("message", message).setv("data", data);
	}

	/***
	 * 在本机回环地址上启动：KOPServlet在/service，NutServlet在/service/*
	 */
	public static Server start(int port) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", port));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/emp-web");
		context.addServlet(KOPServlet.class, "/service");
		context.addServlet(NutServlet.class, "/service/*").setInitParameter("modules", EmpWeb.class.getName());
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		start(8080).join();
	}
}
