/*
 * Edits a plan on a working copy of its JSON and sends the result to the server as a plan update.
 * Every public edit except deletePlanData starts a CloneThread, which deep-copies the plan node
 * off the calling thread and then, through its handler, stores the copy in mNodeClonedPlan and
 * runs the edit's callback. That callback changes the copy's events, notes or basic fields, and
 * then calls postModifiedPlan, which strips fields and sends the Update request. Outcomes reach
 * the PlanTransactionListener, and setPlanInfo must be called before any edit so there is a node
 * to copy.
 */
package com.ixrilin.wishbeen.common.plan.transaction;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.PlanInfo;
import com.ixrilin.wishbeen.common.post.common.PostItemView;
import com.ixrilin.wishbeen.common.requester.PlanRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.HandlerProvider;
import com.ixrilin.wishbeen.common.utils.ISO8601Date;
import com.ixrilin.wishbeen.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

public class PlanTransactionHelper {
    /**
     * Its resources supply localized strings, and it shows the dialogs, the loading view and the
     * error handling for requests.
     */
    private BaseActivity mActivity;
    private PlanInfo mPlanInfo;
    /**
     * The plan JSON taken from the PlanInfo, used only as the source of each copy; the edits
     * change mNodeClonedPlan, not this node.
     */
    private JsonNode mNodePlan;
    /**
     * The working copy for the edit in progress, replaced each time a CloneThread's handler runs,
     * and changed in place until postModifiedPlan sends it.
     */
    private ObjectNode mNodeClonedPlan;
    /**
     * Told of each result: onCompleted after a successful update or delete, onFailed after the
     * error dialog for a failed update is dismissed.
     */
    private PlanTransactionListener mListener;

    public PlanTransactionHelper(BaseActivity activity, PlanTransactionListener listener) {
        this.mActivity = activity;
        this.mListener = listener;
    }


    /**
     * Keeps a reference to the plan's node, so a later edit copies whatever that node holds when
     * its CloneThread runs.
     */
    public void setPlanInfo(PlanInfo planInfo) {
        this.mPlanInfo = planInfo;
        this.mNodePlan = planInfo.mPlanNode;
    }

    /**
     * 포스팅 정보 추가
     */
    private void addPost(ObjectNode nodePost, int nDay, int nTime) {
        // A post with no wroteAtSpot field is tagged my-spot, and any other post is tagged spot;
        // the tag goes into noteInfo below.
        String type;
        if (nodePost.get("wroteAtSpot") == null) {
            type = "my-spot";
        } else {
            type = "spot";
        }

        // All three timestamps share one ISO 8601 value taken now, and cmd insert tells the server
        // this note is new.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        String currentDate = ISO8601Date.format(calendar);
        nodePost.put("createdAt", currentDate);
        nodePost.put("updatedAt", currentDate);
        nodePost.put("addedAt", currentDate);
        nodePost.put("cmd", "insert");

        // Links the post back to this plan and to the slot it belongs to, using the plan id from
        // PlanInfo and the given day and time.
        ObjectNode nodePlan = new ObjectMapper().createObjectNode();
        nodePlan.put("_id", this.mPlanInfo.getPlanId());     //plan id

        ObjectNode nodeInfo = new ObjectMapper().createObjectNode();
        nodeInfo.put("day", nDay);
        nodeInfo.put("time", nTime);
        nodeInfo.put("type", type);
        nodePlan.put("noteInfo", nodeInfo);

        // put
        nodePost.put("wroteAtPlan", nodePlan);

        // Scans every day's event list for the first event whose day and time both match, and
        // attaches the post there; if none matches, the post is added nowhere, but the caller
        // still sends the update.
        JsonNode nodeEvents = mNodeClonedPlan.get("events");
        for(int i=0; i<nodeEvents.size(); i++) {
            JsonNode nodeSubEvent = nodeEvents.get(i);
            for(int j=0; j<nodeSubEvent.size(); j++) {
                ObjectNode nodeDayEvent = (ObjectNode) nodeSubEvent.get(j);
                if (nodeDayEvent.get("day").asInt() == nDay && nodeDayEvent.get("time").asInt() == nTime) {
                    ArrayNode nodeNotes = (ArrayNode) nodeDayEvent.get("notes");
                    // An event with no notes array gets a new one, which the put below stores on
                    // the event.
                    if (nodeNotes == null) {
                        nodeNotes = new ObjectMapper().createArrayNode();
                    }
                    nodeNotes.add(nodePost);
                    nodeDayEvent.put("notes", nodeNotes);
                    return;
                }
            }
        }
    }

