/*
 * Sales-information endpoints of the stand-in server (see StandInServer), a stand-in for the app's
 * back ends used by the tests; shapes as webservice/api/salserecords PointListApi and
 * TargetHitRateApi send them and webservice/item/salserecords PointListItem and TargetHitRateItem
 * read them. The sales records themselves (iSi/json/pmtHitRateDetail) are ScanRoutes'.
 *
 * | M    | host / path               | what it does                                                  |
 * |------|---------------------------|---------------------------------------------------------------|
 * | POST | ichannel iSi/json/modelPoint | {Account,Active,Product} -> result [{Product,Model,ModelName,Point,StartDate,EndDate,HotProduct,Notice,SPEC,DetailSpec{CPU,RAM,STORAGE}}]: the point program, one item per model and spec of the vendor's catalogue (ScanRoutes) with its point; with Active "Y" only the programs running today |
 * | POST | ichannel iSi/json/pmtHitRate  | {Account,Product} -> result [{Month "yyyy/MM",Product,TargetQty,TargetPoint,RegisteredQty,RegisteredPoint,ActivitedQty,ActivatedPoint}] for this month and the two before, one per product with a target |
 * Both need the legacy token (header api_key) of a signed-in account ("session timeout"
 * otherwise) and state -6 when Account is another login id.
 *
 * Rules: a program runs for the calendar quarter (GMT+8) it is in; the programme model with the
 * most accepted registrations by accounts of the caller's country in this quarter is the hot
 * product (none while there are none). The targets are the same for every account (TARGETS); the registered figures count the
 * account's accepted own-brand registrations (State.snRecords) by the month of their register
 * date and their product, the activated ones those of them with an activation date.
 */
package standin;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import static standin.Exchange.map;
import static standin.Exchange.str;

public final class SalesRoutes {
    private static final TimeZone HQ = TimeZone.getTimeZone("GMT+08:00");
    /**
     * Months of the hit-rate answer, this month included.
     */
    public static final int HIT_RATE_MONTHS = 3;
    /**
     * Monthly target per product: {quantity, points}.
     */
    public static final Map<String, int[]> TARGETS = new LinkedHashMap<>();

    static {
        TARGETS.put("Notebook", new int[]{10, 1000});
        TARGETS.put("Desktop", new int[]{5, 400});
        TARGETS.put("Mobile", new int[]{8, 1600});
    }

    private SalesRoutes() {
    }

    public static void register() {
        String a = StandInServer.AUTH;
        StandInServer.route(a, "POST", "iSi/json/modelPoint", SalesRoutes::modelPoint);
        StandInServer.route(a, "POST", "iSi/json/pmtHitRate", SalesRoutes::hitRate);
    }

    private static State.Account account(Exchange ex, JsonObject body) throws Exception {
        State.Account a = ex.requireAuthAccount();
        if (a == null) {
            return null;
        }
        String account = str(body, "Account");
        if (account == null || !account.equalsIgnoreCase(a.loginId)) {
            ex.authState("-6");
            return null;
        }
        return a;
    }

    private static void modelPoint(Exchange ex) throws Exception {
        JsonObject body = ex.jsonObject();
        State.Account a = account(ex, body);
        if (a == null) {
            return;
        }
        boolean activeOnly = "Y".equalsIgnoreCase(str(body, "Active"));
        String today = day(Calendar.getInstance(HQ));
        String[] quarter = quarter(Calendar.getInstance(HQ));
        String hot = hotModel(State.get(), a.countryNo, quarter);

        Map<String, Map<String, Object>> items = new LinkedHashMap<>();
        for (ScanRoutes.Unit u : ScanRoutes.catalogue().values()) {
            String key = u.model + "|" + u.cpu + "|" + u.ram + "|" + u.storage;
            if (items.containsKey(key)) {
                continue;
            }
            // every model's program runs for the current quarter
            String start = quarter[0];
            String end = quarter[1];
            if (activeOnly && (today.compareTo(start) < 0 || today.compareTo(end) > 0)) {
                continue;
            }
            boolean isHot = u.model.equals(hot);
            items.put(key, map("Product", u.product, "Model", u.model, "ModelName", u.model,
                    "Point", String.valueOf(u.point), "StartDate", start, "EndDate", end,
                    "HotProduct", isHot ? "Y" : "N", "Notice", isHot ? "Most registered model this quarter" : "",
                    "SPEC", u.cpu + "/" + u.ram + "/" + u.storage,
                    "DetailSpec", map("CPU", u.cpu, "RAM", u.ram, "STORAGE", u.storage)));
        }
        ex.authResult(new ArrayList<>(items.values()));
    }

