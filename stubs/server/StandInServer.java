package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the car-sharing app's backend (the app's API hosts and their wap pages) and for
 * the AMap web services it and the AMap stand-in ask (input tips, POI search around a point and
 * by keyword). A plain HTTP server on the loopback address: any Host, routing on the path after
 * an optional leading "/api". API answers come from Backend over the in-memory State, which is
 * seeded from stubs/server/seed.json (or the file named by -Dstandin.seed). Also serves small
 * HTML pages for the wap links, PNG images for image URLs and a package for the update download.
 *
 * By hand: java -cp target/classes:GSON_JAR server.StandInServer 0  (prints the bound port).
 * In tests: StandInServer server = StandInServer.start(0); server.baseUrl(); server.state();
 * server.stop().
 */
public class StandInServer {

    private final HttpServer http;
    private final State state;
    private final Backend backend;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        try {
            state = new State(State.loadSeed(), base);
        } catch (java.text.ParseException e) {
            throw new IOException("bad time in the seed file: " + e.getMessage(), e);
        }
        backend = new Backend(state);
        http.createContext("/", this::exchange);
    }

    /** Starts a server on the loopback address; port 0 picks a free one. */
    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** For example http://127.0.0.1:40123 ; API paths may go with or without "/api". */
    public String baseUrl() {
        return state.baseUrl;
    }

    /** What the server holds now. Synchronize on it while reading from another thread. */
    public State state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server listening on " + server.baseUrl() + " (port " + server.port() + ")");
    }

    // ------------------------------------------------------------------ HTTP

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Backend.Request r = parse(ex);
            if (backend.handles(r.path)) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(backend.handle(r)).getBytes(StandardCharsets.UTF_8));
            } else if (r.path.equals("/v3/assistant/inputtips")) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(inputTips(r)).getBytes(StandardCharsets.UTF_8));
            } else if (r.path.equals("/v3/place/around") || r.path.equals("/v3/place/text")) {
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(placeSearch(r)).getBytes(StandardCharsets.UTF_8));
            } else if (r.path.startsWith("/img/")) {
                byte[] upload;
                synchronized (state) {
                    upload = state.uploads.get(r.path);
                }
                send(ex, 200, "image/png", upload != null ? upload : png(r.path));
            } else if (r.path.startsWith("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive", apk(r.path));
            } else if (r.path.startsWith("/wap/") || r.path.startsWith("/mobile/")) {
                send(ex, 200, "text/html; charset=utf-8", page(r.path).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain; charset=utf-8", ("No such path: " + r.path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static Backend.Request parse(HttpExchange ex) throws IOException {
        Backend.Request r = new Backend.Request();
        String path = ex.getRequestURI().getPath();
        if (path.equals("/api") || path.startsWith("/api/")) path = path.substring(4);
        r.path = path.isEmpty() ? "/" : path;
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (h.getValue().isEmpty()) continue;
            // Header bytes arrive as ISO-8859-1 chars; the app writes them as UTF-8.
            String value = new String(h.getValue().get(0).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            r.headers.put(h.getKey().toLowerCase(Locale.ROOT), value);
        }
        formFields(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, r);
        byte[] body = readAll(ex.getRequestBody());
        String type = r.header("Content-Type");
        Charset charset = charset(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            multipart(body, type, charset, r);
        } else if (body.length > 0) {
            formFields(new String(body, StandardCharsets.ISO_8859_1), charset, r);
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Charset charset(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("charset=")) {
                try {
                    return Charset.forName(p.substring(8).replace("\"", "").trim());
                } catch (RuntimeException e) {
                    break;
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    /** name=value&... with percent escapes in the given charset. */
    private static void formFields(String raw, Charset charset, Backend.Request r) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            r.params.put(URLDecoder.decode(name, charset.name()), URLDecoder.decode(value, charset.name()));
        }
    }

    /** multipart/form-data: text parts become fields, file parts keep their bytes. */
    private static void multipart(byte[] body, String contentType, Charset charset, Backend.Request r) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start = skipLineEnd(body, start);
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next;
            if (contentEnd >= 2 && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') contentEnd -= 2;
            byte[] content = java.util.Arrays.copyOfRange(body, contentStart, Math.max(contentStart, contentEnd));
            String name = dispositionValue(headers, "name");
            String fileName = dispositionValue(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    r.files.put(name, content);
                    r.params.put(name + ".filename", fileName);
                } else {
                    r.params.put(name, new String(content, charset));
                }
            }
            pos = next;
        }
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r') i++;
        if (i < b.length && b[i] == '\n') i++;
        return i;
    }

    private static String dispositionValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
            for (String part : line.split(";")) {
                String p = part.trim();
                if (p.startsWith(key + "=")) return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    // ------------------------------------------------------------------ AMap web services

    /** The stations and the seeded places, as searchable places. */
    private List<State.Place> places() {
        List<State.Place> list = new ArrayList<>();
        for (State.Station st : state.stations.values()) {
            State.Place p = new State.Place();
            p.id = "STATION" + st.rentalStationID;
            p.name = st.name;
            p.address = st.street;
            p.latitude = st.latitude;
            p.longitude = st.longitude;
            p.type = "Car rental station";
            p.typecode = "010900";
            p.adname = st.district;
            p.adcode = state.config.city.adcode;
            list.add(p);
        }
        list.addAll(state.config.places);
        return list;
    }

    /** Every keyword ("|" separates alternatives) is looked for in the name, address and type. */
    private static boolean matches(State.Place p, String keywords) {
        if (keywords.isEmpty()) return true;
        String text = (p.name + " " + p.address + " " + p.type + " " + p.adname).toLowerCase(Locale.ROOT);
        for (String k : keywords.toLowerCase(Locale.ROOT).split("\\|")) {
            if (!k.trim().isEmpty() && text.contains(k.trim())) return true;
        }
        return false;
    }

    private static double[] lngLat(String location) {
        try {
            String[] parts = location.split(",");
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String location(State.Place p) {
        return String.format(Locale.ROOT, "%.6f,%.6f", p.longitude, p.latitude);
    }

    /**
     * /v3/assistant/inputtips?keywords=&location=lng,lat&city= in AMap's format. Empty values are
     * sent as [] the way AMap does, which is what the app's tips parsing expects.
     */
    private JsonObject inputTips(Backend.Request r) {
        String keywords = r.param("keywords");
        final double[] near = lngLat(r.param("location"));
        List<State.Place> found = new ArrayList<>();
        synchronized (state) {
            if (!keywords.isEmpty()) {
                for (State.Place p : places()) if (matches(p, keywords)) found.add(p);
            }
        }
        if (near != null) {
            Collections.sort(found, (a, b) -> Double.compare(Billing.meters(near[1], near[0], a.latitude, a.longitude),
                    Billing.meters(near[1], near[0], b.latitude, b.longitude)));
        }
        JsonArray tips = new JsonArray();
        for (State.Place p : found) {
            JsonObject t = new JsonObject();
            t.addProperty("id", p.id);
            t.addProperty("name", p.name);
            t.addProperty("district", state.config.city.name + " " + p.adname);
            t.addProperty("adcode", p.adcode);
            t.addProperty("location", location(p));
            if (p.address.isEmpty()) t.add("address", new JsonArray());
            else t.addProperty("address", p.address);
            if (p.typecode.isEmpty()) t.add("typecode", new JsonArray());
            else t.addProperty("typecode", p.typecode);
            tips.add(t);
        }
        JsonObject o = amapOk(found.size());
        o.add("tips", tips);
        return o;
    }

    /**
     * /v3/place/around?keywords=&location=lng,lat&radius=&page=&offset= (nearest first) and
     * /v3/place/text?keywords=&city=&page=&offset=.
     */
    private JsonObject placeSearch(Backend.Request r) {
        boolean around = r.path.endsWith("/around");
        String keywords = r.param("keywords");
        double[] center = lngLat(r.param("location"));
        if (around && center == null) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "0");
            o.addProperty("info", "INVALID_PARAMS");
            o.addProperty("infocode", "20000");
            return o;
        }
        double radius = Backend.number(r.param("radius"), 3000);
        int offset = Math.max(1, (int) Backend.number(r.param("offset"), 20));
        int page = Math.max(1, (int) Backend.number(r.param("page"), 1));
        List<State.Place> found = new ArrayList<>();
        synchronized (state) {
            for (State.Place p : places()) {
                if (!matches(p, keywords)) continue;
                if (around && Billing.meters(center[1], center[0], p.latitude, p.longitude) > radius) continue;
                found.add(p);
            }
        }
        if (center != null) {
            final double[] c = center;
            Collections.sort(found, (a, b) -> Double.compare(Billing.meters(c[1], c[0], a.latitude, a.longitude),
                    Billing.meters(c[1], c[0], b.latitude, b.longitude)));
        }
        JsonArray pois = new JsonArray();
        for (int i = (page - 1) * offset; i < Math.min(found.size(), page * offset); i++) {
            State.Place p = found.get(i);
            JsonObject o = new JsonObject();
            o.addProperty("id", p.id);
            o.addProperty("name", p.name);
            o.addProperty("type", p.type);
            o.addProperty("typecode", p.typecode);
            o.addProperty("address", p.address);
            o.addProperty("location", location(p));
            o.addProperty("cityname", state.config.city.name);
            o.addProperty("adname", p.adname);
            o.addProperty("adcode", p.adcode);
            if (center != null) {
                o.addProperty("distance", String.valueOf(Math.round(Billing.meters(center[1], center[0], p.latitude, p.longitude))));
            }
            pois.add(o);
        }
        JsonObject o = amapOk(found.size());
        o.add("pois", pois);
        return o;
    }

    private static JsonObject amapOk(int count) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "1");
        o.addProperty("count", String.valueOf(count));
        o.addProperty("info", "OK");
        o.addProperty("infocode", "10000");
        return o;
    }

    // ------------------------------------------------------------------ pages, images, package

    private String page(String path) {
        String title = state.config.pages.get(path);
        if (title == null) title = path.substring(path.lastIndexOf('/') + 1);
        String safe = title.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + safe + "</title></head><body><h1>"
                + safe + "</h1><p>Page served by the stand-in server for " + path.replace("<", "&lt;") + ".</p></body></html>";
    }

    /** A small PNG whose colour follows the path, so different images look different. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode() & 0xffffff).brighter().getRGB();
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A zip archive standing for the update package. */
    private byte[] apk(String path) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            String version = state.config.update == null ? "" : state.config.update.version;
            zip.write(("Update package " + version + " from the stand-in server (" + path + ")\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