    /**
     * 추가된 스팟을 순서대로 리스트에 추가
     */
    private void addSpotToSpecificTime(ArrayNode nodeSubEvent, JsonNode nodeSpot, int nTime) {
        // Keeps each day's list sorted by time by inserting before the first event with a later
        // time. Equal times go after the existing ones: with times [1, 3, 5] and nTime 3, the loop
        // stops at index 2, so the list becomes [1, 3, new, 5]. An empty list or one with no later
        // time gets the spot appended.
        boolean isInserted = false;
        for (int i = 0; i < nodeSubEvent.size(); i++) {
            JsonNode nodeDayEvent = nodeSubEvent.get(i);
            if (nodeDayEvent.get("time").asInt() > nTime) {
                nodeSubEvent.insert(i, nodeSpot);
                isInserted = true;
                break;
            }
        }
        if (!isInserted) {
            nodeSubEvent.add(nodeSpot);
        }
    }

    /**
     * 삭제된 포스트 정보 추가(commit- 삭제 정보)
     */
    private void deleteLastDay() {
        // The id is read before filteringDataForUpdate removes _id from the copy; it is passed to
        // the delete-flag check for every note.
        String id = mNodeClonedPlan.get("_id").asText();
        ArrayNode nodeEvents = (ArrayNode) mNodeClonedPlan.get("events");
        // Drops the final day's event list, and then lists every note under its events in
        // deletedNotes, so the server hears about the posts on that day.
        JsonNode nodeSubEvent = nodeEvents.remove(nodeEvents.size()-1);
        for(int i=0; i<nodeSubEvent.size(); i++) {
            JsonNode nodeDayEvent = nodeSubEvent.get(i);
            int nDay = nodeDayEvent.get("day").asInt();
            int nTime = nodeDayEvent.get("time").asInt();
            ArrayNode nodeNotes = (ArrayNode) nodeDayEvent.get("notes");
            if (nodeNotes != null) {
                setDeletedEventPosts(nodeNotes, id, nDay, nTime);
            }
        }
    }

