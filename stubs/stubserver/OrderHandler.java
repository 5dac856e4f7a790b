// Stand-in for the company's order services, which can't be had here: the VIP order API
// (hsAppApi: ntp, applogin token, orders by Bearer token), the test order host (app/*.json) and the
// order-centre list (iprder getOpInfoList). Orders keep their status in the store.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.UUID;

class OrderHandler {

    private final Store store;

    OrderHandler(Store store) {
        this.store = store;
    }

    private static JSONObject code(int code, String msg) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("msg", msg);
        return o;
    }

    // ---- VIP (hsAppApi) ----

    Object vip(Request r, String what) {
        if (what.equals("ntp")) {
            JSONObject o = code(200, "成功");
            o.put("uinx_timestamp", System.currentTimeMillis() / 1000);
            return o;
        }
        if (what.equals("applogin")) {
            return appLogin(r);
        }
        String user = r.authorization == null ? null : store.tokens.get(r.authorization.replaceFirst("^Bearer ", ""));
        if (!what.startsWith("orders")) {
            return null;
        }
        if (user == null) {
            return StubServer.Reply.status(401, code(401, "access_token无效或已过期"));
        }
        if (what.equals("orders") || what.equals("orders/")) {
            return vipList(r, store.user(user));
        }
        String[] parts = what.split("/");
        JSONObject order = vipOrder(parts[parts.length - 1]);
        if (order == null) {
            JSONObject o = code(200, "订单不存在");
            o.put("results", null);
            return parts.length == 2 ? o : code(404, "订单不存在");
        }
        if (what.startsWith("orders/recv/")) {
            if (order.getIntValue("orderStatusCode") == 0) {
                return code(400, "订单已取消");
            }
            order.put("orderStatusCode", 4);
            if (!r.p("billCode").isEmpty()) {
                order.put("billCode", r.p("billCode"));
            }
            order.put("takePieceEmployeeCode", user);
            order.put("takePieceEmployee", store.user(user).getString("name"));
            order.put("update_date", Store.now());
            return code(200, "揽收成功");
        }
        if (what.startsWith("orders/cancelOrder/")) {
            if (order.getIntValue("orderStatusCode") >= 4) {
                return code(400, "订单已揽收，不能取消");
            }
            order.put("orderStatusCode", 0);
            order.put("update_date", Store.now());
            return code(200, "订单取消成功");
        }
        JSONObject o = code(200, "成功");
        o.put("results", order);
        return o;
    }

    /** sign = sha1(timestamp + userid); a timestamp more than 5 minutes off is refused with the server time in "now". */
    private Object appLogin(Request r) {
        String userid = r.p("userid");
        long ts = DisposeHandler.intOf(r.p("timestamp"), 0);
        long now = System.currentTimeMillis() / 1000;
        if (store.user(userid) == null) {
            return code(401, "用户不存在");
        }
        if (Math.abs(now - ts) > 300) {
            JSONObject o = code(402, "时间戳已过期");
            o.put("now", now);
            return o;
        }
        if (!PicHandler.sha1(r.p("timestamp") + userid).equals(r.p("sign"))) {
            return code(403, "签名错误");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        store.tokens.put(token, userid);
        JSONObject o = code(200, "成功");
        o.put("access_token", token);
        o.put("expires_in", 7200);
        return o;
    }

    private JSONObject vipOrder(String key) {
        for (Object o : store.list("vipOrders")) {
            JSONObject order = (JSONObject) o;
            if (key.equals(order.getString("id")) || key.equals(order.getString("orderCode")) || key.equals(order.getString("billCode"))) {
                return order;
            }
        }
        return null;
    }

    /** The user's site orders with the asked status, created between beginTime and endTime, a page at a time. */
    private Object vipList(Request r, JSONObject user) {
        JSONObject q = r.json == null ? new JSONObject() : r.json;
        String begin = Store.str(q.getString("beginTime")), end = Store.str(q.getString("endTime"));
        JSONArray found = new JSONArray();
        for (Object o : store.list("vipOrders")) {
            JSONObject order = (JSONObject) o;
            String created = order.getString("create_date");
            if (user.getString("siteCode").equals(order.getString("sendSiteCode"))
                    && order.getIntValue("orderStatusCode") == q.getIntValue("orderStatusCode")
                    && created.compareTo(begin) >= 0 && (end.isEmpty() || created.compareTo(end) <= 0)) {
                found.add(order);
            }
        }
        int size = Math.max(1, q.getIntValue("pageSize"));
        JSONObject o = code(200, "成功");
        o.put("pageSize", size);
        o.put("pageCount", (found.size() + size - 1) / size);
        o.put("totalRow", found.size());
        o.put("results", DisposeHandler.page(found, q.getIntValue("pageIndex"), size));
        return o;
    }

    // ---- test order host (app/*.json) ----

    Object test(Request r, String what) {
        switch (what) {
            case "queryOrderList.json": return testList(r);
            case "queryOrderDetail.json": {
                JSONObject order = Store.find(store.list("orders"), "orderId", r.p("orderId"));
                return order == null ? PicHandler.status(0, "订单不存在", null) : PicHandler.status(1, "成功", order);
            }
            case "dealWithOrder.json": return deal(r);
            default: return null;
        }
    }

    /** Orders in the asked status that belong to the user: dispensed to the site or to the user, taken or transferred by the user. */
    private Object testList(Request r) {
        String user = r.p("siteCodeId");
        JSONObject u = store.user(user);
        JSONArray found = new JSONArray();
        for (Object o : store.list("orders")) {
            JSONObject order = (JSONObject) o;
            boolean mine = (u != null && u.getString("siteCode").equals(order.getString("dispenseSite")))
                    || user.equals(order.getString("dispenseId")) || user.equals(order.getString("recOrderMan"))
                    || user.equals(order.getString("transFrom"));
            if (mine && String.valueOf(order.getIntValue("orderStatus")).equals(r.p("status"))) {
                found.add(order);
            }
        }
        return PicHandler.status(1, "成功", DisposeHandler.page(found, DisposeHandler.intOf(r.p("pindex"), 1), DisposeHandler.intOf(r.p("psize"), 6)));
    }

    /** type 5 takes the order (with the edited form fields, if sent), 4 transfers it to transSiteCodeId (a user or employee), 6 refuses it. */
    private Object deal(Request r) {
        JSONObject order = Store.find(store.list("orders"), "orderId", r.p("orderId"));
        String type = r.p("type");
        if (order == null) {
            return PicHandler.status(0, "订单不存在", null);
        }
        if (order.getIntValue("orderStatus") != 2) {
            return PicHandler.status(0, "订单已处理", null);
        }
        if (type.equals("5")) {
            if (r.json != null) {
                order.putAll(r.json);
            }
            order.put("recOrderMan", r.p("siteCodeId"));
        } else if (type.equals("4")) {
            if (store.user(r.p("transSiteCodeId")) == null
                    && Store.find(store.list("employees"), "employeeCode", r.p("transSiteCodeId")) == null) {
                return PicHandler.status(0, "转单对象不存在", null);
            }
            order.put("transFrom", r.p("siteCodeId"));
            order.put("dispenseId", r.p("transSiteCodeId"));
            order.put("transId", r.p("transSiteCodeId"));
        } else if (!type.equals("6")) {
            return PicHandler.status(0, "未知的操作类型: " + type, null);
        }
        order.put("orderStatus", Integer.parseInt(type));
        order.put("orderRemark2", r.p("orderRemark"));
        order.put("updateTime", Store.now());
        return PicHandler.status(1, "成功", null);
    }

    // ---- order centre (iprder) ----

    /** Uploaded waybills as order-centre rows; opstat 1 = open, 2 = signed; filtered by billcode and opstat, 10 a page. */
    Object opInfoList(Request r) {
        JSONArray found = new JSONArray();
        for (JSONObject b : store.uploaded("k8uploadBill")) {
            String signed = null, sent = null;
            for (JSONObject s : store.records("k8uploadRec", "k8uploadSign", "k8uploadSignBase64Pic")) {
                if (b.getString("billCode").equals(Store.field(s, "billCode"))) {
                    String type = Store.str(Store.field(s, "scanType"));
                    signed = type.startsWith("签") ? Store.field(s, "scanDate") : signed;
                    sent = type.startsWith("派") ? Store.field(s, "scanDate") : sent;
                }
            }
            String opstat = signed == null ? "1" : "2";
            if ((!r.p("opstat").isEmpty() && !r.p("opstat").equals(opstat))
                    || (!r.p("billcode").isEmpty() && !r.p("billcode").equals(b.getString("billCode")))) {
                continue;
            }
            JSONObject row = new JSONObject(true);
            row.put("rowNum", found.size() + 1);
            row.put("billcode", b.getString("billCode"));
            row.put("billcost", DisposeHandler.doubleOf(b.getString("transportExpenses")));
            row.put("empcode", b.getString("scanManCode"));
            row.put("empname", b.getString("empName"));
            row.put("fattn", b.getString("senderName"));
            row.put("ftel", b.getString("senderPhone"));
            row.put("fstreet", b.getString("senderAddress"));
            row.put("sattn", b.getString("receiverName"));
            row.put("stel", b.getString("receiverPhone"));
            row.put("sstreet", b.getString("receiverAddress"));
            row.put("gsdec", b.getString("goodsName"));
            row.put("gswt", DisposeHandler.doubleOf(b.getString("weight")));
            row.put("gsprc", DisposeHandler.doubleOf(b.getString("insuredValue")));
            row.put("istsfe", DisposeHandler.doubleOf(b.getString("topayment")) > 0 ? "1" : "0");
            row.put("opcode", b.getString("sendSiteCode"));
            row.put("sitecode", b.getString("sendSiteCode"));
            row.put("sitename", b.getString("registerSite"));
            row.put("opstat", opstat);
            row.put("opttime", millis(b.getString("optTime")));
            row.put("sdtime", millis(sent));
            row.put("rectime", millis(signed));
            row.put("remark", b.getString("remark"));
            found.add(row);
        }
        JSONObject data = new JSONObject(true);
        data.put("total", found.size());
        data.put("list", DisposeHandler.page(found, DisposeHandler.intOf(r.p("currentPage"), 1), DisposeHandler.intOf(r.p("pageSize"), 10)));
        return DisposeHandler.ok(data);
    }

    /** The list's times travel as epoch milliseconds; the store keeps "yyyy-MM-dd HH:mm:ss". */
    private static String millis(String time) {
        try {
            return time == null ? null : String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime());
        } catch (ParseException e) {
            return time;
        }
    }
}
