package themeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the theme server at https://theme.host.example:16070, which cannot be had here; stubs/hosts points
 * that name at this machine. It speaks TLS with the key and certificate that the build makes with keytool
 * (target/theme-server.p12), which the tests' JVM trusts. Run from the project's root after a build
 * (java stubs/server/themeserver/ThemeServer.java), or started by the tests and the start. It serves:
 * /getLockScreen?publishType=china&amp;... the lockscreen APK that the build makes with aapt (404 without one),
 * /getLockScreen?publishType=googleplay&amp;... the lockscreen's package for its store page,
 * /themes (?detail=package for one theme) the theme center page, and /theme/&lt;package&gt;.zip a theme package
 * packed from stubs/server/themes/&lt;package&gt;.
 */
public class ThemeServer implements HttpHandler {
	public static final int PORT = 16070;
	private static final File DIR = new File("stubs/server");
	private static final File THEMES = new File(DIR, "themes");
	/** The lockscreen APK it hands out. */
	public static File sLockscreenApk = new File("target/lockscreen.apk");
	private static final File KEYSTORE = new File("target/theme-server.p12");
	private static final char[] PASSWORD = "themeserver".toCharArray();
	private static HttpsServer sServer;

	public static void main(String[] args) throws Exception {
		start();
	}

	public static synchronized void start() throws Exception {
		if (sServer == null) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			FileInputStream in = new FileInputStream(KEYSTORE);
			keys.load(in, PASSWORD);
			in.close();
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, PASSWORD);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), null, null);
			sServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
			sServer.setHttpsConfigurator(new HttpsConfigurator(tls));
			sServer.createContext("/", new ThemeServer());
			sServer.setExecutor(Executors.newCachedThreadPool());
			sServer.start();
		}
	}

	public static synchronized void stop() {
		if (sServer != null) {
			sServer.stop(0);
			sServer = null;
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = String.valueOf(exchange.getRequestURI().getQuery());
		String theme = path.startsWith("/theme/") && path.endsWith(".zip") ? path.substring(7, path.length() - 4) : "";
		if (path.equals("/getLockScreen") && query.contains("publishType=googleplay")) {
			send(exchange, "application/json", "{\"status\":\"ok\",\"text\":\"com.dotools.flashlockscreen\"}".getBytes("utf-8"), false);
		} else if (path.equals("/getLockScreen") && query.contains("publishType=china") && sLockscreenApk.isFile()) {
			send(exchange, "application/vnd.android.package-archive", Files.readAllBytes(sLockscreenApk.toPath()), true);
		} else if (path.equals("/themes")) {
			List<String> offered = new ArrayList<String>();
			for (String name : THEMES.list()) {
				if (!query.startsWith("detail=") || query.equals("detail=" + name)) {
					offered.add("'" + name + "'");
				}
			}
			String page = new String(Files.readAllBytes(new File(DIR, "themes.html").toPath()), "utf-8");
			send(exchange, "text/html; charset=utf-8", page.replace("THEMES", offered.toString()).getBytes("utf-8"), false);
		} else if (theme.length() > 0 && !theme.contains("..") && new File(THEMES, theme).isDirectory()) {
			ByteArrayOutputStream zip = new ByteArrayOutputStream();
			ZipOutputStream out = new ZipOutputStream(zip);
			addFiles(out, new File(THEMES, theme), "");
			out.close();
			send(exchange, "application/zip", zip.toByteArray(), true);
		} else {
			exchange.sendResponseHeaders(404, -1);
		}
		exchange.close();
	}

	private static void addFiles(ZipOutputStream out, File dir, String prefix) throws IOException {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				addFiles(out, file, prefix + file.getName() + "/");
			} else {
				out.putNextEntry(new ZipEntry(prefix + file.getName()));
				out.write(Files.readAllBytes(file.toPath()));
				out.closeEntry();
			}
		}
	}

	/** Sends a body with its length; a file goes in twenty slices with short pauses, as over a slow network. */
	private static void send(HttpExchange exchange, String type, byte[] body, boolean slow) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		int slice = slow ? Math.max(1, body.length / 20) : body.length;
		for (int i = 0; i < body.length; i += slice) {
			out.write(body, i, Math.min(slice, body.length - i));
			out.flush();
			if (slow) {
				try {
					TimeUnit.MILLISECONDS.sleep(25);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
