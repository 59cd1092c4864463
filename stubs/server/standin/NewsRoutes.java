/*
 * News endpoints of the stand-in server (see StandInServer), a stand-in for the app's back ends
 * used by the tests; shapes as webservice/api/news (NewsApi, NewsSeenApi, NewsUnreadApi) and
 * webservice/api/account/DeviceTokenApi send and read them. The tree names no URL for the three
 * news APIs; they sit beside news/devicetoken on the legacy service (AUTH base).
 *
 * | M    | host / path              | what it does                                                     |
 * |------|--------------------------|------------------------------------------------------------------|
 * | POST | ichannel news/list       | {Account,CountryNo[,NewsId]} -> result [news.News {Guid,Title,Content,Cdt,TypeGuid,TypeName,NewsSeen "true"/"false",Sticky "Y"/"N"}] of that country, sticky first, newest first; with NewsId only that item (none if unknown) |
 * | POST | ichannel news/seen       | {Account,NewsId} -> marks the item seen for the account, result {statusCode:"S"}; unknown item state -1 |
 * | POST | ichannel news/unread     | {Account,Country (id, e.g. "TW")} -> result {UnreadCount: items of the country the account has not seen} |
 * | POST | ichannel news/devicetoken| {DeviceToken,DeviceType} -> stored for the account, result {statusCode:"S"} |
 * All need the legacy token (header api_key) of a signed-in account, else the bare text
 * "session timeout"; an Account other than the token's gets state -6.
 */
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static standin.Exchange.map;
import static standin.Exchange.str;

public final class NewsRoutes {
    private NewsRoutes() {
    }

    /**
     * One news item of a country.
     */
    public static final class NewsItem {
        public String guid;
        public int countryNo;
        public String typeGuid;
        public String typeName;
        public String title;
        public String content;
        /**
         * "yyyy/MM/dd HH:mm:ss", GMT+8.
         */
        public String cdt;
        public boolean sticky;
    }

    public static void register() {
        String a = StandInServer.AUTH;
        StandInServer.route(a, "POST", "news/list", NewsRoutes::list);
        StandInServer.route(a, "POST", "news/seen", NewsRoutes::seen);
        StandInServer.route(a, "POST", "news/unread", NewsRoutes::unread);
        StandInServer.route(a, "POST", "news/devicetoken", NewsRoutes::deviceToken);
    }

    /**
     * Seed: news of Taiwan (countryNo 1) in two types, one item pinned.
     */
    static void seed(State state) {
        add(state, 1, "T-PRODUCT", "Product news", "New notebook line launched",
                "<p>The new notebook line is now available to order.</p>", "2024/05/02 09:00:00", false);
        add(state, 1, "T-PRODUCT", "Product news", "Firmware update for routers",
                "<p>Please advise customers to update their routers.</p>", "2024/05/10 14:30:00", false);
        add(state, 1, "T-PROMO", "Promotions", "Double points in June",
                "<p>Every valid serial number scanned in June earns double points.</p>", "2024/05/20 10:00:00", true);
        add(state, 1, "T-PROMO", "Promotions", "Summer sales kit",
                "<p>Posters and flyers can be ordered from your sales contact.</p>", "2024/05/25 16:00:00", false);
    }

    public static NewsItem add(State state, int countryNo, String typeGuid, String typeName, String title,
                               String content, String cdt, boolean sticky) {
        NewsItem n = new NewsItem();
        n.guid = "N" + state.next("newsNo", 1001);
        n.countryNo = countryNo;
        n.typeGuid = typeGuid;
        n.typeName = typeName;
        n.title = title;
        n.content = content;
        n.cdt = cdt;
        n.sticky = sticky;
        state.news.add(n);
        return n;
    }

    /**
     * Guids the account has opened.
     */
    private static Set<String> seenBy(State state, State.Account a) {
        return state.newsSeen.computeIfAbsent(a.loginId.toLowerCase(Locale.ROOT), k -> new HashSet<>());
    }

    /**
     * The token's account when the body names it, else a reply (session timeout / state -6) and
     * null.
     */
    private static State.Account account(Exchange ex, JsonObject body) throws Exception {
        State.Account a = ex.requireAuthAccount();
        if (a == null) {
            return null;
        }
        String account = str(body, "Account");
        if (account != null && !account.equalsIgnoreCase(a.loginId)) {
            ex.authState("-6");
            return null;
        }
        return a;
    }

    private static void list(Exchange ex) throws Exception {
        State state = State.get();
        JsonObject body = ex.jsonObject();
        State.Account a = account(ex, body);
        if (a == null) {
            return;
        }
        String countryNo = str(body, "CountryNo");
        String newsId = str(body, "NewsId");
        Set<String> seen = seenBy(state, a);

        List<NewsItem> items = new ArrayList<>();
        for (NewsItem n : state.news) {
            if (newsId != null ? n.guid.equals(newsId) : String.valueOf(n.countryNo).equals(countryNo)) {
                items.add(n);
            }
        }
        // pinned first, then newest first (cdt sorts as text)
        items.sort((x, y) -> x.sticky != y.sticky ? (x.sticky ? -1 : 1) : y.cdt.compareTo(x.cdt));

        List<Map<String, Object>> result = new ArrayList<>();
        for (NewsItem n : items) {
            result.add(map("Guid", n.guid, "Title", n.title, "Content", n.content, "Cdt", n.cdt,
                    "TypeGuid", n.typeGuid, "TypeName", n.typeName,
                    "NewsSeen", String.valueOf(seen.contains(n.guid)), "Sticky", n.sticky ? "Y" : "N"));
        }
        ex.authResult(result);
    }

    private static void seen(Exchange ex) throws Exception {
        State state = State.get();
        JsonObject body = ex.jsonObject();
        State.Account a = account(ex, body);
        if (a == null) {
            return;
        }
        String newsId = str(body, "NewsId");
        for (NewsItem n : state.news) {
            if (n.guid.equals(newsId)) {
                seenBy(state, a).add(n.guid);
                ex.authResult(map("statusCode", "S"));
                return;
            }
        }
        ex.authState("-1");
    }

    private static void unread(Exchange ex) throws Exception {
        State state = State.get();
        JsonObject body = ex.jsonObject();
        State.Account a = account(ex, body);
        if (a == null) {
            return;
        }
        State.Country country = state.country(str(body, "Country"));
        Set<String> seen = seenBy(state, a);
        int count = 0;
        for (NewsItem n : state.news) {
            if (country != null && n.countryNo == country.countryNo && !seen.contains(n.guid)) {
                count++;
            }
        }
        ex.authResult(map("UnreadCount", count));
    }

    private static void deviceToken(Exchange ex) throws Exception {
        State state = State.get();
        JsonObject body = ex.jsonObject();
        State.Account a = account(ex, body);
        if (a == null) {
            return;
        }
        String token = str(body, "DeviceToken");
        if (token == null || token.isEmpty()) {
            ex.authState("-4");
            return;
        }
        state.deviceTokens.put(a.loginId.toLowerCase(Locale.ROOT), token);
        ex.authResult(map("statusCode", "S"));
    }
}
