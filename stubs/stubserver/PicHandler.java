// Stand-in for the company's picture/SMS service (login host, lbpic/), which can't be had here:
// launch pictures, roles, avatars, daily tips, SMS account, codes, purchases and batch sending.
// Replies use {status:1, msg, data[, page, template]}; getNowPics uses the errorcode envelope.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Random;
import java.util.UUID;

class PicHandler {

    private final Store store;
    private final Random random = new Random();

    PicHandler(Store store) {
        this.store = store;
    }

    Object handle(Request r, String what) {
        switch (what) {
            case "app/getNowPics": return nowPics();
            case "tabrole/roleInfo_v2": return roles(r);
            case "admin/uploadHeadPic": return uploadHead(r);
            case "daytip/listPage": return tips(r);
            case "daytip/searchDetail": return tip(r.p("id"));
            case "msgusr/searchDetail": return account(user(r));
            case "msgusr/sendVerCode": return sendCode(r);
            case "msgusr/setPwd": return setPwd(r);
            case "msgusr/plSendMsg": return sendBatch(r);
            case "msginfo/getCategory": return store.list("smsPackages");
            case "msginfo/listAll": return purchases(user(r));
            case "pay/orderInfo": return payOrder(r, "alipay");
            case "wxpay/orderInfo": return payOrder(r, "wxpay");
            case "msgexpensedetail/listPage": return expenses(r);
            default: return null;
        }
    }

