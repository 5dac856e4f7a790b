// Stand-in for the company's dispose RPC server, which can't be had here: POST methodId plus either
// data (a JSON object of arguments, or a JSON array of records to upload) or the arguments as form
// fields; answers {errorcode:"0000", errormsg, data}.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class DisposeHandler {

    private static final List<String> UPLOADS = Arrays.asList("k8uploadRec", "k8uploadSign", "k8uploadSignBase64Pic",
            "k8uploadProblem", "k8uploadBill", "k8uploadBillPic", "k8uploadBillCheckPic", "k8uploadCheck", "k8uploadProblemPic");
    /** ApiUrls.ftpPicUrl: problem pictures are named by their path under it. */
    private static final String FTP_PICS = "http://203.0.113.10:8081/Ftp/Pic/";
    private static final String[] SCANS = {"k8uploadRec", "k8uploadSign", "k8uploadSignBase64Pic"};
    /** DhcxBean / YddetailBen field ← LuDanInfo field. */
    private static final String[][] BILL_FIELDS = {{"billCode", "billCode"}, {"registerSite", "registerSite"},
            {"registerDate", "optTime"}, {"sendMan", "senderName"}, {"sendManPhone", "senderPhone"},
            {"sendManCompany", "senderCompany"}, {"sendManAddress", "senderAddress"}, {"acceptMan", "receiverName"},
            {"acceptManPhone", "receiverPhone"}, {"acceptManCompany", "receiverCompany"},
            {"acceptManAddress", "receiverAddress"}, {"destination", "destination"},
            {"destinationCenter", "destinationCenter"}, {"dispatchMode", "dispatchMode"}, {"dispatchSite", "dispatchSite"},
            {"dispatchSiteCode", "dispatchSiteCode"}, {"rBillcode", "receipt"}, {"remark", "remark"},
            {"goodsPayment", "goodsPayment"}, {"toPayment", "topayment"}, {"packType", "packType"},
            {"goodsName", "goodsName"}, {"billCodeSub", "billCodeSub"}, {"productType", "productType"},
            {"pieceNumber", "count"}, {"blElectronic", "blElectronic"}, {"jsonstatus", "jsonStatus"}};

    private final Store store;

    DisposeHandler(Store store) {
        this.store = store;
    }

    Object handle(Request r) {
        String m = r.p("methodId");
        JSONObject a = new JSONObject(true);
        a.putAll(r.params);
        a.remove("methodId");
        a.remove("data");
        JSONArray records = new JSONArray();
        String data = r.p("data").trim();
        if (data.startsWith("{")) {
            a.putAll(JSON.parseObject(data));
        } else if (data.startsWith("[")) {
            records = JSON.parseArray(data);
        }
        if (UPLOADS.contains(m)) {
            return upload(m, records);
        }
        switch (m) {
            case "k8login": return login(a);
            case "k8uploadDeviceLog": store.save(m, a); return ok(null);
            case "": return track(a.getString("billCode"));
            case "k8searchBill": return ok(billView(store.bill(a.getString("billCode"))));
            case "k8qryBalanceAccount": return balance(a);
            case "qryBillMessageBySite": return expectedBills(a);
            case "qryProblemSendSite": return problemSendSite(a.getString("billCode"));
            case "qryProblemByTime": return problemsByTime(a);
            case "qryProblemByBill": return problemsByBill(a, records);
            case "uploadReversion": return reversion(a);
            case "k8qryBillPhoto": return billPhotos(a.getString("billCode"));
            case "k8qrySiteMessageByName": return siteMessage(a.getString("site"));
            case "k8qrySiteMessage": return siteMessage(a.getString("siteCode"));
            case "qryOverWeightFee": return topayLimit(a);
            case "qryCustomerDisp": return customers(a);
            case "k8qrySiteSend": return siteSend(a);
            case "searchPrice": return price(a);
            case "qryDispBill": return dispatchList(a.getString("siteCode"));
            case "k8searchEmp": return ok(employees(a.getString("siteCode"), Store.str(a.getString("name"))));
            case "insterDevice": return bindDevice(a);
            case "k8qryNoticeByGuid": return notice(a.getString("noticeId"));
            case "k8qryPicType": return ok(store.list("picTypes"));
            case "k8qrySiteInfo": return ok(siteInfos());
            case "k8qryMot": return ok(store.list("transportTypes"));
            case "k8qryLcjType": return ok(store.list("heldTypes"));
            case "k8qryCompany": return ok(store.list("companies"));
            case "k8qryProblemType": return ok(store.list("problemTypes"));
            case "k8qryCodeRule": return codeRule(a.getString("ruleType"));
            default: return err("9001", "未知的方法: " + m);
        }
    }

    static JSONObject ok(Object data) {
        JSONObject o = StubServer.Reply.envelope("0000", "成功");
        o.put("data", data);
        return o;
    }

    static JSONObject err(String code, String msg) {
        return StubServer.Reply.envelope(code, msg);
    }

    // ---- login and devices ----

    private Object login(JSONObject a) {
        JSONObject user = store.user(a.getString("empCode"));
        if (user == null || !user.getString("siteCode").equals(a.getString("siteCode"))) {
            return err("1001", "用户不存在");
        }
        if (!user.getString("password").equals(a.getString("barPassword"))) {
            return err("1002", "密码错误");
        }
        String device = Store.str(a.getString("pdaDeviceId"));
        JSONArray devices = user.getJSONArray("devices");
        if (device.isEmpty()) {
            return err("1004", "手机唯一标识码为空");
        }
        if (devices.isEmpty()) {
            devices.add(device);
        } else if (!devices.contains(device)) {
            return err("1003", "该设备未绑定此账号，请联系管理员绑定设备");
        }
        JSONObject site = store.site(user.getString("siteCode"));
        JSONObject bean = new JSONObject(true);
        bean.put("empCode", user.getString("code"));
        bean.put("empName", user.getString("name"));
        bean.put("empPhone", user.getString("phone"));
        bean.put("empRole", user.getString("empRole"));
        bean.put("empRoleName", user.getString("empRoleName"));
        bean.put("deptName", user.getString("deptName"));
        bean.put("siteCode", site.getString("siteCode"));
        bean.put("siteName", site.getString("siteName"));
        bean.put("employeeType", user.getString("employeeType"));
        bean.put("blPhoto", user.getBooleanValue("zhejiang") ? 1 : 0);
        bean.put("coreSite", site.getBooleanValue("coreSite"));
        bean.put("ownerRange", site.getString("dispatchRange"));
        return ok(bean);
    }

    /** Binds any employee that k8searchEmp lists: an app user or one of the site's other staff. */
    private Object bindDevice(JSONObject a) {
        JSONObject user = store.user(a.getString("empCode"));
        JSONObject emp = user != null ? user : Store.find(store.list("employees"), "employeeCode", a.getString("empCode"));
        String device = Store.str(a.getString("pdaDeviceId"));
        if (emp == null || !Store.str(a.getString("siteCode")).equals(emp.getString(user != null ? "siteCode" : "ownerSiteCode"))) {
            return err("1001", "员工不存在");
        }
        if (device.isEmpty()) {
            return err("1004", "设备号为空");
        }
        for (String list : new String[]{"users", "employees"}) {
            for (int i = 0; i < store.list(list).size(); i++) {
                JSONArray devices = store.list(list).getJSONObject(i).getJSONArray("devices");
                if (devices != null) {
                    devices.remove(device);
                }
            }
        }
        if (emp.getJSONArray("devices") == null) {
            emp.put("devices", new JSONArray());
        }
        emp.getJSONArray("devices").add(device);
        return StubServer.Reply.envelope("0000", "设备绑定成功");
    }

    private JSONArray employees(String siteCode, String name) {
        JSONArray rows = new JSONArray();
        JSONObject site = store.site(siteCode);
        for (Object o : store.list("users")) {
            JSONObject u = (JSONObject) o;
            addEmployee(rows, site, u.getString("code"), u.getString("name"), u.getString("siteCode"), u.getString("deptName"), name);
        }
        for (Object o : store.list("employees")) {
            JSONObject e = (JSONObject) o;
            addEmployee(rows, site, e.getString("employeeCode"), e.getString("employeeName"), e.getString("ownerSiteCode"), e.getString("deptName"), name);
        }
        return rows;
    }

    private void addEmployee(JSONArray rows, JSONObject site, String code, String empName, String siteCode, String dept, String name) {
        if (site == null || !site.getString("siteCode").equals(siteCode) || !empName.contains(name)) {
            return;
        }
        JSONObject row = new JSONObject(true);
        row.put("employeeCode", code);
        row.put("employeeName", empName);
        row.put("deptName", dept);
        row.put("ownerSite", site.getString("siteName"));
        row.put("ownerSiteCode", siteCode);
        rows.add(row);
    }

    // ---- uploads ----

    /** data maps every record id to "1" (saved), "2" (duplicate code), "-1" (bill or site wrong) or a message. */
    private Object upload(String m, JSONArray records) {
        JSONObject result = new JSONObject(true);
        for (int i = 0; i < records.size(); i++) {
            JSONObject rec = records.getJSONObject(i);
            String id = Store.field(rec, "id");
            String verdict = m.equals("k8uploadBill") ? acceptBill(rec)
                    : Store.str(Store.field(rec, "billCode")).isEmpty() ? "运单号为空" : "1";
            if ("1".equals(verdict)) {
                keepPictures(m, rec, id);
                rec.put("receivedAt", Store.now());
                store.save(m, rec);
            }
            result.put(id != null ? id : String.valueOf(i), verdict);
        }
        return ok(result);
    }

    private String acceptBill(JSONObject bill) {
        String code = bill.getString("billCode");
        JSONObject site = store.site(bill.getString("sendSiteCode"));
        if (site == null) {
            site = store.site(bill.getString("registerSite"));
        }
        if (code == null || site == null || !code.matches(store.data().getJSONObject("codeRules").getString("mainBill"))) {
            return "-1";
        }
        String id = bill.getString("id");
        List<String> codes = new ArrayList<String>(Arrays.asList(Store.str(bill.getString("billCodeSub")).split(";")));
        codes.add(code);
        JSONObject old = null;
        for (String c : codes) {
            JSONObject other = c.isEmpty() ? null : store.bill(c);
            if (other != null && !Store.str(id).equals(other.getString("id"))) {
                return "2";
            }
            old = other != null ? other : old;
        }
        if (old != null) {
            return "1";
        }
        if ("1".equals(bill.getString("blElectronic"))) {
            JSONObject quota = site.getJSONObject("electronic");
            int subs = Math.max(0, intOf(bill.getString("count"), 1) - 1);
            if (quota == null || quota.getIntValue("leftCnt") < 1 || quota.getIntValue("leftSub") < subs) {
                return "电子面单额度不足";
            }
            quota.put("leftCnt", quota.getIntValue("leftCnt") - 1);
            quota.put("leftSub", quota.getIntValue("leftSub") - subs);
        }
        if (site.containsKey("curMoney")) {
            site.put("curMoney", site.getDoubleValue("curMoney") - doubleOf(bill.getString("transportExpenses")));
        }
        return "1";
    }

    /** Base64 pictures (imgstr, end_pic, goods_pic, PIC1..5) become files the photo URLs serve; picUrls lists them. */
    private void keepPictures(String m, JSONObject rec, String id) {
        JSONArray urls = new JSONArray();
        for (Map.Entry<String, Object> e : rec.entrySet()) {
            String key = e.getKey().toLowerCase();
            if (!(key.equals("imgstr") || key.equals("end_pic") || key.equals("goods_pic") || key.matches("pic\\d")) || e.getValue() == null) {
                continue;
            }
            try {
                byte[] bytes = Base64.getMimeDecoder().decode(String.valueOf(e.getValue()));
                if (bytes.length == 0) {
                    continue;
                }
                String url = (m.equals("k8uploadProblemPic") ? FTP_PICS + "problem/" : "http://login.cdnhost.example:9889/lbpic/photo/")
                        + id + "_" + key + ".jpg";
                urls.add(store.putFile(url, bytes));
            } catch (IllegalArgumentException notBase64) {
                // a path or text, not a picture
            }
        }
        rec.put("picUrls", urls);
    }

    // ---- bills and tracking ----

    private JSONObject billView(JSONObject bill) {
        JSONObject o = new JSONObject(true);
        if (bill == null) {
            return o;
        }
        for (String[] f : BILL_FIELDS) {
            o.put(f[0], bill.get(f[1]));
        }
        o.put("weight", bill.getString("settlementWeight") != null ? bill.getString("settlementWeight") : bill.getString("weight"));
        return o;
    }

    /** The blank methodId: tracking events under "scan" plus the bill's fields ({} when nothing is known). */
    private Object track(String code) {
        JSONObject bill = store.bill(code);
        List<JSONObject> events = new ArrayList<JSONObject>();
        if (bill != null) {
            events.add(event(bill.getString("optTime"), bill.getString("registerSite"),
                    "【" + bill.getString("registerSite") + "】已揽收，录单员【" + Store.str(bill.getString("empName")) + "】", null));
        }
        for (JSONObject s : scansOf(code)) {
            String site = Store.field(s, "scanSite") != null ? Store.field(s, "scanSite") : Store.str(Store.field(s, "site"));
            String type = Store.str(Store.field(s, "scanType"));
            String next = Store.str(Store.field(s, "preOrNext"));
            String content;
            if (type.startsWith("收")) {
                content = "【" + site + "】的收件员【" + Store.str(Store.field(s, "recMan")) + "】已收件";
            } else if (type.startsWith("发") || type.startsWith("装车")) {
                content = "快件已从【" + site + "】发出，下一站【" + next + "】";
            } else if (type.startsWith("到") || type.startsWith("卸车")) {
                content = "快件已到达【" + site + "】，上一站【" + next + "】";
            } else if (type.startsWith("派")) {
                content = "【" + site + "】的派件员【" + Store.str(Store.field(s, "recMan")) + "】正在派件";
            } else if (type.startsWith("签")) {
                content = "【" + site + "】快件已签收，签收人【" + Store.str(Store.field(s, "signName")) + "】";
            } else {
                content = "【" + site + "】" + type + "扫描";
            }
            JSONArray pics = s.getJSONArray("picUrls");
            events.add(event(scanTime(s), site, content, pics == null || pics.isEmpty() ? null : pics.getString(0)));
        }
        for (JSONObject p : store.uploaded("k8uploadProblem")) {
            if (code != null && code.equals(p.getString("billCode"))) {
                events.add(event(problemDate(p), p.getString("scanSite"),
                        "【" + p.getString("scanSite") + "】登记问题件：" + Store.str(p.getString("problemReasion")), null));
            }
        }
        if (events.isEmpty()) {
            return ok(new JSONObject());
        }
        events.sort(Comparator.comparing(e -> e.getString("lastDate")));
        JSONObject o = billView(bill);
        o.put("billCode", code);
        o.put("scan", events);
        return ok(o);
    }

    private JSONObject event(String time, String site, String content, String picPath) {
        String t = Store.str(time);
        JSONObject e = new JSONObject(true);
        e.put("lastDate", t);
        e.put("scanDate", t);
        e.put("hh", t.length() >= 16 ? t.substring(11, 16) : "");
        e.put("siteName", Store.str(site));
        e.put("content", content);
        e.put("picPath", picPath);
        return e;
    }

    private List<JSONObject> scansOf(String code) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject s : store.records(SCANS)) {
            if (code != null && code.equals(Store.field(s, "billCode"))) {
                list.add(s);
            }
        }
        return list;
    }

    private static String scanTime(JSONObject s) {
        return Store.field(s, "scanDate") != null ? Store.field(s, "scanDate") : Store.str(Store.field(s, "opTime"));
    }

    // ---- sites, balances, prices ----

    private Object balance(JSONObject a) {
        JSONObject site = null;
        for (String key : new String[]{"rec", "ownsite", "", "emp"}) {
            String v = Store.str(a.getString(key));
            JSONObject user = store.user(v);
            site = store.site(user != null ? user.getString("siteCode") : v);
            if (site != null) {
                break;
            }
        }
        if (site == null) {
            return err("2001", "网点不存在");
        }
        JSONObject o = new JSONObject(true);
        if (site.containsKey("curMoney")) {
            o.put("curMoney", site.getDoubleValue("curMoney"));
            o.put("watchMoney", site.getDoubleValue("watchMoney"));
        }
        return ok(o);
    }

    private Object siteMessage(String codeOrName) {
        JSONObject site = store.site(codeOrName);
        if (site == null) {
            return err("2001", "网点不存在: " + Store.str(codeOrName));
        }
        JSONObject o = site.clone();
        o.remove("curMoney");
        o.remove("watchMoney");
        o.remove("electronic");
        JSONArray rows = new JSONArray();
        rows.add(o);
        return ok(rows);
    }

    private JSONArray siteInfos() {
        JSONArray rows = new JSONArray();
        for (Object o : store.list("sites")) {
            JSONObject s = (JSONObject) o;
            JSONObject row = new JSONObject(true);
            row.put("siteCode", s.getString("siteCode"));
            row.put("site", s.getString("siteName"));
            row.put("prov", s.getString("province"));
            row.put("manager", s.getString("manager"));
            row.put("blAllowAgentMoney", s.getString("blAllowAgentMoney"));
            row.put("blAllowTopayment", s.getString("blAllowTopayment"));
            row.put("goodsPaymentLimited", s.getString("goodsPaymentLimited"));
            rows.add(row);
        }
        return rows;
    }

    /** No province: the provinces; a province: its cities; a city: its sites; a site name or area: the matching sites. */
    private Object siteSend(JSONObject a) {
        String province = Store.str(a.getString("province"));
        String city = Store.str(a.getString("cityName"));
        String name = Store.str(a.getString("siteName"));
        String range = Store.str(a.getString("dispatchRange"));
        boolean search = a.containsKey("siteName") || a.containsKey("dispatchRange");
        JSONArray rows = new JSONArray();
        Set<String> seen = new LinkedHashSet<String>();
        for (Object o : store.list("sites")) {
            JSONObject s = (JSONObject) o;
            if (!search && city.isEmpty()) {
                String key = province.isEmpty() ? "province" : "city";
                if ((province.isEmpty() || province.equals(s.getString("province"))) && seen.add(s.getString(key))) {
                    JSONObject row = new JSONObject(true);
                    row.put(key, s.getString(key));
                    rows.add(row);
                }
                continue;
            }
            boolean match = !city.isEmpty() ? city.equals(s.getString("city"))
                    : (!name.isEmpty() && s.getString("siteName").contains(name))
                    || (!range.isEmpty() && (s.getString("dispatchRange").contains(range) || range.contains(s.getString("district"))));
            if (match) {
                JSONObject row = new JSONObject(true);
                for (String k : new String[]{"siteCode", "siteName", "province", "city", "dispatchRange"}) {
                    row.put(k, s.getString(k));
                }
                rows.add(row);
            }
        }
        return ok(rows);
    }

    /** The largest arrival payment allowed: the freight for the weight times topayLimitFactor; no data when a site is unknown. */
    private Object topayLimit(JSONObject a) {
        JSONObject from = store.site(a.getString("sendSite"));
        JSONObject to = store.site(a.getString("dispatchSite"));
        if (from == null || to == null) {
            return ok(null);
        }
        String product = Store.str(a.getString("timeLimited")).isEmpty() ? a.getString("classType") : a.getString("timeLimited");
        double fee = store.freight(store.price(product), from.getString("province").equals(to.getString("province")),
                doubleOf(a.getString("weight")));
        return ok(fee * store.data().getDoubleValue("topayLimitFactor"));
    }

    private Object price(JSONObject a) {
        double weight = doubleOf(a.getString("rweight"));
        double l = doubleOf(a.getString("length")), w = doubleOf(a.getString("width")), h = doubleOf(a.getString("height"));
        weight = Math.max(weight, l * w * h / store.data().getDoubleValue("volumeDivisor"));
        boolean same = Store.str(a.getString("send_province")).equals(a.getString("receive_province"));
        JSONObject ji = new JSONObject(true), dao = new JSONObject(true), hours = new JSONObject(true);
        for (Object o : store.list("prices")) {
            JSONObject p = (JSONObject) o;
            double fee = store.freight(p, same, weight);
            ji.put(p.getString("product"), String.format("%.1f", fee));
            dao.put(p.getString("product"), String.format("%.1f", fee + store.data().getDoubleValue("topaySurcharge")));
            hours.put(p.getString("product"), p.getJSONObject(same ? "same" : "other").getString("hours"));
        }
        JSONObject o = new JSONObject(true);
        o.put("寄付", new JSONArray(Arrays.<Object>asList(ji)));
        o.put("到付", new JSONArray(Arrays.<Object>asList(dao)));
        o.put("时效", new JSONArray(Arrays.<Object>asList(hours)));
        return ok(o);
    }

    private Object codeRule(String ruleType) {
        String rule = store.data().getJSONObject("codeRules").getString(Store.str(ruleType));
        return rule == null ? err("4001", "未知的单号规则: " + ruleType) : ok(rule);
    }

    private Object notice(String guid) {
        JSONObject n = Store.find(store.list("notices"), "guid", guid);
        return n == null ? err("3001", "通知不存在") : ok(n);
    }

    // ---- lists built from uploads ----

    /** Bills due at the site: waybills for it and parcels sent to it, registered or sent within the dates. */
    private Object expectedBills(JSONObject a) {
        JSONObject site = store.site(a.getString("siteCode"));
        if (site == null) {
            return err("2001", "网点不存在");
        }
        String begin = Store.str(a.getString("beginDate")), end = Store.str(a.getString("endDate"));
        JSONObject rows = new JSONObject(true);
        for (JSONObject b : store.uploaded("k8uploadBill")) {
            boolean forSite = site.getString("siteCode").equals(b.getString("dispatchSiteCode"))
                    || site.getString("siteName").equals(b.getString("dispatchSite"));
            if (forSite && within(b.getString("receivedAt"), begin, end)) {
                rows.put(b.getString("billCode"), b.getString("billCodeSub"));
            }
        }
        for (JSONObject s : store.records(SCANS)) {
            String type = Store.str(Store.field(s, "scanType"));
            boolean toSite = site.getString("siteCode").equals(Store.field(s, "preOrNextCode"))
                    || site.getString("siteName").equals(Store.field(s, "preOrNext"));
            String code = Store.field(s, "billCode");
            if ((type.startsWith("发") || type.startsWith("装车")) && toSite && within(scanTime(s), begin, end) && !rows.containsKey(code)) {
                JSONObject bill = store.bill(code);
                rows.put(code, bill == null ? null : bill.getString("billCodeSub"));
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Object> e : rows.entrySet()) {
            JSONObject row = new JSONObject(true);
            row.put("billCode", e.getKey());
            row.put("billCodeSub", e.getValue());
            list.add(row);
        }
        return ok(list);
    }

    /** Bills out for delivery from the site (last 派件 scan there) and not yet signed. */
    private Object dispatchList(String siteCode) {
        JSONArray rows = new JSONArray();
        Set<String> done = new LinkedHashSet<String>();
        List<JSONObject> scans = store.records(SCANS);
        Collections.reverse(scans);
        scans.sort(Comparator.comparing(DisposeHandler::scanTime).reversed());
        for (JSONObject s : scans) {
            String code = Store.field(s, "billCode");
            if (!done.add(code) || !Store.str(Store.field(s, "scanType")).startsWith("派")
                    || !Store.str(siteCode).equals(Store.field(s, "scanSiteCode"))) {
                continue;
            }
            JSONObject bill = store.bill(code);
            JSONObject b = bill == null ? new JSONObject() : bill;
            JSONObject row = new JSONObject(true);
            row.put("billCode", code);
            row.put("takePieceEmployee", Store.field(s, "recMan"));
            row.put("sendDate", scanTime(s));
            row.put("sendSite", b.getString("registerSite"));
            row.put("destination", b.getString("destination"));
            row.put("number", intOf(b.getString("count"), 1));
            row.put("weight", doubleOf(b.getString("weight")));
            row.put("money1", doubleOf(b.getString("transportExpenses")));
            row.put("goodsName", b.getString("goodsName"));
            row.put("sendManCompany", b.getString("senderCompany"));
            row.put("sendManPhone", b.getString("senderPhone"));
            row.put("sendAddress", b.getString("senderAddress"));
            row.put("acceptMan", b.getString("receiverName"));
            row.put("acceptPhone", b.getString("receiverPhone"));
            row.put("acceptManCompany", b.getString("receiverCompany"));
            row.put("acceptAddress", b.getString("receiverAddress"));
            rows.add(row);
        }
        return ok(rows);
    }

    /** Receivers of the site's own waybills whose name or phone starts with what was typed, 10 a page. */
    private Object customers(JSONObject a) {
        String name = Store.str(a.getString("acceptMan")), phone = Store.str(a.getString("acceptManPhone"));
        JSONObject found = new JSONObject(true);
        for (JSONObject b : store.uploaded("k8uploadBill")) {
            String bName = Store.str(b.getString("receiverName")), bPhone = Store.str(b.getString("receiverPhone"));
            if (Store.str(a.getString("useSiteCode")).equals(b.getString("sendSiteCode")) && bName.startsWith(name) && bPhone.startsWith(phone)) {
                JSONObject row = new JSONObject(true);
                row.put("guid", bPhone + "_" + bName);
                row.put("acceptMan", bName);
                row.put("acceptManPhone", bPhone);
                row.put("acceptManAddress", b.getString("receiverAddress"));
                row.put("acceptManCompany", b.getString("receiverCompany"));
                row.put("useSite", a.getString("useSite"));
                row.put("useSiteCode", a.getString("useSiteCode"));
                found.put(row.getString("guid"), row);
            }
        }
        return ok(page(new JSONArray(new ArrayList<Object>(found.values())), intOf(a.getString("page"), 1), intOf(a.getString("pageSize"), 10)));
    }

    private Object billPhotos(String code) {
        JSONArray rows = new JSONArray();
        Set<String> types = new LinkedHashSet<String>();
        for (JSONObject img : store.uploaded("k8uploadBillPic")) {
            if (Store.str(code).equals(img.getString("billCode")) && types.add(img.getString("picType"))) {
                JSONObject type = Store.find(store.list("picTypes"), "picID", img.getString("picType"));
                JSONObject row = new JSONObject(true);
                row.put("picID", img.getString("picType"));
                row.put("picType", type == null ? img.getString("picType") : type.getString("picType"));
                rows.add(row);
            }
        }
        return ok(rows);
    }

    // ---- problem parcels ----

    private Object problemSendSite(String code) {
        JSONObject bill = store.bill(code);
        JSONObject site = bill == null ? null : store.site(bill.getString("sendSiteCode"));
        JSONObject o = new JSONObject(true);
        if (site != null) {
            o.put("siteName", site.getString("siteName"));
            o.put("siteCode", site.getString("siteCode"));
        }
        return ok(o);
    }

    /** qryType "1": problems the site registered; otherwise problems about parcels the site sent. */
    private boolean ofSite(JSONObject p, JSONObject site, String qryType) {
        if (site == null) {
            return false;
        }
        if ("1".equals(qryType)) {
            return site.getString("siteName").equals(p.getString("scanSite"));
        }
        return site.getString("siteCode").equals(p.getString("sendSiteCode")) || site.getString("siteName").equals(p.getString("sendSite"));
    }

    private Object problemsByTime(JSONObject a) {
        String code = Store.str(a.getString("billCode"));
        String date = Store.str(a.getString("resisterDate"));
        JSONArray rows = new JSONArray();
        if (!code.isEmpty() && !date.isEmpty()) {
            JSONObject p = problem(code, date);
            if (p != null) {
                rows.add(problemDetail(p));
            }
            return ok(rows);
        }
        JSONObject site = store.site(a.getString("siteCode"));
        String since = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new java.util.Date(System.currentTimeMillis() - intOf(a.getString("time"), 1) * 86400000L));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : store.uploaded("k8uploadProblem")) {
            if (ofSite(p, site, a.getString("qryType")) && problemDate(p).compareTo(since) >= 0) {
                found.add(p);
            }
        }
        found.sort(Comparator.comparing(DisposeHandler::problemDate).reversed());
        int size = intOf(a.getString("pageCount"), 6);
        for (Object p : page(new JSONArray(new ArrayList<Object>(found)), intOf(a.getString("pageIndex"), 1), size)) {
            JSONObject row = problemRow((JSONObject) p);
            row.put("total", found.size());
            row.put("sumPage", (found.size() + size - 1) / size);
            rows.add(row);
        }
        return ok(rows);
    }

    private Object problemsByBill(JSONObject a, JSONArray creds) {
        JSONObject cred = creds.isEmpty() ? new JSONObject() : creds.getJSONObject(0);
        JSONObject user = store.user(cred.getString("empCode"));
        if (user == null || !user.getString("password").equals(cred.getString("barPassword"))) {
            return err("1002", "账号或密码错误");
        }
        JSONObject site = store.site(user.getString("siteCode"));
        JSONArray rows = new JSONArray();
        for (JSONObject p : store.uploaded("k8uploadProblem")) {
            if (Store.str(a.getString("billCode")).equals(p.getString("billCode")) && ofSite(p, site, a.getString("qryType"))) {
                rows.add(problemRow(p));
            }
        }
        return ok(rows);
    }

    private Object reversion(JSONObject a) {
        JSONObject p = problem(a.getString("billCode"), a.getString("resisterDate"));
        JSONObject o = new JSONObject(true);
        o.put("flag", p == null ? "0" : "1");
        if (p != null) {
            for (String k : new String[]{"reversion", "reversionMan", "reversionDate"}) {
                p.put(k, a.getString(k));
            }
        }
        return ok(o);
    }

    private JSONObject problem(String code, String date) {
        for (JSONObject p : store.uploaded("k8uploadProblem")) {
            if (Store.str(code).equals(p.getString("billCode")) && problemDate(p).equals(date)) {
                return p;
            }
        }
        return null;
    }

    private static String problemDate(JSONObject p) {
        return p.getString("registerDate") != null ? p.getString("registerDate") : Store.str(p.getString("opTime"));
    }

    private JSONObject problemRow(JSONObject p) {
        JSONObject row = new JSONObject(true);
        row.put("billCode", p.getString("billCode"));
        row.put("registerSite", p.getString("scanSite"));
        row.put("resisterDate", problemDate(p));
        row.put("type", p.getString("problemReasion"));
        row.put("reversion", p.getString("reversion"));
        row.put("reversionMan", p.getString("reversionMan"));
        row.put("reversionDate", p.getString("reversionDate"));
        return row;
    }

    private JSONObject problemDetail(JSONObject p) {
        JSONObject row = problemRow(p);
        JSONObject bill = store.bill(p.getString("billCode"));
        row.put("problemCause", p.getString("remark"));
        row.put("registerMan", p.getString("scanMan"));
        row.put("sendSite", p.getString("sendSite"));
        row.put("takePieceEmployee", bill == null ? null : bill.getString("empName"));
        row.put("blCheckok", p.getString("reversion") == null ? 0 : 1);
        row.put("blSee", 1);
        List<String> paths = new ArrayList<String>();
        for (JSONObject img : store.uploaded("k8uploadProblemPic")) {
            if (p.getString("billCode").equals(img.getString("billCode")) && problemDate(p).equals(img.getString("registerDate"))) {
                for (Object url : img.getJSONArray("picUrls")) {
                    paths.add(String.valueOf(url).substring(FTP_PICS.length()));
                }
            }
        }
        if (!paths.isEmpty()) {
            row.put("picPaths", String.join(",", paths));
        }
        return row;
    }

    // ---- helpers ----

    static JSONArray page(JSONArray all, int index, int size) {
        JSONArray rows = new JSONArray();
        for (int i = (Math.max(index, 1) - 1) * size; i < all.size() && rows.size() < size; i++) {
            rows.add(all.get(i));
        }
        return rows;
    }

    private static boolean within(String time, String begin, String end) {
        String t = Store.str(time);
        return t.compareTo(begin) >= 0 && (end.isEmpty() || t.compareTo(end) <= 0);
    }

    static int intOf(String text, int fallback) {
        try {
            return (int) Double.parseDouble(text);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static double doubleOf(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
