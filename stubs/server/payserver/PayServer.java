/*
 * Stand-in for the game's pay server (not rebuilt here): HTTP on 127.0.0.1 that keeps users,
 * tokens, orders and game roles in memory. It answers {"ret":0,"data":{...}}, or a non-zero ret
 * with the reason as data.msg. It reads the path of the request URI, so the game's own addresses
 * reach it when the JVM's http.proxyHost and http.proxyPort point here.
 */
package payserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class PayServer {

	public static final int MISSING_FIELD = 100;
	public static final int WRONG_TOKEN = 101;
	public static final int UNKNOWN_ORDER = 102;
	public static final int UNKNOWN_ROLE = 103;
	private static final int NOT_FOUND = 404;

	/** A user of the pay server: tp name and tp uid, its name and current token. */
	static class Account {
		final String userId;
		final String userName;
		final String tpName;
		final String tpUserId;
		String token;

		Account(String userId, String tpName, String tpUserId) {
			this.userId = userId;
			this.userName = tpName + "_" + tpUserId;
			this.tpName = tpName;
			this.tpUserId = tpUserId;
		}
	}

	/** Thrown to answer a request with a non-zero ret. */
	static class Refusal extends Exception {
		final int ret;

		Refusal(int ret, String msg) {
			super(msg);
			this.ret = ret;
		}
	}

	private final Map<String, Account> accountsByUserId = new ConcurrentHashMap<String, Account>();
	private final Map<String, Account> accountsByTpUid = new ConcurrentHashMap<String, Account>();
	/** Order id to its fields, status included. */
	public final Map<String, Map<String, String>> orders = new ConcurrentHashMap<String, Map<String, String>>();
	/** "userId/serverId/gameUserId" to the role's fields. */
	public final Map<String, Map<String, String>> roles = new ConcurrentHashMap<String, Map<String, String>>();
	private HttpServer server;
	private int nextUserId = 1000;

	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> params = readForm(exchange.getRequestBody());
		String path = exchange.getRequestURI().getPath();
		JSONObject body = new JSONObject();
		int status = 200;
		try {
			JSONObject data;
			try {
				data = route(path, params);
				body.put("ret", 0);
			} catch (Refusal refusal) {
				data = new JSONObject().put("msg", refusal.getMessage());
				body.put("ret", refusal.ret);
				status = (refusal.ret == NOT_FOUND) ? 404 : 200;
			}
			body.put("data", data);
		} catch (Exception e) {
			throw new IOException(e);
		}
		byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream os = exchange.getResponseBody();
		os.write(bytes);
		os.close();
	}

	private JSONObject route(String path, Map<String, String> params) throws Exception {
		if (path.equals("/api/usercenter/logintp")) {
			return loginTp(params);
		} else if (path.equals("/api/usercenter/logintoken")) {
			return userData(account(params));
		} else if (path.equals("/api/pay/create_order")) {
			return createOrder(params);
		} else if (path.equals("/api/pay/update_order")) {
			return updateOrder(params);
		} else if (path.equals("/api/usercenter/bind_game_user")) {
			return saveRole(params, true);
		} else if (path.equals("/api/usercenter/update_game_user")) {
			return saveRole(params, false);
		}
		throw new Refusal(NOT_FOUND, "no such path: " + path);
	}

	private synchronized JSONObject loginTp(Map<String, String> params) throws Exception {
		String tpName = required(params, "tp_name");
		required(params, "access_token");
		required(params, "app_id");
		String tpUserId = new JSONObject(required(params, "extra_data")).optString("tp_uid");
		if (tpUserId.isEmpty()) {
			throw new Refusal(MISSING_FIELD, "missing field: tp_uid");
		}
		Account account = accountsByTpUid.get(tpName + "/" + tpUserId);
		if (account == null) {
			account = new Account(String.valueOf(nextUserId++), tpName, tpUserId);
			accountsByTpUid.put(tpName + "/" + tpUserId, account);
			accountsByUserId.put(account.userId, account);
		}
		account.token = UUID.randomUUID().toString();
		return userData(account);
	}

	/** The account whose user_id and access_token the request gives. */
	private Account account(Map<String, String> params) throws Refusal {
		Account account = accountsByUserId.get(required(params, "user_id"));
		if (account == null || !account.token.equals(required(params, "access_token"))) {
			throw new Refusal(WRONG_TOKEN, "wrong user or token");
		}
		return account;
	}

	private JSONObject userData(Account account) throws Exception {
		return new JSONObject().put("user_id", account.userId).put("user_name", account.userName)
				.put("access_token", account.token).put("tp_name", account.tpName)
				.put("tp_user_id", account.tpUserId);
	}

	private JSONObject createOrder(Map<String, String> params) throws Exception {
		account(params);
		Map<String, String> order = new HashMap<String, String>(params);
		for (String field : new String[] { "product_id", "amount", "server_id", "game_user_id" }) {
			required(params, field);
		}
		String orderId = "O" + UUID.randomUUID().toString().replace("-", "");
		order.put("status", "0");
		orders.put(orderId, order);
		return new JSONObject().put("order_id", orderId).put("fee_data",
				new JSONObject().put("amount", params.get("amount")).put("product_id",
						params.get("product_id")));
	}

	private JSONObject updateOrder(Map<String, String> params) throws Exception {
		Map<String, String> order = orders.get(required(params, "sevenga_order_id"));
		if (order == null) {
			throw new Refusal(UNKNOWN_ORDER, "unknown order");
		}
		order.put("status", required(params, "status"));
		return new JSONObject().put("order_id", params.get("sevenga_order_id")).put("status",
				order.get("status"));
	}

	private JSONObject saveRole(Map<String, String> params, boolean bind) throws Exception {
		String userId = required(params, "user_id");
		if (!accountsByUserId.containsKey(userId)) {
			throw new Refusal(WRONG_TOKEN, "unknown user");
		}
		String key = userId + "/" + required(params, "server_id") + "/"
				+ required(params, "game_user_id");
		if (!bind && !roles.containsKey(key)) {
			throw new Refusal(UNKNOWN_ROLE, "no such game role");
		}
		roles.put(key, new HashMap<String, String>(params));
		return new JSONObject().put("game_user_id", params.get("game_user_id"));
	}

	private static String required(Map<String, String> params, String name) throws Refusal {
		String value = params.get(name);
		if (value == null || value.isEmpty()) {
			throw new Refusal(MISSING_FIELD, "missing field: " + name);
		}
		return value;
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}
