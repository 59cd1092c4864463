/*
 * Product information endpoints of the stand-in server (see StandInServer), a stand-in for the
 * product site's XML data service used by the tests; shapes as webservice/api/productinfo (the
 * XmlFormatApi subclasses) read them: container element "content", item elements and their child
 * fields as the item classes' itemTag/fieldTags (webservice/item/productinfo).
 *
 * Host "www.teltario.com" (or "www.teltario.com.cn", region "cn"). The app puts its region in the
 * path: "{region}/GetDataService.asmx/{op}" (e.g. "tw"); without it, "GetDataService.asmx/{op}" is
 * the global site. All GET, no sign-in.
 * | op                                     | answers |
 * |----------------------------------------|---------|
 * | getProductLine                         | ProductLine: ProductLevel1Id, ProductLevel2Id, ProductLineName, ProductLineImg (lines with a product on sale in the region) |
 * | getAdvancedSearchFilters?ProductLevel2Id | ProductLevel3: ProductLevel3Name, ProductLevel3Id, ProductLineImg (level-3 categories of the line with a product in the region) |
 * | getHotProduct?ProductLevel2Id          | HotProduct: ProductName, ProductHashedId, Image, webpath, WhereToBuyStatus |
 * | getFilterAdvancedSearchResultByLevel3?ProductLevel3Id&index&ProductLevel2Id | Product: ProductHashedId, ProductMarketName, ImgURL, WhereToBuyStatus, webpath; 12 a page, index from 0 |
 * | getSearchResultCount?type=1&keyword    | SearchCount: products whose name holds every word of the keyword (case ignored) |
 * | getSearchResult?type=1&keyword&index   | TotalCount and Product: ProductHashedid, ProductMarketName, ProductImg, WhereToBuyStatus, ProductURL; 5 a page, index from 1 |
 * | getProductOverview?type=1&ProductHashedId | ProductOverviewFlag ("0" common, "1" business) and ProductOverviewContent / BusinessProductOverviewContent / SpecialProductOverviewContent (escaped HTML), empty when the region has none |
 * | getProductInformation?type=0&ProductHashedId | ProductImage: Image (picture URLs), none when the product is not on sale in the region |
 * | getProductSpec?ProductHashedId         | spec_item: name, spec (the region's own specs; the global site has every product's) |
 * | getDealer?ProductHashedId&Latitude&Longitude | Dealer: CompanyName, Address, Latitude, Longitude: dealers of the region (global: any) selling the product within 50 km, nearest first |
 * Also GET www.teltario.com media/{file} and media/{hashedId}/{file}: the PNG pictures named above.
 * WhereToBuyStatus is 1 when some dealer sells the product, else 0. Unknown op: 404.
 * Seed: lines Laptops, Gaming Laptops, Monitors, Phones; eight products (P1001..P1008) on sale in
 * "tw" and/or "jp" (P1008 only on the global site); dealers in Taipei, Taichung and Tokyo.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Serves canned product-catalogue XML and generated pictures from the seeded Data held in the
 * shared State: register() binds both hosts' data-service paths to service() and the www host's
 * media paths to picture(), while seed() fills a State's product Data through the line, category,
 * product and dealer helpers. service() works out the region (the path segment lowercased, else
 * "cn" on the .cn host, else "" meaning every product counts as on sale), switches on the op, and
 * builds elements with item() and field(), which escape text and write a null as an empty element.
 * The finished elements are wrapped in a "content" document. Every URL inside points back at this
 * server: the base comes from the StandInServer.PROPERTY system property plus HOST. picture()
 * answers each .png request with a 160x120 single-colour image whose hue comes from the hash of
 * the requested name, so the same path gives the same colour.
 */
public final class ProductRoutes {
    public static final String HOST = "www.teltario.com";
    public static final String HOST_CN = "www.teltario.com.cn";
    static final int LEVEL3_PAGE = 12;
    static final int SEARCH_PAGE = 5;
    static final double DEALER_RADIUS_KM = 50;

    private ProductRoutes() {
    }

    public static final class Line {
        public String level1Id;
        public String level2Id;
        public String name;
    }

    public static final class Category {
        public String level2Id;
        public String level3Id;
        public String name;
    }

    public static final class Product {
        public String hashedId;
        public String name;
        public String level2Id;
        /**
         * Null for a product of a line without level-3 categories.
         */
        public String level3Id;
        public boolean hot;
        public boolean business;
        /**
         * Regions where it is on sale; the global site lists every product.
         */
        public final Set<String> regions = new LinkedHashSet<>();
        /**
         * Overview HTML by region ("" = global); for a business product the business overview.
         */
        public final Map<String, String> overview = new HashMap<>();
        public String specialOverview;
        /**
         * Specs {name, spec} by region ("" = global).
         */
        public final Map<String, List<String[]>> specs = new HashMap<>();
        public int pictures;
    }

