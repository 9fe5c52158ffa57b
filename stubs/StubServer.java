/*
 * Answers /getPromotion.php with the line of stubs/promotions.txt after the one whose first field
 * equals the lastad query value, wrapping round, or the first line when none matches; its image
 * field becomes a URL on this server. /images/ serves .png files of stubs/, else 404, and /share
 * stores a POSTed body that passes isPng as share_N.png, else 400.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the promotion server and the share server, which can't be had here. It serves
 * the promotions of stubs/promotions.txt in turn, their images from stubs/, and stores shared
 * PNGs in a folder. Usage: StubServer [port (8380)] [shares folder (target/shares)].
 */
public final class StubServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8380;
        File shares = new File(args.length > 1 ? args[1] : "target/shares");
        start(port, shares);
        System.out.println(new StringBuffer().append("Stub server on port ").append(port)
                .append(", shares stored in ").append(shares.getAbsolutePath()).toString());
    }

    public static HttpServer start(int port, final File shares) throws IOException {
        shares.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/getPromotion.php", (HttpExchange exchange) -> {
            String lastAd = "";
            String query = exchange.getRequestURI().getRawQuery();
            for (String pair : (query == null ? "" : query).split("&")) {
                if (pair.startsWith("lastad=")) {
                    lastAd = pair.substring(7);
                }
            }
            List<String[]> promotions = new ArrayList<String[]>();
            for (String line : new String(read(new FileInputStream("stubs/promotions.txt")), "UTF-8").split("\n")) {
                if (line.trim().length() > 0) {
                    promotions.add(line.split("~"));
                }
            }
            int next = 0;
            for (int i = 0; i < promotions.size(); i++) {
                if (promotions.get(i)[0].equals(lastAd)) {
                    next = (i + 1) % promotions.size();
                }
            }
            String[] p = promotions.get(next);
            String imageUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/images/" + p[2];
            answer(exchange, 200, (p[0] + "~" + p[1] + "~" + imageUrl + "~" + p[3] + "~" + p[4] + "~" + p[5] + "~").getBytes("UTF-8"));
        });
        server.createContext("/images/", (HttpExchange exchange) -> {
            File image = new File("stubs", new File(exchange.getRequestURI().getPath()).getName());
            if (image.getName().endsWith(".png") && image.isFile()) {
                answer(exchange, 200, read(new FileInputStream(image)));
            } else {
                answer(exchange, 404, "no such image".getBytes());
            }
        });
        server.createContext("/share", (HttpExchange exchange) -> {
            byte[] body = read(exchange.getRequestBody());
            if (!"POST".equals(exchange.getRequestMethod()) || !isPng(body)) {
                answer(exchange, 400, "not a PNG".getBytes());
                return;
            }
            synchronized (shares) {
                String name = "share_" + (shares.list().length + 1) + ".png";
                OutputStream out = new FileOutputStream(new File(shares, name));
                out.write(body);
                out.close();
                answer(exchange, 200, name.getBytes());
            }
        });
        server.start();
        return server;
    }

    /** PNG signature, then an IHDR chunk of 13 bytes with a non-zero width and height. */
    static boolean isPng(byte[] data) {
        byte[] start = {(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};
        if (data.length < 33) {
            return false;
        }
        for (int i = 0; i < start.length; i++) {
            if (data[i] != start[i]) {
                return false;
            }
        }
        return (data[16] | data[17] | data[18] | data[19]) != 0 && (data[20] | data[21] | data[22] | data[23]) != 0;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
