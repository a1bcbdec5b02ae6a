/*
 * Stand-in for the game platform's server, which can't be had here: a small HTTP server on
 * 127.0.0.1 (a free port) that the example and the tests start and point Constant.platformURL at.
 * It answers the form posts of XinydUtils.makeRequest by their mid:
 * - complete_google_order delivers a purchase when its JSON's orderId and developerPayload match
 *   tradeseq and order_sn, and keeps what it delivered;
 * - check_info answers the game info that it holds for that account on that server.
 */
package com.bravalio.platform.android.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformServer implements HttpHandler {
    private final HttpServer server;
    /** Every form posted, in order. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    /** The complete_google_order forms that were delivered. */
    public final List<Map<String, String>> delivered = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final Map<String, String> gameInfo = Collections.synchronizedMap(new HashMap<String, String>());

    public PlatformServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The game info (a JSON object) that check_info answers for that account on that server. */
    public void putGameInfo(String account, String serverId, String info) {
        gameInfo.put(account + "@" + serverId, info);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestBody());
        requests.add(form);
        JSONObject answer = new JSONObject();
        try {
            String mid = String.valueOf(form.get("mid"));
            if (mid.equals("complete_google_order")) {
                completeGoogleOrder(form, answer);
            } else if (mid.equals("check_info")) {
                String info = gameInfo.get(form.get("account") + "@" + form.get("server_id"));
                if (info == null) {
                    answer.put("error_code", 404).put("error_msg", "No game info on this server");
                } else {
                    answer.put("error_code", 0).put("error_msg", "").put("extras", new JSONObject(info));
                }
            } else {
                answer.put("error_code", 400).put("error_msg", "Unknown method " + mid);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private void completeGoogleOrder(Map<String, String> form, JSONObject answer) throws JSONException {
        JSONObject purchase;
        try {
            purchase = new JSONObject(String.valueOf(form.get("purchase")));
        } catch (JSONException e) {
            answer.put("error_code", 1001).put("error_msg", "Invalid purchase data");
            return;
        }
        if (purchase.optString("orderId").equals(form.get("tradeseq"))
                && purchase.optString("developerPayload").equals(form.get("order_sn"))) {
            delivered.add(form);
            answer.put("error_code", 0).put("error_msg", "");
        } else {
            answer.put("error_code", 1002).put("error_msg", "Purchase does not match the order");
        }
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String field : bytes.toString("UTF-8").split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(field.substring(0, equals), "UTF-8"), URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }
}
