/* Part of the backend replacement (stubs/server): the endpoints the app calls, each doing its
 * work on the data the server keeps. */
package server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class Routes {
    private Routes() { }

    static void register(final BackendServer s) {
        final Http h = s.http;

        // ---------------------------------------------------------- init, version, language, push
        h.route("GET", "/versionInfo", r -> s.ref.get("versionInfo"));
        h.route("GET", "/initdata", r -> {
            ObjectNode data = s.obj();
            data.set("currencies", s.ref.get("currencies"));
            data.set("postTags", s.ref.get("postTags"));
            ObjectNode images = data.putObject("defaultImage");
            for (String kind : new String[]{"user", "plan", "spot"}) images.set(kind, s.defaultImage(kind, r));
            data.set("define", s.ref.get("define"));
            data.set("serviceType", s.ref.get("serviceType"));
            if (r.userId != null && "true".equals(r.param("me"))) data.set("me", s.privateUser(r.userId, r));
            return data;
        });
        h.route("POST", "/users/setLanguage", r -> {
            String language = r.body().path("language").asText("en-US");
            r.setCookies.add("w_lang=" + language + "; Path=/; Max-Age=31536000");
            if (r.userId != null) s.user(r.userId).put("language", language);
            return s.obj();
        });
        h.route("POST", "/push/registration", r -> {
            JsonNode body = r.body();
            ObjectNode device = s.obj();
            device.put("deviceId", body.path("deviceId").asText());
            device.put("token", body.path("token").asText());
            device.put("language", body.path("language").asText());
            if (r.userId != null) device.put("user", r.userId);
            ObjectNode old = s.devices.get(body.path("deviceId").asText());
            device.put("isReceived", old == null || old.path("isReceived").asBoolean(true));
            s.devices.put(body.path("deviceId").asText(), device);
            return s.obj();
        });
        h.route("POST", "/push/unregistration", r -> {
            s.devices.remove(r.body().path("deviceId").asText());
            return s.obj();
        });
        h.route("POST", "/push/setting", r -> {
            ObjectNode device = s.devices.get(r.body().path("deviceId").asText());
            if (device == null) throw Http.fail("This device is not registered for push.");
            device.put("isReceived", r.body().path("isReceived").asBoolean());
            return s.obj();
        });
        h.route("GET", "/push/device", r -> {
            ObjectNode device = s.devices.get(r.param("deviceId", ""));
            if (device == null) throw Http.fail("This device is not registered for push.");
            return device;
        });

        // ---------------------------------------------------------- sign in, sign up, account
        h.route("POST", "/users/login", r -> {
            ObjectNode found = s.userWithEmail(r.body().path("email").asText());
            if (found == null || !BackendServer.hash(r.body().path("password").asText()).equals(s.passwords.get(found.get("_id").asText()))) {
                throw Http.fail("The email or the password is wrong.");
            }
            s.login(found.get("_id").asText(), r);
            ObjectNode data = s.obj();
            data.set("user", s.privateUser(r.userId, r));
            return data;
        });
        h.route("POST", "/auth/json/facebook", r -> snsLogin(s, r, "fa", r.body().path("access_token").asText()));
        h.route("POST", "/auth/json/google/app", r -> snsLogin(s, r, "go", r.body().path("code").asText()));
        h.route("POST", "/users/new_user", r -> {
            JsonNode body = r.body();
            String password = body.path("password").asText();
            if (password.length() < 6) throw Http.fail("The password is too short.");
            ObjectNode user = s.createUser(body.path("email").asText(), body.path("nickname").asText(), password, null, null);
            user.put("optionalPrivacy", body.path("optionalPrivacy").asBoolean());
            if (body.has("profileImg")) user.set("profileImg", body.get("profileImg"));
            s.login(user.get("_id").asText(), r);
            return s.obj();
        });
        h.route("GET", "/users/checknickname", r -> {
            ArrayNode taken = s.arr();
            String nickname = r.param("nickname", "");
            for (ObjectNode user : s.users.values()) if (nickname.equalsIgnoreCase(user.path("nickname").asText())) taken.add(user.get("_id"));
            return taken;
        });
        h.route("GET", "/users/checkEmail", r -> {
            String email = r.param("email", "");
            for (ObjectNode user : s.users.values()) {
                if (email.equalsIgnoreCase(user.path("email").asText())) throw Http.fail("This email is already registered.");
            }
            return s.obj();
        });
        h.route("GET", "/verifyingEmail", r -> verify(s, r));
        h.route("GET", "/users/resend/verify/email", r -> {
            ObjectNode user = s.user(r.requireUser());
            if ("connected".equals(user.path("stateConnectedEmail").asText())) throw Http.fail("Your email address is already verified.");
            s.sendVerifyMail(user.path("email").asText());
            return s.obj();
        });
        h.route("GET", "/users/findPassword", r -> {
            String email = r.param("email", "");
            for (ObjectNode user : s.users.values()) {
                if (email.equalsIgnoreCase(user.path("email").asText()) && s.passwords.containsKey(user.get("_id").asText())) {
                    s.sentMails.add("/resetPassword?email=" + email);
                    return s.obj();
                }
            }
            throw Http.fail("No account uses this email.");
        });
        h.route("POST", "/updateWishBeenUser4Login", r -> {
            JsonNode body = r.body();
            String[] waiting = s.snsAuthKeys.get(body.path("authKey").asText());
            if (waiting == null || !waiting[0].equals(body.path("snsProvider").asText()) || !waiting[1].equals(body.path("snsUuid").asText())) {
                throw Http.fail("This sign-in has expired. Please sign in again.");
            }
            ObjectNode found = s.userWithEmail(waiting[2]);
            if (!BackendServer.hash(body.path("password").asText()).equals(s.passwords.get(found.get("_id").asText()))) throw Http.fail("The password is wrong.");
            s.snsAuthKeys.remove(body.path("authKey").asText());
            ((ArrayNode) found.get("providers")).addObject().put("provider", waiting[0]).put("uuid", waiting[1]);
            s.login(found.get("_id").asText(), r);
            return s.obj();
        });
        h.route("PUT", "/connectEmailForLogin", r -> {
            ObjectNode user = s.user(r.requireUser());
            String email = r.body().path("email").asText();
            for (ObjectNode other : s.users.values()) {
                if (other != user && email.equalsIgnoreCase(other.path("email").asText())) throw Http.fail("This email is already registered.");
            }
            user.put("email", email);
            user.put("stateConnectedEmail", "notVerified");
            s.passwords.put(r.userId, BackendServer.hash(r.body().path("password").asText()));
            s.sendVerifyMail(email);
            return s.obj();
        });
        h.route("POST", "/profile/changePassword", r -> {
            String id = r.requireUser();
            if (!BackendServer.hash(r.body().path("currentPasswd").asText()).equals(s.passwords.get(id))) throw Http.fail("The current password is wrong.");
            s.passwords.put(id, BackendServer.hash(r.body().path("newPasswd").asText()));
            return s.obj();
        });
        h.route("POST", "/profile/json/connect/facebook", r -> connect(s, r, "fa", r.body().path("access_token").asText()));
        h.route("POST", "/profile/json/connect/google/app", r -> connect(s, r, "go", r.body().path("code").asText()));
        h.route("POST", "/profile/disconnectAccount", r -> {
            ObjectNode user = s.user(r.requireUser());
            String provider = r.body().path("providerCode").asText();
            ArrayNode providers = (ArrayNode) user.get("providers");
            if (providers.size() <= 1 && !s.passwords.containsKey(r.userId)) throw Http.fail("Connect an email login before you unlink your last account.");
            for (int i = providers.size() - 1; i >= 0; i--) if (provider.equals(providers.get(i).path("provider").asText())) providers.remove(i);
            return s.obj();
        });
        h.route("POST", "/users/logout", r -> {
            s.logout(r);
            return s.obj();
        });

        Plans.register(s);
        Spots.register(s);
        Notes.register(s);
        Accounts.register(s);
    }

    /** Marks the email of a verification link as verified. */
    static String verify(BackendServer s, Http.Request r) {
        String email = r.param("email", "").toLowerCase();
        String key = s.verifyKeys.get(email);
        if (key == null || !key.equals(r.param("authKey"))) throw Http.fail("This verification link is not valid.");
        s.verifyKeys.remove(email);
        for (ObjectNode user : s.users.values()) {
            if (email.equalsIgnoreCase(user.path("email").asText())) user.put("stateConnectedEmail", "connected");
        }
        return "Your email address is verified.";
    }

    /** A local sign-in token names its account: "local-facebook:<uuid>:<email>" or "local-google:<email>". */
    static String[] parseSnsToken(String provider, String token) {
        if (provider.equals("fa") && token.startsWith("local-facebook:")) {
            String[] parts = token.substring("local-facebook:".length()).split(":", 2);
            if (parts.length == 2) return parts;
        }
        if (provider.equals("go") && token.startsWith("local-google:")) {
            String email = token.substring("local-google:".length());
            return new String[]{"g" + Integer.toHexString(email.toLowerCase().hashCode()), email};
        }
        throw Http.fail("The sign-in was refused.");
    }

    static ObjectNode findProviderUser(BackendServer s, String provider, String uuid) {
        for (ObjectNode user : s.users.values()) {
            for (JsonNode p : user.path("providers")) {
                if (provider.equals(p.path("provider").asText()) && uuid.equals(p.path("uuid").asText())) return user;
            }
        }
        return null;
    }

    static String uniqueNickname(BackendServer s, String email) {
        String base = email.contains("@") ? email.substring(0, email.indexOf('@')) : "traveler";
        String nickname = base;
        int n = 1;
        boolean taken = true;
        while (taken) {
            taken = false;
            for (ObjectNode user : s.users.values()) if (nickname.equalsIgnoreCase(user.path("nickname").asText())) taken = true;
            if (taken) nickname = base + (++n);
        }
        return nickname;
    }

    /**
     * Logs in the account of the token, making it on its first sign-in. A Facebook account not yet
     * linked to the account of its email gets a key instead, which /updateWishBeenUser4Login takes
     * with that account's password.
     */
    static Object snsLogin(BackendServer s, Http.Request r, String provider, String token) {
        String[] account = parseSnsToken(provider, token);
        ObjectNode user = findProviderUser(s, provider, account[0]);
        if (user == null) {
            user = s.userWithEmail(account[1]);
            if (user != null && provider.equals("fa")) {
                String authKey = BackendServer.newId();
                s.snsAuthKeys.put(authKey, new String[]{provider, account[0], account[1]});
                ObjectNode data = s.obj().put("email", account[1]);
                data.putObject("tempUser").put("provider", provider).put("uuid", account[0]).put("authKey", authKey);
                return data;
            }
            if (user != null) ((ArrayNode) user.get("providers")).addObject().put("provider", provider).put("uuid", account[0]);
        }
        if (user == null) user = s.createUser(account[1], uniqueNickname(s, account[1]), null, provider, account[0]);
        s.login(user.get("_id").asText(), r);
        ObjectNode data = s.obj();
        data.set("user", s.privateUser(r.userId, r));
        return data;
    }

    static Object connect(BackendServer s, Http.Request r, String provider, String token) {
        ObjectNode user = s.user(r.requireUser());
        String[] account = parseSnsToken(provider, token);
        ObjectNode other = findProviderUser(s, provider, account[0]);
        if (other != null && other != user) throw Http.fail("This account is linked to another user.");
        if (other == null) ((ArrayNode) user.get("providers")).addObject().put("provider", provider).put("uuid", account[0]);
        return s.obj();
    }

    /** Keeps an uploaded picture and gives the image node the app saves with its content. */
    static ObjectNode upload(BackendServer s, Http.Request r, String field) throws java.io.IOException {
        byte[] data = r.files.get(field);
        if (data == null && !r.files.isEmpty()) data = r.files.values().iterator().next();
        if (data == null) throw Http.fail("No file was sent.");
        int width = 0, height = 0;
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(data));
            if (image != null) {
                width = image.getWidth();
                height = image.getHeight();
            }
        } catch (Exception ignored) {
        }
        String name = BackendServer.newId() + ".jpg";
        s.http.saveUpload(name, data);
        ObjectNode node = s.obj();
        node.putObject("original").put("src", r.baseUrl + "/uploads/" + name).put("width", width).put("height", height);
        return node;
    }

    static ObjectNode uploaded(BackendServer s, ObjectNode image) {
        ObjectNode data = s.obj();
        data.putArray("uploadedFiles").add(image);
        return data;
    }
}