    /**
     * 스팟의 포스팅된 정보를 수정시 필요없는 정보를 삭제
     */
    private void filteringDataForUpdate() {
        // Removes top-level fields the update request does not send, including _id; code that
        // needs the copy's id reads it before this runs, and the request takes the id from
        // PlanInfo instead.
        mNodeClonedPlan.remove("_id");
        mNodeClonedPlan.remove("endDay");
        mNodeClonedPlan.remove("countriesText");
        mNodeClonedPlan.remove("tourState");
        mNodeClonedPlan.remove("authorLabel");
        mNodeClonedPlan.remove("scrapCount");
        mNodeClonedPlan.remove("likeCount");
        mNodeClonedPlan.remove("createdAt");
        mNodeClonedPlan.remove("updatedAt");
        mNodeClonedPlan.remove("queryCount");
        mNodeClonedPlan.remove("commentCount");
        mNodeClonedPlan.remove("bookMarkCount");
        mNodeClonedPlan.remove("spotCount");
        mNodeClonedPlan.remove("hotelCount");
        mNodeClonedPlan.remove("printCount");
        mNodeClonedPlan.remove("parentPlan");
        mNodeClonedPlan.remove("ownerId");
        mNodeClonedPlan.remove("user");
        mNodeClonedPlan.remove("parent");
        mNodeClonedPlan.remove("alreadyLiked");
        mNodeClonedPlan.remove("alreadyPrinted");
        mNodeClonedPlan.remove("alreadyBookMarked");
        mNodeClonedPlan.remove("scrapInfo");
        mNodeClonedPlan.remove("planImg");
        mNodeClonedPlan.remove("planImgSrc");
        mNodeClonedPlan.remove("thumbnail");
        mNodeClonedPlan.remove("thumbnailStyle");
        mNodeClonedPlan.remove("planImgStyle");
        mNodeClonedPlan.remove("checklist");
        mNodeClonedPlan.remove("banner");
        mNodeClonedPlan.remove("totalCosts");
        mNodeClonedPlan.remove("totalCost");
        mNodeClonedPlan.remove("totalUsdCost");
        mNodeClonedPlan.remove("formattedCost");
        mNodeClonedPlan.remove("options");

        // Only the first maxDay day lists are cleaned, and a missing day is skipped by the null
        // check; updatePlanBasicInfo resizes events to maxDay before this runs.
        int day = mNodeClonedPlan.get("maxDay").asInt();
        // 이벤트 타입별로 업데이트에 필요없는 필드 삭제
        for (int i = 0; i <day ; i++) {
            if (null != mNodeClonedPlan.get("events").get(i)) {

                for (int j = 0; j < mNodeClonedPlan.get("events").get(i).size(); j++) {
                    ObjectNode nodeDayEvent = (ObjectNode) mNodeClonedPlan.get("events").get(i).get(j);
                    String eventType = nodeDayEvent.get("type").asText();
                    Iterator<Map.Entry<String, JsonNode>> it = nodeDayEvent.fields();
                    // Keys are gathered first and removed after the loop, because removing from
                    // the object while its fields iterator is open would break the iteration.
                    ArrayList<String> deleteList = new ArrayList<>();
                    while (it.hasNext()) {
                        Map.Entry<String, JsonNode> entry = it.next();
                        if (isRemovable(eventType, entry.getKey())) {
                            deleteList.add(entry.getKey());
                        }
                    }
                    for (String key : deleteList) {
                        nodeDayEvent.remove(key);
                    }


                    // Only spot and my-spot events keep notes in the whitelist, so only their
                    // notes have per-post counters and author data stripped; deletedNotes at the
                    // top level is left as it is.
                    if (eventType.equals("my-spot") || (eventType.equals("spot"))) {
                        JsonNode nodeNotes = nodeDayEvent.path("notes");
                        // note 필요없는 데이터 삭제
                        for (int k = 0; k < nodeNotes.size(); k++) {
                            ObjectNode nodeNote = (ObjectNode) nodeDayEvent.get("notes").get(k);
                            if (nodeNote != null) {
                                nodeNote.remove("author");
                                nodeNote.remove("language");
                                nodeNote.remove("popularity");
                                nodeNote.remove("usefulness");
                                nodeNote.remove("publish");
                                nodeNote.remove("referenceCount");
                                nodeNote.remove("commentCount");
                                nodeNote.remove("isAlreadyLike");
                                nodeNote.remove("likeCount");
                                nodeNote.remove("queryCount");
                            }
                        }
                    }
                }
            }
        }


    }

    /**
     * Returns false only for keys in the whitelist for spot, my-spot, google-transportation or
     * manualTransportation events. For any other event type every key is removable, type included,
     * so such an event is sent as an empty object.
     */
    private boolean isRemovable(String eventType, String key) {
        if (eventType.equals("spot")) {
            if (key.equals("name") || key.equals("description") ||  key.equals("day") || key.equals("time")
                    ||  key.equals("duration") || key.equals("type")
                    ||  key.equals("spotId") || key.equals("location") || key.equals("category") || key.equals("category2")
                    ||  key.equals("notes")) {
                return false;
            }
        } else if (eventType.equals("my-spot")) {
            if (key.equals("name") || key.equals("description") ||  key.equals("day") || key.equals("spotImages")
                    ||  key.equals("location") || key.equals("time") || key.equals("duration") || key.equals("costs")
                    ||  key.equals("type")
                    ||  key.equals("notes")) {
                return false;
            }
        } else if (eventType.equals("google-transportation")) {
            if (key.equals("bounds") || key.equals("copyrights") ||  key.equals("legs") || key.equals("stops")
                    ||  key.equals("overview_polyline") || key.equals("summary") || key.equals("warnings")
                    ||  key.equals("waypoint_order")
                    ||  key.equals("travelMode")
                    ||  key.equals("day") || key.equals("time") || key.equals("duration")
                    ||  key.equals("startEventTime") || key.equals("endEventTime")  || key.equals("startEventDuration")
                    ||  key.equals("type")) {
                return false;
            }
        } else if (eventType.equals("manualTransportation")) {
            if (key.equals("day") || key.equals("time") || key.equals("duration")
                    ||  key.equals("type") || key.equals("transportations")|| key.equals("description")) {
                return false;
            }
        }
        return true;
    }

