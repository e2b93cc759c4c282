/*
 * Caches the signed-in user's profile as one process-wide JSON object, loaded lazily from an
 * internal-storage file and written back by every set call. Getters read fields from that object
 * and usually return empty text, a fixed default or false when a field is absent. The reset
 * methods fetch the profile by the current id through MyPageRequester.MyInfo and store the
 * response with set. remove deletes the file and empties the object, which makes isLogined false.
 */
package com.ixrilin.wishbeen.common.init.data;


import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.requester.MyPageRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.HashMap;
import java.util.UUID;

public class User extends Define {
    /**
     * Created on the first getInstance call and not reassigned, so remove only empties its data.
     */
    private static User mUser;
    private ObjectNode mNode;

    private User() {
        mNode = JsonUtils.createObjectNode();
        // read is inherited from Define. A null result falls back to an empty object, so the
        // getters start with an object.
        mNode = (ObjectNode) read(Constants.PATH_INTERNAL_FILE_USER);
        if (mNode == null) {
            mNode = JsonUtils.createObjectNode();
        }
    }

    public static User getInstance() {
        if (mUser == null) {
            mUser = new User();
        }
        return mUser;
    }

    public String getAccountName() {
        // Fields read with get need the null check because get returns null for absent keys.
        // Fields read with path get empty text from a missing node instead.
        JsonNode nodeAccountName = mNode.get("accountName");
        return nodeAccountName != null ? nodeAccountName.asText() : "";
    }

    public String getAccountNumber() {
        JsonNode nodeAccountNumber = mNode.get("accountNumber");
        return nodeAccountNumber != null ? nodeAccountNumber.asText() : "";
    }

    public JsonNode getBackImage() {
        return mNode.get("backImg");
    }

    public String getBankCode() {
        JsonNode nodeBankCode = mNode.get("bankCode");
        return nodeBankCode != null ? nodeBankCode.asText() : "";
    }

    public String getBankName() {
        JsonNode nodeBankName = mNode.get("bankName");
        return nodeBankName != null ? nodeBankName.asText() : "";
    }

    public String getBookmarkPlanCount() {
        return mNode.path("bookmarkCount").asText();
    }

    public double getDoubleTotalCashBack() {
        // Strips thousands separators before parsing, so "1,234.50" becomes 1234.5. With no field,
        // the default "0.00" gives 0.0.
        return Double.parseDouble(getTotalCashBack().toString().replaceAll("[,]", ""));
    }

    public double getDoubleTotalWbp() {
        return Double.parseDouble(getTotalWbp().toString().replaceAll("[,]", ""));
    }

    public String getEmailAddress() {
        return mNode.path("email").asText();
    }

    public String getFacebookId() {
        // Returns the "uuid" of the first provider whose "provider" is "fa", or empty text. A
        // missing providers field makes path return a missing node of size 0, so the loop does not
        // run.
        JsonNode nodeProviders = mNode.path("providers");

        for (int i = 0; i < nodeProviders.size(); i++) {
            JsonNode nodeProvider = nodeProviders.get(i);
            if ("fa".equals(nodeProvider.get("provider").asText())) {
                return nodeProvider.path("uuid").asText();
            }
        }
        return "";
    }

    public String getGoogleId() {
        // Runs the same scan as getFacebookId, matching the provider code "go".
        JsonNode nodeProviders = mNode.path("providers");

        for (int i = 0; i < nodeProviders.size(); i++) {
            JsonNode nodeProvider = nodeProviders.get(i);
            if ("go".equals(nodeProvider.get("provider").asText())) {
                return nodeProvider.path("uuid").asText();
            }
        }
        return "";
    }

    public String getHomepageUrl() {
        return mNode.path("homepage").asText();
    }

    public String getId() {
        return mNode.path("_id").asText();
    }

    public String getMyPlanCount() {
        return mNode.path("myPlanCount").asText();
    }

    public String getMyPostCount() {
        return mNode.path("myPostCount").asText();
    }

    public String getNickName() {
        return mNode.path("nickname").asText();
    }

    public int getNotiCnt() {
        return mNode.path("newMyNoticeCount").asInt();
    }

    public JsonNode getProfileImage() {
        return mNode.get("profileImg");
    }

    public JsonNode getProviders() {
        return mNode.get("providers");
    }

    public String getResidentRegistrationNumber() {
        JsonNode nodeResidentRegistrationNumber = mNode.get("residentRegistrationNumber");
        return nodeResidentRegistrationNumber != null ? nodeResidentRegistrationNumber.asText() : "";
    }

    public String getScrapPlanCount() {
        return mNode.path("scrapPlanCount").asText();
    }

    public String getScrapSpotCount() {
        return mNode.path("scrapSpotCount").asText();
    }

    public String getStateConnectedEmail() {
        // Unlike the other text getters, an absent field reports "noEmailAccount" rather than
        // empty text.
        JsonNode nodePush = mNode.get("stateConnectedEmail");
        return nodePush != null ? nodePush.asText() : "noEmailAccount";
    }

    public String getTel() {
        JsonNode nodeTel = mNode.get("tel");
        return nodeTel != null ? nodeTel.asText() : "";
    }

