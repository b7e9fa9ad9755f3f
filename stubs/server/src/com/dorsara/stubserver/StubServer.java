/*
 * Stand-in for the company's trading server, written for this project (the real one can't be
 * had). It answers the app's form POSTs to /api on 127.0.0.1 at the port of the URLDEV line of
 * src/main/assets/config.properties, serves the pages under the web base, and keeps its data in
 * memory, loaded from stubs/server/seed.json at start and on reset().
 *
 * Seed accounts (login password 123456 for all; trade password 111111 and pay password 222222 are
 * held by each company's main account and used by all its accounts):
 *   user      role                                                        mid   uid  mobile
 *   dfadmin   zone owner's main account (东方钢丝制品有限公司, the ZoneMid)  6624  101  13800000001
 *   dfsales   zone owner's sub-account, trade representative of 7001      6624  102  13800000002
 *   hdadmin   approved zone customer, main (宏达桥梁工程有限公司)          7001  103  13900000001
 *   hdbuyer   sub-account of that customer                                7001  104  13900000002
 *   hxadmin   approved zone customer, main, no representative, 先款后货   7002  105  13900000003
 *             (恒信建材贸易有限公司)
 *   yhadmin   pending applicant, no trade/pay password set yet            7003  106  13700000001
 *             (远航预应力材料有限公司)
 *   bfadmin   refused applicant (北方线材贸易公司)                         7004  107  13700000002
 *   jcadmin   expired on 2020-06-30 (旧城五金有限公司); logs in, then      7005  108  13600000001
 *             every action answers "账号已过期"
 * Wares: 201 (default), 202 of 6624; 203 (default), 204 of 7001; 205 (default) of 7002.
 * Products on offer 301-307; product pages 1-5 (web/product/N.html); company page web/company.html;
 * saved periodic purchase 601 (7001).
 * Orders (7001 unless noted): unconfirmed 5001 (awaits the seller), 5002 (seller countered: awaits
 * the buyer), 5003 (7002, awaits the seller); in progress 5011 at 1001, 5012 1002, 5013 (7002, no
 * advance) 1011, 5014 1012, 5015 1013, 5016 1021, 5017 (7002) 1022, 5018 1031, 5019 1032, 5020 1043,
 * 5021 (7002) 1044, 5022 1041, 5023 1042, 5024 1051, 5025 (7002) 1052; finished 5031, 5032 (7002).
 */
package com.dorsara.stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class StubServer {
	private static final String CONFIG = "src/main/assets/config.properties";
	private static final String SEED = "stubs/server/seed.json";

	private final HttpServer http;
	private final ExecutorService threads = Executors.newCachedThreadPool();
	private final Store store;

	private StubServer(int port, Store store) throws IOException {
		this.store = store;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(threads);
		http.start();
	}

	/** Starts on 127.0.0.1 at the configured port with the seed freshly loaded. */
	public static StubServer start() {
		Path root = projectRoot();
		try {
			Properties config = new Properties();
			try (InputStream in = Files.newInputStream(root.resolve(CONFIG))) {
				config.load(in);
			}
			int port = URI.create(config.getProperty("URLDEV").trim()).getPort();
			return new StubServer(port, new Store(root.resolve(SEED)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
		threads.shutdownNow();
	}

	/** Reloads the seed: every change, login and SMS code is forgotten. */
	public void reset() {
		store.reset();
	}

	/** The last code the SMS stand-in "sent" to mobile, or null. */
	public String lastSmsCode(String mobile) {
		return store.sms.last(mobile);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws InterruptedException {
		StubServer server = start();
		System.out.println("Stub trading server on http://127.0.0.1:" + server.port() + "/ (api: /api)");
		new CountDownLatch(1).await();
	}

	/** The folder holding src/main/assets/config.properties: the working folder or one above it. */
	private static Path projectRoot() {
		for (Path p = Paths.get("").toAbsolutePath(); p != null; p = p.getParent()) {
			if (Files.isRegularFile(p.resolve(CONFIG)) && Files.isRegularFile(p.resolve(SEED))) {
				return p;
			}
		}
		throw new IllegalStateException("run inside the project: " + CONFIG + " not found");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> params = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), params);
			if (ex.getRequestMethod().equals("POST")) {
				form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			}
			if (path.equals("/api") || path.equals("/api/")) {
				String page = store.apiPage(params);
				if (page != null) {
					send(ex, 200, "text/html", page);
				} else {
					send(ex, 200, "application/json", store.dispatch(params).toString());
				}
			} else {
				String page = store.webPage(path.substring(1));
				send(ex, page == null ? 404 : 200, "text/html",
						page == null ? Store.html("页面不存在", "<p>" + Store.esc(path) + "</p>") : page);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "stub server error: " + e);
		} finally {
			ex.close();
		}
	}

	/** Adds the pairs of an application/x-www-form-urlencoded (UTF-8) text to params. */
	private static void form(String text, Map<String, String> params) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
