// Stand-in for the company's lookup hosts, which can't be had here: K8Service (destination and
// hub, car code, bill codes and their issue check, electronic quota; {stauts:4, errormsg, data}),
// GIS address-to-site matching, AMAP geocoding, the OCR upload and the per-site settings.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

class LookupHandler {

    private final Store store;

    LookupHandler(Store store) {
        this.store = store;
    }

    private static JSONObject k8(int stauts, String msg, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("stauts", stauts);
        o.put("errormsg", msg);
        o.put("msg", msg);
        o.put("data", data);
        return o;
    }

    Object k8(Request r, String what) {
        switch (what) {
            case "qryDestinationAndCenterBySite": {
                JSONObject site = store.site(r.p("siteName"));
                if (site == null) {
                    return k8(0, "网点不存在", null);
                }
                JSONObject data = new JSONObject(true);
                data.put("destinationName", site.getString("destination"));
                data.put("superiorCenter", site.getString("center"));
                return k8(4, "成功", data);
            }
            case "qryDestinationBySiteName": {
                JSONObject site = store.site(r.p("SITE_CODE"));
                if (site == null) {
                    return k8(0, "网点不存在", null);
                }
                JSONObject data = new JSONObject(true);
                data.put("SITE_CODE", site.getString("siteCode"));
                data.put("SITE_NAME", site.getString("siteName"));
                data.put("CAR_CODE", site.getString("carCode"));
                return k8(4, "成功", data);
            }
            case "qrySiteElectronicLimit": {
                JSONObject site = store.site(r.p("siteCode"));
                if (site == null || site.getJSONObject("electronic") == null) {
                    return k8(0, "该网点未开通电子面单", null);
                }
                JSONObject row = new JSONObject(true);
                row.put("useSite", site.getString("siteName"));
                row.put("leftCnt", site.getJSONObject("electronic").getIntValue("leftCnt"));
                row.put("leftSub", site.getJSONObject("electronic").getIntValue("leftSub"));
                JSONArray rows = new JSONArray();
                rows.add(row);
                return k8(4, "成功", rows);
            }
            case "qryBillIssued": {
                boolean issued = r.p("billCode").startsWith(prefixOf("mainBill", r.p("siteCode")))
                        || r.p("billCode").startsWith(prefixOf("receipt", r.p("siteCode")));
                return issued ? k8(4, "已发放", null) : k8(0, "此面单未发放给该网点", null);
            }
            case "getBillCode": return billCodes(r);
            default: return null;
        }
    }

    /** A site's codes are the rule's letter, the site code and a six-digit number: H1001000001, R1001000001. */
    private String prefixOf(String rule, String siteCode) {
        return store.data().getJSONObject("codeRules").getString(rule).substring(0, 1) + siteCode;
    }

    /** The next unused codes of the site's range (main or receipt), searchNum of them joined by commas. */
    private Object billCodes(Request r) {
        JSONObject site = store.site(r.p("siteCode"));
        if (site == null) {
            return k8(0, "网点不存在", null);
        }
        String prefix = prefixOf("回单".equals(r.p("typeName")) ? "receipt" : "mainBill", site.getString("siteCode"));
        String key = "回单".equals(r.p("typeName")) ? "receiptSeq" : "billSeq";
        StringBuilder codes = new StringBuilder();
        for (int n = 0; n < Math.max(1, DisposeHandler.intOf(r.p("searchNum"), 1)); n++) {
            String code;
            do {
                site.put(key, site.getIntValue(key) + 1);
                code = prefix + String.format("%06d", site.getIntValue(key));
            } while (store.bill(code) != null);
            codes.append(codes.length() > 0 ? "," : "").append(code);
        }
        return k8(4, "成功", codes.toString());
    }

