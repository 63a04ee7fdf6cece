/*
 * Stand-in for the web services the app fetches from, which can't be reached here:
 * api.logviewer.example (device lists and changes), download.lineageos.org (nightly builds page)
 * and wiki.cyanogenmod.org (device pages). One HTTPS server on 127.0.0.1:443 answers each host
 * from stubs/web-data.txt; the JVM's hosts file and trust store (set in pom.xml) point the app's
 * unchanged URLs at it. Unknown versions get an empty list, unknown pages a 404.
 */
package org.talbero.stubweb;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubWebServices {

    private final List<String[]> data = new ArrayList<>();

    private StubWebServices(String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8))
            if (!line.trim().isEmpty() && !line.startsWith("#"))
                data.add(line.trim().split(" "));
    }

    /**
     * Starts the server once for this JVM, in a process of its own: inside an Android host the
     * JVM's security providers are replaced, and the JDK's TLS server does not work with them.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stubweb.started") != null) return;
        final Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/classes", StubWebServices.class.getName()).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket probe = new Socket("127.0.0.1", 443)) {
                System.setProperty("stubweb.started", "true");
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IOException("the stand-in web services did not start");
    }

    /** Serves on 127.0.0.1:443 with the key store the build makes, until the process ends. */
    public static void main(String[] args) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream("target/stub-keystore.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        final StubWebServices services = new StubWebServices("stubs/web-data.txt");
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> services.handle(exchange));
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        String body = null;
        String type = "text/html; charset=utf-8";
        if (host.equals("api.logviewer.example")) {
            type = "application/json";
            if (path.length == 2 && path[0].equals("devices")) body = devices(path[1]);
            else if (path.length == 3 && path[0].equals("changes")) body = changes(path[1], path[2]);
        } else if (host.equals("download.lineageos.org") && path.length == 1) {
            body = nightlies(path[0]);
        } else if (host.equals("wiki.cyanogenmod.org") && path.length == 2 && path[0].equals("w") && path[1].endsWith("_Info")) {
            body = wiki(path[1].substring(0, path[1].length() - "_Info".length()));
        }
        byte[] bytes = (body == null ? "<html><body>Not Found</body></html>" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/html; charset=utf-8" : type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private boolean hasDevice(String version, String device) {
        for (String[] row : data)
            if (row[0].equals("device") && (version == null || row[1].equals(version)) && row[2].equals(device)) return true;
        return false;
    }

    private String devices(String version) {
        StringBuilder json = new StringBuilder("[");
        for (String[] row : data)
            if (row[0].equals("device") && row[1].equals(version))
                json.append(json.length() > 1 ? "," : "").append('"').append(row[2]).append('"');
        return json.append("]").toString();
    }

    private String changes(String version, String device) {
        StringBuilder json = new StringBuilder("[");
        if (hasDevice(version, device))
            for (String[] row : data)
                if (row[0].equals("change") && row[1].equals(version) && (row[2].equals("*") || row[2].equals(device)))
                    json.append(json.length() > 1 ? "," : "")
                            .append("{\"id\":\"").append(row[3])
                            .append("\",\"subject\":\"").append(rest(row, 7))
                            .append("\",\"project\":\"").append(row[6])
                            .append("\",\"last_updated\":\"").append(row[4]).append(' ').append(row[5]).append("\"}");
        return json.append("]").toString();
    }

    private String nightlies(String device) {
        if (!hasDevice(null, device)) return null;
        StringBuilder html = new StringBuilder();
        for (String[] row : data)
            if (row[0].equals("nightly") && row[2].equals(device)) {
                String day = row[3].replace("-", "");
                String zip = "lineage-" + row[1] + "-" + day + "-nightly-" + device + "-signed.zip";
                html.append("<tr><td><a href=\"https://mirrorbits.lineageos.org/full/").append(device).append('/').append(day).append('/')
                        .append(zip).append("\">").append(zip).append("</a></td><td>nightly</td><td>")
                        .append(row[3]).append(' ').append(row[4]).append("</td></tr>\n");
            }
        return "<html><body><h1>" + device + "</h1>" + (html.length() == 0 ? "<p>No builds found.</p>"
                : "<table><thead><tr><th>Build</th><th>Type</th><th>Date</th></tr></thead><tbody>\n" + html + "</tbody></table>") + "</body></html>";
    }

    private String wiki(String device) {
        for (String[] row : data)
            if (row[0].equals("wiki") && row[1].equals(device)) {
                StringBuilder html = new StringBuilder("<html><body><table class=\"nav\"><tr><td>Devices</td></tr></table><h1>" + device + " Info</h1>\n");
                if (row.length < 3) return html.append("<p>No info box yet.</p></body></html>").toString();
                html
                        .append("<table class=\"deviceInfoBox\" style=\"margin:0 0 20px 20px; border-spacing:3px; width:300px;\">\n")
                        .append("<tr><td colspan=\"2\"><img src=\"/images/").append(device).append(".png\" srcset=\"/images/")
                        .append(device).append("_1.5x.png 1.5x, /images/").append(device).append("_2x.png 2x\"/></td></tr>\n")
                        .append("<tr><th>Codename</th><td>").append(device).append("</td></tr>\n");
                for (String fact : rest(row, 2).split(";"))
                    html.append("<tr><th>").append(fact.split("=")[0]).append("</th><td>").append(fact.split("=")[1]).append("</td></tr>\n");
                return html.append("</table></body></html>").toString();
            }
        return null;
    }

    private static String rest(String[] row, int from) {
        return String.join(" ", java.util.Arrays.copyOfRange(row, from, row.length));
    }
}