    public String getTotalCashBack() {
        JsonNode nodeTotalCashBack = mNode.get("formattedTotalCashBack");
        return nodeTotalCashBack != null ? nodeTotalCashBack.asText() : "0.00";
    }

    public String getTotalWbp() {
        JsonNode nodeTotalWbp = mNode.get("formattedTotalWbp");
        return nodeTotalWbp != null ? nodeTotalWbp.asText() : "0.00";
    }

    public boolean isAccountInfoOk() {
        String accountName = getAccountName();
        String accountNumber = getAccountNumber();
        String bankCode = getBankCode();
        String tel = getTel();
        String residentRegistrationNumber = getResidentRegistrationNumber();

        // True only when account name, account number, bank code, phone and resident registration
        // number are all non-empty.
        return accountName != null && accountName.length() > 0 && accountNumber != null && accountNumber.length() > 0
            && bankCode != null && bankCode.length() > 0 && tel != null && tel.length() > 0
            && residentRegistrationNumber != null && residentRegistrationNumber.length() > 0;
    }

    public boolean isDeniedToApplyTravelWriter() {
        // "approvalTravelWriter" holds one state string. This check and the two below test for
        // "denied", "yes" and "waitingApproval", and any other or missing value makes all three
        // false.
        JsonNode nodeApprovalTravelWriter = mNode.get("approvalTravelWriter");
        return nodeApprovalTravelWriter != null && nodeApprovalTravelWriter.asText().equals("denied");
    }

    public boolean isInfluencer() {
        JsonNode nodeIsInfluencer = mNode.get("isInfluencer");
        return nodeIsInfluencer != null && nodeIsInfluencer.asBoolean();
    }

    public boolean isLogined() {
        // Login is judged only by a non-empty "_id", so the empty object left by remove counts as
        // logged out.
        return !getId().equals("");
    }

    public boolean isTravelWriter() {
        JsonNode nodeApprovalTravelWriter = mNode.get("approvalTravelWriter");
        return nodeApprovalTravelWriter != null && nodeApprovalTravelWriter.asText().equals("yes");
    }

    public boolean isWaitApprovalTravelWriter() {
        JsonNode nodeApprovalTravelWriter = mNode.get("approvalTravelWriter");
        return nodeApprovalTravelWriter != null && nodeApprovalTravelWriter.asText().equals("waitingApproval");
    }

    public void print() {
        mNode.toString();
    }

    public void remove() {
        delete(Constants.PATH_INTERNAL_FILE_USER);
        // Replaces the object rather than clearing it, so references obtained earlier from get
        // keep the old data.
        mNode = new ObjectMapper().createObjectNode();
    }

    public void reset(final BaseActivity activity, final DefaultEventListener<Void> listener) {
        String userId = getId();

        // Without an id, the failure goes to activity.handleException and the listener is never
        // called. On success, the response data is stored and persisted before the listener is
        // told.
        if (userId.equals("")) {
            activity.handleException(new Exception("No User Id"));
            return;
        }

        HashMap<UUID, Object> params = new HashMap<>();
        params.put(MyPageRequester.MyInfo.PARAM_USERID, userId);

        MyPageRequester.MyInfo requester = new MyPageRequester.MyInfo(activity, params);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                set(response.nodeData);

                if (listener != null) {
                    listener.onEvent(null);
                }
            }
        });
    }

    public void reset(final Requester.OnErrorRequestFinishListener listener) {
        String userId = getId();

        // This variant passes no activity to the requester. A missing id and any request error
        // both go to listener.onError, and on success the data is stored before the response is
        // forwarded.
        if (userId.equals("")) {
            if (listener != null) {
                listener.onError(new Exception("No User Id"));
            }
            return;
        }

        HashMap<UUID, Object> params = new HashMap<>();
        params.put(MyPageRequester.MyInfo.PARAM_USERID, userId);

        MyPageRequester.MyInfo requester = new MyPageRequester.MyInfo(null, params);
        requester.req(new Requester.OnErrorRequestFinishListener() {
            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onSuccess(Response response) {
                set(response.nodeData);

                if (listener != null) {
                    listener.onSuccess(response);
                }
            }
        });
    }

    public void set(JsonNode nodeUser) {
        // Writes the node to the file and then makes it the cached object. The node must be an
        // object node for the cast to succeed.
        write(nodeUser, Constants.PATH_INTERNAL_FILE_USER);
        mNode = (ObjectNode) nodeUser;
    }

    public void setBackImage(JsonNode nodeImage) {
        // Edits the cached object in place, then calls set with it so the whole profile is
        // rewritten to storage. setNotiCnt and setProfileImage follow the same pattern.
        mNode.put("backImg", nodeImage);
        set(mNode);
    }

    public void setNotiCnt(int notiCnt) {
        mNode.put("newMyNoticeCount", notiCnt);
        set(mNode);
    }

    public void setProfileImage(JsonNode nodeImage) {
        mNode.put("profileImg", nodeImage);
        set(mNode);
    }

    public ObjectNode get() {
        return mNode;
    }
}
