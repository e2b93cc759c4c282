/*
 * Builds the HTTP requests for sign-in, sign-up, email checks and verification, linking and
 * unlinking social accounts, logout and password changes. Each nested class extends Requester and
 * does all its work in its constructor. It reads values from a UUID-keyed parameter map using that
 * class's own static keys, turns them into a JSON body or a query string, and sets the method, URI
 * and data. The keys are random UUIDs created when each class is initialized, so they differ
 * between classes and between runs. Callers must fill the map with the constants of the same class
 * they construct.
 */
package com.ixrilin.wishbeen.common.requester;


import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.requester.core.BareRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 가입/로그인 관련된 requester
 */
public class SignRequester {

    /**
     * Private so the outer class only groups the nested requesters and is never instantiated.
     */
    private SignRequester() {
    }

    // wish been 계정 로그인
    public static class WishbeenLogin extends Requester {
	/**
	 * Only the identity of these keys matters: a value must be stored under this exact constant to
	 * be found, and the key cannot be saved and reused in a later run.
	 */
	public static final UUID PARAM_EMAIL = UUID.randomUUID();
	public static final UUID PARAM_PASSWORD = UUID.randomUUID();

	public WishbeenLogin(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);

	    ObjectNode node = JsonUtils.createObjectNode();
	    // The casts mean any non-String value throws ClassCastException, while a missing key
	    // yields a null field rather than an error.
	    node.put("email", (String) aParams.get(PARAM_EMAIL));
	    node.put("password", (String) aParams.get(PARAM_PASSWORD));
	    // "remember" is sent as the string "true", not a JSON boolean.
	    node.put("remember", "true");

