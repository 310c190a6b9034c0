// Stub server for the services that can't be had here: the app's own SOAP services (every *.asmx
// path, one in-memory store of featured items) and YouTube's oEmbed, Data API channel lookup and
// thumbnails, from the catalogue of stubs/catalogue.txt. stubs/hosts points the code's host names at
// this machine: https on 127.0.0.1:443 with the key that build-res.sh makes, plain http on :80.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

public final class StubServer {
    private static final String[] KINDS = {"video", "channel", "playlist"};
    private static final Pattern OEMBED_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|list=|/embed/|/v/)([A-Za-z0-9_-]+)");
    private static final Pattern CUSTOM_NAME = Pattern.compile("[A-Za-z0-9_-]{4,80}");

    /** A featured item: type 1 video, 2 channel, 3 playlist. */
    private static final class Item {
        final int type;
        final String id;
        final String title;
        int credit;

        Item(int type, String id, String title, int credit) {
            this.type = type;
            this.id = id;
            this.title = title;
            this.credit = credit;
        }
    }

    private static final Map<String, Item> featured = new LinkedHashMap<>();
    private static final Map<String, String> customNames = new HashMap<>();
    /** id to {kind, title}. */
    private static final Map<String, String[]> catalogue = new HashMap<>();
    private static byte[] placeholder;
    private static HttpServer http;
    private static HttpsServer https;
    /** While set, the Data API channel lookup fails, as it does when the API is down or out of quota. */
    public static volatile boolean channelLookupDown;

    private StubServer() {
    }

    public static synchronized void start() throws Exception {
        if (https != null) {
            return;
        }
        if (placeholder == null) {
            for (String line : Files.readAllLines(Paths.get("stubs/catalogue.txt"), StandardCharsets.UTF_8)) {
                String[] fields = line.split("\t");
                catalogue.put(fields[1], new String[]{fields[0], fields[2]});
            }
            placeholder = Files.readAllBytes(Paths.get("stubs/thumb.png"));
        }
        // The key that the clients trust (javax.net.ssl.trustStore) is the server's own.
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : new HttpServer[]{https, http}) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "stub-server");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
    }

    public static synchronized void stop() {
        if (https != null) {
            https.stop(0);
            http.stop(0);
            https = null;
            http = null;
        }
    }

    /** Forgets every featured item and custom name, and brings the channel lookup back. */
    public static synchronized void reset() {
        featured.clear();
        customNames.clear();
        channelLookupDown = false;
    }

    /** The credit of a featured item, or null where it isn't featured. */
    public static synchronized Integer credit(int type, String id) {
        Item item = featured.get(type + "/" + id);
        return item == null ? null : item.credit;
    }

    public static synchronized String addFeatured2(String id, int type, int credit) {
        if (id.isEmpty() || type < 1 || type > 3) {
            return "failure";
        }
        if (!featured.containsKey(type + "/" + id)) {
            String[] known = catalogue.get(id);
            String title = known != null && known[0].equals(KINDS[type - 1]) ? known[1] : "";
            featured.put(type + "/" + id, new Item(type, id, title, credit));
        }
        return "success";
    }

    /** Adds change to an item's credit (PromoteCredit and ChangeClickCredit); answers the new credit. */
    static synchronized String changeCredit(String id, int type, int change) throws IOException {
        Item item = featured.get(type + "/" + id);
        if (item == null) {
            throw new IOException("Unknown item " + id + " of type " + type);
        }
        item.credit += change;
        return String.valueOf(item.credit);
    }

    static synchronized String createUrl(String channelId, String name) throws IOException {
        if (!CUSTOM_NAME.matcher(name).matches()) {
            throw new IOException("Custom name must be 4 to 80 letters, digits, '-' or '_'");
        }
        String owner = customNames.get(name);
        if (owner != null && !owner.equals(channelId)) {
            throw new IOException("Custom name " + name + " is taken");
        }
        if (!"success".equals(addFeatured2(channelId, 2, 25))) {
            throw new IOException("No channel given");
        }
        customNames.put(name, channelId);
        return "<channel_id>" + escape(channelId) + "</channel_id><url>https://linkhub.example/+" + name + "</url>";
    }

    static synchronized String getFeatured(int type, int count, int index) {
        List<Item> items = new ArrayList<>();
        for (Item item : featured.values()) {
            if (item.type == type && item.credit > 0) {
                items.add(item);
            }
        }
        items.sort((a, b) -> b.credit - a.credit);
        StringBuilder xml = new StringBuilder();
        for (int i = Math.max(index, 1) - 1; i < items.size() && i < index - 1 + count; i++) {
            Item item = items.get(i);
            xml.append("<FeaturedItem><url>").append(escape(item.id)).append("</url><thumb_url>").append(escape(item.id))
                    .append("</thumb_url><title>").append(escape(item.title)).append("</title></FeaturedItem>");
        }
        return xml.toString();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.endsWith(".asmx") && "POST".equals(exchange.getRequestMethod())) {
                soap(exchange);
            } else if (path.equals("/oembed")) {
                oembed(exchange);
            } else if (path.equals("/youtube/v3/channels")) {
                channels(exchange);
            } else if (path.startsWith("/vi/")) {
                // Every /vi/ path gets the same placeholder PNG with an image/png type, whatever
                // the id or file name. YouTube's thumbnail host serves each video's own JPEG for
                // these paths.
                send(exchange, 200, "image/png", placeholder);
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    private static void soap(HttpExchange exchange) throws IOException {
        Element method;
        Map<String, String> params = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = firstChild(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement());
            method = firstChild(body);
            for (Element param = firstChild(method); param != null; param = next(param)) {
                params.put(param.getLocalName(), param.getTextContent());
            }
        } catch (Exception e) {
            fault(exchange, "soap:Client", "Not a SOAP request");
            return;
        }
        String name = method.getLocalName();
        String result;
        try {
            switch (name) {
                case "AddFeatured2":
                    result = escape(addFeatured2(param(params, "real_url"), number(params, "type"), number(params, "credit")));
                    break;
                case "PromoteCredit":
                case "ChangeClickCredit":
                    result = changeCredit(param(params, "item_id"), number(params, "type"), number(params, "change_count"));
                    break;
                case "CreateUrl":
                    result = createUrl(param(params, "real_url"), param(params, "custom_url"));
                    break;
                case "GetFeatured":
                    result = getFeatured(number(params, "type"), number(params, "count"), number(params, "index"));
                    break;
                default:
                    throw new IOException("Unknown method " + name);
            }
        } catch (IOException | NumberFormatException e) {
            fault(exchange, "soap:Server", e.getMessage());
            return;
        }
        String xml = "<" + name + "Response xmlns=\"" + escape(method.getNamespaceURI()) + "\"><" + name + "Result>"
                + result + "</" + name + "Result></" + name + "Response>";
        send(exchange, 200, "text/xml; charset=utf-8", envelope(xml));
    }

    /**
     * Ignores format, maxwidth and maxheight, so it always answers JSON with only type, title and
     * thumbnail_url. The type is the catalogue kind, so a playlist comes back as "playlist", which
     * is not one of the oEmbed types (photo, video, link, rich) that the public endpoint sends.
     */
    private static void oembed(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        Matcher matcher = OEMBED_ID.matcher(query == null ? "" : query);
        String[] known = matcher.find() ? catalogue.get(matcher.group(1)) : null;
        if (known == null || known[0].equals("channel")) {
            send(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = "{\"type\":\"" + known[0] + "\",\"title\":\"" + json(known[1]) + "\",\"thumbnail_url\":\""
                + thumbnail(matcher.group(1)) + "\"}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void channels(HttpExchange exchange) throws IOException {
        if (channelLookupDown) {
            // Answers 503 whether the lookup stands for an outage or for spent quota. The real
            // Data API reports exhausted quota as 403 with a quotaExceeded reason.
            send(exchange, 503, "text/plain", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // The key and part parameters are ignored, so a request without an API key still succeeds
        // and a snippet is always returned. The real API rejects a call that has no key or OAuth
        // token. Where id= appears more than once, only the last one counts.
        String ids = "";
        for (String pair : exchange.getRequestURI().getQuery().split("&")) {
            if (pair.startsWith("id=")) {
                ids = pair.substring(3);
            }
        }
        // The reply holds only an items array. The real response also carries kind, etag and
        // pageInfo, and every item there has kind and etag fields as well.
        StringBuilder json = new StringBuilder("{\"items\":[");
        for (String id : ids.split(",")) {
            String[] known = catalogue.get(id);
            if (known != null && known[0].equals("channel")) {
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ",").append("{\"id\":\"").append(json(id))
                        .append("\",\"snippet\":{\"title\":\"").append(json(known[1]))
                        .append("\",\"thumbnails\":{\"default\":{\"url\":\"").append(thumbnail(id)).append("\"}}}}");
            }
        }
        send(exchange, 200, "application/json", json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String thumbnail(String id) {
        return "https://img.youtube.com/vi/" + id + "/0.jpg";
    }

    private static String param(Map<String, String> params, String name) {
        String value = params.get(name);
        return value == null ? "" : value.trim();
    }

    private static int number(Map<String, String> params, String name) {
        return Integer.parseInt(param(params, name));
    }

    private static void fault(HttpExchange exchange, String code, String message) throws IOException {
        send(exchange, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>" + code
                + "</faultcode><faultstring>" + escape(String.valueOf(message)) + "</faultstring></soap:Fault>"));
    }

    private static byte[] envelope(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Element firstChild(Node node) {
        Node child = node.getFirstChild();
        while (child != null && child.getNodeType() != Node.ELEMENT_NODE) {
            child = child.getNextSibling();
        }
        return (Element) child;
    }

    private static Element next(Node node) {
        Node sibling = node.getNextSibling();
        while (sibling != null && sibling.getNodeType() != Node.ELEMENT_NODE) {
            sibling = sibling.getNextSibling();
        }
        return (Element) sibling;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
