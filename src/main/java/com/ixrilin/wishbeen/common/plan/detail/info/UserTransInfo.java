package com.ixrilin.wishbeen.common.plan.detail.info;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;

/**
 * A transport the user entered by hand: legs from one place to the next, each with its means of
 * transport (an index of Constants.IMG_TRANS) and a memo.
 */
public class UserTransInfo extends EventInfo {
    private final ArrayList<Integer> mTransTypeList = new ArrayList<>();
    private final ArrayList<String> mTransMemoList = new ArrayList<>();

    public UserTransInfo(JsonNode eventNode, int day, PlanInfo planInfo) {
        super(eventNode, day, true, planInfo);
        for (JsonNode leg : getTransNode()) {
            mTransTypeList.add(leg.path("type").asInt(8));
            mTransMemoList.add(leg.path("memo").asText(""));
        }
        shortDesc = memo;
    }

    @Override
    public JsonNode getTransNode() {
        return mEventNode.path("transportations");
    }

    @Override
    public ArrayList<Integer> getTransTypeList() {
        return mTransTypeList.isEmpty() ? null : mTransTypeList;
    }

    @Override
    public ArrayList<String> getTransMemoList() {
        return mTransMemoList;
    }
}
