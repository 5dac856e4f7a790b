// Stand-in for the company's servers, which can't be had here (dispose RPC, picture/SMS service,
// VIP and test order services, K8, GIS, geocoding, OCR, settings and version hosts). The app keeps
// its real URLs; with http.proxyHost/http.proxyPort pointing here every request arrives as a proxy
// request and is routed by host and path.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class StubServer {

    private final HttpServer server;
    private final Store store;
    private final DisposeHandler dispose;
    private final PicHandler pic;
    private final OrderHandler orders;
    private final LookupHandler lookup;

    private StubServer(int port, Store store) throws IOException {
        this.store = store;
        dispose = new DisposeHandler(store);
        pic = new PicHandler(store);
        orders = new OrderHandler(store);
        lookup = new LookupHandler(store);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 with a fresh store from data.json; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port, Store.load(dataFile()));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public Store store() {
        return store;
    }

    /** Points this JVM's HttpURLConnection at the server. */
    public StubServer useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        return this;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in servers on 127.0.0.1:" + s.port() + " (data " + dataFile() + ")");
        System.out.println("Point the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port());
        System.out.println("or try: curl -x http://127.0.0.1:" + s.port()
                + " -d methodId=k8login --data-urlencode 'data={\"siteCode\":\"1001\",\"empCode\":\"1001001\",\"barPassword\":\"123456\",\"pdaDeviceId\":\"dev1\"}'"
                + " http://app.cdnhost.example/oddpps/api/v3/bridge/dispose.json");
    }

    /** -Dstubserver.data, else stubs/stubserver/data.json under the working directory or one of its parents. */
    static File dataFile() {
        String given = System.getProperty("stubserver.data");
        if (given != null) {
            return new File(given);
        }
        for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
            File f = new File(dir, "stubs/stubserver/data.json");
            if (f.exists()) {
                return f;
            }
        }
        return new File("stubs/stubserver/data.json");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            reply = route(new Request(exchange));
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.status(500, Reply.envelope("9500", "服务器异常: " + e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply.body);
        out.close();
    }

    private Reply route(Request r) {
        String at = r.host + r.path;
        Object result = null;
        if (at.equals("app.cdnhost.example/oddpps/api/v3/bridge/dispose.json")) {
            result = dispose.handle(r);
        } else if (at.equals("app.cdnhost.example/iprder/api/v3/opInfo/getOpInfoList.json")) {
            result = orders.opInfoList(r);
        } else if (at.startsWith("login.cdnhost.example/lbpic/")) {
            result = pic.handle(r, r.path.substring("/lbpic/".length()));
        } else if (at.startsWith("vip.cloudlink.example/hsAppApi/")) {
            result = orders.vip(r, r.path.substring("/hsAppApi/".length()));
        } else if (at.startsWith("test.orders.example/app/")) {
            result = orders.test(r, r.path.substring("/app/".length()));
        } else if (r.path.contains("/K8Service/k8/") && r.path.endsWith(".do")) {
            result = lookup.k8(r, r.path.substring(r.path.lastIndexOf('/') + 1, r.path.length() - 3));
        } else if (at.startsWith("gis.cdnhost.example/beauty_ssm/desName/")) {
            result = lookup.destination(r);
        } else if (at.equals("restapi.amap.com/v3/geocode/geo")) {
            result = lookup.geocode(r);
        } else if (at.equals("a.expressnet.example/lbexAI/ocr")) {
            result = lookup.ocr(r);
        } else if (at.equals("settings.cdnhost.example/appsetting/getSettings")) {
            result = lookup.settings(r);
        } else if (at.equals("version.cdnhost.example/version/checkVersion")
                || at.equals("cloudlink.example/hsapp/updater/version.json")) {
            result = store.data().getJSONObject("appVersion");
        }
        if (result == null && store.file(at) != null) {
            return Reply.bytes(at.endsWith(".png") ? "image/png" : "image/jpeg", store.file(at));
        }
        if (result == null && at.startsWith("login.cdnhost.example/lbpic/img/")) {
            return Reply.bytes("image/png", PicHandler.picture(r.path));
        }
        if (result == null) {
            return Reply.status(404, Reply.envelope("9404", "未知的请求: " + r.method + " http://" + at));
        }
        return result instanceof Reply ? (Reply) result : Reply.json(result);
    }

    /** An HTTP answer: status, content type and body. */
    static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object value) {
            return new Reply(200, "application/json;charset=UTF-8", JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply status(int status, Object value) {
            return new Reply(status, "application/json;charset=UTF-8", JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply bytes(String type, byte[] body) {
            return new Reply(200, type, body);
        }

        /** The dispose/K8 envelope {errorcode, errormsg, data}. */
        static JSONObject envelope(String errorcode, String errormsg) {
            JSONObject o = new JSONObject(true);
            o.put("errorcode", errorcode);
            o.put("errormsg", errormsg);
            return o;
        }
    }
}
