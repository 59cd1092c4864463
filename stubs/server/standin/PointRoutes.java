/*
 * Points and redeem endpoints of the stand-in server (see StandInServer), a stand-in for the app's
 * back ends used by the tests; shapes as webservice/api/point, webservice/api/redeem and the
 * generated client's PointApi send and read them (items webservice/item/redeem Point, Prize,
 * RedeemPrize, item/point PointSummary, PointDailySummary, swagger/codegen/item Point).
 *
 * | M    | host / path                 | what it does                                                      |
 * |------|-----------------------------|-------------------------------------------------------------------|
 * | GET  | portal me/point/available   | Point {accountId, availablePoint, point = availablePoint}         |
 * | GET  | portal me/point/unconfirmed | Point {accountId, point = points awaiting confirmation}           |
 * | GET  | portal me/point/available/detail | {list:[Point]} the earned records with points left, soonest expiry first (remainPoint as text) |
 * | GET  | portal me/point             | Point {accountId, availablePoint, newPoint = awaiting, redeemPoint = redeemed so far} |
 * | GET  | portal point/summary/period | ?accountId&ownerType -> {list:[PointSummary]} one per calendar quarter from the first record to now: point earned, spentPoint redeemed, dates "yyyy/MM/dd" |
 * | GET  | portal point/summary/daily  | ?accountId&ownerType&startDate&endDate (ms) -> {list:[PointDailySummary]} one per day and source in the range: point (net, signed), spentPoint, memo; sales records use the summary code "P" |
 * | GET  | portal point/balance        | (generated client PointApi.listPointBalance) ?accountId&ownerType[&status&offset&limit&startDate&endDate&source] -> {list:[Point]} newest first, sourceName = the source code (SN, RD, ...); status defaults to confirmed ("C") |
 * | GET  | portal program/redeem/prize | ?isEcash -> {list:[Prize]} of that kind, qty 0, remainStock -1 = unlimited |
 * | POST | portal program/redeem       | ?isEcash, body {list:[RedeemPrize]} -> redeems: 400 {code,message} when a prize is unknown, out of stock, over its limit, the receiver is incomplete or the points (the server's prices) exceed the available balance; else takes the points (soonest expiry first), lowers the stock, adds an "RD" point record and the redemptions, 200 {code:0} |
 * | GET  | portal program/redeem       | ?startDate&endDate (ms)&isEcash -> {list:[RedeemPrize]} the account's redemptions in the range, redeemDate "yyyy/MM/dd HH:mm:ss" |
 * | GET  | prizes.example / partner-portal.example prize/{file} | the prize picture (PNG) |
 * All portal calls need a signed-in account (401 otherwise); accountId, when sent, must be it (403).
 * Each account gets its seed records the first time it asks: earned sales, university and
 * irregular points, one expired record, one redemption and two sales records awaiting
 * confirmation (available 1,950, awaiting 1,000).
 * Dates are computed and formatted in the JVM's time zone, the one the app on this machine uses.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import static standin.Exchange.map;
import static standin.Exchange.str;

public final class PointRoutes {
    public static final String PRIZE_HOST = "prizes.example";
    public static final String PARTNER_HOST = "partner-portal.example";
    public static final long DAY = 24 * 60 * 60 * 1000L;

    private PointRoutes() {
    }

    /**
     * One point transaction of an account. Earned records (point > 0) keep the points still to
     * use in remain; a redemption is one record with a negative point.
     */
    public static final class PointRecord {
        public String loginId;
        public long pointNo;
        /**
         * SN sales record, UI university, RD redeem, RT point return, IR irregular.
         */
        public String source;
        public long sourceNo;
        public int point;
        public int remain;
        public String memo;
        public long cdt;
        public long effective;
        public long expired;
        /**
         * "C" confirmed, "U" awaiting confirmation.
         */
        public String status = "C";
    }

    public static final class Prize {
        public String guid;
        public int productNo;
        public String productName;
        public int seriesNo;
        public String seriesName;
        public String modelName;
        public String partNo;
        public String prizeDetail;
        public String prizeDescription;
        public int redeemPoint;
        /**
         * -1 = unlimited.
         */
        public int remainStock;
        /**
         * Most units one redemption may take; 0 = no limit.
         */
        public int limitRedeemQty;
        public boolean ecash;
    }

    /**
     * One redeemed prize line of an order.
     */
    public static final class Redemption {
        public String loginId;
        public String orderNo;
        public long redeemTime;
        public Prize prize;
        public int qty;
        public int pointTotal;
        /**
         * PROCESSING, SHIPPED, DELIVERED, CANCELLED.
         */
        public String status = "PROCESSING";
        public String shipName;
        public String shipAddress;
        public String shipEmail;
        public String shipPostCode;
        public String shipTel;
        public String stateProvince;
        public String city;
    }

    public static void register() {
        String p = StandInServer.PORTAL;
        StandInServer.route(p, "GET", "me/point/available", PointRoutes::available);
        StandInServer.route(p, "GET", "me/point/unconfirmed", PointRoutes::unconfirmed);
        StandInServer.route(p, "GET", "me/point/available/detail", PointRoutes::availableDetail);
        StandInServer.route(p, "GET", "me/point", PointRoutes::mePoint);
        StandInServer.route(p, "GET", "point/summary/period", PointRoutes::periods);
        StandInServer.route(p, "GET", "point/summary/daily", PointRoutes::daily);
        StandInServer.route(p, "GET", "point/balance", PointRoutes::balance);
        StandInServer.route(p, "GET", "program/redeem/prize", PointRoutes::prizes);
        StandInServer.route(p, "POST", "program/redeem", PointRoutes::redeem);
        StandInServer.route(p, "GET", "program/redeem", PointRoutes::redeemHistory);
        StandInServer.route(PRIZE_HOST, "GET", "prize/{file}", PointRoutes::prizeImage);
        StandInServer.route(PARTNER_HOST, "GET", "prize/{file}", PointRoutes::prizeImage);
    }

    /**
     * Seed: the prize catalogue (three accessories and gifts, a notebook, an e-cash voucher).
     */
    static void seed(State state) {
        addPrize(state, 11, "Accessory", 1, "Mouse", "Wireless Mouse M1", "90XB-M1", "Black, 2.4 GHz receiver", 500, 20, 0, false);
        addPrize(state, 11, "Accessory", 2, "Bag", "Backpack B2", "90XB-B2", "Fits 15.6-inch notebooks", 900, 3, 0, false);
        addPrize(state, 12, "Gift", 3, "Voucher", "Coffee Voucher", "GV-CF1", "One large coffee", 150, -1, 5, false);
        addPrize(state, 13, "Notebook", 4, "X series", "Notebook X15", "90NB-X15", "15.6-inch, 16 GB", 12000, 2, 1, false);
        addPrize(state, 14, "E-cash", 5, "E-cash", "E-cash 500", "EC-500", "500 in e-cash", 500, -1, 0, true);
    }

    public static Prize addPrize(State state, int productNo, String productName, int seriesNo, String seriesName,
                                 String modelName, String partNo, String detail, int redeemPoint, int stock,
                                 int limit, boolean ecash) {
        Prize p = new Prize();
        p.guid = "PRZ-" + state.next("prizeNo", 1001);
        p.productNo = productNo;
        p.productName = productName;
        p.seriesNo = seriesNo;
        p.seriesName = seriesName;
        p.modelName = modelName;
        p.partNo = partNo;
        p.prizeDetail = detail;
        p.prizeDescription = modelName + " - " + detail;
        p.redeemPoint = redeemPoint;
        p.remainStock = stock;
        p.limitRedeemQty = limit;
        p.ecash = ecash;
        state.prizes.add(p);
        return p;
    }

    /**
     * The account's point records, seeded the first time (see the header).
     */
    public static List<PointRecord> records(State state, State.Account a) {
        String key = a.loginId.toLowerCase(Locale.ROOT);
        List<PointRecord> list = state.pointRecords.get(key);
        if (list == null) {
            list = new ArrayList<>();
            state.pointRecords.put(key, list);
            long now = System.currentTimeMillis();
            add(state, a, "SN", 200, "Notebook X13 sold", now - 400 * DAY, "C");
            PointRecord first = add(state, a, "SN", 1200, "Notebook X15 sold", now - 60 * DAY, "C");
            add(state, a, "UI", 300, "Course: Selling notebooks", now - 40 * DAY, "C");
            add(state, a, "SN", 800, "Monitor M27 sold", now - 20 * DAY, "C");
            Prize mouse = prize(state, "PRZ-1001");
            PointRecord rd = add(state, a, "RD", -500, "Redeem: Wireless Mouse M1 x1", now - 15 * DAY, "C");
            first.remain -= 500;
            Redemption r = new Redemption();
            r.loginId = a.loginId;
            r.orderNo = "RO" + state.next("redeemOrderNo", 24001);
            r.redeemTime = rd.cdt;
            r.prize = mouse;
            r.qty = 1;
            r.pointTotal = 500;
            r.status = "DELIVERED";
            r.shipName = a.firstName + " " + a.lastName;
            r.shipAddress = a.address;
            r.shipEmail = a.email;
            r.shipPostCode = a.postalCode;
            r.shipTel = a.mobilephone;
            state.redemptions.add(r);
            add(state, a, "IR", 150, "Store event bonus", now - 5 * DAY, "C");
            add(state, a, "SN", 600, "Notebook X15 sold", now - 2 * DAY, "U");
            add(state, a, "SN", 400, "Tablet T10 sold", now - DAY, "U");
        }
        return list;
    }

    /**
     * A new record: earned points are usable for a year from their day and start with all their
     * points left (the one 400 days old has expired).
     */
    public static PointRecord add(State state, State.Account a, String source, int point, String memo, long cdt, String status) {
        PointRecord r = new PointRecord();
        r.loginId = a.loginId;
        r.pointNo = state.next("pointNo", 70001);
        r.source = source;
        r.sourceNo = state.next("pointSourceNo", 900001);
        r.point = point;
        r.remain = point > 0 ? point : 0;
        r.memo = memo;
        r.cdt = cdt;
        r.effective = startOfDay(cdt);
        r.expired = r.effective + 365 * DAY - 1000;
        r.status = status;
        records(state, a).add(r);
        return r;
    }

    /**
     * Points that can be redeemed now: what is left of confirmed earned records not yet expired.
     */
    public static int availablePoints(State state, State.Account a) {
        int sum = 0;
        long now = System.currentTimeMillis();
        for (PointRecord r : records(state, a)) {
            if ("C".equals(r.status) && r.point > 0 && r.expired >= now) {
                sum += r.remain;
            }
        }
        return sum;
    }

    public static int unconfirmedPoints(State state, State.Account a) {
        int sum = 0;
        for (PointRecord r : records(state, a)) {
            if ("U".equals(r.status)) {
                sum += r.point;
            }
        }
        return sum;
    }

    // ---- routes ----

    private static void available(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        int available = availablePoints(State.get(), a);
        ex.json(200, map("accountId", a.loginId, "availablePoint", available, "point", available));
    }

    private static void unconfirmed(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        ex.json(200, map("accountId", a.loginId, "point", unconfirmedPoints(State.get(), a)));
    }

    private static void mePoint(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        State state = State.get();
        int redeemed = 0;
        for (PointRecord r : records(state, a)) {
            if ("RD".equals(r.source)) {
                redeemed -= r.point;
            }
        }
        ex.json(200, map("accountId", a.loginId, "availablePoint", availablePoints(state, a),
                "newPoint", unconfirmedPoints(state, a), "redeemPoint", redeemed));
    }

    private static void availableDetail(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        long now = System.currentTimeMillis();
        List<PointRecord> usable = new ArrayList<>();
        for (PointRecord r : records(State.get(), a)) {
            if ("C".equals(r.status) && r.point > 0 && r.remain > 0 && r.expired >= now) {
                usable.add(r);
            }
        }
        usable.sort(Comparator.comparingLong(r -> r.expired));
        List<Object> list = new ArrayList<>();
        for (PointRecord r : usable) {
            list.add(map("pointNo", String.valueOf(r.pointNo), "accountId", a.loginId, "ownerType", "U",
                    "source", r.source, "sourceNo", String.valueOf(r.sourceNo), "sourceName", sourceName(r.source),
                    "point", r.point, "remainPoint", String.valueOf(r.remain), "memo", r.memo,
                    "cdt", dateTime(r.cdt), "cdtInt", String.valueOf(r.cdt),
                    "effectiveDate", date(r.effective), "effectiveDateInt", String.valueOf(r.effective),
                    "expiredDate", date(r.expired), "expiredDateInt", String.valueOf(r.expired), "status", r.status));
        }
        ex.json(200, map("list", list));
    }

    private static void periods(Exchange ex) throws Exception {
        State.Account a = owner(ex);
        if (a == null) {
            return;
        }
        List<PointRecord> records = records(State.get(), a);
        long first = System.currentTimeMillis();
        for (PointRecord r : records) {
            first = Math.min(first, r.cdt);
        }
        List<Object> list = new ArrayList<>();
        Calendar start = quarterStart(first);
        long now = System.currentTimeMillis();
        while (start.getTimeInMillis() <= now) {
            Calendar next = (Calendar) start.clone();
            next.add(Calendar.MONTH, 3);
            int earned = 0;
            int spent = 0;
            for (PointRecord r : records) {
                if ("C".equals(r.status) && r.cdt >= start.getTimeInMillis() && r.cdt < next.getTimeInMillis()) {
                    if (r.point > 0) {
                        earned += r.point;
                    } else {
                        spent -= r.point;
                    }
                }
            }
            list.add(map("accountId", a.loginId, "startDate", date(start.getTimeInMillis()),
                    "endDate", date(next.getTimeInMillis() - DAY), "point", earned, "spentPoint", spent));
            start = next;
        }
        ex.json(200, map("list", list));
    }

    private static void daily(Exchange ex) throws Exception {
        State.Account a = owner(ex);
        if (a == null) {
            return;
        }
        Long start = millis(ex.query("startDate"));
        Long end = millis(ex.query("endDate"));
        if (start == null || end == null) {
            ex.error(400, 400, "startDate and endDate are required");
            return;
        }
        // one row per day and source, in record order
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (PointRecord r : records(State.get(), a)) {
            if (!"C".equals(r.status) || r.cdt < start || r.cdt > end) {
                continue;
            }
            String source = "SN".equals(r.source) ? "P" : r.source;
            String key = date(r.cdt) + "|" + source;
            Map<String, Object> row = rows.get(key);
            if (row == null) {
                row = map("accountId", a.loginId, "date", date(r.cdt), "point", 0, "spentPoint", 0,
                        "source", source, "memo", null);
                rows.put(key, row);
            }
            row.put("point", (Integer) row.get("point") + r.point);
            if (r.point < 0) {
                row.put("spentPoint", (Integer) row.get("spentPoint") - r.point);
            }
            row.put("memo", row.get("memo") == null ? r.memo : row.get("memo") + ", " + r.memo);
        }
        ex.json(200, map("list", new ArrayList<>(rows.values())));
    }

    private static void balance(Exchange ex) throws Exception {
        State.Account a = owner(ex);
        if (a == null) {
            return;
        }
        String status = ex.query("status") == null ? "C" : ex.query("status");
        String source = ex.query("source");
        Long start = millis(ex.query("startDate"));
        Long end = millis(ex.query("endDate"));
        List<PointRecord> found = new ArrayList<>();
        for (PointRecord r : records(State.get(), a)) {
            if (status.equals(r.status) && (source == null || source.equals(r.source))
                    && (start == null || r.cdt >= start) && (end == null || r.cdt <= end)) {
                found.add(r);
            }
        }
        found.sort((x, y) -> Long.compare(y.cdt, x.cdt));
        int offset = ex.query("offset") == null ? 0 : Integer.parseInt(ex.query("offset"));
        int limit = ex.query("limit") == null ? found.size() : Integer.parseInt(ex.query("limit"));
        List<Object> list = new ArrayList<>();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            PointRecord r = found.get(i);
            list.add(map("pointNo", r.pointNo, "accountId", a.loginId, "ownerType", "U", "source", r.source,
                    "sourceNo", r.sourceNo, "sourceName", r.source, "point", r.point,
                    "remainPoint", r.remain, "memo", r.memo, "cdt", dateTime(r.cdt), "cdtInt", r.cdt,
                    "effectiveDate", date(r.effective), "effectiveDateInt", r.effective,
                    "expiredDate", date(r.expired), "expiredDateInt", r.expired, "status", r.status));
        }
        ex.json(200, map("list", list));
    }

    private static void prizes(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        boolean ecash = "true".equals(ex.query("isEcash"));
        List<Object> list = new ArrayList<>();
        for (Prize p : State.get().prizes) {
            if (p.ecash == ecash) {
                list.add(prizeJson(p));
            }
        }
        ex.json(200, map("list", list));
    }

    private static void redeem(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        State state = State.get();
        boolean ecash = "true".equals(ex.query("isEcash"));
        JsonElement listJson = ex.jsonObject().get("list");
        JsonArray lines = listJson != null && listJson.isJsonArray() ? listJson.getAsJsonArray() : new JsonArray();
        if (lines.size() == 0) {
            ex.error(400, 1, "Nothing to redeem");
            return;
        }
        int total = 0;
        List<Prize> prizes = new ArrayList<>();
        List<Integer> quantities = new ArrayList<>();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            Prize p = prize(state, str(line, "redeemProductGuid"));
            int qty = line.has("redeemQty") ? line.get("redeemQty").getAsInt() : 0;
            if (p == null || p.ecash != ecash) {
                ex.error(400, 2, "Prize not found");
                return;
            }
            if (qty < 1) {
                ex.error(400, 3, "Quantity of " + p.modelName + " must be at least 1");
                return;
            }
            if (p.remainStock != -1 && qty > p.remainStock) {
                ex.error(400, 4, p.modelName + " has only " + p.remainStock + " left");
                return;
            }
            if (p.limitRedeemQty > 0 && qty > p.limitRedeemQty) {
                ex.error(400, 5, p.modelName + " can be redeemed at most " + p.limitRedeemQty + " at a time");
                return;
            }
            if (blank(str(line, "shipName")) || blank(str(line, "shipAddress")) || blank(str(line, "shipTel"))
                    || blank(str(line, "shipEmail")) || blank(str(line, "shipPostCode")) || blank(str(line, "stateProvince"))) {
                ex.error(400, 6, "Receiver information is incomplete");
                return;
            }
            prizes.add(p);
            quantities.add(qty);
            total += p.redeemPoint * qty;
        }
        int available = availablePoints(state, a);
        if (total > available) {
            ex.error(400, 7, "Not enough points: " + total + " needed, " + available + " available");
            return;
        }

        // take the points from the records that expire first
        List<PointRecord> usable = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (PointRecord r : records(state, a)) {
            if ("C".equals(r.status) && r.point > 0 && r.remain > 0 && r.expired >= now) {
                usable.add(r);
            }
        }
        usable.sort(Comparator.comparingLong(r -> r.expired));
        int toTake = total;
        for (PointRecord r : usable) {
            int take = Math.min(r.remain, toTake);
            r.remain -= take;
            toTake -= take;
            if (toTake == 0) {
                break;
            }
        }

        String orderNo = "RO" + state.next("redeemOrderNo", 24001);
        StringBuilder memo = new StringBuilder("Redeem:");
        for (int i = 0; i < prizes.size(); i++) {
            JsonObject line = lines.get(i).getAsJsonObject();
            Prize p = prizes.get(i);
            int qty = quantities.get(i);
            if (p.remainStock != -1) {
                p.remainStock -= qty;
            }
            Redemption r = new Redemption();
            r.loginId = a.loginId;
            r.orderNo = orderNo;
            r.redeemTime = now;
            r.prize = p;
            r.qty = qty;
            r.pointTotal = p.redeemPoint * qty;
            r.shipName = str(line, "shipName");
            r.shipAddress = str(line, "shipAddress");
            r.shipEmail = str(line, "shipEmail");
            r.shipPostCode = str(line, "shipPostCode");
            r.shipTel = str(line, "shipTel");
            r.stateProvince = str(line, "stateProvince");
            r.city = str(line, "city");
            state.redemptions.add(r);
            memo.append(i == 0 ? " " : ", ").append(p.modelName).append(" x").append(qty);
        }
        add(state, a, "RD", -total, memo.toString(), now, "C");
        ex.json(200, map("code", 0, "message", "OK", "orderNo", orderNo));
    }

    private static void redeemHistory(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        State state = State.get();
        records(state, a);
        Long start = millis(ex.query("startDate"));
        Long end = millis(ex.query("endDate"));
        if (start == null || end == null) {
            ex.error(400, 400, "startDate and endDate are required");
            return;
        }
        boolean ecash = "true".equals(ex.query("isEcash"));
        List<Object> list = new ArrayList<>();
        for (Redemption r : state.redemptions) {
            if (r.loginId.equalsIgnoreCase(a.loginId) && r.prize.ecash == ecash
                    && r.redeemTime >= start && r.redeemTime <= end) {
                Prize p = r.prize;
                list.add(map("redeemProductGuid", p.guid, "productNo", p.productNo, "seriesNo", p.seriesNo,
                        "partNo", p.partNo, "productName", p.productName, "modelName", p.modelName,
                        "prizeDetail", p.prizeDetail, "imagePath", imagePath(p), "productFlag", "Y",
                        "redeemPoint", p.redeemPoint, "redeemQty", r.qty, "redeemPointTotal", r.pointTotal,
                        "redeemDate", dateTime(r.redeemTime), "redeemStatus", r.status,
                        "shipName", r.shipName, "shipAddress", r.shipAddress, "shipEmail", r.shipEmail,
                        "shipPostCode", r.shipPostCode, "shipTel", r.shipTel,
                        "stateProvince", r.stateProvince, "city", r.city));
            }
        }
        ex.json(200, map("list", list));
    }

    /**
     * A 200x200 PNG in a colour of its own for each prize, with nothing else drawn.
     */
    private static void prizeImage(Exchange ex) throws Exception {
        String file = ex.param("file");
        Prize p = file.endsWith(".png") ? prize(State.get(), file.substring(0, file.length() - 4)) : null;
        if (p == null) {
            ex.error(404, 404, "No such picture");
            return;
        }
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((p.productNo * 37 + p.seriesNo * 71) % 360 / 360f, 0.5f, 0.85f));
        g.fillRect(0, 0, 200, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.bytes(200, "image/png", out.toByteArray());
    }

    // ---- helpers ----

    /**
     * The signed-in account, which any accountId parameter must name; ownerType, when sent, must
     * be "U" (user).
     */
    private static State.Account owner(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return null;
        }
        String accountId = ex.query("accountId");
        if (accountId != null && !accountId.equalsIgnoreCase(a.loginId)) {
            ex.error(403, 403, "Points of another account");
            return null;
        }
        String ownerType = ex.query("ownerType");
        if (ownerType != null && !"U".equals(ownerType)) {
            ex.error(400, 400, "Unknown owner type " + ownerType);
            return null;
        }
        return a;
    }

    public static Prize prize(State state, String guid) {
        for (Prize p : state.prizes) {
            if (p.guid.equals(guid)) {
                return p;
            }
        }
        return null;
    }

    private static Map<String, Object> prizeJson(Prize p) {
        return map("guid", p.guid, "productNo", p.productNo, "productName", p.productName, "seriesNo", p.seriesNo,
                "seriesName", p.seriesName, "modelName", p.modelName, "partNo", p.partNo,
                "prizeDetail", p.prizeDetail, "prizeDescription", p.prizeDescription, "redeemPoint", p.redeemPoint,
                "remainStock", p.remainStock, "limitRedeemQty", p.limitRedeemQty, "qty", 0,
                "imagePath", imagePath(p), "productFlag", "Y");
    }

    /**
     * Path below the prize host, with the leading "/" the app puts after the host name.
     */
    private static String imagePath(Prize p) {
        return "/prize/" + p.guid + ".png";
    }

    private static String sourceName(String source) {
        switch (source) {
            case "SN":
                return "Sales record";
            case "UI":
                return "University";
            case "RD":
                return "Redeem";
            case "RT":
                return "Point return";
            case "IR":
                return "Irregular";
            case "BN":
                return "Bonus";
            default:
                return source;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /**
     * Epoch milliseconds from a query value; null when absent or not a number.
     */
    private static Long millis(String value) {
        try {
            return value == null ? null : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Calendar quarterStart(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startOfDay(millis));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        return c;
    }

    static long startOfDay(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH).format(new Date(millis));
    }

    static String dateTime(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }
}