    public static final class Dealer {
        public String name;
        public String address;
        public String region;
        public double lat;
        public double lon;
        public final Set<String> products = new LinkedHashSet<>();
    }

    public static final class Data {
        public final List<Line> lines = new ArrayList<>();
        public final List<Category> categories = new ArrayList<>();
        public final List<Product> products = new ArrayList<>();
        public final List<Dealer> dealers = new ArrayList<>();

        void clear() {
            lines.clear();
            categories.clear();
            products.clear();
            dealers.clear();
        }
    }

    public static void register() {
        for (String host : new String[]{HOST, HOST_CN}) {
            StandInServer.route(host, "GET", "GetDataService.asmx/{op}", ProductRoutes::service);
            StandInServer.route(host, "GET", "{region}/GetDataService.asmx/{op}", ProductRoutes::service);
        }
        StandInServer.route(HOST, "GET", "media/{file}", ProductRoutes::picture);
        StandInServer.route(HOST, "GET", "media/{id}/{file}", ProductRoutes::picture);
    }

    static void seed(State state) {
        Data d = state.products;
        line(d, "1", "101", "Laptops");
        line(d, "1", "102", "Gaming Laptops");
        line(d, "2", "201", "Monitors");
        line(d, "3", "301", "Phones");
        category(d, "101", "1011", "Everyday");
        category(d, "101", "1012", "Business");
        category(d, "201", "2011", "Gaming Monitors");
        category(d, "201", "2012", "Office Monitors");

        Product p = product(d, "P1001", "Notebook X15", "101", "1011", false, 3, "tw", "jp");
        p.overview.put("tw", "<h2>Notebook X15</h2><p>Taiwan edition with a Zhuyin keyboard.</p>");
        p.specs.put("tw", specs("Processor", "8 cores", "Keyboard", "Zhuyin / English"));
        p = product(d, "P1002", "Notebook X13 Slim", "101", "1011", false, 2, "tw");
        p = product(d, "P1003", "Notebook B14 Business", "101", "1012", false, 1, "tw");
        p.business = true;
        p.overview.put("", "Ask us.");
        p.specialOverview = "<h2>Notebook B14 Business</h2><p>Fleet management and a three-year on-site warranty.</p>";
        product(d, "P1004", "Gaming Laptop G16", "102", null, true, 2, "tw", "jp");
        product(d, "P1005", "Gaming Laptop G18", "102", null, true, 2, "jp");
        product(d, "P1006", "Monitor M27", "201", "2012", false, 1, "tw");
        product(d, "P1007", "Monitor M27 Gaming", "201", "2011", false, 2, "tw", "jp");
        product(d, "P1008", "Phone P8", "301", null, true, 2);

        dealer(d, "Demo Computer Store", "No. 7, Section 5, Xinyi Road, Taipei", "tw", 25.0330, 121.5654,
                "P1001", "P1002", "P1004", "P1006", "P1007");
        dealer(d, "Xinyi Digital", "No. 45, Shifu Road, Taipei", "tw", 25.0375, 121.5637, "P1001", "P1003");
        dealer(d, "Taichung Laptop Center", "No. 99, Taiwan Boulevard, Taichung", "tw", 24.1477, 120.6736, "P1001");
        dealer(d, "Akihabara PC", "1-1 Sotokanda, Chiyoda, Tokyo", "jp", 35.6984, 139.7731, "P1001", "P1005", "P1007");
    }

    private static void line(Data d, String level1, String level2, String name) {
        Line l = new Line();
        l.level1Id = level1;
        l.level2Id = level2;
        l.name = name;
        d.lines.add(l);
    }

    private static void category(Data d, String level2, String level3, String name) {
        Category c = new Category();
        c.level2Id = level2;
        c.level3Id = level3;
        c.name = name;
        d.categories.add(c);
    }

    public static Product product(Data d, String id, String name, String level2, String level3, boolean hot,
                                  int pictures, String... regions) {
        Product p = new Product();
        p.hashedId = id;
        p.name = name;
        p.level2Id = level2;
        p.level3Id = level3;
        p.hot = hot;
        p.pictures = pictures;
        p.regions.addAll(Arrays.asList(regions));
        p.overview.put("", "<h2>" + name + "</h2><p>The " + name + " at a glance: design, performance and connectivity.</p>");
        p.specs.put("", specs("Model", name, "Warranty", "2 years"));
        d.products.add(p);
        return p;
    }