    /**
     * The programme model with the most accepted own-brand registrations by accounts of the
     * country in the quarter; null if none.
     */
    static String hotModel(State state, int countryNo, String[] quarter) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (ScanRoutes.Unit u : ScanRoutes.catalogue().values()) {
            counts.put(u.model, 0);
        }
        for (ScanRoutes.SnRecord r : state.snRecords) {
            State.Account owner = state.account(r.loginId);
            String day = r.registerDate == null || r.registerDate.length() < 10 ? "" : r.registerDate.substring(0, 10);
            if (ScanRoutes.OWN_BRAND.equals(r.brand) && r.accepted() && counts.containsKey(r.modelName)
                    && owner != null && owner.countryNo == countryNo
                    && day.compareTo(quarter[0]) >= 0 && day.compareTo(quarter[1]) <= 0) {
                counts.merge(r.modelName, 1, Integer::sum);
            }
        }
        String hot = null;
        int most = 0;
        for (Map.Entry<String, Integer> e : counts.entrySet()) {
            if (e.getValue() > most) {
                hot = e.getKey();
                most = e.getValue();
            }
        }
        return hot;
    }

    private static void hitRate(Exchange ex) throws Exception {
        JsonObject body = ex.jsonObject();
        State.Account a = account(ex, body);
        if (a == null) {
            return;
        }
        List<ScanRoutes.SnRecord> records = State.get().snRecords(a.loginId);
        List<Map<String, Object>> result = new ArrayList<>();
        Calendar month = Calendar.getInstance(HQ);
        for (int i = 0; i < HIT_RATE_MONTHS; i++) {
            String m = format("yyyy/MM", month);
            for (Map.Entry<String, int[]> target : TARGETS.entrySet()) {
                int registeredQty = 0, registeredPoint = 0, activatedQty = 0, activatedPoint = 0;
                for (ScanRoutes.SnRecord r : records) {
                    if (ScanRoutes.OWN_BRAND.equals(r.brand) && r.accepted() && target.getKey().equals(r.product)
                            && r.registerDate != null && r.registerDate.startsWith(m)) {
                        registeredQty++;
                        registeredPoint += r.point;
                        if (r.activationDate != null && !r.activationDate.isEmpty()) {
                            activatedQty++;
                            activatedPoint += r.point;
                        }
                    }
                }
                result.add(map("Month", m, "Product", target.getKey(),
                        "TargetQty", String.valueOf(target.getValue()[0]), "TargetPoint", String.valueOf(target.getValue()[1]),
                        "RegisteredQty", String.valueOf(registeredQty), "RegisteredPoint", String.valueOf(registeredPoint),
                        "ActivitedQty", String.valueOf(activatedQty), "ActivatedPoint", String.valueOf(activatedPoint)));
            }
            month.add(Calendar.MONTH, -1);
        }
        ex.authResult(result);
    }

    private static String day(Calendar c) {
        return format("yyyy/MM/dd", c);
    }

    private static String format(String pattern, Calendar c) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
        f.setTimeZone(HQ);
        return f.format(c.getTime());
    }

    /**
     * First and last day ("yyyy/MM/dd") of the calendar quarter of the given day.
     */
    static String[] quarter(Calendar c) {
        Calendar start = (Calendar) c.clone();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.MONTH, 3);
        end.add(Calendar.DAY_OF_MONTH, -1);
        return new String[]{day(start), day(end)};
    }
}
