// Stand-in for the backend's tenant service commands: bargain agents (3045 list, 3046 detail, 3047
// comments, 3054 apply), viewing services (3056), deposit guarantee (3052 apply, 3061 pay rent, 3062
// finish renting, 3065 deposit received), signing witness (3055) and the tenant types "1" to "5" of
// my services' details (3059; ServicesArea answers the landlord types).
package com.quavozo.landlord.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables (id field in brackets):
 * <ul>
 * <li>"bargain_agent" (bargainAgentId): the bargain agents the backend holds (three at start): name,
 * mobile, imgSrc, isGold, skill, age, experience, nativePlace, familiarBusiness, enounceTitle,
 * enounceContent, starsLevel. 3045 pages them, 3046 reads one; both give commentCount and, once the
 * agent has comments, starsLevel as their average. 3047 pages the agent's comments (TenantArea's
 * "bargain_agent_comment"), newest first.</li>
 * <li>"service_detail" (id, ServicesArea's table): one row per tenant service applied for, userId,
 * queryType ("1" deposit guarantee, "2" accompanied viewing, "3" remote viewing, "4" signing witness,
 * "5" bargain agent), createTime, demandId (or userName and mobile when applied for without a
 * demand), orderNo when it costs something, and the fields sent: a guarantee's lease terms, landlord,
 * guid of its photos and state ("0" on applying, "5" once the renting is finished, "8" once the
 * tenant confirmed the deposit came back); a viewing's quantity and useCnt; an agent's
 * bargainAgentId. 3059 lists the user's rows of the type whose order is paid (or that have none),
 * newest first, with houseInfo (the demand's house, or the latest house recommended for it),
 * recommendState (the demand's, "11" without one), agentInfo (the agent) and pictureList (the
 * photos of the guid); the viewings bought with a rent or buying request (TenantArea's demand rows
 * with serviceItems, itemType "3" accompanied, "2" remote) are listed with them once paid.</li>
 * <li>"order" (orderNo, HttpArea's): unpaid orders (state "0") of the viewings (itemType "2" remote
 * 100 and "3" accompanied 150 a time), the guarantee fee (15% of deposit × mortgage) and a rent
 * payment (the month's rent of the lease year × the months paid at a time).</li>
 * </ul>
 * A demand named in a request must be the user's (TenantArea's "demand"); applying for an agent
 * with one sets the demand's bargainAgentId. Statuses: -3045 no such agent (3046, 3054), -3052
 * missing lease fields or photos, -3054/-3055/-3056 no user, not the user's demand, no name and
 * mobile or no viewing bought; -3061/-3062/-3065 no guarantee of the demand in a state that allows it.
 */
public class TenantServicesArea implements BackendServer.Area {
    public static final String TABLE_BARGAIN_AGENT = "bargain_agent";

    public static final String TYPE_SECURITY = "1";
    public static final String TYPE_ACCOMPANY = "2";
    public static final String TYPE_REMOTE = "3";
    public static final String TYPE_SIGN = "4";
    public static final String TYPE_BARGAIN = "5";

    public static final String SECURITY_FINISHED = "5";
    public static final String SECURITY_CONFIRMED = "8";

    private static final String ITEM_REMOTE = "2";
    private static final String ITEM_ACCOMPANY = "3";

    /**
     * Price a time of the viewings by itemType, and the service type each one opens.
     */
    private static final Map<String, Integer> VIEWING_PRICES = new LinkedHashMap<>();
    private static final Map<String, String> VIEWING_TYPES = new LinkedHashMap<>();

    static {
        VIEWING_PRICES.put(ITEM_REMOTE, 100);
        VIEWING_PRICES.put(ITEM_ACCOMPANY, 150);
        VIEWING_TYPES.put(ITEM_REMOTE, TYPE_REMOTE);
        VIEWING_TYPES.put(ITEM_ACCOMPANY, TYPE_ACCOMPANY);
    }

    @Override
    public void register(final BackendServer server) {
        final Store store = server.store();
        String pictures = "http://" + server.getAddress() + "/stub/picture/";
        addAgent(store, pictures, "1", "王砍价", "13800000001", "1", "谈判细致，善于压价", "35", "8", "北京", "朝阳 望京", "5.0");
        addAgent(store, pictures, "2", "李议价", "13800000002", "0", "熟悉租赁合同条款", "30", "5", "河北", "海淀 中关村", "4.0");
        addAgent(store, pictures, "3", "张还价", "13800000003", "0", "为租客省下每一分钱", "28", "3", "天津", "东城 东直门", "4.5");

        // 3045 砍价师列表: start (page from 1), rows
        server.on(3045, call -> {
            List<JsonObject> agents = new ArrayList<>();
            List<JsonObject> rows = store.find(TABLE_BARGAIN_AGENT);
            for (int i = rows.size() - 1; i >= 0; i--) {
                agents.add(agentView(store, rows.get(i)));
            }
            return Store.page(agents, call.str("start"), call.str("rows"));
        });

        // 3046 砍价师详情: bargainAgentId
        server.on(3046, call -> agentView(store, agent(store, call.str("bargainAgentId"), -3045)));

        // 3047 砍价师评论: bargainAgentId, start, rows
        server.on(3047, call -> {
            List<JsonObject> comments = new ArrayList<>();
            for (JsonObject row : store.find(TenantArea.TABLE_AGENT_COMMENT, "bargainAgentId", call.str("bargainAgentId"))) {
                JsonObject comment = copy(store, row);
                comment.addProperty("barginAgentId", Store.str(row, "bargainAgentId"));
                comments.add(comment);
            }
            return isEmpty(call.str("bargainAgentId")) ? new ArrayList<JsonObject>()
                    : Store.page(comments, call.str("start"), call.str("rows"));
        });

        // 3054 申请砍价服务: userId, bargainAgentId, demandId or userName and mobile
        server.on(3054, call -> {
            JsonObject agent = agent(store, call.str("bargainAgentId"), -3045);
            JsonObject demand = demandOrContact(store, call, -3054);
            JsonObject service = newService(call, TYPE_BARGAIN);
            service.addProperty("bargainAgentId", Store.str(agent, "bargainAgentId"));
            if (demand != null) {
                synchronized (store) {
                    demand.addProperty("bargainAgentId", Store.str(agent, "bargainAgentId"));
                }
            }
            store.insert(ServicesArea.TABLE_SERVICE_DETAIL, "id", service);
            JsonObject result = new JsonObject();
            result.addProperty("result", "true");
            return result;
        });

        // 3056 看房服务: userId, demandId or userName and mobile, serviceItems (itemType, quantity)
        server.on(3056, call -> {
            demandOrContact(store, call, -3056);
            List<JsonObject> services = new ArrayList<>();
            int amount = 0;
            JsonElement items = call.body.get("serviceItems");
            if (items != null && items.isJsonArray()) {
                for (JsonElement element : items.getAsJsonArray()) {
                    String itemType = Store.str(element.getAsJsonObject(), "itemType");
                    int quantity = toInt(Store.str(element.getAsJsonObject(), "quantity"));
                    if (VIEWING_PRICES.containsKey(itemType) && quantity > 0) {
                        JsonObject service = newService(call, VIEWING_TYPES.get(itemType));
                        service.addProperty("quantity", String.valueOf(quantity));
                        service.addProperty("useCnt", "0");
                        services.add(service);
                        amount += quantity * VIEWING_PRICES.get(itemType);
                    }
                }
            }
            if (services.isEmpty()) {
                throw new BackendServer.Failure(-3056);
            }
            String orderNo = newOrder(store, call.str("userId"), amount, "看房服务");
            for (JsonObject service : services) {
                service.addProperty("orderNo", orderNo);
                store.insert(ServicesArea.TABLE_SERVICE_DETAIL, "id", service);
            }
            return orderResult(orderNo, call.str("demandId"));
        });

        // 3052 押金保障-完善资料: the lease, the landlord and the guid of the two photos
        server.on(3052, call -> {
            user(store, call, -3052);
            if (!isEmpty(call.str("demandId"))) {
                ownDemand(store, call, -3052);
            }
            for (String field : new String[]{"startDate", "endDate", "deposit", "firstYearRent", "landlord", "landlordMobile", "pay", "mortgage", "payDay"}) {
                if (isEmpty(call.str(field))) {
                    throw new BackendServer.Failure(-3052);
                }
            }
            if (store.find(HttpArea.TABLE_PICTURE, "guid", call.str("guid"), "pictureType", "HOUSEPROPERTY").isEmpty()
                    || store.find(HttpArea.TABLE_PICTURE, "guid", call.str("guid"), "pictureType", "PROPERTYDELIVERY").isEmpty()) {
                throw new BackendServer.Failure(-3052);
            }
            JsonObject service = call.fields();
            service.addProperty("queryType", TYPE_SECURITY);
            service.addProperty("createTime", now());
            service.addProperty("state", "0");
            if (isEmpty(call.str("rentPrice"))) {
                service.addProperty("rentPrice", call.str("firstYearRent"));
            }
            int fee = (int) (toInt(call.str("deposit")) * toInt(call.str("mortgage")) * 0.15);
            String orderNo = newOrder(store, call.str("userId"), fee, "押金保障服务费");
            service.addProperty("orderNo", orderNo);
            store.insert(ServicesArea.TABLE_SERVICE_DETAIL, "id", service);
            return orderResult(orderNo, call.str("demandId"));
        });

        // 3055 签约见证: userId, demandId or userName and mobile
        server.on(3055, call -> {
            demandOrContact(store, call, -3055);
            store.insert(ServicesArea.TABLE_SERVICE_DETAIL, "id", newService(call, TYPE_SIGN));
            return orderResult(null, call.str("demandId"));
        });

        // 3061 支付租金: userId, demandId of a guarantee waiting for its rent (state 2 or 4)
        server.on(3061, call -> {
            JsonObject security = security(store, call, -3061, "2", "4");
            String rent = Store.str(security, inSecondYear(Store.str(security, "startDate"))
                    && !isEmpty(Store.str(security, "secondYearRent")) ? "secondYearRent" : "firstYearRent");
            JsonObject order = new JsonObject();
            order.addProperty("orderNo", newOrder(store, call.str("userId"), toInt(rent) * toInt(Store.str(security, "pay")), "支付租金"));
            return order;
        });

        // 3062 租房结束: userId, demandId of a running guarantee (state 0 to 4)
        server.on(3062, call -> {
            JsonObject security = security(store, call, -3062, "0", "1", "2", "3", "4");
            synchronized (store) {
                security.addProperty("state", SECURITY_FINISHED);
            }
            JsonObject result = new JsonObject();
            result.addProperty("result", "true");
            return result;
        });

        // 3065 房客确认平台返押金: userId, demandId of a finished guarantee (state 5 to 7)
        server.on(3065, call -> {
            JsonObject security = security(store, call, -3065, "5", "6", "7");
            synchronized (store) {
                security.addProperty("state", SECURITY_CONFIRMED);
            }
            JsonObject result = new JsonObject();
            result.addProperty("result", "true");
            return result;
        });

        // 3059 我的服务详情, tenant types: userId, queryType "1" to "5"
        server.on(3059, call -> {
            String queryType = call.str("queryType");
            if (!Arrays.asList(TYPE_SECURITY, TYPE_ACCOMPANY, TYPE_REMOTE, TYPE_SIGN, TYPE_BARGAIN).contains(queryType)) {
                return BackendServer.PASS;
            }
            List<JsonObject> services = new ArrayList<>();
            if (isEmpty(call.str("userId"))) {
                return services;
            }
            for (JsonObject row : store.find(ServicesArea.TABLE_SERVICE_DETAIL, "userId", call.str("userId"), "queryType", queryType)) {
                if (paid(store, Store.str(row, "orderNo"))) {
                    services.add(serviceView(store, row));
                }
            }
            String itemType = TYPE_ACCOMPANY.equals(queryType) ? ITEM_ACCOMPANY : TYPE_REMOTE.equals(queryType) ? ITEM_REMOTE : null;
            if (itemType != null) {
                for (JsonObject demand : store.find(TenantArea.TABLE_DEMAND, "userId", call.str("userId"))) {
                    JsonElement items = demand.get("serviceItems");
                    if (items == null || !items.isJsonArray() || !paid(store, Store.str(demand, "orderNo"))) {
                        continue;
                    }
                    for (JsonElement item : items.getAsJsonArray()) {
                        if (itemType.equals(Store.str(item.getAsJsonObject(), "itemType"))) {
                            JsonObject viewing = new JsonObject();
                            viewing.addProperty("demandId", Store.str(demand, "id"));
                            viewing.addProperty("quantity", Store.str(item.getAsJsonObject(), "quantity"));
                            viewing.addProperty("useCnt", "0");
                            viewing.addProperty("createTime", Store.str(demand, "createTime"));
                            services.add(serviceView(store, viewing));
                        }
                    }
                }
            }
            return services;
        });
    }

    private static void addAgent(Store store, String pictures, String id, String name, String mobile, String isGold, String skill,
                                 String age, String experience, String nativePlace, String familiarBusiness, String starsLevel) {
        JsonObject agent = new JsonObject();
        agent.addProperty("bargainAgentId", id);
        agent.addProperty("name", name);
        agent.addProperty("mobile", mobile);
        agent.addProperty("imgSrc", pictures + "agent-" + id + ".jpg");
        agent.addProperty("isGold", isGold);
        agent.addProperty("skill", skill);
        agent.addProperty("age", age);
        agent.addProperty("experience", experience);
        agent.addProperty("nativePlace", nativePlace);
        agent.addProperty("familiarBusiness", familiarBusiness);
        agent.addProperty("enounceTitle", name + "的砍价宣言");
        agent.addProperty("enounceContent", "替您和房东谈出好价钱");
        agent.addProperty("starsLevel", starsLevel);
        store.insert(TABLE_BARGAIN_AGENT, "bargainAgentId", agent);
    }

    /**
     * The agent with its comment count and, when it has comments, their average stars.
     */
    private static JsonObject agentView(Store store, JsonObject row) {
        JsonObject agent = copy(store, row);
        List<JsonObject> comments = store.find(TenantArea.TABLE_AGENT_COMMENT, "bargainAgentId", Store.str(row, "bargainAgentId"));
        agent.addProperty("commentCount", String.valueOf(comments.size()));
        double stars = 0;
        int rated = 0;
        for (JsonObject comment : comments) {
            try {
                stars += Double.parseDouble(Store.str(comment, "starsLevel"));
                rated++;
            } catch (Exception ignored) {
            }
        }
        if (rated > 0) {
            agent.addProperty("starsLevel", String.valueOf(Math.round(stars / rated * 2) / 2.0));
        }
        return agent;
    }

    /**
     * A tenant service as 3059 shows it: houseInfo and recommendState from its demand, the agent,
     * the photos of its guid.
     */
    private static JsonObject serviceView(Store store, JsonObject row) {
        JsonObject service = copy(store, row);
        JsonObject demand = store.get(TenantArea.TABLE_DEMAND, "id", Store.str(row, "demandId"));
        service.addProperty("recommendState", demand == null ? TenantArea.STATE_PENDING : Store.str(demand, "recommendState"));
        JsonObject house = demand == null ? null : houseOf(store, demand);
        if (house != null) {
            service.add("houseInfo", copy(store, house));
        }
        JsonObject agent = store.get(TABLE_BARGAIN_AGENT, "bargainAgentId", Store.str(row, "bargainAgentId"));
        if (agent != null) {
            service.add("agentInfo", copy(store, agent));
        }
        if (!isEmpty(Store.str(row, "guid"))) {
            JsonArray pictureList = new JsonArray();
            for (String type : new String[]{"HOUSEPROPERTY", "PROPERTYDELIVERY"}) {
                for (JsonObject picture : store.find(HttpArea.TABLE_PICTURE, "guid", Store.str(row, "guid"), "pictureType", type)) {
                    pictureList.add(copy(store, picture));
                }
            }
            service.add("pictureList", pictureList);
        }
        return service;
    }

    /**
     * The demand's house: the reserved one, else the latest one recommended for it.
     */
    private static JsonObject houseOf(Store store, JsonObject demand) {
        String houseId = Store.str(demand, "houseId");
        if (isEmpty(houseId)) {
            List<JsonObject> recommended = store.find(TenantArea.TABLE_DEMAND_RECOMMEND, "demandId", Store.str(demand, "id"));
            houseId = recommended.isEmpty() ? null : Store.str(recommended.get(0), "houseId");
        }
        return isEmpty(houseId) ? null : store.get(HousesArea.TABLE_HOUSE, "houseId", houseId);
    }

    private static JsonObject newService(BackendServer.Call call, String queryType) {
        JsonObject service = new JsonObject();
        service.addProperty("userId", call.str("userId"));
        service.addProperty("queryType", queryType);
        service.addProperty("createTime", now());
        for (String field : new String[]{"demandId", "userName", "mobile"}) {
            if (!isEmpty(call.str(field))) {
                service.addProperty(field, call.str(field));
            }
        }
        return service;
    }

    /**
     * The user's demand named by the request, or null when it names a contact (userName and mobile) instead.
     */
    private static JsonObject demandOrContact(Store store, BackendServer.Call call, int status) throws BackendServer.Failure {
        user(store, call, status);
        if (!isEmpty(call.str("demandId"))) {
            return ownDemand(store, call, status);
        }
        if (isEmpty(call.str("userName")) || isEmpty(call.str("mobile"))) {
            throw new BackendServer.Failure(status);
        }
        return null;
    }

    /**
     * The user's deposit guarantee of the request's demand, in one of the given states.
     */
    private static JsonObject security(Store store, BackendServer.Call call, int status, String... states) throws BackendServer.Failure {
        if (!isEmpty(call.str("userId")) && !isEmpty(call.str("demandId"))) {
            for (JsonObject row : store.find(ServicesArea.TABLE_SERVICE_DETAIL, "userId", call.str("userId"),
                    "queryType", TYPE_SECURITY, "demandId", call.str("demandId"))) {
                if (Arrays.asList(states).contains(Store.str(row, "state"))) {
                    return row;
                }
            }
        }
        throw new BackendServer.Failure(status);
    }

    private static JsonObject agent(Store store, String bargainAgentId, int status) throws BackendServer.Failure {
        JsonObject agent = store.get(TABLE_BARGAIN_AGENT, "bargainAgentId", bargainAgentId);
        if (agent == null) {
            throw new BackendServer.Failure(status);
        }
        return agent;
    }

    private static JsonObject user(Store store, BackendServer.Call call, int status) throws BackendServer.Failure {
        JsonObject user = store.get(SignInArea.TABLE_USER, "userId", call.str("userId"));
        if (user == null) {
            throw new BackendServer.Failure(status);
        }
        return user;
    }

    private static JsonObject ownDemand(Store store, BackendServer.Call call, int status) throws BackendServer.Failure {
        JsonObject demand = store.get(TenantArea.TABLE_DEMAND, "id", call.str("demandId"));
        if (demand == null || !call.str("userId").equals(Store.str(demand, "userId"))) {
            throw new BackendServer.Failure(status);
        }
        return demand;
    }

    /**
     * An unpaid order of the amount for the user; null (no order) when the amount is not above 0.
     */
    private static String newOrder(Store store, String userId, int amount, String productName) {
        if (amount <= 0) {
            return null;
        }
        JsonObject order = new JsonObject();
        order.addProperty("userId", userId);
        order.addProperty("amount", String.valueOf(amount));
        order.addProperty("productName", productName);
        order.addProperty("state", "0");
        return store.insert(HttpArea.TABLE_ORDER, "orderNo", order);
    }

    /**
     * True without an order, or when the order is paid.
     */
    private static boolean paid(Store store, String orderNo) {
        if (isEmpty(orderNo)) {
            return true;
        }
        JsonObject order = store.get(HttpArea.TABLE_ORDER, "orderNo", orderNo);
        return order != null && !"0".equals(Store.str(order, "state"));
    }

    private static JsonObject orderResult(String orderNo, String demandId) {
        JsonObject result = new JsonObject();
        result.addProperty("result", true);
        result.addProperty("orderNo", orderNo);
        result.addProperty("demandId", demandId);
        return result;
    }

    /**
     * Whether a year has passed since the lease started ("yyyy-MM-dd", as the app sends it).
     */
    private static boolean inSecondYear(String startDate) {
        try {
            Calendar secondYear = Calendar.getInstance();
            secondYear.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(startDate));
            secondYear.add(Calendar.YEAR, 1);
            return !new Date().before(secondYear.getTime());
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    private static JsonObject copy(Store store, JsonObject row) {
        synchronized (store) {
            return row.deepCopy();
        }
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
