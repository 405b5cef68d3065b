package gree.phone.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import gree.phone.api.EncryptionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * A stand-in for the account server, not the real service: it keeps no users and answers each
 * path that CloudApi calls with JSON built from the request (the path and the body it decoded),
 * encoded with its key by the library's own EncryptionUtil. It serves files from one folder under
 * /files/ and listens on 127.0.0.1 only.
 *
 * Usage: java -cp target/classes stubs/gree/phone/stub/AccountServer.java PORT FOLDER [DEVICE_KEY]
 * With no device key it uses the common key.
 */
public class AccountServer {

    private static final String API_PATHS = "/RequestSmsCode/(IsExist/)?[^/]+"
            + "|/(VerifyMobilePhone|Users|Login|Logout|ResetPassword|RequestPasswordReset)"
            + "|/Users/[^/]+(/UpdatePassword|/RefreshToken|/resetPhone)?"
            + "|/UserBasicInfo(/updateInfo|/uploadaddress|/updatelocation|/deleteaddress/[^/]+)?"
            + "|/users/[^/]+/(bindmail|checkpwd|editdevname|devicelogout)"
            + "|/cid(/submitcid)?";

    private final HttpServer server;
    private final Path folder;
    private final String deviceKey;

    /** Port 0 takes a free port; a null device key means the common key. */
    public AccountServer(int port, Path folder, String deviceKey) throws IOException {
        this.folder = folder;
        this.deviceKey = deviceKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try (InputStream in = exchange.getRequestBody()) {
            body = in.readAllBytes();
        }
        String text = new String(body, StandardCharsets.UTF_8).trim();
        boolean post = exchange.getRequestMethod().equals("POST");
        try {
            if (path.equals("/test")) {
                reply(exchange, 200, "Test OK");
            } else if (post && path.equals("/PaiGong/VerifyPhone")) {
                reply(exchange, 200, "VerifyPhone received: " + text);
            } else if (post && path.equals("/UserBasicInfo/updatePhoto")) {
                int bytes = partLength(exchange.getRequestHeaders().getFirst("Content-type"), body);
                reply(exchange, bytes < 0 ? 400 : 200, bytes < 0 ? "Bad Request" : encode("{\"path\":" + quote(path)
                        + ",\"bytes\":" + bytes + ",\"FileType\":" + quote(exchange.getRequestHeaders().getFirst("FileType")) + "}"));
            } else if (path.startsWith("/files/") && Files.isRegularFile(folder.resolve(path.substring(7)))) {
                reply(exchange, 200, Files.readAllBytes(folder.resolve(path.substring(7))));
            } else if (path.matches(API_PATHS)) {
                String json = "{\"path\":" + quote(path);
                if (post) {
                    try {
                        json += ",\"body\":" + quote(decode(text));
                    } catch (Exception e) {
                        reply(exchange, 400, "Bad Request");
                        return;
                    }
                }
                reply(exchange, 200, encode(json + "}"));
            } else {
                reply(exchange, 404, "Not Found");
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private String encode(String data) throws Exception {
        return deviceKey == null ? EncryptionUtil.EncodeByCommonKey(data) : EncryptionUtil.EncodeByDeviceKey(deviceKey, data);
    }

    private String decode(String data) throws Exception {
        return deviceKey == null ? EncryptionUtil.DecodeByCommonKey(data) : EncryptionUtil.DecodeByDeviceKey(deviceKey, data);
    }

    /** The length of the one part of a multipart/form-data body, or -1 if the body isn't framed as one. */
    private static int partLength(String contentType, byte[] body) {
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        String delimiter = at < 0 ? "" : "--" + contentType.substring(at + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.lastIndexOf("\r\n" + delimiter + "--");
        return at < 0 || !text.startsWith(delimiter + "\r\n") || start < 4 || end < start ? -1 : end - start;
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r") + "\"";
    }

    private static void reply(HttpExchange exchange, int code, String text) throws IOException {
        reply(exchange, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(Integer.parseInt(args[0]), Paths.get(args[1]),
                args.length > 2 ? args[2] : null);
        System.out.println("Account stand-in listening on " + server.url());
    }
}
