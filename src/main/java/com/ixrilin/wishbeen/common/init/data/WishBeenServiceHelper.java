/*
 * Builds and keeps the ordered list of regional services, first from a server JSON with "global"
 * and "cities" entries, then from a per-locale file of user-added services in internal storage.
 * Each Service keeps its curation tags and community settings as JSON strings and parses them back
 * into arrays whenever they are read. A Service can refresh its details through the curation
 * request, either blocking or through a listener. Entries from the server are marked
 * default-enabled and user-added ones are not. Each successful add or remove, and setRead on a new
 * service, rewrites the storage file with only the non-default entries.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.requester.MainPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import org.apache.commons.lang3.StringUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class WishBeenServiceHelper {

    /**
     * One region entry; the list-valued data is held as JSON strings rather than nodes, and the
     * getNode methods rebuild nodes from them.
     */
    public static class Service implements Serializable {
        private String jsonCurationTags;  // 큐레이션 태그 리스트
        private String jsonCommunitySettings;  // community 섹션 셋팅
        private String jsonLocation;  // 위치 정보

        private String serviceType;
        private String regionName;
        private String searchStr;
        private String countryName;
        private String continentName;

        /**
         * Set to true only by the helper constructor for server entries; writeMyServices persists
         * exactly the entries where this is false.
         */
        private boolean isDefaultEnabled = false; // 기본 서비스 여부 (false면 내부 저장소에 저장된다)
        private boolean isNew = false;  // 새로 추가된 서비스 여부

        public String getContinentName() {
            return continentName;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getJsonLocation() {
            return jsonLocation;
        }

        /**
         * Parses the stored string on each call and casts the result to ArrayNode, so the stored
         * JSON must be an array.
         */
        public ArrayNode getNodeCommunitySettings() {
            return (ArrayNode) JsonUtils.stringToJsonNode(jsonCommunitySettings);
        }

        public ArrayNode getNodeCurationTags() {
            return (ArrayNode) JsonUtils.stringToJsonNode(jsonCurationTags);
        }

        public String getRegionName() {
            return regionName;
        }

        /**
         * Unmanaged services are marked with brackets: regionName "Paris" with serviceType ""
         * gives "[Paris]", while a managed one returns "Paris" unchanged.
         */
        public String getRegionNameForEvent() {
            return StringUtils.isEmpty(getServiceType())? "[" + regionName + "]" : regionName;
        }

        public String getSearchStr() {
            return searchStr;
        }

        public String getServiceType() {
            return serviceType;
        }

        /**
         * Case-insensitive, so "Global" matches "global"; ServiceArrayList.get and has compare
         * exactly instead.
         */
        public boolean is(String serviceType) {
            return (this.serviceType.toLowerCase().equals(serviceType.toLowerCase()))
                        ? true : false;
        }

        /**
         * Exact, case-sensitive match, unlike is().
         */
        public boolean isGlobal() {
            return ("global".equals(serviceType))? true: false;
        }

        /**
         * The constructors map a null type to "", so a user service created without a type counts
         * as unmanaged here.
         */
        public boolean isManagedService() {
            return !StringUtils.isEmpty(serviceType);
        }

        public boolean isNew() {
            return isNew;
        }

        /**
         * @param listener NULL: Synchronized call / NOT NULL: Asynchronous call
         */
        public void reset(final DefaultEventListener<Service> listener) {
            // A temporary service carrying only this type is used to build the request parameters,
            // so the region name plays no part in the request.
            Service comparedService = new Service(this.serviceType, "");
            CityParam param = new CityParam();
            param.setService(comparedService);

            HashMap<UUID, Object> map = param.toMap();

            // With no listener the request runs on the calling thread, and any failure, including
            // a response without nodeData, is rethrown as a RuntimeException.
            if (listener == null) {
                try {
                    Response response = new MainPageRequester.Curation(null, map).reqSync();
                    JsonNode infoData = response.nodeData;

                    // cityInfo가 없으면 기존 데이터를 그대로 둔다.
                    if (infoData.has("cityInfo")) {
                        setData(infoData.get("cityInfo"));
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            } else {
                // currentActivity can be null when no screen is showing, so the loading view is
                // only touched when one exists.
                if (BaseWishBeenApplication.currentActivity != null) {
                    BaseWishBeenApplication.currentActivity.showLoadingView();
                }
                new MainPageRequester.Curation(null, map).req(new Requester.OnErrorRequestFinishListener() {
                    @Override
                    public void onError(Exception e) {
                        if (BaseWishBeenApplication.currentActivity != null) {
                            BaseWishBeenApplication.currentActivity.handleException(e);
                        }
                    }

                    // The error path hands the exception to the current activity and never calls
                    // the listener; only the success path reaches listener.onEvent.
                    @Override
                    public void onSuccess(Response response) {
                        if (BaseWishBeenApplication.currentActivity != null) {
                            BaseWishBeenApplication.currentActivity.getBaseActivity().hideLoadingView();
                        }
                        JsonNode infoData = response.nodeData;

                        // cityInfo가 없으면 기존 데이터를 그대로 둔다.
                        if (infoData.has("cityInfo")) {
                            setData(infoData.get("cityInfo"));
                        }

                        // The listener receives this same instance, updated in place if cityInfo
                        // was present.
                        listener.onEvent(Service.this);
                    }
                });
            }
        }

        /**
         * cityName is read with get, so a node without it fails on asText; the other names use
         * path, which gives "" when the key is absent.
         */
        public void setData(JsonNode jsonData) {
            this.regionName = jsonData.get("cityName").asText();
            this.searchStr  = jsonData.path("searchStr").asText();
            this.countryName = jsonData.path("countryName").asText();
            this.continentName = jsonData.path("continentName").asText();

            // Without a "location" key the previous location string is kept.
            if (jsonData.has("location"))
                this.jsonLocation = jsonData.get("location").toString();

            // An "All" tag is always put at index 0: server tags [A, B] become [All, A, B], and a
            // missing list becomes [All].
            ArrayNode nodeCurationTags = (ArrayNode) jsonData.get("specialTipTags");
            if (nodeCurationTags == null)
                nodeCurationTags = new ObjectMapper().createArrayNode();
            nodeCurationTags.insert(0, makeNodeCurationTagAll());
            this.jsonCurationTags = nodeCurationTags.toString();

            final JsonNode tCommunitySettings = jsonData.get("communitySettings");
            if (tCommunitySettings == null) {
                // 커뮤니티 설정값이 없으면 빈 리스트를 쓴다
                this.jsonCommunitySettings = new ObjectMapper().createArrayNode().toString();
            } else
                this.jsonCommunitySettings = tCommunitySettings.toString();
        }

        /**
         * Writes only when the flag actually changes, so repeated calls on an already-read service
         * do no disk work.
         */
        public void setRead() {
            if (!this.isNew)
                return;

            this.isNew = false;

            // Persists through the helper held by Initializer, which writes that helper's whole
            // list, not just this service.
            Initializer.getInstance().serviceHelper.writeMyServices();
        }

        private Service() { }

        /**
         * Field-by-field copy through the private constructor; the copy shares the same immutable
         * strings.
         */
        @Override
        public Service clone() {
            Service o = new Service();
            o.jsonCurationTags = this.jsonCurationTags;
            o.jsonCommunitySettings = this.jsonCommunitySettings;
            o.serviceType = this.serviceType;
            o.regionName = this.regionName;
            o.searchStr = this.searchStr;
            o.countryName = this.countryName;
            o.continentName = this.continentName;
            o.jsonLocation = this.jsonLocation;
            o.isDefaultEnabled = this.isDefaultEnabled;
            o.isNew = this.isNew;
            return o;
        }

        /**
         * Server entries must carry "serviceType"; everything else comes from setData.
         */
        private Service(JsonNode node) {
            this.serviceType = node.get("serviceType").asText();
            setData(node);
        }
        public Service(String serviceType, String regionName) {
            this(serviceType, regionName, false);
        }

        /**
         * Placeholder data for user-added services: one "All" curation tag and one community
         * setting named "All". It reads string resources through currentActivity, which must be
         * non-null here. searchStr starts equal to regionName, country and continent are empty,
         * and location stays null until reset fills it.
         */
        public Service(String serviceType, String regionName, boolean isNew) {
            // 커스텀 서비스 info 더미 데이터
            JsonNode nodeCurationTags = makeNodeCurationTagAll();

            ArrayNode nodeTmp = new ObjectMapper().createArrayNode();
            nodeTmp.add(nodeCurationTags);

            this.jsonCurationTags = nodeTmp.toString();

            // 커뮤니티 카테고리 설정값 더미 데이터를 만들어 보자.
            ObjectNode nodeSetting = new ObjectMapper().createObjectNode();
            nodeSetting.put("name", BaseWishBeenApplication.currentActivity.getResources().getString(R.string.all));

            nodeTmp = new ObjectMapper().createArrayNode();
            nodeTmp.add(nodeSetting);

            this.jsonCommunitySettings = nodeTmp.toString();

            this.serviceType = (serviceType == null)? "" : serviceType;
            this.regionName = regionName;
            this.searchStr = regionName;
            this.countryName = "";
            this.continentName = "";
            this.isNew = isNew;
        }
    }

    /**
     * Linear search with an exact, case-sensitive type match; returns the first hit or null.
     */
    public static class ServiceArrayList extends ArrayList<Service> {
        public Service get(String serviceType) {
            for (int i = 0; i < super.size(); i++) {
                Service service = super.get(i);

                if (service.getServiceType().equals(serviceType))
                    return super.get(i);
            }

            return null;
        }
    }

    /**
     * Index 0 holds the first server entry, which is "global" for the general app; user-added
     * services are inserted at index 1, just after it.
     */
    private ServiceArrayList listService;

    /**
     * The app identity picks the mode. The three single-region variants keep only the first city
     * whose type matches the app type case-insensitively, so no server entry is kept if none
     * matches. Any other app keeps "global" followed by every city.
     */
    public WishBeenServiceHelper(JsonNode jsonNode) {
        listService = new ServiceArrayList();

        JsonNode jsonServices = jsonNode.get("cities");

        JsonNode jsonGlobal = jsonNode.get("global");
        final AppInfos.App app = AppInfos.getInstance().whoAmI();

        if (app.equals(AppInfos.APP_JEJU)) {
            // 앱 타입과 같은 서비스 하나만 등록
            for (int i = 0; i < jsonServices.size(); i++) {
                JsonNode jsonService = jsonServices.get(i);
                Service service = new Service(jsonService);
                if (service.is(app.APP_TYPE)) {
                    service.isDefaultEnabled = true;
                    listService.add(service);
                    break;
                }
            }
        } else if (app.equals(AppInfos.APP_SINGAPORE)) {
            // 앱 타입과 같은 서비스 하나만 등록
            for (int i = 0; i < jsonServices.size(); i++) {
                JsonNode jsonService = jsonServices.get(i);
                Service service = new Service(jsonService);
                if (service.is(app.APP_TYPE)) {
                    service.isDefaultEnabled = true;
                    listService.add(service);
                    break;
                }
            }
        } else if (app.equals(AppInfos.APP_MARIEINJEJU)) {
            // 앱 타입과 같은 서비스 하나만 등록
            for (int i = 0; i < jsonServices.size(); i++) {
                JsonNode jsonService = jsonServices.get(i);
                Service service = new Service(jsonService);
                if (service.is(app.APP_TYPE)) {
                    service.isDefaultEnabled = true;
                    listService.add(service);
                    break;
                }
            }
        } else {
            // global
            Service global = new Service(jsonGlobal);
            global.isDefaultEnabled = true;
            listService.add(global);

            // default
            for (int i = 0; i < jsonServices.size(); i++) {
                JsonNode jsonService = jsonServices.get(i);
                Service service = new Service(jsonService);
                service.isDefaultEnabled = true;

                listService.add(service);
            }
        }

        // custom service
        String strJsonMyServices = "";

        // A missing file means no user services; any other read error stops construction with a
        // RuntimeException.
        try {
            final String targetPath = getTargetPath();
            String s = WishBeenUtils.readFromInternalStorage(targetPath);

            strJsonMyServices = s;
        } catch (FileNotFoundException e) {
            // do nothing
        } catch (IOException e) {
            throw new RuntimeException();
        }

        // Only type, name and isNew are stored, so reloaded services carry the placeholder tags
        // and settings until reset fetches real data.
        if (!StringUtils.isEmpty(strJsonMyServices)) {
            ArrayNode jsonMyServices = (ArrayNode) JsonUtils.stringToJsonNode(strJsonMyServices);

            // Each stored entry goes to index 1, which undoes the reversal done by
            // writeMyServices. List [G, A, B] writes the file as [B, A]; reading inserts B, then
            // A, at index 1, giving [G, A, B] again.
            for (int i = 0; i < jsonMyServices.size(); i++) {
                JsonNode jsonService = jsonMyServices.get(i);

                Service service = new Service(
                        jsonService.get("serviceType").asText(),
                        jsonService.get("regionName").asText(),
                        jsonService.path("isNew").asBoolean(false)
                );

                service.isDefaultEnabled = false;

                listService.add(1, service);
            }
        }
    }

    /**
     * One file per locale, so switching locale shows a different set of user services.
     */
    private String getTargetPath() {
        return Constants.PATH_INTERNAL_DIR_SERVICES + Initializer.getInstance().locale.getCurrentLocale();
    }

    /**
     * The "All" entry has an empty _id and a localized name, and it needs a non-null
     * currentActivity for resources.
     */
    private static JsonNode makeNodeCurationTagAll() {
        ObjectNode item = new ObjectMapper().createObjectNode();
        item.put("_id", "");
        item.put("name", BaseWishBeenApplication.currentActivity.getResources().getString(R.string.all));
        return item;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Functions
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void writeMyServices() {
        // Each non-default entry is prepended, so the file holds them in reverse list order, and
        // the whole file is overwritten each time.
        ArrayNode jsonMyServices = new ObjectMapper().createArrayNode();

        for (int i = 0; i < listService.size(); i++) {
            Service service = listService.get(i);

            if (!service.isDefaultEnabled) {
                ObjectNode item = new ObjectMapper().createObjectNode();
                item.put("serviceType", service.getServiceType());
                item.put("regionName", service.getRegionName());
                item.put("isNew", service.isNew());

                jsonMyServices.insert(0, item);
            }
        }

        WishBeenUtils.writeInInternalStorage(getTargetPath(), jsonMyServices.toString());
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Library
    ///////////////////////////////////////////////////////////////////////////////////////////////
    public boolean add(String serviceType, String regionName) {
        // A type already present, compared exactly, is rejected without writing; a new entry is
        // flagged isNew and placed right after index 0.
        if (has(serviceType))
            return false;

        listService.add(1, new Service(serviceType, regionName, true));

        writeMyServices();

        return true;
    }

    public Service get(String serviceType) {
        return listService.get(serviceType);
    }

    /**
     * A new list holding the same Service objects, in their original order.
     */
    public ServiceArrayList getListDefaultService() {
        ServiceArrayList list = new ServiceArrayList();

        for (int i = 0; i < listService.size(); i++) {
            Service service = get(i);

            if (service.isDefaultEnabled)
                list.add(service);
        }

        return list;
    }

    public boolean has(String serviceType) {
        for (int i = 0; i < listService.size(); i++) {
            Service service = get(i);

            if (service.serviceType.equals(serviceType))
                return true;
        }

        return false;
    }

    /**
     * Only the first exact match is removed. A removed server entry is not recorded in the file,
     * so it comes back the next time the helper is built.
     */
    public boolean remove(String serviceType) {
        for (int i = 0; i < listService.size(); i++) {
            Service service = get(i);
            if (service.serviceType.equals(serviceType)) {
                listService.remove(service);
                writeMyServices();
                return true;
            }
        }

        return false;
    }

    public int size() {
        return listService.size();
    }

    /**
     * Plain index access, as used by the loops in has and remove; an out-of-range index throws.
     */
    public Service get(int index) {
        return listService.get(index);
    }
}