	    setMethod("POST");
	    setUri("/users/login");
	    setData(node.toString());
	}
    }

    // 이메일 검증
    public static class VerifyEmail extends Requester {
	public static final UUID PARAM_EMAIL = UUID.randomUUID();
	public static final UUID PARAM_AUTH_KEY = UUID.randomUUID();

	public VerifyEmail(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);
	    setMethod("GET");
	    // Values are URL-encoded into the query, and a missing key produces the text "null" in the
	    // query.
	    setUri("/verifyingEmail?" + "email=" + Utils.encodeParam(String.valueOf(aParams.get(PARAM_EMAIL))) + "&authKey="
		    + Utils.encodeParam(String.valueOf(aParams.get(PARAM_AUTH_KEY))));
	}
    }

    // 회원가입
    public static class SignUp extends Requester {
	public static final UUID PARAM_USERNAME = UUID.randomUUID();
	public static final UUID PARAM_PASSWORD = UUID.randomUUID();
	public static final UUID PARAM_NICKNAME = UUID.randomUUID();
	public static final UUID PARAM_FBID = UUID.randomUUID();
	public static final UUID PARAM_EMAIL = UUID.randomUUID();
	public static final UUID PARAM_PROFILE_IMG = UUID.randomUUID();
	public static final UUID PARAM_OPTIONAL_PRIVACY = UUID.randomUUID();

	public SignUp(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);

	    // Both entries are overwritten with the email, so any username or fbID the caller put is
	    // ignored. The caller's map is changed and must be mutable.
	    aParams.put(PARAM_FBID, aParams.get(PARAM_EMAIL));
	    aParams.put(PARAM_USERNAME, aParams.get(PARAM_EMAIL));

	    ObjectNode node = new ObjectMapper().createObjectNode();

	    node.put("username", (String) aParams.get(PARAM_USERNAME));
	    node.put("password", (String) aParams.get(PARAM_PASSWORD));

	    // These fields use toString, so a missing nickname or email throws NullPointerException; a
	    // missing email also fails on fbID, which was just copied from it.
	    node.put("nickname", aParams.get(PARAM_NICKNAME).toString());
	    node.put("fbID", aParams.get(PARAM_FBID).toString());
	    node.put("email", aParams.get(PARAM_EMAIL).toString());
	    // Needs a Boolean or no value at all; any other type throws ClassCastException.
	    node.put("optionalPrivacy", (Boolean) aParams.get(PARAM_OPTIONAL_PRIVACY));

	    setMethod("POST");
	    setUri("/users/new_user");
	    setData(node.toString());
	}
    }

    // 페이스북 로그인
    public static class FacebookLogin extends Requester {
	public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
	public static final UUID PARAM_ACCESS_TOKEN = UUID.randomUUID();
	static {
	    mapParamString.put(PARAM_ACCESS_TOKEN, "\"accessToken\":\"" + PARAM_ACCESS_TOKEN + "\"");
	}

	public FacebookLogin(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);

	    ObjectNode node = JsonUtils.createObjectNode();
	    node.put("access_token", (String) aParams.get(PARAM_ACCESS_TOKEN));
	    node.put("remember", "true");

	    setMethod("POST");
	    setUri("/auth/json/facebook");
	    setData(node.toString());
	}
    }

    // 구글 로그인
    public static class GoogleLogin extends Requester {
	public static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
	public static final UUID PARAM_ACCESS_TOKEN = UUID.randomUUID();
	public static final UUID PARAM_CODE = UUID.randomUUID();
	static {
	    mapParamString.put(PARAM_CODE, "\"code\":\"" + PARAM_CODE + "\"");
	}

	public GoogleLogin(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);

	    ObjectNode node = JsonUtils.createObjectNode();
	    // Sends the application's Google OAuth client id together with the authorization code, so
	    // the BaseWishBeenApplication instance must already exist.
	    node.put("cid", BaseWishBeenApplication.getInstance().getGoogleOauthClientId());
	    node.put("code", (String) aParams.get(PARAM_CODE));
	    node.put("remember", "true");

	    setMethod("POST");
	    setUri("/auth/json/google/app");
	    setData(node.toString());
	}
    }

    // facebook과 account 연동.
    public static class AccountConnectionWithFacebook extends Requester {
	public static final UUID PARAM_ACCESS_TOKEN = UUID.randomUUID();

	public AccountConnectionWithFacebook(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);

	    ObjectNode node = JsonUtils.createObjectNode();
	    node.put("access_token", (String) aParams.get(PARAM_ACCESS_TOKEN));

	    setMethod("POST");
	    setUri("/profile/json/connect/facebook");
	    setData(node.toString());
	}
    }

    // google과 account 연동.
    public static class AccountConnectionWithGoogle extends Requester {
	public static final UUID PARAM_ACCESS_TOKEN = UUID.randomUUID();
	public static final UUID PARAM_CODE = UUID.randomUUID();

	public AccountConnectionWithGoogle(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);

	    ObjectNode node = JsonUtils.createObjectNode();
	    // Same body as GoogleLogin but without "remember", posted to the profile endpoint that
	    // links the account.
	    node.put("cid", BaseWishBeenApplication.getInstance().getGoogleOauthClientId());
	    node.put("code", (String) aParams.get(PARAM_CODE));

	    setMethod("POST");
	    setUri("/profile/json/connect/google/app");
	    setData(node.toString());
	}
    }

    // SNS와 account 연동 해제
    public static class AccountDisconnectionWithSns extends Requester {
	private static Map<UUID, String> mapParamString = new HashMap<UUID, String>();
	public static final UUID PARAM_PROVIDER_CODE = UUID.randomUUID();
	static {
	    mapParamString.put(PARAM_PROVIDER_CODE, "\"providerCode\":\"" + PARAM_PROVIDER_CODE + "\"");
	}

	public AccountDisconnectionWithSns(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);

	    ObjectNode node = JsonUtils.createObjectNode();
	    // The provider code is a String read from the map and sent as the only field.
	    node.put("providerCode", (String) aParams.get(PARAM_PROVIDER_CODE));

	    setMethod("POST");
	    setUri("/profile/disconnectAccount");
	    setData(node.toString());
	}
    }

    // logout
    public static class Logout extends Requester {
	public Logout(ScreenPage page) {
	    // No parameters are needed, so null is passed to the parent constructor and the POST
	    // carries an empty body.
	    super(page, null);

	    setMethod("POST");
	    setUri("/users/logout");
	    setData("");
	}
    }

    // 닉네임 중복 검사
    public static class CheckDuplNickName extends Requester {
	public static final UUID PARAM_NICKNAME = UUID.randomUUID();
	private static Map<UUID, String> mapNickNameParamString = new HashMap<UUID, String>();
	static {
	    // Gives the query name "nickname" to the key; makeParamString combines this name map with
	    // aParams to form the query text.
	    mapNickNameParamString.put(PARAM_NICKNAME, "nickname");
	}

	public CheckDuplNickName(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);

	    // No method is set here, so the request keeps whatever Requester uses by default.
	    setUri("/users/checknickname?" + BareRequester.makeParamString(mapNickNameParamString, aParams));
	}
    }

    // 이메일 중복 검사
    public static class CheckDuplEmail extends Requester {
	public static final UUID PARAM_EMAIL = UUID.randomUUID();
	private static Map<UUID, String> mapEmailParamString = new HashMap<UUID, String>();
	static {
	    mapEmailParamString.put(PARAM_EMAIL, "email");
	}

	public CheckDuplEmail(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);
	    setUri("/users/checkEmail?" + BareRequester.makeParamString(mapEmailParamString, aParams));
	}
    }

    // 로그인용 email 연결.
    public static class ConnectEmail extends Requester {
	public static final UUID PARAM_EMAIL = UUID.randomUUID();
	public static final UUID PARAM_PASSWORD = UUID.randomUUID();

	public ConnectEmail(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);

	    ObjectNode node = JsonUtils.createObjectNode();
	    node.put("email", (String) aParams.get(PARAM_EMAIL));
	    node.put("password", (String) aParams.get(PARAM_PASSWORD));

	    setMethod("PUT");
	    // Unlike the other body requests here, this one uses PUT.
	    setUri("/connectEmailForLogin");
	    setData(node.toString());

	}
    }

    // 이메일 재인증 발송.
    public static class ResendVerifyEmail extends Requester {
	public static final UUID PARAM_EMAIL = UUID.randomUUID();
	private static Map<UUID, String> map = new HashMap<UUID, String>();
	static {
	    // Maps the email key to the query name "email" for makeParamString.
	    map.put(PARAM_EMAIL, "email");
	}

	public ResendVerifyEmail(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);
	    // Like the duplicate checks, this leaves the method at the Requester default.
	    setUri("/users/resend/verify/email?" + BareRequester.makeParamString(map, aParams));
	}
    }

    // 비밀번호 찾기.
    public static class ForgotPassword extends Requester {
	/**
	 * Takes the email directly instead of a parameter map and URL-encodes it into the query.
	 */
	public ForgotPassword(ScreenPage page, String email) {
	    // The email arrives as an argument, so no parameter map is passed to the parent.
	    super(page, null);
	    setMethod("GET");
	    setUri("/users/findPassword?email=" + Utils.encodeParam(email));
	}
    }

    // 로그인용 사용자 정보 갱신
    public static class VerifyUser extends Requester {
	public static final UUID PARAM_SNS_PROVIDER = UUID.randomUUID();
	public static final UUID PARAM_SNS_UUID = UUID.randomUUID();
	public static final UUID PARAM_AUTH_KEY = UUID.randomUUID();
	public static final UUID PARAM_EMAIL = UUID.randomUUID();
	public static final UUID PARAM_ACCESS_TOKEN = UUID.randomUUID();
	public static final UUID PARAM_PASSWORD = UUID.randomUUID();
	/**
	 * Private, so callers cannot supply it; the constructor always fills it itself.
	 */
	private static final UUID PARAM_CLIENT = UUID.randomUUID();

	public VerifyUser(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);

	    // Writes into the caller's map, which therefore must be mutable. This guarantees the later
	    // toString on the client value never sees null.
	    aParams.put(PARAM_CLIENT, "android");

	    ObjectNode node = new ObjectMapper().createObjectNode();
	    // A missing entry becomes a null field in the body, while a non-String value throws
	    // ClassCastException.
	    node.put("snsProvider", (String) aParams.get(PARAM_SNS_PROVIDER));
	    node.put("snsUuid", (String) aParams.get(PARAM_SNS_UUID));
	    node.put("authKey", (String) aParams.get(PARAM_AUTH_KEY));
	    node.put("email", (String) aParams.get(PARAM_EMAIL));
	    node.put("accessToken", (String) aParams.get(PARAM_ACCESS_TOKEN));
	    // The password must be present, otherwise toString throws a NullPointerException.
	    node.put("password", aParams.get(PARAM_PASSWORD).toString());
	    node.put("client", aParams.get(PARAM_CLIENT).toString());

	    setMethod("POST");
	    setUri("/updateWishBeenUser4Login");
	    setData(node.toString());
	}

    }

    // 비밀번호 변경
    public static class ChangePassword extends Requester {
	public static final UUID PARAM_CURRENT_PASSWORD = UUID.randomUUID();
	public static final UUID PARAM_NEW_PASSWORD = UUID.randomUUID();

	public ChangePassword(ScreenPage page, Map<UUID, Object> aParams) {
	    super(page, aParams);

	    ObjectNode node = JsonUtils.createObjectNode();
	    // The server field names are "currentPasswd" and "newPasswd", not the key names.
	    node.put("currentPasswd", (String) aParams.get(PARAM_CURRENT_PASSWORD));
	    node.put("newPasswd", (String) aParams.get(PARAM_NEW_PASSWORD));

	    setMethod("POST");
	    setUri("/profile/changePassword");
	    setData(node.toString());
	}
    }
}
