/*
 * Builds the startup and push-notification requests the app sends to its server, each as a nested
 * Requester subclass whose constructor fully configures the request. Some constructors write a
 * JSON body from the device id, locale and caller params. Others pair UUID parameter keys with
 * query names in a static map and pass both to BareRequester.makeParamString to form the query
 * part of the URI. The UUID keys are random on every process start, so they work only as in-memory
 * map keys: callers must read them from these constants and never store them.
 */
package com.ixrilin.wishbeen.common.requester;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.common.AppInfos;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class InitRequester {
    private InitRequester() {}

    /**
     * Tells the server to drop this device's push registration; the body holds only the device id,
     * so no caller params are needed and null is passed up.
     */
    public static class PushUnregistration extends Requester {
        public PushUnregistration(ScreenPage connectedPage) {
            super(connectedPage, null);
            ObjectNode json = new ObjectMapper().createObjectNode();
            json.put("deviceId", Utils.getDeviceId(BaseWishBeenApplication.context));

            this.setUri("/push/unregistration");
            this.setMethod("POST");
            this.setData(json.toString());
        }
    }

    public static class PushRegistration extends Requester {
        /**
         * The caller puts the push token under this key; the constructor casts it to String, so a
         * value of any other type throws ClassCastException.
         */
        public static final UUID PARAM_REGISTRATION_ID = UUID.randomUUID();

        public PushRegistration(ScreenPage connectedPage, Map<UUID, Object> params) {
            super(connectedPage, params);
            ObjectNode json = new ObjectMapper().createObjectNode();
            json.put("deviceId", Utils.getDeviceId(BaseWishBeenApplication.context));
            json.put("type", "android");
            // A missing token is written into the JSON body as null rather than left out.
            json.put("token", (String)params.get(PARAM_REGISTRATION_ID));
            // The language comes from the current locale at construction time, so a request built
            // before a locale change still carries the old language.
            json.put("language", Initializer.getInstance().locale.getCurrentParamLanguage());

            this.setUri("/push/registration");
            this.setMethod("POST");
            this.setData(json.toString());
        }
    }

    public static class PushSetting extends Requester {
        public static final UUID PARAM_IS_RECEIVED = UUID.randomUUID();
        public PushSetting(ScreenPage connectedPage, Map<UUID, Object> params) {
            super(connectedPage, params);
            ObjectNode node = new ObjectMapper().createObjectNode();
            node.put("deviceId", Utils.getDeviceId(BaseWishBeenApplication.context));
            // The value must be a Boolean or absent; an absent value becomes JSON null in the
            // body.
            node.put("isReceived", (Boolean)params.get(PARAM_IS_RECEIVED));

            this.setUri("/push/setting");
            this.setMethod("POST");
            this.setData(node.toString());
        }
    }

    public static class GetPushInfo extends Requester {
        public static final UUID PARAM_DEVICE_ID = UUID.randomUUID();
        /**
         * Query names for this request's keys; it is filled once when the class loads and shared
         * by every instance.
         */
        private static Map<UUID, String> mapParamString = new HashMap();
        static {
            mapParamString.put(PARAM_DEVICE_ID, "deviceId");
        }

        public GetPushInfo(ScreenPage connectedPage) {
            super(connectedPage, null);
            Map<UUID, Object> params = new HashMap();
            // The device id is the only parameter and is read here, so callers pass no params.
            params.put(PARAM_DEVICE_ID, Utils.getDeviceId(BaseWishBeenApplication.context));
            this.setUri("/push/device?" + BareRequester.makeParamString(mapParamString, params));
        }
    }

    public static class Fetch extends Requester {
        private static final UUID PARAM_LANGUAGE = UUID.randomUUID();
        private static final UUID PARAM_DEFINE = UUID.randomUUID();
        private static final UUID PARAM_OSTYPE = UUID.randomUUID();
        private static final UUID PARAM_ME = UUID.randomUUID();
        private static final UUID PARAM_APP_TYPE = UUID.randomUUID();

        private static Map<UUID, String> mapParamKeys = new HashMap();
        static {
            mapParamKeys.put(PARAM_LANGUAGE, "language");
            mapParamKeys.put(PARAM_DEFINE, "define");
            mapParamKeys.put(PARAM_OSTYPE, "osType");
            mapParamKeys.put(PARAM_ME, "me");

            // The appType name is registered once, at class load, and only when the running app
            // reports the matching identity.
            if(AppInfos.getInstance().whoAmI().toString().equals("MarieInJeju")) {
                mapParamKeys.put(PARAM_APP_TYPE, "appType");
            }
        }

        public Fetch(ScreenPage connectedPage) {
            super(connectedPage, null);
            Map<UUID, Object> params = new HashMap();
            params.put(PARAM_LANGUAGE, Initializer.getInstance().locale.getCurrentParamLanguage());
            params.put(PARAM_DEFINE, "true");
            params.put(PARAM_OSTYPE, "ANDROID");
            params.put(PARAM_ME, "true");

            // This test must match the one in the static block, so that the appType value and its
            // query name are always added together.
            if(AppInfos.getInstance().whoAmI().toString().equals("MarieInJeju")) {
                params.put(PARAM_APP_TYPE, "MarieInJeju");
            }

            this.setUri("/initdata?" + BareRequester.makeParamString(mapParamKeys, params));
        }
    }

    public static class VersionInfo extends Requester {
        public static final UUID PARAM_REGISTRATION_ID = UUID.randomUUID();

        public VersionInfo(ScreenPage connectedPage) {
            super(connectedPage, null);

            // Unlike the other requests, this one sets its own host: the Initializer root, then
            // "/", then the application's host suffix; for example, root R and suffix S give the
            // host R/S.
            this.setRequestHostUrl(Initializer.getInstance().requestHostRoot + "/" + BaseWishBeenApplication.getInstance().getRequestHostSurfix());
            this.setUri("/versionInfo");
            this.setMethod("GET");
        }
    }

    public static class SetLanguage extends Requester {
        public static final UUID PARAM_LANGUAGE = UUID.randomUUID();

        public SetLanguage(ScreenPage connectedPage, Map<UUID, Object> params) {
            super(connectedPage, params);
            // The caller must supply the language as a String under PARAM_LANGUAGE; the cast fails
            // for other types.
            String language = (String)params.get(PARAM_LANGUAGE);

            ObjectNode node = new ObjectMapper().createObjectNode();
            node.put("language", language);

            this.setUri("/users/setLanguage");
            this.setMethod("POST");
            this.setData(node);
        }
    }
}
