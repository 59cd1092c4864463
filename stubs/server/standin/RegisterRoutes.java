/*
 * Sign-up endpoints of the stand-in server (see StandInServer), a stand-in for the app's back ends
 * used by the tests; shapes as the app's webservice/api/country, api/register and ImageUploader
 * send and read them (TerritoryCountryItem, StateProvinceCityItem, RegisterItem.CompanyItem,
 * CompanyCategory, LatitudeAndLongitude, ImageItem, RegisterResponseItem {code,message}).
 *
 * | M    | host / path                        | what it does                                          |
 * |------|------------------------------------|-------------------------------------------------------|
 * | POST | portal registerform/country        | -> {list:[{countryNo,countryId,name,cName,lName,ppTerritoryName,currency,regType}]} every country |
 * | GET  | portal country/city                | ?countryId -> {list:[{stateProvinceNo,stateProvinceName,city:[{cityNo,cityName}]}]}; unknown country: empty list; no countryId: 400 code 1 |
 * | GET  | portal country/company             | ?countryNo or ?stateProvinceNo, &keyword (part of the local or English name, case ignored), &isOnlyApproved (true: approved companies only) -> {list:[CompanyItem]}; neither number: 400 code 1 |
 * | GET  | portal company/category            | ?accountType&appName -> bare array [{customerTypeNo,customerTypeName}]: the dealer types for accountType D, none for others; no accountType: 400 code 1 |
 * | GET  | portal company/addressparse        | ?companyAddress -> {lat,lng} of the best-named state/province (and city) of any country in the text; nothing named: {} ; empty: 400 code 1 |
 * | POST | portal registerform/file           | ?type&isResize&isPublic, multipart part "upfile1" -> ImageItem {imageNo,source,fileGuid,filePath "register",fileExt,isPublic,cdt}; type REG needs no sign-in, other types a token |
 * | GET  | image  register/{file}             | an uploaded picture, file = fileGuid or fileGuid.fileExt |
 * | POST | portal registerform/user           | RegisterItem {countryId,user,company,imageList} -> the account (login id = email, a password mailed to it) and, for a company without companyNo, a new company (status "P", pictures of imageList); {code:0,message,userNo,companyNo}. 400: code 1 email already registered, 2 unknown country / state / company, 3 a required field empty or an email of bad form, 4 terms or privacy not agreed, 5 unknown picture |
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static standin.Exchange.map;
import static standin.Exchange.str;

public final class RegisterRoutes {
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_EXT = Pattern.compile("filename=\"[^\"]*\\.([A-Za-z0-9]+)\"");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /**
     * Territory (region) of each country the server knows.
     */
    private static final Map<String, String> TERRITORIES = new HashMap<>();
    /**
     * Map position (lat, lng) of each state/province by number.
     */
    private static final Map<Integer, double[]> POSITIONS = new HashMap<>();
    /**
     * Company categories of dealer accounts (accountType D): number, name.
     */
    static final Object[][] DEALER_CATEGORIES = {
            {1, "Dealer"}, {12, "Value-added distributor"}, {13, "E-commerce platform"},
            {14, "System builder"}, {19, "Telecom operator"}, {2, "Agent"}, {21, "Retailer"}, {4, "Other"}};

    static {
        TERRITORIES.put("TW", "Asia");
        TERRITORIES.put("JP", "Asia");
        TERRITORIES.put("GB", "Europe");
        POSITIONS.put(101, new double[]{25.0375, 121.5637});
        POSITIONS.put(102, new double[]{25.0120, 121.4657});
        POSITIONS.put(103, new double[]{24.1477, 120.6736});
        POSITIONS.put(104, new double[]{26.1608, 119.9513});
        POSITIONS.put(201, new double[]{35.6895, 139.6917});
        POSITIONS.put(202, new double[]{34.6937, 135.5023});
        POSITIONS.put(301, new double[]{51.5074, -0.1278});
        POSITIONS.put(302, new double[]{55.9533, -3.1883});
    }

    private RegisterRoutes() {
    }

    /**
     * A picture sent through registerform/file.
     */
    public static final class RegisterImage {
        public int imageNo;
        public String source;
        public String fileGuid;
        public String filePath;
        public String fileExt;
        public boolean isPublic;
        public String cdt;
        public byte[] data;
        /**
         * The company whose registration named it; 0 until then.
         */
        public int companyNo;
    }

    public static void register() {
        String p = StandInServer.PORTAL;
        StandInServer.route(p, "POST", "registerform/country", RegisterRoutes::countries);
        StandInServer.route(p, "GET", "country/city", RegisterRoutes::cities);
        StandInServer.route(p, "GET", "country/company", RegisterRoutes::companies);
        StandInServer.route(p, "GET", "company/category", RegisterRoutes::categories);
        StandInServer.route(p, "GET", "company/addressparse", RegisterRoutes::addressParse);
        StandInServer.route(p, "POST", "registerform/file", RegisterRoutes::upload);
        StandInServer.route(StandInServer.IMAGE, "GET", "register/{file}", RegisterRoutes::image);
        StandInServer.route(p, "POST", "registerform/user", RegisterRoutes::registerUser);
    }

    /**
     * Seed: a Taiwan county without cities, Japan and the United Kingdom (Scotland without
     * cities).
     */
    static void seed(State state) {
        State.Country tw = state.country("TW");
        if (tw != null) {
            addStateProvince(tw, 104, "Lienchiang County");
        }
        State.Country jp = addCountry(state, 2, "JP", "Japan", "JPY", "jp");
        addStateProvince(jp, 201, "Tokyo", 20101, "Shinjuku", 20102, "Shibuya");
        addStateProvince(jp, 202, "Osaka", 20201, "Kita", 20202, "Chuo");
        State.Country gb = addCountry(state, 3, "GB", "United Kingdom", "GBP", "uk");
        addStateProvince(gb, 301, "England", 30101, "London", 30102, "Manchester");
        addStateProvince(gb, 302, "Scotland");
    }

    // ---- routes ----

    private static void countries(Exchange ex) throws Exception {
        List<Object> list = new ArrayList<>();
        for (State.Country c : State.get().countries.values()) {
            list.add(map("countryNo", c.countryNo,
                    "countryId", c.countryId,
                    "name", c.countryName,
                    "cName", c.countryName,
                    "lName", c.countryName,
                    "ppTerritoryName", TERRITORIES.get(c.countryId),
                    "currency", c.currency,
                    "regType", "D"));
        }
        ex.json(200, map("list", list));
    }

    private static void cities(Exchange ex) throws Exception {
        String countryId = ex.query("countryId");
        if (countryId == null || countryId.isEmpty()) {
            ex.error(400, 1, "countryId is required");
            return;
        }
        List<Object> list = new ArrayList<>();
        State.Country country = State.get().country(countryId);
        if (country != null) {
            for (State.StateProvince sp : country.stateProvinces) {
                List<Object> cities = new ArrayList<>();
                for (State.City city : sp.cities) {
                    cities.add(map("cityNo", city.cityNo, "cityName", city.cityName));
                }
                list.add(map("stateProvinceNo", sp.stateProvinceNo,
                        "stateProvinceName", sp.stateProvinceName,
                        "city", cities));
            }
        }
        ex.json(200, map("list", list));
    }

    private static void companies(Exchange ex) throws Exception {
        Integer countryNo = number(ex.query("countryNo"));
        Integer stateProvinceNo = number(ex.query("stateProvinceNo"));
        if (countryNo == null && stateProvinceNo == null) {
            ex.error(400, 1, "countryNo or stateProvinceNo is required");
            return;
        }
        String keyword = ex.query("keyword") == null ? "" : ex.query("keyword").trim().toLowerCase(Locale.ROOT);
        boolean onlyApproved = "true".equalsIgnoreCase(ex.query("isOnlyApproved"));
        List<Object> list = new ArrayList<>();
        for (State.Company c : State.get().companies.values()) {
            if ((countryNo != null && c.countryNo != countryNo)
                    || (stateProvinceNo != null && c.stateProvinceNo != stateProvinceNo)
                    || (onlyApproved && !"Y".equals(c.status))
                    || !(contains(c.lName, keyword) || contains(c.eName, keyword))) {
                continue;
            }
            list.add(AccountRoutes.companyJson(c));
        }
        ex.json(200, map("list", list));
    }

    private static void categories(Exchange ex) throws Exception {
        String accountType = ex.query("accountType");
        if (accountType == null || accountType.isEmpty()) {
            ex.error(400, 1, "accountType is required");
            return;
        }
        List<Object> list = new ArrayList<>();
        if ("D".equals(accountType)) {
            for (Object[] category : DEALER_CATEGORIES) {
                list.add(map("customerTypeNo", category[0], "customerTypeName", category[1]));
            }
        }
        ex.json(200, list);
    }

    private static void addressParse(Exchange ex) throws Exception {
        String address = ex.query("companyAddress");
        if (address == null || address.trim().isEmpty()) {
            ex.error(400, 1, "companyAddress is required");
            return;
        }
        String text = address.toLowerCase(Locale.ROOT);
        // the longest name found wins, so "New Taipei City" is not taken for "Taipei City"
        State.StateProvince best = null;
        for (State.Country country : State.get().countries.values()) {
            for (State.StateProvince sp : country.stateProvinces) {
                if (POSITIONS.containsKey(sp.stateProvinceNo) && text.contains(sp.stateProvinceName.toLowerCase(Locale.ROOT))
                        && (best == null || sp.stateProvinceName.length() > best.stateProvinceName.length())) {
                    best = sp;
                }
            }
        }
        if (best == null) {
            ex.json(200, map());
            return;
        }
        double[] position = POSITIONS.get(best.stateProvinceNo).clone();
        for (int i = 0; i < best.cities.size(); i++) {
            if (text.contains(best.cities.get(i).cityName.toLowerCase(Locale.ROOT))) {
                position[0] += 0.01 * (i + 1);
                position[1] += 0.01 * (i + 1);
                break;
            }
        }
        ex.json(200, map("lat", String.format(Locale.ROOT, "%.4f", position[0]),
                "lng", String.format(Locale.ROOT, "%.4f", position[1])));
    }

    private static void upload(Exchange ex) throws Exception {
        String type = ex.query("type");
        if (type == null || type.isEmpty()) {
            ex.error(400, 1, "type is required");
            return;
        }
        // registration pictures are sent before there is an account
        if (!"REG".equals(type) && ex.requireAccount() == null) {
            return;
        }
        String contentType = ex.header("Content-Type");
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        byte[] body = ex.bodyBytes();
        byte[] data = m.find() ? part(body, m.group(1), "upfile1") : null;
        if (data == null || data.length == 0) {
            ex.error(400, 1, "No picture in part upfile1");
            return;
        }
        Matcher fn = FILE_EXT.matcher(new String(body, 0, Math.min(body.length, 400), StandardCharsets.ISO_8859_1));
        State state = State.get();
        RegisterImage img = new RegisterImage();
        img.imageNo = state.next("imageNo", 9001);
        img.source = type;
        img.fileGuid = UUID.randomUUID().toString().replace("-", "");
        img.filePath = "register";
        img.fileExt = fn.find() ? fn.group(1).toLowerCase(Locale.ROOT) : "jpg";
        img.isPublic = "true".equalsIgnoreCase(ex.query("isPublic"));
        img.cdt = State.now();
        img.data = data;
        state.registerImages.put(img.fileGuid, img);
        ex.json(200, imageJson(img));
    }

    private static void image(Exchange ex) throws Exception {
        String file = ex.param("file");
        int dot = file.lastIndexOf('.');
        RegisterImage img = State.get().registerImages.get(dot < 0 ? file : file.substring(0, dot));
        if (img == null || (dot >= 0 && !file.substring(dot + 1).equals(img.fileExt))) {
            ex.error(404, 404, "No such picture");
            return;
        }
        ex.bytes(200, "png".equals(img.fileExt) ? "image/png" : "image/jpeg", img.data);
    }

    private static void registerUser(Exchange ex) throws Exception {
        State state = State.get();
        JsonObject body = ex.jsonObject();
        JsonObject user = object(body, "user");
        JsonObject company = object(body, "company");

        State.Country country = state.country(str(body, "countryId"));
        if (country == null) {
            ex.error(400, 2, "Unknown country");
            return;
        }
        String firstName = trimmed(str(user, "firstName"));
        String lastName = trimmed(str(user, "lastName"));
        String email = trimmed(str(user, "email"));
        if (firstName.isEmpty() || lastName.isEmpty() || email.isEmpty()) {
            ex.error(400, 3, "First name, last name and email are required");
            return;
        }
        if (!EMAIL.matcher(email).matches()) {
            ex.error(400, 3, "The email address is not valid");
            return;
        }
        for (State.Account a : state.accounts.values()) {
            if (!a.deleted && (email.equalsIgnoreCase(a.email) || email.equalsIgnoreCase(a.loginId))) {
                ex.error(400, 1, "The email address " + email + " is already registered");
                return;
            }
        }
        if (!bool(user, "clauseFlag") || !bool(user, "privacyFlag")) {
            ex.error(400, 4, "The terms of use and the privacy policy must be agreed to");
            return;
        }
        Integer stateProvinceNo = integer(user, "stateProvinceNo");
        if (stateProvinceNo != null && stateProvince(country, stateProvinceNo) == null) {
            ex.error(400, 2, "Unknown state/province");
            return;
        }

        // the company: an existing one (companyNo) or a new one
        State.Company target;
        Integer companyNo = integer(company, "companyNo");
        List<RegisterImage> images = new ArrayList<>();
        if (companyNo != null && companyNo != 0) {
            target = state.company(companyNo);
            if (target == null) {
                ex.error(400, 2, "Unknown company");
                return;
            }
        } else {
            String lName = trimmed(str(company, "lName"));
            if (lName.isEmpty()) {
                ex.error(400, 3, "The company name is required");
                return;
            }
            Integer companyState = integer(company, "stateProvinceNo");
            if (companyState != null && stateProvince(country, companyState) == null) {
                ex.error(400, 2, "Unknown state/province of the company");
                return;
            }
            JsonElement imageList = body.get("imageList");
            if (imageList != null && imageList.isJsonArray()) {
                for (JsonElement e : imageList.getAsJsonArray()) {
                    RegisterImage img = e.isJsonObject() ? state.registerImages.get(str(e.getAsJsonObject(), "fileGuid")) : null;
                    if (img == null || img.companyNo != 0) {
                        ex.error(400, 5, "Unknown picture");
                        return;
                    }
                    images.add(img);
                }
            }
            target = state.addCompany(lName, country.countryNo);
            target.eName = str(company, "eName") == null ? lName : str(company, "eName");
            target.vat = str(company, "vat");
            target.customerType = orZero(integer(company, "customerType"));
            target.stateProvinceNo = orZero(companyState);
            target.cityNo = orZero(integer(company, "cityNo"));
            target.address = str(company, "address");
            target.postalCode = str(company, "postalCode");
            target.phone = str(company, "phone");
            target.website = str(company, "website");
            target.lat = str(company, "lat");
            target.lng = str(company, "lng");
            target.currency = country.currency;
            target.status = "P";
        }

        boolean owner = bool(user, "isOwner") && target.ownerUserNo == 0;
        String password = password(state);
        State.Account a = state.addAccount(email, password, owner ? "DO" : "DS", target.companyNo, country.countryNo);
        a.email = email;
        a.firstName = firstName;
        a.lastName = lastName;
        a.telephone = str(user, "telephone");
        a.mobilephone = str(user, "mobilephone");
        a.emailNotice = "Y".equals(str(user, "emailNotice")) ? "Y" : "N";
        a.owner = owner;
        a.stateProvinceNo = orZero(stateProvinceNo);
        a.cityNo = orZero(integer(user, "cityNo"));
        a.address = str(user, "address");
        a.postalCode = str(user, "postalCode");
        a.socialId = str(user, "socialId");
        a.socialNetNo = orZero(integer(user, "socailNetNo"));
        a.socialNetAccount = str(user, "socailNetAccount");
        a.clauseFlag = true;
        a.privacyFlag = true;
        if (owner) {
            target.ownerUserNo = a.userNo;
        }
        for (RegisterImage img : images) {
            img.companyNo = target.companyNo;
        }
        state.mail(email, "Your new account",
                "Welcome " + firstName + "! Sign in with " + email + " and the password " + password);
        ex.json(200, map("code", 0, "message", "Registered", "userNo", a.userNo, "companyNo", target.companyNo));
    }

    // ---- helpers ----

    static Map<String, Object> imageJson(RegisterImage img) {
        return map("imageNo", img.imageNo,
                "source", img.source,
                "fileGuid", img.fileGuid,
                "filePath", img.filePath,
                "fileExt", img.fileExt,
                "isPublic", img.isPublic,
                "cdt", img.cdt);
    }

    private static State.Country addCountry(State state, int no, String id, String name, String currency, String website) {
        State.Country c = new State.Country();
        c.countryNo = no;
        c.countryId = id;
        c.countryName = name;
        c.currency = currency;
        c.websiteCode = website;
        state.countries.put(id, c);
        return c;
    }

    private static void addStateProvince(State.Country country, int no, String name, Object... cities) {
        State.StateProvince sp = new State.StateProvince();
        sp.stateProvinceNo = no;
        sp.stateProvinceName = name;
        for (int i = 0; i + 1 < cities.length; i += 2) {
            State.City city = new State.City();
            city.cityNo = (Integer) cities[i];
            city.cityName = (String) cities[i + 1];
            sp.cities.add(city);
        }
        country.stateProvinces.add(sp);
    }

    private static State.StateProvince stateProvince(State.Country country, int no) {
        for (State.StateProvince sp : country.stateProvinces) {
            if (sp.stateProvinceNo == no) {
                return sp;
            }
        }
        return null;
    }

    /**
     * A new password: four letters and four digits.
     */
    private static String password(State state) {
        return state.randomLetters(4) + state.randomDigits(4);
    }

    private static boolean contains(String name, String keyword) {
        return name != null && name.toLowerCase(Locale.ROOT).contains(keyword);
    }

    private static JsonObject object(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static boolean bool(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    private static Integer integer(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        try {
            return e.getAsInt();
        } catch (RuntimeException ignored) {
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

    private static int orZero(Integer value) {
        return value == null ? 0 : value;
    }

    private static String trimmed(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * The data of the named part of a multipart body; null when there is no such part.
     */
    private static byte[] part(byte[] body, String boundary, String name) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int headerEnd = text.indexOf("\r\n\r\n", pos);
            int next = headerEnd < 0 ? -1 : text.indexOf("\r\n" + delimiter, headerEnd + 4);
            if (next < 0) {
                return null;
            }
            if (text.substring(pos, headerEnd).contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headerEnd + 4, next);
            }
            pos = next + 2;
        }
        return null;
    }
}
