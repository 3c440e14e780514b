/*
 * Stand-in server, part of stubs/: the endpoints of the pickers' trees: areas, business
 * categories, hows (ways of cooperating), demand types, categories and occupations, each a small
 * tree seeded in memory. A getchild* call gets the children of a parent, named by code or by name
 * (the Filter* screens send names), a blank parent meaning the top level and an unknown one an
 * empty list. Areas and business categories are written as the plain maps that
 * AreaArrayDeserializer and BusinessCategoryDeserializer read, since those keys differ from the
 * models' getters.
 */
package com.garvirel.server;

import com.garvirel.core.model.Category;
import com.garvirel.core.model.GetChildCategoryResponse;
import com.garvirel.core.model.GetChildHowResponse;
import com.garvirel.core.model.GetChildOccupationResponse;
import com.garvirel.core.model.GetChildTypeResponse;
import com.garvirel.core.model.How;
import com.garvirel.core.model.KeyValue;
import com.garvirel.core.model.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TreeRoutes {

    /** One node of a tree: its code, name and the code of its parent ("" at the top level). */
    static class Node {
        final String no;
        final String name;
        final String parent;

        Node(String no, String name, String parent) {
            this.no = no;
            this.name = name;
            this.parent = parent;
        }
    }

    private final Store store;
    private final List<Node> areas = new ArrayList<>();
    private final List<Node> business = new ArrayList<>();
    private final List<Node> hows = new ArrayList<>();
    private final List<Node> types = new ArrayList<>();
    private final List<Node> categories = new ArrayList<>();
    private final List<Node> occupations = new ArrayList<>();
    /** The hows that fit each top-level demand type. */
    private final Map<String, List<String>> typeHows = new HashMap<>();

    TreeRoutes(Store store) {
        this.store = store;
        seed(areas, "", "1:中国");
        seed(areas, "1", "11:广东省", "12:浙江省", "13:江苏省");
        seed(areas, "11", "1101:广州市", "1102:深圳市", "1103:东莞市");
        seed(areas, "12", "1201:杭州市", "1202:宁波市");
        seed(areas, "13", "1301:南京市", "1302:苏州市");
        seed(business, "", "10:信息技术", "20:制造业", "30:商贸");
        seed(business, "10", "1001:软件开发", "1002:互联网服务", "1003:电子商务");
        seed(business, "20", "2001:机械设备", "2002:电子元件");
        seed(business, "30", "3001:进出口贸易", "3002:批发零售");
        seed(hows, "", "10:采购", "20:代理", "30:投资", "40:技术合作");
        seed(hows, "10", "1001:原料采购", "1002:设备采购");
        seed(hows, "20", "2001:区域代理", "2002:独家代理");
        seed(hows, "30", "3001:股权投资", "3002:合资经营");
        seed(types, "", "1:供应", "2:需求", "3:合作");
        seed(types, "1", "101:产品供应", "102:服务供应");
        seed(types, "2", "201:产品需求", "202:服务需求");
        seed(types, "3", "301:项目合作", "302:渠道合作");
        typeHows.put("1", Arrays.asList("2001", "2002", "3002"));
        typeHows.put("2", Arrays.asList("1001", "1002", "40"));
        typeHows.put("3", Arrays.asList("3001", "3002", "40"));
        seed(categories, "", "1:产品", "2:行业", "3:活动");
        seed(categories, "1", "101:新品发布", "102:产品升级");
        seed(categories, "2", "201:行业动态", "202:政策法规");
        seed(categories, "3", "301:展会", "302:培训");
        seed(occupations, "", "1:管理", "2:技术", "3:销售");
        seed(occupations, "1", "101:总经理", "102:部门经理");
        seed(occupations, "2", "201:工程师", "202:技术员");
        seed(occupations, "3", "301:销售经理", "302:销售代表");
    }

    public static void register(Map<String, Route> routes, Store store) {
        TreeRoutes part = new TreeRoutes(store);
        store.trees = part;
        routes.put("getchildlocation", part::getChildLocation);
        routes.put("getchildbusiness", form -> part.businessReply("categoryList",
                children(part.business, form.str("buz"))));
        routes.put("searchbusiness", form -> part.businessReply("categoryList",
                search(part.business, form.str("keyword"))));
        routes.put("getbusiness", part::getBusiness);
        routes.put("getpossiblebusiness", part::getPossibleBusiness);
        routes.put("gettypehow", part::getTypeHow);
        routes.put("getchildhow", part::getChildHow);
        routes.put("searchhow", form -> part.howReply(search(part.hows, form.str("keyword"))));
        routes.put("getchildcategory", part::getChildCategory);
        routes.put("getchildtype", part::getChildType);
        routes.put("getchildoccupation", part::getChildOccupation);
    }

    /** Adds nodes given as "code:name" under one parent. */
    private static void seed(List<Node> tree, String parent, String... items) {
        for (String item : items) {
            int colon = item.indexOf(':');
            tree.add(new Node(item.substring(0, colon), item.substring(colon + 1), parent));
        }
    }

    private static Node find(List<Node> tree, String key) {
        for (Node node : tree) {
            if (node.no.equals(key) || node.name.equals(key)) {
                return node;
            }
        }
        return null;
    }

    /** The children of the node with this code or name; the top level for a blank key. */
    private static List<Node> children(List<Node> tree, String key) {
        List<Node> found = new ArrayList<>();
        Node parent = key.trim().isEmpty() ? null : find(tree, key.trim());
        if (parent == null && !key.trim().isEmpty()) {
            return found;
        }
        String no = parent == null ? "" : parent.no;
        for (Node node : tree) {
            if (node.parent.equals(no)) {
                found.add(node);
            }
        }
        return found;
    }

    private static int count(List<Node> tree, Node parent) {
        int n = 0;
        for (Node node : tree) {
            if (node.parent.equals(parent.no)) {
                n++;
            }
        }
        return n;
    }

    private static List<Node> search(List<Node> tree, String keyword) {
        List<Node> found = new ArrayList<>();
        for (Node node : tree) {
            if (node.name.contains(keyword.trim())) {
                found.add(node);
            }
        }
        return found;
    }

    /** A successful reply with the list under its key, for the deserializer-read replies. */
    private static Map<String, Object> reply(String key, Object list) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("success", true);
        reply.put("message", "");
        reply.put(key, list);
        return reply;
    }

    private Object getChildLocation(Form form) {
        List<Map<String, Object>> content = new ArrayList<>();
        for (Node node : children(areas, form.str("location"))) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("no", Integer.parseInt(node.no));
            item.put("areaname", node.name);
            item.put("description", "");
            item.put("childs", count(areas, node));
            content.add(item);
        }
        return reply("content", content);
    }

    private Object businessReply(String key, List<Node> nodes) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Node node : nodes) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("no", node.no);
            item.put("name", node.name);
            item.put("description", "");
            item.put("top", node.parent);
            item.put("image", "");
            item.put("value", count(business, node));
            item.put("childs", count(business, node));
            list.add(item);
        }
        return reply(key, list);
    }

    /** The business categories whose codes buz lists, comma-separated. */
    private Object getBusiness(Form form) {
        List<Node> found = new ArrayList<>();
        for (String no : form.str("buz").split(",")) {
            Node node = find(business, no.trim());
            if (node != null) {
                found.add(node);
            }
        }
        return businessReply("content", found);
    }

    /** A few business categories to suggest to the caller: the first of each top-level one. */
    private Object getPossibleBusiness(Form form) {
        List<Node> found = new ArrayList<>();
        for (Node top : children(business, "")) {
            found.add(children(business, top.no).get(0));
        }
        return businessReply("content", found);
    }

    private GetChildHowResponse howReply(List<Node> nodes) {
        ArrayList<How> list = new ArrayList<>();
        for (Node node : nodes) {
            How how = new How();
            how.setNo(node.no);
            how.setName(node.name);
            how.setDescription("");
            how.setImage("");
            how.setChilds(count(hows, node));
            how.setSelectable(how.getChilds() == 0);
            list.add(how);
        }
        GetChildHowResponse reply = new GetChildHowResponse();
        reply.setSuccess(true);
        reply.setHowList(list);
        return reply;
    }

    /** The hows that fit the given types (codes, comma-separated), each through its top type. */
    private Object getTypeHow(Form form) {
        List<Node> found = new ArrayList<>();
        for (String no : form.str("type").split(",")) {
            Node type = find(types, no.trim());
            if (type == null) {
                continue;
            }
            List<String> fit = typeHows.get(type.parent.isEmpty() ? type.no : type.parent);
            for (String how : fit) {
                if (!found.contains(find(hows, how))) {
                    found.add(find(hows, how));
                }
            }
        }
        return howReply(found);
    }

    /** The children of a how; "all" (ChancesFragmentSimple) gets every how. */
    private Object getChildHow(Form form) {
        return howReply("all".equals(form.str("how")) ? hows : children(hows, form.str("how")));
    }

    private Object getChildCategory(Form form) {
        ArrayList<Category> list = new ArrayList<>();
        for (Node node : children(categories, form.str("category"))) {
            Category category = new Category();
            category.setNo(node.no);
            category.setName(node.name);
            category.setDescription("");
            category.setImage("");
            category.setChilds(count(categories, node));
            category.setSelectable(category.getChilds() == 0);
            list.add(category);
        }
        GetChildCategoryResponse reply = new GetChildCategoryResponse();
        reply.setSuccess(true);
        reply.setCategoryList(list);
        return reply;
    }

    private Object getChildType(Form form) {
        ArrayList<Type> list = new ArrayList<>();
        for (Node node : children(types, form.str("type"))) {
            Type type = new Type();
            type.setNo(node.no);
            type.setName(node.name);
            type.setDescription("");
            type.setImage("");
            type.setChilds(count(types, node));
            type.setSelectable(type.getChilds() == 0);
            if (type.getChilds() == 0) {
                type.setExample("例如：" + node.name);
                type.setIntention_fee(10f);
                type.setRefer_fee(5f);
            }
            list.add(type);
        }
        GetChildTypeResponse reply = new GetChildTypeResponse();
        reply.setSuccess(true);
        reply.setTypeList(list);
        return reply;
    }

    private Object getChildOccupation(Form form) {
        List<KeyValue> list = new ArrayList<>();
        for (Node node : children(occupations, form.str("occupation"))) {
            KeyValue item = new KeyValue();
            item.setNo(node.no);
            item.setName(node.name);
            list.add(item);
        }
        GetChildOccupationResponse reply = new GetChildOccupationResponse();
        reply.setSuccess(true);
        reply.setContent(list);
        return reply;
    }
}
