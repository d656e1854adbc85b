/*
 * The salon backend replacement: a small working stand-in for the salon's server, which cannot be
 * had here. It answers the app's requests in the same protocol (status page "ONLINE", form posts
 * of Base64 values param1..paramN, XML rows of Base64 parts) from the salon data in salon.txt and
 * from what earlier requests stored (accounts, notes, reservations, orders, points, gifts,
 * notifications, push registrations). It listens on this machine's port 80, and on port 443 for
 * the video site's player config, with a certificate it makes itself (work/keystore.p12) and a
 * trust store for the app's JVM (work/truststore.p12). work/settings.txt, when present, overrides
 * the data's settings (key=value lines), such as a maintenance notice ("notice").
 *
 * Start from the project's root: java stubs/backend/SalonBackend.java [backend folder]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves the app from one handler shared by a local HTTP server on port 80 and an HTTPS server on
 * port 443. handle routes by path: the status text, generated placeholder pictures, a video file,
 * a JSON player config, two HTML pages, and .php form posts. For a .php post, params decodes the
 * body, answer builds rows while holding the object's lock, and xml encodes those rows. Fixed data
 * comes from salon.txt records, and each setting may be overridden per call from
 * work/settings.txt. Users, reservations, notes, orders and push registrations live only in memory
 * and are lost on restart. Fields within a record are joined by [#] and records by [##].
 */
public class SalonBackend {

	/**
	 * Prefix of every image, survey and media URL put into answers; handle answers any path ending
	 * in .jpg, .png or .mp4 whatever comes before it.
	 */
	static final String HOST = "http://www.backend.example";
	/**
	 * Display format only; stored reservation dates stay ISO yyyy-MM-dd, because LocalDate.parse
	 * reads them with its default format.
	 */
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");
	static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm");

	final Path dir;
	/**
	 * Each non-blank, non-# line of salon.txt split on "|", with empty trailing fields kept; f[0]
	 * is the record kind and, for record(), f[1] its id.
	 */
	final List<String[]> data = new ArrayList<>();
	final Map<String, String> settings = new HashMap<>();

	static class User {
		String id, name, surname, mail, pass, tel, city, device, date;
		int points;
		/**
		 * Set by the first initScreen call for this user, so the first-visit parts are sent only
		 * once.
		 */
		boolean firstShown;
		/**
		 * A set, so add returns false for a code already credited, which scan uses to refuse
		 * repeats.
		 */
		final Set<String> scanned = new LinkedHashSet<>();
		/**
		 * Entries are "name[#]gift code[#]stamp"; scan compares the second part to avoid giving a
		 * gift twice.
		 */
		final List<String> gifts = new ArrayList<>();
		final List<String> notifications = new ArrayList<>();

		/**
		 * The account as the app receives it: nine fields joined by [#], the seventh always empty
		 * and the password never included.
		 */
		String fields() {
			return String.join("[#]", id, name, surname, mail, tel, city, "", device, date);
		}
	}

	static class Reservation {
		String id, user, date, staff, staffName, services, names, time, message, added, status;
	}

	final List<User> users = new ArrayList<>();
	final List<Reservation> reservations = new ArrayList<>();
	final List<String> notes = new ArrayList<>();
	final List<String> orders = new ArrayList<>();
	/**
	 * Keyed by p[3] of register_customer.php, with the value "registration id[#]user id".
	 */
	final Map<String, String> pushRegistrations = new HashMap<>();

	/**
	 * Reads salon.txt once; a setting line gives key f[1] and value f[2], and one with fewer than
	 * three fields throws and stops startup.
	 */
	SalonBackend(Path dir) throws IOException {
		this.dir = dir;
		for (String line : Files.readAllLines(dir.resolve("salon.txt"), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				String[] f = line.split("\\|", -1);
				data.add(f);
				if (f[0].equals("setting")) {
					settings.put(f[1], f[2]);
				}
			}
		}
	}

