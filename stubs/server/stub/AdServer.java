/*
 * Stand-in for the ad server, which is not part of this project. The SDK reaches it as its HTTP
 * proxy (http.proxyHost / http.proxyPort), so the placeholder hosts in the code stay as written;
 * it answers by path and prints each request it serves:
 *   /request?p=   the ad for the request's scenario (snr) from the data file, less the campaigns
 *                 named in ei; status 0 when the data has none
 *   /img/NAME     a solid-colour PNG, its colour taken from NAME
 *   /page/NAME    the HTML page of the ad whose htmlUrl it is, linking to its campaigns' clicks
 *   /imp/...      an impression: 200
 *   /click/apk/PACKAGE, /click/market/PACKAGE   a redirect to the APK, or to market://
 *   /apk/NAME     APK bytes, with a Content-Length
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class AdServer {
    public static final String DEFAULT_DATA = "stubs/ads.json";
    public static final int APK_SIZE = 100 * 1024;

    /** Each request served: "GET http://host/path", and "request snr=... ei=..." for ad requests. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** The parameters of the last ad request served. */
    public volatile JSONObject lastAdRequest;

    private final JSONObject mData;
    private final HttpServer mServer;

    public AdServer(String dataFile) throws Exception {
        mData = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts listening on a free loopback port and makes it this JVM's HTTP proxy. */
    public AdServer start() {
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    public boolean served(String line) {
        return requests.contains(line);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = uri.getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        log("GET http://" + host + path);
        try {
            if (path.equals("/request")) {
                answerAd(exchange, uri.getRawQuery());
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", png(name));
            } else if (path.startsWith("/page/")) {
                send(exchange, 200, "text/html", page(path).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/imp/")) {
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.startsWith("/click/apk/")) {
                redirect(exchange, "http://" + host + "/apk/" + name + ".apk");
            } else if (path.startsWith("/click/market/")) {
                redirect(exchange, "market://details?id=" + name);
            } else if (path.startsWith("/apk/")) {
                byte[] apk = new byte[APK_SIZE];
                Arrays.fill(apk, (byte) name.hashCode());
                send(exchange, 200, "application/vnd.android.package-archive", apk);
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            log("failed: " + e);
            send(exchange, 500, "text/plain", new byte[0]);
        }
    }

    private void answerAd(HttpExchange exchange, String query) throws Exception {
        String p = URLDecoder.decode(query.substring(query.indexOf("p=") + 2), "UTF-8");
        JSONObject request = new JSONObject(new String(Base64.getMimeDecoder().decode(p), StandardCharsets.UTF_8));
        lastAdRequest = request;
        String scenario = request.optString("snr");
        JSONArray excluded = new JSONArray(request.optString("ei", "[]"));
        log("request snr=" + scenario + " ei=" + excluded);
        JSONObject answer = new JSONObject().put("status", 0).put("msg", "no ad for " + scenario);
        JSONObject ad = mData.optJSONObject(scenario);
        if (ad != null) {
            ad = new JSONObject(ad.toString()).put("scenario", scenario);
            JSONArray rows = ad.getJSONArray("rows");
            for (int i = rows.length() - 1; i >= 0; i--) {
                for (int j = 0; j < excluded.length(); j++) {
                    if (rows.getJSONObject(i).getLong("campaignId") == excluded.getLong(j)) {
                        rows.remove(i);
                        break;
                    }
                }
            }
            if (rows.length() > 0) {
                answer = new JSONObject().put("status", 1).put("msg", "").put("data", ad);
            }
        }
        byte[] body = Base64.getEncoder().encode(answer.toString().getBytes(StandardCharsets.UTF_8));
        send(exchange, 200, "text/plain", body);
    }

    private String page(String path) throws Exception {
        StringBuilder html = new StringBuilder("<html><body>");
        for (Iterator<String> it = mData.keys(); it.hasNext(); ) {
            JSONObject ad = mData.getJSONObject(it.next());
            if (ad.optString("htmlUrl").endsWith(path)) {
                JSONArray rows = ad.getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    html.append("<p><a href=\"").append(row.getString("clickUrl")).append("\">")
                            .append(row.getString("appName")).append("</a> ")
                            .append(row.getString("appDesc")).append("</p>");
                }
            }
        }
        return html.append("</body></html>").toString();
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[120 * 60];
        Arrays.fill(pixels, name.hashCode() & 0xffffff);
        image.setRGB(0, 0, 120, 60, pixels, 0, 120);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", new byte[0]);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void log(String line) {
        requests.add(line);
        System.out.println("[ad server] " + line);
    }
}
