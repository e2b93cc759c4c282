/*
 * Wraps a plan's JSON object. Most getters read mPlanNode on every call, and the setters write
 * back into that same node, so changes show up immediately. parse builds one DayInfo per day from
 * the "events" and "staticMaps" arrays indexed by day. It runs inside the constructor, or on a new
 * thread when a listener is given, in which case dailyList may still be filling when callers read
 * it. BasicInfo exposes summary fields from the same node plus three mutable flags seeded at
 * construction.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

import android.content.Context;
import android.content.res.Resources;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PlanInfo {
    /**
     * Process-wide holder; it changes only through setCurrentPlanInfo and is never set by
     * construction.
     */
    private static PlanInfo currentPlanInfo = null;

    private static final int KRW=1;
    /**
     * Currency type code passed with the stored USD total when converting to the current currency.
     */
    private static final int USD=2;

    private final BasicInfo basicInfo;

    private ArrayList<DayInfo> dailyList = null;
    /**
     * The plan node is cast to ObjectNode, so a non-object plan node fails in the constructor.
     */
    public ObjectNode mPlanNode;

    public PlanInfo(JsonNode planNode, boolean isOnline) {
        this(planNode, isOnline, null);
    }

    public PlanInfo(JsonNode planNode, boolean isOnline, PlanParseResultListener listener) {
        dailyList = new ArrayList<>();
        mPlanNode = (ObjectNode) planNode;

        basicInfo = new BasicInfo();
        basicInfo.mIsOnline = isOnline;

        basicInfo.isAlreadyRecommended = planNode.path("alreadyLiked").asBoolean(false);
        // Counts as customized only when "scrapInfo" is present and non-empty.
        basicInfo.isAlreadyCustomized  = (planNode.get("scrapInfo") != null && planNode.get("scrapInfo").size() > 0) ? true : false;
        basicInfo.isAlreadyBookmarked = planNode.path("alreadyBookMarked").asBoolean(false);

        // Without a listener, days are parsed before the constructor returns. With one, the
        // constructor returns at once and the day list may be empty until onParseFinished.
        if (listener == null) parse(planNode);
        else parse(planNode, listener);
    }

    public static PlanInfo getCurrentPlanInfo() {
        return currentPlanInfo;
    }

    public static PlanInfo setCurrentPlanInfo(PlanInfo planInfo) {
        currentPlanInfo = planInfo;
        return planInfo;
    }

    public boolean didShareByInfluencer() {
        JsonNode jsonNode = mPlanNode.get("sharedByInfluencer");
        return jsonNode != null && jsonNode.asBoolean();
    }

    public BasicInfo getBasicInfo() {
        return basicInfo;
    }

    public String getCampaignId() {
        JsonNode campaignIdNode = mPlanNode.get("cpId");
        return campaignIdNode==null ? null : campaignIdNode.asText();
    }

    /**
     * Day is one-based: 1 reads index 0. An out-of-range day, or one not yet parsed, returns null
     * instead of throwing.
     */
    public DayInfo getDayEvents(int day) {
        DayInfo dayInfo = null;
        try {
            dayInfo = dailyList.get(day - 1);
        } catch (Exception e) {
            return null;
        }
        return dayInfo;
    }

    public ArrayList<DayInfo> getDayList() {
        return dailyList;
    }

    /**
     * Maps the current state to the next one: absent or unknown gives "w", "p" gives "s", "s"
     * gives "w", and "w" and "h" both give "s".
     */
    public String getNextStateForPublishForPVR() {
        String stateNow = null;
        if (mPlanNode.get("statePublishForPVR") == null)
            return "w";
        else
            stateNow = mPlanNode.get("statePublishForPVR").asText();
        if (stateNow.equals("p"))
            return "s";
        else if (stateNow.equals("s"))
            return "w";
        else if (stateNow.equals("w"))
            return "s";
        else if (stateNow.equals("h"))
            return "s";
        else
            return "w";
    }

    public List<String> getOneDaySpotIds(int day, String excludeSpotId) {
        return getDayEvents(day).getSpotIds(excludeSpotId);
    }

    public String getPlanId() {
        return basicInfo.getPlanId();
    }

    /**
     * Uses the server-provided "writePublishButtonText" when the state is absent, "s" or unknown,
     * and a string resource for "p", "w" and "h".
     */
    public String getPublishForRevenueButtonText(Context context) {
        String stateNow = null;
        if (mPlanNode.get("statePublishForPVR") == null)
            return mPlanNode.get("writePublishButtonText").asText();
        else
            stateNow = mPlanNode.get("statePublishForPVR").asText();
        Resources resources = context.getResources();
        if (stateNow.equals("p"))
            return resources.getString(R.string.publishing_the_plan_for_page_view_revenue);
        else if (stateNow.equals("s"))
            return mPlanNode.get("writePublishButtonText").asText();
        else if (stateNow.equals("w"))
            return resources.getString(R.string.to_unpublish_the_plan_for_page_view_revenue);
        else if (stateNow.equals("h"))
            return resources.getString(R.string.holding_off_the_plan);
        else
            return mPlanNode.get("writePublishButtonText").asText();
    }

    /**
     * Priority: already shared by an influencer, then the current user being an influencer, then
     * the plain share label.
     */
    public String getShareButtonText(Context context) {
        Resources resources = context.getResources();
        if (didShareByInfluencer())
            return resources.getString(R.string.sharing_to_copy_link);
        if (User.getInstance().isInfluencer())
            return getShareButtonTextOfInfluencer();
        return resources.getString(R.string.share);
    }

    /**
     * The campaign's own button text overrides the plan-level one.
     */
    public String getShareButtonTextOfInfluencer() {
        JsonNode campaignNode = mPlanNode.get("campaign");
        if (campaignNode != null && campaignNode.get("shareButtonText") != null)
            return campaignNode.get("shareButtonText").asText();
        return this.mPlanNode.get("shareButtonText").asText();
    }

    public JsonNode getSponsorBanner() {
        return mPlanNode.get("sponsorBanner");
    }

    public String getStateForPublishForPVR() {
        JsonNode statePublishForRevenueNode = mPlanNode.get("statePublishForPVR");
        return statePublishForRevenueNode==null ? null : statePublishForRevenueNode.asText();
    }

    public boolean hasSponsorBanner() {
        return mPlanNode.get("sponsorBanner") != null;
    }

    public boolean isNoAd() {
        return mPlanNode.get("noAd") != null && mPlanNode.get("noAd").asBoolean();
    }

    public boolean isPublishPlan() {
        JsonNode jsonNode = mPlanNode.get("publish");
        return jsonNode != null && jsonNode.asBoolean();
    }

    /**
     * True only for state "p".
     */
    public boolean isPublishedPlanForRevenue() {
        JsonNode stateRevenueNode = mPlanNode.get("statePublishForPVR");
        return stateRevenueNode != null && stateRevenueNode.asText().equals("p");
    }

    /**
     * Without "startDay" no days are built and no error is raised. Day i receives events[i] and
     * staticMaps[i]. A missing events array gives every day an empty array. When the events array
     * is shorter than maxDay, get returns null and that day has no events. Any failure is rethrown
     * with the plan id in the message.
     */
    public void parse(JsonNode planNode) {
        try {
            String startDate;

            JsonNode eventsJsonNodes = planNode.get("events");
            JsonNode staticMapsJsonNodes =  planNode.get("staticMaps");

            if (planNode.get("startDay") == null) return;
            startDate = planNode.get("startDay").asText();
            int maxDay = planNode.get("maxDay").asInt();

            DayInfo dayInfo;
            for (int i = 0; i < maxDay; i++) {
                dayInfo = new DayInfo(startDate, i, eventsJsonNodes != null ? eventsJsonNodes.get(i) : new ObjectMapper().createArrayNode(),
                        staticMapsJsonNodes == null ? null : staticMapsJsonNodes.get(i),
                        this);
                dailyList.add(i, dayInfo);
            }
            return;
        } catch (Exception e) {
            throw new RuntimeException("##### PLAN_ID : " + basicInfo.getPlanId(), e);
        }
    }

    /**
     * Parsing and the listener callback both run on the new thread, so UI work in onParseFinished
     * must be moved to the main thread. If parse throws, the thread ends and the listener is not
     * called.
     */
    public void parse(final JsonNode planNode, final PlanParseResultListener listener) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                PlanInfo.this.parse(planNode);
                if (listener != null)
                    listener.onParseFinished();
            }
        });
        thread.start();
    }

    /**
     * planDay is one-based: day 3 gives check-in at the start date plus 2 days and check-out one
     * day later.
     */
    public void setHotelCheckinCheckOutForPlan(int planDay) {
        Date hotelCheckIn = WishBeenUtils.addDays(WishBeenUtils.getDateFromPlanDateStr(getBasicInfo().getStartDate()), planDay-1);
        Date hotelCheckOut = WishBeenUtils.addDays(hotelCheckIn, 1);

        HotelTools.setCheckIn(hotelCheckIn);
        HotelTools.setCheckOut(hotelCheckOut);
    }

    public void setPublish(boolean isPublish) {
        mPlanNode.put("publish", isPublish);
    }

    public void setSharedByInfluencer(boolean sharedByInfluencer) {
        mPlanNode.put("sharedByInfluencer", sharedByInfluencer);
    }

    public void setStatePublishForPVR(String stateForPublishForPVR) {
        mPlanNode.put("statePublishForPVR", stateForPublishForPVR);
    }

    public interface PlanParseResultListener {
        public void onParseFinished();
    }

    /**
     * Non-static inner class, so every getter reads the enclosing plan's live node.
     */
    public class BasicInfo {
        public boolean mIsOnline;
        public boolean isAlreadyRecommended;
        public boolean isAlreadyCustomized;
        public boolean isAlreadyBookmarked;

        public String getAuthorLabel() {return mPlanNode.get("authorLabel").asText();}

        /**
         * Counts are returned as text, with "0" when the key is absent; the other count getters
         * follow the same rule.
         */
        public String getBookmarkedCnt() {
            return mPlanNode.get("bookMarkCount") == null ? "0" : mPlanNode.get("bookMarkCount").asText();
        }

        public String getCommentCnt() {
            return mPlanNode.get("commentCount") == null ? "0" : mPlanNode.get("commentCount").asText();
        }

        public JsonNode getCommerceNode() {
            return mPlanNode.get("commerce");
        }

        public String getCountries() {
            return mPlanNode.path("countriesText").asText();
        }

        public String getCustomizedCnt() {
            return mPlanNode.get("scrapCount") == null ? "0" : mPlanNode.get("scrapCount").asText();
        }

        /**
         * Null when "facebookPostIds" is absent.
         */
        public ArrayNode getFbPostIds() {
            return mPlanNode.get("facebookPostIds") != null ? (ArrayNode) mPlanNode.path("facebookPostIds") : null;
        }

        /**
         * Reads the first two values of majorLocation.loc.coordinates; any missing part is caught
         * and printed, and null is returned.
         */
        public double[] getMajorCoordinate() {
            JsonNode majorLocationNode = mPlanNode.path("majorLocation");
            if (majorLocationNode == null)
                return null;
            else {
                try {
                    return new double[] {
                            majorLocationNode.get("loc").get("coordinates").get(0).asDouble(),
                            majorLocationNode.get("loc").get("coordinates").get(1).asDouble()
                    };
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        /**
         * Uses the city, falling back to the "cc" value when the city is missing or blank.
         */
        public String getMajorLocation() {
            JsonNode majorLocationNode = mPlanNode.path("majorLocation");
            if (majorLocationNode == null)
                return null;
            else {
                String majorLocationCity = majorLocationNode.path("city").asText();
                return majorLocationCity == null || majorLocationCity.trim().isEmpty() ? majorLocationNode.path("cc").asText() : majorLocationCity;
            }
        }

        public int getMaxDay() {return mPlanNode.get("maxDay").asInt();}

        /**
         * Falls back to the default plan image when "planImg" is absent.
         */
        public JsonNode getNodeImage() {
            JsonNode tmpNode = this.getPlanImgNode();
            return tmpNode == null ? Initializer.getInstance().defaultImages.get().get("plan") : tmpNode;
        }

        /**
         * Null when there is no user, and the default user image when the user has no
         * "profileImg".
         */
        public JsonNode getNodeProfileImage() {
            JsonNode userNode = mPlanNode.get("user");
            JsonNode jsonNode = null;
            if (userNode != null) {
                jsonNode = userNode.get("profileImg");
                return jsonNode == null ? Initializer.getInstance().defaultImages.get().get("user") : jsonNode;
            }
            return null;
        }

        public int getPerson() {return mPlanNode.get("persons").asInt();}

        public String getPlanAMessage() {
            return mPlanNode.get("aMessage") != null ? mPlanNode.get("aMessage").asText() : null;
        }

        public String getPlanId() {
            return mPlanNode.get("_id").asText();
        }

        public JsonNode getPlanImgNode() {return mPlanNode.get("planImg");}

        public String getPlanScript() {
            return mPlanNode.get("detailIntroduction") != null ? mPlanNode.get("detailIntroduction").asText() : "";
        }

        public String getPlanTitle() {return mPlanNode.get("name").asText();}

        public String getQueryCount() {
            return mPlanNode.get("queryCount") == null ? "0" : mPlanNode.get("queryCount").asText();
        }

        public String getRecommendCnt() {
            return mPlanNode.get("likeCount") == null ? "0" : mPlanNode.get("likeCount").asText();
        }

        public int getSpotCount() {
            return mPlanNode.get("spotCount") != null ? mPlanNode.get("spotCount").asInt() : 0;
        }

        public String getStartDate() {
            return mPlanNode.path("startDay").asText();
        }

        public ArrayNode getTags() {
            return (ArrayNode) mPlanNode.get("tags");
        }

        /**
         * The stored USD total, or 0 when absent, is converted to the current currency using the
         * USD code.
         */
        public Double getTotalCost() {
            double totalUsdCost = mPlanNode.get("totalUsdCost") != null ? mPlanNode.get("totalUsdCost").asDouble() : 0;
            return Initializer.getInstance().currencies.getMoneyToInCurrentCurrency(totalUsdCost, USD);
        }

        public String getUserId() {
            JsonNode userNode = mPlanNode.get("user");
            if (userNode != null)
                return userNode.path("_id").asText();
            return null;
        }

        public String getUserNickName() {
            JsonNode userNode = mPlanNode.get("user");
            if (userNode != null)
                return userNode.path("nickname").asText();
            return null;
        }

        public boolean isAlreadyBookmarked() {
            return isAlreadyBookmarked;
        }

        public boolean isAlreadyCustomized() {
            return isAlreadyCustomized;
        }

        public boolean isAlreadyRecommended() {
            return isAlreadyRecommended;
        }

        /**
         * Missing "folding" counts as not folded.
         */
        public boolean isFold() {
            return mPlanNode.path("folding").asBoolean(false);
        }

        public boolean isOnline() {return mIsOnline;}

        public boolean isPublish() {return mPlanNode.get("publish").asBoolean();}

        public boolean isTourAfter() {return mPlanNode.get("isTourAfter").asBoolean();}

        public void setIsAlreadyBookmarked(boolean isAlreadyBookmarked) {
            this.isAlreadyBookmarked = isAlreadyBookmarked;
        }

        public void setIsAlreadyCustomized(boolean isAlreadyCustomized) {
            this.isAlreadyCustomized = isAlreadyCustomized;
        }

        public void setIsAlreadyRecommended(boolean isAlreadyRecommended) {
            this.isAlreadyRecommended = isAlreadyRecommended;
        }
    }
}