	public static void main(String[] args) throws Exception {
		// Without an argument the folder is taken relative to the working directory, which is why
		// the server must be started from the project's root.
		Path dir = Path.of(args.length > 0 ? args[0] : "stubs/backend").toAbsolutePath();
		SalonBackend backend = new SalonBackend(dir);
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		http.createContext("/", backend::handle);
		// Both servers' pools call handle concurrently; answer runs under a lock, so changes to
		// the shared lists are serialized.
		http.setExecutor(Executors.newFixedThreadPool(8));
		http.start();
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
		// sslContext runs before the HTTPS server starts, because it creates the key and trust
		// stores on first use.
		https.setHttpsConfigurator(new HttpsConfigurator(backend.sslContext()));
		https.createContext("/", backend::handle);
		https.setExecutor(Executors.newFixedThreadPool(2));
		https.start();
		System.out.println("salon backend ready on 127.0.0.1:80 and :443");
	}

	/** Makes the certificate for the hosts served over HTTPS and a trust store that holds it. */
	SSLContext sslContext() throws Exception {
		// Regeneration is keyed on the trust store: if it is missing, any old keystore is deleted,
		// so the key and the trusted certificate always come from the same run. The certificate
		// names player.vimeo.com and lasts 3650 days; deleting truststore.p12 makes a fresh pair.
		Path work = Files.createDirectories(dir.resolve("work"));
		Path keystore = work.resolve("keystore.p12"), truststore = work.resolve("truststore.p12"), cert = work.resolve("backend.cer");
		// Uses the keytool of the JDK that runs this server.
		String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
		if (!Files.exists(truststore)) {
			Files.deleteIfExists(keystore);
			run(keytool, "-genkeypair", "-alias", "backend", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=player.vimeo.com", "-ext", "SAN=dns:player.vimeo.com", "-keystore", keystore.toString(),
					"-storetype", "PKCS12", "-storepass", "changeit", "-keypass", "changeit");
			run(keytool, "-exportcert", "-alias", "backend", "-keystore", keystore.toString(), "-storepass", "changeit", "-file", cert.toString());
			run(keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", cert.toString(), "-keystore", truststore.toString(),
					"-storetype", "PKCS12", "-storepass", "changeit");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keystore.toFile())) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Only key managers are given; null trust managers and a null random source leave those to
		// the JSSE defaults.
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/**
	 * Merges stderr into stdout and reads all output before waitFor, so the child cannot stall on
	 * a full pipe; a nonzero exit throws with the command and its output.
	 */
	static void run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		if (p.waitFor() != 0) {
			throw new IOException(String.join(" ", command) + ": " + out);
		}
	}

	/** A setting of salon.txt, unless work/settings.txt overrides it. */
	String setting(String key) {
		// The override file is re-read on every call, so edits take effect without a restart; a
		// read error becomes a RuntimeException, which handle answers with 500.
		Path override = dir.resolve("work").resolve("settings.txt");
		if (Files.exists(override)) {
			Properties p = new Properties();
			try (var reader = Files.newBufferedReader(override, StandardCharsets.UTF_8)) {
				p.load(reader);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (p.containsKey(key)) {
				return p.getProperty(key);
			}
		}
		// A key missing from both sources gives "".
		return settings.getOrDefault(key, "");
	}

	List<String[]> records(String kind) {
		// A linear scan on every call, keeping salon.txt order.
		return data.stream().filter(f -> f[0].equals(kind)).collect(Collectors.toList());
	}

	String[] record(String kind, String id) {
		return records(kind).stream().filter(f -> f[1].equals(id)).findFirst().orElse(null);
	}

	static String image(String name) {
		return HOST + "/SALON/images/" + name;
	}

	/** Records joined by [##], the given fields of each by [#]; a field prefixed "img:" becomes a URL. */
	static String join(List<String[]> recs, Object... columns) {
		return recs.stream().map(f -> {
			List<String> out = new ArrayList<>();
			for (Object c : columns) {
				out.add(c instanceof Integer ? f[(Integer) c] : image(f[Integer.parseInt(((String) c).substring(4))]));
			}
			return String.join("[#]", out);
		}).collect(Collectors.joining("[##]"));
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			// The order of tests matters: check_con.php and the .html pages are matched before the
			// general .php case.
			String path = ex.getRequestURI().getPath();
			if (path.endsWith("/check_con.php")) {
				String notice = setting("notice");
				// An empty notice setting means the app sees ONLINE; any other text is sent
				// instead, for example a maintenance notice.
				send(ex, 200, "text/plain", (notice.isEmpty() ? "ONLINE" : notice).getBytes(StandardCharsets.UTF_8));
			} else if (path.endsWith(".jpg") || path.endsWith(".png")) {
				send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", picture(path));
			} else if (path.endsWith(".mp4")) {
				// Every .mp4 path gets the same file, read from the app's raw resources two
				// folders above the backend folder.
				send(ex, 200, "video/mp4", Files.readAllBytes(dir.resolve("../../src/main/res/raw/gka.mp4")));
			} else if (path.startsWith("/video/") && path.endsWith("/config")) {
				// "/video/123/config" splits into "", "video", "123", "config", so index 2 is the
				// id.
				vimeoConfig(ex, path.split("/")[2]);
			} else if (path.endsWith(".html")) {
				String key = path.endsWith("user_agreements.html") ? "agreement_html" : path.endsWith("survey.html") ? "survey_html" : null;
				if (key == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "text/html; charset=utf-8", ("<html><body>" + setting(key) + "</body></html>").getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.endsWith(".php")) {
				String[] p = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				List<String[]> rows;
				// Requests from both servers' pools reach this block, and the lock keeps the users
				// and reservations lists consistent; sending happens outside the lock.
				synchronized (this) {
					// Only the last path segment picks the page, so any folder prefix is accepted.
					rows = answer(path.substring(path.lastIndexOf('/') + 1), p);
				}
				if (rows == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					send(ex, 200, "text/xml; charset=utf-8", xml(rows).getBytes(StandardCharsets.UTF_8));
				}
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// -1 tells HttpServer there is no body, which is how every empty answer is sent.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** param1..paramN of a form body, Base64-decoded; p[0] is unused, absent ones are "". */
	static String[] params(String body) {
		String[] p = new String[32];
		java.util.Arrays.fill(p, "");
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.startsWith("param")) {
				int n = Integer.parseInt(pair.substring(5, eq));
				String value = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				p[n] = new String(Base64.getMimeDecoder().decode(value), StandardCharsets.UTF_8);
			}
		}
		return p;
	}

	/**
	 * Each part is Base64 of UTF-8, so values need no XML escaping, and null is sent as "".
	 * Example: the row {"OK", ""} becomes <row><part1>T0s=</part1><part2></part2></row>.
	 */
	static String xml(List<String[]> rows) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>");
		for (String[] row : rows) {
			sb.append("<row>");
			for (int i = 0; i < row.length; i++) {
				String b64 = Base64.getEncoder().encodeToString((row[i] == null ? "" : row[i]).getBytes(StandardCharsets.UTF_8));
				sb.append("<part").append(i + 1).append('>').append(b64).append("</part").append(i + 1).append('>');
			}
			sb.append("</row>");
		}
		return sb.append("</rows>").toString();
	}

	/**
	 * A one-row answer; the varargs array itself becomes the row, which initScreen relies on when
	 * it passes its prepared array.
	 */
	static List<String[]> row(String... parts) {
		List<String[]> rows = new ArrayList<>();
		rows.add(parts);
		return rows;
	}

	static List<String[]> fail(String message) {
		return row("FAIL", message);
	}

	User user(String id) {
		return users.stream().filter(u -> u.id.equals(id)).findFirst().orElse(null);
	}

	User userByMail(String mail) {
		// Case-insensitive and trimmed; new_account and update_account store trimmed addresses, so
		// lookups and stored values agree.
		return users.stream().filter(u -> u.mail.equalsIgnoreCase(mail.trim())).findFirst().orElse(null);
	}

	static String now() {
		return LocalDateTime.now().format(STAMP);
	}

	/** A reservation's status now: a waiting or approved one whose hour has passed is done ("2"). */
	static String status(Reservation r) {
		boolean open = r.status.equals("0") || r.status.equals("1");
		return open && LocalDateTime.of(LocalDate.parse(r.date), LocalTime.parse(r.time)).isBefore(LocalDateTime.now()) ? "2" : r.status;
	}

	static final Map<String, String> STATUS_TEXT = Map.of("0", "Onay Bekliyor", "1", "Onaylandı", "2", "Tamamlandı", "3", "İptal Edildi");

	/** The answer's rows for one .php page, or null for a page that does not exist. */
	List<String[]> answer(String page, String[] p) {
		User u;
		switch (page) {
		case "get_start_data.php":
			return row("OK", records("city").stream().map(f -> f[1]).collect(Collectors.joining("[#]")));
		case "check_account_exist.php":
			return userByMail(p[1]) != null ? fail("Kayıtlı kullanıcı") : row("OK", "");
		case "new_account.php":
			// p[1] name, p[2] surname, p[3] mail, p[4] password of at least six characters, p[5]
			// phone, p[6] city, p[8] device.
			if (p[3].isBlank() || p[4].length() < 6) {
				return fail("Eksik bilgi");
			}
			if (userByMail(p[3]) != null) {
				return fail("Kayıtlı kullanıcı");
			}
			u = new User();
			// Users are never removed, so count+1 stays unique.
			u.id = String.valueOf(users.size() + 1);
			u.name = p[1];
			u.surname = p[2];
			u.mail = p[3].trim();
			u.pass = p[4];
			u.tel = p[5];
			u.city = p[6];
			u.device = p[8];
			u.date = now();
			users.add(u);
			u.notifications.add(setting("welcome_title") + "[#]" + setting("welcome_text") + "[#]" + now());
			return row("OK", "new", setting("welcome_text"), u.fields());
		case "login.php":
			u = userByMail(p[1]);
			// Exact comparison against the stored password.
			if (u == null || !u.pass.equals(p[2])) {
				return fail("E-posta adresiniz ya da şifreniz hatalı.");
			}
			return row("OK", "ok", "", u.fields());
		case "update_account.php":
			u = user(p[1]);
			if (u == null) {
				return fail("Kullanıcı bulunamadı.");
			}
			User other = userByMail(p[4]);
			// A mail used by another account is refused, while a user keeping their own mail
			// passes.
			if (other != null && other != u) {
				return fail("Bu e-posta adresi başka bir hesapta kayıtlı.");
			}
			u.name = p[2];
			u.surname = p[3];
			u.mail = p[4].trim();
			u.tel = p[5];
			u.city = p[6];
			return row("OK", "Bilgileriniz güncellendi.", "", u.fields());
		case "register_customer.php":
			if (p[1].isBlank()) {
				return fail("Kayıt kimliği eksik.");
			}
			// Map.put returns the previous value. A first registration returns null and gets a
			// notification; an identical repeat returns the same string and does not.
			if (!(p[1] + "[#]" + p[2]).equals(pushRegistrations.put(p[3], p[1] + "[#]" + p[2]))) {
				notify(p[2], "Bildirimler", "Bu cihaza bildirim gönderilecek.");
			}
			return row("OK", "");
		case "init_scr.php":
			// The user may be null, and initScreen handles that.
			return initScreen(user(p[1]));
		case "send_note.php":
			if (p[2].isBlank()) {
				return fail("Lütfen iletmek istediğiniz mesajı yazınız.");
			}
			notes.add(p[1] + "[#]" + p[2] + "[#]" + now());
			return row("OK", "Notunuz salonumuza iletildi, teşekkür ederiz.");
		case "get_about_us.php":
			return row(join(records("about"), 1, 2, 3, "img:4"));
		case "get_privacy_policy.php":
			return row(setting("policy_title"), setting("policy_html"));
		case "get_help.php":
			return row(setting("help_title"), setting("help_html"));
		case "get_contact.php":
			return row(setting("address"), setting("phone"), setting("mail"), setting("hours"));
		case "get_services_category.php": {
			List<String[]> categories = records("category");
			// The first category's services are sent along. With no categories, services("")
			// matches services whose category field is empty.
			String first = categories.isEmpty() ? "" : categories.get(0)[1];
			return row(join(categories, 1, 2, "img:3"), services(first));
		}
		case "get_services.php":
			return row(services(p[1]));
		case "get_salon.php":
			return row(join(records("salon"), 1, "img:2"));
		case "get_campaings_data_list.php":
			return row(join(records("campaign"), 1, 2, 3, "img:4", 5));
		case "get_collections.php": {
			List<String[]> rows = new ArrayList<>();
			for (String[] f : records("collection")) {
				List<String> images = new ArrayList<>();
				// A collection record is f[1] the title and f[2] onward image names.
				for (int i = 2; i < f.length; i++) {
					images.add(image(f[i]));
				}
				rows.add(new String[] { f[1], String.join("[#]", images) });
			}
			return rows;
		}
		case "get_logntimeliner_data.php": {
			String about = records("ltl").stream().filter(f -> f[1].equals("about")).map(f -> f[2]).findFirst().orElse("");
			String photos = records("ltl").stream().filter(f -> f[1].equals("photo")).map(f -> image(f[2])).collect(Collectors.joining("[#]"));
			return row(about, photos, join(records("video"), 1, 2), join(records("ltlmenu"), 1, 2, "img:3", 4));
		}
		case "get_branch_personal.php": {
			List<String[]> branches = records("branch");
			// p[1] is a 1-based branch number, and non-digits default to 1. Example: "2" picks
			// branches.get(1)[1]. An out-of-range number gives "", which matches only staff with
			// an empty branch field.
			int selection = p[1].matches("\\d+") ? Integer.parseInt(p[1]) : 1;
			String branch = selection >= 1 && selection <= branches.size() ? branches.get(selection - 1)[1] : "";
			List<String[]> staff = records("staff").stream().filter(f -> f[2].equals(branch)).collect(Collectors.toList());
			return row(join(staff, 1, 3, 4, "img:5"), join(branches, 1, 2));
		}
		case "get_reservation_hours.php":
			return row(hours(p[1], p[2]));
		case "send_reservation_request.php":
			return reserve(p);
		case "get_reservation_history_data_list.php": {
			List<String> list = new ArrayList<>();
			// Walks backwards so the newest reservations come first.
			for (int i = reservations.size() - 1; i >= 0; i--) {
				Reservation r = reservations.get(i);
				if (r.user.equals(p[1])) {
					String s = status(r);
					list.add(String.join("[#]", r.id, r.staffName, r.names, LocalDate.parse(r.date).format(DAY), r.time, r.added, s, STATUS_TEXT.get(s)));
				}
			}
			return row(String.join("[##]", list));
		}
		case "send_reservation_cancel_request.php": {
			Reservation r = reservations.stream().filter(x -> x.id.equals(p[1]) && x.user.equals(p[2])).findFirst().orElse(null);
			// Only the owner can cancel, and only while the status is "0" or "1" at this moment; a
			// reservation whose hour has passed reports "2" and is refused.
			if (r == null || !(status(r).equals("0") || status(r).equals("1"))) {
				return fail("Bu randevu iptal edilemez.");
			}
			r.status = "3";
			notify(p[2], "Randevu İptali", LocalDate.parse(r.date).format(DAY) + " " + r.time + " randevunuz iptal edildi.");
			return row("OK", "Randevunuz iptal edildi.");
		}
		case "get_treatments.php": {
			List<String[]> treats = records("treat");
			// The setting must be exactly "on".
			if (!setting("treatments").equals("on") || treats.isEmpty()) {
				return row("NOTREATMENT", "Şu anda ikram hizmetimiz bulunmamaktadır.");
			}
			return row(join(treats, 1, 2, "img:3", 4), "");
		}
		case "send_treatment.php": {
			String[] treat = record("treat", p[1]);
			if (treat == null || user(p[2]) == null || !setting("treatments").equals("on")) {
				return fail("İkram siparişiniz alınamadı.");
			}
			orders.add(p[2] + "[#]" + p[1] + "[#]" + now());
			notify(p[2], "İkram Siparişi", treat[2] + " siparişiniz alındı.");
			return row("OK", treat[2] + " siparişiniz alındı, birazdan getirilecek.");
		}
		case "get_pay_and_earn_money.php":
			u = user(p[1]);
			// An unknown user is shown 0 points.
			return row(setting("promo_html") + "<p>Puanınız: " + (u != null ? u.points : 0) + "</p>");
		case "get_points.php":
			u = user(p[1]);
			if (u == null) {
				return fail("Kullanıcı bulunamadı.");
			}
			return row(String.valueOf(u.points), "", "", setting("points_title"), setting("points_desc"), "Kazanılan hediye: " + u.gifts.size());
		case "check_scanned_qrcode.php":
			return scan(user(p[1]), p[2]);
		case "get_my_gifts.php":
			u = user(p[1]);
			return row(u == null ? "" : String.join("[##]", u.gifts));
		case "get_notifications.php": {
			u = user(p[1]);
			// A reversed copy, so the answer is newest-first while the stored list stays
			// oldest-first.
			List<String> list = new ArrayList<>(u == null ? List.of() : u.notifications);
			java.util.Collections.reverse(list);
			return row(String.join("[##]", list));
		}
		default:
			return null;
		}
	}

	/**
	 * An unknown user id is ignored; each entry is "title[#]text[#]stamp".
	 */
	void notify(String userId, String title, String text) {
		User u = user(userId);
		if (u != null) {
			u.notifications.add(title + "[#]" + text + "[#]" + now());
		}
	}

	/** The home screen: menu, phone, mail, mode, and the first-time steps for a user's first visit. */
	List<String[]> initScreen(User u) {
		String[] parts = new String[16];
		java.util.Arrays.fill(parts, "");
		boolean first = u != null && !u.firstShown;
		if (u != null) {
			u.firstShown = true;
		}
		if (first) {
			// The -1 limit keeps empty fields, and only the second field is turned into an image
			// URL.
			String[] selfad = setting("first_selfad").split("\\[#\\]", -1);
			if (selfad.length > 1) {
				selfad[1] = image(selfad[1]);
			}
			parts[7] = String.join("[#]", selfad);
			parts[2] = setting("first_survey").isEmpty() ? "" : HOST + "/SALON/mobil/" + setting("first_survey");
			parts[13] = setting("first_gift");
			parts[15] = setting("first_check");
		}
		parts[3] = setting("phone");
		parts[4] = setting("appointments");
		parts[8] = setting("mail");
		parts[10] = join(records("menu"), 1, 2, "img:3", 4, 5);
		return row(parts);
	}

	String services(String category) {
		// A service record's f[2] is its category, and columns 1, 3, 4, the image 5 and 6 are
		// sent.
		return join(records("service").stream().filter(f -> f[2].equals(category)).collect(Collectors.toList()), 1, 3, 4, "img:5", 6);
	}

	/** A staff member's hours on a day: "1" booked, "2" passed, "0" free. */
	String hours(String date, String staff) {
		List<String> list = new ArrayList<>();
		List<String[]> hours = records("hour");
		for (int i = 0; i < hours.size(); i++) {
			String time = hours.get(i)[1];
			list.add((i + 1) + "[#]" + time + "[#]" + hourStatus(date, staff, time));
		}
		return String.join("[##]", list);
	}

	String hourStatus(String date, String staff, String time) {
		// The past check comes first, so a booked hour that has passed reports "2".
		if (LocalDateTime.of(LocalDate.parse(date), LocalTime.parse(time)).isBefore(LocalDateTime.now())) {
			return "2";
		}
		// Only waiting or approved reservations block an hour, so cancelling frees it.
		boolean booked = reservations.stream().anyMatch(r -> r.staff.equals(staff) && r.date.equals(date) && r.time.equals(time)
				&& (status(r).equals("0") || status(r).equals("1")));
		return booked ? "1" : "0";
	}

	/**
	 * p[1] user, p[2] ISO date, p[3] staff id, p[5] services, p[6] names, p[7] time, p[8] message.
	 */
	List<String[]> reserve(String[] p) {
		String[] staff = record("staff", p[3]);
		if (user(p[1]) == null || staff == null || p[5].isBlank()) {
			return fail("Randevu bilgileri eksik.");
		}
		if (records("hour").stream().noneMatch(f -> f[1].equals(p[7]))) {
			return fail("Bu saat için randevu verilmemektedir.");
		}
		// The date is checked here because hourStatus parses it without catching.
		try {
			LocalDate.parse(p[2]);
		} catch (Exception e) {
			return fail("Geçersiz tarih.");
		}
		String status = hourStatus(p[2], p[3], p[7]);
		if (!status.equals("0")) {
			return fail(status.equals("1") ? "Bu saat doludur, lütfen başka bir saat seçiniz." : "Geçmiş bir saate randevu alınamaz.");
		}
		Reservation r = new Reservation();
		r.id = String.valueOf(reservations.size() + 1);
		r.user = p[1];
		r.date = p[2];
		r.staff = p[3];
		r.staffName = staff[3];
		r.services = p[5];
		r.names = p[6];
		r.time = p[7];
		r.message = p[8];
		r.added = now();
		r.status = "0";
		reservations.add(r);
		notify(p[1], "Randevu Talebi", LocalDate.parse(r.date).format(DAY) + " " + r.time + " için randevu talebiniz alındı.");
		return row("OK", "Randevu talebiniz alındı. Onaylandığında bildirim alacaksınız.");
	}

	/** A salon code earns its points once per user; reaching a gift's points gives that gift. */
	List<String[]> scan(User u, String code) {
		// A code record's f[2] is its points, and a gift record is f[1] id, f[2] name, f[3]
		// threshold.
		String[] c = data.stream().filter(f -> f[0].equals("code") && f[1].equals(code)).findFirst().orElse(null);
		if (u == null || c == null) {
			return fail("Geçersiz kod.");
		}
		if (!u.scanned.add(code)) {
			return fail("Bu kodu daha önce okuttunuz.");
		}
		int earned = Integer.parseInt(c[2]);
		u.points += earned;
		notify(u.id, "Puan", earned + " puan kazandınız.");
		// Every gift whose threshold is reached is given in one scan. Example: user 7 with 40
		// points scans a code worth 20, reaching 60; a gift g1 with threshold 50 adds "HDY-7-g1"
		// once.
		for (String[] g : records("gift")) {
			String giftCode = "HDY-" + u.id + "-" + g[1];
			if (u.points >= Integer.parseInt(g[3]) && u.gifts.stream().noneMatch(x -> x.split("\\[#\\]")[1].equals(giftCode))) {
				u.gifts.add(g[2] + "[#]" + giftCode + "[#]" + now());
				notify(u.id, "Hediye", g[2] + " kazandınız.");
			}
		}
		return row("OK", earned + " puan kazandınız. Toplam puanınız: " + u.points);
	}

	void vimeoConfig(HttpExchange ex, String id) throws IOException {
		String[] v = record("vimeo", id);
		if (v == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		// The vimeo record's title f[2] is inserted as is; the video and thumbnail URLs point to
		// HOST, where handle serves the shared .mp4 and a placeholder picture.
		String json = "{\"request\":{\"files\":{\"h264\":{\"sd\":{\"url\":\"" + HOST + "/SALON/media/vimeo_" + id + ".mp4\"}}}},"
				+ "\"video\":{\"title\":\"" + v[2] + "\",\"thumbs\":{\"960\":\"" + image("vimeo_" + id + ".jpg") + "\"}}}";
		send(ex, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
	}

	/** A plain placeholder picture: one colour, picked from the file's name. */
	static byte[] picture(String path) throws IOException {
		BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
		// The hue comes from the low 16 bits of the path's hash, so the same path always gets the
		// same colour in a 160x120 picture.
		Color color = Color.getHSBColor((path.hashCode() & 0xffff) / 65535f, 0.6f, 0.8f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", out);
		return out.toByteArray();
	}
}
