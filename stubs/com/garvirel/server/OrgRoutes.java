/*
 * Stand-in server, part of stubs/: the endpoints of organisations and cooperation: orgs and their
 * members, relations between two users (and their demands) with comments, agreements (concensus),
 * inquiries and partners, and the conversations (talks) with their messages and appointments.
 * A relation's conversation id is its mid; "partner_id" and a partner's id name a relation.
 * Two orgs with members, two relations, their conversations, a comment and an agreement are
 * seeded; everything is kept here in memory. Calls are handled one at a
 * time (Server holds one lock around the store), so nothing here locks.
 */
package com.garvirel.server;

import com.garvirel.core.model.Agreement;
import com.garvirel.core.model.Appointment;
import com.garvirel.core.model.BaseResponse;
import com.garvirel.core.model.Comment;
import com.garvirel.core.model.CommentSummary;
import com.garvirel.core.model.CompanySummary;
import com.garvirel.core.model.Conversation;
import com.garvirel.core.model.GetCommentResponse;
import com.garvirel.core.model.GetConcensusResponse;
import com.garvirel.core.model.GetMemberResponse;
import com.garvirel.core.model.GetMessageResponse;
import com.garvirel.core.model.GetMyCommentResponse;
import com.garvirel.core.model.GetMyCompanyResponse;
import com.garvirel.core.model.GetMyInquiryResponse;
import com.garvirel.core.model.GetMyMemberResponse;
import com.garvirel.core.model.GetMyMessageResponse;
import com.garvirel.core.model.GetMyRelationResponse;
import com.garvirel.core.model.GetOrgResponse;
import com.garvirel.core.model.GetOrganizationResponse;
import com.garvirel.core.model.GetRelationResponse;
import com.garvirel.core.model.KeyValue;
import com.garvirel.core.model.MemberMgmtSummary;
import com.garvirel.core.model.MemberSummary;
import com.garvirel.core.model.NewItemSummary;
import com.garvirel.core.model.Org;
import com.garvirel.core.model.Organization;
import com.garvirel.core.model.PartnerSummary;
import com.garvirel.core.model.Relation;
import com.garvirel.core.model.RelationSearch;
import com.garvirel.core.model.RelationSummary;
import com.garvirel.core.model.Tag;
import com.garvirel.core.model.Talk;
import com.garvirel.core.model.TalkSummary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrgRoutes {

    /** The org types getmembertype offers, by number. */
    private static final String[] TYPE_NAMES = {"", "企业", "社会组织", "政府机构", "其他"};
    private static final int PAGE = 10;
    private static final Map<String, String> LABELS = new HashMap<>();

    static {
        String[] pairs = {"confirmed", "已加入", "apply", "申请中", "pending", "待确认", "ongoing", "合作中",
                "refused", "已拒绝", "save", "长期合作", "quit", "已退出", "unread", "未读", "match", "待沟通", "talk", "沟通中"};
        for (int i = 0; i < pairs.length; i += 2) {
            LABELS.put(pairs[i], pairs[i + 1]);
        }
    }

    static class OrgRec {
        int id, owner, verified;
        String title, description = "", address = "", website = "", logo = "", type = "";
        Float fee;
        List<KeyValue> business = new ArrayList<>();
    }

    static class MemberRec {
        int id, orgId, userId;
        String title, status, description = "";
    }

    /** A relation from userId (with demandId) to otherId (with otherDemandId); chatId is its mid. */
    static class RelationRec {
        int id, userId, demandId, otherId, otherDemandId, chatId;
        String status = "pending", memo;
    }

    static class CommentRec {
        int id, userId, partnerId, rate;
        float charge;
        Integer needPermit;
        String description;
        boolean available = true;
    }

    static class ConcensusRec {
        int id, relationId;
        String title, description, image;
        Set<Integer> agreed = new LinkedHashSet<>();
    }

    static class InquiryRec {
        int id, userId, partnerId;
        String content, reply = "";
        boolean available = true;
    }

    static class ChatRec {
        int id, demandId, partnerId, relationId;
        String type, title, status;
        List<Integer> users;
        List<MsgRec> msgs = new ArrayList<>();
    }

    static class MsgRec {
        int userId, type, relationId;
        String content, created, relationType = "", appointId;
        Map<String, String> data;
        boolean read;
    }

    private final Store store;
    private final Map<Integer, OrgRec> orgs = new LinkedHashMap<>();
    private final Map<Integer, MemberRec> members = new LinkedHashMap<>();
    private final Map<Integer, RelationRec> relations = new LinkedHashMap<>();
    private final Map<Integer, CommentRec> comments = new LinkedHashMap<>();
    private final Map<Integer, ConcensusRec> concensus = new LinkedHashMap<>();
    private final Map<Integer, InquiryRec> inquiries = new LinkedHashMap<>();
    private final Map<Integer, ChatRec> chats = new LinkedHashMap<>();
    private final Map<String, Appointment> appoints = new LinkedHashMap<>();
    private final Map<String, Integer> appointChats = new HashMap<>();
    private int nextOrg = 1, nextMember = 1, nextRelation = 1, nextComment = 1, nextConcensus = 1,
            nextInquiry = 1, nextChat = 1, nextAppoint = 1;

    OrgRoutes(Store store) {
        this.store = store;
        OrgRec stars = newOrg(1, "星河软件有限公司");
        stars.description = "软件外包与系统集成";
        stars.address = "北京市海淀区";
        stars.type = "1";
        stars.verified = 1;
        newMember(stars.id, 1, "总经理", "confirmed");
        newMember(stars.id, 2, "销售总监", "confirmed");
        OrgRec studio = newOrg(3, "海纳设计工作室");
        studio.description = "品牌与包装设计";
        studio.address = "深圳市南山区";
        studio.type = "4";
        newMember(studio.id, 3, "创始人", "confirmed");
        RelationRec design = newRelation(1, 0, 3, 0, "品牌设计合作");
        design.status = "ongoing";
        say(chats.get(design.chatId), 3, "您好，设计初稿下周发给您。");
        newRelation(2, 0, 1, 0, "代理贵司的软件产品");
        CommentRec comment = new CommentRec();
        comment.id = nextComment++;
        comment.userId = 3;
        comment.partnerId = design.id;
        comment.rate = 5;
        comment.description = "沟通顺畅，合作愉快";
        comments.put(comment.id, comment);
        newConcensus(design);
    }

    public static void register(Map<String, Route> routes, Store store) {
        OrgRoutes part = new OrgRoutes(store);
        store.orgs = part;
        routes.put("addorg", part::addOrg);
        routes.put("getorg", part::getOrg);
        routes.put("setorgattr", part::setOrgAttr);
        routes.put("getorganization", part::getOrganization);
        routes.put("searchorg", part::searchOrg);
        routes.put("applyorg", part::applyOrg);
        routes.put("addmember", part::addMember);
        routes.put("deletemember", part::deleteMember);
        routes.put("getmember", part::getMember);
        routes.put("setmemberattr", part::setMemberAttr);
        routes.put("getmymember", part::getMyMember);
        routes.put("addrelation", part::addRelation);
        routes.put("confirmrelation", part::confirmRelation);
        routes.put("refuserelation", part::refuseRelation);
        routes.put("getrelation", part::getRelation);
        routes.put("setrelationattr", part::setRelationAttr);
        routes.put("getmyrelation", part::getMyRelation);
        routes.put("addcomment", part::addComment);
        routes.put("getcomment", part::getComment);
        routes.put("setcommentattr", part::setCommentAttr);
        routes.put("getmycomment", part::getMyComment);
        routes.put("addconcensus", part::addConcensus);
        routes.put("getconcensus", part::getConcensus);
        routes.put("setconcensusattr", part::setConcensusAttr);
        routes.put("actconcensus", part::actConcensus);
        routes.put("addappoint", part::addAppoint);
        routes.put("setappointattr", part::setAppointAttr);
        routes.put("addinquiry", part::addInquiry);
        routes.put("getmyinquiry", part::getMyInquiry);
        routes.put("setinquiryattr", part::setInquiryAttr);
        routes.put("getpartner", part::getPartner);
        routes.put("talk", part::talk);
        routes.put("getmessage", part::getMessage);
        routes.put("getmytalk", part::getMyTalk);
    }

    private String name(int userId) {
        Store.Account account = store.account(userId);
        return account == null ? "" : account.profile.getDisplayname();
    }

    private String snailview(int userId) {
        Store.Account account = store.account(userId);
        return account == null ? null : account.profile.getSnailview();
    }

    /** The "" tag (all) followed by one tag per id, the one equal to selected marked. */
    private static List<Tag> tags(String selected, Collection<String> ids) {
        List<Tag> tags = new ArrayList<>();
        for (String id : new ArrayList<>(new LinkedHashSet<>(prepend("", ids)))) {
            Tag tag = new Tag();
            tag.setId(id);
            tag.setTitle(id.isEmpty() ? "全部" : LABELS.containsKey(id) ? LABELS.get(id) : id);
            tag.setSelected(id.equals(selected));
            tags.add(tag);
        }
        return tags;
    }

    private static List<String> prepend(String first, Collection<String> rest) {
        List<String> all = new ArrayList<>(Collections.singletonList(first));
        all.addAll(rest);
        return all;
    }

    private static <T> List<T> page(List<T> all, int num) {
        return num >= all.size() ? new ArrayList<T>() : new ArrayList<>(all.subList(num, Math.min(num + PAGE, all.size())));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // ---- organisations and members ----

    private OrgRec newOrg(int owner, String title) {
        OrgRec org = new OrgRec();
        org.id = nextOrg++;
        org.owner = owner;
        org.title = title;
        orgs.put(org.id, org);
        return org;
    }

    private MemberRec newMember(int orgId, int userId, String title, String status) {
        MemberRec member = new MemberRec();
        member.id = nextMember++;
        member.orgId = orgId;
        member.userId = userId;
        member.title = title;
        member.status = status;
        members.put(member.id, member);
        return member;
    }

    private MemberRec membership(int orgId, int userId) {
        for (MemberRec member : members.values()) {
            if (member.orgId == orgId && member.userId == userId) {
                return member;
            }
        }
        return null;
    }

    private OrgRec org(int id) {
        OrgRec org = orgs.get(id);
        if (org == null) {
            throw new Failure("没有这个组织");
        }
        return org;
    }

    /** A member the caller may see and change: their own, or one of an org they own. */
    private MemberRec member(Form form) {
        int me = store.caller(form).id;
        MemberRec member = members.get(form.num("id", 0));
        if (member == null) {
            throw new Failure("没有这个成员");
        }
        if (member.userId != me && orgs.get(member.orgId).owner != me) {
            throw new Failure("不能管理其他组织的成员");
        }
        return member;
    }

    /** Creates an org with the given title (the app strips the "(新建)" marker of a search row first). */
    private Object addOrg(Form form) {
        int me = store.caller(form).id;
        return Server.done(String.valueOf(newOrg(me, form.str("title").trim()).id));
    }

    /** Without an id: the org the caller owns, else the first they belong to. */
    private Object getOrg(Form form) {
        int me = store.caller(form).id;
        OrgRec org = null;
        if (form.num("id", 0) > 0) {
            org = org(form.num("id", 0));
        } else {
            for (MemberRec member : members.values()) {
                OrgRec candidate = orgs.get(member.orgId);
                if (candidate.owner == me || (member.userId == me && org == null && "confirmed".equals(member.status))) {
                    org = candidate;
                }
            }
            if (org == null) {
                throw new Failure("您还没有组织");
            }
        }
        MemberRec mine = membership(org.id, me);
        if (org.owner != me && (mine == null || !"confirmed".equals(mine.status))) {
            throw new Failure("只有组织成员可以管理组织");
        }
        Org content = new Org();
        content.setTitle(org.title);
        content.setDescription(org.description);
        content.setAddress(org.address);
        content.setWebsite(org.website);
        content.setLogo(org.logo);
        content.setType(org.type);
        content.setType_name(typeName(org.type));
        content.setFee(org.fee);
        content.setVerified(org.verified);
        content.setBusiness(new ArrayList<>(org.business));
        List<MemberMgmtSummary> list = new ArrayList<>();
        int applying = 0;
        for (MemberRec member : members.values()) {
            if (member.orgId == org.id) {
                MemberMgmtSummary row = new MemberMgmtSummary();
                row.setId(member.id);
                row.setUser_id(member.userId);
                row.setDisplayname(name(member.userId));
                row.setTitle(member.title);
                row.setStatus(member.status);
                list.add(row);
                applying += "apply".equals(member.status) ? 1 : 0;
            }
        }
        content.setMembers(list);
        content.setMembers_summary("成员：" + (list.size() - applying) + "人" + (applying > 0 ? "，申请中：" + applying + "人" : ""));
        GetOrgResponse reply = Server.done(new GetOrgResponse());
        reply.setContent(content);
        return reply;
    }

    private static String typeName(String type) {
        try {
            return TYPE_NAMES[Integer.parseInt(type)];
        } catch (RuntimeException e) {
            return type;
        }
    }

    private Object setOrgAttr(Form form) {
        int me = store.caller(form).id;
        OrgRec org = org(form.num("id", 0));
        MemberRec mine = membership(org.id, me);
        if (org.owner != me && (mine == null || !"confirmed".equals(mine.status))) {
            throw new Failure("只有组织成员可以修改组织");
        }
        String content = form.str("content");
        switch (form.str("attr")) {
            case "title": org.title = content; break;
            case "description": org.description = content; break;
            case "address": org.address = content; break;
            case "website": org.website = content; break;
            case "logo": org.logo = content; break;
            case "type": org.type = content; break;
            case "fee": org.fee = Float.valueOf(content); break;
            case "verified": org.verified = Integer.parseInt(content); break;
            case "business":
                org.business.clear();
                for (String no : content.split(",")) {
                    if (!no.trim().isEmpty()) {
                        KeyValue item = new KeyValue();
                        item.setNo(no.trim());
                        item.setName(no.trim());
                        org.business.add(item);
                    }
                }
                break;
            default: throw new Failure("不能修改" + form.str("attr"));
        }
        return Server.done("");
    }

    /** An org's public page; partners are the orgs whose members cooperate with its members; moves are its members' moves. */
    private Object getOrganization(Form form) {
        int me = store.caller(form).id;
        OrgRec org = org(form.num("id", 0));
        Organization content = new Organization();
        content.setId(org.id);
        content.setTitle(org.title);
        content.setImage(org.logo);
        content.setDescription(org.description);
        boolean belongs = org.owner == me || membership(org.id, me) != null;
        content.setAppliable(!belongs);
        content.setCurrent(belongs);
        List<Map<String, String>> attrs = new ArrayList<>();
        String[][] pairs = {{"类型", typeName(org.type)}, {"地址", org.address}, {"网站", org.website},
                {"会费", org.fee == null ? "" : String.valueOf(org.fee)}, {"认证", org.verified == 1 ? "已认证" : "未认证"}};
        for (String[] pair : pairs) {
            if (!pair[1].isEmpty()) {
                attrs.add(Collections.singletonMap(pair[0], pair[1]));
            }
        }
        content.setAttrs(attrs);
        List<NewItemSummary> people = new ArrayList<>();
        Set<Integer> userIds = new LinkedHashSet<>();
        for (MemberRec member : members.values()) {
            if (member.orgId == org.id && "confirmed".equals(member.status)) {
                userIds.add(member.userId);
                people.add(item(member.userId, name(member.userId), member.title, snailview(member.userId)));
            }
        }
        Set<Integer> partnerOrgs = new LinkedHashSet<>();
        Set<Integer> demandIds = new LinkedHashSet<>();
        for (RelationRec relation : relations.values()) {
            for (int[] side : new int[][]{{relation.userId, relation.demandId, relation.otherId}, {relation.otherId, relation.otherDemandId, relation.userId}}) {
                if (userIds.contains(side[0])) {
                    if (side[1] > 0 && store.demands.demandTitle(side[1]) != null) {
                        demandIds.add(side[1]);
                    }
                    if (active(relation)) {
                        for (MemberRec member : members.values()) {
                            if (member.userId == side[2] && member.orgId != org.id && "confirmed".equals(member.status)) {
                                partnerOrgs.add(member.orgId);
                            }
                        }
                    }
                }
            }
        }
        List<NewItemSummary> partners = new ArrayList<>();
        for (int id : partnerOrgs) {
            OrgRec partner = orgs.get(id);
            partners.add(item(id, partner.title, partner.description, partner.logo));
        }
        List<NewItemSummary> demands = new ArrayList<>();
        for (int id : demandIds) {
            demands.add(item(id, store.demands.demandTitle(id), name(store.demands.demandOwner(id)), null));
        }
        content.setMembers(people);
        content.setMembers_summary(people.isEmpty() ? "" : "成员：" + people.size());
        content.setPartners(partners);
        content.setPartners_summary(partners.isEmpty() ? "" : "合作组织：" + partners.size());
        content.setDemands(demands);
        content.setDemands_summary(demands.isEmpty() ? "" : "需求：" + demands.size());
        content.setMoves(store.demands.movesBy(userIds, me));
        content.setMoves_summary(content.getMoves().isEmpty() ? "" : "动态（" + content.getMoves().size() + "）");
        GetOrganizationResponse reply = Server.done(new GetOrganizationResponse());
        reply.setContent(content);
        return reply;
    }

    /** A person's page: the orgs the user is a confirmed member of (item id is the org's). */
    public List<NewItemSummary> membersOf(int userId) {
        List<NewItemSummary> list = new ArrayList<>();
        for (MemberRec member : members.values()) {
            if (member.userId == userId && "confirmed".equals(member.status)) {
                OrgRec org = orgs.get(member.orgId);
                list.add(item(org.id, org.title, member.title, org.logo));
            }
        }
        return list;
    }

    /** A person's page: the agreements on the user's relations, each with the comments on that relation. */
    public List<Agreement> agreementsOf(int userId, int viewer) {
        List<Agreement> list = new ArrayList<>();
        for (ConcensusRec agreement : concensus.values()) {
            RelationRec relation = relations.get(agreement.relationId);
            if (relation.userId == userId || relation.otherId == userId) {
                list.add(agreement(agreement, relation, userId, viewer));
            }
        }
        return list;
    }

    /** An agreement as one side of its relation sees it (the other side's demand), with the comments the viewer sees. */
    private Agreement agreement(ConcensusRec agreement, RelationRec relation, int userId, int viewer) {
        Agreement row = new Agreement();
        row.setTitle(agreement.title);
        row.setDescription(agreement.description);
        row.setImage(agreement.image);
        row.setRelation_demand_id(otherDemand(relation, userId));
        row.setComments(commentsOn(relation.id, viewer));
        return row;
    }

    private static NewItemSummary item(int id, String title, String description, String image) {
        NewItemSummary item = new NewItemSummary();
        item.setId(id);
        item.setTitle(title);
        item.setDescription(description);
        item.setImage(image);
        return item;
    }

    /** Orgs whose title holds the keyword, plus a row with id "0" to create one by that name. */
    private Object searchOrg(Form form) {
        store.caller(form);
        String keyword = form.str("keyword").trim();
        ArrayList<CompanySummary> list = new ArrayList<>();
        boolean exact = false;
        for (OrgRec org : orgs.values()) {
            if (org.title.contains(keyword)) {
                list.add(company(String.valueOf(org.id), org.title, org.description));
                exact |= org.title.equals(keyword);
            }
        }
        if (!keyword.isEmpty() && !exact) {
            list.add(company("0", keyword + "(新建)", ""));
        }
        GetMyCompanyResponse reply = Server.done(new GetMyCompanyResponse());
        reply.setCompanylist(list);
        return reply;
    }

    /** The organisations whose name or description holds the keyword, for search. */
    public List<com.garvirel.core.model.SearchItem> findOrgs(String keyword) {
        List<com.garvirel.core.model.SearchItem> found = new ArrayList<>();
        for (OrgRec org : orgs.values()) {
            if (org.title.contains(keyword) || org.description.contains(keyword)) {
                com.garvirel.core.model.SearchItem row = new com.garvirel.core.model.SearchItem();
                row.setId(org.id);
                row.setTitle(org.title);
                row.setDescription(org.description);
                found.add(row);
            }
        }
        return found;
    }

    private static CompanySummary company(String id, String title, String description) {
        CompanySummary company = new CompanySummary();
        company.setId(id);
        company.setTitle(title);
        company.setDescription(description);
        return company;
    }

    /** OrgViewActivity switches on the condition of a refusal, so each refusal here carries one. */
    private Object applyOrg(Form form) {
        Store.Account me = store.caller(form);
        OrgRec org = org(form.num("orgid", 0));
        if (org.owner == me.id) {
            throw new Failure("您是该组织的创建者", "owner");
        }
        if (membership(org.id, me.id) != null) {
            throw new Failure("您已经申请过该组织", "applied");
        }
        String title = me.profile.getTitle();
        newMember(org.id, me.id, title == null || title.isEmpty() ? me.profile.getDisplayname() : title, "apply");
        return Server.done("已提交申请，请等待组织确认");
    }

    /** Without an orgid the org is found (or made) by orgtitle; an owner's member is confirmed at once. */
    private Object addMember(Form form) {
        int me = store.caller(form).id;
        OrgRec org = orgs.get(form.num("orgid", 0));
        for (OrgRec candidate : orgs.values()) {
            if (org == null && candidate.title.equals(form.str("orgtitle"))) {
                org = candidate;
            }
        }
        if (org == null) {
            org = newOrg(me, form.str("orgtitle"));
        }
        if (membership(org.id, me) != null) {
            throw new Failure("您已经是该组织的成员");
        }
        String status = !form.str("status").isEmpty() ? form.str("status") : org.owner == me ? "confirmed" : "apply";
        MemberRec member = newMember(org.id, me, form.str("title"), status);
        member.description = form.str("description");
        return Server.done(String.valueOf(member.id));
    }

    private Object deleteMember(Form form) {
        members.remove(member(form).id);
        return Server.done("");
    }

    private Object getMember(Form form) {
        MemberRec member = member(form);
        MemberSummary content = new MemberSummary();
        content.setId(member.id);
        content.setTitle(member.title);
        GetMemberResponse reply = Server.done(new GetMemberResponse());
        reply.setContent(content);
        return reply;
    }

    private Object setMemberAttr(Form form) {
        MemberRec member = member(form);
        switch (form.str("attr")) {
            case "title": member.title = form.str("content"); break;
            case "status": member.status = form.str("content"); break;
            case "description": member.description = form.str("content"); break;
            default: throw new Failure("不能修改" + form.str("attr"));
        }
        return Server.done("");
    }

    /**
     * The caller's member identities. Type "mgmt" lists every status and adds the members of the
     * orgs the caller owns; otherwise only confirmed identities (those a demand can be made as).
     */
    private Object getMyMember(Form form) {
        int me = store.caller(form).id;
        String status = form.str("status");
        boolean mgmt = "mgmt".equals(form.str("type"));
        List<MemberSummary> content = new ArrayList<>();
        Set<String> statuses = new LinkedHashSet<>();
        for (MemberRec member : members.values()) {
            OrgRec org = orgs.get(member.orgId);
            boolean mine = member.userId == me;
            if ((mine || (mgmt && org.owner == me)) && (mgmt || "confirmed".equals(member.status))) {
                statuses.add(member.status);
                if (status.isEmpty() || status.equals(member.status)) {
                    MemberSummary row = new MemberSummary();
                    row.setId(member.id);
                    row.setTitle((mine ? "" : name(member.userId) + " ") + member.title + "@" + org.title);
                    content.add(row);
                }
            }
        }
        GetMyMemberResponse reply = Server.done(new GetMyMemberResponse());
        reply.setMessage("组织身份(" + content.size() + ")");
        reply.setContent(content);
        reply.setStatis(tags(status, statuses));
        return reply;
    }

    // ---- relations, comments, agreements, inquiries, partners ----

    private RelationRec newRelation(int userId, int demandId, int otherId, int otherDemandId, String memo) {
        RelationRec relation = new RelationRec();
        relation.id = nextRelation++;
        relation.userId = userId;
        relation.demandId = demandId;
        relation.otherId = otherId;
        relation.otherDemandId = otherDemandId;
        relation.memo = memo;
        relations.put(relation.id, relation);
        ChatRec chat = newChat("relation", caption(relation), Arrays.asList(userId, otherId));
        chat.status = "talk";
        chat.relationId = relation.id;
        relation.chatId = chat.id;
        MsgRec card = say(chat, userId, "合作申请");
        card.relationType = "relation";
        card.relationId = chat.id;
        card.data = new HashMap<>();
        card.data.put("title", caption(relation));
        card.data.put("hint", memo);
        return relation;
    }

    private static boolean active(RelationRec relation) {
        return !"pending".equals(relation.status) && !"refused".equals(relation.status);
    }

    private String side(int userId, int demandId) {
        String title = demandId > 0 ? store.demands.demandTitle(demandId) : null;
        return title != null ? title : name(userId);
    }

    private String caption(RelationRec relation) {
        return side(relation.userId, relation.demandId) + " ⇄ " + side(relation.otherId, relation.otherDemandId);
    }

    private static int other(RelationRec relation, int me) {
        return relation.userId == me ? relation.otherId : relation.userId;
    }

    private static int otherDemand(RelationRec relation, int me) {
        return relation.userId == me ? relation.otherDemandId : relation.demandId;
    }

    /** A relation of the caller, by id, or by its mid (conversation id) when id is 0. */
    private RelationRec relation(int me, int id, int mid) {
        RelationRec found = relations.get(id);
        for (RelationRec relation : relations.values()) {
            if (id <= 0 && relation.chatId == mid) {
                found = relation;
            }
        }
        if (found == null || (found.userId != me && found.otherId != me)) {
            throw new Failure("没有这个合作");
        }
        return found;
    }

    /** A relation's status as one side sees it: "quit" once that side has quit it (pid relation id, mid its conversation). */
    private String status(RelationRec relation, int me) {
        return store.demands.hasQuit(me, relation.id, relation.chatId) ? "quit" : relation.status;
    }

    /** Contact details are shown once a relation between the two is under way. */
    private boolean cooperating(int a, int b) {
        for (RelationRec relation : relations.values()) {
            if (active(relation) && ((relation.userId == a && relation.otherId == b) || (relation.userId == b && relation.otherId == a))) {
                return true;
            }
        }
        return false;
    }

    private PartnerSummary partner(int userId, int demandId, boolean reveal) {
        Store.Account account = store.account(userId);
        PartnerSummary partner = new PartnerSummary();
        partner.setUser_id(userId);
        partner.setDemand_id(demandId);
        partner.setTitle(side(userId, demandId));
        partner.setDisplayname(account.profile.getDisplayname());
        partner.setDescription(account.profile.getTitle());
        partner.setSnailview(account.profile.getSnailview());
        partner.setMobile(reveal ? account.mobile : "");
        partner.setWechat("");
        partner.setEmail("");
        partner.setOffice("");
        return partner;
    }

    /** relation_demand_id is the other side's demand; its owner must confirm. */
    private Object addRelation(Form form) {
        int me = store.caller(form).id;
        int otherDemand = form.num("relation_demand_id", 0);
        int other = store.demands.demandOwner(otherDemand);
        if (other == 0) {
            throw new Failure("没有这个需求");
        }
        if (other == me) {
            throw new Failure("不能与自己的需求合作");
        }
        int demand = form.num("demand_id", 0);
        for (RelationRec relation : relations.values()) {
            if (relation.userId == me && relation.otherDemandId == otherDemand && relation.demandId == demand
                    && !"refused".equals(relation.status)) {
                throw new Failure("已经申请过这个合作");
            }
        }
        return Server.done(String.valueOf(newRelation(me, demand, other, otherDemand, form.str("memo")).id));
    }

    /** Only the side that was asked may confirm or refuse, and only while the relation is pending. */
    private RelationRec pendingFor(Form form) {
        int me = store.caller(form).id;
        RelationRec relation = relation(me, form.num("id", 0), 0);
        if (relation.otherId != me) {
            throw new Failure("只有对方可以处理这个合作");
        }
        if (!"pending".equals(relation.status)) {
            throw new Failure("这个合作已经处理过了");
        }
        return relation;
    }

    private Object confirmRelation(Form form) {
        RelationRec relation = pendingFor(form);
        relation.status = form.str("status").isEmpty() ? "ongoing" : form.str("status");
        if (form.num("demand_id", 0) > 0) {
            relation.otherDemandId = form.num("demand_id", 0);
        }
        if (!form.str("memo").isEmpty()) {
            relation.memo = form.str("memo");
        }
        say(chats.get(relation.chatId), relation.otherId, "已确认合作");
        return Server.done("");
    }

    private Object refuseRelation(Form form) {
        RelationRec relation = pendingFor(form);
        relation.status = "refused";
        say(chats.get(relation.chatId), relation.otherId, "已拒绝合作");
        return Server.done("");
    }

    private Object getRelation(Form form) {
        int me = store.caller(form).id;
        RelationRec relation = relation(me, form.num("id", 0), form.num("mid", 0));
        Relation content = new Relation();
        content.setId(relation.id);
        content.setMid(relation.chatId);
        content.setCaption(caption(relation));
        content.setStatus(status(relation, me));
        boolean reveal = active(relation);
        content.setPartners(new ArrayList<>(Arrays.asList(partner(relation.userId, relation.demandId, reveal),
                partner(relation.otherId, relation.otherDemandId, reveal))));
        content.setComments(commentsOn(relation.id, me));
        content.setCommentable(reveal);
        GetRelationResponse reply = Server.done(new GetRelationResponse());
        reply.setContent(content);
        return reply;
    }

    private Object setRelationAttr(Form form) {
        int me = store.caller(form).id;
        RelationRec relation = relation(me, form.num("id", 0), form.num("mid", 0));
        switch (form.str("attr")) {
            case "status": relation.status = form.str("content"); break;
            case "memo": relation.memo = form.str("content"); break;
            default: throw new Failure("不能修改" + form.str("attr"));
        }
        return Server.done("");
    }

    /** The caller's relations with the given status ("" for all), PAGE at a time from offset num. */
    private Object getMyRelation(Form form) {
        int me = store.caller(form).id;
        String status = form.str("status");
        List<RelationSummary> all = new ArrayList<>();
        Set<String> statuses = new LinkedHashSet<>();
        for (RelationRec relation : relations.values()) {
            if (relation.userId == me || relation.otherId == me) {
                String state = status(relation, me);
                statuses.add(state);
                if (status.isEmpty() || status.equals(state)) {
                    int other = other(relation, me);
                    RelationSummary row = new RelationSummary();
                    row.setId(relation.id);
                    row.setMid(relation.chatId);
                    row.setTitle(caption(relation));
                    row.setDescription((LABELS.containsKey(state) ? LABELS.get(state) : state)
                            + (relation.memo.isEmpty() ? "" : "：" + relation.memo));
                    row.setAccess_right("public");
                    row.setSnailview(snailview(other));
                    row.setMessage_num(unread(chats.get(relation.chatId), me));
                    all.add(row);
                }
            }
        }
        RelationSearch content = new RelationSearch();
        content.setTitle("合作(" + all.size() + ")");
        content.setStatis(tags(status, statuses));
        content.setItems(page(all, form.num("num", 0)));
        GetMyRelationResponse reply = Server.done(new GetMyRelationResponse());
        reply.setCondition("");
        reply.setContent(content);
        return reply;
    }

    private CommentSummary commentSummary(int id, int author, int me, String title, String description, int rate, float charge) {
        CommentSummary row = new CommentSummary();
        row.setId(id);
        row.setUser_id(author);
        row.setDisplayname(name(author));
        row.setSnailview(snailview(author));
        row.setTitle(title);
        row.setDescription(description);
        row.setRate(rate);
        row.setCharge(charge);
        Set<Integer> diggers = store.demands.diggers(id);
        row.setDig(diggers.size());
        row.setDiggable(author != me && !diggers.contains(me));
        return row;
    }

    private List<CommentSummary> commentsOn(int relationId, int me) {
        List<CommentSummary> list = new ArrayList<>();
        for (CommentRec comment : comments.values()) {
            if (comment.available && comment.partnerId == relationId) {
                list.add(commentSummary(comment.id, comment.userId, me, caption(relations.get(relationId)),
                        comment.description, comment.rate, comment.charge));
            }
        }
        return list;
    }

    private CommentRec comment(Form form) {
        CommentRec comment = comments.get(form.num("id", 0));
        if (comment == null) {
            throw new Failure("没有这条评价");
        }
        return comment;
    }

    /** partner_id is the relation commented on; the caller must be one of its sides. */
    private Object addComment(Form form) {
        int me = store.caller(form).id;
        RelationRec relation = relation(me, form.num("partner_id", 0), -1);
        CommentRec comment = new CommentRec();
        comment.id = nextComment++;
        comment.userId = me;
        comment.partnerId = relation.id;
        comment.rate = form.num("rate", 0);
        comment.description = form.str("description");
        comment.charge = form.has("charge") ? Float.parseFloat(form.str("charge")) : 0;
        comment.needPermit = form.has("need_permit") ? form.num("need_permit", 0) : null;
        comments.put(comment.id, comment);
        if (comment.charge > 0) {
            store.demands.putCommentText(comment.id, comment.description);
        }
        return Server.done(String.valueOf(comment.id));
    }

    private Object getComment(Form form) {
        store.caller(form);
        CommentRec comment = comment(form);
        Comment content = new Comment();
        content.setId(comment.id);
        content.setPartner_id(comment.partnerId);
        content.setTitle(caption(relations.get(comment.partnerId)));
        content.setDescription(comment.description);
        content.setCharge(comment.charge);
        content.setRate(comment.rate);
        content.setNeed_permit(comment.needPermit);
        GetCommentResponse reply = Server.done(new GetCommentResponse());
        reply.setContent(content);
        return reply;
    }

    /** The app sends rate as a float's text ("4.0"). */
    private Object setCommentAttr(Form form) {
        int me = store.caller(form).id;
        CommentRec comment = comment(form);
        if (comment.userId != me) {
            throw new Failure("只能修改自己的评价");
        }
        String content = form.str("content");
        switch (form.str("attr")) {
            case "description": comment.description = content; break;
            case "rate": comment.rate = Math.round(Float.parseFloat(content)); break;
            case "charge": comment.charge = Float.parseFloat(content); break;
            case "need_permit": comment.needPermit = Integer.valueOf(content); break;
            case "available": comment.available = !"0".equals(content); break;
            default: throw new Failure("不能修改" + form.str("attr"));
        }
        return Server.done("");
    }

    /** Comments the caller wrote or received (on their relations); partner_id 0 for every relation. */
    private Object getMyComment(Form form) {
        int me = store.caller(form).id;
        int partnerId = form.num("partner_id", 0);
        List<CommentSummary> list = new ArrayList<>();
        for (CommentRec comment : comments.values()) {
            RelationRec relation = relations.get(comment.partnerId);
            if (comment.available && (partnerId == 0 || partnerId == comment.partnerId)
                    && (comment.userId == me || relation.userId == me || relation.otherId == me)) {
                list.add(commentSummary(comment.id, comment.userId, me, caption(relation), comment.description,
                        comment.rate, comment.charge));
            }
        }
        GetMyCommentResponse reply = Server.done(new GetMyCommentResponse());
        reply.setContent(list);
        return reply;
    }

    private ConcensusRec newConcensus(RelationRec relation) {
        ConcensusRec agreement = new ConcensusRec();
        agreement.id = nextConcensus++;
        agreement.relationId = relation.id;
        agreement.title = caption(relation);
        agreement.description = "双方就「" + relation.memo + "」达成合作共识";
        concensus.put(agreement.id, agreement);
        return agreement;
    }

    private ConcensusRec concensus(Form form, int me) {
        ConcensusRec agreement = concensus.get(form.num("id", 0));
        if (agreement == null) {
            throw new Failure("没有这个合作共识");
        }
        relation(me, agreement.relationId, -1);
        return agreement;
    }

    /** id is the relation the agreement is about; one agreement per relation. */
    private Object addConcensus(Form form) {
        int me = store.caller(form).id;
        RelationRec relation = relation(me, form.num("id", 0), -1);
        for (ConcensusRec agreement : concensus.values()) {
            if (agreement.relationId == relation.id) {
                throw new Failure("这个合作已经有合作共识");
            }
        }
        return Server.done(String.valueOf(newConcensus(relation).id));
    }

    private Object getConcensus(Form form) {
        int me = store.caller(form).id;
        ConcensusRec agreement = concensus(form, me);
        GetConcensusResponse reply = Server.done(new GetConcensusResponse());
        reply.setContent(agreement(agreement, relations.get(agreement.relationId), me, me));
        return reply;
    }

    private Object setConcensusAttr(Form form) {
        ConcensusRec agreement = concensus(form, store.caller(form).id);
        switch (form.str("attr")) {
            case "title": agreement.title = form.str("content"); break;
            case "description": agreement.description = form.str("content"); break;
            case "image": agreement.image = form.str("content"); break;
            default: throw new Failure("不能修改" + form.str("attr"));
        }
        return Server.done("");
    }

    /** act "view" answers the agreement's text in the message; "agree" and "cancel" mark the caller's consent. */
    private Object actConcensus(Form form) {
        int me = store.caller(form).id;
        ConcensusRec agreement = concensus(form, me);
        RelationRec relation = relations.get(agreement.relationId);
        switch (form.str("act")) {
            case "view":
                StringBuilder text = new StringBuilder(agreement.title).append("\n\n").append(agreement.description).append("\n");
                for (int userId : new int[]{relation.userId, relation.otherId}) {
                    text.append("\n").append(name(userId)).append("：").append(agreement.agreed.contains(userId) ? "已同意" : "未同意");
                }
                return Server.done(text.toString());
            case "agree": agreement.agreed.add(me); return Server.done("已同意合作共识");
            case "cancel": agreement.agreed.remove(me); return Server.done("已撤回同意");
            default: throw new Failure("不支持的操作" + form.str("act"));
        }
    }

    private InquiryRec inquiry(Form form, int me) {
        InquiryRec inquiry = inquiries.get(form.num("id", 0));
        if (inquiry == null) {
            throw new Failure("没有这条询问");
        }
        relation(me, inquiry.partnerId, -1);
        return inquiry;
    }

    private Object addInquiry(Form form) {
        int me = store.caller(form).id;
        InquiryRec inquiry = new InquiryRec();
        inquiry.id = nextInquiry++;
        inquiry.userId = me;
        inquiry.partnerId = relation(me, form.num("partner_id", 0), -1).id;
        inquiry.content = form.str("content");
        inquiries.put(inquiry.id, inquiry);
        return Server.done(String.valueOf(inquiry.id));
    }

    /** The inquiries on a relation of the caller (id 0: on all of them), each with its reply. */
    private Object getMyInquiry(Form form) {
        int me = store.caller(form).id;
        int id = form.num("id", 0);
        List<CommentSummary> list = new ArrayList<>();
        for (InquiryRec inquiry : inquiries.values()) {
            RelationRec relation = relations.get(inquiry.partnerId);
            if (inquiry.available && (id == 0 || id == inquiry.partnerId) && (relation.userId == me || relation.otherId == me)) {
                list.add(commentSummary(inquiry.id, inquiry.userId, me, caption(relation),
                        inquiry.content + (inquiry.reply.isEmpty() ? "" : "\n回复：" + inquiry.reply), 0, 0));
            }
        }
        GetMyInquiryResponse reply = Server.done(new GetMyInquiryResponse());
        reply.setContent(list);
        return reply;
    }

    /** The asker edits the content; the other side of the relation writes the reply. */
    private Object setInquiryAttr(Form form) {
        int me = store.caller(form).id;
        InquiryRec inquiry = inquiry(form, me);
        String attr = form.str("attr");
        if ("reply".equals(attr) ? inquiry.userId == me : inquiry.userId != me) {
            throw new Failure("不能修改这条询问");
        }
        switch (attr) {
            case "content": inquiry.content = form.str("content"); break;
            case "reply": inquiry.reply = form.str("content"); break;
            case "available": inquiry.available = !"0".equals(form.str("content")); break;
            default: throw new Failure("不能修改" + attr);
        }
        return Server.done("");
    }

    /** One attribute of the other side of relation id, in the message; the mobile only once it is under way. */
    private Object getPartner(Form form) {
        int me = store.caller(form).id;
        RelationRec relation = relation(me, form.num("id", 0), -1);
        Store.Account other = store.account(other(relation, me));
        switch (form.str("attr")) {
            case "mobile":
                if (!active(relation)) {
                    throw new Failure("对方确认合作后才能查看联系方式");
                }
                return Server.done(other.mobile);
            case "displayname": return Server.done(other.profile.getDisplayname());
            case "title": return Server.done(side(other.id, otherDemand(relation, me)));
            case "status": return Server.done(relation.status);
            default: throw new Failure("没有这个属性" + form.str("attr"));
        }
    }

    // ---- conversations and appointments ----

    private ChatRec newChat(String type, String title, List<Integer> users) {
        ChatRec chat = new ChatRec();
        chat.id = nextChat++;
        chat.type = type;
        chat.title = title;
        chat.status = "match";
        chat.users = new ArrayList<>(users);
        chats.put(chat.id, chat);
        return chat;
    }

    private static MsgRec say(ChatRec chat, int userId, String content) {
        MsgRec message = new MsgRec();
        message.userId = userId;
        message.content = content;
        message.created = now();
        chat.msgs.add(message);
        return message;
    }

    private static int unread(ChatRec chat, int me) {
        int count = 0;
        for (MsgRec message : chat.msgs) {
            count += message.userId != me && !message.read ? 1 : 0;
        }
        return count;
    }

    /** Every message to the user not read yet, for the badge of the messages tab. */
    public int unread(int me) {
        int count = 0;
        for (ChatRec chat : chats.values()) {
            count += chat.users.contains(me) ? unread(chat, me) : 0;
        }
        return count;
    }

    private ChatRec chat(int me, int id) {
        ChatRec chat = chats.get(id);
        if (chat == null || !chat.users.contains(me)) {
            throw new Failure("没有这个对话");
        }
        return chat;
    }

    /** Appends a message to conversation id; the first message turns a new chat's "match" into "talk". */
    private Object talk(Form form) {
        int me = store.caller(form).id;
        ChatRec chat = chat(me, form.num("id", 0));
        say(chat, me, form.str("content"));
        chat.status = "talk";
        return Server.done("");
    }

    /**
     * Type "match" (from a chance): id is the chance's pid and bid its demand; the caller's chat
     * with the demand's owner about it is found or started. Other types: id is the conversation.
     */
    private Object getMessage(Form form) {
        int me = store.caller(form).id;
        ChatRec chat = null;
        if ("match".equals(form.str("type"))) {
            int bid = form.num("bid", 0);
            for (ChatRec candidate : chats.values()) {
                if ("match".equals(candidate.type) && candidate.demandId == bid && candidate.users.contains(me)) {
                    chat = candidate;
                }
            }
            if (chat == null) {
                int owner = store.demands.demandOwner(bid);
                if (owner == 0 || owner == me) {
                    throw new Failure(owner == 0 ? "没有这个需求" : "这是您自己的需求");
                }
                chat = newChat("match", side(owner, bid), Arrays.asList(me, owner));
                chat.demandId = bid;
                chat.partnerId = form.num("id", 0);
            }
        } else {
            chat = chat(me, form.num("id", 0));
        }
        Conversation content = new Conversation();
        content.setId(chat.id);
        content.setMid(chat.id);
        content.setType(chat.type);
        content.setTitle(chat.title);
        content.setStatus("match".equals(chat.type) && store.demands.hasApplied(me, chat.demandId) ? "apply" : chat.status);
        content.setRelation_demand_id(chat.demandId);
        content.setPartner_id(chat.relationId > 0 ? chat.relationId : chat.partnerId);
        List<PartnerSummary> participants = new ArrayList<>();
        for (int userId : chat.users) {
            if (userId != me) {
                participants.add(partner(userId, userId == store.demands.demandOwner(chat.demandId) ? chat.demandId : 0,
                        cooperating(me, userId)));
            }
        }
        content.setParticipants(participants);
        List<Talk> talks = new ArrayList<>();
        for (MsgRec message : chat.msgs) {
            talks.add(talk(message, me));
            if (message.userId != me) {
                message.read = true;
            }
        }
        content.setTalks(talks);
        GetMessageResponse reply = Server.done(new GetMessageResponse());
        reply.setContent(content);
        return reply;
    }

    /** One message as the app shows it; an appointment's text and data are read from its current state. */
    private Talk talk(MsgRec message, int me) {
        Talk talk = new Talk();
        talk.setUser_id(message.userId);
        talk.setDisplayname(name(message.userId));
        talk.setSnailview(snailview(message.userId));
        talk.setCreated(message.created);
        talk.setRead(message.userId != me ? -1 : message.read ? 1 : 0);
        talk.setType(message.type);
        talk.setRelation_id(message.relationId);
        talk.setRelation_type(message.relationType);
        talk.setDescription(message.content);
        talk.setData(message.data);
        Appointment appoint = message.appointId == null ? null : appoints.get(message.appointId);
        if (appoint != null) {
            talk.setDescription("约见（" + appoint.getStatus() + "）：" + appoint.getDate() + " " + appoint.getTime() + " "
                    + appoint.getAddress() + " " + appoint.getMessage());
            Map<String, String> data = new HashMap<>();
            String[] keys = {"id", "title", "mode", "contact", "address", "date", "time", "status", "message"};
            String[] values = {appoint.getId(), appoint.getTitle(), appoint.getMode(), appoint.getContact(), appoint.getAddress(),
                    appoint.getDate(), appoint.getTime(), appoint.getStatus(), appoint.getMessage()};
            for (int i = 0; i < keys.length; i++) {
                data.put(keys[i], values[i]);
            }
            talk.setData(data);
        }
        return talk;
    }

    /** The caller's conversations, filtered by status or "unread", PAGE at a time from offset num. */
    private Object getMyTalk(Form form) {
        int me = store.caller(form).id;
        String status = form.str("status");
        List<TalkSummary> all = new ArrayList<>();
        Set<String> statuses = new LinkedHashSet<>();
        for (ChatRec chat : chats.values()) {
            if (chat.users.contains(me)) {
                int unread = unread(chat, me);
                statuses.add(chat.status);
                if (unread > 0) {
                    statuses.add("unread");
                }
                if (status.isEmpty() || status.equals(chat.status) || ("unread".equals(status) && unread > 0)) {
                    int other = chat.users.get(0) == me ? chat.users.get(1) : chat.users.get(0);
                    TalkSummary row = new TalkSummary();
                    row.setId(chat.id);
                    row.setType(chat.type);
                    row.setTitle(chat.title);
                    row.setDescription(chat.msgs.isEmpty() ? "" : talk(chat.msgs.get(chat.msgs.size() - 1), me).getDescription());
                    row.setAccess_right("public");
                    row.setSnailview(snailview(other));
                    row.setMessage_num(unread);
                    all.add(row);
                }
            }
        }
        GetMyMessageResponse.TalkSearch content = new GetMyMessageResponse.TalkSearch();
        content.setTitle("留言(" + all.size() + ")");
        content.setStatis(tags(status, statuses));
        content.setItems(page(all, form.num("num", 0)));
        GetMyMessageResponse reply = Server.done(new GetMyMessageResponse());
        reply.setContent(content);
        return reply;
    }

    /** mid is the conversation; the appointment is posted there as a message (type 2). Its id is the reply. */
    private Object addAppoint(Form form) {
        int me = store.caller(form).id;
        ChatRec chat = chat(me, form.num("mid", 0));
        Appointment appoint = new Appointment();
        appoint.setId(String.valueOf(nextAppoint++));
        appoint.setTitle("约见：" + chat.title);
        appoint.setMode(form.str("mode"));
        appoint.setContact(form.str("contact"));
        appoint.setAddress(form.str("address"));
        appoint.setDate(form.str("date"));
        appoint.setTime(form.str("time"));
        appoint.setStatus("待确认");
        appoint.setMessage(form.str("message"));
        appoint.setDescription(form.str("message"));
        appoints.put(appoint.getId(), appoint);
        appointChats.put(appoint.getId(), chat.id);
        MsgRec message = say(chat, me, form.str("message"));
        message.type = 2;
        message.relationId = Integer.parseInt(appoint.getId());
        message.appointId = appoint.getId();
        return Server.done(appoint.getId());
    }

    private Object setAppointAttr(Form form) {
        int me = store.caller(form).id;
        Appointment appoint = appoints.get(form.str("id"));
        if (appoint == null) {
            throw new Failure("没有这个约见");
        }
        chat(me, appointChats.get(appoint.getId()));
        String content = form.str("content");
        switch (form.str("attr")) {
            case "title": appoint.setTitle(content); break;
            case "mode": appoint.setMode(content); break;
            case "contact": appoint.setContact(content); break;
            case "address": appoint.setAddress(content); break;
            case "date": appoint.setDate(content); break;
            case "time": appoint.setTime(content); break;
            case "status": appoint.setStatus(content); break;
            case "message": appoint.setMessage(content); break;
            case "description": appoint.setDescription(content); break;
            default: throw new Failure("不能修改" + form.str("attr"));
        }
        return Server.done("");
    }
}
