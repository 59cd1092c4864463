/*
 * PBA endpoints of the stand-in server (see StandInServer), a stand-in for the app's back ends used
 * by the tests; shapes as webservice/api/pba (PBAListApi, PBACheckSnApi, PBAUploadApi,
 * PBAHowItWorkApi) and webservice/FileUploader send and read them (items webservice/item/pba
 * PBAList, SnList, HowItWorkItem, register/ImageItem).
 *
 * | M    | host / path              | what it does                                                      |
 * |------|--------------------------|-------------------------------------------------------------------|
 * | GET  | portal pba               | ?startDate&endDate (ms)[&customerName&phone] -> {list:[{customerName,phone,showGallery,cdtLong,sn:[SnList],imageList:[ImageItem]}]} the account's records from startDate to the end of the endDate day, name/phone containing the given text (case ignored) |
 * | POST | portal pba/sn            | {list:[{sn}]} -> {list:[{sn,productNo,productName,isPbaProduct,msgCode}]} in the same order; msgCode null = the serial can be registered, else "pb.form.event.N" (see below) |
 * | POST | portal pba               | {customerName,phone,showGallery,sn:[{sn}],imageList:[{fileGuid,filePath}]} -> 200 {} and the record is stored (its serials become registered); 400 {msgCode} when a rule fails |
 * | POST | portal pba/image         | multipart part "upfile1" (token in header apiKey) -> ImageItem {fileGuid,filePath "pba/<loginId>",fileExt} |
 * | GET  | image pba/{login}/{file} | the uploaded picture, file = fileGuid or fileGuid.fileExt |
 * | GET  | portal program/howitwork | ?program=PBA&content=INTRO -> {content:"<html>"}; another program or content: 404 |
 * Serial rules (msgCode pb.form.event.N): 3 unknown or empty serial, 4 product not in the PBA
 * program, 7 already registered, 8 typed twice in one form, 9 product not activated yet. A record
 * needs at least two serials (11), every picture must be one the account uploaded (12), the
 * customer name at most 50 characters (13) and the phone, when given, digits with + - ( ) and
 * spaces (14).
 * Seed: serials K1N0PB100001..K1N0PB100009 (PBA products, activated), K1N0NP100001 (not in the
 * program), K1N0NA100001 (not activated), IMEI 356938035643809 (PBA phone, activated); and for
 * each account, the first time it asks, three records of its own serials (PBA<userNo>0001..6)
 * made 3, 40 and 250 days ago (the last one outside the app's default half year), the first two
 * with a picture.
 * All portal calls need a signed-in account (401 otherwise).
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static standin.Exchange.map;
import static standin.Exchange.str;

public final class PbaRoutes {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE);

    private PbaRoutes() {
    }

    /**
     * A product serial the server knows.
     */
    public static final class Product {
        public String sn;
        public String productNo;
        public String productName;
        public boolean pba;
        public boolean activated;
    }

    public static final class PbaImage {
        public String loginId;
        public String fileGuid;
        public String filePath;
        public String fileExt;
        public byte[] data;
    }

    public static final class PbaRecord {
        public String loginId;
        public long cdt;
        public String customerName;
        public String phone;
        public boolean showGallery;
        public final List<Product> products = new ArrayList<>();
        public final List<PbaImage> images = new ArrayList<>();
    }

    public static void register() {
        String p = StandInServer.PORTAL;
        StandInServer.route(p, "GET", "pba", PbaRoutes::list);
        StandInServer.route(p, "POST", "pba/sn", PbaRoutes::checkSerials);
        StandInServer.route(p, "POST", "pba", PbaRoutes::submit);
        StandInServer.route(p, "POST", "pba/image", PbaRoutes::upload);
        StandInServer.route(StandInServer.IMAGE, "GET", "pba/{login}/{file}", PbaRoutes::image);
        StandInServer.route(p, "GET", "program/howitwork", PbaRoutes::howItWorks);
    }

    static void seed(State state) {
        for (int i = 1; i <= 9; i++) {
            addProduct(state, String.format(Locale.ROOT, "K1N0PB10000%d", i), i % 2 == 0 ? "Monitor M27" : "Notebook X15", true, true);
        }
        addProduct(state, "K1N0NP100001", "Keyboard K1", false, true);
        addProduct(state, "K1N0NA100001", "Notebook X15", true, false);
        addProduct(state, "356938035643809", "Phone P8", true, true);
    }

    public static Product addProduct(State state, String sn, String productName, boolean pba, boolean activated) {
        Product p = new Product();
        p.sn = sn;
        p.productNo = String.valueOf(state.next("pbaProductNo", 3001));
        p.productName = productName;
        p.pba = pba;
        p.activated = activated;
        state.pbaProducts.put(sn.toUpperCase(Locale.ROOT), p);
        return p;
    }

    /**
     * The account's records, seeded the first time (see the header).
     */
    public static List<PbaRecord> records(State state, State.Account a) {
        String key = a.loginId.toLowerCase(Locale.ROOT);
        if (!state.pbaSeeded.contains(key)) {
            state.pbaSeeded.add(key);
            long now = System.currentTimeMillis();
            seedRecord(state, a, now - 3 * DAY, "Alice Wu", "0911222333", true, true, 1, "Notebook X15", "Monitor M27");
            seedRecord(state, a, now - 40 * DAY, "Bob Lee", "0922000111", false, true, 3, "Notebook X15", "Notebook X15", "Monitor M27");
            seedRecord(state, a, now - 250 * DAY, "Carol Chang", "", false, false, 6, "Notebook X15", "Monitor M27");
        }
        List<PbaRecord> list = new ArrayList<>();
        for (PbaRecord r : state.pbaRecords) {
            if (r.loginId.equalsIgnoreCase(a.loginId)) {
                list.add(r);
            }
        }
        return list;
    }

    private static void seedRecord(State state, State.Account a, long cdt, String name, String phone, boolean gallery,
                                   boolean picture, int firstSerial, String... productNames) {
        PbaRecord r = new PbaRecord();
        r.loginId = a.loginId;
        r.cdt = cdt;
        r.customerName = name;
        r.phone = phone;
        r.showGallery = gallery;
        for (int i = 0; i < productNames.length; i++) {
            String sn = String.format(Locale.ROOT, "PBA%d%04d", a.userNo, firstSerial + i);
            r.products.add(addProduct(state, sn, productNames[i], true, true));
        }
        if (picture) {
            r.images.add(storeImage(state, a, picture(firstSerial), "png"));
        }
        state.pbaRecords.add(r);
    }

    // ---- routes ----

    private static void list(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        Long start = millis(ex.query("startDate"));
        Long end = millis(ex.query("endDate"));
        if (start == null || end == null) {
            ex.error(400, 400, "startDate and endDate are required");
            return;
        }
        String name = lower(ex.query("customerName"));
        String phone = lower(ex.query("phone"));
        List<Object> list = new ArrayList<>();
        for (PbaRecord r : records(State.get(), a)) {
            // the end date names a day: records of that whole day are in
            if (r.cdt < start || r.cdt >= end + DAY) {
                continue;
            }
            if (!name.isEmpty() && (r.customerName == null || !r.customerName.toLowerCase(Locale.ROOT).contains(name))) {
                continue;
            }
            if (!phone.isEmpty() && (r.phone == null || !r.phone.toLowerCase(Locale.ROOT).contains(phone))) {
                continue;
            }
            list.add(recordJson(r));
        }
        ex.json(200, map("list", list));
    }

    private static void checkSerials(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        State state = State.get();
        records(state, a);
        List<String> serials = serials(ex.jsonObject().get("list"));
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < serials.size(); i++) {
            String sn = serials.get(i);
            Product p = state.pbaProducts.get(sn.toUpperCase(Locale.ROOT));
            String code = serialCode(state, serials, i);
            list.add(map("sn", sn, "productNo", p == null ? "" : p.productNo, "productName", p == null ? "" : p.productName,
                    "isPbaProduct", p == null ? "" : (p.pba ? "Y" : "N"), "msgCode", code));
        }
        ex.json(200, map("list", list));
    }

    private static void submit(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        State state = State.get();
        records(state, a);
        JsonObject body = ex.jsonObject();
        List<String> serials = serials(body.get("sn"));
        if (serials.size() < 2) {
            refuse(ex, 11);
            return;
        }
        for (int i = 0; i < serials.size(); i++) {
            String code = serialCode(state, serials, i);
            if (code != null) {
                ex.json(400, map("msgCode", code));
                return;
            }
        }
        String name = str(body, "customerName");
        String phone = str(body, "phone");
        if (name != null && name.length() > 50) {
            refuse(ex, 13);
            return;
        }
        if (phone != null && !phone.isEmpty() && !phone.matches("[0-9+()\\- ]{4,20}")) {
            refuse(ex, 14);
            return;
        }
        List<PbaImage> images = new ArrayList<>();
        JsonElement imageList = body.get("imageList");
        if (imageList != null && imageList.isJsonArray()) {
            for (JsonElement e : imageList.getAsJsonArray()) {
                PbaImage img = state.pbaImages.get(str(e.getAsJsonObject(), "fileGuid"));
                if (img == null || !img.loginId.equalsIgnoreCase(a.loginId)
                        || !img.filePath.equals(str(e.getAsJsonObject(), "filePath"))) {
                    refuse(ex, 12);
                    return;
                }
                images.add(img);
            }
        }
        PbaRecord r = new PbaRecord();
        r.loginId = a.loginId;
        r.cdt = System.currentTimeMillis();
        r.customerName = name;
        r.phone = phone;
        r.showGallery = "true".equals(str(body, "showGallery"));
        for (String sn : serials) {
            r.products.add(state.pbaProducts.get(sn.toUpperCase(Locale.ROOT)));
        }
        r.images.addAll(images);
        state.pbaRecords.add(r);
        ex.json(200, map());
    }

    private static void upload(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        String contentType = ex.header("Content-Type");
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        byte[] body = ex.bodyBytes();
        byte[] data = m.find() ? part(body, m.group(1), "upfile1") : null;
        if (data == null || data.length == 0) {
            ex.error(400, 400, "No picture in part upfile1");
            return;
        }
        String head = new String(body, 0, Math.min(body.length, 400), StandardCharsets.ISO_8859_1);
        Matcher fn = Pattern.compile("filename=\"[^\"]*\\.([A-Za-z0-9]+)\"").matcher(head);
        PbaImage img = storeImage(State.get(), a, data, fn.find() ? fn.group(1).toLowerCase(Locale.ROOT) : "jpg");
        ex.json(200, imageJson(img));
    }

    private static void image(Exchange ex) throws Exception {
        String file = ex.param("file");
        int dot = file.lastIndexOf('.');
        PbaImage img = State.get().pbaImages.get(dot < 0 ? file : file.substring(0, dot));
        if (img == null || !img.filePath.equals("pba/" + ex.param("login"))
                || (dot >= 0 && !file.substring(dot + 1).equals(img.fileExt))) {
            ex.error(404, 404, "No such picture");
            return;
        }
        ex.bytes(200, "png".equals(img.fileExt) ? "image/png" : "image/jpeg", img.data);
    }

    private static void howItWorks(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        if (!"PBA".equals(ex.query("program")) || !"INTRO".equals(ex.query("content"))) {
            ex.error(404, 404, "No such content");
            return;
        }
        ex.json(200, map("content", State.get().pbaHowItWorks));
    }

    // ---- helpers ----

    /**
     * The msgCode of serials[index] within one form, or null when it can be registered.
     */
    private static String serialCode(State state, List<String> serials, int index) {
        String sn = serials.get(index).trim();
        Product p = state.pbaProducts.get(sn.toUpperCase(Locale.ROOT));
        if (sn.isEmpty() || p == null) {
            return "pb.form.event.3";
        }
        if (!p.pba) {
            return "pb.form.event.4";
        }
        for (PbaRecord r : state.pbaRecords) {
            if (r.products.contains(p)) {
                return "pb.form.event.7";
            }
        }
        for (int i = 0; i < index; i++) {
            if (serials.get(i).trim().equalsIgnoreCase(sn)) {
                return "pb.form.event.8";
            }
        }
        if (!p.activated) {
            return "pb.form.event.9";
        }
        return null;
    }

    private static void refuse(Exchange ex, int event) throws Exception {
        ex.json(400, map("msgCode", "pb.form.event." + event));
    }

    private static List<String> serials(JsonElement list) {
        List<String> serials = new ArrayList<>();
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                String sn = e.isJsonObject() ? str(e.getAsJsonObject(), "sn") : null;
                serials.add(sn == null ? "" : sn);
            }
        }
        return serials;
    }

    private static Map<String, Object> recordJson(PbaRecord r) {
        List<Object> sn = new ArrayList<>();
        for (Product p : r.products) {
            sn.add(map("sn", p.sn, "productNo", p.productNo, "productName", p.productName, "isPbaProduct", "Y"));
        }
        List<Object> images = new ArrayList<>();
        for (PbaImage img : r.images) {
            images.add(imageJson(img));
        }
        return map("customerName", r.customerName, "phone", r.phone, "showGallery", String.valueOf(r.showGallery),
                "cdtLong", String.valueOf(r.cdt), "sn", sn, "imageList", images);
    }

    private static Map<String, Object> imageJson(PbaImage img) {
        return map("fileGuid", img.fileGuid, "filePath", img.filePath, "fileExt", img.fileExt);
    }

    private static PbaImage storeImage(State state, State.Account a, byte[] data, String ext) {
        PbaImage img = new PbaImage();
        img.loginId = a.loginId;
        img.fileGuid = UUID.randomUUID().toString().replace("-", "");
        img.filePath = "pba/" + a.loginId;
        img.fileExt = ext;
        img.data = data;
        state.pbaImages.put(img.fileGuid, img);
        return img;
    }

    /**
     * A 320x240 PNG in a colour of its own.
     */
    private static byte[] picture(int seed) {
        try {
            BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor(seed * 0.17f % 1f, 0.45f, 0.9f));
            g.fillRect(0, 0, 320, 240);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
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
                byte[] data = new byte[next - (headerEnd + 4)];
                System.arraycopy(body, headerEnd + 4, data, 0, data.length);
                return data;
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

    private static Long millis(String value) {
        try {
            return value == null ? null : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The page program/howitwork serves for PBA (State.pbaHowItWorks starts as this).
     */
    static final String HOW_IT_WORKS = "<h2>How PBA works</h2>"
            + "<ol><li>Sell at least two PBA products to one customer.</li>"
            + "<li>Type or scan their serial numbers in a new PBA record.</li>"
            + "<li>Add the customer's name and phone, and photos of the purchase.</li>"
            + "<li>Submit: the record shows in your PBA list.</li></ol>";
}
