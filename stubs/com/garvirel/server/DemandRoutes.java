/*
 * Stand-in server, part of stubs/: the endpoints of demands and chances. Demands are kept in
 * memory with their owner, marks, applications and counts; the chances a user pages through are
 * the public demands of the other users (a chance's id and pid are both the demand id). Moves are
 * posts attached to a demand, with up and down votes. Seeded with two demands for each seeded user.
 */
package com.garvirel.server;

import com.garvirel.core.model.*;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DemandRoutes {

    /** Where stored media objects are read from: base + bucket + "/" + key. */
    public static String mediaBase = "http://127.0.0.1:" + System.getProperty("server.port", "8765") + "/";

    /** One demand with its owner and what users have done to it. */
    private static class Item {
        final Demand demand;
        final int owner;
        final Set<Integer> markedBy = new HashSet<>();
        /** Applicant user id to the applicant's own demand id sent with the apply. */
        final Map<Integer, Integer> applied = new LinkedHashMap<>();
        int views;
        int consults;
        int refers;

        Item(Demand demand, int owner) {
            this.demand = demand;
            this.owner = owner;
        }
    }

    /** One move: the post, its author, when it was made and who voted which way. */
    private static class Post {
        final Move move;
        final int author;
        final String created = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
        final Set<Integer> up = new HashSet<>();
        final Set<Integer> down = new HashSet<>();

        Post(Move move, int author) {
            this.move = move;
            this.author = author;
        }
    }

    private static final int PAGE = 10;

    private final Store store;
    private final Map<Integer, Item> items = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    /** Quits as "user:pid:mid". */
    private final Set<String> quits = new HashSet<>();
    /** Reports and referrals, as the fields they came with. */
    private final List<String[]> reports = new ArrayList<>();
    private final List<int[]> referrals = new ArrayList<>();
    /** Digs per comment id, and the hidden text of paid comments the comments' part puts here. */
    private final Map<Integer, Set<Integer>> digs = new HashMap<>();
    private final Map<Integer, String> commentTexts = new HashMap<>();
    private int nextDemand = 1;
    private int nextMove = 1;

    DemandRoutes(Store store) {
        this.store = store;
        String[][] seed = {
                {"1", "寻找软件外包团队", "开发一款电商小程序，预算十万"},
                {"1", "出租市中心办公室", "200平米，可分租"},
                {"2", "批发有机茶叶", "云南有机普洱，量大从优"},
                {"2", "招募销售代理", "全国各省招募代理商"},
                {"3", "提供平面设计服务", "品牌、海报、包装设计"},
                {"3", "寻找天使投资", "教育科技项目，寻求五十万投资"},
        };
        for (String[] s : seed) {
            Demand demand = newDemand();
            demand.setTitle(s[1]);
            demand.setResourcex(s[2]);
            add(demand, Integer.parseInt(s[0]));
        }
        addMove(2, 3, "寻求客户", "demand", "新茶已经到货，欢迎品尝", "");
        addMove(3, 5, "新进展", "resource", "完成了一个新的品牌设计案例", "");
    }

    public static void register(Map<String, Route> routes, Store store) {
        DemandRoutes part = new DemandRoutes(store);
        store.demands = part;
        part.route(routes, "adddemand", part::addDemand);
        part.route(routes, "deldemand", part::deleteDemand);
        part.route(routes, "getdemand", part::getDemand);
        part.route(routes, "setdemandattr", part::setDemandAttr);
        part.route(routes, "getmydemand", part::getMyDemand);
        part.route(routes, "addvote", part::addVote);
        part.route(routes, "addmove", part::addMove);
        part.route(routes, "deletemove", part::deleteMove);
        part.route(routes, "getmove", part::getMove);
        part.route(routes, "getmymoves", part::getMyMoves);
        part.route(routes, "getsubjects", part::getSubjects);
        part.route(routes, "nexts", part::nexts);
        part.route(routes, "next", part::next);
        part.route(routes, "get", part::getChance);
        part.route(routes, "apply", part::apply);
        part.route(routes, "quit", part::quit);
        part.route(routes, "report", part::report);
        part.route(routes, "cancelquit", part::cancelQuit);
        part.route(routes, "getcommentcontent", part::getCommentContent);
        part.route(routes, "refer", part::refer);
        part.route(routes, "mark", part::mark);
        part.route(routes, "consult", part::consult);
        part.route(routes, "view", part::view);
        part.route(routes, "dig", part::dig);
        part.route(routes, "getmymark", part::getMyMark);
        part.route(routes, "getmyinterest", part::getMyInterest);
    }

    /** Registers a route that runs one call at a time on this part's data. */
    private void route(Map<String, Route> routes, String path, Route route) {
        routes.put(path, form -> {
            synchronized (this) {
                return route.handle(form);
            }
        });
    }

    /** The title of a demand, or null when there is none with that id. */
    public synchronized String demandTitle(int id) {
        Item item = items.get(id);
        return item == null ? null : item.demand.getTitle();
    }

    /** The user id that owns a demand, or 0. */
    public synchronized int demandOwner(int id) {
        Item item = items.get(id);
        return item == null ? 0 : item.owner;
    }

    /** How many moves a user posted and how many demands the user marked, for the profile's counts. */
    public synchronized int[] counts(int userId) {
        int moves = 0;
        int marked = 0;
        for (Post post : posts.values()) {
            moves += post.author == userId ? 1 : 0;
        }
        for (Item item : items.values()) {
            marked += item.markedBy.contains(userId) ? 1 : 0;
        }
        return new int[]{moves, marked};
    }

    /** The chances (other users' public demands) whose title or text holds the keyword, for search. */
    public synchronized List<com.garvirel.core.model.SearchItem> findChances(int userId, String keyword) {
        List<com.garvirel.core.model.SearchItem> found = new ArrayList<>();
        for (Item item : items.values()) {
            Demand demand = item.demand;
            if (isChance(item, userId) && (text(demand.getTitle()).contains(keyword) || text(demand.getResourcex()).contains(keyword))) {
                com.garvirel.core.model.SearchItem row = new com.garvirel.core.model.SearchItem();
                row.setId(demand.getId());
                row.setTitle(demand.getTitle());
                row.setDescription(demand.getResourcex());
                row.setSnailview(image(demand));
                found.add(row);
            }
        }
        return found;
    }

    /** The moves posted by any of the given users, as the viewer sees them (an org's page shows its members' moves). */
    public synchronized List<InterestSummary> movesBy(Set<Integer> authors, int viewerId) {
        List<InterestSummary> moves = new ArrayList<>();
        for (Post post : posts.values()) {
            if (authors.contains(post.author)) {
                moves.add(interest(post, viewerId));
            }
        }
        return moves;
    }

    /** The users who dug a comment. */
    public synchronized Set<Integer> diggers(int commentId) {
        return new HashSet<>(digs.getOrDefault(commentId, Collections.emptySet()));
    }

    /** Whether a user has applied for a demand (and not quit it since). */
    public synchronized boolean hasApplied(int userId, int demandId) {
        Item item = items.get(demandId);
        return item != null && item.applied.containsKey(userId);
    }

    /** Whether a user has quit the pair pid/mid and not taken it back. */
    public synchronized boolean hasQuit(int userId, int pid, int mid) {
        return quits.contains(userId + ":" + pid + ":" + mid);
    }

    /** Records the hidden text of a paid comment, which getcommentcontent then answers. */
    public synchronized void putCommentText(int commentId, String text) {
        commentTexts.put(commentId, text);
    }

    // ---- demands ----

    private Object addDemand(Form form) {
        Store.Account caller = store.caller(form);
        Demand demand = newDemand();
        for (String attr : Arrays.asList("member_id", "how", "type", "types", "title", "resourcex", "main_image",
                "image", "requirement", "include", "relation", "access_right", "intention_fee", "commentable",
                "refer_fee", "enduse", "specification", "processing", "value", "quantity")) {
            if (form.has(attr)) {
                set(demand, attr, form.str(attr), null);
            }
        }
        add(demand, caller.id);
        return Server.done(String.valueOf(demand.getId()));
    }

    private Object deleteDemand(Form form) {
        Store.Account caller = store.caller(form);
        Item item = owned(caller, form.num("id", 0));
        items.remove(item.demand.getId());
        posts.values().removeIf(post -> post.move.getDemand_id() == item.demand.getId());
        if (caller.profile.getDemand_id() == item.demand.getId()) {
            Item first = firstOf(caller.id, false);
            caller.profile.setDemand_id(first == null ? 0 : first.demand.getId());
            caller.profile.setDemand_title(first == null ? "" : first.demand.getTitle());
        }
        return Server.done("已经删除");
    }

    private Object getDemand(Form form) {
        store.caller(form);
        GetDemandResponse reply = new GetDemandResponse();
        reply.setContent(item(form.num("id", 0)).demand);
        return Server.done(reply);
    }

    private Object setDemandAttr(Form form) {
        Store.Account caller = store.caller(form);
        Item item = owned(caller, form.num("id", 0));
        set(item.demand, form.str("attr"), form.str("content"), form.str("act"));
        if (caller.profile.getDemand_id() == item.demand.getId()) {
            caller.profile.setDemand_title(item.demand.getTitle());
        }
        return Server.done("已经修改");
    }

    private Object getMyDemand(Form form) {
        Store.Account caller = store.caller(form);
        boolean all = "true".equals(form.str("all"));
        List<DemandSummary> list = new ArrayList<>();
        for (Item item : items.values()) {
            if (item.owner == caller.id && (all || isPublic(item))) {
                DemandSummary summary = new DemandSummary();
                summary.setId(item.demand.getId());
                summary.setTitle(item.demand.getTitle());
                list.add(summary);
            }
        }
        GetMyDemandResponse reply = new GetMyDemandResponse();
        reply.setContent(list);
        return Server.done(reply);
    }

    private Demand newDemand() {
        Demand demand = new Demand();
        demand.setId(nextDemand++);
        demand.setAccess_right("public");
        demand.setCommentable(1);
        demand.setValue(0);
        demand.setQuantity(0);
        demand.setHow("");
        demand.setName_caption("名称");
        demand.setDescription_caption("描述");
        demand.setType_caption("类型");
        demand.setEnduse_caption("用途");
        demand.setSpecification_caption("规格");
        demand.setDurable_caption("耐用性");
        demand.setProcessing_caption("加工");
        demand.setRelation_caption("合作方式");
        demand.setInclude_caption("包含");
        demand.setRequirement_caption("要求");
        demand.setIntention_fee_caption("意向金");
        demand.setRefer_fee_caption("推荐费");
        demand.setValue_caption("价值");
        demand.setQuantity_caption("数量");
        return demand;
    }

    private void add(Demand demand, int owner) {
        demand.setDisplayTitle(demand.getTitle());
        items.put(demand.getId(), new Item(demand, owner));
        User profile = store.account(owner).profile;
        if (profile.getDemand_id() == 0) {
            profile.setDemand_id(demand.getId());
            profile.setDemand_title(demand.getTitle());
        }
    }

    /** Sets one attribute from its text; act "add" appends to the media instead of replacing them. */
    private void set(Demand demand, String attr, String content, String act) {
        switch (attr) {
            case "title":
                demand.setTitle(content);
                demand.setDisplayTitle(content);
                break;
            case "resourcex": demand.setResourcex(content); break;
            case "how": demand.setHow(content); break;
            case "main_image": demand.setMain_image(content); break;
            case "image":
                if (!"add".equals(act)) {
                    demand.getMedias().clear();
                }
                for (String id : split(content)) {
                    demand.getMedias().add(media(id));
                }
                break;
            case "requirement": demand.setRequirement(content); break;
            case "enduse": demand.setEnduse(content); break;
            case "specification": demand.setSpecification(content); break;
            case "processing": demand.setProcessing(content); break;
            case "durable": demand.setDurable(content); break;
            case "access_right": demand.setAccess_right(content.isEmpty() ? "public" : content); break;
            case "type": demand.setType_list(keyValues(content)); break;
            case "types": demand.setTypes_list(keyValues(content)); break;
            case "include": demand.setInclude(keyValues(content)); break;
            case "relation": demand.setRelation(keyValues(content)); break;
            case "member_id": demand.setMember_id(number(content)); break;
            case "commentable": demand.setCommentable(number(content)); break;
            case "value": demand.setValue(number(content)); break;
            case "quantity": demand.setQuantity(number(content)); break;
            case "intention_fee": demand.setIntention_fee(fee(content)); break;
            case "refer_fee": demand.setRefer_fee(fee(content)); break;
            default:
                throw new Failure("unknown attribute: " + attr);
        }
    }

    // ---- chances ----

    private Object nexts(Form form) {
        int userId = form.num("userid", 0);
        List<ChanceSummary> list = new ArrayList<>();
        for (Item item : items.values()) {
            if (isChance(item, userId)) {
                list.add(summary(item, userId));
            }
        }
        GetNextChancesResponse reply = new GetNextChancesResponse();
        reply.setContent(list);
        return Server.done(reply);
    }

    /** The first chance after pid (0 or none: from the start). */
    private Object next(Form form) {
        int userId = form.num("userid", 0);
        int after = form.num("pid", 0);
        GetNextChanceSumaryResponse reply = new GetNextChanceSumaryResponse();
        for (Item item : items.values()) {
            if (item.demand.getId() > after && isChance(item, userId)) {
                reply.setContent(summary(item, userId));
                reply.setType("");
                return Server.done(reply);
            }
        }
        reply.setSuccess(false);
        reply.setMessage("暂时没有更多机会了");
        reply.setType("info");
        reply.setCondition("");
        return reply;
    }

    /** One chance by bid, or by pid when bid is 0 (sent in the query string). */
    private Object getChance(Form form) {
        int userId = form.num("userid", 0);
        int id = form.num("bid", 0) > 0 ? form.num("bid", 0) : form.num("pid", 0);
        Item item = items.get(id);
        if (item == null || !isChance(item, userId)) {
            String why = item == null ? "没有这个机会" : "这是您自己的事业";
            throw new Failure(why, why);
        }
        Demand demand = item.demand;
        Chance chance = new Chance();
        chance.setId(demand.getId());
        chance.setPid(demand.getId());
        chance.setMid(demand.getMember_id());
        chance.setStatus(item.applied.containsKey(userId) ? "apply" : "");
        chance.setObject_status(appliedToMe(item, userId) ? "apply" : "");
        chance.setTitle(demand.getTitle());
        chance.setResourcex(demand.getResourcex());
        chance.setManager(manager(item.owner));
        chance.setMarked(item.markedBy.contains(userId));
        chance.setApply_text(item.applied.size() + "人想合作");
        chance.setImage(image(demand));
        List<List<String>> attribs = new ArrayList<>();
        attrib(attribs, demand.getType_caption(), names(demand.getType_list()));
        attrib(attribs, demand.getDescription_caption(), demand.getResourcex());
        attrib(attribs, demand.getRequirement_caption(), demand.getRequirement());
        attrib(attribs, demand.getInclude_caption(), names(demand.getInclude()));
        attrib(attribs, demand.getEnduse_caption(), demand.getEnduse());
        attrib(attribs, demand.getSpecification_caption(), demand.getSpecification());
        attrib(attribs, demand.getProcessing_caption(), demand.getProcessing());
        attrib(attribs, demand.getDurable_caption(), demand.getDurable());
        attrib(attribs, demand.getIntention_fee_caption(), demand.getIntention_fee() > 0 ? demand.getIntention_fee() + "" : "");
        attrib(attribs, "浏览", item.views + "次");
        chance.setAttribs(attribs);
        List<HashMap<String, String>> relations = new ArrayList<>();
        if (!demand.getRelation().isEmpty()) {
            HashMap<String, String> relation = new HashMap<>();
            relation.put(demand.getRelation_caption(), names(demand.getRelation()));
            relations.add(relation);
        }
        chance.setRelations(relations);
        List<String> pics = new ArrayList<>();
        for (MediaSummary media : demand.getMedias()) {
            pics.add(media.getUrl());
        }
        chance.setPics(pics);
        Map<String, String> org = new HashMap<>();
        org.put("id", "0");
        chance.setOrg(org);
        List<InterestSummary> moves = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.move.getDemand_id() == demand.getId()) {
                moves.add(interest(post, userId));
            }
        }
        chance.setMoves(moves);
        chance.setMoves_summary(moves.isEmpty() ? "" : "动态（" + moves.size() + "）");
        chance.setAgreements(new ArrayList<>());
        chance.setAgreements_summary("");
        GetNextChanceResponse reply = new GetNextChanceResponse();
        reply.setContent(chance);
        return Server.done(reply);
    }

    /** Applies for a chance (bid or pid) or for a person's first demand, with one of the caller's. */
    private Object apply(Form form) {
        Store.Account caller = store.caller(form);
        int target = form.num("bid", 0) > 0 ? form.num("bid", 0) : form.num("pid", 0);
        Item item = items.get(target);
        if (target == 0) {
            item = firstOf(form.num("relation_user_id", 0), true);
        }
        if (item == null) {
            throw new Failure("没有这个机会");
        }
        if (item.owner == caller.id) {
            throw new Failure("不能申请自己的事业");
        }
        if (item.applied.containsKey(caller.id)) {
            throw new Failure("已经申请过了");
        }
        Item with = form.num("demandid", 0) > 0 ? owned(caller, form.num("demandid", 0)) : firstOf(caller.id, false);
        if (with == null) {
            throw new Failure("请先说明您的事业", "demand");
        }
        item.applied.put(caller.id, with.demand.getId());
        ApplyResponse reply = new ApplyResponse();
        reply.setMessage("已经传达了意向");
        return Server.done(reply);
    }

    /** Quits the pair pid/mid (withdrawing an apply for demand pid). */
    private Object quit(Form form) {
        Store.Account caller = store.caller(form);
        int pid = form.num("pid", 0);
        Item item = items.get(pid);
        if (item != null) {
            item.applied.remove(caller.id);
        }
        quits.add(caller.id + ":" + pid + ":" + form.num("mid", 0));
        return Server.done("已经退出合作");
    }

    /** Files a report on chance id (pair pid/mid) with its content. */
    private Object report(Form form) {
        Store.Account caller = store.caller(form);
        reports.add(new String[]{String.valueOf(caller.id), form.str("id"), form.str("pid"), form.str("mid"), form.str("content")});
        return Server.done("已经举报，我们会尽快处理");
    }

    private Object cancelQuit(Form form) {
        Store.Account caller = store.caller(form);
        if (!quits.remove(caller.id + ":" + form.num("pid", 0) + ":" + form.num("mid", 0))) {
            throw new Failure("没有退出过这个合作");
        }
        return Server.done("已经恢复合作");
    }

    private Object mark(Form form) {
        Store.Account caller = store.caller(form);
        Item item = item(form.num("id", 0) > 0 ? form.num("id", 0) : form.num("bid", 0));
        if ("true".equals(form.str("status"))) {
            item.markedBy.add(caller.id);
            return Server.done("已经关注");
        }
        item.markedBy.remove(caller.id);
        return Server.done("已经取消关注");
    }

    private Object consult(Form form) {
        store.caller(form);
        Item item = items.get(form.num("id", 0) > 0 ? form.num("id", 0) : form.num("bid", 0));
        if (item != null) {
            item.consults++;
        }
        return Server.done("已经通知对方，请等待回复");
    }

    private Object view(Form form) {
        Item item = items.get(form.num("pid", 0));
        if (item != null) {
            item.views++;
        }
        return Server.done("");
    }

    private Object refer(Form form) {
        Store.Account caller = store.caller(form);
        Item item = item(form.num("bid", 0));
        item.refers++;
        referrals.add(new int[]{caller.id, item.demand.getId(), form.num("relation_demand_id", 0)});
        return Server.done("已经推荐");
    }

    private Object dig(Form form) {
        Store.Account caller = store.caller(form);
        digs.computeIfAbsent(form.num("id", 0), k -> new HashSet<>()).add(caller.id);
        return Server.done("");
    }

    private Object getCommentContent(Form form) {
        store.caller(form);
        String text = commentTexts.get(form.num("id", 0));
        if (text == null) {
            throw new Failure("没有这条评论");
        }
        return Server.done(text);
    }

    /** content "iapply": demands the caller applied for; "applyme": applicants' demands; else marks. */
    private Object getMyMark(Form form) {
        Store.Account caller = store.caller(form);
        String content = form.str("content");
        List<MarkSummary> list = new ArrayList<>();
        for (Item item : items.values()) {
            if ("iapply".equals(content) && item.applied.containsKey(caller.id)) {
                list.add(mark(item.demand.getId(), item.demand.getTitle(), name(item.owner)));
            } else if ("applyme".equals(content) && item.owner == caller.id) {
                for (Map.Entry<Integer, Integer> apply : item.applied.entrySet()) {
                    list.add(mark(apply.getValue(), demandTitle(apply.getValue()), name(apply.getKey()) + " → " + item.demand.getTitle()));
                }
            } else if (!"iapply".equals(content) && !"applyme".equals(content) && item.markedBy.contains(caller.id)) {
                list.add(mark(item.demand.getId(), item.demand.getTitle(), name(item.owner)));
            }
        }
        GetMyMarkResponse reply = new GetMyMarkResponse();
        reply.setContent(list);
        return Server.done(reply);
    }

    /** Moves by others on other users' demands, newest first, PAGE at a time from offset num. */
    private Object getMyInterest(Form form) {
        Store.Account caller = store.caller(form);
        List<InterestSummary> all = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.author != caller.id && demandOwner(post.move.getDemand_id()) != caller.id) {
                all.add(interest(post, caller.id));
            }
        }
        Collections.reverse(all);
        int from = Math.min(Math.max(form.num("num", 0), 0), all.size());
        GetMyInterestResponse reply = new GetMyInterestResponse();
        reply.setContent(new ArrayList<>(all.subList(from, Math.min(from + PAGE, all.size()))));
        return Server.done(reply);
    }

    // ---- moves ----

    private Object addMove(Form form) {
        Store.Account caller = store.caller(form);
        Item item = owned(caller, form.num("demand_id", 0));
        addMove(caller.id, item.demand.getId(), form.str("subject"), form.str("category"), form.str("description"), form.str("image"));
        return Server.done("已经发布");
    }

    private void addMove(int author, int demandId, String subject, String category, String description, String image) {
        Move move = new Move();
        move.setId(nextMove++);
        move.setDemand_id(demandId);
        move.setDemand_title(demandTitle(demandId));
        move.setCategory(category);
        move.setDescription(description);
        move.setSubject(split(subject));
        for (String id : split(image)) {
            move.getMedias().add(media(id));
        }
        posts.put(move.getId(), new Post(move, author));
    }

    private Object deleteMove(Form form) {
        Store.Account caller = store.caller(form);
        Post post = posts.get(form.num("id", 0));
        if (post == null || post.author != caller.id) {
            throw new Failure("没有这条动态");
        }
        posts.remove(post.move.getId());
        return Server.done("已经删除");
    }

    private Object getMove(Form form) {
        store.caller(form);
        Post post = posts.get(form.num("id", 0));
        if (post == null) {
            throw new Failure("没有这条动态");
        }
        GetMoveResponse reply = new GetMoveResponse();
        reply.setContent(post.move);
        return Server.done(reply);
    }

    private Object getMyMoves(Form form) {
        Store.Account caller = store.caller(form);
        List<MarkSummary> list = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.author == caller.id) {
                list.add(mark(post.move.getId(), post.move.getDemand_title(), post.move.getDescription()));
            }
        }
        GetMyMarkResponse reply = new GetMyMarkResponse();
        reply.setContent(list);
        return Server.done(reply);
    }

    /** Votes a move up or down, once per user. */
    private Object addVote(Form form) {
        Store.Account caller = store.caller(form);
        Post post = posts.get(form.num("id", 0));
        if (post == null) {
            throw new Failure("没有这条动态");
        }
        if (post.up.contains(caller.id) || post.down.contains(caller.id)) {
            throw new Failure("已经投过票了");
        }
        ("down".equals(form.str("act")) ? post.down : post.up).add(caller.id);
        return Server.done("");
    }

    private Object getSubjects(Form form) {
        String category = form.str("category");
        List<String> names = "demand".equals(category) ? Arrays.asList("寻求资金", "寻求合作伙伴", "寻求客户", "寻求技术")
                : "resource".equals(category) ? Arrays.asList("提供资金", "提供技术", "提供渠道", "提供场地")
                : Arrays.asList("新进展", "招聘", "活动");
        List<MyTag> tags = new ArrayList<>();
        for (String name : names) {
            MyTag tag = new MyTag();
            tag.setId(name);
            tag.setSubject(name);
            tags.add(tag);
        }
        GetSubjectsResponse reply = new GetSubjectsResponse();
        reply.setContent(tags);
        return Server.done(reply);
    }

    // ---- helpers ----

    private Item item(int id) {
        Item item = items.get(id);
        if (item == null) {
            throw new Failure("没有这个事业");
        }
        return item;
    }

    private Item owned(Store.Account caller, int id) {
        Item item = item(id);
        if (item.owner != caller.id) {
            throw new Failure("这不是您的事业");
        }
        return item;
    }

    /** A user's first demand (only a public one when asked), or null. */
    private Item firstOf(int userId, boolean publicOnly) {
        for (Item item : items.values()) {
            if (item.owner == userId && (!publicOnly || isPublic(item))) {
                return item;
            }
        }
        return null;
    }

    private static boolean isPublic(Item item) {
        return !"private".equals(item.demand.getAccess_right());
    }

    private static boolean isChance(Item item, int userId) {
        return item.owner != userId && isPublic(item);
    }

    /** Whether the owner of item applied for one of the user's demands. */
    private boolean appliedToMe(Item item, int userId) {
        for (Item mine : items.values()) {
            if (mine.owner == userId && mine.applied.containsKey(item.owner)) {
                return true;
            }
        }
        return false;
    }

    private ChanceSummary summary(Item item, int userId) {
        Demand demand = item.demand;
        ChanceSummary summary = new ChanceSummary();
        summary.setId(demand.getId());
        summary.setPid(demand.getId());
        summary.setTitle(demand.getTitle());
        summary.setDescription(demand.getResourcex());
        summary.setImage(image(demand));
        summary.setVideo("");
        for (MediaSummary media : demand.getMedias()) {
            if (media.getUrl().endsWith(".mp4")) {
                summary.setVideo(media.getUrl());
                break;
            }
        }
        Store.Account owner = store.account(item.owner);
        Manager manager = new Manager();
        manager.setId(String.valueOf(owner.id));
        manager.setDisplayname(text(owner.profile.getDisplayname()));
        manager.setRole(text(owner.profile.getTitle()));
        manager.setLocation(text(owner.profile.getLocation()));
        manager.setSnailview(owner.profile.getSnailview());
        summary.setManager(manager);
        summary.setMarked(item.markedBy.contains(userId));
        summary.setObject_status(appliedToMe(item, userId) ? "apply" : "");
        Item mine = firstOf(userId, false);
        summary.setDemand_id(mine == null ? 0 : mine.demand.getId());
        summary.setDemand_title(mine == null ? "" : mine.demand.getTitle());
        summary.setStatus_text(item.applied.containsKey(userId) ? "已申请合作" : "");
        summary.setSocial(item.markedBy.size() + "人关注 · " + item.views + "次浏览");
        summary.setIgnore_text("");
        summary.setApply_text("");
        summary.setMessage("");
        summary.setMatchness("");
        summary.setValue(demand.getValue() != null && demand.getValue() > 0 ? "价值" + demand.getValue() : "");
        return summary;
    }

    private PersonAttr manager(int userId) {
        User profile = store.account(userId).profile;
        PersonAttr manager = new PersonAttr();
        manager.setId(String.valueOf(userId));
        manager.setDisplayname(text(profile.getDisplayname()));
        manager.setRole(text(profile.getTitle()));
        manager.setLocation(text(profile.getLocation()));
        manager.setIntro(text(profile.getSummary()));
        manager.setVerify(text(profile.getVerify()));
        manager.setSnailview(profile.getSnailview());
        manager.setAttribs(new ArrayList<>());
        return manager;
    }

    private InterestSummary interest(Post post, int viewerId) {
        Store.Account author = store.account(post.author);
        InterestSummary interest = new InterestSummary();
        interest.setId(post.move.getId());
        interest.setUser_id(post.author);
        interest.setDisplayname(author == null ? "" : text(author.profile.getDisplayname()));
        interest.setSnailview(author == null ? null : author.profile.getSnailview());
        interest.setTitle(text(post.move.getDemand_title()));
        interest.setDescription(post.move.getDescription());
        interest.setCreated(post.created);
        interest.setSubject(post.move.getSubject());
        interest.setMedias(post.move.getMedias());
        interest.setPositive(post.up.size());
        interest.setNegative(post.down.size());
        interest.setVoted(post.up.contains(viewerId) || post.down.contains(viewerId));
        interest.setRelation_type("demand");
        interest.setRelation_id(post.move.getDemand_id());
        return interest;
    }

    private static MarkSummary mark(int id, String title, String description) {
        MarkSummary mark = new MarkSummary();
        mark.setId(id);
        mark.setTitle(title);
        mark.setDescription(description);
        return mark;
    }

    private String name(int userId) {
        Store.Account account = store.account(userId);
        return account == null ? "" : text(account.profile.getDisplayname());
    }

    /** The main image, else the first picture, as an address; null when there is none. */
    private static String image(Demand demand) {
        if (demand.getMain_image() != null && !demand.getMain_image().isEmpty()) {
            return media(demand.getMain_image()).getUrl();
        }
        for (MediaSummary media : demand.getMedias()) {
            if (!media.getUrl().endsWith(".mp4")) {
                return media.getUrl();
            }
        }
        return null;
    }

    /** A media id ("aliyun" + object key) with the address of its object. */
    private static MediaSummary media(String id) {
        String key = id.startsWith("aliyun") ? id.substring("aliyun".length()) : id;
        boolean video = key.endsWith(".mp4");
        MediaSummary media = new MediaSummary();
        media.setId(id);
        media.setUrl(key.startsWith("http") ? key : mediaBase + (video ? "woyaooovideo/" : "woyaooo1/") + key);
        media.setSnailview(video ? null : media.getUrl());
        return media;
    }

    private static void attrib(List<List<String>> attribs, String label, String value) {
        if (value != null && !value.isEmpty()) {
            attribs.add(Arrays.asList(label, value));
        }
    }

    /** Entries from their numbers joined with ","; the number stands for the name too. */
    private static List<KeyValue> keyValues(String nos) {
        List<KeyValue> list = new ArrayList<>();
        for (String no : split(nos)) {
            KeyValue kv = new KeyValue();
            kv.setNo(no);
            kv.setName(no);
            list.add(kv);
        }
        return list;
    }

    private static String names(List<KeyValue> list) {
        StringBuilder names = new StringBuilder();
        for (KeyValue kv : list) {
            names.append(names.length() > 0 ? "," : "").append(kv.getName());
        }
        return names.toString();
    }

    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        for (String part : text == null ? new String[0] : text.split(",")) {
            if (!part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return parts;
    }

    private static int number(String text) {
        return (int) fee(text);
    }

    private static float fee(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
