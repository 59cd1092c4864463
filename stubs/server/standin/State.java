/*
 * In-memory data of the stand-in server (see StandInServer), a stand-in for the app's back ends
 * used by the tests. Every reply is computed from it. Synchronized: the server runs each request
 * while holding this object's lock; code outside the server (tests) should lock it as well.
 *
 * Seed data (made again by reset()):
 *   country  TW (countryNo 1, Taiwan) with state/provinces and cities
 *   company  1001 "Demo Computer Store" (companyId C0001001), TW, owner dealer01
 *   accounts (login id / password, role, company 1001):
 *     dealer01 / Passw0rd   DO, company owner, all functions, agreements accepted
 *     sales01  / Passw0rd   DS, has not accepted privacy/clause yet, asked to change password
 *     locked01 / Passw0rd   DS, locked (login answers 403 until unlockAccount)
 *     mfa01    / Passw0rd   DS, 2FA on: login sends a code to the outbox, me/mfa verifies it
 *   Five wrong passwords in a row lock an account.
 * Mails the server "sends" (2FA codes, password tickets, unlock notices) go to outbox().
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public final class State {
    public static final String PASSWORD = "Passw0rd";
    public static final int MAX_FAILED_LOGINS = 5;
    /**
     * Time a 2FA code stays valid.
     */
    public static final long MFA_CODE_MILLIS = 10 * 60 * 1000L;

    private static final State INSTANCE = new State();

    public static State get() {
        return INSTANCE;
    }

    // ---- data ----

    public static final class City {
        public int cityNo;
        public String cityName;
    }

    public static final class StateProvince {
        public int stateProvinceNo;
        public String stateProvinceName;
        public final List<City> cities = new ArrayList<>();
    }

    public static final class Country {
        public int countryNo;
        public String countryId;
        public String countryName;
        public String currency;
        /**
         * Website code of the country (the app's Preference.websiteUrl).
         */
        public String websiteCode;
        public final List<StateProvince> stateProvinces = new ArrayList<>();
    }

    public static final class Company {
        public int companyNo;
        public String companyId;
        public String guid;
        public String lName;
        public String eName;
        public int countryNo;
        public String vat;
        public int customerType;
        public String phone;
        public String fax;
        public String address;
        public String postalCode;
        public int stateProvinceNo;
        public int cityNo;
        public String website;
        public String lat;
        public String lng;
        public String currency;
        public boolean isBranchStore;
        public String branchLocationName;
        /**
         * "Y" approved, "P" waiting for approval.
         */
        public String status = "Y";
        public int ownerUserNo;
    }

    public static final class Account {
        public int userNo;
        public String userId;
        public String loginId;
        public String guid;
        public String password;
        public String firstName;
        public String midName;
        public String lastName;
        public String email;
        public String telephone;
        public String mobilephone;
        /**
         * "Y" or "N".
         */
        public String emailNotice = "Y";
        /**
         * Role / user type: DO dealer owner, DS dealer sales, P promoter, M merchandiser, RS.
         */
        public String role;
        public boolean owner;
        public int companyNo;
        public int countryNo;
        public int stateProvinceNo;
        public int cityNo;
        public String address;
        public String postalCode;
        public String socialId;
        public int socialNetNo;
        public String socialNetAccount;
        public boolean locked;
        public int failedLogins;
        public boolean enabled2FA;
        /**
         * Whether the user may switch 2FA.
         */
        public boolean edited2FA = true;
        /**
         * "yyyy/MM/dd HH:mm:ss" GMT+8 of the last 2FA switch; null if never.
         */
        public String lastModified2FA;
        public String mfaCode;
        public String mfaRandomCode;
        public long mfaExpires;
        public boolean privacyFlag;
        public boolean clauseFlag;
        public Boolean isPaymentAgree;
        /**
         * "Y" asks the user to change the password.
         */
        public String pwdChgNotice = "N";
        public boolean deleted;
        /**
         * "Y" active, "N" removed from the company.
         */
        public String status = "Y";
    }

    /**
     * What one login issued: the legacy token (header api_key) and the new tokens (header
     * apikey); me/newtoken adds a new token, earlier ones stay valid.
     */
    public static final class Session {
        public Account account;
        public String legacyToken;
        public String token;
        public final Set<String> tokens = new LinkedHashSet<>();
        /**
         * True until the 2FA code is verified; the tokens open nothing else meanwhile.
         */
        public boolean mfaPending;
    }

    public static final class Mail {
        public String to;
        public String subject;
        public String body;
        public String time;
    }

    public final Map<String, Country> countries = new LinkedHashMap<>();
    public final Map<Integer, Company> companies = new LinkedHashMap<>();
    /**
     * By login id in lower case.
     */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> mSessions = new HashMap<>();
    private final List<Mail> mOutbox = new ArrayList<>();
    /**
     * Approved functions per role (me/afl), grouped by menu.
     */
    public final Map<String, Map<String, List<String>>> functionsByRole = new LinkedHashMap<>();
    /**
     * Lowest app version that may sign in (the app sends "2.2.30").
     */
    public String minAppVersion = "2.2.0";
    /**
     * News (NewsRoutes): items per country, seen guids and push device token by login id (lower
     * case). Repair service (RepairRoutes): cases and the tokens it issued.
     */
    public final List<NewsRoutes.NewsItem> news = new ArrayList<>();
    public final Map<String, Set<String>> newsSeen = new HashMap<>();
    public final Map<String, String> deviceTokens = new HashMap<>();
    public final List<RepairRoutes.RmaRecord> rmaRecords = new ArrayList<>();
    public final Set<String> repairTokens = new LinkedHashSet<>();
    /**
     * AA stock (AaRoutes): records by "pp:" / "psi:" + login id (lower case), oldest first.
     */
    public final Map<String, List<AaRoutes.AaRecord>> aaRecords = new HashMap<>();
    /**
     * Points and redeem (PointRoutes): point records by login id (lower case), prizes, redeemed
     * prize lines. PBA (PbaRoutes): known serials by serial (upper case), records, uploaded
     * pictures by guid, accounts already given their seed records, the how-it-works page.
     */
    public final Map<String, List<PointRoutes.PointRecord>> pointRecords = new HashMap<>();
    public final List<PointRoutes.Prize> prizes = new ArrayList<>();
    public final List<PointRoutes.Redemption> redemptions = new ArrayList<>();
    public final Map<String, PbaRoutes.Product> pbaProducts = new HashMap<>();
    public final List<PbaRoutes.PbaRecord> pbaRecords = new ArrayList<>();
    public final Map<String, PbaRoutes.PbaImage> pbaImages = new HashMap<>();
    public final Set<String> pbaSeeded = new HashSet<>();
    public String pbaHowItWorks;
    /**
     * Courses and each account's course status (UniversityRoutes); product catalogue and dealers
     * of the product site (ProductRoutes).
     */
    public final UniversityRoutes.Data university = new UniversityRoutes.Data();
    public final ProductRoutes.Data products = new ProductRoutes.Data();
    /**
     * Home screen (HomeRoutes): banners, bonus programs and progress, community links.
     */
    public final HomeRoutes.Data home = new HomeRoutes.Data();
    /**
     * Sign-up (RegisterRoutes): pictures uploaded through registerform/file by guid (a company's
     * once its registration names them).
     */
    public final Map<String, RegisterRoutes.RegisterImage> registerImages = new LinkedHashMap<>();
    /**
     * Serial-number registrations (ScanRoutes writes them from program/sn and program/vendor/sn;
     * the sales-information routes read them): every record of every account, oldest first, one
     * per txId. Look up with snRecord(txId) / snRecords(loginId), or hold this object's lock (as
     * the server does for each request) while walking the list. Also from ScanRoutes: pictures
     * uploaded with serials by fileGuid, clock-in punches, personal photos by login id (lower
     * case).
     */
    public final List<ScanRoutes.SnRecord> snRecords = new ArrayList<>();
    public final Map<String, ScanRoutes.SnImage> snImages = new HashMap<>();
    public final List<ScanRoutes.Punch> punches = new ArrayList<>();
    public final Map<String, byte[]> userPhotos = new HashMap<>();
    private final Random mRandom = new Random();
    private final Map<String, Integer> mCounters = new HashMap<>();

    private State() {
        seed();
    }

    /**
     * Drops everything and seeds again.
     */
    public synchronized void reset() {
        countries.clear();
        companies.clear();
        accounts.clear();
        mSessions.clear();
        mOutbox.clear();
        functionsByRole.clear();
        mCounters.clear();
        news.clear();
        newsSeen.clear();
        deviceTokens.clear();
        rmaRecords.clear();
        repairTokens.clear();
        aaRecords.clear();
        pointRecords.clear();
        prizes.clear();
        redemptions.clear();
        pbaProducts.clear();
        pbaRecords.clear();
        pbaImages.clear();
        pbaSeeded.clear();
        registerImages.clear();
        snRecords.clear();
        snImages.clear();
        punches.clear();
        userPhotos.clear();
        university.clear();
        products.clear();
        home.clear();
        minAppVersion = "2.2.0";
        seed();
    }

    // ---- look-ups ----

    public synchronized Account account(String loginId) {
        return loginId == null ? null : accounts.get(loginId.toLowerCase(Locale.ROOT));
    }

    public synchronized Account accountByUserNo(int userNo) {
        for (Account a : accounts.values()) {
            if (a.userNo == userNo) {
                return a;
            }
        }
        return null;
    }

    public synchronized Company company(int companyNo) {
        return companies.get(companyNo);
    }

    public synchronized Country country(String countryId) {
        return countryId == null ? null : countries.get(countryId.toUpperCase(Locale.ROOT));
    }

    public synchronized Country countryByNo(int countryNo) {
        for (Country c : countries.values()) {
            if (c.countryNo == countryNo) {
                return c;
            }
        }
        return null;
    }

    public synchronized Session session(String token) {
        return mSessions.get(token);
    }

    public synchronized List<Mail> outbox() {
        return new ArrayList<>(mOutbox);
    }

    /**
     * The newest mail to the address, or null.
     */
    public synchronized Mail lastMailTo(String to) {
        for (int i = mOutbox.size() - 1; i >= 0; i--) {
            if (mOutbox.get(i).to.equalsIgnoreCase(to)) {
                return mOutbox.get(i);
            }
        }
        return null;
    }

    /**
     * The serial-number record with that txId, or null.
     */
    public synchronized ScanRoutes.SnRecord snRecord(String txId) {
        for (ScanRoutes.SnRecord r : snRecords) {
            if (r.txId.equals(txId)) {
                return r;
            }
        }
        return null;
    }

    /**
     * The account's serial-number records, oldest first (a copy).
     */
    public synchronized List<ScanRoutes.SnRecord> snRecords(String loginId) {
        List<ScanRoutes.SnRecord> list = new ArrayList<>();
        for (ScanRoutes.SnRecord r : snRecords) {
            if (r.loginId.equalsIgnoreCase(loginId)) {
                list.add(r);
            }
        }
        return list;
    }

    // ---- changes ----

    /**
     * Next number of a sequence (e.g. "userNo"), starting at start.
     */
    public synchronized int next(String sequence, int start) {
        int value = mCounters.containsKey(sequence) ? mCounters.get(sequence) + 1 : start;
        mCounters.put(sequence, value);
        return value;
    }

    /**
     * A new account with its numbers and ids set, stored under its login id.
     */
    public synchronized Account addAccount(String loginId, String password, String role, int companyNo, int countryNo) {
        Account a = new Account();
        a.userNo = next("userNo", 5001);
        a.loginId = loginId;
        a.userId = loginId;
        a.guid = UUID.nameUUIDFromBytes(("user:" + loginId).getBytes()).toString();
        a.password = password;
        a.role = role;
        a.companyNo = companyNo;
        a.countryNo = countryNo;
        accounts.put(loginId.toLowerCase(Locale.ROOT), a);
        return a;
    }

    public synchronized Company addCompany(String lName, int countryNo) {
        Company c = new Company();
        c.companyNo = next("companyNo", 1001);
        c.companyId = String.format(Locale.ROOT, "C%07d", c.companyNo);
        c.guid = UUID.nameUUIDFromBytes(("company:" + c.companyNo).getBytes()).toString();
        c.lName = lName;
        c.eName = lName;
        c.countryNo = countryNo;
        companies.put(c.companyNo, c);
        return c;
    }

    public synchronized Session newSession(Account account) {
        Session s = new Session();
        s.account = account;
        s.legacyToken = "lt-" + UUID.randomUUID();
        mSessions.put(s.legacyToken, s);
        newToken(s);
        return s;
    }

    /**
     * Issues another new token for the session and returns it.
     */
    public synchronized String newToken(Session s) {
        s.token = "nt-" + UUID.randomUUID();
        s.tokens.add(s.token);
        mSessions.put(s.token, s);
        return s.token;
    }

    public synchronized void mail(String to, String subject, String body) {
        Mail m = new Mail();
        m.to = to;
        m.subject = subject;
        m.body = body;
        m.time = now();
        mOutbox.add(m);
        System.err.println("[stand-in] mail to " + to + ": " + subject + " - " + body);
    }

    public synchronized String randomDigits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(mRandom.nextInt(10));
        }
        return sb.toString();
    }

    public synchronized String randomLetters(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append((char) ('A' + mRandom.nextInt(26)));
        }
        return sb.toString();
    }

    /**
     * Now as "yyyy/MM/dd HH:mm:ss" in GMT+8, the servers' time format.
     */
    public static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        return f.format(new Date());
    }

    /**
     * Compares dotted versions numerically: negative when a is older than b.
     */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int va = i < pa.length ? parseIntOr(pa[i], 0) : 0;
            int vb = i < pb.length ? parseIntOr(pb[i], 0) : 0;
            if (va != vb) {
                return Integer.compare(va, vb);
            }
        }
        return 0;
    }

    private static int parseIntOr(String s, int fallback) {
        try {
            return Integer.parseInt(s.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ---- seed ----

    private void seed() {
        NewsRoutes.seed(this);
        RepairRoutes.seed(this);
        PointRoutes.seed(this);
        PbaRoutes.seed(this);
        pbaHowItWorks = PbaRoutes.HOW_IT_WORKS;
        UniversityRoutes.seed(this);
        ProductRoutes.seed(this);
        HomeRoutes.seed(this);
        Country tw = new Country();
        tw.countryNo = 1;
        tw.countryId = "TW";
        tw.countryName = "Taiwan";
        tw.currency = "TWD";
        tw.websiteCode = "tw";
        addStateProvince(tw, 101, "Taipei City", 10101, "Zhongzheng District", 10102, "Da'an District", 10103, "Xinyi District");
        addStateProvince(tw, 102, "New Taipei City", 10201, "Banqiao District", 10202, "Xindian District");
        addStateProvince(tw, 103, "Taichung City", 10301, "Central District", 10302, "Xitun District");
        countries.put(tw.countryId, tw);

        Company store = addCompany("Demo Computer Store", tw.countryNo);
        store.eName = "Demo Computer Store Co., Ltd.";
        store.vat = "12345675";
        store.customerType = 1;
        store.phone = "02-2345-6789";
        store.fax = "02-2345-6790";
        store.address = "No. 7, Section 5, Xinyi Road";
        store.postalCode = "110";
        store.stateProvinceNo = 101;
        store.cityNo = 10103;
        store.website = "https://store.example";
        store.lat = "25.0330";
        store.lng = "121.5654";
        store.currency = tw.currency;

        Account dealer = addAccount("dealer01", PASSWORD, "DO", store.companyNo, tw.countryNo);
        person(dealer, "Amy", "Chen", "dealer01@store.example", "0912345678");
        dealer.owner = true;
        dealer.privacyFlag = true;
        dealer.clauseFlag = true;
        store.ownerUserNo = dealer.userNo;

        Account sales = addAccount("sales01", PASSWORD, "DS", store.companyNo, tw.countryNo);
        person(sales, "Ben", "Lin", "sales01@store.example", "0922333444");
        sales.pwdChgNotice = "Y";

        Account locked = addAccount("locked01", PASSWORD, "DS", store.companyNo, tw.countryNo);
        person(locked, "Cindy", "Wang", "locked01@store.example", "0933444555");
        locked.privacyFlag = true;
        locked.clauseFlag = true;
        locked.locked = true;
        locked.failedLogins = MAX_FAILED_LOGINS;

        Account mfa = addAccount("mfa01", PASSWORD, "DS", store.companyNo, tw.countryNo);
        person(mfa, "David", "Huang", "mfa01@store.example", "0944555666");
        mfa.privacyFlag = true;
        mfa.clauseFlag = true;
        mfa.enabled2FA = true;
        mfa.lastModified2FA = "2024/01/02 10:30:00";

        Map<String, List<String>> all = new LinkedHashMap<>();
        all.put("SALES", Arrays.asList("SALES_INCENTIVE", "SALES_INFORMATION"));
        all.put("POINT", Collections.singletonList("POINT_SALES_INCENTIVE"));
        all.put("AA", Arrays.asList("DEAL_REGISTRATION", "PBA"));
        all.put("SCHOOL", Collections.singletonList("ASUS_SCHOOL"));
        functionsByRole.put("DO", all);
        Map<String, List<String>> sales2 = new LinkedHashMap<>(all);
        sales2.put("AA", Collections.singletonList("PBA"));
        functionsByRole.put("DS", sales2);
        Map<String, List<String>> field = new LinkedHashMap<>();
        field.put("SALES", Arrays.asList("SALES_INCENTIVE", "SALES_INFORMATION"));
        field.put("SCHOOL", Collections.singletonList("ASUS_SCHOOL"));
        functionsByRole.put("P", field);
        functionsByRole.put("M", field);
        functionsByRole.put("RS", Collections.singletonMap("SCHOOL", Collections.singletonList("ASUS_SCHOOL")));
        RegisterRoutes.seed(this);
        ShopRoutes.seed(this);
    }

    private static void person(Account a, String first, String last, String email, String mobile) {
        a.firstName = first;
        a.lastName = last;
        a.email = email;
        a.mobilephone = mobile;
        a.telephone = "02-2345-6789";
        a.stateProvinceNo = 101;
        a.cityNo = 10103;
        a.address = "No. 7, Section 5, Xinyi Road";
        a.postalCode = "110";
    }

    private static void addStateProvince(Country country, int no, String name, Object... cities) {
        StateProvince sp = new StateProvince();
        sp.stateProvinceNo = no;
        sp.stateProvinceName = name;
        for (int i = 0; i + 1 < cities.length; i += 2) {
            City city = new City();
            city.cityNo = (Integer) cities[i];
            city.cityName = (String) cities[i + 1];
            sp.cities.add(city);
        }
        country.stateProvinces.add(sp);
    }
}