    /**
     * 플랜 정보 업데이트 Request
     */
    private void postModifiedPlan() {
        // Filtering changes the shared working copy in place, so the node in the request is
        // already reduced.
        filteringDataForUpdate();
        String planId = this.mPlanInfo.getPlanId();
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(PlanRequester.Update.PARAM_PLAN_ID, planId);
        params.put(PlanRequester.Update.PARAM_PLAN_DATA, mNodeClonedPlan);

        // On error the activity's exception handling shows a dialog, and onFailed is only called
        // when its button is clicked; on success onCompleted is called at once.
        new PlanRequester.Update(this.mActivity, params)
                .req(new Requester.OnErrorRequestFinishListener() {
                    @Override
                    public void onError(Exception e) {
                        mActivity.handleException(e, new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                                mListener.onFailed();
                            }
                        });
                    }

                    @Override
                    public void onSuccess(Response response) {
                        mListener.onCompleted();
                    }
                });
    }

    /**
     * 플랜 정보의 포스트 삭제정보 갱신
     */
    private void setDeletedEventPosts(ArrayNode nodeNotes, String id, int day, int time) {
        // Reuses the copy's deletedNotes array, or starts one, so several calls in one edit add to
        // the same list, such as deleteLastDay running for several days.
        ArrayNode nodeDeleteNotes  = (ArrayNode) mNodeClonedPlan.get("deletedNotes");
        if (nodeDeleteNotes == null) {
            nodeDeleteNotes = new ObjectMapper().createArrayNode();
        }
        for (int i = 0; i < nodeNotes.size(); i++) {
            ObjectNode nodeNote = (ObjectNode) nodeNotes.get(i);
            // A flag of 1 marks the note with cmd delete and 2 with cmd deletePurge; any other
            // value leaves the note's cmd as it was.
            int nDeleteFlag = PostItemView.getPostDeleteCommend(nodeNote, id, day, time);
            if (nDeleteFlag == 1) {
                nodeNote.put("cmd", "delete");
            } else if(nDeleteFlag == 2){
                nodeNote.put("cmd", "deletePurge");
            }
            // Every note is added to deletedNotes, whatever its flag.
            nodeDeleteNotes.add(nodeNote);
        }

        mNodeClonedPlan.put("deletedNotes", nodeDeleteNotes);
    }

    /**
     * Spot추가
     */
    public void addSpot(final Intent data) {
        // Builds the new spot from the result Intent inside the clone callback, so the copy exists
        // before the events are changed.
        CloneThread cloneThread = new CloneThread();
        cloneThread.setListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object param) {
                ObjectNode nodeSpot = new ObjectMapper().createObjectNode();
                // The DatePicker extra is JSON: its current object gives the day, time and
                // duration of the slot, and its id becomes the spotId of a spot event.
                JsonNode nodeDatePicker = JsonUtils.stringToJsonNode(data.getStringExtra("DatePicker"));
                JsonNode nodeCurrent = nodeDatePicker.get("current");
                String type = data.getStringExtra("type");
                String name = data.getStringExtra("name");
                JsonNode nodeLocation = JsonUtils.stringToJsonNode(data.getStringExtra("location"));
                int category = data.getIntExtra("category", 0);
                int category2 = data.getIntExtra("category2", 0);


                int day = nodeCurrent.get("date").asInt();
                int time = nodeCurrent.get("time").asInt();

                // No type extra means a my-spot block named with the localized my_spot string; any
                // type value creates a spot event with id, name, location and both categories.
                if (type == null) {
                    String myDate = mActivity.getResources().getString(R.string.my_spot);
                    nodeSpot.put("type", "my-spot");
                    nodeSpot.put("name", myDate);
                } else {
                    nodeSpot.put("type", "spot");
                    nodeSpot.put("spotId", nodeDatePicker.get("id").asText());
                    nodeSpot.put("name", name);
                    nodeSpot.put("location", nodeLocation);
                    nodeSpot.put("category", category);
                    nodeSpot.put("category2", category2);
                }

                nodeSpot.put("day", day);
                nodeSpot.put("time", time);
                nodeSpot.put("duration", nodeCurrent.get("duration").asInt());
                nodeSpot.put("notes", new ObjectMapper().createArrayNode());

                // A plan with no events yet gets an empty events array, so the loop below has
                // somewhere to put day lists.
                ArrayNode nodeEvents = (ArrayNode)mNodeClonedPlan.get("events");
                if (nodeEvents == null) {
                    nodeEvents = new ObjectMapper().createArrayNode();
                    mNodeClonedPlan.put("events", nodeEvents);
                }

                // The day from the picker starts at 1, and the event lists start at 0.
                int nPinIndex = day-1;
                int nMaxDay = mNodeClonedPlan.get("maxDay").asInt();
                // Fills in an empty list for each of the first maxDay days that has none, then
                // places the spot in its day. Because get returns null only past the end, each
                // insert at i lands at the end. A day outside 1 to maxDay places the spot nowhere,
                // but the update is still sent.
                for (int i = 0; i < nMaxDay; i++) {

                    ArrayNode nodeSubEvent = (ArrayNode) nodeEvents.get(i);
                    if (nodeSubEvent == null) {
                        nodeSubEvent = new ObjectMapper().createArrayNode();
                        nodeEvents.insert(i, nodeSubEvent);
                    }
                    if (i == nPinIndex) {
                        addSpotToSpecificTime(nodeSubEvent, nodeSpot, time);
                    }

                }


                // Sent after every path through the callback, including one where no spot was
                // placed.
                postModifiedPlan();
            }
        });
        cloneThread.start();
    }

    /**
     * Runs no clone, because the whole plan is removed on the server rather than edited.
     */
    public void deletePlanData(final String planId) {
        mActivity.dialogs.showConfirmDialog(R.string.message_005, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {

                // The loading view shows only once the user has confirmed, and the success path
                // below hides it.
                mActivity.showLoadingView();

                HashMap<UUID, Object> params = new HashMap<>();
                params.put(PlanRequester.Delete.PARAM_PLAN_ID, planId);

                // Only success is handled here, where the deletion is broadcast and the listener
                // is told.
                new PlanRequester.Delete(mActivity, params).req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {

                        mActivity.hideLoadingView();

                        // The DELETE broadcast carries a node with just the plan's _id, and a
                        // second broadcast asks for the user's plan count to be refreshed.
                        ObjectNode dummyPlanNode = new ObjectMapper().createObjectNode();
                        dummyPlanNode.put("_id", planId);
                        BroadcastHandler.sendPlanUpdated(mActivity, dummyPlanNode, BroadcastHandler.CRUDCommand.DELETE);
                        BroadcastHandler.sendMyInfoUpdated(mActivity, BroadcastHandler.MyInfoUpdateCommand.PLAN_COUNT);

                        if (mListener != null) {
                            mListener.onCompleted();
                        }
                    }
                });
            }
        });
    }
    /**
     * 스팟포스팅 데이터 삭제
     */
    public void deletePostInfo(final String postId) {
        // Looks through every note of every event for the post id, and only the first match is
        // removed.
        CloneThread cloneThread = new CloneThread();
        cloneThread.setListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object param) {
                String id = mNodeClonedPlan.get("_id").asText();
                JsonNode nodeEvents = mNodeClonedPlan.get("events");
                for (int i =0; i < nodeEvents.size(); i++) {

                    JsonNode nodeSubEvent = mNodeClonedPlan.get("events").get(i);

                    for (int j = 0; j < nodeSubEvent.size(); j++) {
                        JsonNode nodeEvent = nodeSubEvent.get(j);
                        ArrayNode nodeNotes = (ArrayNode) nodeEvent.get("notes");
                        if (nodeNotes != null) {
                            for(int k = 0; k < nodeNotes.size(); k++) {
                                ObjectNode nodePost = (ObjectNode) nodeNotes.get(k);
                                if (nodePost.get("_id").asText().equals(postId)) {
                                    // The note is removed from its event first; it still has its
                                    // data, so it can then be listed in deletedNotes with the
                                    // event's day and time.
                                    nodeNotes.remove(k);

                                    ArrayNode nodePosts  = new ObjectMapper().createArrayNode();

                                    nodePosts.add(nodePost);
                                    int nDay = nodeEvent.get("day").asInt();
                                    int nTime = nodeEvent.get("time").asInt();
                                    // Sends the update and returns at once; if no note has the id,
                                    // no request is made and the listener is never called.
                                    setDeletedEventPosts(nodePosts, id, nDay, nTime);
                                    postModifiedPlan();
                                    return;
                                }
                            }
                        }
                    }
                }

            }
        });
        cloneThread.start();
    }

    /**
     * 플랜 소개 정보 수정(메세지, 상세 소개)
     */
    public void editPlanContentInfo(final String message, final String description) {
        // Each field is removed before it is put, so both keys go to the end of the copy's field
        // order; put alone would replace the value where the key already is.
        CloneThread cloneThread = new CloneThread();
        cloneThread.setListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object param) {
                // 메세지
                mNodeClonedPlan.remove("aMessage");
                mNodeClonedPlan.put("aMessage", message);
                mNodeClonedPlan.remove("detailIntroduction");
                mNodeClonedPlan.put("detailIntroduction", description);

                postModifiedPlan();
            }
        });
        cloneThread.start();
    }

    /**
     * 포스팅 등록
     */
    public void registerPost(final ObjectNode nodePost, final int day, final int time) {
        // addPost runs in the clone callback, because it changes mNodeClonedPlan and needs that
        // copy to exist.
        CloneThread cloneThread = new CloneThread();
        cloneThread.setListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object param) {
                addPost(nodePost, day, time);
                postModifiedPlan();
            }
        });
        cloneThread.start();
    }

    /**
     * 이벤트 블록 삭제
     */
    public void deleteEventInfo(final EventInfo eventInfo) {
        CloneThread cloneThread = new CloneThread();
        cloneThread.setListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object param) {
                int day = eventInfo.getDay();
                int time = eventInfo.getTime();

                // The given day starts at 1, so day 1 is the event list at index 0.
                ArrayNode nodeEvents = (ArrayNode) mNodeClonedPlan.get("events").get(day - 1);

                // Only the first event at the given time is deleted; if none has that time,
                // nothing is sent and the listener is not called.
                for (int i = 0; i < nodeEvents.size(); i++) {
                    JsonNode nodeEvent = nodeEvents.get(i);
                    int nTime = nodeEvent.get("time").asInt();
                    if (nTime == time) {
                        // 스팟블록 삭제
                        if (i < nodeEvents.size() - 1) {
                            // A google transport right after the block is removed first, at i + 1,
                            // so that removing i next does not shift it.
                            String type =  nodeEvents.get(i + 1).get("type").asText();

                            if (type.startsWith("google")) {
                                nodeEvents.remove(i + 1);
                            }
                        }
                        // The removed event is still held in nodeEvent, so its notes can be
                        // recorded as deleted after it leaves the list.
                        nodeEvents.remove(i);
                        ArrayNode nodeNotes = (ArrayNode) nodeEvent.get("notes");
                        if (nodeNotes != null) {
                            // 삭제된 스팟 데이터 추가
                            String planId = mNodeClonedPlan.get("_id").asText();
                            setDeletedEventPosts(nodeNotes, planId, day, time);
                        }

                        // Removing index i leaves i - 1 in place, so a google transport just
                        // before the block is dropped too. For [spotA, google, spotB, google,
                        // spotC] with spotB deleted, the list ends as [spotA, spotC].
                        if (i > 0) {
                            if(nodeEvents.get(i - 1).get("type").asText().startsWith("google")) {
                                nodeEvents.remove(i - 1);
                            }
                        }
                        postModifiedPlan();
                        return;
                    }
                }
            }
        });
        cloneThread.start();
    }

    /**
     * 이벤트 블록 시간, 날자 수정
     */
    public void updateEventTimeInfo(final String spotId, final int originDay, final int originTime, final int datePickerDay, final int datePickerTime, final int duration) {
        CloneThread cloneThread = new CloneThread();
        cloneThread.setListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object param) {
                ObjectNode nodeDeletedSpot = null;

                // Moves one event from (originDay, originTime) to the new day and time, and keeps
                // the target day sorted.
                ArrayNode nodeEvents = (ArrayNode) mNodeClonedPlan.get("events").get(originDay - 1);
                int size = nodeEvents.size();;
                for (int i = 0; i < size; i++) {
                    // An error while checking one event is printed and the loop goes on to the
                    // next event.
                    try {
                        JsonNode node = nodeEvents.get(i);
                        if (node.get("time").asInt() == originTime) {
                            // When a spot id is given, events at this time that belong to another
                            // spot are skipped.
                            if (spotId != null && !spotId.equals(nodeEvents.get(i).path("spot").path("_id").asText())) {
                                continue;
                            }
                            // The same node is moved, so its notes and other fields stay with it;
                            // the loop stops after the first removal, so the size read earlier is
                            // still valid.
                            nodeDeletedSpot = (ObjectNode) mNodeClonedPlan.get("events").get(originDay - 1).get(i);
                            ArrayNode tmp = (ArrayNode) mNodeClonedPlan.get("events").get(originDay - 1);
                            tmp.remove(i);
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If no event matched, no request is sent and the listener is not called.
                if (nodeDeletedSpot == null) {
                    return;
                }
                // 스팟 객체 수정
                nodeDeletedSpot.put("day", datePickerDay);
                // The new day, time and duration are written on the moved node; then it is
                // inserted in time order into the list for datePickerDay, which starts at 1.
                nodeDeletedSpot.put("time", datePickerTime);
                nodeDeletedSpot.put("duration", duration);


                // nodeEvents의 datePickerDate 객체리스트에 삽입
                addSpotToSpecificTime((ArrayNode) mNodeClonedPlan.get("events").get(datePickerDay - 1), nodeDeletedSpot, datePickerTime);

                postModifiedPlan();
            }
        });
        cloneThread.start();
    }

    /**
     *  플랜 정보 수정
     */
    public void updatePlanBasicInfo(final Intent data) {

        CloneThread cloneThread = new CloneThread();
        cloneThread.setListener(new DefaultEventListener() {
            @Override
            public void onEvent(Object param) {
                // Defaults are used for missing extras: maxDay 1, persons 1, and false for
                // isTourAfter and publish.
                int maxDay = data.getIntExtra("maxDay", 1);
                mNodeClonedPlan.put("name", data.getStringExtra("name"));
                mNodeClonedPlan.put("tags", JsonUtils.stringToJsonNode(data.getStringExtra("tags")));
                mNodeClonedPlan.put("startDay", data.getStringExtra("startDay"));
                mNodeClonedPlan.put("maxDay", maxDay);
                mNodeClonedPlan.put("isTourAfter", data.getBooleanExtra("isTourAfter", false));
                mNodeClonedPlan.put("persons", data.getIntExtra("persons", 1));
                mNodeClonedPlan.put("publish", data.getBooleanExtra("publish", false));

                // Resizes events to the new maxDay. Going from 5 days to 3 calls deleteLastDay
                // twice, dropping days 5 and 4 and listing their notes as deleted; going from 3 to
                // 5 appends two empty day lists.
                JsonNode nodeEvents = mNodeClonedPlan.get("events");
                int nCurDay = nodeEvents.size();
                if (nCurDay > maxDay) {
                    // 기존 정보보다 수정된 날짜가 작을경우(데이터 삭제)
                    while (nCurDay > maxDay) {
                        deleteLastDay();
                        nCurDay--;
                    }
                } else if(nCurDay < maxDay) {
                    // 기존 정보보다 수정된 날짜가 클 경우(데이터 추가)
                    while (nCurDay < maxDay) {
                        ArrayNode nodeSubEvent = new ObjectMapper().createArrayNode();
                        ArrayNode tmp = (ArrayNode) mNodeClonedPlan.get("events");
                        tmp.add(nodeSubEvent);
                        nCurDay++;
                    }
                }
                postModifiedPlan();
            }
        });
        cloneThread.start();
    }

    /**
     * Copies the plan off the calling thread, then hands the copy over through its handler. The
     * listener must be set before start, because the handler calls it.
     */
    public class CloneThread extends Thread {
        /**
         * Created when the CloneThread is constructed; its callback publishes the copy as
         * mNodeClonedPlan, and only then runs the edit.
         */
        public Handler handler = HandlerProvider.newHandler(new HandlerProvider.HandleMessageListener() {
            @Override
            public void handleMessage(Message msg) {
                mNodeClonedPlan = clonedPlan;
                listener.onEvent(null);
            }
        });

        public DefaultEventListener listener;

        /**
         * Written by run on the worker thread, and read by the handler after the message is sent.
         */
        private ObjectNode clonedPlan;

        private void cloneNodePlan() {
            // Writing the plan to a JSON string and parsing it back gives a copy that shares no
            // nodes with mNodePlan, so edits to the copy leave the source untouched.
            String json = mNodePlan.toString();
            clonedPlan = (ObjectNode) JsonUtils.stringToJsonNode(json);
        }

        @Override
        public void run() {
            cloneNodePlan();
            // Only the arrival of the message matters, so the what value of 0 is never checked.
            handler.sendEmptyMessage(0);
        }

        public void setListener(DefaultEventListener listener){
            this.listener = listener;
        }
    }

    /**
     * The outcome callbacks for edits that end in an update request and for deletePlanData.
     */
    public interface PlanTransactionListener {
        void onCompleted();
        void onFailed();
    }

}
