/*
 * Account endpoints of the stand-in server (see StandInServer), a stand-in for the app's back ends
 * used by the tests; shapes as the app's webservice/api/account classes send and read them
 * (LoginInfoItem, MeItem, RoleItem, CompanyItem, ApproveFuncItem, PrivacyResultItem).
 *
 * | M    | host / path                             | what it does                                          |
 * |------|-----------------------------------------|-------------------------------------------------------|
 * | POST | portal  login                           | {id,pwd,appversion} -> LoginInfoItem {token,legacy_token,state,me,role}; 400 state -5 app too old, 400 state -6 unknown account / wrong password, 403 locked (5 wrong passwords lock); 2FA accounts get tokens that open only me/mfa and a code by mail |
 * | POST | portal  me/mfa                          | 2FA verification (MfaVerifyApi from TwoFactorAuthenticationActivity): token of the login (header apikey = extra "mfaKey"), {randomCode,verifyCode} -> LoginInfoItem, the login's tokens now valid; 400 code 1 wrong code, code 2 expired |
 * | PUT  | portal  me/mfa                          | 2FA switch (swagger UserApi.updateMfa from AccountSettingsAdapter): {enabled2FA:"Y"/"N"} -> me with edited2FA, lastModifiedDate2FA; 403 if the user may not switch |
 * | GET  | portal  me                              | MeItem of the token's account (also swagger UserApi.getSelf's User: enabled2FA, edited2FA, lastModifiedDate2FA) |
 * | GET  | portal  me/afl                          | ApproveFuncItem {structure:[{id,function,seq,children:[{id,function,seq}]}]} by role |
 * | GET  | portal  me/newtoken                     | issues another new token -> LoginInfoItem {token,legacy_token,state,me,role} |
 * | POST | portal  me/agreement                    | {userId,privacyFlag,clauseFlag} stored -> {code:4,message} |
 * | POST | portal  me/newpwd                       | {Account,oldPwd,newPwd} -> {code:0,message}; 400 code 1 wrong old password, code 2 other account, code 3 empty new password |
 * | POST | portal  newpwdticket                    | {id,email} -> ticket mailed, {code:0,message}; 400 state -6 unknown id / code 2 email not the account's; 403 locked |
 * | PUT  | portal  company/user                    | MemberManagementApi: ?isDel=true/false, MemberItem {userNo,firstName,lastName,email,mobilephone,status}; oneself or, for the company owner, a member of the company; isDel on oneself deletes the account (its tokens then answer 401), on a member removes it from the company (status "N"); otherwise the given fields are stored -> {code:0,message}; 400 code 1 unknown userNo, 403 code 403 not allowed |
 * | POST | ichannel iAm/json/unlockAccount         | {Account} -> unlocks, mails a notice, {"state":"0","result":{"statusCode":"S"}}; unknown account {"state":"-6"} |
 * All portal routes but login/newpwdticket need a valid token (headers apikey/apiKey or api_key),
 * else 401 {code:401,message}.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static standin.Exchange.map;
import static standin.Exchange.str;

public final class AccountRoutes {
    private AccountRoutes() {
    }

    public static void register() {
        String p = StandInServer.PORTAL;
        StandInServer.route(p, "POST", "login", AccountRoutes::login);
        StandInServer.route(p, "POST", "me/mfa", AccountRoutes::verifyMfa);
        StandInServer.route(p, "PUT", "me/mfa", AccountRoutes::switchMfa);
        StandInServer.route(p, "GET", "me", AccountRoutes::me);
        StandInServer.route(p, "GET", "me/afl", AccountRoutes::approvedFunctions);
        StandInServer.route(p, "GET", "me/newtoken", AccountRoutes::newToken);
        StandInServer.route(p, "POST", "me/agreement", AccountRoutes::agreement);
        StandInServer.route(p, "POST", "me/newpwd", AccountRoutes::newPassword);
        StandInServer.route(p, "POST", "newpwdticket", AccountRoutes::newPasswordTicket);
        StandInServer.route(p, "PUT", "company/user", AccountRoutes::editMember);
        StandInServer.route(StandInServer.AUTH, "POST", "iAm/json/unlockAccount", AccountRoutes::unlock);
    }

    // ---- portal ----

    private static void login(Exchange ex) throws Exception {
        State state = State.get();
        JsonObject body = ex.jsonObject();
        String id = str(body, "id");
        String pwd = str(body, "pwd");
        String version = str(body, "appversion");

        if (version != null && State.compareVersions(version, state.minAppVersion) < 0) {
            ex.error(400, -5, -5, "App version " + version + " is no longer supported");
            return;
        }
        State.Account a = state.account(id);
        if (a == null || a.deleted) {
            ex.error(400, -6, -6, "Account or password is incorrect");
            return;
        }
        if (a.locked) {
            ex.error(403, -4, 403, "Account is locked");
            return;
        }
        if (pwd == null || !pwd.equals(a.password)) {
            a.failedLogins++;
            if (a.failedLogins >= State.MAX_FAILED_LOGINS) {
                a.locked = true;
                ex.error(403, -4, 403, "Account is locked");
            } else {
                ex.error(400, -6, -6, "Account or password is incorrect");
            }
            return;
        }
        a.failedLogins = 0;
        State.Session session = state.newSession(a);
        if (a.enabled2FA) {
            session.mfaPending = true;
            a.mfaCode = state.randomDigits(6);
            a.mfaRandomCode = state.randomLetters(4);
            a.mfaExpires = System.currentTimeMillis() + State.MFA_CODE_MILLIS;
            state.mail(a.email, "Verification code " + a.mfaRandomCode,
                    "Your verification code for " + a.mfaRandomCode + " is " + a.mfaCode);
        }
        ex.json(200, loginInfo(session));
    }

    private static void verifyMfa(Exchange ex) throws Exception {
        State.Session session = ex.session();
        if (session == null || session.account.deleted) {
            ex.error(401, 401, "Unauthorized");
            return;
        }
        State.Account a = session.account;
        JsonObject body = ex.jsonObject();
        String randomCode = str(body, "randomCode");
        String code = str(body, "verifyCode");
        if (!session.mfaPending) {
            // already verified: the same answer again
            ex.json(200, loginInfo(session));
            return;
        }
        if (a.mfaCode == null || System.currentTimeMillis() > a.mfaExpires) {
            ex.error(400, -6, 2, "Verification code has expired");
            return;
        }
        if (!a.mfaCode.equals(code) || (randomCode != null && !randomCode.equals(a.mfaRandomCode))) {
            ex.error(400, -6, 1, "Verification code is incorrect");
            return;
        }
        session.mfaPending = false;
        a.mfaCode = null;
        a.mfaRandomCode = null;
        ex.json(200, loginInfo(session));
    }

    private static void switchMfa(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        if (!a.edited2FA) {
            ex.error(403, 403, "Two-factor authentication cannot be changed for this account");
            return;
        }
        String enabled = str(ex.jsonObject(), "enabled2FA");
        boolean on = "Y".equalsIgnoreCase(enabled) || "true".equalsIgnoreCase(enabled);
        if (on != a.enabled2FA) {
            a.enabled2FA = on;
            a.lastModified2FA = State.now();
        }
        ex.json(200, meJson(a));
    }

    private static void me(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a != null) {
            ex.json(200, meJson(a));
        }
    }

    private static void approvedFunctions(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        List<Object> structure = new ArrayList<>();
        Map<String, List<String>> menus = State.get().functionsByRole.get(a.role);
        if (menus != null) {
            int seq = 0;
            for (Map.Entry<String, List<String>> menu : menus.entrySet()) {
                seq++;
                List<Object> children = new ArrayList<>();
                int childSeq = 0;
                for (String function : menu.getValue()) {
                    childSeq++;
                    children.add(map("id", seq + "-" + childSeq, "function", function, "seq", childSeq));
                }
                structure.add(map("id", String.valueOf(seq), "function", menu.getKey(), "seq", seq, "children", children));
            }
        }
        ex.json(200, map("structure", structure));
    }

    private static void newToken(Exchange ex) throws Exception {
        if (ex.requireAccount() == null) {
            return;
        }
        State.Session session = ex.session();
        State.get().newToken(session);
        ex.json(200, loginInfo(session));
    }

    private static void agreement(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        JsonObject body = ex.jsonObject();
        JsonElement privacy = body.get("privacyFlag");
        JsonElement clause = body.get("clauseFlag");
        if (privacy != null && !privacy.isJsonNull()) {
            a.privacyFlag = privacy.getAsBoolean();
        }
        if (clause != null && !clause.isJsonNull()) {
            a.clauseFlag = clause.getAsBoolean();
        }
        ex.json(200, map("code", 4, "message", "Agreement saved"));
    }

    private static void newPassword(Exchange ex) throws Exception {
        State.Account a = ex.requireAccount();
        if (a == null) {
            return;
        }
        JsonObject body = ex.jsonObject();
        String account = str(body, "Account");
        String oldPwd = str(body, "oldPwd");
        String newPwd = str(body, "newPwd");
        if (account != null && !account.equalsIgnoreCase(a.loginId)) {
            ex.error(400, -6, 2, "Account does not match the signed-in user");
            return;
        }
        if (oldPwd == null || !oldPwd.equals(a.password)) {
            ex.error(400, -6, 1, "Old password is incorrect");
            return;
        }
        if (newPwd == null || newPwd.isEmpty()) {
            ex.error(400, -6, 3, "New password is empty");
            return;
        }
        a.password = newPwd;
        a.pwdChgNotice = "N";
        ex.json(200, map("code", 0, "message", "Password changed"));
    }

    private static void newPasswordTicket(Exchange ex) throws Exception {
        State state = State.get();
        JsonObject body = ex.jsonObject();
        State.Account a = state.account(str(body, "id"));
        String email = str(body, "email");
        if (a == null || a.deleted) {
            ex.error(400, -6, 1, "Account not found");
            return;
        }
        if (email == null || !email.equalsIgnoreCase(a.email)) {
            ex.error(400, -6, 2, "Email does not match the account");
            return;
        }
        if (a.locked) {
            ex.error(403, -4, 403, "Account is locked");
            return;
        }
        String ticket = java.util.UUID.randomUUID().toString();
        state.mail(a.email, "Set a new password", "Ticket " + ticket + " for account " + a.loginId);
        ex.json(200, map("code", 0, "message", "A new-password link was sent to " + a.email));
    }

    private static void editMember(Exchange ex) throws Exception {
        State.Account me = ex.requireAccount();
        if (me == null) {
            return;
        }
        JsonObject body = ex.jsonObject();
        JsonElement userNo = body.get("userNo");
        State.Account target = userNo == null || userNo.isJsonNull() ? null : State.get().accountByUserNo(userNo.getAsInt());
        if (target == null || target.deleted) {
            ex.error(400, -6, 1, "Member not found");
            return;
        }
        boolean ownerOfCompany = me.owner && me.companyNo == target.companyNo;
        if (target != me && !ownerOfCompany) {
            ex.error(403, 403, "Not allowed to change this member");
            return;
        }
        if ("true".equalsIgnoreCase(ex.query("isDel"))) {
            if (target == me) {
                target.deleted = true;
            }
            target.status = "N";
            ex.json(200, map("code", 0, "message", target == me ? "Account deleted" : "Member removed"));
            return;
        }
        String firstName = str(body, "firstName");
        String lastName = str(body, "lastName");
        String email = str(body, "email");
        String mobilephone = str(body, "mobilephone");
        String status = str(body, "status");
        if (firstName != null) {
            target.firstName = firstName;
        }
        if (lastName != null) {
            target.lastName = lastName;
        }
        if (email != null) {
            target.email = email;
        }
        if (mobilephone != null) {
            target.mobilephone = mobilephone;
        }
        if (status != null) {
            target.status = status;
        }
        ex.json(200, map("code", 0, "message", "Member saved"));
    }

    // ---- legacy service ----

    private static void unlock(Exchange ex) throws Exception {
        State state = State.get();
        State.Account a = state.account(str(ex.jsonObject(), "Account"));
        if (a == null || a.deleted) {
            ex.authState("-6");
            return;
        }
        a.locked = false;
        a.failedLogins = 0;
        state.mail(a.email, "Account unlocked", "Account " + a.loginId + " can sign in again");
        ex.authResult(map("statusCode", "S"));
    }

    // ---- shapes ----

    static Map<String, Object> loginInfo(State.Session session) {
        State.Account a = session.account;
        return map("token", session.token,
                "legacy_token", session.legacyToken,
                "state", 0,
                "me", meJson(a),
                "role", roleJson(a));
    }

    /**
     * MeItem keys (plus the swagger User's edited2FA and lastModifiedDate2FA).
     */
    static Map<String, Object> meJson(State.Account a) {
        State.Country country = State.get().countryByNo(a.countryNo);
        List<Object> roles = new ArrayList<>();
        roles.add(roleJson(a));
        return map("userNo", a.userNo,
                "userId", a.userId,
                "loginId", a.loginId,
                "guid", a.guid,
                "firstName", a.firstName,
                "midName", a.midName,
                "lastName", a.lastName,
                "email", a.email,
                "telephone", a.telephone,
                "mobilephone", a.mobilephone,
                "emailNotice", a.emailNotice,
                "postalCode", a.postalCode,
                "stateProvinceNo", a.stateProvinceNo,
                "cityNo", a.cityNo,
                "address", a.address,
                "socialId", a.socialId,
                "socailNetNo", a.socialNetNo,
                "socailNetAccount", a.socialNetAccount,
                "role", a.role,
                "countryNo", a.countryNo,
                "countryId", country == null ? null : country.countryId,
                "countryName", country == null ? null : country.countryName,
                "clauseFlag", a.clauseFlag,
                "privacyFlag", a.privacyFlag,
                "isPaymentAgree", a.isPaymentAgree,
                "pwdChgNotice", a.pwdChgNotice,
                "enabled2FA", a.enabled2FA ? "Y" : "N",
                "edited2FA", a.edited2FA ? "Y" : "N",
                "lastModifiedDate2FA", a.lastModified2FA,
                "randomCode", a.mfaRandomCode,
                "websiteUrl", country == null ? null : country.websiteCode,
                "roles", roles);
    }

    /**
     * RoleItem: {role, company}.
     */
    static Map<String, Object> roleJson(State.Account a) {
        State.Company c = State.get().company(a.companyNo);
        return map("role", a.role, "company", c == null ? map() : companyJson(c));
    }

    /**
     * account/CompanyItem keys.
     */
    static Map<String, Object> companyJson(State.Company c) {
        return map("companyNo", c.companyNo,
                "companyId", c.companyId,
                "guid", c.guid,
                "lName", c.lName,
                "eName", c.eName,
                "countryNo", c.countryNo,
                "currency", c.currency,
                "vat", c.vat,
                "customerType", c.customerType,
                "isBranchStore", c.isBranchStore,
                "branchLocationName", c.branchLocationName,
                "website", c.website,
                "phone", c.phone,
                "postalCode", c.postalCode,
                "stateProvinceNo", c.stateProvinceNo,
                "cityNo", c.cityNo,
                "address", c.address,
                "lat", c.lat,
                "lng", c.lng);
    }
}
