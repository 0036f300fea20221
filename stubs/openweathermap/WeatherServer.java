// Stand-in for the OpenWeatherMap API (api.openweathermap.org/data/2.5/weather and /forecast):
// a loopback HTTP server that finds the city `q` in the app's all_worlds.db (CityList), computes
// sunrise and sunset for its coordinates, and derives every reading from the coordinates and time.
package openweathermap;

import com.luckycatlabs.sunrisesunset.SunriseSunsetCalculator;
import com.luckycatlabs.sunrisesunset.dto.Location;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;

public final class WeatherServer {
    private static final DateTimeFormatter DT_TXT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    private final ServerSocket http;
    private final String dbPath;

    private static final class City {
        String name, country;
        double lat, lon;
        TimeZone zone;
    }

    private WeatherServer(ServerSocket http, String dbPath) { this.http = http; this.dbPath = dbPath; }

    public static WeatherServer start(int port, String dbPath) throws IOException {
        WeatherServer s = new WeatherServer(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), dbPath);
        daemon(() -> {
            while (!s.http.isClosed()) {
                try {
                    Socket client = s.http.accept();
                    daemon(() -> s.serve(client)).start();
                } catch (IOException closed) { /* stop() closed the socket */ }
            }
        }).start();
        return s;
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "weather-stub");
        t.setDaemon(true);
        return t;
    }

    public int port() { return http.getLocalPort(); }
    public String baseUrl() { return "http://127.0.0.1:" + port() + "/data/2.5/"; }
    public void stop() throws IOException { http.close(); }

    public static void main(String[] args) throws IOException {
        System.out.println(start(Integer.parseInt(args[0]), args[1]).baseUrl());
        new Scanner(System.in).hasNextLine(); // serves until stdin closes
    }

    /**
     * One request a connection. The request target is all between the method and the last " HTTP/",
     * read as UTF-8: a client may send a space or a non-ASCII letter in `q` unencoded.
     */
    private void serve(Socket client) {
        try (Socket c = client; InputStream in = new BufferedInputStream(c.getInputStream()); OutputStream out = c.getOutputStream()) {
            String line = readLine(in);
            while (!readLine(in).isEmpty()) { } // the headers: none is read
            int from = line.indexOf(' ') + 1, to = line.lastIndexOf(" HTTP/");
            String target = to > from ? line.substring(from, to) : line.substring(from);
            int mark = target.indexOf('?');
            String path = mark < 0 ? target : target.substring(0, mark);
            boolean forecast = path.startsWith("/data/2.5/forecast");
            if (forecast || path.startsWith("/data/2.5/weather")) {
                handle(mark < 0 ? null : target.substring(mark + 1), forecast, out);
            } else {
                respond(out, 404, "{\"cod\":\"404\",\"message\":\"not found\"}");
            }
        } catch (IOException | RuntimeException e) { /* the connection is dropped, as a failed server would */ }
    }

    private static void respond(OutputStream out, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String status = code == 200 ? "OK" : code == 401 ? "Unauthorized" : code == 404 ? "Not Found" : "Internal Server Error";
        out.write(("HTTP/1.1 " + code + " " + status + "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) break;
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private void handle(String raw, boolean forecast, OutputStream out) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        int code = 200;
        String body;
        try {
            City c;
            // Any non-blank appid is accepted in this stub, whereas the real API checks the key
            // and answers with this 401 for one it does not know.
            if (q.getOrDefault("appid", "").isBlank()) {
                code = 401;
                body = "{\"cod\":401,\"message\":\"Invalid API key. Please see https://openweathermap.org/faq#error401 for more info.\"}";
            } else if ((c = find(q.get("q"))) == null) {
                code = 404;
                body = "{\"cod\":\"404\",\"message\":\"city not found\"}";
            } else {
                // The units and lang parameters are ignored here, so temperatures are always in
                // Kelvin and descriptions in English; the real API converts for units=metric or
                // imperial and translates for lang.
                body = forecast ? forecast(c) : weather(c);
            }
        } catch (Exception e) {
            code = 500;
            body = "{\"cod\":500,\"message\":\"" + esc("" + e) + "\"}";
        }
        respond(out, code, body);
    }

    private City find(String name) throws Exception {
        if (name == null || name.isBlank()) return null;
        Properties ro = new Properties();
        ro.setProperty("open_mode", "1"); // read-only, never creates the file
        // The driver is used directly: DriverManager skips drivers from another class loader.
        try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + dbPath, ro);
             PreparedStatement st = db.prepareStatement("SELECT CityName, CityLat, CityLong, CountryName, TimeZone"
                     + " FROM CityList WHERE lower(replace(trim(CityName), '-', ' ')) = lower(replace(?, '-', ' ')) ORDER BY Id LIMIT 1")) {
            st.setString(1, name.trim());
            ResultSet r = st.executeQuery(); // closed with st
            if (!r.next()) return null;
            City c = new City();
            c.name = r.getString(1);
            c.lat = Double.parseDouble(r.getString(2).trim());
            c.lon = Double.parseDouble(r.getString(3).trim());
            c.country = "" + r.getString(4); // the name: the app reads no sys.country
            c.zone = TimeZone.getTimeZone(("" + r.getString(5)).trim());
            return c;
        }
    }

    private String weather(City c) {
        long now = Instant.now().getEpochSecond();
        long[] sun = sun(c, now);
        // This body has fewer members than the real current-weather answer, which also carries
        // timezone, visibility, clouds and id, among others.
        return "{\"coord\":" + coord(c) + "," + reading(c, now) + ",\"dt\":" + now
                + ",\"sys\":{\"country\":\"" + esc(c.country) + "\",\"sunrise\":" + sun[0] + ",\"sunset\":" + sun[1]
                + "},\"name\":\"" + esc(c.name) + "\",\"cod\":200}";
    }

    private String forecast(City c) {
        long now = Instant.now().getEpochSecond(), first = now - Math.floorMod(now, 10800);
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            long t = first + i * 10800L;
            list.append(i == 0 ? "" : ",").append("{\"dt\":").append(t).append(',').append(reading(c, t))
                .append(",\"dt_txt\":\"").append(DT_TXT.format(Instant.ofEpochSecond(t))).append("\"}");
        }
        long[] sun = sun(c, now);
        return "{\"cod\":\"200\",\"cnt\":40,\"list\":[" + list + "],\"city\":{\"name\":\"" + esc(c.name) + "\",\"coord\":" + coord(c)
                + ",\"timezone\":" + c.zone.getOffset(now * 1000) / 1000
                + ",\"sunrise\":" + sun[0] + ",\"sunset\":" + sun[1] + "}}";
    }

    /**
     * The "weather", "main" and "wind" members for city c in the hour holding unix time t: warmer near
     * the equator, in the local summer and mid-afternoon; the rest from a hash of (lat, lon, hour).
     */
    private String reading(City c, long t) {
        ZonedDateTime local = Instant.ofEpochSecond(t).atZone(c.zone.toZoneId());
        double lat = Math.abs(c.lat), summer = Math.signum(c.lat) * Math.cos(2 * Math.PI * (local.getDayOfYear() - 196) / 365.25);
        Random h = new Random(Objects.hash(c.lat, c.lon, t / 3600));
        double celsius = 28 - 0.45 * lat + 0.2 * lat * summer + 4 * Math.cos(2 * Math.PI * (local.getHour() - 15) / 24) + 3 * h.nextDouble() - 1.5;
        double temp = 273.15 + celsius, min = temp - 0.5 - 2 * h.nextDouble(), max = temp + 0.5 + 2 * h.nextDouble();
        int humidity = 30 + h.nextInt(66), pressure = 998 + h.nextInt(31), deg = h.nextInt(360);
        double wind = 0.5 + 11.5 * h.nextDouble(), sky = h.nextDouble();
        String[] w = (sky < 0.3 ? "800,Clear,clear sky,01" : sky < 0.48 ? "801,Clouds,few clouds,02"
                : sky < 0.62 ? "802,Clouds,scattered clouds,03" : sky < 0.75 ? "804,Clouds,overcast clouds,04"
                : celsius <= 0 && sky < 0.95 ? "600,Snow,light snow,13" : sky < 0.85 ? "500,Rain,light rain,10"
                : sky < 0.91 ? "521,Rain,shower rain,09" : sky < 0.95 ? "211,Thunderstorm,thunderstorm,11" : "701,Mist,mist,50").split(",");
        long[] sun = sun(c, t);
        String icon = w[3] + (t >= sun[0] && t < sun[1] ? "d" : "n");
        return String.format(Locale.ROOT, "\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s\"}],"
                + "\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"pressure\":%d,\"humidity\":%d},"
                + "\"wind\":{\"speed\":%.2f,\"deg\":%d}", w[0], w[1], w[2], icon, temp, min, max, pressure, humidity, wind, deg);
    }

    /** Sunrise and sunset (unix seconds) on c's local date at t; a polar day spans the date, a polar night has none. */
    private static long[] sun(City c, long t) {
        Calendar day = Calendar.getInstance(c.zone);
        day.setTimeInMillis(t * 1000);
        SunriseSunsetCalculator calc = new SunriseSunsetCalculator(new Location(c.lat, c.lon), c.zone);
        Calendar rise = calc.getOfficialSunriseCalendarForDate(day), set = calc.getOfficialSunsetCalendarForDate(day);
        if (rise != null && set != null) return new long[] {rise.getTimeInMillis() / 1000, set.getTimeInMillis() / 1000};
        ZonedDateTime midnight = Instant.ofEpochSecond(t).atZone(c.zone.toZoneId()).truncatedTo(java.time.temporal.ChronoUnit.DAYS);
        long start = midnight.toEpochSecond();
        boolean polarDay = c.lat * Math.cos(2 * Math.PI * (midnight.getDayOfYear() - 172) / 365.25) > 0;
        return polarDay ? new long[] {start, start + 86399} : new long[] {start, start};
    }

    private static String coord(City c) {
        return String.format(Locale.ROOT, "{\"lon\":%.4f,\"lat\":%.4f}", c.lon, c.lat);
    }

    private static String esc(String s) { return s.replace("\\", "\\\\").replace("\"", "\\\""); }
}
