// Stand-in for the two caller-lookup servers that the app asks, which cannot be reached here: the
// scraped search page and the own searchnumber API. It answers both on this machine from a small
// directory file (directory.tsv beside it). Plain JDK, one file:
//   java stubs/phone/LookupServer.java PORT [stubs/phone/directory.tsv]
// and the app is pointed at it with -Dlookup.server=http://127.0.0.1:PORT (see Constant).
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class LookupServer {
    public static final String DIRECTORY = "stubs/phone/directory.tsv";

    // country code + number (digits only) -> cc, number, name, address, carrier, image, where
    private final Map<String, String[]> entries = new HashMap<>();
    private final HttpServer server;

    public LookupServer(int port, String directory) throws IOException {
        for (String line : Files.readAllLines(Paths.get(directory), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (!line.startsWith("#") && f.length >= 7) {
                entries.put(f[0] + f[1], f);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getRawQuery();
                String[] e = entries.get(query == null ? "" : query.replaceAll("[^0-9]", ""));
                if (e != null && e[6].equals("down")) {
                    exchange.sendResponseHeaders(503, -1);
                    exchange.close();
                    return;
                }
                respond(exchange, "text/html", e == null || e[6].equals("api") ? page(null) : page(e));
            }
        });
        server.createContext("/service/callerid/Api_searchnumber/searchnumber", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> form = form(read(exchange.getRequestBody()));
                String[] e = entries.get(digits(form.get("CountryCode")) + digits(form.get("Number")));
                respond(exchange, "application/json", e == null
                        ? "{\"msg\":\"Number not found\",\"status_code\":0}"
                        : "{\"msg\":\"Success\",\"status_code\":1,\"info\":{\"name\":" + json(e[2]) + ",\"address\":" + json(e[3])
                        + ",\"image\":" + json(e[5]) + ",\"carrier\":" + json(e[4]) + "}}");
            }
        });
    }

    public int start() {
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static String page(String[] e) {
        StringBuilder html = new StringBuilder("<html><body>");
        if (e == null) {
            html.append("<span class=\"yz-msg clearfix\">No name associated with this number</span>");
        } else {
            if (!e[5].isEmpty()) {
                html.append("<div class=\"left\"><img src=\"").append(html(e[5])).append("\"></div>");
            }
            html.append("<span class=\"yz-msg clearfix\">").append(html(e[2])).append("</span>")
                    .append("<div class=\"valign ph-pr-address\">ADDRESS ").append(html(e[3])).append("</div>")
                    .append("<div class=\"valign ph-pr-address\">NUMBER +").append(e[0]).append(e[1]).append("</div>")
                    .append("<div class=\"valign ph-pr-address\">CARRIER ").append(html(e[4])).append("</div>");
        }
        return html.append("</body></html>").toString();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static void respond(HttpExchange exchange, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = new LookupServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DIRECTORY).start();
        System.out.println("lookup server on http://127.0.0.1:" + port);
    }
}
