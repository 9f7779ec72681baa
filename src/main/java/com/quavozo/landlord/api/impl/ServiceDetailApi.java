/*
 * Requests one user's service records of a chosen kind and decodes the reply into a typed list.
 * Each concrete subclass below fixes one query type string. The shared buildContent sends that
 * string with the user id, so all ten kinds go out under the same code, 3059, and differ only in
 * their content. Each subclass's three overrides supply an empty ApiResponse, an empty
 * SocketApiResponse and a Gson parser for ApiResponse.Entity of a list of its own record class.
 * The record classes are public-field holders that Gson fills by field name, and several of them
 * nest House, Picture lists or other entity types.
 */
package com.quavozo.landlord.api.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavozo.landlord.api.ApiRequestSocketUiCallback;
import com.quavozo.landlord.api.ApiResponse;
import com.quavozo.landlord.api.impl.entity.BargainAgent;
import com.quavozo.landlord.api.impl.entity.House;
import com.quavozo.landlord.api.impl.entity.HouseModel;
import com.quavozo.landlord.api.impl.entity.Picture;
import com.quavozo.landlord.soup.api.socket.SocketApiResponse;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import support.vx.lang.Available;

/**
 * T is the decoded payload type; each subclass binds it to a List of its record class, which ties
 * newApiResponse, parseResponse and newSocketApiResponse to the same element type.
 */
public abstract class ServiceDetailApi<T> extends ApiRequestSocketUiCallback<T> {
	/**
	 * Query type values run from "1" to "10" as strings, not numbers, and exactly one Impl
	 * subclass below passes each of them, so adding a kind takes a new constant plus a new
	 * subclass that passes it.
	 */
	private static final String QUERY_TYPE_SECURITY = "1";
	private static final String QUERY_TYPE_ACCOMPANY = "2";
	private static final String QUERY_TYPE_REMOTE = "3";
	private static final String QUERY_TYPE_SIGN = "4";
	private static final String QUERY_TYPE_BARGAIN = "5";
	private static final String QUERY_TYPE_RENT_BANK = "6";
	private static final String QUERY_TYPE_ADS = "7";
	private static final String QUERY_TYPE_HOUSE_MODEL = "8";
	private static final String QUERY_TYPE_SECRETARY = "9";
	private static final String QUERY_TYPE_PLAT = "10";
	/**
	 * Both fields are final and set once in the constructor, so one instance sends the same user
	 * and query type on every build; a different user needs a new instance.
	 */
	private final String userId;
	private final String queryType;

	/**
	 * The class is abstract, so only subclasses reach this constructor; the ten shown pass their
	 * own constant rather than taking a type from the caller.
	 */
	public ServiceDetailApi(String userId, String queryType, Available listener) {
		// Because every kind passes 3059 here, the code alone does not identify the kind;
		// queryType in the content does.
		super(3059, listener);
		this.userId = userId;
		this.queryType = queryType;
	}
	/**
	 * Builds the request body with exactly two keys; a null userId or queryType is stored as a
	 * null value rather than skipped, since HashMap accepts nulls.
	 */
	@Override
	protected Map<String, Object> buildContent() {
		Map<String, Object> content = new HashMap<String, Object>();
		content.put("userId", userId);
		content.put("queryType", queryType);
		return content;
	}

	/**
	 * Record for query type "1". Gson fills fields by exact name, so a JSON key with no matching
	 * field is dropped and a field with no key stays null. Every scalar here is a String,
	 * including payDay, deposit and isPay, so callers convert them themselves.
	 */
	public static class ServiceDetailSecurity {
		public String orderNo;
		public String guid;
		public String id;
		public String remark;
		public String state;
		public String endDate;
		public String pay;
		public String payDay;
		public String isPay;
		public String mortgage;
		public String deposit;
		public String firstYearRent;
		public String secondYearRent;
		public String startDate;
		public String landlord;
		public String rentPrice;
		public String landlordMobile;
		public String demandId;
		public String createTime;
		public House houseInfo;
		public List<Picture> pictureList;
		/**
		 * Gson sets this only if the JSON has a key with this exact name; otherwise it is false
		 * after parsing.
		 */
		public boolean _IsItemExpand;
	}

	/**
	 * Binds T to List<ServiceDetailSecurity> and query type "1"; the other nine subclasses follow
	 * the same three-override pattern, with only the element type and the constant changed.
	 */
	public static class ServiceDetailApiSecurityImpl extends
			ServiceDetailApi<List<ServiceDetailSecurity>> {

		public ServiceDetailApiSecurityImpl(String userId, Available listener) {
			super(userId, QUERY_TYPE_SECURITY, listener);
		}

		/**
		 * Returns a fresh empty response on each call, so no response object is shared between
		 * requests.
		 */
		@Override
		public ApiResponse<List<ServiceDetailSecurity>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailSecurity>>();
		}

