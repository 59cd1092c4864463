/*
 * Home-screen endpoints of the stand-in server (see StandInServer), a stand-in for the app's back
 * ends used by the tests; shapes as webservice/api/country/CountryBannerApi,
 * webservice/api/bonus/ProgramPointApi + ProgramPointPostApi and webservice/api/CommunityApi send
 * and read them (items companyinfo/HomeBannerResponse + BannerItem + register/ImageItem,
 * bonus/ProgramItem, official/FooterApiResponse + CommunityItem). The company name (company/{no})
 * comes from ShopRoutes, the point balance (me/point) from PointRoutes.
 *
 * | M    | host / path                      | what it does                                              |
 * |------|----------------------------------|-----------------------------------------------------------|
 * | GET  | portal country/{countryNo}       | HomeBannerResponse: the country and its bannerList, only banners that are on ("Y"), for the app ("Android"/"ALL"), for the account's role (accountType "ALL" or the role) and whose startDate..endDate holds today; each with imageList [preview "P", full "C"] at image host banner/{guid}.png; unknown country 404 |
 * | GET  | image  banner/{file}             | the banner picture (PNG, a colour of its own; the full picture is larger) |
 * | GET  | portal bonus/program/point       | bare JSON array of ProgramItem: the bonus programs of the account's country with the account's progress: currentProgramSetQty, isFinish (target reached), isReceive (points claimed), isWaitValid (claimed, points still awaiting validation), receiveDate |
 * | POST | portal bonus/program/point       | ?programId claims the program's points: 400 {code,message} when the program is unknown (1), the target is not reached (2) or the points were claimed already (3); else marks it claimed and adds the points to the account (PointRoutes record "BN": confirmed at once, or awaiting confirmation for a program that needs validation) -> the ProgramItem |
 * | GET  | api.vendor.example apiv2/FooterList | ?SystemCode=vendor&WebsiteCode=<code>&FooterPosition=0 -> {"Result":{"CommunityList":{"Items":[{SocialMediaName,SocialMediaURL,SocialMediaImage}]}}}, the links of that website ("" = the global list; a website without links gets none); other SystemCode 400 |
 * | GET  | image  community/{file}          | the icon of a social medium (PNG) |
 * Portal calls need a signed-in account (401 otherwise). Each account gets its program progress
 * the first time it asks (see seedProgress).
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import static standin.Exchange.map;

public final class HomeRoutes {
    public static final String COMMUNITY_HOST = "api.vendor.example";
    public static final long DAY = 24 * 60 * 60 * 1000L;

    private HomeRoutes() {
    }

    public static final class Banner {
        public int bannerNo;
        public int countryNo;
        public String bannerName;
        /**
         * "Android", "iOS" or "ALL".
         */
        public String appPlatform = "ALL";
        /**
         * "ALL" or one role, e.g. "DO".
         */
        public String accountType = "ALL";
        /**
         * "yyyy/MM/dd".
         */
        public String startDate;
        public String endDate;
        /**
         * "Y" on, "N" off.
         */
        public String status = "Y";
        public String previewGuid;
        public String fullGuid;
        public int rgb;
    }

    public static final class Program {
        public int programId;
        public int countryNo;
        public String programName;
        public int level;
        public int totalSetQty;
        public int point;
        /**
         * Claimed points wait for validation before they count.
         */
        public boolean needValidation;
    }

    /**
     * One account's standing in one program.
     */
    public static final class Progress {
        public int currentSetQty;
        public boolean received;
        public boolean waitValid;
        public String receiveDate;
    }

    public static final class Link {
        public String name;
        public String url;
        public String icon;
    }

    /**
     * The home data, held by State.home.
     */
    public static final class Data {
        public final List<Banner> banners = new ArrayList<>();
        public final List<Program> programs = new ArrayList<>();
        /**
         * By login id (lower case), then programId.
         */
        public final Map<String, Map<Integer, Progress>> progress = new HashMap<>();
        /**
         * By website code; "" is the global list.
         */
        public final Map<String, List<Link>> links = new LinkedHashMap<>();

        void clear() {
            banners.clear();
            programs.clear();
            progress.clear();
            links.clear();
        }
    }

    public static void register() {
        String p = StandInServer.PORTAL;
        StandInServer.route(p, "GET", "country/{countryNo}", HomeRoutes::country);
        StandInServer.route(StandInServer.IMAGE, "GET", "banner/{file}", HomeRoutes::bannerImage);
        StandInServer.route(p, "GET", "bonus/program/point", HomeRoutes::programs);
        StandInServer.route(p, "POST", "bonus/program/point", HomeRoutes::claim);
        StandInServer.route(COMMUNITY_HOST, "GET", "apiv2/FooterList", HomeRoutes::footerList);
        StandInServer.route(StandInServer.IMAGE, "GET", "community/{file}", HomeRoutes::communityImage);
    }

    /**
     * Seed: three running banners of Taiwan (one only for dealer owners), one that has ended, and
     * one switched off; four bonus programs of Taiwan; community links, global and for "tw".
     */
    static void seed(State state) {
        long now = System.currentTimeMillis();
        addBanner(state, 1, "Summer notebook promotion", now - 10 * DAY, now + 30 * DAY, 0x1565C0);
        addBanner(state, 1, "Double points in June", now - 5 * DAY, now + 20 * DAY, 0x2E7D32);
        addBanner(state, 1, "Dealer owner meeting", now - 2 * DAY, now + 10 * DAY, 0x6A1B9A).accountType = "DO";
        addBanner(state, 1, "Spring sale", now - 90 * DAY, now - 30 * DAY, 0xEF6C00);
        addBanner(state, 1, "Withdrawn campaign", now - 10 * DAY, now + 30 * DAY, 0xC62828).status = "N";

        addProgram(state, 1, "Notebook sprint", 1, 5, 100, false);
        addProgram(state, 1, "Notebook sprint", 2, 10, 300, false);
        addProgram(state, 1, "Monitor month", 1, 3, 150, false);
        addProgram(state, 1, "Tablet trial", 1, 2, 80, true);

        addLink(state, "", "Facebook", "https://www.facebook.com/vendor");
        addLink(state, "", "YouTube", "https://www.youtube.com/vendor");
        addLink(state, "", "Instagram", "https://www.instagram.com/vendor");
        addLink(state, "", "Twitter", "https://twitter.com/vendor");
        addLink(state, "tw", "Facebook Taiwan", "https://www.facebook.com/vendor.tw");
        addLink(state, "tw", "YouTube Taiwan", "https://www.youtube.com/vendor-tw");
    }

    public static Banner addBanner(State state, int countryNo, String name, long start, long end, int rgb) {
        Banner b = new Banner();
        b.bannerNo = state.next("bannerNo", 301);
        b.countryNo = countryNo;
        b.bannerName = name;
        b.startDate = date(start);
        b.endDate = date(end);
        b.previewGuid = "bn" + b.bannerNo + "-p";
        b.fullGuid = "bn" + b.bannerNo + "-c";
        b.rgb = rgb;
        state.home.banners.add(b);
        return b;
    }

    public static Program addProgram(State state, int countryNo, String name, int level, int totalSetQty, int point,
                                     boolean needValidation) {
        Program p = new Program();
        p.programId = state.next("programId", 41);
        p.countryNo = countryNo;
        p.programName = name;
        p.level = level;
        p.totalSetQty = totalSetQty;
        p.point = point;
        p.needValidation = needValidation;
        state.home.programs.add(p);
        return p;
    }

    public static Link addLink(State state, String websiteCode, String name, String url) {
        Link l = new Link();
        l.name = name;
        l.url = url;
        l.icon = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z]", "") + ".png";
        state.home.links.computeIfAbsent(websiteCode, k -> new ArrayList<>()).add(l);
        return l;
    }

    /**
     * The account's progress by programId, seeded the first time: the first program's target
     * reached and not claimed, the second half way, the third claimed and done, the fourth
     * reached and not claimed (its points need validation). Programs added later start at 0. The
     * seed adds no point records (the points of the one claimed before are among PointRoutes' seed).
     */
    public static Map<Integer, Progress> progress(State state, State.Account a) {
        String key = a.loginId.toLowerCase(Locale.ROOT);
        Map<Integer, Progress> map = state.home.progress.get(key);
        if (map == null) {
            map = new HashMap<>();
            state.home.progress.put(key, map);
            int i = 0;
            for (Program p : state.home.programs) {
                if (p.countryNo != a.countryNo) {
                    continue;
                }
                Progress pr = new Progress();
                switch (i++) {
                    case 0:
                    case 3:
                        pr.currentSetQty = p.totalSetQty;
                        break;
                    case 1:
                        pr.currentSetQty = p.totalSetQty / 2;
                        break;
                    case 2:
                        pr.currentSetQty = p.totalSetQty;
                        pr.received = true;
                        pr.receiveDate = State.now();
                        break;
                    default:
                        break;
                }
                map.put(p.programId, pr);
            }
        }
        for (Program p : state.home.programs) {
            if (p.countryNo == a.countryNo && !map.containsKey(p.programId)) {
                map.put(p.programId, new Progress());
            }
        }
        return map;
    }

    // ---- routes ----

    private static void country(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        State state = State.get();
        State.Country c;
        try {
            c = state.countryByNo(Integer.parseInt(ex.param("countryNo")));
        } catch (NumberFormatException e) {
            c = null;
        }
        if (c == null) {
            ex.error(404, 404, "Country not found");
            return;
        }
        String today = date(System.currentTimeMillis());
        List<Object> banners = new ArrayList<>();
        for (Banner b : state.home.banners) {
            if (b.countryNo == c.countryNo && "Y".equals(b.status)
                    && ("ALL".equals(b.appPlatform) || "Android".equals(b.appPlatform))
                    && ("ALL".equals(b.accountType) || b.accountType.equals(a.role))
                    && b.startDate.compareTo(today) <= 0 && today.compareTo(b.endDate) <= 0) {
                banners.add(bannerJson(b));
            }
        }
        ex.json(200, map("countryNo", c.countryNo, "countryId", c.countryId, "name", c.countryName,
                "cName", c.countryName, "lName", c.countryName, "currency", c.currency, "regType", "REG",
                "revenueCountryNo", c.countryNo, "bannerList", banners));
    }

    private static void bannerImage(Exchange ex) throws Exception {
        String file = ex.param("file");
        Banner banner = null;
        for (Banner b : State.get().home.banners) {
            if (file.equals(b.previewGuid + ".png") || file.equals(b.fullGuid + ".png")) {
                banner = b;
            }
        }
        if (banner == null) {
            ex.error(404, 404, "No such picture");
            return;
        }
        boolean full = file.startsWith(banner.fullGuid);
        ex.bytes(200, "image/png", png(full ? 1280 : 640, full ? 720 : 240, banner.rgb));
    }

    private static void programs(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        State state = State.get();
        Map<Integer, Progress> progress = progress(state, a);
        List<Object> list = new ArrayList<>();
        for (Program p : state.home.programs) {
            if (p.countryNo == a.countryNo) {
                list.add(programJson(p, progress.get(p.programId), a));
            }
        }
        ex.json(200, list);
    }

    private static void claim(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        State state = State.get();
        Program program = null;
        for (Program p : state.home.programs) {
            if (String.valueOf(p.programId).equals(ex.query("programId")) && p.countryNo == a.countryNo) {
                program = p;
            }
        }
        if (program == null) {
            ex.error(400, 400, 1, "Program not found");
            return;
        }
        Progress pr = progress(state, a).get(program.programId);
        if (pr.currentSetQty < program.totalSetQty) {
            ex.error(400, 400, 2, "The target of " + program.programName + " is not reached yet");
            return;
        }
        if (pr.received) {
            ex.error(400, 400, 3, "The points of " + program.programName + " were claimed already");
            return;
        }
        pr.received = true;
        pr.waitValid = program.needValidation;
        pr.receiveDate = State.now();
        PointRoutes.add(state, a, "BN", program.point, "Bonus: " + program.programName + " level " + program.level,
                System.currentTimeMillis(), program.needValidation ? "U" : "C");
        ex.json(200, programJson(program, pr, a));
    }

    private static void footerList(Exchange ex) throws Exception {
        if (!"vendor".equals(ex.query("SystemCode"))) {
            ex.error(400, 400, "Unknown SystemCode");
            return;
        }
        String website = ex.query("WebsiteCode");
        List<Link> links = State.get().home.links.get(website == null ? "" : website.toLowerCase(Locale.ROOT));
        List<Object> items = new ArrayList<>();
        if (links != null) {
            for (Link l : links) {
                items.add(map("SocialMediaName", l.name, "SocialMediaURL", l.url,
                        "SocialMediaImage", System.getProperty(StandInServer.PROPERTY, "http://127.0.0.1:18080/")
                                + StandInServer.IMAGE + "/community/" + l.icon));
            }
        }
        ex.json(200, map("Result", map("CommunityList", map("Items", items))));
    }

    private static void communityImage(Exchange ex) throws Exception {
        String file = ex.param("file");
        for (List<Link> links : State.get().home.links.values()) {
            for (Link l : links) {
                if (l.icon.equals(file)) {
                    ex.bytes(200, "image/png", png(96, 96, 0x1000000 - Math.abs(l.icon.hashCode() % 0xFFFFFF)));
                    return;
                }
            }
        }
        ex.error(404, 404, "No such picture");
    }

    // ---- helpers ----

    private static Map<String, Object> bannerJson(Banner b) {
        List<Object> images = new ArrayList<>();
        images.add(imageJson(b, b.previewGuid, "P"));
        images.add(imageJson(b, b.fullGuid, "C"));
        return map("bannerNo", b.bannerNo, "countryNo", b.countryNo, "appPlatform", b.appPlatform,
                "bannerName", b.bannerName, "startDate", b.startDate, "endDate", b.endDate,
                "accountType", b.accountType, "status", b.status, "cdt", b.startDate + " 00:00:00",
                "creator", "admin", "imageList", images);
    }

    private static Map<String, Object> imageJson(Banner b, String guid, String attribute) {
        return map("imageNo", b.bannerNo * 10 + ("P".equals(attribute) ? 1 : 2), "source", "BANNER",
                "sourceNo", b.bannerNo, "main", "P".equals(attribute) ? "Y" : "N", "fileGuid", guid,
                "filePath", "banner", "fileExt", "png", "attribute1", attribute, "isPublic", "Y");
    }

    private static Map<String, Object> programJson(Program p, Progress pr, State.Account a) {
        return map("programId", p.programId, "programName", p.programName, "level", p.level,
                "currentProgramSetQty", pr.currentSetQty, "totalProgramSetQty", p.totalSetQty,
                "point", p.point, "isFinish", pr.currentSetQty >= p.totalSetQty, "isReceive", pr.received,
                "isWaitValid", pr.waitValid, "receiveDate", pr.receiveDate, "userNo", a.userNo);
    }

    private static byte[] png(int width, int height, int rgb) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * "yyyy/MM/dd" in GMT+8, the servers' time zone.
     */
    static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new Date(millis));
    }
}
