/*
 * AA stock endpoints of the stand-in server (see StandInServer), a stand-in for the AA server
 * used by the tests; shapes as the app's generated client io.swagger.client (PPCheckSnApi,
 * PPQuerySnApi, PSICheckSnApi, PSIQuerySnApi and their models) sends and reads them. Base
 * Util.getAAUrl() = hostUrl("aa.vendor.example") without the trailing "/".
 *
 * | M    | host / path        | what it does                                                         |
 * |------|--------------------|----------------------------------------------------------------------|
 * | POST | aa pp/sn/check     | {applyItems:[{imei,sn,cn,localRegisterDate,hqRegisterDate,txid}]} -> registers each item in the account's PP stock and answers {state:0,result:[SnItem],messageDesc:"OK"}; an item without txid, or without IMEI and SN, gets {state:1,result:[],messageDesc} and nothing is stored |
 * | POST | aa pp/sn/query     | {productLine} -> {state:0,result:[SnItem]} the account's PP records of that product line ("ALL" = every line), newest first |
 * | POST | aa psi/sn/check    | the same for the inventory (PSI) stock                               |
 * | POST | aa psi/sn/query    | the same for the inventory (PSI) stock                               |
 * SnItem {model,spec,imei,sn,cn,localActivationDate,localRegisterDate,hqRegisterDate,note,txid,isMobile}.
 * Rules of a check: a txid the account already registered answers that record again (a resend);
 * the unit is looked up by IMEI or serial number in the vendor's catalogue (ScanRoutes): model,
 * spec CPU/RAM/STORAGE, product line = its product, isMobile "Y" for a Mobile. note "Valid" =
 * known unit not held yet; "Duplicated" = this IMEI / serial number is already in the same stock;
 * "Data incorrect" = unknown unit (model and spec stay empty). Every registered item is listed by
 * the query.
 * All calls need the legacy token (header api_key) of a signed-in account; otherwise
 * {state:-1,messageDesc}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.Exchange.map;
import static standin.Exchange.str;

public final class AaRoutes {
    public static final String PP = "pp";
    public static final String PSI = "psi";

    public static final String NOTE_VALID = "Valid";
    public static final String NOTE_DUPLICATED = "Duplicated";
    public static final String NOTE_DATA_INCORRECT = "Data incorrect";

    private AaRoutes() {
    }

    /**
     * One registered stock item of an account.
     */
    public static final class AaRecord {
        public String imei;
        public String sn;
        public String cn;
        public String model;
        public String spec;
        public String productLine;
        public String isMobile;
        public String localRegisterDate;
        public String hqRegisterDate;
        public String localActivationDate = "";
        public String note;
        public String txid;
    }

    public static void register() {
        String aa = StandInServer.AA;
        StandInServer.route(aa, "POST", "pp/sn/check", ex -> check(ex, PP));
        StandInServer.route(aa, "POST", "pp/sn/query", ex -> query(ex, PP));
        StandInServer.route(aa, "POST", "psi/sn/check", ex -> check(ex, PSI));
        StandInServer.route(aa, "POST", "psi/sn/query", ex -> query(ex, PSI));
    }

    /**
     * The account's records of one stock ("pp" or "psi"), oldest first.
     */
    public static List<AaRecord> records(State state, String stock, State.Account a) {
        String key = stock + ":" + a.loginId.toLowerCase(Locale.ROOT);
        List<AaRecord> list = state.aaRecords.get(key);
        if (list == null) {
            list = new ArrayList<>();
            state.aaRecords.put(key, list);
        }
        return list;
    }

    /**
     * The catalogue unit (ScanRoutes) of an IMEI or serial number; null when unknown.
     */
    public static ScanRoutes.Unit unit(String imei, String sn) {
        String key = imei != null && !imei.isEmpty() ? imei : sn;
        return key == null ? null : ScanRoutes.catalogue().get(key.toUpperCase(Locale.ROOT));
    }

    private static State.Account account(Exchange ex) throws Exception {
        State.Account a = ex.account();
        if (a == null) {
            ex.json(200, map("state", -1, "messageDesc", "Invalid api_key"));
        }
        return a;
    }

    private static void check(Exchange ex, String stock) throws Exception {
        State.Account a = account(ex);
        if (a == null) {
            return;
        }
        JsonElement items = ex.jsonObject().get("applyItems");
        if (items == null || !items.isJsonArray() || items.getAsJsonArray().size() == 0) {
            ex.json(200, map("state", 1, "result", new ArrayList<>(), "messageDesc", "No item to check"));
            return;
        }
        State state = State.get();
        List<AaRecord> records = records(state, stock, a);
        // every item is validated before any is stored, so a bad request stores nothing
        JsonArray array = items.getAsJsonArray();
        for (JsonElement e : array) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            if (empty(str(item, "txid"))) {
                ex.json(200, map("state", 1, "result", new ArrayList<>(), "messageDesc", "Transaction id is missing"));
                return;
            }
            if (empty(str(item, "imei")) && empty(str(item, "sn"))) {
                ex.json(200, map("state", 1, "result", new ArrayList<>(), "messageDesc", "IMEI or serial number is required"));
                return;
            }
        }
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonElement e : array) {
            JsonObject item = e.getAsJsonObject();
            String txid = str(item, "txid");
            AaRecord record = byTxid(records, txid);
            if (record == null) {
                record = newRecord(records, item);
                records.add(record);
            }
            result.add(toJson(record));
        }
        ex.json(200, map("state", 0, "result", result, "messageDesc", "OK"));
    }

    private static AaRecord newRecord(List<AaRecord> records, JsonObject item) {
        AaRecord r = new AaRecord();
        r.imei = orEmpty(str(item, "imei"));
        r.sn = orEmpty(str(item, "sn")).toUpperCase(Locale.ROOT);
        r.cn = orEmpty(str(item, "cn")).toUpperCase(Locale.ROOT);
        r.localRegisterDate = orEmpty(str(item, "localRegisterDate"));
        r.hqRegisterDate = empty(str(item, "hqRegisterDate")) ? State.now() : str(item, "hqRegisterDate");
        r.txid = str(item, "txid");
        ScanRoutes.Unit u = unit(r.imei, r.sn);
        if (u == null) {
            r.model = "";
            r.spec = "";
            r.productLine = "";
            r.isMobile = r.imei.isEmpty() ? "N" : "Y";
            r.note = NOTE_DATA_INCORRECT;
            return r;
        }
        r.model = u.model;
        r.spec = u.cpu + "/" + u.ram + "/" + u.storage;
        r.productLine = u.product;
        r.isMobile = "Mobile".equals(u.product) ? "Y" : "N";
        r.note = holds(records, r) ? NOTE_DUPLICATED : NOTE_VALID;
        return r;
    }

    /**
     * Whether the stock already holds this IMEI, or this serial number.
     */
    private static boolean holds(List<AaRecord> records, AaRecord r) {
        for (AaRecord other : records) {
            if (!r.imei.isEmpty() ? r.imei.equals(other.imei) : r.sn.equals(other.sn)) {
                return true;
            }
        }
        return false;
    }

    private static void query(Exchange ex, String stock) throws Exception {
        State.Account a = account(ex);
        if (a == null) {
            return;
        }
        String line = str(ex.jsonObject(), "productLine");
        List<AaRecord> records = new ArrayList<>(records(State.get(), stock, a));
        Collections.reverse(records);
        List<Map<String, Object>> result = new ArrayList<>();
        for (AaRecord r : records) {
            if (line == null || "ALL".equalsIgnoreCase(line) || line.equalsIgnoreCase(r.productLine)) {
                result.add(toJson(r));
            }
        }
        ex.json(200, map("state", 0, "result", result));
    }

    private static AaRecord byTxid(List<AaRecord> records, String txid) {
        for (AaRecord r : records) {
            if (r.txid.equals(txid)) {
                return r;
            }
        }
        return null;
    }

    private static Map<String, Object> toJson(AaRecord r) {
        return map("model", r.model, "spec", r.spec, "imei", r.imei, "sn", r.sn, "cn", r.cn,
                "localActivationDate", r.localActivationDate, "localRegisterDate", r.localRegisterDate,
                "hqRegisterDate", r.hqRegisterDate, "note", r.note, "txid", r.txid, "isMobile", r.isMobile);
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
