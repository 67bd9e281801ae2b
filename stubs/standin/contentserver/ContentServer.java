// Stand-in for the publisher's content server (catalog, feeds, story pages, edition packages),
// which can't be had: a small static-file HTTP/1.1 server on localhost serving the sample site in
// the classpath folder standin/contentserver/site/.
package standin.contentserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ContentServer {

    public static final int DEFAULT_PORT = 8421;

    private static final String ROOT = "standin/contentserver/site/";
    private static final Map<String, String> TYPES = Map.of(
            "json", "application/json", "html", "text/html; charset=utf-8", "css", "text/css", "png", "image/png");

    private final ServerSocket serverSocket;
    private final ExecutorService workers = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "content-server");
        thread.setDaemon(true);
        return thread;
    });
    private final Thread acceptor;

    private ContentServer(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        acceptor = new Thread(this::acceptLoop, "content-server-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts serving on localhost at the port (0 picks a free one). */
    public static ContentServer start(int port) {
        try {
            return new ContentServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        try {
            serverSocket.close();
            acceptor.join(); // the port is free only once the blocked accept() has returned
        } catch (IOException | InterruptedException ignored) {
        }
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> handle(socket));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000); // a client that sends nothing must not hold its worker forever
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
            String requestLine = in.readLine();
            String line;
            while ((line = in.readLine()) != null && !line.isEmpty()) {
                // headers are not needed
            }
            String[] parts = requestLine != null ? requestLine.split(" ") : new String[0];
            OutputStream out = s.getOutputStream();
            if (parts.length < 2 || !parts[0].equals("GET")) {
                respond(out, "405 Method Not Allowed", "text/plain", "GET only\n".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String path = URLDecoder.decode(parts[1].split("[?#]", 2)[0], "UTF-8").replaceFirst("^/+", "");
            // only files (names with an extension), never folders or paths out of the site
            InputStream resource = !path.matches(".*\\.\\w+") || path.contains("..") ? null
                    : ContentServer.class.getClassLoader().getResourceAsStream(ROOT + path);
            if (resource == null) {
                respond(out, "404 Not Found", "text/plain", ("Not found: /" + path + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            try (InputStream r = resource) {
                String extension = path.substring(path.lastIndexOf('.') + 1);
                respond(out, "200 OK", TYPES.getOrDefault(extension, "application/octet-stream"), r.readAllBytes());
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void respond(OutputStream out, String status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                + "\r\nCache-Control: no-cache\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }

    /** Serves on the port given as argument, or by the system property contentserver.port, or 8421. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("contentserver.port", DEFAULT_PORT);
        ContentServer server = start(port);
        System.out.println("Content server on http://localhost:" + server.serverSocket.getLocalPort() + "/");
        server.acceptor.join();
    }
}
