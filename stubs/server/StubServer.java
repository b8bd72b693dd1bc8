// Stand-in for the dealer's web servers that the app calls by host name (the *.example hosts, the offers
// host and the bank page), which cannot be reached here. JDK only: it answers every path the app uses
// from the request and the data files beside it (data/*.json, placeholder files under data/www/), and
// keeps accounts, cars, photos and sign-up requests in memory while it runs.
//
// Run from the project root: java stubs/server/StubServer.java [dir]   (the build does this itself)
// It writes <dir>/hosts, mapping every host named in src/main/java to 127.0.0.1 (-Djdk.net.hosts.file),
// and <dir>/keystore.p12, a self-signed certificate for every https host (-Djavax.net.ssl.trustStore),
// then starts the server in the background on 127.0.0.1:80 and :443 unless the same one already runs.
// dir defaults to /tmp/stub-server; the server's output goes to <dir>/server.log.
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.channels.*;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.*;
import java.util.stream.*;
import javax.net.ssl.*;
import static java.nio.charset.StandardCharsets.*;

public class StubServer {
	/**
	 * HOME is resolved against the working directory, so both the launcher and the served process
	 * must start from the project root for DATA and WWW to be found.
	 */
	static final Path HOME = Path.of("stubs/server").toAbsolutePath(), DATA = HOME.resolve("data"), WWW = DATA.resolve("www");
	/**
	 * ADMIN is the base of the control routes (status, stop, break) that the launcher calls on
	 * localhost; PROFILE is the path prefix under which uploaded profile photos are served.
	 */
	static final String PASSWORD = "changeit", ADMIN = "http://localhost/stub/", PROFILE = "/mobileapplication/files/users/profile/images/";
	/**
	 * EMAIL accepts local@domain with a two- to four-letter last label, ignoring case. URL_HOST
	 * captures an optional "s" in group 1 and the host in group 2. SCORE finds each "n:m" pair, so
	 * "1:1 (4:3)" gives two matches.
	 */
	static final Pattern EMAIL = Pattern.compile("^[\\w.-]+@([\\w-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE),
		URL_HOST = Pattern.compile("http(s?)://([A-Za-z0-9.-]+)"), SCORE = Pattern.compile("(\\d+):(\\d+)");
	/**
	 * Two-digit day, two-digit month and four-digit year joined by dots, used in match dates and
	 * the rates page.
	 */
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");
	/**
	 * Consulted only when a route or file yields raw bytes; the text after the path's last dot
	 * picks the type, and any other extension is sent as application/octet-stream.
	 */
	static final Map<String, String> MIME = Map.of("png", "image/png", "jpg", "image/jpeg", "pdf", "application/pdf");
	/**
	 * Keys are host plus path, such as "localhost/stub/status"; a "*" prefix matches any host.
	 */
	static final Map<String, Route> ROUTES = new HashMap<>();
	/**
	 * Maps a data file's name without ".json" (news.json gives "news") to its parsed tree, which
	 * Json.data walks key by key.
	 */
	static final Map<String, Object> FILES = new HashMap<>();
	/**
	 * Keys are paths relative to data/www with no leading slash, as exists and dispatch look them
	 * up.
	 */
	static final Map<String, byte[]> WWW_FILES = new TreeMap<>();
	/**
	 * Keyed by lower-cased e-mail, so lookups through key(r) ignore case; insertion order is kept.
	 */
	static final Map<String, User> users = new LinkedHashMap<>();
	/**
	 * Kind to submitted forms, each a copy of the request parameters plus a time stamp, listed at
	 * /stub/<kind>.
	 */
	static final Map<String, List<Map<String, String>>> records = new TreeMap<>();
	/**
	 * Generated file name to uploaded bytes, served only under PROFILE.
	 */
	static final Map<String, byte[]> photos = new HashMap<>();
	/**
	 * An entry is removed by the first request to its path on any host, so one break affects
	 * exactly one reply.
	 */
	static final Map<String, String> breaks = new HashMap<>();	// path -> "error" (HTTP 500) or "page" (an HTML error page), for its next request
	/**
	 * Fixed when the class loads, so service dates and the rates page keep the start day even if
	 * the server runs past midnight.
	 */
	static final LocalDate today = LocalDate.now();
	/**
	 * Set by serve and returned by /stub/status, so a launcher can tell whether the running server
	 * matches its own files.
	 */
	static String id;
	/**
	 * One counter for all users, so car keys are unique across the server; the first car gets 1.
	 */
	static int nextCar = 1;

	/**
	 * "--serve [dir]" runs the server in this process; "[dir]" alone prepares the files and
	 * launches or reuses a background server.
	 */
	public static void main(String[] args) throws Exception {
		boolean serve = args.length > 0 && args[0].equals("--serve");
		int at = serve ? 1 : 0;
		// Without a dir argument, a stub-server folder under the JVM's temporary directory is
		// used.
		Path dir = Path.of(args.length > at ? args[at] : System.getProperty("java.io.tmpdir") + "/stub-server").toAbsolutePath();
		if (serve) {
			serve(dir);
			return;
		}
		Files.createDirectories(dir);
		// The exclusive lock on dir/lock makes concurrent launchers take turns, so only one at a
		// time compares, stops and starts a server; it is held until the new server answers.
		try (FileChannel channel = FileChannel.open(dir.resolve("lock"), StandardOpenOption.CREATE, StandardOpenOption.WRITE); FileLock lock = channel.lock()) {
			prepare(dir);
			// admin gives null when no server answers, so running is null when nothing is
			// listening.
			String want = fingerprint(dir), running = admin("status");
			if (want.equals(running)) {
				System.out.println("Stub server already running (" + dir + ")");
				return;
			}
			// A server with another fingerprint is stopped, then polled every 250 ms for up to 40
			// tries (ten seconds) until it no longer answers and the ports are free.
			if (running != null) admin("stop");
			for (int i = 0; i < 40 && admin("status") != null; i++) Thread.sleep(250);
			Path log = dir.resolve("server.log");
			// The child runs this same source file with --serve and the dir under the current java
			// command; JIT compilation is capped at the first tier, output is appended to
			// server.log and input comes from /dev/null.
			new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "-XX:TieredStopAtLevel=1", HOME.resolve("StubServer.java").toString(), "--serve", dir.toString())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(log.toFile()))
				.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null"))).start();
			// Up to 120 polls of 250 ms, thirty seconds in all, for status to return the expected
			// fingerprint; a server that answers with another one still counts as a failure.
			for (int i = 0; i < 120 && !want.equals(admin("status")); i++) Thread.sleep(250);
			if (!want.equals(admin("status"))) throw new IllegalStateException("The stub server did not start on ports 80 and 443, see " + log);
			System.out.println("Stub server started (" + dir + ")");
		}
	}

	// The hosts file and, when missing or for other hosts, the keystore.
	static void prepare(Path dir) throws Exception {
		// localhost is always added to both sets, so the admin address resolves and the
		// certificate covers it.
		Set<String> hosts = new TreeSet<>(Set.of("localhost")), secure = new TreeSet<>(Set.of("localhost"));
		try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
			// Every .java file under src/main/java is scanned for http and https literals; reading
			// as ISO-8859-1 maps each byte to one char, so no byte sequence can fail the decode.
			for (Path f : files.filter(p -> p.toString().endsWith(".java")).toList())
				for (Matcher m = URL_HOST.matcher(new String(Files.readAllBytes(f), ISO_8859_1)); m.find();) {
					hosts.add(m.group(2).toLowerCase());
					// A non-empty group 1 means the literal was https, so the host also goes into
					// the certificate's name list.
					if (!m.group(1).isEmpty()) secure.add(m.group(2).toLowerCase());
				}
		}
		Path tmp = dir.resolve("hosts.tmp");
		// Written to a temporary file and moved atomically, so a JVM reading the hosts file never
		// sees it half written.
		Files.writeString(tmp, hosts.stream().map(h -> "127.0.0.1 " + h + "\n").collect(Collectors.joining()));
		Files.move(tmp, dir.resolve("hosts"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		String san = secure.stream().map(h -> "dns:" + h).collect(Collectors.joining(","));
		Path keystore = dir.resolve("keystore.p12"), sans = dir.resolve("keystore.san");
		// The saved SAN string records which hosts the existing certificate covers; the keystore
		// is reused only when it equals the current list.
		if (Files.exists(keystore) && Files.exists(sans) && Files.readString(sans).equals(san)) return;
		Files.deleteIfExists(keystore);
		// Generates a self-signed 2048-bit RSA key valid for 3650 days whose subject alternative
		// names are every https host; clients have to trust this keystore.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "stub",
			"-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=Stub server", "-ext", "SAN=" + san,
			"-keystore", keystore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
		if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
		// The SAN record is written only after keytool succeeds, so a failed run regenerates the
		// keystore next time.
		Files.writeString(sans, san);
	}

	// Names this server's program, data and certificate, so that a launcher reuses only the same server.
	static String fingerprint(Path dir) throws Exception {
		// Each file under HOME contributes its relative path and then its bytes, in sorted order,
		// so the result does not depend on walk order; the keystore is added last.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		try (Stream<Path> files = Files.walk(HOME)) {
			for (Path f : files.filter(Files::isRegularFile).sorted().toList()) {
				md.update(HOME.relativize(f).toString().getBytes(UTF_8));
				md.update(Files.readAllBytes(f));
			}
		}
		md.update(Files.readAllBytes(dir.resolve("keystore.p12")));
		// Only the first 8 bytes of the digest are kept, giving 16 hex characters.
		return HexFormat.of().formatHex(md.digest(), 0, 8);
	}

	/**
	 * GETs ADMIN plus the given word and returns the body, or null on any IOException, which
	 * covers a refused connection, a timeout and an HTTP error status.
	 */
	static String admin(String what) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(ADMIN + what).openConnection();
			// Short timeouts keep a launcher polling a dead port from hanging.
			c.setConnectTimeout(1000);
			c.setReadTimeout(5000);
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), UTF_8);
			}
		} catch (IOException e) {
			return null;
		}
	}

	static void serve(Path dir) throws Exception {
		// The keystore has to exist already, as the launcher's prepare leaves it, since the
		// fingerprint reads it.
		id = fingerprint(dir);
		try (Stream<Path> files = Files.list(DATA)) {
			for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList())
				FILES.put(f.getFileName().toString().replace(".json", ""), Json.parse(Files.readString(f)));
		}
		try (Stream<Path> files = Files.walk(WWW)) {	// read now, so that the server needs its checkout no more
			for (Path f : files.filter(Files::isRegularFile).toList()) WWW_FILES.put(WWW.relativize(f).toString(), Files.readAllBytes(f));
		}
		// Seeds the accounts: stored passwords are the md5 hex of the data's plain ones, matching
		// what the app posts, and each car's "to" numbers are day offsets from today, so 30
		// becomes the ISO date thirty days later.
		for (Map<String, Object> u : items("users")) {
			User user = new User(str(u.get("mail")), md5(str(u.get("password"))), str(u.get("name")), str(u.get("phone")), str(u.get("birthday")));
			user.inClub = ((Number) u.get("in_club")).intValue();
			user.image = str(u.get("image"));
			for (Map<String, Object> car : StubServer.<Map<String, Object>>list(u.get("cars")))
				user.addCar(str(car.get("hundai")), str(car.get("vin")), str(car.get("year")),
					list(car.get("to")).stream().map(days -> today.plusDays(((Number) days).longValue()).toString()).toList());
			users.put(user.mail.toLowerCase(), user);
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		// The keystore is opened with the same store and key password that prepare passed to
		// keytool.
		keys.init(KeyStore.getInstance(dir.resolve("keystore.p12").toFile(), PASSWORD.toCharArray()), PASSWORD.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		// Only key managers are given; the trust managers and random source are left to the
		// defaults.
		ssl.init(keys.getKeyManagers(), null, null);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		// Registered here rather than in the static block because it needs both servers; stopping
		// runs on another thread so this exchange can still send "stopping", and stop(1) waits up
		// to one second before the JVM exits.
		on("localhost", "/stub/stop", r -> {
			new Thread(() -> {
				http.stop(1);
				https.stop(1);
				System.exit(0);
			}).start();
			return "stopping";
		});
		// Both servers share the one root handler and thus the same routes, each with its own
		// cached thread pool.
		for (HttpServer server : List.of(http, https)) {
			server.createContext("/", StubServer::handle);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
		System.out.println(LocalDateTime.now() + " stub server " + id + " on 127.0.0.1:80 and :443");
	}

	// Routing: by Host header and path; "*" stands for any host.
	interface Route {
		/**
		 * A result may be a String sent as it is, byte[] sent as a file, null giving a 404, or any
		 * other object written as JSON.
		 */
		Object run(Req r) throws Exception;
	}

	/**
	 * hosts is space-separated, and the same route is stored under each one; registering a key
	 * again replaces the earlier route.
	 */
	static void on(String hosts, String path, Route route) {
		for (String host : hosts.split(" ")) ROUTES.put(host + path, route);
	}

	static {
		// Routes are registered when the class loads, before serve binds any port.
		String m = "/mobileapplication/";
		on("cardealer.example car-dealer.example dealer.example", m + "auto.php", r -> catalogue());
		on("cardealer.example", m + "stock.php", r -> stock());
		on("cardealer.example", m + "used.php", r -> used());
		on("autodealer.example dealer-portal.example", m + "cameras.php", r -> cameras());
		on("autodealer.example", m + "dealers.php", r -> dealers());
		// The settings reply is an object whose only key "3" holds the backgrounds found on disk.
		on("autodealer.example", m + "generalsettings.php", r -> obj("3", backgrounds()));
		on("dealer-portal.example mobile-backend.example", m + "contacts.php", r -> contacts());
		on("*", m + "mynews.php", StubServer::news);	// also on the offers host, which this file does not name
		on("autodealer.example motors.example", m + "fines.php", r -> info("fines"));
		on("motors.example", m + "advices.php", r -> info("advices"));
		on("motors.example", m + "humor.php", r -> info("humor"));
		on("autodealer.example", m + "icons.php", r -> indicators());
		on("dealer.example", m + "wall.php", r -> walls());
		on("carclub.example dealer.example", m + "client.php", StubServer::login);
		on("carclub.example autoclub.example", m + "receiveclient.php", StubServer::account);
		on("www.carclub.example www.autoclub.example", m + "clubreceiver.php", StubServer::club);
		// Records every request and replies "1" for a known e-mail, "0" otherwise.
		on("carclub.example dealer.example", m + "refreshpass.php", r -> record("refreshpass", r, users.containsKey(key(r)) ? "1" : "0"));
		on("carclub.example autoclub.example dealer.example autodealer.example", m + "mycar.php", StubServer::car);
		// The service sign-up is recorded only when all seven fields are non-blank; otherwise the
		// reply is "0" and nothing is kept.
		on("dealer-portal.example", m + "servicereceiver.php",
			r -> r.has("auto_model", "year", "vin", "name", "phone", "reason", "date") ? record("service", r, "1") : "0");
		// The two web forms reply with HTML pages from request, not with codes.
		on("dealer.example", "/test_drive/index.php", r -> request("testdrive", r, "model", "bodystyle", "firstName", "emailAddress", "number", "datefor"));
		on("dealer.example", m + "tradein.php", r -> request("tradein", r, "name", "phone", "email", "auto", "year", "model"));
		// One builder serves both: the group list in data order with team ids, and the tables
		// ranked with statistics.
		on("autodealer.example", m + "fifa_groups.php", r -> fifaGroups(r, false));
		on("dealer.example", m + "fifa_tables.php", r -> fifaGroups(r, true));
		on("dealer.example", m + "fifa_match_scheduller.php", StubServer::schedule);
		on("dealer.example", m + "fifa_match_scheduller2.php", StubServer::knockout);
		on("app-backend.example", m + "fifa_overview_match.php", StubServer::matchEvents);
		on("app-backend.example", m + "fifa_overview_team.php", StubServer::team);
		on("app-backend.example", m + "fifa_team.php", StubServer::teamPage);
		on("www.micb.md", "/", r -> bank());
		on("localhost", "/stub/status", r -> id);
		// "?path=...&with=error|page" arms a failure for the next request to that path on any
		// host.
		on("localhost", "/stub/break", r -> {
			breaks.put(r.p.get("path"), r.p.get("with"));
			return "ok";
		});
	}

	/**
	 * Builds a Req, resolves the reply, and writes status, content type and body; every exchange
	 * is closed at the end.
	 */
	static void handle(HttpExchange ex) {
		try {
			Req r = new Req(ex);
			Object out;
			String broken;
			// Consuming the break and running the route share one class lock, so only one request
			// takes an armed break and handlers that change users, records, photos or nextCar
			// never interleave.
			synchronized (StubServer.class) {
				broken = breaks.remove(r.path);
				// "error" gets a 500 with no body below; any other armed value sends this HTML
				// body with status 200.
				out = broken == null ? dispatch(r) : "<html><body>Server error</body></html>";
			}
			if ("error".equals(broken)) {
				ex.sendResponseHeaders(500, -1);
				return;
			}
			// byte[] is sent raw, a String as it is, null as "Not found", and anything else as
			// JSON; start is the trimmed text used to sniff the type.
			String text = out instanceof byte[] ? null : out instanceof String s ? s : out == null ? "Not found" : Json.write(out), start = text == null ? "" : text.trim();
			byte[] body = text == null ? (byte[]) out : text.getBytes(UTF_8);
			// For bytes the type comes from the path's extension; for text a leading "{" or "["
			// means JSON, "<" HTML and anything else plain text, all UTF-8. The "\n{...}" login
			// reply trims to "{", so it is sent as JSON.
			ex.getResponseHeaders().set("Content-Type", text == null ? MIME.getOrDefault(r.path.replaceAll(".*\\.", ""), "application/octet-stream")
				: (start.startsWith("{") || start.startsWith("[") ? "application/json" : start.startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8");
			boolean head = r.method.equals("HEAD");
			// null gives 404 with the "Not found" body; a HEAD request or an empty body passes -1,
			// meaning no body.
			ex.sendResponseHeaders(out == null ? 404 : 200, head || body.length == 0 ? -1 : body.length);
			if (!head) ex.getResponseBody().write(body);
		} catch (Exception e) {
			// Logs the request line and stack trace, then tries a 500; if headers were already
			// sent, that call throws and is ignored.
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + " " + ex.getRequestURI());
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	// A route, else a file (an uploaded photo or one under data/www), else a small page for WebView addresses.
	static Object dispatch(Req r) throws Exception {
		// An exact host route wins; otherwise the "*" route for the same path, as for mynews.php
		// on any host.
		Route route = ROUTES.getOrDefault(r.host + r.path, ROUTES.get("*" + r.path));
		if (route != null) return route.run(r);
		// With no route, /stub/<kind> on localhost lists that kind's records; an unknown kind
		// gives "[]", not 404.
		if (r.host.equals("localhost") && r.path.startsWith("/stub/")) return records.getOrDefault(r.path.substring(6), List.of());
		// With no route, only GET and HEAD can reach files or pages; other methods get 404.
		if (!r.method.equals("GET") && !r.method.equals("HEAD")) return null;
		String name = r.path.substring(r.path.lastIndexOf('/') + 1);
		if (r.path.startsWith(PROFILE) && photos.containsKey(name)) return photos.get(name);
		if (WWW_FILES.containsKey(r.path.substring(1))) return WWW_FILES.get(r.path.substring(1));
		// A missing name with an extension other than .php, or anything under
		// /mobileapplication/files/, is a 404; other addresses get a page echoing the path and
		// parameters, so WebView addresses show something.
		if (name.contains(".") && !name.endsWith(".php") || r.path.startsWith("/mobileapplication/files/")) return null;
		StringBuilder query = new StringBuilder("<p>" + esc(r.path) + "</p><ul>");
		r.p.forEach((k, v) -> query.append("<li>").append(esc(k)).append(": ").append(esc(v)).append("</li>"));
		return page(r.host, query + "</ul>");
	}

	// Catalogue, stock and used cars
	static Object catalogue() {
		// Cars keyed by their id in data order, each a copy with the price as text.
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map<String, Object> c : items("catalogue")) {
			Map<String, Object> car = withPrice(c);
			for (String doc : List.of("manual", "pricelist", "brochure"))
				if (car.remove(doc) instanceof String file && exists(file)) car.put(doc, obj("file", file));
			out.put(str(c.get("id")), car);
		}
		return out;
	}

	static Object stock() {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : items("stock")) {
			Map<String, Object> car = withPrice(c), colours = new LinkedHashMap<>();
			// The colour image list becomes a map keyed "1", "2" and on in list order.
			for (Object path : list(c.get("color_images"))) colours.put(str(colours.size() + 1), path);
			car.put("color_images", colours);
			out.add(car);
		}
		return out;
	}

	static Object used() {
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map<String, Object> c : items("used")) {
			// images starts with the "path" entry, so the first picture sees size 1, gets key "1"
			// and is_main 1; the second gets "2", and so on.
			Map<String, Object> car = withPrice(c), images = obj("path", "upload/used/");
			for (Object image : list(c.get("images")))
				images.put(str(images.size()), images.size() == 1 ? obj("image", image, "is_main", 1) : obj("image", image));
			car.put("images", images);
			out.put(str(c.get("id")), car);
		}
		return out;
	}

	/**
	 * Copies the car with its price as text: a parsed 15900 becomes "15900", and a missing price
	 * becomes "".
	 */
	static Map<String, Object> withPrice(Map<String, Object> car) {
		Map<String, Object> copy = new LinkedHashMap<>(car);
		copy.put("price", str(car.get("price")));
		return copy;
	}

	// Places, contacts and settings
	static Object cameras() {
		List<Object> out = new ArrayList<>();
		// Ids run from 1 in data order; lat and lan are passed through unchanged and the titles
		// get a language prefix.
		for (Map<String, Object> c : items("places", "cameras"))
			out.add(obj("id", out.size() + 1, "lat", c.get("lat"), "lan", c.get("lan"), "title_ru", "Камера: " + c.get("ru"), "title_ro", "Cameră: " + c.get("ro")));
		return out;
	}

	static Object dealers() {
		List<Object> out = new ArrayList<>();
		// Same numbering as cameras; each title joins the dealer's name and its address in that
		// language.
		for (Map<String, Object> d : items("places", "dealers"))
			out.add(obj("id", out.size() + 1, "lat", d.get("lat"), "lan", d.get("lan"),
				"title_ru", d.get("name") + " (" + d.get("address_ru") + ")", "title_ro", d.get("name") + " (" + d.get("address_ro") + ")"));
		return out;
	}

	static Object backgrounds() {
		Map<String, Object> out = new LinkedHashMap<>();
		// Only backgrounds whose file exists in data/www are listed, each wrapped in a one-element
		// list.
		Json.<Map<String, Object>>data("places", "backgrounds").forEach((k, path) -> {
			if (exists(str(path))) out.put(k, List.of(path));
		});
		return out;
	}

	static Object contacts() {
		Map<String, Map<String, Object>> out = new LinkedHashMap<>();
		// Groups "1" to "7" are always present, even when empty; each contact's own "group" field
		// is removed and decides where it goes, keyed by contactId.
		for (int group = 1; group <= 7; group++) out.put(str(group), new LinkedHashMap<>());
		for (Map<String, Object> c : items("contacts")) {
			Map<String, Object> contact = new LinkedHashMap<>(c);
			out.get(str(contact.remove("group"))).put(str(c.get("contactId")), contact);
		}
		return out;
	}

	static Object indicators() {
		Map<String, Object> out = new LinkedHashMap<>();
		for (Map<String, Object> i : items("indicators")) {
			// Each indicator is keyed by its id, which is removed from the object itself.
			Map<String, Object> indicator = new LinkedHashMap<>(i);
			out.put(str(indicator.remove("id")), indicator);
		}
		return out;
	}

	static Object walls() {
		Set<String> names = new TreeSet<>();
		// File names under images/walls/, sorted and deduplicated by the TreeSet, then numbered
		// from "1".
		for (String path : WWW_FILES.keySet()) if (path.startsWith("images/walls/")) names.add(path.substring(path.lastIndexOf('/') + 1));
		Map<String, Object> out = new LinkedHashMap<>();
		for (String name : names) out.put(str(out.size() + 1), obj("image", name));
		return out;
	}

	// News and offers: guests get the public items, known users also the "registered" ones, club members
	// the "club" ones, and an e-mail its "personal" ones.
	static Object news(Req r) {
		// mail is "" for a guest, and u is null when no account has this e-mail.
		String mail = r.get("mail");
		User u = users.get(key(r));
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> n : items("news")) {
			List<String> to = List.of(str(n.get("for")).split(" "));
			// Items for "promo" or "news" go to everyone; others need a known user for
			// "registered", a member with inClub 1 for "club", or for "personal" a non-blank
			// e-mail equal to the item's mail, ignoring case.
			boolean open = to.contains("promo") || to.contains("news");
			if (!open && !(u != null && to.contains("registered")) && !(u != null && u.inClub == 1 && to.contains("club"))
				&& !(to.contains("personal") && !mail.isEmpty() && mail.equalsIgnoreCase(str(n.get("mail"))))) continue;
			// Previews come from the detail_ru and detail_ro texts; the audience fields are
			// dropped and replaced by 0/1 flags, with all=1 only for public items.
			Map<String, Object> item = withPreviews(n, "detail_");
			item.remove("for");
			item.remove("mail");
			item.putAll(obj("all", open ? 1 : 0, "promo", flag(to, "promo"), "news", flag(to, "news"), "registered", flag(to, "registered"),
				"clubmember", flag(to, "club"), "personal", flag(to, "personal")));
			out.add(item);
		}
		return out;
	}

	static int flag(List<String> to, String name) {
		return to.contains(name) ? 1 : 0;
	}

	/**
	 * Each info item of the kind gets previews built from its mobile_ fields.
	 */
	static Object info(String kind) {
		return items("info", kind).stream().map(i -> withPreviews(i, "mobile_")).toList();
	}

	static Map<String, Object> withPreviews(Map<String, Object> item, String from) {
		Map<String, Object> copy = new LinkedHashMap<>(item);
		for (String lang : List.of("ru", "ro")) {
			// Tags become spaces and whitespace runs one space; a text longer than 100 chars keeps
			// its first 100 plus "…", and a missing field gives "".
			String text = str(item.get(from + lang)).replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
			copy.put("preview_" + lang, text.length() > 100 ? text.substring(0, 100) + "…" : text);
		}
		return copy;
	}

	// Accounts and club
	static class User {
		/**
		 * auto and vin copy the first car added and are not changed when cars are later removed.
		 */
		String mail, password, name, phone, birthday, auto = "", vin = "", image = "";
		int inClub;
		/**
		 * Keyed by the server-wide nextCar number, in the order added.
		 */
		Map<Integer, Map<String, Object>> cars = new LinkedHashMap<>();

		User(String mail, String password, String name, String phone, String birthday) {
			this.mail = mail;
			this.password = password;
			this.name = name;
			this.phone = phone;
			this.birthday = birthday;
		}

		void addCar(String model, String vin, String year, List<String> services) {
			Map<String, Object> car = obj("hundai", model, "vin", vin, "year", year);
			// The "to" list of service dates is added only when there is at least one.
			if (!services.isEmpty()) car.put("to", services.stream().map(date -> obj("date", date)).toList());
			cars.put(nextCar++, car);
			if (auto.isEmpty()) {
				auto = model;
				this.vin = vin;
			}
		}
	}

	/**
	 * The trimmed, lower-cased e-mail parameter, or "" when it is absent.
	 */
	static String key(Req r) {
		return r.get("mail").toLowerCase();
	}

	// The app's typed logins post the md5 of the password; its social login posts md5(""), which is also
	// what the register screen sends for an account made through social sign-in.
	static Object login(Req r) {
		User u = users.get(key(r));
		// Checks in order: malformed e-mail, then unknown user, then wrong password, each answered
		// with a plain message.
		if (!EMAIL.matcher(r.get("mail")).matches()) return "Invalid e-mail";
		if (u == null) return "User not found";
		// Case is ignored, so upper- and lower-case md5 hex both match.
		if (!u.password.equalsIgnoreCase(r.get("password"))) return "Invalid password";
		String json = Json.write(obj("name", u.name, "mail", u.mail, "phone", u.phone, "birthday", u.birthday, "password", u.password,
			"auto", u.auto, "vin", u.vin, "image", u.image, "active", 1, "banned", 0, "in_club", u.inClub, "blocked", 0, "hundays", obj("cars", u.cars)));
		return r.host.equals("dealer.example") ? "\n" + json : json;	// that host's screens drop the first character
	}

	// Registers a new user with one car, or (with device_token) updates a known user's profile and photo.
	static Object account(Req r) {
		User u = users.get(key(r));
		// With device_token, only a known user with a matching password is updated; missing name,
		// phone or birthday fields overwrite the stored ones with "".
		if (r.p.containsKey("device_token")) {
			if (u == null || !u.password.equalsIgnoreCase(r.get("password"))) return "0";
			u.name = r.get("name");
			u.phone = r.get("phone");
			u.birthday = r.get("birthday");
			// Photos are named user1.jpg, user2.jpg and on by the number already stored, and the
			// user's image points to the new one.
			if (r.files.get("image") != null) photos.put(u.image = "user" + (photos.size() + 1) + ".jpg", r.files.get("image"));
			return "1";
		}
		// Registration replies "0" for a bad e-mail or blank password, "2" for a taken e-mail and
		// "1" for a new account; the password is stored as posted.
		if (!EMAIL.matcher(r.get("mail")).matches() || !r.has("password")) return "0";
		if (u != null) return "2";
		users.put(key(r), u = new User(r.get("mail"), r.get("password"), r.get("name"), r.get("phone"), r.get("birthday")));
		if (r.has("auto")) u.addCar(r.get("auto"), r.get("vin"), r.get("year"), List.of());
		return "1";
	}

	static Object club(Req r) {
		User u = users.get(key(r));
		if (!EMAIL.matcher(r.get("mail")).matches()) return "0";
		// "2" when the user is already a member or an earlier club request with the same e-mail,
		// in any case, was recorded; otherwise the request is recorded and "1" returned.
		boolean again = u != null && u.inClub == 1 || records.getOrDefault("club", List.of()).stream().anyMatch(q -> q.get("mail").equalsIgnoreCase(r.get("mail")));
		return again ? "2" : record("club", r, "1");
	}

	static Object car(Req r) {
		User u = users.get(key(r));
		if (u == null) return "0";
		// deletecar=1 removes every car with that vin, and when name is given only those whose
		// hundai matches it; "1" if any was removed.
		if (r.get("deletecar").equals("1"))
			return u.cars.values().removeIf(c -> c.get("vin").equals(r.get("vin")) && (!r.has("name") || c.get("hundai").equals(r.get("name")))) ? "1" : "0";
		// Adding needs non-blank auto and vin; year may be blank.
		if (!r.has("auto", "vin")) return "0";
		u.addCar(r.get("auto"), r.get("vin"), r.get("year"), List.of());
		return "1";
	}

	// Sign-ups, kept by kind and listed at http://localhost/stub/<kind>
	static String record(String kind, Req r, String reply) {
		// A copy of the text parameters plus the time; uploaded files are not kept.
		Map<String, String> request = new LinkedHashMap<>(r.p);
		request.put("time", LocalDateTime.now().toString());
		records.computeIfAbsent(kind, k -> new ArrayList<>()).add(request);
		return reply;
	}

	static Object request(String kind, Req r, String... required) {
		// Missing fields are named in an error page and nothing is recorded; otherwise the number
		// shown is the count of that kind so far, so the third test drive reads "nr. 3".
		List<String> missing = Stream.of(required).filter(k -> !r.has(k)).toList();
		if (!missing.isEmpty()) return page("Eroare", "<p>Completați: " + esc(String.join(", ", missing)) + "</p>");
		record(kind, r, null);
		return page("Mulțumim", "<p>Cererea nr. " + records.get(kind).size() + " a fost primită.</p>");
	}

	// Tournament: groups of 4 teams, 6 matches each, then 8, 4, 2, 1 and 1 knock-out matches decided by the
	// scores in data/fifa.json (the last score of a match, such as the penalties in "1:1 (4:3)", decides it).
	record Side(int team, String ro, String ru) {
		/**
		 * Teams are numbered from 1 across groups, four to a group: team 6 is group index 1,
		 * position 1. Each team entry is a list of Romanian name, Russian name and icon name.
		 */
		static Side of(int team) {
			List<Object> t = list(list(groups().get((team - 1) / 4).get("teams")).get((team - 1) % 4));
			return new Side(team, str(t.get(0)), str(t.get(1)));
		}

		/**
		 * A placeholder side has team 0 and gives "".
		 */
		String id() {
			return team > 0 ? str(team) : "";
		}
	}

	/**
	 * The six round-robin pairings of four positions, in each group's match order.
	 */
	static final int[][] PAIRS = {{0, 1}, {2, 3}, {0, 2}, {1, 3}, {0, 3}, {1, 2}};

	static List<Map<String, Object>> groups() {
		return items("fifa", "groups");
	}

	/**
	 * Placeholders get no icon; real teams get a PNG address on the requesting host named by the
	 * third element of their entry.
	 */
	static String icon(Req r, Side side) {
		if (side.team < 1) return "";
		return "http://" + r.host + "/upload/fifa/" + list(list(groups().get((side.team - 1) / 4).get("teams")).get((side.team - 1) % 4)).get(2) + ".png";
	}

	/**
	 * Index 0 gives letter A; knockout rounds pass their own names instead of the default group
	 * titles.
	 */
	static Map<String, Object> groupTitle(int g, String ro, String ru, Object list, String key) {
		char letter = (char) ('A' + g);
		return obj("group_ro", ro == null ? "Grupa " + letter : ro, "group_ru", ru == null ? "Группа " + letter : ru, key, list);
	}

	/**
	 * Returns the first "n:m" pair, or the last one when last is true: "1:1 (4:3)" gives [1,1] or
	 * [4,3]. With no pair, as for "" or "-:-", it returns null.
	 */
	static int[] goals(String score, boolean last) {
		int[] goals = null;
		for (Matcher m = SCORE.matcher(score); m.find() && (goals == null || last);)
			goals = new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
		return goals;
	}

	// Per team of group g: matches played, goals for, goals against, points.
	static int[][] table(int g) {
		// Rows are by position in the group, and unplayed matches are skipped. A "2:1" for pair
		// {0,1} adds 1, 2, 1, 3 to row 0 and 1, 1, 2, 0 to row 1.
		int[][] t = new int[4][4];
		List<Object> scores = list(groups().get(g).get("scores"));
		for (int k = 0; k < 6; k++) {
			int[] s = goals(str(scores.get(k)), false);
			for (int side = 0; s != null && side < 2; side++) {
				int[] row = t[PAIRS[k][side]];
				row[0]++;
				row[1] += s[side];
				row[2] += s[1 - side];
				row[3] += s[side] > s[1 - side] ? 3 : s[side] == s[1 - side] ? 1 : 0;
			}
		}
		return t;
	}

	/**
	 * Orders positions by points, then goal difference, then goals scored, all descending; the
	 * stable sort keeps position order on a full tie.
	 */
	static List<Integer> ranking(int[][] t) {
		return Stream.of(0, 1, 2, 3).sorted(Comparator.<Integer>comparingInt(i -> -t[i][3]).thenComparingInt(i -> t[i][2] - t[i][1])
			.thenComparingInt(i -> -t[i][1])).toList();
	}

	static Object fifaGroups(Req r, boolean standings) {
		List<Object> out = new ArrayList<>();
		for (int g = 0; g < groups().size(); g++) {
			int[][] t = table(g);
			List<Object> teams = new ArrayList<>();
			for (int i : standings ? ranking(t) : List.of(0, 1, 2, 3)) {
				Side s = Side.of(g * 4 + i + 1);
				// pm carries a sign: +2, -1 or +0.
				teams.add(standings ? obj("name_ro", s.ro, "name_ru", s.ru, "mp", t[i][0], "pm", String.format("%+d", t[i][1] - t[i][2]), "pts", t[i][3], "icon", icon(r, s))
					: obj("name_ro", s.ro, "name_ru", s.ru, "icon", icon(r, s), "id", s.team));
			}
			out.add(groupTitle(g, null, null, teams, "teams"));
		}
		return out;
	}

	static Map<String, Object> match(Req r, int id, Side a, Side b, String score) {
		int groupMatches = groups().size() * 6;
		// Group matches fill three a day, knockout matches two a day after the last group day;
		// with 48 group matches, ids 49 and 50 fall 16 days after the start and 51 on day 17.
		LocalDate day = LocalDate.parse(Json.data("fifa", "start")).plusDays(id <= groupMatches ? (id - 1) / 3 : groupMatches / 3 + (id - groupMatches - 1) / 2);
		return obj("id", id, "command1_ro", a.ro, "command1_ru", a.ru, "command2_ro", b.ro, "command2_ru", b.ru, "command1id", a.id(), "command2id", b.id(),
			"icon1", icon(r, a), "icon2", icon(r, b), "date", day.format(DAY), "time", List.of("16:00", "19:00", "22:00").get((id - 1) % (id <= groupMatches ? 3 : 2)),
			"score", score.isEmpty() ? "-:-" : score);
	}

	static List<Object> schedule(Req r) {
		List<Object> out = new ArrayList<>();
		for (int g = 0; g < groups().size(); g++) {
			List<Object> scores = list(groups().get(g).get("scores")), matches = new ArrayList<>();
			// Match ids in group g run from g*6+1 to g*6+6.
			for (int k = 0; k < 6; k++) matches.add(match(r, g * 6 + k + 1, Side.of(g * 4 + PAIRS[k][0] + 1), Side.of(g * 4 + PAIRS[k][1] + 1), str(scores.get(k))));
			out.add(groupTitle(g, null, null, matches, "matches"));
		}
		return out;
	}

	// Group winner or runner-up, once all of its group's matches are played.
	static Side place(int g, int place) {
		int[][] t = table(g);
		// A group is complete when its played counts add up to 12, six matches with two sides
		// each; until then a named placeholder takes the place.
		if (Stream.of(t).mapToInt(row -> row[0]).sum() == 12) return Side.of(g * 4 + ranking(t).get(place) + 1);
		char letter = (char) ('A' + g);
		return new Side(0, "Locul " + (place + 1) + ", grupa " + letter, (place + 1) + "-е место, группа " + letter);
	}

	static List<Object> knockout(Req r) {
		List<Object> scores = Json.data("fifa", "knockout"), rounds = Json.data("fifa", "rounds"), out = new ArrayList<>();
		List<Side[]> pairs = new ArrayList<>();
		// The first four pairs set the winners of groups 0, 2, 4 and 6 against the runners-up of
		// 1, 3, 5 and 7 (g^1 flips the last bit); the next four swap the roles, so p=5 is group
		// 3's winner against group 2's runner-up.
		for (int p = 0; p < 8; p++) {
			int g = p < 4 ? 2 * p : 2 * (p - 4) + 1;
			pairs.add(new Side[] {place(g, 0), place(g ^ 1, 1)});
		}
		// Knockout ids continue after the group ids, and k walks the knockout scores across all
		// rounds in order.
		int id = groups().size() * 6, k = 0;
		Side[] last = null;
		for (int round = 0; round < rounds.size(); round++) {
			List<Object> matches = new ArrayList<>();
			List<Side> won = new ArrayList<>(), lost = new ArrayList<>();
			for (Side[] pair : pairs) {
				String score = str(scores.get(k++));
				matches.add(match(r, ++id, pair[0], pair[1], score));
				int[] s = goals(score, true);
				// The outcome counts only when the deciding last score is not a draw and both
				// sides are real teams; otherwise winner and loser are placeholders naming the
				// match id. "1:1 (4:3)" gives [4,3], so the first side goes through.
				boolean known = s != null && s[0] != s[1] && pair[0].team > 0 && pair[1].team > 0;
				won.add(known ? pair[s[0] > s[1] ? 0 : 1] : new Side(0, "Învingătorul meciului " + id, "Победитель матча " + id));
				lost.add(known ? pair[s[0] > s[1] ? 1 : 0] : new Side(0, "Învinsul meciului " + id, "Проигравший матча " + id));
			}
			List<Object> name = list(rounds.get(round));
			out.add(groupTitle(round, str(name.get(0)), str(name.get(1)), matches, "matches"));
			pairs = new ArrayList<>();
			if (won.size() == 2) {	// the semi-finals: their losers meet for third place, then the winners in the final
				pairs.add(new Side[] {lost.get(0), lost.get(1)});
				last = new Side[] {won.get(0), won.get(1)};
			} else if (won.size() == 1) pairs.add(last);
			else for (int i = 0; i + 1 < won.size(); i += 2) pairs.add(new Side[] {won.get(i), won.get(i + 1)});
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> matches(Req r) {
		List<Map<String, Object>> all = new ArrayList<>();
		for (Object group : Stream.concat(schedule(r).stream(), knockout(r).stream()).toList())
			all.addAll((List<Map<String, Object>>) ((Map<String, Object>) group).get("matches"));
		return all;
	}

	// The goals of a played match, at minutes that follow from its id.
	static Object matchEvents(Req r) {
		// The match whose id equals the id parameter; an unknown id or an unplayed match gives an
		// empty list.
		Map<String, Object> m = matches(r).stream().filter(x -> str(x.get("id")).equals(r.get("id"))).findFirst().orElse(null);
		int[] s = m == null ? null : goals(str(m.get("score")), false);
		if (s == null) return List.of();
		List<int[]> goals = new ArrayList<>();
		for (int side = 0; side < 2; side++)
			for (int j = 0; j < s[side]; j++) goals.add(new int[] {(num(r.get("id")) * 37 + side * 53 + j * 29) % 90 + 1, side});
		// Goals are sorted by minute, and goals at the same minute keep their order because
		// List.sort is stable.
		goals.sort(Comparator.comparingInt(g -> g[0]));
		// run holds the running score, so each event shows the score after that goal.
		int[] run = new int[2];
		List<Object> out = new ArrayList<>();
		for (int[] g : goals) {
			run[g[1]]++;
			String c = "command" + (g[1] + 1);
			out.add(obj("id", out.size() + 1, "time", g[0] + "'", "score", run[0] + ":" + run[1], "type", g[1], "icon", m.get("icon" + (g[1] + 1)),
				"text_ro", "Gol! " + m.get(c + "_ro"), "text_ru", "Гол! " + m.get(c + "_ru")));
		}
		return out;
	}

	static Object team(Req r) {
		int team = num(r.get("id"));
		// An id outside the teams, or one that is not a number, gives an empty object.
		if (team < 1 || team > groups().size() * 4) return obj();
		String page = "http://" + r.host + "/mobileapplication/fifa_team.php?id=" + team + "&lang=";
		return obj("image", icon(r, Side.of(team)), "page_ro", page + "ro", "page_ru", page + "ru");
	}

	static Object teamPage(Req r) {
		int team = num(r.get("id"));
		// An id outside range gives null and so a 404; any lang other than "ro" gives the Russian
		// page.
		if (team < 1 || team > groups().size() * 4) return null;
		String l = r.get("lang").equals("ro") ? "_ro" : "_ru";
		StringBuilder rows = new StringBuilder("<ul>");
		// Only matches where the team is a real side are listed, because placeholders have the id
		// "".
		for (Map<String, Object> m : matches(r))
			if (m.get("command1id").equals(str(team)) || m.get("command2id").equals(str(team)))
				rows.append("<li>").append(m.get("date")).append(": ").append(esc(m.get("command1" + l) + " " + m.get("score") + " " + m.get("command2" + l))).append("</li>");
		Side s = Side.of(team);
		return page(l.equals("_ro") ? s.ro : s.ru, rows + "</ul>");
	}

	// The bank page that the currency screen parses: today's rates, the bank's margin either side.
	static Object bank() {
		// Buying is rate times (1 - margin) and selling rate times (1 + margin), with four
		// decimals and a point as separator: rate 20 and margin 0.01 give 19.8000 and 20.2000.
		double margin = ((Number) Json.data("rates", "margin")).doubleValue();
		StringBuilder rows = new StringBuilder();
		Json.<Map<String, Object>>data("rates", "rates").forEach((name, rate) -> rows.append(String.format(Locale.US,
			"<tr><td>%s</td><td>%.4f</td><td>%.4f</td></tr>", name, ((Number) rate).doubleValue() * (1 - margin), ((Number) rate).doubleValue() * (1 + margin))));
		// The table sits inside the div with that id, and today's date is the last header cell.
		return page("Curs valutar", "<div id=\"currancy-rates\"><table><thead><tr><th>Valuta</th><th>Cumpărare</th><th>Vânzare</th><th class=\"date-curency\">"
			+ today.format(DAY) + "</th></tr></thead><tbody>" + rows + "</tbody></table></div>");
	}

	// Helpers
	static class Req {
		final String method, host, path;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();

		Req(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			// The port is dropped and the name lower-cased, so "Dealer.Example:443" becomes
			// "dealer.example"; a missing Host header gives "".
			host = Objects.toString(ex.getRequestHeaders().getFirst("Host"), "").replaceFirst(":\\d+$", "").toLowerCase();
			path = ex.getRequestURI().getPath();
			// The query is read before the body, so a body field overrides a query field of the
			// same name.
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
			// The boundary is taken from the content type, with or without quotes.
			if (type.startsWith("multipart/form-data")) multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
			else form(new String(body, UTF_8));
		}

		void form(String s) {
			if (s == null || s.isEmpty()) return;
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				// A pair without "=" gets the value "".
				p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		}

		/**
		 * Malformed percent escapes are kept as they are rather than failing the request.
		 */
		static String decode(String s) {
			try {
				return URLDecoder.decode(s, UTF_8);
			} catch (IllegalArgumentException e) {
				return s;
			}
		}

		void multipart(byte[] body, String boundary) {
			// Decoding as ISO-8859-1 lets every byte round-trip through the String, so file parts
			// come back unchanged and text parts are then read as UTF-8.
			for (String part : new String(body, ISO_8859_1).split("--" + Pattern.quote(boundary))) {
				int end = part.indexOf("\r\n\r\n");
				// Parts with no header block or no name, such as the preamble and the closing
				// "--", are skipped.
				Matcher name = Pattern.compile("; name=\"([^\"]*)\"").matcher(end < 0 ? "" : part.substring(0, end));
				if (!name.find()) continue;
				// The CRLF before the next boundary belongs to the delimiter and is removed.
				byte[] value = part.substring(end + 4).replaceFirst("\r\n$", "").getBytes(ISO_8859_1);
				if (part.substring(0, end).contains("filename=")) files.put(name.group(1), value);
				else p.put(name.group(1), new String(value, UTF_8));
			}
		}

		String get(String k) {
			return p.getOrDefault(k, "").trim();
		}

		boolean has(String... keys) {
			// True only when every key has a non-blank value; with no keys it is true.
			return Stream.of(keys).noneMatch(k -> get(k).isEmpty());
		}
	}

	static String page(String title, String body) {
		// The title is escaped but the body is inserted as it is, so callers escape their own
		// text.
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
	}

	static String esc(String s) {
		// "&" is replaced first, so the entities added afterwards are not escaped twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static boolean exists(String path) {
		// A leading slash is optional.
		return WWW_FILES.containsKey(path.replaceFirst("^/", ""));
	}

	static String md5(String s) throws NoSuchAlgorithmException {
		// Lower-case hex of the UTF-8 bytes' MD5 digest.
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// Anything that is not a whole number gives 0, which the team routes treat as out of
			// range.
			return 0;
		}
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	static Map<String, Object> obj(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<>();
		// Arguments alternate key then value, and keys keep their order.
		for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> list(Object o) {
		// A missing value becomes an empty list; otherwise the object is cast unchecked.
		return o == null ? List.of() : (List<T>) o;
	}

	static List<Map<String, Object>> items(String... path) {
		return list(Json.data(path));
	}

	// A small JSON reader (objects keep their key order) and writer.
	static class Json {
		final String s;
		/**
		 * The read position in s, moved forward by the parsing methods.
		 */
		int i;

		Json(String s) {
			this.s = s;
		}

		@SuppressWarnings("unchecked")
		static <T> T data(String... path) {
			Object o = FILES.get(path[0]);
			// Walks FILES by keys, so data("fifa", "start") reads fifa.json's start field.
			for (int k = 1; k < path.length; k++) o = ((Map<String, Object>) o).get(path[k]);
			return (T) o;
		}

		static Object parse(String s) {
			return new Json(s).value();
		}

		Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				// skip steps past the brace and any whitespace; an empty object is closed by the
				// else branch. Each entry reads a key, steps over the colon, reads a value, and
				// carries on while the next char is a comma, consuming the closing char as it
				// stops.
				if (s.charAt(skip()) != '}') do {
					space();
					String k = string();
					space();
					i++;
					m.put(k, value());
					space();
				} while (s.charAt(i++) == ',');
				else i++;
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				if (s.charAt(skip()) != ']') do {
					l.add(value());
					space();
				} while (s.charAt(i++) == ',');
				else i++;
				return l;
			}
			if (c == '"') return string();
			int start = i;
			while (i < s.length() && ",:]} \t\r\n".indexOf(s.charAt(i)) < 0) i++;
			String t = s.substring(start, i);
			// Whole numbers become Long and other numbers Double, next to true, false and null.
			return t.equals("true") || t.equals("false") ? Boolean.valueOf(t) : t.equals("null") ? null : t.matches("-?\\d+") ? (Object) Long.valueOf(t) : Double.valueOf(t);
		}

		int skip() {
			i++;
			space();
			return i;
		}

		void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		String string() {
			StringBuilder b = new StringBuilder();
			for (char c = s.charAt(++i); c != '"'; c = s.charAt(++i)) {
				if (c == '\\') {
					c = s.charAt(++i);
					if (c == 'u') {
						c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
						i += 4;
					} else c = switch (c) {
						case 'n' -> '\n';
						case 't' -> '\t';
						case 'r' -> '\r';
						case 'b' -> '\b';
						case 'f' -> '\f';
						default -> c;
					};
				}
				b.append(c);
			}
			// Steps past the closing quote.
			i++;
			return b.toString();
		}

		static String write(Object o) {
			StringBuilder b = new StringBuilder();
			write(o, b);
			return b.toString();
		}

		static void write(Object o, StringBuilder b) {
			if (o instanceof Map<?, ?> m) {
				b.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : m.entrySet()) {
					b.append(sep);
					sep = ",";
					write(str(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (o instanceof Collection<?> l) {
				b.append('[');
				String sep = "";
				for (Object v : l) {
					b.append(sep);
					sep = ",";
					write(v, b);
				}
				b.append(']');
			} else if (o instanceof String s) {
				b.append('"');
				for (char c : s.toCharArray())
					if (c == '"' || c == '\\') b.append('\\').append(c);
					else if (c < ' ') b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
				b.append('"');
			} else b.append(o);
		}
	}
}
