package portserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend server, which cannot be had: one HTTPS server on localhost that
 * answers the calls the app makes from its own data files (stubs/portserver/data, read relative to
 * the project root) and keeps its state (sessions, the users' ports, push tokens) in memory while
 * it runs. Calls: client update check, login (session cookie), catalog sync (partial and full),
 * the user's ports (get, add, remove) and push token register/deregister. Forecasts, sunrise and
 * sunset, thresholds status and storms are made from compact per-port and per-storm descriptions,
 * relative to the time of the request, so the data never goes stale.
 */
public class PortServer {

	public static final int DEFAULT_PORT = 18443;
	static final String DIR = "stubs/portserver/";
	private static final String COOKIE = "PORTSESSION";
	private static final long HOUR = 3600000L, DAY = 24 * HOUR;
	private static final Gson GSON = new Gson();

	private final HttpsServer server;
	/** Time the static catalog data (port list, ports, port thresholds) was loaded. */
	private final long startedAt = System.currentTimeMillis();
	private final JsonObject settings, catalog;
	private final JsonArray users;
	/** session cookie value -> lowercase username */
	private final Map<String, String> sessions = new ConcurrentHashMap<>();
	private final Map<String, List<String>> userPorts = new ConcurrentHashMap<>();
	/** device token -> lowercase username */
	private final Map<String, String> deviceTokens = new ConcurrentHashMap<>();
	/** device token -> the "interests" JSON it was last registered with */
	private final Map<String, String> deviceInterests = new ConcurrentHashMap<>();
	private volatile String requiredVersion, recommendedVersion;

	/** A refusal with its HTTP status and the "error" text the app reads. */
	private static final class Refused extends RuntimeException {
		final int code;

		Refused(int code, String error) {
			super(error);
			this.code = code;
		}
	}

	/** One catalog tag, as the app stores it in BITagModel. */
	private static final class Tag {
		final long id, parent, updated;
		final String name, desc, key, json;
		final int sort;

		Tag(long id, long parent, String name, String desc, String key, String json, long updated, int sort) {
			this.id = id;
			this.parent = parent;
			this.name = name;
			this.desc = desc;
			this.key = key;
			this.json = json;
			this.updated = updated;
			this.sort = sort;
		}

		JsonObject toJson() {
			JsonObject o = new JsonObject();
			o.addProperty("id", id);
			o.addProperty("parentTagId", parent);
			o.addProperty("name", name);
			o.addProperty("description", desc);
			if (key != null)
				o.addProperty("elementKey", key);
			o.addProperty("keyValues", json);
			o.addProperty("sortOrder", sort);
			o.addProperty("createdTimestamp", updated);
			o.addProperty("updatedTimestamp", updated);
			return o;
		}
	}

	public static PortServer start(int port) throws Exception {
		return new PortServer(port);
	}

	/** Runs the server on its own: optional argument, the port (default 18443). */
	public static void main(String[] args) throws Exception {
		PortServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("portserver listening on https://localhost:" + s.getPort() + "/");
	}

	private PortServer(int port) throws Exception {
		settings = read("settings.json").getAsJsonObject();
		catalog = read("catalog.json").getAsJsonObject();
		users = read("users.json").getAsJsonArray();
		requiredVersion = settings.get("requiredVersion").getAsString();
		recommendedVersion = settings.get("recommendedVersion").getAsString();
		for (JsonElement u : users)
			userPorts.put(str(u.getAsJsonObject(), "username").toLowerCase(Locale.US),
					new ArrayList<>(strings(u.getAsJsonObject().getAsJsonArray("ports"))));

		char[] password = "portserver".toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(DIR + "server.p12")) {
			keyStore.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "portserver");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void setRequiredVersion(String version) {
		requiredVersion = version;
	}

	public void setRecommendedVersion(String version) {
		recommendedVersion = version;
	}

	/** Forgets every session, so the next call that needs one is answered 401. */
	public void dropSessions() {
		sessions.clear();
	}

	public List<String> getUserPorts(String username) {
		List<String> ports = userPorts.get(username.toLowerCase(Locale.US));
		return ports == null ? Collections.<String>emptyList() : new ArrayList<>(ports);
	}

	/** The registered device tokens with their user's lowercase username. */
	public Map<String, String> getDeviceTokens() {
		return new HashMap<>(deviceTokens);
	}

	/** The "interests" JSON each device token was last registered with. */
	public Map<String, String> getDeviceInterests() {
		return new HashMap<>(deviceInterests);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int code = 200;
		JsonElement answer;
		try {
			String body = readBody(ex.getRequestBody());
			JsonObject req = body.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			if (path.matches(".*/business/\\d+/solution/\\d+/feature/\\d+/clientUpdate")) {
				answer = clientUpdate(req);
			} else if (path.endsWith("/login") || path.contains("/Login/AuthenticateWNI/")) {
				answer = login(ex, req);
			} else {
				String user = sessionUser(ex);
				if (user == null)
					throw new Refused(401, "badAuthentication");
				else if (path.endsWith("/catalog/sync") || path.endsWith("/catalog/partialSync"))
					answer = sync(user, req);
				else if (path.endsWith("/userPorts"))
					answer = portGroups(user);
				else if (path.endsWith("/userPorts/add") || path.endsWith("/userPorts/remove"))
					answer = changePorts(user, req, path.endsWith("/add"));
				else if (path.endsWith("/push/register") || path.endsWith("/push/deregister"))
					answer = pushToken(user, req, path.endsWith("/register"));
				else
					throw new Refused(404, "unknownService");
			}
		} catch (Refused r) {
			code = r.code;
			answer = error(r.getMessage());
		} catch (Exception e) {
			code = 400;
			answer = error(String.valueOf(e));
		}
		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(code, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/** Answers the required and recommended versions the posted app version is below, else "". */
	private JsonObject clientUpdate(JsonObject req) {
		String version = field(req, "appversion");
		JsonObject a = new JsonObject();
		a.addProperty("required", compareVersions(version, requiredVersion) < 0 ? requiredVersion : "");
		a.addProperty("recommended", compareVersions(version, recommendedVersion) < 0 ? recommendedVersion : "");
		a.addProperty("updatelink", str(settings, "updateLink"));
		return a;
	}

	/** Checks username, password and e-mail against the user list; sets the session cookie. */
	private JsonObject login(HttpExchange ex, JsonObject req) {
		for (JsonElement e : users) {
			JsonObject u = e.getAsJsonObject();
			if (str(u, "username").equalsIgnoreCase(field(req, "username")) && str(u, "password").equals(field(req, "password"))
					&& str(u, "email").equalsIgnoreCase(field(req, "email"))) {
				String session = UUID.randomUUID().toString();
				sessions.put(session, str(u, "username").toLowerCase(Locale.US));
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=/; Max-Age=86400; Secure; HttpOnly");
				JsonObject a = new JsonObject();
				a.addProperty("login", "ok");
				a.addProperty("userId", u.get("userId").getAsLong());
				a.addProperty("username", str(u, "username"));
				a.addProperty("name", str(u, "name"));
				a.addProperty("email", str(u, "email"));
				a.add("solutions", settings.get("solutions"));
				return a;
			}
		}
		throw new Refused(409, "badUserNameOrPassword");
	}

	private JsonObject portGroups(String user) {
		JsonArray groups = new JsonArray();
		groups.add(portGroup(user));
		JsonObject a = new JsonObject();
		a.add("myPortsGroups", groups);
		return a;
	}

	private JsonObject portGroup(String user) {
		JsonObject g = new JsonObject();
		g.addProperty("groupId", 1);
		g.addProperty("groupName", "myports");
		g.add("myPorts", GSON.toJsonTree(getUserPorts(user)));
		return g;
	}

	/** Adds or removes the posted "myPorts" codes and answers the resulting group. */
	private JsonObject changePorts(String user, JsonObject req, boolean add) {
		List<String> ports = userPorts.computeIfAbsent(user, k -> new ArrayList<>());
		synchronized (ports) {
			for (String code : strings(req.getAsJsonArray("myPorts"))) {
				if (add && !ports.contains(code))
					ports.add(code);
				else if (!add)
					ports.remove(code);
			}
		}
		return portGroup(user);
	}

	private JsonObject pushToken(String user, JsonObject req, boolean register) {
		String token = field(req, "deviceid");
		if (token.isEmpty())
			throw new Refused(400, "noDeviceId");
		if (register) {
			deviceTokens.put(token, user);
			deviceInterests.put(token, String.valueOf(req.get("interests")));
		} else
			deviceTokens.remove(token);
		JsonObject a = new JsonObject();
		a.addProperty("result", "ok");
		return a;
	}

	/**
	 * Answers the tags changed since the request's lastServerSyncDateAsLong (all for 0). With
	 * "partialSync" only each top-level tag and its sub-levels down to
	 * includedSubLevelsBelowTopLevelTags, changed since that tag's own timestamp.
	 */
	private JsonObject sync(String user, JsonObject req) {
		long now = System.currentTimeMillis();
		long since = req.has("lastServerSyncDateAsLong") ? req.get("lastServerSyncDateAsLong").getAsLong() : 0;
		List<Tag> tags = catalogTags(user, now);
		List<Tag> changed = new ArrayList<>();
		JsonElement partial = req.get("partialSync");
		if (partial == null || partial.isJsonNull()) {
			for (Tag t : tags)
				if (t.updated > since)
					changed.add(t);
		} else {
			JsonObject p = partial.getAsJsonObject();
			int levels = p.has("includedSubLevelsBelowTopLevelTags") ? p.get("includedSubLevelsBelowTopLevelTags").getAsInt() : Integer.MAX_VALUE;
			Map<Long, Tag> byId = new HashMap<>();
			Map<Long, List<Tag>> children = new HashMap<>();
			for (Tag t : tags) {
				byId.put(t.id, t);
				children.computeIfAbsent(t.parent, k -> new ArrayList<>()).add(t);
			}
			Set<Long> added = new HashSet<>();
			JsonArray tops = p.has("topLevelTagIds") ? p.getAsJsonArray("topLevelTagIds") : new JsonArray();
			for (JsonElement e : tops) {
				JsonObject top = e.getAsJsonObject();
				long topSince = top.has("timestamp") ? top.get("timestamp").getAsLong() : since;
				Tag topTag = byId.get(top.get("id").getAsLong());
				List<Tag> level = topTag == null ? Collections.<Tag>emptyList() : Collections.singletonList(topTag);
				for (int depth = 0; depth <= levels && !level.isEmpty(); depth++) {
					List<Tag> next = new ArrayList<>();
					for (Tag t : level) {
						if (t.updated > topSince && added.add(t.id))
							changed.add(t);
						next.addAll(children.getOrDefault(t.id, Collections.<Tag>emptyList()));
					}
					level = next;
				}
			}
		}
		JsonArray edited = new JsonArray();
		for (Tag t : changed)
			edited.add(t.toJson());
		JsonObject a = new JsonObject();
		a.add("edited", entities(edited));
		a.add("deleted", entities(new JsonArray()));
		a.addProperty("nextSyncDateAsLong", now);
		return a;
	}

	private static JsonObject entities(JsonArray tags) {
		JsonObject o = new JsonObject();
		o.add("tags", tags);
		o.add("items", new JsonArray());
		o.add("mediainfos", new JsonArray());
		return o;
	}

	/**
	 * The whole catalog for this user at this time. Ids: 1 port list, 2 storm list, 10+ storms;
	 * port i has base 100000*(i+1): +1..+3 forecast series, +4 sun, +1000*s+k steps of series s,
	 * +4000+k sun days, +50000+2*user its user's threshold tags.
	 */
	private List<Tag> catalogTags(String user, long now) {
		long issue = now / HOUR * HOUR;
		List<Tag> tags = new ArrayList<>();
		tags.add(new Tag(1, 0, "PORTAPP_PORT_LIST", "", "PORTAPP_PORT_LIST", "{}", startedAt, 0));
		tags.add(new Tag(2, 0, "PORTAPP_STORM_LIST", "", "PORTAPP_STORM_LIST", "{}", startedAt, 1));
		int userIndex = 0;
		while (userIndex < users.size() && !str(users.get(userIndex).getAsJsonObject(), "username").equalsIgnoreCase(user))
			userIndex++;
		JsonObject thresholds = catalog.getAsJsonObject("thresholds");
		JsonArray ports = catalog.getAsJsonArray("ports");
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		for (int i = 0; i < ports.size(); i++) {
			JsonObject p = ports.get(i).getAsJsonObject();
			String code = str(p, "code");
			long base = 100000L * (i + 1);
			JsonObject info = new JsonObject();
			info.addProperty("PortName", str(p, "name"));
			info.addProperty("Code", code);
			info.add("Lon", p.get("lon"));
			info.add("Lat", p.get("lat"));
			info.addProperty("Country", str(p, "country"));
			info.addProperty("TZ", str(p, "tz"));
			tags.add(new Tag(base, 1, code, str(p, "name"), code, info.toString(), startedAt, i));

			// Forecast series: 2, 5 and 7 days at 1, 3 and 6 hour steps, from one step before the issue
			// hour to a day past the series' length.
			int[] days = {2, 5, 7}, stepHours = {1, 3, 6};
			for (int s = 0; s < 3; s++) {
				String key = code + "_" + days[s] + "FCST";
				tags.add(new Tag(base + s + 1, base, key, "", key, "{}", issue, s));
				for (int k = 0, n = (days[s] + 1) * 24 / stepHours[s] + 1; k < n; k++) {
					String time = String.valueOf(issue + (k - 1) * stepHours[s] * HOUR);
					tags.add(new Tag(base + 1000 * (s + 1) + k, base + s + 1, time, time, null,
							forecast(p, Long.parseLong(time), issue).toString(), issue, k));
				}
			}

			// Sunrise and sunset for the port's local days, from yesterday to 8 days ahead.
			tags.add(new Tag(base + 4, base, code + "_SUN", "", code + "_SUN", "{}", issue, 3));
			TimeZone tz = TimeZone.getTimeZone(str(p, "tz"));
			dayFormat.setTimeZone(tz);
			Calendar day = Calendar.getInstance(tz, Locale.US);
			day.setTimeInMillis(now);
			day.set(Calendar.HOUR_OF_DAY, 12);
			day.add(Calendar.DATE, -1);
			for (int k = 0; k < 10; k++, day.add(Calendar.DATE, 1))
				tags.add(new Tag(base + 4000 + k, base + 4, dayFormat.format(day.getTime()), "", null, sun(p, day).toString(), issue, k));

			// The user's status for the port over the next 48 hours (desc = level 0, 1 or 2; the
			// worst values past caution), and the port's thresholds.
			JsonObject worst = new JsonObject();
			int level = 0;
			for (int h = 0; h <= 48; h++) {
				JsonObject f = forecast(p, issue + h * HOUR, issue);
				level = Math.max(level, exceeds(worst, "wind", num(f, "WNDSPD"), thresholds.getAsJsonObject("wind"), true));
				level = Math.max(level, exceeds(worst, "gust", num(f, "GUSTS"), thresholds.getAsJsonObject("gust"), true));
				level = Math.max(level, exceeds(worst, "wave", num(f, "SEWHGT"), thresholds.getAsJsonObject("sea"), true));
				level = Math.max(level, exceeds(worst, "swell", num(f, "SWLHGT"), thresholds.getAsJsonObject("swell"), true));
				level = Math.max(level, exceeds(worst, "visibility", num(f, "HVIS"), thresholds.getAsJsonObject("visibility"), false));
				level = Math.max(level, exceeds(worst, "ice", num(f, "ICE_risk_level"), null, true));
				level = Math.max(level, exceeds(worst, "typhn", num(f, "TYPHN_effect_level"), null, true));
				if (num(f, "WX") > 2000) {
					level = Math.max(level, num(f, "WX") == 2003 ? 2 : 1);
					worst.addProperty("dust", (int) Math.max(num(f, "WX"), num(worst, "dust")));
				}
			}
			String key = code + "_" + user + "_threshold";
			tags.add(new Tag(base + 50000 + 2 * userIndex, base, key, String.valueOf(level), key, worst.toString(), issue, 4));
			tags.add(new Tag(base + 50001 + 2 * userIndex, base, key + "_wni", "", key + "_wni", thresholds.toString(), startedAt, 5));
		}

		JsonArray storms = catalog.getAsJsonArray("storms");
		for (int j = 0; j < storms.size(); j++) {
			JsonObject s = storms.get(j).getAsJsonObject();
			JsonArray track = new JsonArray(), analysis = new JsonArray(), forecast = new JsonArray();
			// Track every 6 hours before the issue time, the analysis at it, forecasts every 12 hours.
			for (int k = -4; k <= 4; k++)
				(k < 0 ? track : k == 0 ? analysis : forecast).add(stormPoint(s, k * (k < 0 ? 6 : 12), issue));
			JsonObject m = new JsonObject();
			m.addProperty("tropName", str(s, "tropName"));
			m.addProperty("tropType", str(s, "tropType"));
			m.add("trackInfolist", wrap("trackInfo", track));
			m.add("analysisInfolist", wrap("analysisInfo", analysis));
			m.add("forecastInfolist", wrap("forecastInfo", forecast));
			tags.add(new Tag(10 + j, 2, str(s, "name"), String.valueOf(issue), "STORM_" + str(s, "tropName"), m.toString(), issue, j));
		}
		return tags;
	}

	/**
	 * One forecast step: the port's daily cycle plus its weather event, a bump that peaks
	 * event.at hours after the issue time.
	 */
	private static JsonObject forecast(JsonObject p, long time, long issue) {
		JsonObject ev = p.getAsJsonObject("event");
		double h = (time - issue) / (double) HOUR, phase = 2 * Math.PI * (time % DAY) / DAY;
		double e = Math.exp(-Math.pow((h - num(ev, "at")) / num(ev, "width"), 2));
		double wind = cycle(p, "wind", phase) + e * num(ev, "wind");
		int direction = (int) (360 + 200 + 70 * Math.sin(phase / 2 + h / 30)) % 360;
		JsonObject f = new JsonObject();
		f.addProperty("WX", (int) (e > 0.5 ? num(ev, "wx") : num(p, "wx")));
		f.addProperty("WNDDIR", point(direction));
		f.addProperty("WNDSPD", round(wind));
		f.addProperty("WNDSPD_50M", round(wind * 1.25));
		f.addProperty("GUSTS", round(wind * 1.4));
		f.addProperty("GUSTS_50M", round(wind * 1.6));
		f.addProperty("SEWHGT", round(cycle(p, "wave", phase) + e * num(ev, "wave")));
		f.addProperty("SWLHGT", round(cycle(p, "swell", phase) + e * num(ev, "swell")));
		f.addProperty("SEWDIR", point((direction + 15) % 360));
		f.addProperty("HVIS", Math.max(200, Math.round((num(p, "vis") + e * num(ev, "vis")) / 100) * 100));
		f.addProperty("WIND_CNFDNC", h < 48 ? 1 : h < 120 ? 2 : 3);
		f.addProperty("ICE_risk_level", (int) (e > 0.5 ? num(ev, "ice") : 0));
		f.addProperty("TYPHN_effect_level", (int) (e > 0.5 ? num(ev, "storm") : 0));
		return f;
	}

	/** The app's 16-point compass code of a direction in degrees: 1 = NNE ... 16 = N. */
	private static int point(int degrees) {
		int p = Math.round(degrees / 22.5f) % 16;
		return p == 0 ? 16 : p;
	}

	/** base + amplitude * sin, from the port's [base, amplitude] pair of that name. */
	private static double cycle(JsonObject p, String name, double phase) {
		JsonArray a = p.getAsJsonArray(name);
		return a.get(0).getAsDouble() + a.get(1).getAsDouble() * Math.sin(phase + name.length());
	}

	/**
	 * Level 2 at warning, 1 at caution, else 0 (levels given as the value when limits is null);
	 * keeps the worst value past caution in worst.
	 */
	private static int exceeds(JsonObject worst, String name, double value, JsonObject limits, boolean biggerIsWorse) {
		int level = limits == null ? (int) Math.min(value, 2)
				: biggerIsWorse ? (value >= num(limits, "warning") ? 2 : value >= num(limits, "caution") ? 1 : 0)
				: (value <= num(limits, "warning") ? 2 : value <= num(limits, "caution") ? 1 : 0);
		if (level > 0 && (!worst.has(name) || (biggerIsWorse ? value > num(worst, name) : value < num(worst, name))))
			worst.addProperty(name, value);
		return level;
	}

	/** Sunrise and sunset (UTC) for the local day of noon, by the sunrise equation. */
	private static JsonObject sun(JsonObject p, Calendar noon) {
		double lat = Math.toRadians(num(p, "lat")), lon = num(p, "lon");
		double jd = noon.getTimeInMillis() / (double) DAY + 2440587.5;
		double meanNoon = Math.round(jd - 2451545.0 + lon / 360) - lon / 360;
		double m = Math.toRadians((357.5291 + 0.98560028 * meanNoon) % 360);
		double l = Math.toRadians((Math.toDegrees(m) + 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 282.9372) % 360);
		double transit = 2451545.0 + meanNoon + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * l);
		double declination = Math.asin(Math.sin(l) * Math.sin(Math.toRadians(23.44)));
		double hourAngle = Math.toDegrees(Math.acos((Math.sin(Math.toRadians(-0.833)) - Math.sin(lat) * Math.sin(declination))
				/ (Math.cos(lat) * Math.cos(declination))));
		JsonObject validDate = new JsonObject();
		validDate.addProperty("year", String.valueOf(noon.get(Calendar.YEAR)));
		validDate.addProperty("mon", String.valueOf(noon.get(Calendar.MONTH) + 1));
		validDate.addProperty("day", String.valueOf(noon.get(Calendar.DAY_OF_MONTH)));
		JsonObject o = new JsonObject();
		o.add("valid_date", validDate);
		o.add("SUNRSE", utcTime(transit - hourAngle / 360));
		o.add("SUNSET", utcTime(transit + hourAngle / 360));
		return o;
	}

	private static JsonObject utcTime(double julianDay) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.US);
		c.setTimeInMillis(Math.round((julianDay - 2440587.5) * DAY));
		JsonObject o = new JsonObject();
		int[] fields = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
		String[] names = {"year", "mon", "day", "hour", "min", "sec"};
		for (int i = 0; i < fields.length; i++)
			o.addProperty(names[i], String.valueOf(c.get(fields[i]) + (i == 1 ? 1 : 0)));
		return o;
	}

	/** The storm's position and strength h hours from the issue time, moving along its heading. */
	private static JsonObject stormPoint(JsonObject s, int h, long issue) {
		double heading = num(s, "heading") + h / 4.0, distance = num(s, "speed") * h / 60.0;
		double lat = num(s, "lat") + distance * Math.cos(Math.toRadians(heading));
		double lon = num(s, "lon") + distance * Math.sin(Math.toRadians(heading)) / Math.cos(Math.toRadians(num(s, "lat")));
		double wind = Math.max(20, num(s, "wind") + (h < 0 ? h * 0.8 : -h * 0.2));
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		JsonObject o = new JsonObject();
		o.addProperty("class", str(s, "tropType"));
		o.addProperty("validTime", utc.format(issue + h * HOUR));
		o.addProperty("windspeed_10min_max", Math.round(wind));
		o.addProperty("gusts", Math.round(wind * num(s, "gusts") / num(s, "wind")));
		o.addProperty("pressure", Math.round(num(s, "pressure") + (num(s, "wind") - wind) * 0.8));
		o.addProperty("tropSpeed", num(s, "speed"));
		o.addProperty("tropHeading", Math.round(heading));
		o.add("galeForceWindArea", windArea(num(s, "gale")));
		o.add("stormForceWindArea", windArea(num(s, "storm")));
		JsonObject point = new JsonObject();
		point.addProperty("lat", round(lat));
		point.addProperty("lon", round(lon));
		o.add("point", point);
		return o;
	}

	/** Four quadrant radii "radius:angle", a little larger to the north-east. */
	private static JsonObject windArea(double radius) {
		JsonObject o = new JsonObject();
		double[] scale = {1, 0.85, 0.7, 0.85};
		for (int q = 0; q < 4; q++)
			o.addProperty("radii_" + (q + 1), Math.round(radius * scale[q]) + ":" + (q * 90));
		return o;
	}

	private static JsonObject wrap(String name, JsonArray list) {
		JsonObject o = new JsonObject();
		o.add(name, list);
		return o;
	}

	private static JsonObject error(String error) {
		JsonObject o = new JsonObject();
		o.addProperty("error", error);
		return o;
	}

	/** The user of a valid session cookie, or null. */
	private String sessionUser(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", Collections.<String>emptyList()))
			for (String cookie : header.split(";\\s*"))
				if (cookie.startsWith(COOKIE + "=") && sessions.containsKey(cookie.substring(COOKIE.length() + 1)))
					return sessions.get(cookie.substring(COOKIE.length() + 1));
		return null;
	}

	/** A posted value by name, whatever its case or separators ("appVersion", "app_version"). */
	private static String field(JsonObject o, String name) {
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			if (e.getKey().replaceAll("[^A-Za-z]", "").equalsIgnoreCase(name) && e.getValue().isJsonPrimitive())
				return e.getValue().getAsString();
		return "";
	}

	/** Compares dotted versions by their numbers: "1.1.32" is below "1.2". */
	static int compareVersions(String a, String b) {
		String[] x = a.replaceFirst("^\\D+", "").split("\\D+"), y = b.replaceFirst("^\\D+", "").split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
			long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (p != q)
				return Long.compare(p, q);
		}
		return 0;
	}

	private static String str(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsString() : "";
	}

	private static double num(JsonObject o, String name) {
		return o.has(name) ? o.get(name).getAsDouble() : 0;
	}

	private static double round(double value) {
		return Math.round(value * 10) / 10.0;
	}

	private static List<String> strings(JsonArray array) {
		List<String> list = new ArrayList<>();
		if (array != null)
			for (JsonElement e : array)
				list.add(e.getAsString());
		return list;
	}

	private static JsonElement read(String name) throws IOException {
		try (Reader r = new InputStreamReader(new FileInputStream(DIR + "data/" + name), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r);
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