    /** GIS desName/get and thirdget: the site whose district, or else city, the address names. */
    Object destination(Request r) {
        JSONObject site = siteFor(r.p("address"));
        JSONObject o = new JSONObject(true);
        if (site == null) {
            o.put("success", "失败");
            o.put("resultType", "0");
            o.put("msg", "地址未匹配到网点");
            return o;
        }
        o.put("success", "成功");
        o.put("resultType", "1");
        o.put("desSite", site.getString("siteName"));
        o.put("desSiteCode", site.getString("siteCode"));
        o.put("desSiteName", site.getString("center"));
        o.put("desSiteDes", site.getString("destination"));
        return o;
    }

    private JSONObject siteFor(String address) {
        JSONObject byCity = null;
        for (Object o : store.list("sites")) {
            JSONObject s = (JSONObject) o;
            if (address.contains(s.getString("city")) && address.contains(s.getString("district"))) {
                return s;
            }
            if (byCity == null && address.contains(s.getString("city"))) {
                byCity = s;
            }
        }
        return byCity;
    }

    /** AMAP geocode: province, city and district of the first site area the address names. */
    Object geocode(Request r) {
        // Unlike AMAP, which can return several geocodes, each with fields such as location and
        // adcode, this stub returns at most one. That geocode is the first site whose district
        // name, with or without a final 区 or 县, occurs in the address. So count is only "0" or
        // "1", and status is "1" even when nothing matches.
        String address = r.p("address");
        JSONArray codes = new JSONArray();
        for (Object o : store.list("sites")) {
            JSONObject s = (JSONObject) o;
            String district = s.getString("district");
            boolean hit = address.contains(district) || address.contains(district.replaceAll("[区县]$", ""));
            if (hit && codes.isEmpty()) {
                JSONObject g = new JSONObject(true);
                g.put("formatted_address", s.getString("province") + s.getString("city") + district);
                g.put("province", s.getString("province"));
                g.put("city", s.getString("city"));
                g.put("district", district);
                // AMAP sets level by how precisely the address matched; this stub always reports
                // the district level.
                g.put("level", "区县");
                codes.add(g);
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("status", "1");
        o.put("info", "OK");
        o.put("count", String.valueOf(codes.size()));
        o.put("geocodes", codes);
        return o;
    }

    /** OCR of the uploaded "file": the lines of a text upload; a picture gives no words. */
    Object ocr(Request r) {
        byte[] file = r.files.get("file");
        if (file == null) {
            JSONObject o = new JSONObject(true);
            o.put("code", 400);
            o.put("msg", "没有上传文件");
            return o;
        }
        JSONArray words = new JSONArray();
        try {
            String text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .decode(ByteBuffer.wrap(file)).toString();
            // A real OCR service reads printed text out of an image. Here only an upload that
            // decodes as UTF-8 yields words: one entry per non-blank line, trimmed, skipping lines
            // that contain a NUL character. Any picture fails the strict decode and yields an
            // empty result with code 200.
            for (String line : text.split("\\r?\\n")) {
                if (!line.trim().isEmpty() && line.indexOf('\0') < 0) {
                    JSONObject w = new JSONObject();
                    w.put("words", line.trim());
                    words.add(w);
                }
            }
        } catch (CharacterCodingException picture) {
            // not text: nothing to read here
        }
        JSONObject o = new JSONObject(true);
        o.put("code", 200);
        o.put("msg", "成功");
        o.put("words_result_num", words.size());
        o.put("words_result", words);
        return o;
    }

    /** The order switches of the site in siteCodeId. */
    Object settings(Request r) {
        JSONObject site = store.site(r.p("siteCodeId"));
        if (site == null) {
            return StubServer.Reply.envelope("2001", "网点不存在");
        }
        JSONObject data = new JSONObject(true);
        data.put("siteCode", site.getString("siteCode"));
        data.put("sutengludan", site.getBooleanValue("sutengludan"));
        data.put("sutengludanprint", site.getBooleanValue("sutengludanprint"));
        return DisposeHandler.ok(data);
    }
}
