/*
 * Keeps the saved auto-login record as one process-wide instance, created lazily by getInstance
 * from an internal-storage file and held as a JSON tree. Each set...AutoLogin call builds a fresh
 * record with the login type and either email and password or an access token. It writes that
 * record to the same file and then swaps it into memory, which keeps the file and the field in
 * step. Getters read fields from the record, and getLoginType falls back to manual when no record
 * is held. clearLogin deletes the file and also drops the cached User data.
 */
package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Account {
    /**
     * Values stored under "loginType"; 1 is also what getLoginType reports when no record is
     * loaded.
     */
    public static final int LOGIN_TYPE_MANUAL = 1;
    public static final int LOGIN_TYPE_AUTO_EMAIL = 2;
    public static final int LOGIN_TYPE_AUTO_FACEBOOK = 3;
    public static final int LOGIN_TYPE_AUTO_GOOGLE = 4;
    /**
     * Created on the first getInstance call and not reassigned elsewhere, so one instance serves
     * the whole process.
     */
    private static Account mAccount;
    /**
     * Current record; set to null once clearLogin deletes the file, and getLoginType guards
     * against that.
     */
    private JsonNode mNodeAccount;

    private Account() {
        String strAccount = "";
        // A missing file is not treated as an error: the empty text is passed on as the record
        // text. Any other read failure is rethrown unchecked.
        try {
            strAccount = WishBeenUtils.readFromInternalStorage(Constants.PATH_INTERNAL_FILE_ACCOUNT);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            throw new RuntimeException();
        }
        mNodeAccount = JsonUtils.stringToJsonNode(strAccount);
    }

    public static Account getInstance() {
        if (mAccount == null) {
            mAccount = new Account();
        }
        return mAccount;
    }

    public void clearLogin() {
        // The in-memory record is dropped only when the delete reports success, so a failed delete
        // keeps both the file and the record. The User data is removed either way.
        if (WishBeenUtils.deleteFileInInternalStorage(Constants.PATH_INTERNAL_FILE_ACCOUNT)) {
            mNodeAccount = null;
        }
        User.getInstance().remove();
    }

    public String getAccessToken() {
        // Expects a record holding "accessToken", as written by setFacebookAutoLogin and
        // setGoogleAutoLogin.
        return mNodeAccount.get("accessToken").asText();
    }

    public String getEmail() {
        // Expects a record holding "email", as written by setEmailAutoLogin; getPassword relies on
        // the same record.
        return mNodeAccount.get("email").asText();
    }

    public int getLoginType() {
        int loginType = LOGIN_TYPE_MANUAL;
        if (mNodeAccount != null) {
            loginType = mNodeAccount.get("loginType").asInt();
        }
        return loginType;
    }

    public String getPassword() {
        return mNodeAccount.get("password").asText();
    }

    public void setEmailAutoLogin(String email, String password) {
        ObjectNode nodeAutoLogin = new ObjectMapper().createObjectNode();
        nodeAutoLogin.put("loginType", LOGIN_TYPE_AUTO_EMAIL);
        nodeAutoLogin.put("email", email);
        nodeAutoLogin.put("password", password);
        // The file is written before the field changes. The whole record is replaced, so any token
        // from an earlier social login is dropped.
        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_ACCOUNT, nodeAutoLogin.toString());
        mNodeAccount = nodeAutoLogin;
    }

    public void setFacebookAutoLogin(String accessToken) {
        ObjectNode nodeAutoLogin = new ObjectMapper().createObjectNode();
        nodeAutoLogin.put("loginType", LOGIN_TYPE_AUTO_FACEBOOK);
        nodeAutoLogin.put("accessToken", accessToken);
        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_ACCOUNT, nodeAutoLogin.toString());
        mNodeAccount = nodeAutoLogin;
    }

    public void setGoogleAutoLogin(String accessToken) {
        ObjectNode nodeAutoLogin = new ObjectMapper().createObjectNode();
        nodeAutoLogin.put("loginType", LOGIN_TYPE_AUTO_GOOGLE);
        nodeAutoLogin.put("accessToken", accessToken);
        WishBeenUtils.writeInInternalStorage(Constants.PATH_INTERNAL_FILE_ACCOUNT, nodeAutoLogin.toString());
        mNodeAccount = nodeAutoLogin;
    }
}
