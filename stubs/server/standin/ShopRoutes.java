/*
 * My-shop endpoints of the stand-in server (see StandInServer), a stand-in for the app's back ends
 * used by the tests; shapes as webservice/api/companyinfo (CompanyInfoApi, CompanyImageApi) and
 * webservice/api/myshop send and read them (CompanyInfoItem, ImageItem, MemberItem,
 * ShopOverviewResponse, ScanOverviewResponse, ShopOverviewParameters).
 *
 * | M    | host / path                                    | what it does |
 * |------|------------------------------------------------|--------------|
 * | GET  | portal company/{companyNo}                     | ?type&userNo -> CompanyInfoItem {companyNo,companyId,guid,lName,eName,countryNo,countryId,vat,customerType,category,phone,fax,address,postalCode,stateProvinceNo,stateProvinceName,cityNo,cityName,website,lat,lng,currency,isBranchStore,branchLocationName,imageList:[ImageItem]}; private pictures carry their content (Base64) as fileGuid and no filePath, public ones their guid and path |
 * | PUT  | portal company/{companyNo}                     | CompanyInfoItem -> stores name, VAT, state/province, address, business model, ZIP, phone and, when imageList names uploaded pictures (registerform/file), those as the company's pictures; {code:0,message}. 400 code 3 name or VAT empty, 2 unknown state/province or business model, 5 unknown picture; 403 code 6 not the owner |
 * | GET  | portal company/image                           | ?type&imageNo -> ImageItem of a picture of the account's company, fileGuid = its content in Base64; 404 code 2 unknown |
 * | GET  | portal company/{companyNo}/user                | ?type -> {list:[MemberItem {userNo,firstName,lastName,email,mobilephone,emailNotice,isOwner,status}]} the active members |
 * | POST | portal company/user                            | ?companyNo, MemberItem -> a new member account (login id = email, a password mailed to it); {code:0,message,userNo}. 400 code 1 email already registered, 3 a name or the email empty or of bad form; 403 code 6 not the owner |
 * | GET  | portal onesvc/api/user/ichannel/shop_overview  | ?parms={"COMPANY_NO","START_DATE","END_DATE"} -> {INFO,DATA:{DATA_1:[{SN_COUNT}],DATA_2:[{MEMBER_COUNT}]}}: serial numbers the company's members registered in the range, active members |
 * | GET  | portal onesvc/api/user/ichannel/member_scan_overview | same parms -> {INFO,DATA:[{USER_NO,FIRST_NAME,LAST_NAME,PRODUCT_NAME,PENDING,VALID,INVALID,TOTAL}]} per member and product line |
 * | GET  | portal onesvc/api/user/ichannel/shop_scan_overview   | same parms -> the same per product line (USER_NO 0) |
 * Dates are "yyyy/M/d" (zero padding optional), both ends included. Serial-number records are
 * State.snRecords (ScanRoutes): status code "70" pending, ScanRoutes.REJECTED invalid, others valid.
 * All need a signed-in account of that company (401 / 403 code 6 otherwise). Editing and removing
 * a member (PUT company/user, MemberManagementApi) is AccountRoutes' editMember.
 *
 * Seed: company "Tokyo Gadget Shop" (Japan) with owner owner02 and member staff02 (password
 * State.PASSWORD), its pictures (a private certificate, then a public shop front) and the
 * members' serial numbers: owner02 today Notebook valid, Notebook pending, Mobile invalid;
 * staff02 today Notebook pending, 100 days ago Desktop valid.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static standin.Exchange.map;
import static standin.Exchange.str;

public final class ShopRoutes {
    private static final String ONESVC = "onesvc/api/user/ichannel/";
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private ShopRoutes() {
    }

    public static void register() {
        String p = StandInServer.PORTAL;
        StandInServer.route(p, "GET", "company/{companyNo}", ShopRoutes::company);
        StandInServer.route(p, "PUT", "company/{companyNo}", ShopRoutes::editCompany);
        StandInServer.route(p, "GET", "company/image", ShopRoutes::companyImage);
        StandInServer.route(p, "GET", "company/{companyNo}/user", ShopRoutes::members);
        StandInServer.route(p, "POST", "company/user", ShopRoutes::addMember);
        StandInServer.route(p, "GET", ONESVC + "shop_overview", ShopRoutes::shopOverview);
        StandInServer.route(p, "GET", ONESVC + "member_scan_overview", ShopRoutes::memberScanOverview);
        StandInServer.route(p, "GET", ONESVC + "shop_scan_overview", ShopRoutes::shopScanOverview);
    }

    static void seed(State state) {
        State.Country jp = state.country("JP");
        if (jp != null) {
            State.Company shop = state.addCompany("Tokyo Gadget Shop", jp.countryNo);
            shop.vat = "T1234567890123";
            shop.customerType = 21;
            shop.phone = "03-1234-5678";
            shop.address = "1-1 Nishi-Shinjuku";
            shop.postalCode = "160-0023";
            shop.stateProvinceNo = 201;
            shop.cityNo = 20101;
            shop.currency = jp.currency;
            State.Account owner = member(state, shop, "owner02", "Hana", "Sato", "08011112222");
            owner.role = "DO";
            owner.owner = true;
            shop.ownerUserNo = owner.userNo;
            State.Account staff = member(state, shop, "staff02", "Kenji", "Ito", "08033334444");
            addImage(state, shop.companyNo, false, new Color(0x2E7D32));
            addImage(state, shop.companyNo, true, new Color(0x1565C0));
            snRecord(state, owner, "Notebook", "10", 0);
            snRecord(state, owner, "Notebook", "70", 0);
            snRecord(state, owner, "Mobile", "40", 0);
            snRecord(state, staff, "Notebook", "70", 0);
            snRecord(state, staff, "Desktop", "10", 100);
        }
    }

    /**
     * A serial number the account registered the given number of days ago (local time of this
     * machine, the clock the app's "this month" is read from when both run here).
     */
    private static void snRecord(State state, State.Account a, String product, String statusCode, int daysAgo) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        ScanRoutes.SnRecord r = new ScanRoutes.SnRecord();
        r.loginId = a.loginId;
        r.companyNo = a.companyNo;
        r.txId = "TX-SHOP-" + state.next("shopSnTx", 1);
        r.brand = ScanRoutes.OWN_BRAND;
        r.sn = "JP" + state.randomDigits(10);
        r.registerDate = f.format(new Date(System.currentTimeMillis() - daysAgo * 24L * 60 * 60 * 1000));
        r.localRegisterDate = r.registerDate;
        r.product = product;
        r.modelName = product + " demo";
        r.statusCode = statusCode;
        r.status = r.accepted() ? "Q" : "D";
        state.snRecords.add(r);
    }

    private static State.Account member(State state, State.Company c, String loginId, String first, String last,
                                        String mobile) {
        State.Account a = state.addAccount(loginId, State.PASSWORD, "DS", c.companyNo, c.countryNo);
        a.firstName = first;
        a.lastName = last;
        a.email = loginId + "@tokyo-gadget.jp";
        a.mobilephone = mobile;
        a.privacyFlag = true;
        a.clauseFlag = true;
        return a;
    }

    /**
     * A plain one-colour picture stored as a picture of the company.
     */
    private static void addImage(State state, int companyNo, boolean isPublic, Color color) {
        try {
            BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(color);
            g.fillRect(0, 0, 160, 120);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            RegisterRoutes.RegisterImage r = new RegisterRoutes.RegisterImage();
            r.imageNo = state.next("imageNo", 9001);
            r.source = "C";
            r.fileGuid = UUID.randomUUID().toString();
            r.filePath = "register";
            r.fileExt = "png";
            r.isPublic = isPublic;
            r.cdt = State.now();
            r.data = out.toByteArray();
            r.companyNo = companyNo;
            state.registerImages.put(r.fileGuid, r);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- company ----

    /**
     * The company of the path when the signed-in account belongs to it; else a reply and null.
     */
    private static State.Company ownCompany(Exchange ex, State.Account a, String companyNo) throws Exception {
        State.Company c = number(companyNo) == null ? null : State.get().company(number(companyNo));
        if (c == null || a.companyNo != c.companyNo) {
            ex.error(403, 6, "Not a member of this company");
            return null;
        }
        return c;
    }

    private static void company(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        State.Company c = a == null ? null : ownCompany(ex, a, ex.param("companyNo"));
        if (c == null) {
            return;
        }
        State state = State.get();
        State.Country country = state.countryByNo(c.countryNo);
        State.StateProvince sp = stateProvince(country, c.stateProvinceNo);
        String cityName = null;
        if (sp != null) {
            for (State.City city : sp.cities) {
                if (city.cityNo == c.cityNo) {
                    cityName = city.cityName;
                }
            }
        }
        List<Object> images = new ArrayList<>();
        for (RegisterRoutes.RegisterImage img : companyImages(c.companyNo)) {
            Map<String, Object> json = RegisterRoutes.imageJson(img);
            if (!img.isPublic) {
                json.put("fileGuid", Base64.getEncoder().encodeToString(img.data));
                json.remove("filePath");
            }
            images.add(json);
        }
        Map<String, Object> body = map("companyNo", c.companyNo, "companyId", c.companyId, "guid", c.guid,
                "lName", c.lName, "eName", c.eName, "countryNo", c.countryNo,
                "countryId", country == null ? null : country.countryId, "vat", c.vat,
                "customerType", c.customerType, "category", categoryName(c.customerType),
                "phone", c.phone, "fax", c.fax, "address", c.address, "postalCode", c.postalCode,
                "stateProvinceNo", c.stateProvinceNo, "stateProvinceName", sp == null ? null : sp.stateProvinceName,
                "cityNo", c.cityNo, "cityName", cityName, "website", c.website, "lat", c.lat, "lng", c.lng,
                "currency", c.currency, "isBranchStore", c.isBranchStore, "branchLocationName", c.branchLocationName,
                "imageList", images);
        ex.json(200, body);
    }

    private static void editCompany(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        State.Company c = a == null ? null : ownCompany(ex, a, ex.param("companyNo"));
        if (c == null) {
            return;
        }
        if (c.ownerUserNo != a.userNo) {
            ex.error(403, 6, "Only the shop owner can edit the company");
            return;
        }
        State state = State.get();
        JsonObject body = ex.jsonObject();
        String lName = trimmed(str(body, "lName"));
        String vat = trimmed(str(body, "vat"));
        if (lName.isEmpty() || vat.isEmpty()) {
            ex.error(400, 3, "The company name and the VAT number are required");
            return;
        }
        int stateProvinceNo = integer(body, "stateProvinceNo");
        if (stateProvinceNo != 0 && stateProvince(state.countryByNo(c.countryNo), stateProvinceNo) == null) {
            ex.error(400, 2, "Unknown state/province");
            return;
        }
        int customerType = integer(body, "customerType");
        if (customerType != 0 && categoryName(customerType) == null) {
            ex.error(400, 2, "Unknown business model");
            return;
        }
        List<RegisterRoutes.RegisterImage> images = null;
        JsonElement imageList = body.get("imageList");
        if (imageList != null && imageList.isJsonArray() && imageList.getAsJsonArray().size() > 0) {
            images = new ArrayList<>();
            for (JsonElement e : imageList.getAsJsonArray()) {
                RegisterRoutes.RegisterImage img = e.isJsonObject() ? image(e.getAsJsonObject()) : null;
                if (img == null || (img.companyNo != 0 && img.companyNo != c.companyNo)) {
                    ex.error(400, 5, "Unknown picture");
                    return;
                }
                images.add(img);
            }
        }

        c.lName = lName;
        c.vat = vat;
        if (stateProvinceNo != 0 && stateProvinceNo != c.stateProvinceNo) {
            c.stateProvinceNo = stateProvinceNo;
            c.cityNo = 0;
        }
        c.address = str(body, "address");
        if (customerType != 0) {
            c.customerType = customerType;
        }
        c.postalCode = str(body, "postalCode");
        c.phone = str(body, "phone");
        if (images != null) {
            for (RegisterRoutes.RegisterImage img : companyImages(c.companyNo)) {
                img.companyNo = 0;
            }
            for (RegisterRoutes.RegisterImage img : images) {
                img.companyNo = c.companyNo;
            }
        }
        ex.json(200, map("code", 0, "message", "Saved"));
    }

    /**
     * An uploaded picture named by imageNo or fileGuid; null if unknown.
     */
    private static RegisterRoutes.RegisterImage image(JsonObject item) {
        Integer imageNo = item.has("imageNo") && !item.get("imageNo").isJsonNull() ? item.get("imageNo").getAsInt() : null;
        String guid = str(item, "fileGuid");
        for (RegisterRoutes.RegisterImage img : State.get().registerImages.values()) {
            if ((imageNo != null && img.imageNo == imageNo) || img.fileGuid.equals(guid)) {
                return img;
            }
        }
        return null;
    }

    private static void companyImage(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        Integer imageNo = number(ex.query("imageNo"));
        for (RegisterRoutes.RegisterImage img : companyImages(a.companyNo)) {
            if (imageNo != null && img.imageNo == imageNo) {
                Map<String, Object> json = RegisterRoutes.imageJson(img);
                json.put("fileGuid", Base64.getEncoder().encodeToString(img.data));
                ex.json(200, json);
                return;
            }
        }
        ex.error(404, 2, "Unknown picture");
    }

    private static List<RegisterRoutes.RegisterImage> companyImages(int companyNo) {
        List<RegisterRoutes.RegisterImage> list = new ArrayList<>();
        for (RegisterRoutes.RegisterImage img : State.get().registerImages.values()) {
            if (img.companyNo == companyNo) {
                list.add(img);
            }
        }
        list.sort((x, y) -> Integer.compare(x.imageNo, y.imageNo));
        return list;
    }

    private static String categoryName(int customerType) {
        for (Object[] category : RegisterRoutes.DEALER_CATEGORIES) {
            if ((Integer) category[0] == customerType) {
                return (String) category[1];
            }
        }
        return null;
    }

    // ---- members ----

    /**
     * Active members of the company, owner first.
     */
    static List<State.Account> activeMembers(int companyNo) {
        List<State.Account> list = new ArrayList<>();
        for (State.Account m : State.get().accounts.values()) {
            if (m.companyNo == companyNo && !m.deleted && "Y".equals(m.status)) {
                list.add(m);
            }
        }
        list.sort((x, y) -> x.owner != y.owner ? (x.owner ? -1 : 1) : Integer.compare(x.userNo, y.userNo));
        return list;
    }

    private static Map<String, Object> memberJson(State.Account m) {
        return map("userNo", m.userNo, "firstName", m.firstName, "lastName", m.lastName, "email", m.email,
                "mobilephone", m.mobilephone, "emailNotice", m.emailNotice, "isOwner", m.owner, "status", m.status);
    }

    private static void members(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        State.Company c = a == null ? null : ownCompany(ex, a, ex.param("companyNo"));
        if (c == null) {
            return;
        }
        List<Object> list = new ArrayList<>();
        for (State.Account m : activeMembers(c.companyNo)) {
            list.add(memberJson(m));
        }
        ex.json(200, map("list", list));
    }

    /**
     * An account already uses the email as login id or address.
     */
    private static boolean emailTaken(String email) {
        for (State.Account other : State.get().accounts.values()) {
            if (email.equalsIgnoreCase(other.loginId) || email.equalsIgnoreCase(other.email)) {
                return true;
            }
        }
        return false;
    }

    private static void addMember(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        State.Company c = a == null ? null : ownCompany(ex, a, ex.query("companyNo"));
        if (c == null) {
            return;
        }
        if (c.ownerUserNo != a.userNo) {
            ex.error(403, 6, "Only the shop owner can add members");
            return;
        }
        State state = State.get();
        JsonObject body = ex.jsonObject();
        String first = trimmed(str(body, "firstName"));
        String last = trimmed(str(body, "lastName"));
        String email = trimmed(str(body, "email"));
        if (first.isEmpty() || last.isEmpty() || email.isEmpty()) {
            ex.error(400, 3, "First name and last name and email are required");
            return;
        }
        if (!EMAIL.matcher(email).matches()) {
            ex.error(400, 3, "The email is not valid");
            return;
        }
        if (emailTaken(email)) {
            ex.error(400, 1, "This email is already registered");
            return;
        }
        String password = "P" + state.randomDigits(8);
        State.Account m = state.addAccount(email, password, "DS", c.companyNo, c.countryNo);
        m.firstName = first;
        m.lastName = last;
        m.email = email;
        m.mobilephone = str(body, "mobilephone");
        m.emailNotice = "Y".equals(str(body, "emailNotice")) ? "Y" : "N";
        state.mail(email, "Your new account",
                "Welcome " + first + "! " + c.lName + " added you. Sign in with " + email + " and the password " + password);
        ex.json(200, map("code", 0, "message", "Added", "userNo", m.userNo));
    }

    // ---- overviews ----

    /**
     * The company and date range of the "parms" query, or null after a reply.
     */
    private static Object[] overviewQuery(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return null;
        }
        JsonObject parms;
        try {
            parms = JsonParser.parseString(ex.query("parms")).getAsJsonObject();
        } catch (RuntimeException e) {
            ex.error(400, 1, "parms is required");
            return null;
        }
        State.Company c = ownCompany(ex, a, str(parms, "COMPANY_NO"));
        if (c == null) {
            return null;
        }
        Date start = date(str(parms, "START_DATE"));
        Date end = date(str(parms, "END_DATE"));
        if (start == null || end == null) {
            ex.error(400, 1, "START_DATE and END_DATE are required (yyyy/MM/dd)");
            return null;
        }
        return new Object[]{c, start, end};
    }

    /**
     * The company's serial-number records registered from start to end (whole days).
     */
    private static List<ScanRoutes.SnRecord> records(State.Company c, Date start, Date end) {
        List<ScanRoutes.SnRecord> list = new ArrayList<>();
        for (ScanRoutes.SnRecord r : State.get().snRecords) {
            Date day = r.registerDate == null || r.registerDate.length() < 10 ? null : date(r.registerDate.substring(0, 10));
            if (r.companyNo == c.companyNo && day != null && !day.before(start) && !day.after(end)) {
                list.add(r);
            }
        }
        return list;
    }

    private static Map<String, Object> info(int records, String api) {
        return map("RECORD", records, "STATUS", 1, "STATUS_MESSAGE", "OK", "REQUEST_API", api);
    }

    private static void shopOverview(Exchange ex) throws Exception {
        Object[] q = overviewQuery(ex);
        if (q == null) {
            return;
        }
        State.Company c = (State.Company) q[0];
        int sn = records(c, (Date) q[1], (Date) q[2]).size();
        int members = activeMembers(c.companyNo).size();
        ex.json(200, map("INFO", info(1, "shop_overview"),
                "DATA", map("DATA_1", List.of(map("SN_COUNT", sn)), "DATA_2", List.of(map("MEMBER_COUNT", members)))));
    }

    private static void memberScanOverview(Exchange ex) throws Exception {
        scanOverview(ex, true);
    }

    private static void shopScanOverview(Exchange ex) throws Exception {
        scanOverview(ex, false);
    }

    /**
     * Counts per member (or for the whole shop) and product line: PENDING "70", INVALID rejected
     * codes, VALID the rest.
     */
    private static void scanOverview(Exchange ex, boolean perMember) throws Exception {
        Object[] q = overviewQuery(ex);
        if (q == null) {
            return;
        }
        State state = State.get();
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (ScanRoutes.SnRecord r : records((State.Company) q[0], (Date) q[1], (Date) q[2])) {
            State.Account m = state.account(r.loginId);
            int userNo = perMember && m != null ? m.userNo : 0;
            String key = userNo + "\n" + r.product;
            Map<String, Object> row = rows.get(key);
            if (row == null) {
                row = map("USER_NO", userNo,
                        "FIRST_NAME", perMember && m != null ? m.firstName : null,
                        "LAST_NAME", perMember && m != null ? m.lastName : null,
                        "PRODUCT_NAME", r.product, "PENDING", 0, "VALID", 0, "INVALID", 0, "TOTAL", 0);
                rows.put(key, row);
            }
            String column = ScanRoutes.UNDER_VERIFICATION.equals(r.statusCode) ? "PENDING"
                    : ScanRoutes.REJECTED.contains(r.statusCode) ? "INVALID" : "VALID";
            row.put(column, (Integer) row.get(column) + 1);
            row.put("TOTAL", (Integer) row.get("TOTAL") + 1);
        }
        ex.json(200, map("INFO", info(rows.size(), perMember ? "member_scan_overview" : "shop_scan_overview"),
                "DATA", new ArrayList<>(rows.values())));
    }

    // ---- helpers ----

    private static State.StateProvince stateProvince(State.Country country, int no) {
        if (country != null) {
            for (State.StateProvince sp : country.stateProvinces) {
                if (sp.stateProvinceNo == no) {
                    return sp;
                }
            }
        }
        return null;
    }

    /**
     * "yyyy/M/d" (zero padding optional) as a day; null if it is none.
     */
    private static Date date(String s) {
        if (s == null) {
            return null;
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy/M/d", Locale.ROOT);
        f.setLenient(false);
        try {
            return f.parse(s.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    private static Integer number(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int integer(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        try {
            return e == null || e.isJsonNull() ? 0 : e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    private static String trimmed(String s) {
        return s == null ? "" : s.trim();
    }
}