    private static void dealer(Data d, String name, String address, String region, double lat, double lon, String... products) {
        Dealer dl = new Dealer();
        dl.name = name;
        dl.address = address;
        dl.region = region;
        dl.lat = lat;
        dl.lon = lon;
        dl.products.addAll(Arrays.asList(products));
        d.dealers.add(dl);
    }

    private static List<String[]> specs(String... pairs) {
        List<String[]> list = new ArrayList<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            list.add(new String[]{pairs[i], pairs[i + 1]});
        }
        return list;
    }

    // ---- the data service ----

    private static void service(Exchange ex) throws Exception {
        Data d = State.get().products;
        String region = ex.param("region") != null ? ex.param("region").toLowerCase(Locale.ROOT)
                : HOST_CN.equals(ex.host()) ? "cn" : "";
        String op = ex.param("op");
        StringBuilder xml = new StringBuilder();
        switch (op) {
            case "getProductLine":
                for (Line l : d.lines) {
                    if (!onSale(d, region, l.level2Id, null).isEmpty()) {
                        item(xml, "ProductLine", "ProductLevel1Id", l.level1Id, "ProductLevel2Id", l.level2Id,
                                "ProductLineName", l.name, "ProductLineImg", media("line-" + l.level2Id + ".png"));
                    }
                }
                break;
            case "getAdvancedSearchFilters":
                for (Category c : d.categories) {
                    if (c.level2Id.equals(ex.query("ProductLevel2Id")) && !onSale(d, region, c.level2Id, c.level3Id).isEmpty()) {
                        item(xml, "ProductLevel3", "ProductLevel3Name", c.name, "ProductLevel3Id", c.level3Id,
                                "ProductLineImg", media("category-" + c.level3Id + ".png"));
                    }
                }
                break;
            case "getHotProduct":
                for (Product p : onSale(d, region, ex.query("ProductLevel2Id"), null)) {
                    if (p.hot) {
                        item(xml, "HotProduct", "ProductName", p.name, "ProductHashedId", p.hashedId, "Image", image(p),
                                "webpath", webpath(p), "WhereToBuyStatus", whereToBuy(d, p));
                    }
                }
                break;
            case "getFilterAdvancedSearchResultByLevel3": {
                String level3 = ex.query("ProductLevel3Id");
                List<Product> list = level3 == null ? Collections.emptyList() : onSale(d, region, ex.query("ProductLevel2Id"), level3);
                int index = number(ex.query("index"), 0);
                for (int i = index * LEVEL3_PAGE; i >= 0 && i < list.size() && i < (index + 1) * LEVEL3_PAGE; i++) {
                    Product p = list.get(i);
                    item(xml, "Product", "ProductHashedId", p.hashedId, "ProductMarketName", p.name, "ImgURL", image(p),
                            "WhereToBuyStatus", whereToBuy(d, p), "webpath", webpath(p));
                }
                break;
            }
            case "getSearchResultCount":
                field(xml, "SearchCount", String.valueOf(search(d, region, ex.query("keyword")).size()));
                break;
            case "getSearchResult": {
                List<Product> list = search(d, region, ex.query("keyword"));
                int index = number(ex.query("index"), 1);
                field(xml, "TotalCount", String.valueOf(list.size()));
                for (int i = (index - 1) * SEARCH_PAGE; i >= 0 && i < list.size() && i < index * SEARCH_PAGE; i++) {
                    Product p = list.get(i);
                    item(xml, "Product", "ProductHashedid", p.hashedId, "ProductMarketName", p.name, "ProductImg", image(p),
                            "WhereToBuyStatus", whereToBuy(d, p), "ProductURL", webpath(p));
                }
                break;
            }
            case "getProductOverview": {
                Product p = product(d, ex.query("ProductHashedId"));
                String html = p == null ? null : p.overview.get(region);
                field(xml, "ProductOverviewFlag", p != null && p.business ? "1" : "0");
                if (p != null && p.business) {
                    field(xml, "BusinessProductOverviewContent", html);
                    field(xml, "SpecialProductOverviewContent", html == null ? null : p.specialOverview);
                } else {
                    field(xml, "ProductOverviewContent", html);
                }
                break;
            }
            case "getProductInformation": {
                Product p = product(d, ex.query("ProductHashedId"));
                xml.append("<ProductImage>");
                if (p != null && onSale(p, region)) {
                    for (int i = 1; i <= p.pictures; i++) {
                        field(xml, "Image", media(p.hashedId + "/" + i + ".png"));
                    }
                }
                xml.append("</ProductImage>");
                break;
            }
            case "getProductSpec": {
                Product p = product(d, ex.query("ProductHashedId"));
                List<String[]> specs = p == null ? null : p.specs.get(region);
                if (specs != null) {
                    for (String[] s : specs) {
                        item(xml, "spec_item", "name", s[0], "spec", s[1]);
                    }
                }
                break;
            }
            case "getDealer": {
                Product p = product(d, ex.query("ProductHashedId"));
                Double lat = decimal(ex.query("Latitude"));
                Double lon = decimal(ex.query("Longitude"));
                if (p != null && lat != null && lon != null) {
                    List<Dealer> near = new ArrayList<>();
                    for (Dealer dl : d.dealers) {
                        if ((region.isEmpty() || region.equals(dl.region)) && dl.products.contains(p.hashedId)
                                && km(lat, lon, dl.lat, dl.lon) <= DEALER_RADIUS_KM) {
                            near.add(dl);
                        }
                    }
                    near.sort((a, b) -> Double.compare(km(lat, lon, a.lat, a.lon), km(lat, lon, b.lat, b.lon)));
                    for (Dealer dl : near) {
                        item(xml, "Dealer", "CompanyName", dl.name, "Address", dl.address,
                                "Latitude", String.valueOf(dl.lat), "Longitude", String.valueOf(dl.lon));
                    }
                }
                break;
            }
            default:
                ex.text(404, "Unknown web method " + op);
                return;
        }
        String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<content>" + xml + "</content>";
        ex.bytes(200, "text/xml; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void picture(Exchange ex) throws Exception {
        String file = ex.param("file");
        String id = ex.param("id");
        if (!file.endsWith(".png") || (id != null && product(State.get().products, id) == null)) {
            ex.error(404, 404, "No such picture");
            return;
        }
        String name = (id == null ? "" : id + "/") + file;
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.35f, 0.95f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        ex.bytes(200, "image/png", out.toByteArray());
    }

    // ---- rules ----

    private static boolean onSale(Product p, String region) {
        return region.isEmpty() || p.regions.contains(region);
    }

    /**
     * Products of the line (and level-3 category when given) on sale in the region.
     */
    private static List<Product> onSale(Data d, String region, String level2, String level3) {
        List<Product> list = new ArrayList<>();
        for (Product p : d.products) {
            if (p.level2Id.equals(level2) && (level3 == null || level3.equals(p.level3Id)) && onSale(p, region)) {
                list.add(p);
            }
        }
        return list;
    }

    private static List<Product> search(Data d, String region, String keyword) {
        List<Product> list = new ArrayList<>();
        String[] words = keyword == null ? new String[0] : keyword.trim().toLowerCase(Locale.ROOT).split("\\s+");
        if (words.length == 0 || words[0].isEmpty()) {
            return list;
        }
        for (Product p : d.products) {
            boolean all = onSale(p, region);
            for (String w : words) {
                all &= p.name.toLowerCase(Locale.ROOT).contains(w);
            }
            if (all) {
                list.add(p);
            }
        }
        return list;
    }

    public static Product product(Data d, String hashedId) {
        for (Product p : d.products) {
            if (p.hashedId.equals(hashedId)) {
                return p;
            }
        }
        return null;
    }

    private static String whereToBuy(Data d, Product p) {
        for (Dealer dl : d.dealers) {
            if (dl.products.contains(p.hashedId)) {
                return "1";
            }
        }
        return "0";
    }

    /**
     * Great-circle distance in km.
     */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- XML ----

    private static String base() {
        return System.getProperty(StandInServer.PROPERTY, "http://127.0.0.1:18080/") + HOST + "/";
    }

    private static String media(String path) {
        return base() + "media/" + path;
    }

    private static String image(Product p) {
        return media(p.hashedId + "/0.png");
    }

    private static String webpath(Product p) {
        return base() + "products/" + p.hashedId;
    }

    private static void item(StringBuilder xml, String tag, String... fields) {
        xml.append('<').append(tag).append('>');
        for (int i = 0; i + 1 < fields.length; i += 2) {
            field(xml, fields[i], fields[i + 1]);
        }
        xml.append("</").append(tag).append('>');
    }

    private static void field(StringBuilder xml, String tag, String text) {
        xml.append('<').append(tag).append('>');
        if (text != null) {
            xml.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        }
        xml.append("</").append(tag).append('>');
    }

    private static int number(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Double decimal(String s) {
        try {
            return Double.valueOf(s);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
