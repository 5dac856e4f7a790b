/*
 * Drives the scan-login screen against a small HTTP portal on loopback, played by answer, while
 * StubServer handles the app's other requests. The portal keeps state across requests in this test
 * instance: every posted form is stored by path in posts, bound accounts are stored in bound, and
 * the last issued SMS code is stored in smsCode. Because of this, a first scan of /qr/ok asks for
 * binding and a later scan, after a correct bind, logs in. start opens the portal on a free port
 * and derives base from it. scan passes base plus a path to the activity and taps its button, and
 * stop closes both servers after each test.
 */
package cn.com.elmelor.kdy.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.com.elmelor.kdy.TestSupport;
import cn.com.elmelor.kdy.huisen.R;
import cn.jpush.android.api.JPushInterface;
import stubserver.StubServer;

/** 扫一扫: the QR holds the URL of a web portal (a small server on loopback here). */
@RunWith(RobolectricTestRunner.class)
public class LoginScanActivityTest {

    private StubServer server;
    private HttpServer web;
    private String base;
    /**
     * Holds only the latest form per path, because a second post to the same path replaces the
     * first map.
     */
    private final Map<String, Map<String, String>> posts = new HashMap<String, Map<String, String>>();
    /**
     * Each key is siteCode followed by empCode, so "1001" and "001" give "1001001". A key is added
     * only by a bind whose msgCode equals smsCode.
     */
    private final Set<String> bound = new HashSet<String>();
    /**
     * Stays null until /userApi/sendCode is posted, so before that no bind can match it.
     */
    private String smsCode;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0).useAsProxy();
        // Port 0 lets the system choose a free port, which is read back into base below. A backlog
        // of 0 takes the system default.
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One context at "/" sends every path to answer, which branches on the path itself.
        web.createContext("/", this::answer);
        web.start();
        base = "http://127.0.0.1:" + web.getAddress().getPort();
        TestSupport.signIn();
    }

    @After
    public void stop() {
        web.stop(0);
        server.stop();
    }

    /** The portal: a QR of /qr/ok logs a bound account in, else asks to bind it (status 14) with an SMS code. */
    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        // Parses the body as form-encoded pairs. Each pair is split only at its first "=", so a
        // value containing "=" stays whole, and a key with no "=" maps to "".
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        String path = exchange.getRequestURI().getPath();
        // The form is recorded before any branch runs, so refused requests also show up in posts.
        posts.put(path, form);
        JSONObject reply = new JSONObject();
        // Status 0 is the refusal default, and only the matching branches below change it.
        reply.put("status", 0);
        if (path.equals("/qr/ok")) {
            // The login form carries its credentials as a JSON array in the data field, and only
            // the first object is read.
            JSONObject user = JSON.parseArray(form.get("data")).getJSONObject(0);
            boolean known = bound.contains(user.getString("siteCode") + user.getString("empCode"));
            reply.put("status", known ? 1 : 14);
            reply.put("msg", known ? "登录成功" : "请绑定手机");
            // Data is a JSON string inside the reply, not a nested object. Its cuuid "c-1" is
            // checked later on the bind post.
            reply.put("data", "{\"url\":\"" + base + "\",\"code\":\"ok\",\"cuuid\":\"c-1\"}");
        } else if (path.equals("/userApi/sendCode")) {
            smsCode = "2468";
            reply.put("status", 1);
        } else if (path.equals("/qrCodeApi/bind/ok") && form.get("msgCode").equals(smsCode)) {
            bound.add(form.get("siteCode") + form.get("empCode"));
            reply.put("status", 1);
            reply.put("msg", "绑定成功");
        } else {
            // A /qr/ path other than /qr/ok, such as /qr/old, reads as an expired QR. Anything
            // else, including a wrong-code bind, reads as a wrong verification code.
            reply.put("msg", path.startsWith("/qr/") ? "二维码已失效" : "验证码错误");
        }
        byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        // The length is the number of UTF-8 bytes, not characters, because each Chinese character
        // in the messages takes three bytes.
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private LoginScanActivity scan(String url) {
        // setup() takes the activity through create, start and resume, so its button exists before
        // it is tapped.
        LoginScanActivity scan = Robolectric.buildActivity(LoginScanActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginScanActivity.class)
                        .putExtra(LoginScanActivity.EXTRA_LOGIN_SCAN, url)).setup().get();
        scan.findViewById(R.id.id_login_scan_btn).performClick();
        return scan;
    }

    /** First scan: the account is bound through SetMsgPwdActivity (SMS code); the next scan logs in. */
    @Test
    public void bindsThenLogsIn() {
        LoginScanActivity first = scan(base + "/qr/ok");
        // The first scan gets status 14, and the screen finishes on its way to the bind screen.
        TestSupport.await("bind screen", first::isFinishing);
        Map<String, String> login = posts.get("/qr/ok");
        JSONObject credentials = JSON.parseArray(login.get("data")).getJSONObject(0);
        assertEquals("1001", credentials.getString("siteCode"));
        assertEquals("001", credentials.getString("empCode"));
        assertEquals(TestSupport.PASSWORD, credentials.getString("barPassword"));
        // pushDeviceId must equal the JPush registration ID of this application.
        assertEquals(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication()), login.get("pushDeviceId"));

        SetMsgPwdActivity bind = TestSupport.next(first, SetMsgPwdActivity.class).get();
        ((TextView) bind.findViewById(R.id.msg_phone)).setText("13900001001");
        bind.findViewById(R.id.login_send0).performClick();
        TestSupport.await("sms code", () -> "发送成功，请注意查收短信！".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) bind.findViewById(R.id.msg_pwd)).setText("8888");
        ((TextView) bind.findViewById(R.id.msg_pwd_sure)).setText("8888");
        ((TextView) bind.findViewById(R.id.msg_ver_code)).setText("1357");
        bind.findViewById(R.id.submit_btn).performClick();
        TestSupport.await("wrong code", () -> TestSupport.text(bind, R.id.id_error_tip).contains("验证码错误"));
        ((TextView) bind.findViewById(R.id.msg_ver_code)).setText(smsCode);
        bind.findViewById(R.id.submit_btn).performClick();
        TestSupport.await("bound", bind::isFinishing);
        assertEquals("c-1", posts.get("/qrCodeApi/bind/ok").get("cuuid"));
        assertEquals("13900001001", posts.get("/qrCodeApi/bind/ok").get("phone"));

        // The same QR is scanned again. Now "1001001" is in bound, so the portal answers status 1
        // with "登录成功".
        LoginScanActivity again = scan(base + "/qr/ok");
        TestSupport.await("web login", again::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /** An expired QR: the portal's message is shown and the screen stays. */
    @Test
    public void showsAnExpiredCode() {
        LoginScanActivity scan = scan(base + "/qr/old");
        // /qr/old matches no branch and starts with /qr/, so the refusal text appears in the info
        // view.
        TestSupport.await("refusal", () -> "二维码已失效".equals(TestSupport.text(scan, R.id.id_show_info)));
        assertFalse(scan.isFinishing());
        // The scan button stays hidden after the tap even though the screen stays open.
        assertEquals(View.GONE, scan.findViewById(R.id.id_login_scan_btn).getVisibility());
    }
}
