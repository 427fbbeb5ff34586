package com.jalnevel.sale.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Stand-in for the HTTP servers the app names by fixed address (point the setting SP_SERVER_URL at
 * http://127.0.0.1:port/invoice/): the docking-file server that DownloadSqlActivity reads
 * (weixin/download?filename=list.txt: the JSON list of bean/FileBean made from the plain scripts in
 * scripts/first/second/; filename=DLF: that script DES-encrypted as hex text in the format that
 * com.jalnevel.crypto.FileDecryptor reads), the log upload of http/Upload (weixin/upload: the
 * multipart part "txt" is written to the uploads folder) and the registration server (user/...:
 * every call is refused in the bean/Msg form; no key is ever handed out).
 * Run: java stubs/com/jalnevel/sale/http/HttpStandIn.java [port [scripts [uploads]]]
 */
public class HttpStandIn {
	private final HttpServer server;
	private final File scripts;
	private final File uploads;

	public HttpStandIn(int port, File scripts, File uploads) throws IOException {
		this.scripts = scripts;
		this.uploads = uploads;
		uploads.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				reply(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
			}
		});
		server.start();
	}

	/** The address to store under SP_SERVER_URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/invoice/";
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		if (path.endsWith("/weixin/download")) {
			String query = exchange.getRequestURI().getRawQuery();
			String name = URLDecoder.decode(query.substring(query.indexOf("filename=") + 9).split("&")[0], "UTF-8");
			if (name.equals("list.txt")) {
				reply(exchange, 200, "application/json; charset=utf-8", list().getBytes("UTF-8"));
				return;
			}
			File file = new File(scripts, name);
			if (!file.isFile() || !file.getCanonicalPath().startsWith(scripts.getCanonicalPath())) {
				reply(exchange, 404, "text/plain", new byte[0]);
				return;
			}
			reply(exchange, 200, "application/octet-stream", encrypt(file));
		} else if (path.endsWith("/weixin/upload")) {
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			String text = new String(body, "ISO-8859-1");
			int part = text.indexOf("name=\"txt\"");
			String fileName = text.substring(text.indexOf("filename=\"", part) + 10);
			fileName = new File(fileName.substring(0, fileName.indexOf('"'))).getName();
			int start = text.indexOf("\r\n\r\n", part) + 4;
			int end = text.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
			FileOutputStream out = new FileOutputStream(new File(uploads, fileName));
			out.write(body, start, end - start);
			out.close();
			reply(exchange, 200, "text/plain", "ok".getBytes("UTF-8"));
		} else if (path.contains("/user/")) {
			String refusal = Base64.getEncoder().encodeToString("注册被拒绝：本服务器不发放注册码".getBytes("UTF-8"));
			reply(exchange, 200, "application/json; charset=utf-8",
					("{\"msg\":\"fail\",\"data\":\"" + refusal + "\"}").getBytes("UTF-8"));
		} else {
			reply(exchange, 404, "text/plain", new byte[0]);
		}
	}

	/** One FileBean per script in scripts/firstName/secondName/; the remark is its first (header) line. */
	private String list() throws IOException {
		StringBuilder json = new StringBuilder("[");
		for (File first : sorted(scripts)) {
			for (File second : sorted(first)) {
				for (File script : sorted(second)) {
					String remark = Files.readAllLines(script.toPath()).get(0).replaceFirst("^--\\s*", "");
					json.append(json.length() > 1 ? "," : "").append("{\"firstName\":\"").append(first.getName())
							.append("\",\"secondName\":\"").append(second.getName())
							.append("\",\"name\":\"").append(script.getName())
							.append("\",\"remark\":\"").append(remark.replace("\\", "\\\\").replace("\"", "\\\""))
							.append("\",\"DLF\":\"").append(first.getName() + "/" + second.getName() + "/" + script.getName())
							.append("\"}");
				}
			}
		}
		return json.append("]").toString();
	}

	private static File[] sorted(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return new File[0];
		}
		java.util.Arrays.sort(files);
		return files;
	}

	/** The script as gb2312 text, DES/CBC encrypted with DesCipher's key and IV, written as hex. */
	private static byte[] encrypt(File script) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(new byte[8])),
				new IvParameterSpec(new byte[] { 0x16, 0x02, 0x11, 0x13, 0x08, 0x15, 0x01, 0x10 }));
		String plain = new String(Files.readAllBytes(script.toPath()), "UTF-8");
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(plain.getBytes("gb2312"))) {
			hex.append(String.format("%02X", b));
		}
		return hex.toString().getBytes("gb2312");
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		HttpStandIn standIn = new HttpStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
				new File(args.length > 1 ? args[1] : "stubs/http/scripts"),
				new File(args.length > 2 ? args[2] : System.getProperty("java.io.tmpdir") + "/http-standin-uploads"));
		System.out.println("SP_SERVER_URL=" + standIn.url());
	}
}
