// Stand-in for the guide's web services, which can't be had here: a small HTTP server on
// 127.0.0.1 (port 8181, and port 80 for news.example) that answers the programs' requests
// from the data files under stubs/data. Every answer is computed from the request and the data.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class GuideServer {

	private final File data;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	/** The votes received, per POI and device: stars, title and text. */
	private final Map<String, String> votes = new ConcurrentHashMap<String, String>();

	public GuideServer(File data) {
		this.data = data;
	}

	/** The data folder: the system property stubs.data, else stubs/data beside the module. */
	public static File dataDir() {
		return new File(System.getProperty("stubs.data", "../stubs/data"));
	}

	public static void main(String[] args) throws IOException {
		new GuideServer(args.length > 0 ? new File(args[0]) : dataDir()).start();
	}

	public void start() throws IOException {
		for (int port : new int[] {8181, 80}) {
			HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			s.createContext("/", this::handle);
			s.start();
			servers.add(s);
		}
	}

	public void stop() {
		for (HttpServer s : servers) {
			s.stop(0);
		}
		servers.clear();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		try {
			switch (name) {
			case "osvjezeni.aspx":
				send(ex, 200, "text/plain", Integer.toString(changedPois(q).size()).getBytes(StandardCharsets.UTF_8));
				return;
			case "rssGuide.aspx":
			case "rssNavigo.aspx":
				send(ex, 200, "text/xml", poiFeed(q));
				return;
			case "deletefeed.php":
				send(ex, 200, "text/xml", deleteFeed(q));
				return;
			case "prognoza.aspx":
				send(ex, 200, "text/xml", forecast(q));
				return;
			case "tecaj.aspx":
				send(ex, 200, "text/xml", rates());
				return;
			case "promet.aspx":
				send(ex, 200, "text/xml", traffic(q));
				return;
			case "trajekti.aspx":
				send(ex, 200, "text/xml", ferries());
				return;
			case "feed":
				send(ex, 200, "text/xml", news(q));
				return;
			case "review.aspx":
				send(ex, 200, "text/plain", review(q).getBytes(StandardCharsets.UTF_8));
				return;
			case "json":
				send(ex, 200, "application/json", directions(q));
				return;
			case "getImage.aspx":
				byte[] jpeg = image(q.get("file"), Integer.parseInt(q.getOrDefault("width", "100")));
				if (jpeg == null) {
					send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, "image/jpeg", jpeg);
				}
				return;
			default:
				send(ex, 404, "text/plain", ("unknown: " + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
			}
		}
		return q;
	}

	/** A tab-separated data file as rows of column name to value. */
	List<Map<String, String>> table(String file) throws IOException {
		List<String> lines = Files.readAllLines(new File(data, file).toPath(), StandardCharsets.UTF_8);
		String[] head = lines.get(0).split("\t", -1);
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.isEmpty()) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			Map<String, String> row = new HashMap<String, String>();
			for (int i = 0; i < head.length; i++) {
				row.put(head[i], i < cells.length ? cells[i] : "");
			}
			rows.add(row);
		}
		return rows;
	}

	/** The client's date (zero-padded or not); an empty or unreadable one means the beginning. */
	static Date since(String datum) {
		try {
			return new SimpleDateFormat("yyyy-M-d H:m:s").parse(datum == null ? "" : datum.trim());
		} catch (ParseException e) {
			return new Date(0);
		}
	}

	private List<Map<String, String>> changedPois(Map<String, String> q) {
		Date after = since(q.get("datum"));
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		try {
			for (Map<String, String> r : table("pois.tsv")) {
				if (r.get("vodic").equals(q.get("vodic")) && since(r.get("changed")).after(after)
						&& (q.get("lang") == null || r.get("lang").equals(q.get("lang")))) {
					out.add(r);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out;
	}

	private static final String[] FIELDS = {"idPoi", "naziv", "kat", "podkat", "ocjena", "opis", "gpsX", "gpsY",
			"mustSee", "grad", "adresa", "postanskibroj", "drzava", "telefon", "telefon2", "fax", "URL", "email"};

	private byte[] poiFeed(Map<String, String> q) {
		StringBuilder sb = rss();
		for (Map<String, String> r : changedPois(q)) {
			sb.append("<item>");
			for (String f : FIELDS) {
				element(sb, f, r.get(f));
			}
			sb.append("<listaFotografija>");
			String[] photos = r.get("photos").trim().split(" +");
			for (int i = 0; i < photos.length && !photos[0].isEmpty(); i++) {
				element(sb, "slika" + (i + 1), photos[i]);
			}
			sb.append("</listaFotografija>");
			element(sb, "listaVideoLinkova", r.get("video"));
			element(sb, "datum", r.get("changed").substring(0, 16));
			sb.append("</item>\n");
		}
		return end(sb);
	}

	private byte[] deleteFeed(Map<String, String> q) throws IOException {
		Date after = since(q.get("datum"));
		StringBuilder sb = rss();
		for (Map<String, String> r : table("deleted.tsv")) {
			if (r.get("vodic").equals(q.get("vodic")) && since(r.get("deleted")).after(after)) {
				sb.append("<item>");
				element(sb, "idPoi", r.get("idPoi"));
				sb.append("</item>\n");
			}
		}
		return end(sb);
	}

	private static final long THREE_HOURS = 3 * 3600 * 1000L;

	/**
	 * The forecast of the data's place nearest to lat/lon, in met.no's attribute order: per entry
	 * an instant (temperature, wind, humidity, pressure) then the three hours up to it
	 * (precipitation, symbol). Entry n is n three-hour steps after the last step boundary (UTC).
	 */
	private byte[] forecast(Map<String, String> q) throws IOException {
		double lat = Double.parseDouble(q.get("lat").replace(',', '.'));
		double lon = Double.parseDouble(q.get("lon").replace(',', '.'));
		List<Map<String, String>> rows = table("weather.tsv");
		String place = null;
		double best = Double.MAX_VALUE;
		for (Map<String, String> r : rows) {
			double dLat = Double.parseDouble(r.get("lat")) - lat;
			double dLon = (Double.parseDouble(r.get("lon")) - lon) * Math.cos(Math.toRadians(lat));
			if (dLat * dLat + dLon * dLon < best) {
				best = dLat * dLat + dLon * dLon;
				place = r.get("place");
			}
		}
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		long now = System.currentTimeMillis() / THREE_HOURS * THREE_HOURS;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<weatherdata><product class=\"pointData\">\n");
		for (Map<String, String> r : rows) {
			if (!r.get("place").equals(place)) {
				continue;
			}
			long at = now + Integer.parseInt(r.get("step")) * THREE_HOURS;
			String to = utc.format(new Date(at));
			String location = "<location latitude=\"" + r.get("lat") + "\" longitude=\"" + r.get("lon") + "\">";
			// deg is always 0 here and only name carries the direction, whereas met.no gives the
			// actual angle in deg.
			sb.append("<time datatype=\"forecast\" from=\"").append(to).append("\" to=\"").append(to).append("\">")
					.append(location)
					.append("<temperature id=\"TTT\" unit=\"celsius\" value=\"").append(r.get("temperature")).append("\"/>")
					.append("<windDirection id=\"dd\" deg=\"0\" name=\"").append(r.get("windDirection")).append("\"/>")
					.append("<windSpeed id=\"ff\" mps=\"").append(r.get("windSpeed")).append("\"/>")
					.append("<humidity value=\"").append(r.get("humidity")).append("\" unit=\"percent\"/>")
					.append("<pressure id=\"pr\" unit=\"hPa\" value=\"").append(r.get("pressure")).append("\"/>")
					.append("</location></time>\n");
			sb.append("<time datatype=\"forecast\" from=\"").append(utc.format(new Date(at - THREE_HOURS)))
					.append("\" to=\"").append(to).append("\">").append(location)
					.append("<precipitation unit=\"mm\" value=\"").append(r.get("precipitation")).append("\"/>")
					.append("<symbol id=\"").append(r.get("symbol")).append("\"/>")
					.append("</location></time>\n");
		}
		return sb.append("</product></weatherdata>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The rates of the data file, dated today. */
	private byte[] rates() throws IOException {
		String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tecajna>\n");
		for (Map<String, String> r : table("rates.tsv")) {
			sb.append("<item>");
			for (String f : new String[] {"valuta", "jedinica", "kupovni", "srednji", "prodajni"}) {
				element(sb, f, r.get(f));
			}
			element(sb, "datum", today);
			sb.append("</item>\n");
		}
		return sb.append("</tecajna>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/** The traffic notes in the asked language: tip 1 roads, 2 border crossings, 3 ferries. */
	private byte[] traffic(Map<String, String> q) throws IOException {
		StringBuilder sb = rss();
		for (Map<String, String> r : table("traffic.tsv")) {
			if (r.get("lang").equals(q.get("lang"))) {
				sb.append("<item>");
				for (String f : new String[] {"tip", "title", "description"}) {
					element(sb, f, r.get(f));
				}
				sb.append("</item>\n");
			}
		}
		return end(sb);
	}

	/** One item per line (departure, destination): its departures as "days" AAA "time", joined by 111. */
	private byte[] ferries() throws IOException {
		Map<String, List<Map<String, String>>> lines = new LinkedHashMap<String, List<Map<String, String>>>();
		for (Map<String, String> r : table("ferries.tsv")) {
			lines.computeIfAbsent(r.get("polaziste") + "\t" + r.get("odrediste"), k -> new ArrayList<Map<String, String>>()).add(r);
		}
		StringBuilder sb = rss();
		for (List<Map<String, String>> line : lines.values()) {
			List<String> times = new ArrayList<String>();
			for (Map<String, String> r : line) {
				times.add(r.get("dani") + "AAA" + r.get("vrijeme"));
			}
			sb.append("<item>");
			element(sb, "polaziste", line.get(0).get("polaziste"));
			element(sb, "odrediste", line.get(0).get("odrediste"));
			element(sb, "vrijeme", String.join("111", times));
			element(sb, "napomena", line.get(0).get("napomena"));
			sb.append("</item>\n");
		}
		return end(sb);
	}

	/**
	 * The news of the asked language as RSS 2.0. Each picture is served by getImage.aspx at width
	 * 320, under a path whose last part is its name: the program names its file after that part.
	 */
	private byte[] news(Map<String, String> q) throws IOException {
		StringBuilder sb = rss().append("<title>News</title><link>http://news.example/</link><description>News of the guide's town</description>\n");
		for (Map<String, String> r : table("news.tsv")) {
			if (r.get("lang").equals(q.get("lang"))) {
				sb.append("<item><guid isPermaLink=\"false\">").append(r.get("guid")).append("</guid>");
				for (String f : new String[] {"title", "category", "link", "pubDate", "description"}) {
					element(sb, f, r.get(f));
				}
				element(sb, "comments", r.get("link") + "#comments");
				sb.append("<enclosure url=\"http://news.example/NavigoSystem/webservice/iPhone/getImage.aspx?width=320&amp;file=news/")
						.append(r.get("picture")).append("\" type=\"image/jpeg\"/></item>\n");
			}
		}
		return end(sb);
	}

	/** Records a device's vote for a POI of the data: OK, or a refusal when that device already voted for it. */
	private String review(Map<String, String> q) throws IOException {
		boolean known = false;
		for (Map<String, String> r : table("pois.tsv")) {
			known |= r.get("idPoi").equals(q.get("poi"));
		}
		if (!known) {
			return "NO_SUCH_POI";
		}
		String vote = Integer.parseInt(q.get("ocjena")) + "\t" + q.get("naslov") + "\t" + q.get("tekst");
		return votes.putIfAbsent(q.get("poi") + "\t" + q.get("udid"), vote) == null ? "OK" : "ALREADY_VOTED";
	}

	private static final double EARTH_KM = 6371;
	private static final double ROUTE_KMH = 50;
	private static final String[] HEADINGS = {"north", "northeast", "east", "southeast", "south", "southwest", "west", "northwest"};

	/**
	 * A route in the directions service's JSON, from origin=lat,lon to destination=lat,lon: two
	 * straight steps, to the great circle's midpoint and on to the end, each with its heading, its
	 * distance, its duration at ROUTE_KMH and its encoded polyline.
	 */
	private byte[] directions(Map<String, String> q) {
		String[] from = q.get("origin").split(","), to = q.get("destination").split(",");
		double[] a = {Math.toRadians(Double.parseDouble(from[0])), Math.toRadians(Double.parseDouble(from[1]))};
		double[] b = {Math.toRadians(Double.parseDouble(to[0])), Math.toRadians(Double.parseDouble(to[1]))};
		double angle = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin((b[0] - a[0]) / 2), 2)
				+ Math.cos(a[0]) * Math.cos(b[0]) * Math.pow(Math.sin((b[1] - a[1]) / 2), 2)));
		double[] mid = a;
		if (angle > 0) {
			// the point halfway along the great circle, from the two points' unit vectors
			double[] v = new double[3];
			for (double[] p : new double[][] {a, b}) {
				v[0] += Math.cos(p[0]) * Math.cos(p[1]);
				v[1] += Math.cos(p[0]) * Math.sin(p[1]);
				v[2] += Math.sin(p[0]);
			}
			mid = new double[] {Math.atan2(v[2], Math.hypot(v[0], v[1])), Math.atan2(v[1], v[0])};
		}
		// Only the status and the steps are sent. The Directions API also gives each route bounds
		// and an overview polyline, each leg its addresses, and each step its start and end
		// locations.
		StringBuilder sb = new StringBuilder("{\"status\": \"OK\", \"routes\": [{\"legs\": [{\"steps\": [\n");
		step(sb, "Head", a, mid, angle / 2);
		sb.append(",\n");
		step(sb, "Continue", mid, b, angle / 2);
		return sb.append("\n]}]}]}\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static void step(StringBuilder sb, String verb, double[] a, double[] b, double angle) {
		double bearing = Math.toDegrees(Math.atan2(Math.sin(b[1] - a[1]) * Math.cos(b[0]),
				Math.cos(a[0]) * Math.sin(b[0]) - Math.sin(a[0]) * Math.cos(b[0]) * Math.cos(b[1] - a[1])));
		double km = angle * EARTH_KM;
		long minutes = Math.max(1, Math.round(km / ROUTE_KMH * 60));
		StringBuilder line = new StringBuilder();
		long lat = Math.round(Math.toDegrees(a[0]) * 1E5), lon = Math.round(Math.toDegrees(a[1]) * 1E5);
		for (long v : new long[] {lat, lon, Math.round(Math.toDegrees(b[0]) * 1E5) - lat, Math.round(Math.toDegrees(b[1]) * 1E5) - lon}) {
			// the encoded-polyline form: the signed value shifted left, in 5-bit groups, low first
			for (v = v < 0 ? ~(v << 1) : v << 1; v >= 0x20; v >>= 5) {
				line.append((char) ((0x20 | (v & 0x1f)) + 63));
			}
			line.append((char) (v + 63));
		}
		// Distance and duration carry only their text; the Directions API also gives each a
		// numeric value, in metres and in seconds.
		sb.append("{\"html_instructions\": \"").append(verb).append(" <b>")
				.append(HEADINGS[(int) Math.round((bearing + 360) / 45) % 8]).append("</b>\", ")
				.append("\"distance\": {\"text\": \"")
				.append(km < 1 ? Math.round(km * 1000) + " m" : String.format(java.util.Locale.ROOT, "%.1f km", km)).append("\"}, ")
				.append("\"duration\": {\"text\": \"")
				.append(minutes < 60 ? minutes + (minutes == 1 ? " min" : " mins") : minutes / 60 + " h " + minutes % 60 + " mins").append("\"}, ")
				.append("\"polyline\": {\"points\": \"").append(line.toString().replace("\\", "\\\\")).append("\"}}");
	}

	/** An RSS 2.0 document's start, up to its channel's items. */
	private static StringBuilder rss() {
		return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>\n");
	}

	/** The document ended after its channel's items, as UTF-8. */
	private static byte[] end(StringBuilder sb) {
		return sb.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	static void element(StringBuilder sb, String name, String text) {
		sb.append('<').append(name).append('>')
				.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
				.append("</").append(name).append('>');
	}

	/**
	 * The picture under data/images named by the feed's path or its bare name, scaled to width. A
	 * name ending in _BIG.jpg asks for the large copy of the picture without that suffix.
	 */
	byte[] image(String file, int width) throws IOException {
		if (file == null) {
			return null;
		}
		String bare = file.substring(file.lastIndexOf('/') + 1).replaceFirst("(?i)_BIG\\.jpg$", ".jpg");
		File found = null;
		for (File f : new File(data, "images").listFiles()) {
			if (f.getName().equalsIgnoreCase(bare)) {
				found = f;
			}
		}
		if (found == null) {
			return null;
		}
		BufferedImage in = ImageIO.read(found);
		int height = Math.max(1, in.getHeight() * width / in.getWidth());
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		out.getGraphics().drawImage(in.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(out, "jpg", bytes);
		return bytes.toByteArray();
	}
}