    static JSONObject status(int status, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("status", status);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    /** The user named by usrId, or by the blank-named field the SMS screens send. */
    private JSONObject user(Request r) {
        return store.user(r.p("usrId").isEmpty() ? r.p("") : r.p("usrId"));
    }

    /** Active pictures whose end time has not passed. */
    private Object nowPics() {
        JSONArray pics = new JSONArray();
        for (Object o : store.list("launchPics")) {
            JSONObject p = (JSONObject) o;
            if (p.getIntValue("imagesStatus") == 1 && p.getString("endTime").compareTo(Store.now()) >= 0) {
                pics.add(p);
            }
        }
        return DisposeHandler.ok(pics);
    }

    /** A plain picture for lbpic/img/*: a colour taken from the name. */
    static byte[] picture(String name) {
        // Instead of a stored image, this returns a 360×640 PNG filled with a single colour. The
        // colour is the low 24 bits of the name's hashCode, so the same name always gives the same
        // picture.
        BufferedImage image = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
        int rgb = name.hashCode() & 0xFFFFFF;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Roles of the employee type in name; isadmin from the user in empCode. */
    private Object roles(Request r) {
        JSONArray roles = store.data().getJSONObject("roles").getJSONArray(r.p("name"));
        if (roles == null) {
            return status(0, "没有该员工性质的权限: " + r.p("name"), null);
        }
        JSONObject user = store.user(r.p("empCode"));
        JSONObject o = status(1, "成功", roles);
        o.put("isadmin", user == null ? 0 : user.getIntValue("isadmin"));
        return o;
    }

    private Object uploadHead(Request r) {
        JSONObject user = user(r);
        byte[] file = r.files.get("file");
        if (user == null || file == null || file.length == 0) {
            return status(0, "头像上传失败", null);
        }
        String url = store.putFile("http://login.cdnhost.example:9889/lbpic/head/" + user.getString("code") + "_"
                + System.currentTimeMillis() + ".jpg", file);
        user.put("usrHeadPortrait", url);
        return status(1, "成功", url);
    }

    private Object tips(Request r) {
        JSONArray all = store.list("dayTips");
        int index = DisposeHandler.intOf(r.p("pindex"), 1), size = DisposeHandler.intOf(r.p("psize"), 10);
        JSONArray rows = new JSONArray();
        for (Object o : DisposeHandler.page(all, index, size)) {
            JSONObject row = ((JSONObject) o).clone();
            row.remove("titleContent");
            rows.add(row);
        }
        JSONObject o = status(1, "成功", rows);
        o.put("page", page(all.size(), index, size));
        return o;
    }

    private Object tip(String id) {
        JSONObject tip = Store.find(store.list("dayTips"), "id", id);
        if (tip == null) {
            return status(0, "该文章不存在", null);
        }
        tip.put("readCounts", String.valueOf(DisposeHandler.intOf(tip.getString("readCounts"), 0) + 1));
        return status(1, "成功", tip);
    }

    private static JSONObject page(int count, int index, int size) {
        JSONObject page = new JSONObject(true);
        page.put("pcount", count);
        page.put("pindex", index);
        page.put("psize", size);
        page.put("ptotalpages", (count + size - 1) / size);
        return page;
    }

    // ---- SMS account ----

    private Object account(JSONObject user) {
        if (user == null) {
            return status(0, "用户不存在", null);
        }
        JSONObject o = new JSONObject(true);
        o.put("usrId", user.getString("code"));
        o.put("usrPhone", user.getString("phone"));
        o.put("usrMsgCounts", user.getIntValue("smsCount"));
        o.put("usrHeadPortrait", user.getString("usrHeadPortrait"));
        return status(1, "成功", o);
    }

    /** Issues a 6-digit code for the user (read back with store().verCode); answered in the errorcode envelope too. */
    private Object sendCode(Request r) {
        JSONObject user = user(r);
        if (user == null || r.p("usrPhone").isEmpty()) {
            JSONObject o = StubServer.Reply.envelope("0001", "用户不存在或手机号为空");
            o.put("status", 0);
            return o;
        }
        // No text message is sent. The code is only kept in the store and printed to standard
        // output, where a tester can read it for msgusr/setPwd.
        String code = String.format("%06d", random.nextInt(1000000));
        store.putVerCode(user.getString("code"), code);
        System.out.println("stubserver: verification code for " + user.getString("code") + " (" + r.p("usrPhone") + "): " + code);
        JSONObject o = DisposeHandler.ok(status(1, "发送成功", null));
        o.put("status", 1);
        o.put("msg", "发送成功");
        return o;
    }

    private Object setPwd(Request r) {
        JSONObject user = user(r);
        if (user == null) {
            return status(0, "用户不存在", "用户不存在");
        }
        String code = store.verCode(user.getString("code"));
        if (code == null || !code.equals(r.p("verCode"))) {
            return status(0, "验证码错误", "验证码错误");
        }
        if (r.p("usrPwd").isEmpty()) {
            return status(0, "密码不能为空", "密码不能为空");
        }
        store.putVerCode(user.getString("code"), null);
        user.put("smsPwd", r.p("usrPwd"));
        return status(1, "成功", "短信密码修改成功");
    }

    /** Sends one SMS per entry: checks the SMS password (7 when none is set) and the credits (8 when short), then counts them down. */
    private Object sendBatch(Request r) {
        JSONObject user = user(r);
        JSONArray list = JSON.parseArray(r.p("plJson").isEmpty() ? "[]" : r.p("plJson"));
        if (user == null) {
            return status(0, "用户不存在", "用户不存在");
        }
        if (Store.str(user.getString("smsPwd")).isEmpty()) {
            return status(7, "未设置短信密码", "未设置短信密码，请先设置");
        }
        if (!user.getString("smsPwd").equals(r.p("usrPwd"))) {
            return status(0, "短信密码错误", "短信密码错误");
        }
        if (user.getIntValue("smsCount") < list.size()) {
            return status(8, "短信余额不足", "短信余额不足，剩余" + user.getIntValue("smsCount") + "条");
        }
        // Each batch entry only becomes a stored plSendMsg row with the first template filled in;
        // no message is delivered to any phone.
        String template = store.list("smsTemplates").getJSONObject(0).getString("content");
        for (int i = 0; i < list.size(); i++) {
            JSONObject sms = list.getJSONObject(i);
            JSONObject row = new JSONObject(true);
            row.putAll(sms);
            row.put("id", store.uploaded("plSendMsg").size() + 1);
            row.put("uuid", UUID.randomUUID().toString());
            row.put("usrId", user.getString("code"));
            row.put("sendType", 1);
            row.put("isRepeat", 1);
            row.put("sendInfo", template.replace("{billCode}", sms.getString("billCode"))
                    .replace("{empName}", Store.str(sms.getString("empName"))).replace("{sendPhone}", Store.str(sms.getString("sendPhone"))));
            row.put("createTime", Store.now());
            row.put("updateTime", Store.now());
            store.save("plSendMsg", row);
        }
        user.put("smsCount", user.getIntValue("smsCount") - list.size());
        return status(1, "成功", "成功发送" + list.size() + "条");
    }

    private Object expenses(Request r) {
        JSONArray mine = new JSONArray();
        for (JSONObject row : store.uploaded("plSendMsg")) {
            if (row.getString("usrId").equals(r.p("usrId"))) {
                mine.add(0, row);
            }
        }
        int index = DisposeHandler.intOf(r.p("pindex"), 1), size = DisposeHandler.intOf(r.p("psize"), 10);
        JSONObject o = status(1, "成功", DisposeHandler.page(mine, index, size));
        o.put("page", page(mine.size(), index, size));
        o.put("template", store.list("smsTemplates"));
        return o;
    }

    // ---- purchases ----

    /**
     * Records an unpaid purchase. totalFee arrives with the user code glued on (the separator is a
     * blank literal in the app), so the user is the known code the value ends with.
     */
    private Object payOrder(Request r, String plat) {
        String fee = r.p("totalFee");
        JSONObject user = store.user(r.p("usrId"));
        for (int i = 0; user == null && i < store.list("users").size(); i++) {
            JSONObject u = store.list("users").getJSONObject(i);
            if (fee.endsWith(u.getString("code")) && fee.length() > u.getString("code").length()) {
                user = u;
                fee = fee.substring(0, fee.length() - u.getString("code").length());
            }
        }
        double money = DisposeHandler.doubleOf(fee);
        JSONObject pack = null;
        for (Object o : store.list("smsPackages")) {
            JSONObject p = (JSONObject) o;
            if (Math.abs(p.getDoubleValue("mcMoney") - money) < 0.001) {
                pack = p;
            }
        }
        if (user == null || pack == null) {
            return status(0, "订单参数错误", null);
        }
        String orderNum = "SMS" + System.currentTimeMillis() + store.uploaded("payOrder").size();
        JSONObject order = new JSONObject(true);
        order.put("id", store.uploaded("payOrder").size() + 1);
        order.put("orderNum", orderNum);
        order.put("usrId", user.getString("code"));
        order.put("payPlat", plat);
        order.put("totalFee", (int) Math.round(money * 100));
        order.put("msgCounts", pack.getIntValue("mcCounts"));
        order.put("feeType", "CNY");
        order.put("paySuccess", "0");
        order.put("createTime", Store.now());
        order.put("updateTime", Store.now());
        store.save("payOrder", order);
        JSONObject o = status(1, "成功", null);
        if (plat.equals("alipay")) {
            // Real Alipay app payment expects a signed order string carrying fields such as app_id
            // and biz_content. This one has only the trade number, amount and subject, and no
            // signature.
            o.put("orderinfo", "out_trade_no=" + orderNum + "&total_amount=" + fee + "&subject=" + pack.getString("mcName"));
        } else {
            JSONObject info = new JSONObject(true);
            // appid and partnerid are fixed placeholders. The sign below is SHA-1 of this JSON
            // text, not the MD5 or HMAC-SHA256 signature over sorted key=value pairs that WeChat
            // Pay uses, so a real WeChat SDK cannot verify it.
            info.put("appid", "stub-wx-app");
            info.put("partnerid", "stub-partner");
            info.put("prepayid", orderNum);
            info.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            info.put("package", "Sign=WXPay");
            info.put("sign", sha1(info.toJSONString()));
            o.put("orderinfo", info);
        }
        return o;
    }

    private Object purchases(JSONObject user) {
        if (user == null) {
            return status(0, "用户不存在", null);
        }
        JSONArray rows = new JSONArray();
        for (JSONObject order : store.uploaded("payOrder")) {
            if (order.getString("usrId").equals(user.getString("code"))) {
                rows.add(order);
            }
        }
        return status(1, "成功", rows);
    }

    static String sha1(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
