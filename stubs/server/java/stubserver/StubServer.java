// Part of the server stand-in: the logistics service's server can't be had here.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Stand-in for the logistics service's server, which can't be had here. It keeps its state in
 * memory and answers the app's calls (POST http://saas.example/api/NAME with a JSON body) with
 * {status, msg, workStatus, workMsg, data}. It also serves files (the route file, the app
 * update) and takes operator requests (/operator/NAME) that stand in for the drivers' and sites'
 * systems. The app reaches it through the JVM proxy settings http.proxyHost/http.proxyPort.
 * Run alone: mvn -q test-compile exec:java [-Dexec.args=PORT]
 */
public class StubServer {

	/** One call of the app or the operator; returns the reply's data. */
	public interface Api {
		Object call(Call call) throws Exception;
	}

	public static class Call {
		public final String name;
		public final JSONObject req;
		/** The signed-in user the token names; null for calls that take no token. */
		public final String userId;

		Call(String name, JSONObject req, String userId) {
			this.name = name;
			this.req = req;
			this.userId = userId;
		}

		public String str(String key) {
			return req.optString(key, "");
		}
	}

	/** A refusal of the work asked for: status 0, workStatus 1 and this message. */
	public static class WorkException extends Exception {
		public WorkException(String msg) {
			super(msg);
		}
	}

	/** A refusal of the call itself, such as a stale token (30020, 30025). */
	public static class StatusException extends Exception {
		final String status;

		public StatusException(String status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	private final HttpServer http;
	private final Map<String, Api> apis = new HashMap<String, Api>();
	private final Set<String> open = new HashSet<String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final Accounts accounts;
	public final Routes routes;
	public final Orders orders;

	public StubServer(int port) throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		accounts = new Accounts(this);
		routes = new Routes(this);
		orders = new Orders(this);
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Registers an app call; one with needsToken false is answered without a signed-in user. */
	public void api(String name, boolean needsToken, Api api) {
		apis.put(name, api);
		if (!needsToken) {
			open.add(name);
		}
	}

	/** Serves data at a path of any host (the app downloads from more than one). */
	public synchronized void file(String path, byte[] data) {
		files.put(path, data);
	}

	private void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] out;
			int code = 200;
			if (path.startsWith("/api/") || path.startsWith("/operator/")) {
				String name = path.startsWith("/api/") ? path.substring(5) : path.substring(1);
				String text = new String(readAll(ex.getRequestBody()), "UTF-8");
				out = dispatch(name, new JSONObject(text.isEmpty() ? "{}" : text)).toString().getBytes("UTF-8");
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			} else {
				synchronized (this) {
					out = files.get(path);
				}
				if (out == null) {
					code = 404;
					out = new byte[0];
				}
			}
			ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			ex.close();
		}
	}

	synchronized JSONObject dispatch(String name, JSONObject req) throws Exception {
		JSONObject reply = new JSONObject();
		reply.put("status", "0").put("msg", "").put("workStatus", "0").put("workMsg", "");
		Api api = apis.get(name);
		try {
			if (api == null) {
				throw new StatusException("404", "未知接口 " + name);
			}
			String userId = open.contains(name) ? null : accounts.userIdFor(req.optString("accessToken"));
			Object data = api.call(new Call(name, req, userId));
			reply.put("data", data == null ? new JSONObject() : data);
		} catch (WorkException e) {
			reply.put("workStatus", "1").put("workMsg", e.getMessage()).put("data", new JSONObject());
		} catch (StatusException e) {
			reply.put("status", e.status).put("msg", e.getMessage()).put("data", new JSONObject());
		}
		return reply;
	}

	static byte[] readAll(InputStream is) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toByteArray();
	}

	public static void main(String[] args) throws Exception {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Server stand-in on 127.0.0.1:" + server.port()
				+ "; point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.port());
	}
}
