package standin;

import android.util.Log;

import com.minozo.sgkoreasdk.utils.AppSecurity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the game's servers, which are not rebuilt: the user-data upload, the payment-data
 * upload and the payment check, on one local port. Each request is logged (tag "GameServer"). The
 * uploads answer "ok"; the payment check answers "success" when the order's sign matches it, else
 * "fail".
 */
public class GameServers {

    private static final String TAG = "GameServer";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Log.i(TAG, exchange.getRequestMethod() + " " + path + " " + body);
                String answer = path.endsWith("/pay_verify") ? checkPayment(body) : "ok";
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        });
        server.start();
        return server;
    }

    private static String checkPayment(String body) {
        try {
            JSONObject order = new JSONObject(body);
            String signStr = "attach=" + order.get("attach") + "&money=" + order.get("money") + "&order_id=" + order.get("order_id")
                    + "&paytime=" + order.get("paytime") + "&uid=" + order.get("uid");
            return AppSecurity.encryptTest(signStr).equals(order.optString("sign")) ? "success" : "fail";
        } catch (JSONException e) {
            return "fail";
        }
    }
}