		/**
		 * Parses the raw reply text into the typed envelope; on malformed JSON Gson throws, and
		 * the exception leaves through the throws clause rather than being caught here.
		 */
		@Override
		public ApiResponse.Entity<List<ServiceDetailSecurity>> parseResponse(String message) throws Exception {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the full generic type at runtime; with a
			// plain List.class, erasure would make Gson build maps instead of
			// ServiceDetailSecurity objects.
			Type type = new TypeToken<ApiResponse.Entity<List<ServiceDetailSecurity>>>() {
			}.getType();
			// A new Gson with default settings is made on each call, so JSON keys must match field
			// names exactly, with no naming policy applied.
			ApiResponse.Entity<List<ServiceDetailSecurity>> entity = gson.fromJson(message, type);
			return entity;
		}

		/**
		 * Builds a new empty socket wrapper on each call, typed to match T in the same way as
		 * newApiResponse.
		 */
		@Override
		public SocketApiResponse<ApiResponse<List<ServiceDetailSecurity>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailSecurity>>>();
		}
	}


	/**
	 * Record for query type "2". It has the same five fields as ServiceDetailRemote but is a
	 * separate class, so each subclass's TypeToken resolves to its own element type.
	 */
	public static class ServiceDetailAccompany {
		public String demandId;
		public String quantity;
		public String useCnt;
		public String createTime;
		public House houseInfo;
	}

	/**
	 * Query type "2" with ServiceDetailAccompany elements.
	 */
	public static class ServiceDetailApiAccompanyImpl extends
			ServiceDetailApi<List<ServiceDetailAccompany>> {

		public ServiceDetailApiAccompanyImpl(String userId, Available listener) {
			super(userId, QUERY_TYPE_ACCOMPANY, listener);
		}

		@Override
		public ApiResponse<List<ServiceDetailAccompany>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailAccompany>>();
		}

		@Override
		public ApiResponse.Entity<List<ServiceDetailAccompany>> parseResponse(String message) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<ApiResponse.Entity<List<ServiceDetailAccompany>>>() {
			}.getType();
			ApiResponse.Entity<List<ServiceDetailAccompany>> entity = gson.fromJson(message, type);
			return entity;
		}

		@Override
		public SocketApiResponse<ApiResponse<List<ServiceDetailAccompany>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailAccompany>>>();
		}
	}

	public static class ServiceDetailRemote {
		public String demandId;
		public String quantity;
		public String useCnt;
		public String createTime;
		public House houseInfo;
	}

	/**
	 * Query type "3"; apart from the constant and the element type, it matches the accompany
	 * subclass line for line.
	 */
	public static class ServiceDetailApiRemoteImpl extends
			ServiceDetailApi<List<ServiceDetailRemote>> {

		public ServiceDetailApiRemoteImpl(String userId, Available listener) {
			super(userId, QUERY_TYPE_REMOTE, listener);
		}

		@Override
		public ApiResponse<List<ServiceDetailRemote>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailRemote>>();
		}

		@Override
		public ApiResponse.Entity<List<ServiceDetailRemote>> parseResponse(String message) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<ApiResponse.Entity<List<ServiceDetailRemote>>>() {
			}.getType();
			ApiResponse.Entity<List<ServiceDetailRemote>> entity = gson.fromJson(message, type);
			return entity;
		}

		@Override
		public SocketApiResponse<ApiResponse<List<ServiceDetailRemote>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailRemote>>>();
		}
	}

	/**
	 * Record for query type "4". ServiceDetailBargain adds agentInfo to these same fields, so a
	 * bargain reply carries a nested BargainAgent object for each item.
	 */
	public static class ServiceDetailSign {
		public String createTime;
		public String demandId;
		public String bidStatus;
		public String recommendState;
		public House houseInfo;
	}

	public static class ServiceDetailApiSignImpl extends
			ServiceDetailApi<List<ServiceDetailSign>> {

		public ServiceDetailApiSignImpl(String userId, Available listener) {
			super(userId, QUERY_TYPE_SIGN, listener);
		}

		@Override
		public ApiResponse<List<ServiceDetailSign>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailSign>>();
		}

		@Override
		public ApiResponse.Entity<List<ServiceDetailSign>> parseResponse(String message) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<ApiResponse.Entity<List<ServiceDetailSign>>>() {
			}.getType();
			ApiResponse.Entity<List<ServiceDetailSign>> entity = gson.fromJson(message, type);
			return entity;
		}

		@Override
		public SocketApiResponse<ApiResponse<List<ServiceDetailSign>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailSign>>>();
		}
	}

	public static class ServiceDetailBargain {
		public String createTime;
		public BargainAgent agentInfo;
		public String demandId;
		public String bidStatus;
		public String recommendState;
		public House houseInfo;
	}

	/**
	 * Query type "5" with ServiceDetailBargain elements.
	 */
	public static class ServiceDetailApiBargainImpl extends
			ServiceDetailApi<List<ServiceDetailBargain>> {

		public ServiceDetailApiBargainImpl(String userId, Available listener) {
			super(userId, QUERY_TYPE_BARGAIN, listener);
		}

		@Override
		public ApiResponse<List<ServiceDetailBargain>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailBargain>>();
		}

		@Override
		public ApiResponse.Entity<List<ServiceDetailBargain>> parseResponse(String message) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<ApiResponse.Entity<List<ServiceDetailBargain>>>() {
			}.getType();
			ApiResponse.Entity<List<ServiceDetailBargain>> entity = gson.fromJson(message, type);
			return entity;
		}

		@Override
		public SocketApiResponse<ApiResponse<List<ServiceDetailBargain>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailBargain>>>();
		}
	}

	/**
	 * Nested object inside each rent-bank item. Gson matches by field name, so the JSON keys must
	 * be spelled creaTime and recivedMoney exactly as declared for those fields to be filled.
	 */
	public static class DepositInfo {
		public String creaTime;
		public String accountMoney;
		public String deposit;
		public String payDay;
		public String recivedMoney;
		public String endDate;
	}

	/**
	 * Record for query type "6". depositInfo is a single object, not a list, so a JSON array under
	 * that key makes Gson throw during parsing.
	 */
	public static class ServiceDetailRentBank {
		public String income;
		public String picurl;
		public String preDayIncome;
		public String demandId;
		public String recommendState;
		public String depositState;
		public House houseInfo;
		public String state;
		public DepositInfo depositInfo;
	}

	/**
	 * Query type "6" with ServiceDetailRentBank elements.
	 */
	public static class ServiceDetailApiRentBankImpl extends
			ServiceDetailApi<List<ServiceDetailRentBank>> {

		public ServiceDetailApiRentBankImpl(String userId, Available listener) {
			super(userId, QUERY_TYPE_RENT_BANK, listener);
		}

		@Override
		public ApiResponse<List<ServiceDetailRentBank>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailRentBank>>();
		}

		@Override
		public ApiResponse.Entity<List<ServiceDetailRentBank>> parseResponse(String message) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<ApiResponse.Entity<List<ServiceDetailRentBank>>>() {
			}.getType();
			ApiResponse.Entity<List<ServiceDetailRentBank>> entity = gson.fromJson(message, type);
			return entity;
		}

		@Override
		public SocketApiResponse<ApiResponse<List<ServiceDetailRentBank>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailRentBank>>>();
		}
	}

	/**
	 * Record for query type "10", the highest value; it identifies its house by houseId rather
	 * than demandId.
	 */
	public static class ServiceDetailPlat {
		public String createTime;
		public String houseId;
		public String state;
		public House houseInfo;
	}

	/**
	 * Query type "10" with ServiceDetailPlat elements.
	 */
	public static class ServiceDetailApiPlatImpl extends
			ServiceDetailApi<List<ServiceDetailPlat>> {

		public ServiceDetailApiPlatImpl(String userId, Available listener) {
			super(userId, QUERY_TYPE_PLAT, listener);
		}

		@Override
		public ApiResponse<List<ServiceDetailPlat>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailPlat>>();
		}

		@Override
		public ApiResponse.Entity<List<ServiceDetailPlat>> parseResponse(String message) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<ApiResponse.Entity<List<ServiceDetailPlat>>>() {
			}.getType();
			ApiResponse.Entity<List<ServiceDetailPlat>> entity = gson.fromJson(message, type);
			return entity;
		}

		@Override
		public SocketApiResponse<ApiResponse<List<ServiceDetailPlat>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailPlat>>>();
		}
	}

	/**
	 * Record for query type "9". agentName and agentMobile sit flat on the item rather than inside
	 * a nested agent object as in ServiceDetailBargain.
	 */
	public static class ServiceDetailSecretary {
		public String houseId;
		public String state;
		public String createTime;
		public House houseInfo;
		public String agentMobile;
		public String agentName;
	}

	/**
	 * Query type "9" with ServiceDetailSecretary elements.
	 */
	public static class ServiceDetailApiSecretaryImpl extends
			ServiceDetailApi<List<ServiceDetailSecretary>> {

		public ServiceDetailApiSecretaryImpl(String userId, Available listener) {
			super(userId, QUERY_TYPE_SECRETARY, listener);
		}

		@Override
		public ApiResponse<List<ServiceDetailSecretary>> newApiResponse() {
			return new ApiResponse<List<ServiceDetailSecretary>>();
		}

		@Override
		public ApiResponse.Entity<List<ServiceDetailSecretary>> parseResponse(String message) throws Exception {
			Gson gson = new Gson();
			Type type = new TypeToken<ApiResponse.Entity<List<ServiceDetailSecretary>>>() {
			}.getType();
			ApiResponse.Entity<List<ServiceDetailSecretary>> entity = gson.fromJson(message, type);
			return entity;
		}

		@Override
		public SocketApiResponse<ApiResponse<List<ServiceDetailSecretary>>> newSocketApiResponse() {
			return new SocketApiResponse<ApiResponse<List<ServiceDetailSecretary>>>();
		}
	}

    /**
     * Record for query type "7". adsDates receives date strings from the JSON, while _adsDates is
     * a List<Date> that Gson leaves null unless the JSON has a key named exactly _adsDates.
     */
    public static class ServiceDetailAds {
        public String guid;
        public House houseInfo;
        public HouseModel modelInfo;
        public List<Picture> pictureList;
        public String createTime;
        public List<String> adsDates;
        public List<Date> _adsDates;
        public boolean _IsItemExpand;
    }

    /**
     * Query type "7" with ServiceDetailAds elements.
     */
    public static class ServiceDetailApiAdsImpl extends
            ServiceDetailApi<List<ServiceDetailAds>> {

        public ServiceDetailApiAdsImpl(String userId, Available listener) {
            super(userId, QUERY_TYPE_ADS, listener);
        }

        @Override
        public ApiResponse<List<ServiceDetailAds>> newApiResponse() {
            return new ApiResponse<List<ServiceDetailAds>>();
        }

        @Override
        public ApiResponse.Entity<List<ServiceDetailAds>> parseResponse(String message) throws Exception {
            Gson gson = new Gson();
            Type type = new TypeToken<ApiResponse.Entity<List<ServiceDetailAds>>>() {
            }.getType();
            ApiResponse.Entity<List<ServiceDetailAds>> entity = gson.fromJson(message, type);
            return entity;
        }

        @Override
        public SocketApiResponse<ApiResponse<List<ServiceDetailAds>>> newSocketApiResponse() {
            return new SocketApiResponse<ApiResponse<List<ServiceDetailAds>>>();
        }
    }

    /**
     * Record for query type "8". It mirrors ServiceDetailAds, with imgId in place of guid and
     * modelDates/_modelDates in place of the ad date lists, and its underscore fields follow the
     * same rule: only a key of that exact name fills them.
     */
    public static class ServiceDetailHouseModel {
        public String imgId;
        public House houseInfo;
        public HouseModel modelInfo;
        public List<Picture> pictureList;
        public String createTime;
        public List<String> modelDates;
        public List<Date> _modelDates;
        public boolean _IsItemExpand;
    }

    /**
     * Query type "8" with ServiceDetailHouseModel elements.
     */
    public static class ServiceDetailApiHouseModelImpl extends
            ServiceDetailApi<List<ServiceDetailHouseModel>> {

        public ServiceDetailApiHouseModelImpl(String userId, Available listener) {
            super(userId, QUERY_TYPE_HOUSE_MODEL, listener);
        }

        @Override
        public ApiResponse<List<ServiceDetailHouseModel>> newApiResponse() {
            return new ApiResponse<List<ServiceDetailHouseModel>>();
        }

        @Override
        public ApiResponse.Entity<List<ServiceDetailHouseModel>> parseResponse(String message) throws Exception {
            Gson gson = new Gson();
            Type type = new TypeToken<ApiResponse.Entity<List<ServiceDetailHouseModel>>>() {
            }.getType();
            ApiResponse.Entity<List<ServiceDetailHouseModel>> entity = gson.fromJson(message, type);
            return entity;
        }

        @Override
        public SocketApiResponse<ApiResponse<List<ServiceDetailHouseModel>>> newSocketApiResponse() {
            return new SocketApiResponse<ApiResponse<List<ServiceDetailHouseModel>>>();
        }
    }
}
