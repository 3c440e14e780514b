/*
 * Stand-in server, part of stubs/: the endpoints of accounts and people: login, codes, register and
 * passwords, the caller's profile and preferences, balance and orders, search, persons, contacts,
 * followers and references. Contacts, followers and the user lists are built from the shared
 * accounts; preferences, balances, contacts, invitations and referrers are kept here in memory.
 * The server handles calls one at a time (one lock around the store), so nothing here locks.
 */
package com.garvirel.server;

import com.garvirel.core.model.Balance;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.ContactSummary;
import com.garvirel.core.model.GetBalanceResponse;
import com.garvirel.core.model.GetChargeResponse;
import com.garvirel.core.model.GetContactResponse;
import com.garvirel.core.model.GetMemberTypeResponse;
import com.garvirel.core.model.GetMyContactResponse;
import com.garvirel.core.model.GetMyMarkResponse;
import com.garvirel.core.model.GetMyRelationResponse;
import com.garvirel.core.model.GetMyUserResponse;
import com.garvirel.core.model.GetPersonResponse;
import com.garvirel.core.model.GetSearchResponse;
import com.garvirel.core.model.KeyValue;
import com.garvirel.core.model.LoginResponse;
import com.garvirel.core.model.MarkSummary;
import com.garvirel.core.model.NewItemSummary;
import com.garvirel.core.model.Person;
import com.garvirel.core.model.PreferResponse;
import com.garvirel.core.model.ProfileResponse;
import com.garvirel.core.model.RegisterResponse;
import com.garvirel.core.model.RelationSearch;
import com.garvirel.core.model.RelationSummary;
import com.garvirel.core.model.SearchItem;
import com.garvirel.core.model.SearchResult;
import com.garvirel.core.model.Service;
import com.garvirel.core.model.User;
import com.garvirel.core.model.UserSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class AccountRoutes {

    private final Store store;
    private final Random random = new Random();
    private final Map<Integer, PreferResponse> prefers = new HashMap<>();
    private final Map<Integer, Float> balances = new HashMap<>();
    private final Map<Integer, List<Balance>> histories = new HashMap<>();
    /** Each caller's contacts, by contact id (the other account's id). */
    private final Map<Integer, Map<String, ContactSummary>> contacts = new HashMap<>();
    /** Who referred each account: the rid given at register, or whoever invited its mobile. */
    private final Map<Integer, Integer> referrers = new HashMap<>();
    private final Map<String, Integer> invited = new HashMap<>();
    private int nextBalanceId = 1;
    private int nextOrder = 1;

    AccountRoutes(Store store) {
        this.store = store;
        String[][] seed = {{"产品经理", "北京", "寻找软件外包合作"}, {"销售总监", "上海", "代理工业设备"},
                {"设计师", "深圳", "承接品牌与包装设计"}};
        List<Store.Account> accounts = store.accounts();
        for (int i = 0; i < seed.length && i < accounts.size(); i++) {
            User user = accounts.get(i).profile;
            user.setTitle(seed[i][0]);
            user.setLocation(seed[i][1]);
            user.setSummary(seed[i][2]);
        }
    }

    public static void register(Map<String, Route> routes, Store store) {
        AccountRoutes part = new AccountRoutes(store);
        store.people = part;
        routes.put("login", part::login);
        routes.put("sendcode", part::sendCode);
        routes.put("register", part::register);
        routes.put("resetpassword", part::resetPassword);
        routes.put("setpassword", part::setPassword);
        routes.put("setprofileattr", part::setProfileAttr);
        routes.put("getprofile", part::getProfile);
        routes.put("getuserid", part::getUserId);
        routes.put("getprefer", part::getPrefer);
        routes.put("setprefer", part::setPrefer);
        routes.put("getperson", part::getPerson);
        routes.put("invite", part::invite);
        routes.put("getmyuser", part::getMyUser);
        routes.put("search", part::search);
        routes.put("getbalance", part::getBalance);
        routes.put("getcharge", part::getCharge);
        routes.put("withdraw", part::withdraw);
        routes.put("getorder", part::getOrder);
        routes.put("authorize", form -> Server.done(""));
        routes.put("getmembertype", part::getMemberType);
        routes.put("checkversion", form -> Server.done(""));
        routes.put("reporterror", part::reportError);
        routes.put("getmyfollowers", part::getMyFollowers);
        routes.put("getmyreference", part::getMyReference);
        routes.put("getcontact", part::getContact);
        routes.put("getmycontact", part::getMyContacts);
        routes.put("setcontactattr", part::setContactAttr);
    }

    /** Password "*" is PhoneLoginActivity's login by the phone's own number, which needs no password. */
    private Object login(Form form) {
        Store.Account account = store.byMobile(form.str("mobile"));
        if (account == null || !(account.password.equals(form.str("password")) || "*".equals(form.str("password")))) {
            throw new Failure("手机号或密码错误");
        }
        LoginResponse reply = new LoginResponse();
        reply.setSuccess(true);
        reply.setUserid(String.valueOf(account.id));
        reply.setContent(profile(account));
        return reply;
    }

    /** The code goes to the mobile only (here to the log); register and resetpassword check the one typed in. */
    private Object sendCode(Form form) {
        String code = String.format("%06d", random.nextInt(1000000));
        store.codes.put(form.str("mobile"), code);
        Server.LOG.info("code for " + form.str("mobile") + ": " + code);
        return Server.done("验证码已发送");
    }

    /** The code typed in must be the one sent to the mobile, which is then used up. */
    private void useCode(String mobile, String code) {
        if (store.codes.get(mobile) == null) {
            throw new Failure("请先获取验证码");
        }
        if (!store.codes.get(mobile).equals(code)) {
            throw new Failure("验证码错误");
        }
        store.codes.remove(mobile);
    }

    private Object register(Form form) {
        String mobile = form.str("mobile");
        if (store.byMobile(mobile) != null) {
            throw new Failure("该手机号已注册，请直接登录");
        }
        useCode(mobile, form.str("code"));
        Store.Account account = store.addAccount(mobile, form.str("password"), "");
        Store.Account referrer = store.account(form.num("rid", 0));
        Integer inviter = invited.remove(mobile);
        if (referrer != null) {
            referrers.put(account.id, referrer.id);
        } else if (inviter != null) {
            referrers.put(account.id, inviter);
        }
        RegisterResponse reply = new RegisterResponse();
        reply.setSuccess(true);
        reply.setUserId(account.id);
        return reply;
    }

    private Object resetPassword(Form form) {
        Store.Account account = store.byMobile(form.str("mobile"));
        if (account == null) {
            throw new Failure("该手机号尚未注册");
        }
        useCode(account.mobile, form.str("code"));
        account.password = form.str("new");
        return Server.done("密码已重置");
    }

    private Object setPassword(Form form) {
        Store.Account account = store.caller(form);
        if (!account.password.equals(form.str("old"))) {
            throw new Failure("原密码错误");
        }
        account.password = form.str("new");
        return Server.done("密码已修改");
    }

    private Object setProfileAttr(Form form) {
        User user = store.caller(form).profile;
        String content = form.str("content");
        switch (form.str("attr")) {
            case "displayname": user.setDisplayname(content); break;
            case "title": user.setTitle(content); break;
            case "summary": user.setSummary(content); break;
            case "snailview": user.setSnailview(content); break;
            case "idcard": user.setIdcard(imageUrl(content)); break;
            case "cert": user.setCert(imageUrl(content)); break;
            case "buzzcard": user.setBuzzcard(imageUrl(content)); break;
            case "lnglat": break;
            case "location":
                user.setLocation(content);
                user.setProvince(content.matches("\\d+") ? Integer.parseInt(content) : 0);
                break;
            case "category":
                user.setCategory(content);
                user.setCategory_list(keyValues(content));
                break;
            case "demand_id":
                int demandId = Integer.parseInt(content.trim());
                user.setDemand_id(demandId);
                user.setDemand_title(store.demands.demandTitle(demandId));
                break;
            case "canceldate":
                return Server.done("注销申请已提交，账号将在核实后注销");
            default:
                throw new Failure("不能修改的资料：" + form.str("attr"));
        }
        return Server.done("已保存");
    }

    /** An uploaded image ("aliyun" + object key) as the address of its object in the picture bucket. */
    private static String imageUrl(String id) {
        return id.startsWith("aliyun") ? DemandRoutes.mediaBase + "woyaooo1/" + id.substring("aliyun".length()) : id;
    }

    /** Category numbers "1,2" as the list the app shows; the names are not known here, so the numbers stand in. */
    private static List<KeyValue> keyValues(String nos) {
        List<KeyValue> list = new ArrayList<>();
        for (String no : nos.split(",")) {
            if (!no.trim().isEmpty()) {
                list.add(keyValue(no.trim(), no.trim()));
            }
        }
        return list;
    }

    private static KeyValue keyValue(String no, String name) {
        KeyValue kv = new KeyValue();
        kv.setNo(no);
        kv.setName(name);
        return kv;
    }

    /** The account's profile with the fields the screens need non-null and its counts filled in
     * (the history list getmymark answers is the marked one, so both counts are the same). */
    private User profile(Store.Account account) {
        User user = account.profile;
        if (user.getKey() == null) {
            user.setKey(UUID.randomUUID().toString());
            user.setMemo("");
            user.setCategory_list(new ArrayList<>());
        }
        user.setMarks_num(others(account.id).size());
        user.setPerson_num(referred(account.id).size());
        user.setMessage_num(store.orgs.unread(account.id));
        int[] counts = store.demands.counts(account.id);
        user.setMoves_num(counts[0]);
        user.setMarked_num(counts[1]);
        user.setHistory_num(counts[1]);
        return user;
    }

    private Object getProfile(Form form) {
        ProfileResponse reply = new ProfileResponse();
        reply.setSuccess(true);
        reply.setContent(profile(store.caller(form)));
        return reply;
    }

    /** A device without a login is not given an account: user id 0 and a fresh key. */
    private Object getUserId(Form form) {
        BaseResponse reply = Server.done("0");
        reply.setCondition(UUID.randomUUID().toString());
        return reply;
    }

    private PreferResponse prefer(int userId) {
        return prefers.computeIfAbsent(userId, id -> {
            PreferResponse prefer = new PreferResponse();
            prefer.setSuccess(true);
            return prefer;
        });
    }

    private Object getPrefer(Form form) {
        return prefer(store.caller(form).id);
    }

    /** Only the fields sent change; the app leaves out the ones it has no value for. */
    private Object setPrefer(Form form) {
        PreferResponse prefer = prefer(store.caller(form).id);
        if (form.has("demand_id")) prefer.setDemand_id(form.num("demand_id", 0));
        if (form.has("types")) prefer.setTypes(form.str("types"));
        if (form.has("relation")) prefer.setRelation(form.str("relation"));
        if (form.has("include")) prefer.setInclude(form.str("include"));
        if (form.has("how")) prefer.setHow(form.str("how"));
        if (form.has("temporal")) prefer.setTemporal(form.str("temporal"));
        if (form.has("matchatleast")) prefer.setMatchatleast(form.num("matchatleast", 0));
        if (form.has("category")) {
            prefer.setCategory(form.str("category"));
            prefer.setCategory_list(keyValues(form.str("category")));
        }
        return Server.done("已保存");
    }

    private Object getPerson(Form form) {
        Store.Account account = store.account(form.num("id", 0));
        if (account == null) {
            throw new Failure("没有这个人");
        }
        User user = account.profile;
        Person person = new Person();
        person.setId(account.id);
        person.setTitle(user.getDisplayname());
        person.setImage(user.getSnailview());
        person.setDescription(user.getSummary());
        List<Map<String, String>> attrs = new ArrayList<>();
        attrs.add(Collections.singletonMap("职位", user.getTitle()));
        attrs.add(Collections.singletonMap("地区", user.getLocation()));
        person.setAttrs(attrs);
        List<NewItemSummary> demands = new ArrayList<>();
        String demandTitle = user.getDemand_id() > 0 ? store.demands.demandTitle(user.getDemand_id()) : null;
        if (demandTitle != null) {
            NewItemSummary demand = new NewItemSummary();
            demand.setId(user.getDemand_id());
            demand.setTitle(demandTitle);
            demand.setDescription(user.getTitle());
            demand.setImage(user.getSnailview());
            demands.add(demand);
        }
        person.setDemands(demands);
        person.setDemands_summary(demands.isEmpty() ? "" : "需求 " + demands.size());
        int viewer = form.num("userid", 0);
        person.setMoves(store.demands.movesBy(Collections.singleton(account.id), viewer));
        person.setMoves_summary(person.getMoves().isEmpty() ? "" : "动态 " + person.getMoves().size());
        person.setAgreements(store.orgs.agreementsOf(account.id, viewer));
        person.setAgreements_summary(person.getAgreements().isEmpty() ? "" : "合作共识 " + person.getAgreements().size());
        person.setMembers(store.orgs.membersOf(account.id));
        person.setMembers_summary(person.getMembers().isEmpty() ? "" : "组织 " + person.getMembers().size());
        GetPersonResponse reply = new GetPersonResponse();
        reply.setSuccess(true);
        reply.setContent(person);
        return reply;
    }

    /** Mobiles come comma-separated, typed in or picked from contacts as "name#mobile". */
    private Object invite(Form form) {
        Store.Account account = store.caller(form);
        int count = 0;
        for (String entry : form.str("mobiles").split("[,，;\\s]+")) {
            String mobile = entry.substring(entry.indexOf('#') + 1).trim();
            if (!mobile.isEmpty() && store.byMobile(mobile) == null) {
                invited.put(mobile, account.id);
                Server.LOG.info("invitation from " + account.id + " to " + mobile);
                count++;
            }
        }
        return Server.done(count == 0 ? "没有需要邀请的新号码" : "已发送邀请 " + count + " 人");
    }

    /** The accounts other than the given one. */
    private List<Store.Account> others(int userId) {
        List<Store.Account> list = store.accounts();
        list.removeIf(a -> a.id == userId);
        return list;
    }

    private static boolean matches(Store.Account account, String keyword) {
        User user = account.profile;
        return keyword.isEmpty() || account.mobile.contains(keyword)
                || contains(user.getDisplayname(), keyword) || contains(user.getTitle(), keyword)
                || contains(user.getSummary(), keyword);
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    private Object getMyUser(Form form) {
        String keyword = form.str("keyword").trim();
        List<UserSummary> items = new ArrayList<>();
        for (Store.Account account : others(form.num("userid", 0))) {
            if (matches(account, keyword)) {
                UserSummary item = new UserSummary();
                item.setUser_id(account.id);
                item.setDemand_id(account.profile.getDemand_id());
                item.setTitle(account.profile.getDisplayname());
                item.setDescription(account.profile.getTitle());
                item.setSnailview(account.profile.getSnailview());
                items.add(item);
            }
        }
        GetMyUserResponse.UserSearch search = new GetMyUserResponse.UserSearch();
        search.setTitle("共 " + items.size() + " 人");
        search.setItems(items);
        GetMyUserResponse reply = new GetMyUserResponse();
        reply.setSuccess(true);
        reply.setContent(search);
        return reply;
    }

    /** Finds persons, chances and organisations by keyword; type "" searches every section. */
    private Object search(Form form) {
        String keyword = form.str("keyword").trim();
        String type = form.str("type");
        List<SearchItem> persons = new ArrayList<>();
        if (type.isEmpty() || type.equals("person")) {
            for (Store.Account account : others(form.num("userid", 0))) {
                if (!keyword.isEmpty() && matches(account, keyword)) {
                    SearchItem item = new SearchItem();
                    item.setId(account.id);
                    item.setTitle(account.profile.getDisplayname());
                    item.setDescription(account.profile.getTitle());
                    item.setSnailview(account.profile.getSnailview());
                    persons.add(item);
                }
            }
        }
        List<SearchItem> chances = new ArrayList<>();
        if (!keyword.isEmpty() && (type.isEmpty() || type.equals("chance"))) {
            chances = store.demands.findChances(form.num("userid", 0), keyword);
        }
        List<SearchItem> orgs = new ArrayList<>();
        if (!keyword.isEmpty() && (type.isEmpty() || type.equals("org"))) {
            orgs = store.orgs.findOrgs(keyword);
        }
        SearchResult result = new SearchResult();
        result.setPersons(persons);
        result.setPersons_summary("找到 " + persons.size() + " 人");
        result.setChances(chances);
        result.setChances_summary("找到 " + chances.size() + " 个机会");
        result.setOrgs(orgs);
        result.setOrgs_summary("找到 " + orgs.size() + " 个组织");
        GetSearchResponse reply = new GetSearchResponse();
        reply.setSuccess(true);
        reply.setContent(result);
        return reply;
    }

    private void book(int userId, String type, float amount, String status, String memo) {
        balances.put(userId, balance(userId) + amount);
        Balance entry = new Balance();
        entry.setId(nextBalanceId++);
        entry.setType(type);
        entry.setAmount(amount);
        entry.setStatus(status);
        entry.setMemo(memo);
        entry.setCreated(new Date());
        histories.computeIfAbsent(userId, id -> new ArrayList<>()).add(0, entry);
    }

    private float balance(int userId) {
        return balances.getOrDefault(userId, 0f);
    }

    private static float amount(Form form) {
        try {
            float amount = Float.parseFloat(form.str("amount").trim());
            if (amount > 0) {
                return amount;
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Failure("金额不对");
    }

    /** The message is the balance shown, the condition the discount line. */
    private Object getBalance(Form form) {
        int userId = store.caller(form).id;
        Service member = new Service();
        member.setService_id("2");
        member.setTitle("会员服务");
        member.setDescription("一年内查看全部合作机会");
        member.setAmount(99f);
        member.setLink("");
        GetBalanceResponse reply = new GetBalanceResponse();
        reply.setSuccess(true);
        reply.setMessage(String.format("%.2f", balance(userId)));
        reply.setCondition("");
        reply.setBasic(10);
        reply.setServices(Collections.singletonList(member));
        reply.setContent(new ArrayList<>(histories.getOrDefault(userId, Collections.emptyList())));
        return reply;
    }

    /** Charges a service to the balance (refused when the balance is short) and answers the new balance. */
    private Object getCharge(Form form) {
        int userId = store.caller(form).id;
        float amount = amount(form);
        if (amount > balance(userId)) {
            throw new Failure("余额不足，请先充值", "charge");
        }
        book(userId, "消费", -amount, "完成", form.str("service"));
        GetChargeResponse reply = new GetChargeResponse();
        reply.setSuccess(true);
        reply.setContent(String.format("%.2f", balance(userId)));
        return reply;
    }

    private Object withdraw(Form form) {
        int userId = store.caller(form).id;
        if (form.str("account").trim().isEmpty()) {
            throw new Failure("请输入支付宝账户");
        }
        float amount = amount(form);
        if (amount > balance(userId)) {
            throw new Failure("提现金额超过余额");
        }
        book(userId, "提现", -amount, "处理中", form.str("channel") + " " + form.str("account"));
        return Server.done("提现申请已提交");
    }

    /** The order string the payment step is given. */
    private Object getOrder(Form form) {
        int userId = store.caller(form).id;
        int order;
        order = nextOrder++;
        return Server.done("order_no=" + order + "&user=" + userId + "&service=" + form.str("service")
                + "&fee=" + form.str("fee"));
    }

    private Object getMemberType(Form form) {
        GetMemberTypeResponse reply = new GetMemberTypeResponse();
        reply.setSuccess(true);
        reply.setContent(new ArrayList<>(Arrays.asList(keyValue("1", "企业"),
                keyValue("2", "社会组织"), keyValue("3", "政府机构"), keyValue("4", "其他"))));
        return reply;
    }

    private Object reportError(Form form) {
        Server.LOG.info("error report from " + form.str("userid") + " " + form.str("category") + " " + form.str("type") + " "
                + form.str("title") + ": " + form.str("description"));
        return Server.done("");
    }

    private Object getMyFollowers(Form form) {
        List<MarkSummary> items = new ArrayList<>();
        for (Store.Account account : others(store.caller(form).id)) {
            MarkSummary item = new MarkSummary();
            item.setId(account.id);
            item.setTitle(account.profile.getDisplayname());
            item.setDescription(account.profile.getTitle());
            items.add(item);
        }
        GetMyMarkResponse reply = new GetMyMarkResponse();
        reply.setSuccess(true);
        reply.setContent(items);
        return reply;
    }

    private List<Store.Account> referred(int userId) {
        List<Store.Account> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : referrers.entrySet()) {
            if (entry.getValue() == userId && store.account(entry.getKey()) != null) {
                list.add(store.account(entry.getKey()));
            }
        }
        return list;
    }

    /** The accounts the caller referred, filtered by the content keyword. */
    private Object getMyReference(Form form) {
        List<RelationSummary> items = new ArrayList<>();
        for (Store.Account account : referred(store.caller(form).id)) {
            if (matches(account, form.str("content").trim())) {
                RelationSummary item = new RelationSummary();
                item.setId(account.id);
                item.setTitle(account.profile.getDisplayname());
                item.setDescription(account.profile.getTitle());
                item.setSnailview(account.profile.getSnailview());
                item.setAccess_right("");
                items.add(item);
            }
        }
        RelationSearch search = new RelationSearch();
        search.setTitle("我推荐的人：" + items.size());
        search.setStatis(new ArrayList<>());
        search.setItems(items);
        GetMyRelationResponse reply = new GetMyRelationResponse();
        reply.setSuccess(true);
        reply.setContent(search);
        return reply;
    }

    /** The caller's contacts, one for every other account: its name and mobile. */
    private Map<String, ContactSummary> contacts(int userId) {
        Map<String, ContactSummary> mine = contacts.computeIfAbsent(userId, id -> new LinkedHashMap<>());
        for (Store.Account account : others(userId)) {
            mine.computeIfAbsent(String.valueOf(account.id), id -> {
                ContactSummary contact = new ContactSummary();
                contact.setTitle(account.profile.getDisplayname());
                contact.setDescription(account.mobile);
                return contact;
            });
        }
        return mine;
    }

    private ContactSummary contact(Form form) {
        ContactSummary contact = contacts(store.caller(form).id).get(form.str("id"));
        if (contact == null) {
            throw new Failure("没有这个联系人");
        }
        return contact;
    }

    private Object getContact(Form form) {
        GetContactResponse reply = new GetContactResponse();
        reply.setSuccess(true);
        reply.setContent(contact(form));
        return reply;
    }

    private Object getMyContacts(Form form) {
        String keyword = form.str("keyword").trim();
        List<ContactSummary> list = new ArrayList<>();
        for (ContactSummary contact : contacts(store.caller(form).id).values()) {
            if (contains(contact.getTitle(), keyword) || contains(contact.getDescription(), keyword)) {
                list.add(contact);
            }
        }
        GetMyContactResponse reply = new GetMyContactResponse();
        reply.setSuccess(true);
        reply.setContent(list);
        return reply;
    }

    private Object setContactAttr(Form form) {
        ContactSummary contact = contact(form);
        String content = form.str("content");
        switch (form.str("attr")) {
            case "title": contact.setTitle(content); break;
            case "description": contact.setDescription(content); break;
            case "selected": contact.setSelected(Boolean.parseBoolean(content)); break;
            default: throw new Failure("不能修改的联系人资料：" + form.str("attr"));
        }
        return Server.done("已保存");
    }
}
