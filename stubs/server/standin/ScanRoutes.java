/*
 * Serial-number endpoints of the stand-in server (see StandInServer), a stand-in for the app's back
 * ends used by the tests; shapes as webservice/api/salserecords (CountryBrandApi, SnUploadApi,
 * VendorSnUploadApi, SalesRecordApi), webservice/FileUploader, api/account/PhotoApi and
 * api/assignment/ClockInOutApi send and read them.
 *
 * | M    | host / path                   | what it does                                                 |
 * |------|-------------------------------|--------------------------------------------------------------|
 * | GET  | portal onesvc/api/user/ichannel/country_brand | ?parms={"COUNTRY_ID":id} -> {INFO{RECORD,STATUS,STATUS_MESSAGE},DATA:[{BRAND_ID,BRAND_NAME,LOGO_PATH,SAMPLE_PATH,STATUS "Y"/"N"}]} the brands of that country (none for an unknown one); 400 without parms |
 * | POST | portal program/image          | ?type=ASN (own brand) / VSN (other brands), multipart part "upfile1" (token in header apiKey) -> ImageItem {imageNo,fileGuid,filePath "program/<type>",fileExt,isPublic false,cdt}; 400 for another type or a part that is no JPEG/PNG |
 * | GET  | image program/{type}/{file}   | an uploaded picture ({file} = fileGuid[.ext])                 |
 * | GET  | image brand/{file}            | brand logo / sample picture (PNG) named in LOGO_PATH, SAMPLE_PATH |
 * | POST | portal program/sn?program=SALES_INCENTIVE | {list:[{imei | sn+checkNo, txId, registerDate, localRegisterDate, latitude, longitude, imageList:[{fileGuid,..}], userprofile{..}}]} -> registers each new txId for the account (a txId already held is left as it is): status from the rules below; 400 {code,message} (nothing stored) when an item lacks txId/registerDate/imei-or-sn or names a picture the account did not upload; 200 {code:0,count:new records} |
 * | POST | portal program/vendor/sn      | {list:[{sn,txId,registerDate,localRegisterDate,latitude,longitude,imageList,brand}]} -> the same for other brands; 400 when the brand is not scannable in the account's country or the serial breaks that brand's format |
 * | POST | ichannel iSi/json/pmtHitRateDetail | {Account,Product} -> result [{Product,ModelName,DetailSpec{CPU,RAM,STORAGE},RegisterDate,Point,IMEI,SerialNumber,CheckNo,ActivationDate,Note,StatusCode,BufferDays,TxId,BrandName,Status}] the account's records, newest first |
 * | POST | ichannel iAs/json/userPhoto   | {Photo: base64} -> result {ResultCode "0"} stored as the account's photo, "1" when it is no JPEG/PNG |
 * | POST | ichannel iAa/json/clockIn     | {Account,Punches:[{DealerShopID,Type,PunchTime "yyyy-MM-dd HH:mm:ss",Distance,Latitude,Longitude,TxId,Status,Memo}]} -> result [{Note,ResultCode}] per punch: "0" stored, "-1" TxId already held, "-2" memo over 250 bytes (not stored), "1" a punch of that Type that day already held |
 * Portal calls need a signed-in account (401 otherwise); the legacy ones answer "session timeout"
 * without one and state -6 when Account is another login id.
 *
 * Registration rules (program/sn): the unit is looked up in a small catalogue of the vendor's own
 * products (by IMEI or by serial); unknown serial -> "20", wrong check number -> "21", unknown IMEI
 * -> "22"; a unit already registered (accepted) by another account -> "40", by the same account ->
 * "41"; otherwise "70" (under verification) with the model's point. Vendor serials: "40"/"41" the
 * same way, else "70". Status "Q" while under verification, "D" for a rejected record.
 * Records live in State.snRecords (see there), pictures in State.snImages.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static standin.Exchange.map;
import static standin.Exchange.str;

public final class ScanRoutes {
    /**
     * Brand id of the vendor's own products (the one with a check number).
     */
    public static final String OWN_BRAND = "ASUS";
    public static final String UNDER_VERIFICATION = "70";
    /**
     * Status codes of rejected records.
     */
    public static final List<String> REJECTED = Arrays.asList("20", "21", "22", "40", "41");

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private ScanRoutes() {
    }

    /**
     * One registered serial number (or IMEI) of an account.
     */
    public static final class SnRecord {
        public String loginId;
        public int companyNo;
        public String txId;
        /**
         * Brand id: OWN_BRAND for program/sn, else the vendor brand of program/vendor/sn.
         */
        public String brand;
        public String imei = "";
        public String sn = "";
        public String checkNo = "";
        /**
         * "yyyy/MM/dd HH:mm:ss" GMT+8 as the app sent it, and the device-local time.
         */
        public String registerDate;
        public String localRegisterDate;
        public String latitude;
        public String longitude;
        public final List<String> imageGuids = new ArrayList<>();
        /**
         * The buyer profile as sent ({BuyerGender,BuyerAge,ProductInfoMedias,PurchaseIntentions,
         * PurchaseOtherReason}); null when none.
         */
        public JsonObject userProfile;
        /**
         * Notebook, Desktop, Mobile or Others.
         */
        public String product = "Others";
        public String modelName = "";
        public String cpu = "";
        public String ram = "";
        public String storage = "";
        public int point;
        public String statusCode;
        /**
         * "Q" under verification, "D" rejected.
         */
        public String status;
        public String note = "";
        public String activationDate = "";
        public String bufferDays = "7";

        public boolean accepted() {
            return !REJECTED.contains(statusCode);
        }
    }

    /**
     * A picture uploaded with a serial number.
     */
    public static final class SnImage {
        public String loginId;
        public int imageNo;
        public String fileGuid;
        public String filePath;
        public String fileExt;
        public String cdt;
        public byte[] data;
    }

    /**
     * One clock-in/out punch.
     */
    public static final class Punch {
        public String loginId;
        public String shopId;
        public String type;
        public String punchTime;
        public String distance;
        public String latitude;
        public String longitude;
        public String txId;
        public String status;
        public String memo;
    }

    /**
     * A unit of the vendor's own catalogue.
     */
    public static final class Unit {
        final String product;
        final String model;
        final String checkNo;
        final String cpu;
        final String ram;
        final String storage;
        final int point;

        Unit(String product, String model, String checkNo, String cpu, String ram, String storage, int point) {
            this.product = product;
            this.model = model;
            this.checkNo = checkNo;
            this.cpu = cpu;
            this.ram = ram;
            this.storage = storage;
            this.point = point;
        }
    }

    /**
     * The vendor's own units by serial (upper case) or IMEI; IMEI units have no check number.
     */
    private static final Map<String, Unit> CATALOGUE = new LinkedHashMap<>();

    /**
     * The catalogue (read by SalesRoutes for the point list).
     */
    public static Map<String, Unit> catalogue() {
        return CATALOGUE;
    }
    /**
     * Brands by country id: {BRAND_ID, BRAND_NAME, STATUS}.
     */
    private static final Map<String, List<String[]>> BRANDS = new LinkedHashMap<>();

    static {
        CATALOGUE.put("H7NXBZ012345", new Unit("Notebook", "NB-15", "A1B2", "i5", "16G", "512G", 100));
        CATALOGUE.put("H7NXBZ012346", new Unit("Notebook", "NB-15", "C3D4", "i5", "16G", "512G", 100));
        CATALOGUE.put("L9MXAA000777001", new Unit("Notebook", "NB-14 Pro", "G7H8", "i7", "32G", "1T", 150));
        CATALOGUE.put("J2PTCW998877", new Unit("Desktop", "DT-5", "E5F6", "i5", "8G", "1T", 80));
        CATALOGUE.put("356789012345678", new Unit("Mobile", "PH-10", null, "S8", "8G", "256G", 200));
        CATALOGUE.put("356789012345679", new Unit("Mobile", "PH-10", null, "S8", "12G", "512G", 220));
        BRANDS.put("TW", Arrays.asList(
                new String[]{OWN_BRAND, OWN_BRAND, "Y"},
                new String[]{"MS", "MS", "Y"},
                new String[]{"AMD", "AMD", "Y"},
                new String[]{"ADT", "ADT", "N"}));
    }

    public static void register() {
        String p = StandInServer.PORTAL;
        String a = StandInServer.AUTH;
        StandInServer.route(p, "GET", "onesvc/api/user/ichannel/country_brand", ScanRoutes::countryBrand);
        StandInServer.route(p, "POST", "program/image", ScanRoutes::uploadImage);
        StandInServer.route(StandInServer.IMAGE, "GET", "program/{type}/{file}", ScanRoutes::image);
        StandInServer.route(StandInServer.IMAGE, "GET", "brand/{file}", ScanRoutes::brandImage);
        StandInServer.route(p, "POST", "program/sn", ScanRoutes::uploadSn);
        StandInServer.route(p, "POST", "program/vendor/sn", ScanRoutes::uploadVendorSn);
        StandInServer.route(a, "POST", "iSi/json/pmtHitRateDetail", ScanRoutes::salesRecords);
        StandInServer.route(a, "POST", "iAs/json/userPhoto", ScanRoutes::userPhoto);
        StandInServer.route(a, "POST", "iAa/json/clockIn", ScanRoutes::clockIn);
    }

    // ---- brands ----

    private static void countryBrand(Exchange ex) throws Exception {
        if (ex.requireAccount() == null) {
            return;
        }
        String parms = ex.query("parms");
        JsonElement json = null;
        try {
            json = parms == null ? null : JsonParser.parseString(parms);
        } catch (RuntimeException ignored) {
        }
        if (json == null || !json.isJsonObject()) {
            ex.error(400, 400, "parms must be a JSON object");
            return;
        }
        String countryId = str(json.getAsJsonObject(), "COUNTRY_ID");
        List<Map<String, Object>> data = new ArrayList<>();
        for (String[] b : brands(countryId)) {
            data.add(map("BRAND_ID", b[0], "BRAND_NAME", b[1],
                    "LOGO_PATH", imageBase() + "brand/" + b[0] + ".png",
                    "SAMPLE_PATH", imageBase() + "brand/" + b[0] + "_sample.png", "STATUS", b[2]));
        }
        ex.json(200, map("INFO", map("RECORD", data.size(), "STATUS", 1, "STATUS_MESSAGE", "OK",
                "REQUEST_API", "country_brand"), "DATA", data));
    }

    private static List<String[]> brands(String countryId) {
        List<String[]> list = countryId == null ? null : BRANDS.get(countryId.toUpperCase(Locale.ROOT));
        return list == null ? new ArrayList<>() : list;
    }

    private static String imageBase() {
        String base = System.getProperty(StandInServer.PROPERTY);
        return (base == null ? "http://127.0.0.1:18080/" : base) + StandInServer.IMAGE + "/";
    }

    private static void brandImage(Exchange ex) throws Exception {
        String file = ex.param("file");
        String id = file.replaceAll("(_sample)?\\.png$", "");
        boolean known = false;
        for (List<String[]> list : BRANDS.values()) {
            for (String[] b : list) {
                known |= b[0].equals(id);
            }
        }
        if (!known || !file.endsWith(".png")) {
            ex.error(404, 404, "No such picture");
            return;
        }
        BufferedImage img = new BufferedImage(120, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((id.hashCode() & 0xff) / 255f, 0.6f, file.contains("_sample") ? 0.6f : 0.9f));
        g.fillRect(0, 0, 120, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.bytes(200, "image/png", out.toByteArray());
    }

    // ---- pictures ----

    private static void uploadImage(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        String type = ex.query("type");
        if (!"ASN".equals(type) && !"VSN".equals(type)) {
            ex.error(400, 400, "type must be ASN or VSN");
            return;
        }
        Matcher m = BOUNDARY.matcher(String.valueOf(ex.header("Content-Type")));
        byte[] data = m.find() ? part(ex.bodyBytes(), m.group(1), "upfile1") : null;
        String ext = imageType(data);
        if (ext == null) {
            ex.error(400, 400, "No JPEG or PNG picture in part upfile1");
            return;
        }
        State state = State.get();
        SnImage img = new SnImage();
        img.loginId = a.loginId.toLowerCase(Locale.ROOT);
        img.imageNo = state.next("snImageNo", 7001);
        img.fileGuid = UUID.randomUUID().toString();
        img.filePath = "program/" + type;
        img.fileExt = ext;
        img.cdt = State.now();
        img.data = data;
        state.snImages.put(img.fileGuid, img);
        ex.json(200, map("imageNo", img.imageNo, "source", "SN", "fileGuid", img.fileGuid,
                "filePath", img.filePath, "fileExt", img.fileExt, "cdt", img.cdt, "isPublic", false));
    }

    private static void image(Exchange ex) throws Exception {
        String file = ex.param("file");
        int dot = file.lastIndexOf('.');
        SnImage img = State.get().snImages.get(dot < 0 ? file : file.substring(0, dot));
        if (img == null || !img.filePath.equals("program/" + ex.param("type"))) {
            ex.error(404, 404, "No such picture");
            return;
        }
        ex.bytes(200, "png".equals(img.fileExt) ? "image/png" : "image/jpeg", img.data);
    }

    /**
     * "jpg" or "png" from the data's first bytes; null for anything else.
     */
    private static String imageType(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        if ((data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xD8) {
            return "jpg";
        }
        if ((data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "png";
        }
        return null;
    }

    // ---- registrations ----

    private static void uploadSn(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        if (!"SALES_INCENTIVE".equals(ex.query("program"))) {
            ex.error(400, 400, "Unknown program");
            return;
        }
        register(ex, a, false);
    }

    private static void uploadVendorSn(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        register(ex, a, true);
    }

    /**
     * Checks every item first, so a bad item stores nothing; then adds the new tx ids.
     */
    private static void register(Exchange ex, State.Account a, boolean vendor) throws Exception {
        State state = State.get();
        JsonElement list = ex.jsonObject().get("list");
        if (list == null || !list.isJsonArray()) {
            ex.error(400, 400, "list is missing");
            return;
        }
        String loginId = a.loginId.toLowerCase(Locale.ROOT);
        List<SnRecord> fresh = new ArrayList<>();
        for (JsonElement e : list.getAsJsonArray()) {
            JsonObject item = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String txId = str(item, "txId");
            String imei = trim(str(item, "imei"));
            String sn = trim(str(item, "sn")).toUpperCase(Locale.ROOT);
            if (txId == null || txId.isEmpty() || str(item, "registerDate") == null || (imei.isEmpty() && sn.isEmpty())) {
                ex.error(400, 400, "Each item needs txId, registerDate and imei or sn");
                return;
            }
            SnRecord held = state.snRecord(txId);
            if (held != null) {
                if (!held.loginId.equals(loginId)) {
                    ex.error(400, 400, "txId " + txId + " belongs to another account");
                    return;
                }
                continue;
            }
            SnRecord r = new SnRecord();
            r.loginId = loginId;
            r.companyNo = a.companyNo;
            r.txId = txId;
            r.imei = imei;
            r.sn = sn;
            r.checkNo = trim(str(item, "checkNo")).toUpperCase(Locale.ROOT);
            r.registerDate = str(item, "registerDate");
            r.localRegisterDate = str(item, "localRegisterDate");
            r.latitude = str(item, "latitude");
            r.longitude = str(item, "longitude");
            JsonElement images = item.get("imageList");
            if (images != null && images.isJsonArray()) {
                for (JsonElement ie : images.getAsJsonArray()) {
                    String guid = ie.isJsonObject() ? str(ie.getAsJsonObject(), "fileGuid") : null;
                    SnImage img = guid == null ? null : state.snImages.get(guid);
                    if (img == null || !img.loginId.equals(loginId)) {
                        ex.error(400, 400, "Unknown picture " + guid);
                        return;
                    }
                    r.imageGuids.add(guid);
                }
            }
            JsonElement profile = item.get("userprofile");
            r.userProfile = profile != null && profile.isJsonObject() ? profile.getAsJsonObject() : null;
            if (vendor) {
                r.brand = trim(str(item, "brand")).toUpperCase(Locale.ROOT);
                String problem = vendorProblem(state, a, r);
                if (problem != null) {
                    ex.error(400, 400, problem);
                    return;
                }
            } else {
                r.brand = OWN_BRAND;
            }
            fresh.add(r);
        }
        for (SnRecord r : fresh) {
            judge(state, r, fresh);
            state.snRecords.add(r);
        }
        ex.json(200, map("code", 0, "count", fresh.size()));
    }

    /**
     * Why a vendor serial is refused, or null.
     */
    private static String vendorProblem(State state, State.Account a, SnRecord r) {
        State.Country country = state.countryByNo(a.countryNo);
        boolean scannable = false;
        for (String[] b : brands(country == null ? null : country.countryId)) {
            scannable |= b[0].equals(r.brand) && "Y".equals(b[2]) && !OWN_BRAND.equals(b[0]);
        }
        if (!scannable) {
            return "Brand " + r.brand + " cannot be registered in this country";
        }
        String sn = r.sn;
        boolean ok;
        switch (r.brand) {
            case "MS":
                ok = sn.matches("\\d{14}");
                break;
            case "AMD":
                ok = sn.length() == 10 || sn.length() == 13;
                break;
            case "ADT":
                ok = sn.matches("\\d[A-Z]\\d.{9}");
                break;
            default:
                ok = false;
        }
        return ok ? null : "Invalid serial number for brand " + r.brand;
    }

    /**
     * Sets product, model, point and status of a new record from the catalogue and the records
     * already held (and those before it in the same request).
     */
    private static void judge(State state, SnRecord r, List<SnRecord> batch) {
        String key = r.imei.isEmpty() ? r.sn : r.imei;
        if (!r.brand.equals(OWN_BRAND)) {
            r.product = "Others";
            r.modelName = r.brand + " product";
            r.point = 20;
            r.statusCode = UNDER_VERIFICATION;
        } else {
            Unit unit = CATALOGUE.get(key);
            if (unit != null) {
                r.product = unit.product;
                r.modelName = unit.model;
                r.cpu = unit.cpu;
                r.ram = unit.ram;
                r.storage = unit.storage;
            }
            if (unit == null) {
                r.statusCode = r.imei.isEmpty() ? "20" : "22";
            } else if (unit.checkNo != null && !unit.checkNo.equals(r.checkNo)) {
                r.statusCode = "21";
            } else {
                r.statusCode = UNDER_VERIFICATION;
                r.point = unit.point;
            }
        }
        if (UNDER_VERIFICATION.equals(r.statusCode)) {
            List<SnRecord> held = new ArrayList<>(state.snRecords);
            held.addAll(batch.subList(0, batch.indexOf(r)));
            for (SnRecord other : held) {
                String otherKey = other.imei.isEmpty() ? other.sn : other.imei;
                if (other.accepted() && other.brand.equals(r.brand) && otherKey.equals(key)) {
                    r.statusCode = other.loginId.equals(r.loginId) ? "41" : "40";
                    r.point = 0;
                    break;
                }
            }
        }
        r.status = r.accepted() ? "Q" : "D";
    }

    private static void salesRecords(Exchange ex) throws Exception {
        State.Account a = ex.requireAuthAccount();
        if (a == null) {
            return;
        }
        JsonObject body = ex.jsonObject();
        String account = str(body, "Account");
        if (account == null || !account.equalsIgnoreCase(a.loginId)) {
            ex.authState("-6");
            return;
        }
        List<SnRecord> records = State.get().snRecords(a.loginId);
        List<Map<String, Object>> result = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            SnRecord r = records.get(i);
            result.add(map("Product", r.product, "ModelName", r.modelName,
                    "DetailSpec", map("CPU", r.cpu, "RAM", r.ram, "STORAGE", r.storage),
                    "RegisterDate", r.registerDate, "Point", String.valueOf(r.point), "IMEI", r.imei,
                    "SerialNumber", r.sn, "CheckNo", r.checkNo, "ActivationDate", r.activationDate,
                    "Note", r.note, "StatusCode", r.statusCode, "BufferDays", r.bufferDays, "TxId", r.txId,
                    "BrandName", r.brand, "Status", r.status));
        }
        ex.authResult(result);
    }

    // ---- personal photo and clock-in ----

    private static void userPhoto(Exchange ex) throws Exception {
        State.Account a = ex.requireAuthAccount();
        if (a == null) {
            return;
        }
        byte[] data;
        try {
            data = Base64.getMimeDecoder().decode(String.valueOf(str(ex.jsonObject(), "Photo")));
        } catch (IllegalArgumentException e) {
            data = null;
        }
        if (imageType(data) == null) {
            ex.authResult(map("ResultCode", "1"));
            return;
        }
        State.get().userPhotos.put(a.loginId.toLowerCase(Locale.ROOT), data);
        ex.authResult(map("ResultCode", "0"));
    }

    private static void clockIn(Exchange ex) throws Exception {
        State.Account a = ex.requireAuthAccount();
        if (a == null) {
            return;
        }
        JsonObject body = ex.jsonObject();
        String account = str(body, "Account");
        JsonElement punches = body.get("Punches");
        if (account == null || !account.equalsIgnoreCase(a.loginId)) {
            ex.authState("-6");
            return;
        }
        if (punches == null || !punches.isJsonArray()) {
            ex.authState("-4");
            return;
        }
        State state = State.get();
        String loginId = a.loginId.toLowerCase(Locale.ROOT);
        List<Map<String, Object>> result = new ArrayList<>();
        for (JsonElement e : (JsonArray) punches) {
            JsonObject p = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            Punch punch = new Punch();
            punch.loginId = loginId;
            punch.shopId = str(p, "DealerShopID");
            punch.type = str(p, "Type");
            punch.punchTime = trim(str(p, "PunchTime"));
            punch.distance = str(p, "Distance");
            punch.latitude = str(p, "Latitude");
            punch.longitude = str(p, "Longitude");
            punch.txId = str(p, "TxId");
            punch.status = str(p, "Status");
            punch.memo = str(p, "Memo");
            String day = punch.punchTime.split(" ")[0];
            String code = "0";
            String note = "OK";
            for (Punch held : state.punches) {
                if (held.txId != null && held.txId.equals(punch.txId)) {
                    code = "-1";
                    note = "TxId already exists";
                } else if ("0".equals(code) && held.loginId.equals(loginId) && String.valueOf(held.type).equals(String.valueOf(punch.type))
                        && held.punchTime.split(" ")[0].equals(day)) {
                    code = "1";
                    note = "Already punched that day";
                }
            }
            if ("0".equals(code) && punch.memo != null && punch.memo.getBytes(StandardCharsets.UTF_8).length > 250) {
                code = "-2";
                note = "Memo is longer than 250 bytes";
            }
            if ("0".equals(code)) {
                state.punches.add(punch);
            }
            result.add(map("Note", note, "ResultCode", code));
        }
        ex.authResult(result);
    }

    // ---- helpers ----

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * The data of the named part of a multipart body; null when there is no such part.
     */
    private static byte[] part(byte[] body, String boundary, String name) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int headerStart = pos + delimiter.length;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            if (headerEnd < 0) {
                return null;
            }
            String header = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.ISO_8859_1);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headerEnd + 4);
            if (next < 0) {
                return null;
            }
            if (header.contains("name=\"" + name + "\"")) {
                return Arrays.copyOfRange(body, headerEnd + 4, next);
            }
            pos = next + 2;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
