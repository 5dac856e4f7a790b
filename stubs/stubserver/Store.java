// Stand-in for the company's servers, which can't be had here: the data they keep. Reference data
// comes from data.json; everything the app uploads is kept in memory and read back by the queries.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    private final JSONObject data;
    private final Map<String, List<JSONObject>> uploads = new LinkedHashMap<String, List<JSONObject>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private final Map<String, String> verCodes = new HashMap<String, String>();
    final Map<String, String> tokens = new HashMap<String, String>();

    Store(JSONObject data) {
        this.data = data;
    }

    static Store load(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new Store(JSON.parseObject(text, Feature.OrderedField));
    }

    /** The live reference data (sites with their balances and quotas, users, orders...). */
    public JSONObject data() {
        return data;
    }

    /** Every record received by an upload methodId, in arrival order (a record sent again by id replaces the old one). */
    public synchronized List<JSONObject> uploaded(String methodId) {
        List<JSONObject> list = uploads.get(methodId);
        return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
    }

    /** The SMS verification code last issued to a user, or null. */
    public synchronized String verCode(String usrId) {
        return verCodes.get(usrId);
    }

    /** Bytes served at a URL (host + path), e.g. an uploaded avatar or photo. */
    public synchronized byte[] file(String hostAndPath) {
        return files.get(hostAndPath);
    }

    /** Keeps bytes to be served at url (the port does not count) and returns the url. */
    synchronized String putFile(String url, byte[] bytes) {
        files.put(url.replaceFirst("^http://", "").replaceFirst(":\\d+/", "/"), bytes);
        return url;
    }

    synchronized void putVerCode(String usrId, String code) {
        verCodes.put(usrId, code);
    }

    synchronized void save(String methodId, JSONObject record) {
        List<JSONObject> list = uploads.get(methodId);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            uploads.put(methodId, list);
        }
        String id = field(record, "id");
        for (int i = 0; id != null && i < list.size(); i++) {
            if (id.equals(field(list.get(i), "id"))) {
                list.set(i, record);
                return;
            }
        }
        list.add(record);
    }

    /** Records of several upload methods together. */
    synchronized List<JSONObject> records(String... methodIds) {
        List<JSONObject> all = new ArrayList<JSONObject>();
        for (String m : methodIds) {
            all.addAll(uploaded(m));
        }
        return all;
    }

    JSONArray list(String key) {
        JSONArray array = data.getJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    JSONObject user(String code) {
        return find(list("users"), "code", code);
    }

    /** A site by code or by name. */
    JSONObject site(String codeOrName) {
        if (codeOrName == null || codeOrName.isEmpty()) {
            return null;
        }
        JSONObject site = find(list("sites"), "siteCode", codeOrName);
        return site != null ? site : find(list("sites"), "siteName", codeOrName);
    }

    /** The uploaded waybill with this main code, or the one whose sub codes hold it. */
    JSONObject bill(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        for (JSONObject bill : uploaded("k8uploadBill")) {
            String subs = ";" + str(bill.getString("billCodeSub")) + ";";
            if (code.equals(bill.getString("billCode")) || subs.contains(";" + code + ";")) {
                return bill;
            }
        }
        return null;
    }

    /** Freight of the price table: first kilo, then each further started kilo; same or other province. */
    double freight(JSONObject price, boolean sameProvince, double weight) {
        JSONObject zone = price.getJSONObject(sameProvince ? "same" : "other");
        double kilos = Math.max(1, Math.ceil(weight));
        return zone.getDoubleValue("first") + (kilos - 1) * zone.getDoubleValue("extra");
    }

    JSONObject price(String product) {
        JSONObject found = find(list("prices"), "product", product);
        return found != null ? found : list("prices").getJSONObject(0);
    }

    static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; value != null && i < array.size(); i++) {
            if (value.equals(array.getJSONObject(i).getString(key))) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    /** A record's value by name, ignoring case and underscores (uploads use billCode, bill_code and BILL_CODE). */
    static String field(JSONObject record, String name) {
        String wanted = name.replace("_", "").toLowerCase();
        for (Map.Entry<String, Object> e : record.entrySet()) {
            if (e.getKey().replace("_", "").toLowerCase().equals(wanted) && e.getValue() != null) {
                return String.valueOf(e.getValue());
            }
        }
        return null;
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
