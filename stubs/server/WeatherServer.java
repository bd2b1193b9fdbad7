// Stand-in for the weather server, written for this project (JDK only).
// Run: java stubs/server/WeatherServer.java [port]    (default port 8765, listens on 127.0.0.1 only)
// Reads cities.txt beside this file. GET /weather?city=<name> answers JSON with today's figures
// and the next 5 days; any other path answers a plain HTML page naming the path.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeatherServer {
    static final List<String> SKY = Arrays.asList("晴", "多云", "阴", "小雨", "多云");
    static final Map<String, String[]> CITIES = new HashMap<>();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        Path me = Paths.get(WeatherServer.class.getProtectionDomain().getCodeSource()
                .getLocation().toURI());
        Path data = Files.isDirectory(me) ? me.resolve("cities.txt") : me.resolveSibling("cities.txt");
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(",");
            if (f.length == 9 && !line.startsWith("#")) CITIES.put(f[0], f);
        }
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", WeatherServer::handle);
        server.start();
        System.out.println("WeatherServer on http://127.0.0.1:" + port + " with " + CITIES.size() + " cities");
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (!path.equals("/weather")) {
            String p = html(path);
            send(ex, 200, "text/html", "<!DOCTYPE html><meta charset=\"utf-8\"><title>" + p
                    + "</title><h1>" + p + "</h1><p>Page for " + p + "</p>");
            return;
        }
        String city = "";
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (!pair.startsWith("city=")) continue;
            try {
                city = URLDecoder.decode(pair.substring(5), "UTF-8");
            } catch (IllegalArgumentException e) {
                city = pair.substring(5);
            }
        }
        String[] c = CITIES.get(city);
        if (c == null) {
            send(ex, 404, "application/json", "{\"error\":\"unknown city: " + json(city) + "\"}");
            return;
        }
        StringBuilder days = new StringBuilder();
        int seed = Integer.parseInt(c[1]) % 7;
        for (int k = 1; k <= 5; k++) {
            int shift = (seed + 3 * k) % 5 - 2;
            double high = Double.parseDouble(c[4]) + shift;
            double low = Double.parseDouble(c[5]) + shift - k % 2;
            String sky = SKY.get((Math.max(0, SKY.indexOf(c[2])) + k) % SKY.size());
            days.append(k > 1 ? "," : "").append("{\"date\":\"").append(LocalDate.now().plusDays(k))
                    .append("\",\"description\":\"").append(sky)
                    .append("\",\"tempHigh\":\"").append(deg("高温", high))
                    .append("\",\"tempLow\":\"").append(deg("低温", low)).append("\"}");
        }
        send(ex, 200, "application/json", "{\"city\":\"" + json(c[0])
                + "\",\"description\":\"" + json(c[2])
                + "\",\"temperature\":\"" + c[3] + "℃"
                + "\",\"tempHigh\":\"" + deg("高温", Double.parseDouble(c[4]))
                + "\",\"tempLow\":\"" + deg("低温", Double.parseDouble(c[5]))
                + "\",\"windDirection\":\"" + json(c[6])
                + "\",\"windLevel\":\"" + c[7] + "级"
                + "\",\"humidity\":\"" + c[8] + "%\",\"days\":[" + days + "]}");
    }

    static String deg(String label, double v) {
        return String.format(Locale.ROOT, "%s %.1f℃", label, v);
    }

    static String json(String s) {
        StringBuilder b = new StringBuilder();
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') b.append('\\').append(ch);
            else if (ch < 0x20) b.append(String.format("\\u%04x", (int) ch));
            else b.append(ch);
        }
        return b.toString();
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
