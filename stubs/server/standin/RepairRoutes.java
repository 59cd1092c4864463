/*
 * Repair service endpoints of the stand-in server (see StandInServer), a stand-in for the app's
 * back ends used by the tests; shapes as webservice/api/repair (TokenQueryApi, RMAListQueryApi,
 * RMAQueryApi) send and read them: POST {txHeader,txBody}, reply {txHeader,txBody}, always HTTP 200.
 *
 * | M    | host / path                                                   | what it does |
 * |------|---------------------------------------------------------------|--------------|
 * | POST | repair.service.example ls-wtx/rest/clientTokenId/v1/query     | {txHeader{clientId},txBody{acc,pwd,resetFlag}} -> txBody{tokenId} (a new token; the client id and credentials are not checked) |
 * | POST | repair.service.example ls-wtx/rest/rmaListForCustomer/v1/queryBySys | {txHeader{tokenId},txBody{productSn,rmaNo}} -> txBody{applyItemList,repairItemList,closedItemList: {rmaItem:[{rmaNo,productSn,rmaCenterName,status,receiveDate,closedDate,estimatedDate}]}} of the records matching every non-empty number (case ignored); none found: txBody without the lists |
 * | POST | repair.service.example ls-wtx/rest/rmaList/v1/queryBySys      | same query -> txBody{rmaItemList:{rmaItem:[…]}} (older service) |
 * A token the service did not issue, or no number at all, gets txHeader{statusCode:"E",message}
 * and no txBody.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static standin.Exchange.map;
import static standin.Exchange.str;

public final class RepairRoutes {
    public static final String HOST = "repair.service.example";

    private RepairRoutes() {
    }

    /**
     * One repair case. group: "apply" (registered), "repair" (in repair), "closed".
     */
    public static final class RmaRecord {
        public String rmaNo;
        public String productSn;
        public String rmaCenterName;
        public String status;
        public String group;
        /**
         * "yyyy/MM/dd"; closedDate only for closed cases, estimatedDate only for cases in repair.
         */
        public String receiveDate;
        public String closedDate = "";
        public String estimatedDate = "";
    }

    public static void register() {
        StandInServer.route(HOST, "POST", "ls-wtx/rest/clientTokenId/v1/query", RepairRoutes::token);
        StandInServer.route(HOST, "POST", "ls-wtx/rest/rmaListForCustomer/v1/queryBySys", RepairRoutes::rmaListForCustomer);
        StandInServer.route(HOST, "POST", "ls-wtx/rest/rmaList/v1/queryBySys", RepairRoutes::rmaList);
    }

    /**
     * Seed: three cases, two of them for serial number K1N0AB123456.
     */
    static void seed(State state) {
        add(state, "R2405001", "K1N0AB123456", "Taipei Service Center", "Received", "apply", "2024/05/02", "", "");
        add(state, "R2405002", "K1N0AB654321", "Taichung Service Center", "In repair", "repair", "2024/05/06", "", "2024/05/20");
        add(state, "R2404003", "K1N0AB123456", "Taipei Service Center", "Closed", "closed", "2024/04/10", "2024/04/25", "");
    }

    public static RmaRecord add(State state, String rmaNo, String productSn, String center, String status,
                                String group, String receiveDate, String closedDate, String estimatedDate) {
        RmaRecord r = new RmaRecord();
        r.rmaNo = rmaNo;
        r.productSn = productSn;
        r.rmaCenterName = center;
        r.status = status;
        r.group = group;
        r.receiveDate = receiveDate;
        r.closedDate = closedDate;
        r.estimatedDate = estimatedDate;
        state.rmaRecords.add(r);
        return r;
    }

    private static void token(Exchange ex) throws Exception {
        String token = "rt-" + UUID.randomUUID();
        State.get().repairTokens.add(token);
        ex.json(200, map("txHeader", map("statusCode", "S"), "txBody", map("tokenId", token)));
    }

    /**
     * The records matching the request, or null after replying with an error header.
     */
    private static List<RmaRecord> query(Exchange ex) throws Exception {
        JsonObject body = ex.jsonObject();
        JsonObject header = body.has("txHeader") && body.get("txHeader").isJsonObject()
                ? body.getAsJsonObject("txHeader") : new JsonObject();
        JsonObject txBody = body.has("txBody") && body.get("txBody").isJsonObject()
                ? body.getAsJsonObject("txBody") : new JsonObject();
        String token = str(header, "tokenId");
        if (token == null || !State.get().repairTokens.contains(token)) {
            ex.json(200, map("txHeader", map("statusCode", "E", "message", "invalid token")));
            return null;
        }
        String sn = str(txBody, "productSn");
        String rmaNo = str(txBody, "rmaNo");
        boolean bySn = sn != null && !sn.trim().isEmpty();
        boolean byRma = rmaNo != null && !rmaNo.trim().isEmpty();
        if (!bySn && !byRma) {
            ex.json(200, map("txHeader", map("statusCode", "E", "message", "productSn or rmaNo is required")));
            return null;
        }
        List<RmaRecord> found = new ArrayList<>();
        for (RmaRecord r : State.get().rmaRecords) {
            if ((!bySn || r.productSn.equalsIgnoreCase(sn.trim()))
                    && (!byRma || r.rmaNo.equalsIgnoreCase(rmaNo.trim()))) {
                found.add(r);
            }
        }
        return found;
    }

    private static void rmaListForCustomer(Exchange ex) throws Exception {
        List<RmaRecord> found = query(ex);
        if (found == null) {
            return;
        }
        Map<String, Object> txBody = map();
        if (!found.isEmpty()) {
            txBody.put("applyItemList", items(found, "apply"));
            txBody.put("repairItemList", items(found, "repair"));
            txBody.put("closedItemList", items(found, "closed"));
        }
        ex.json(200, map("txHeader", map("statusCode", "S"), "txBody", txBody));
    }

    private static void rmaList(Exchange ex) throws Exception {
        List<RmaRecord> found = query(ex);
        if (found == null) {
            return;
        }
        ex.json(200, map("txHeader", map("statusCode", "S"), "txBody", map("rmaItemList", items(found, null))));
    }

    /**
     * {rmaItem:[…]} of the records in the group (all when group is null).
     */
    private static Map<String, Object> items(List<RmaRecord> records, String group) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (RmaRecord r : records) {
            if (group == null || group.equals(r.group)) {
                list.add(map("rmaNo", r.rmaNo, "productSn", r.productSn, "rmaCenterName", r.rmaCenterName,
                        "status", r.status, "receiveDate", r.receiveDate, "closedDate", r.closedDate,
                        "estimatedDate", r.estimatedDate));
            }
        }
        return map("rmaItem", list);
    }
}
