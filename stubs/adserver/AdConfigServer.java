// Stand-in for the ad config server: serves adconfig/v5/adconfig/production/{id} and
// adconfig/v5/uac-info/production/{id} from the files <dir>/{id}/adconfig.json and
// <dir>/{id}/uac.json, wrapped as {"code":0,"data":...}. A client that already has the file's
// configId (uacVersionId) gets only that id back. A missing file answers 404. Loopback only.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdConfigServer {

    private static final String AD_CONFIG_PATH = "/adconfig/v5/adconfig/production/";
    private static final String UAC_PATH = "/adconfig/v5/uac-info/production/";

    private final File mDir;
    private HttpServer mServer;

    public AdConfigServer(File dir) {
        mDir = dir;
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext(AD_CONFIG_PATH, exchange -> serve(exchange, AD_CONFIG_PATH, "adconfig.json", "configId"));
        mServer.createContext(UAC_PATH, exchange -> serve(exchange, UAC_PATH, "uac.json", "uacVersionId"));
        mServer.start();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private void serve(HttpExchange exchange, String path, String fileName, String idKey) throws IOException {
        try {
            String productionId = exchange.getRequestURI().getPath().substring(path.length());
            File file = new File(new File(mDir, productionId), fileName);
            if (productionId.isEmpty() || productionId.contains("/") || !file.isFile()) {
                respond(exchange, 404, "{\"code\":404,\"msg\":\"not found\"}");
                return;
            }
            JSONObject data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            String clientId = query(exchange).get(idKey);
            if (clientId != null && clientId.equals(data.optString(idKey))) {
                data = new JSONObject().put(idKey, clientId);
            }
            respond(exchange, 200, new JSONObject().put("code", 0).put("data", data).toString());
        } catch (Exception e) {
            respond(exchange, 500, "{\"code\":500,\"msg\":\"server error\"}");
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
