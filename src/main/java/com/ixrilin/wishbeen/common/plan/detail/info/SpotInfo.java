/*
 * Models a spot event, which arrives in one of two shapes. With a nested "spot" object, the
 * event's type, the current memo and any costs are written into that nested node, which becomes
 * the event node and supplies the id, category and counts. Without it, the flat event node is used
 * and its cat1 is forced to 99. Both shapes then pick a first or default image and sum costs in
 * the current currency.
 */
package com.ixrilin.wishbeen.common.plan.detail.info;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.init.Initializer;

public class SpotInfo extends EventInfo {
    public SpotInfo(JsonNode spotDataNode, int day, PlanInfo planInfo) {
        super(spotDataNode, day, false, planInfo);
    }

    @Override
    public void setNodeSpotInfo(JsonNode eventNode) {
        JsonNode spotImages;
        JsonNode spotNode = eventNode.get("spot");
        if (spotNode != null) {
            id = spotNode.get("_id").asText();
            // 99 is the fallback category when "cat1" is absent, matching the value forced onto
            // flat events below.
            spotType = spotNode.path("cat1").asInt(99);
            categoryName = spotNode.path("category2Name").asText();
            spotName = spotNode.get("name").asText();
            ObjectNode objectNode = (ObjectNode)spotNode;
            objectNode.put("type", eventNode.get("type"));
            // Mutates the nested spot node in place, so the plan's JSON itself carries these
            // copied fields.
            objectNode.put("description", memo);
            if (eventNode.get("costs") != null) {
                objectNode.put("costs", eventNode.get("costs"));
            }
            mEventNode = objectNode;
            //사진이 없는 경우를 대비한다.
            spotImages = objectNode.get("spotImages");
            shortDesc = spotNode.path("shortDesc").asText();
            mDuration = eventNode.path("duration").asInt(1);
            mLikeCount = spotNode.path("likeCount").asInt(0);
            mTotalPostCount = spotNode.path("noteCount").asInt(0);
            mWishCount = spotNode.path("wishCount").asInt(0);
            mBeenCount = spotNode.path("beenCount").asInt(0);
            mPopularity = spotNode.path("popularity").asInt(0);
        } else {
            mEventNode = eventNode;
            spotName = eventNode.get("name").asText();
            spotImages = eventNode.get("spotImages");
            mDuration = eventNode.path("duration").asInt(1);
            ((ObjectNode)mEventNode).put("cat1", 99);
        }

        // The user post count is set only when "notes" is non-empty; otherwise it keeps its
        // inherited value.
        if (eventNode.path("notes").size() > 0) mUserPostCount = eventNode.path("notes").size();

        // A missing or empty image list uses the default spot image; otherwise the first image is
        // used.
        if (spotImages == null || spotImages.size() == 0) {
            nodeImage = Initializer.getInstance().defaultImages.get().get("spot");
            new ObjectMapper().createArrayNode().add(nodeImage);
        }
        else nodeImage = spotImages.get(0);

        JsonNode costsNode = eventNode.get("costs");
        if (costsNode != null) {
            for (int i=0; i<costsNode.size(); i++) {
                String money = costsNode.get(i).get("money").asText();
                int moneyType = costsNode.get(i).get("moneyType").asInt();
                double tmpCost = Initializer.getInstance().currencies.getMoneyToInCurrentCurrency(money, moneyType);
                // Each cost is rounded before summing, so 2.4 and 2.4 give 4 rather than 5.
                cost += (int) Math.round(tmpCost);
            }
        }
        mPostNode = eventNode.get("notes");
    }
}
