/*
 * Shows a dropdown list of tag suggestions under a target view while the user types. update hides
 * the list on empty text; other text is pushed to mEventFilter together with mEventListener.
 * mEventListener asks the server through PostRequester.Suggest, fills the adapter and shows the
 * window, or hides it when no match comes back. isClosedWindow is shared by these paths: hide and
 * row clicks set it, update clears it, and responses that arrive while it is set are dropped.
 * Picking a row passes its text to the item click listener and closes the window.
 */
package com.ixrilin.wishbeen.common.post.transaction.tag;

import com.ixrilin.wishbeen.common.utils.JsonUtils;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;


import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.view.SimpleListItemView;

import java.util.HashMap;
import java.util.UUID;

public class PopularTagsPopupWindow {
    private BaseActivity mActivity;
    private View mTarget;
    private PopupWindow mPopupWindow;
    private PopularTagsAdapter mAdapter;
    private PrevEventFilter mEventFilter;
    private int mWidth;
    private boolean isClosedWindow = false;
    private DefaultEventListener<String> mOnItemClickListener;

    public PrevEventFilter.EventListener mEventListener = new PrevEventFilter.EventListener() {
        @Override
        public void onEvent(Object object) {
            // Checked here and again when the response arrives, so text pushed before hide() never
            // reopens the popup.
            if(isClosedWindow) return;
            HashMap<UUID, Object> params = new HashMap<>();
            params.put(PostRequester.Suggest.PARAM_TEXT, object);
            new PostRequester.Suggest(mActivity, params).req(new Requester.OnRequestFinishListener() {
                @Override
                public void onSuccess(Response response) {
                    if(isClosedWindow) return;

                    // An empty result closes the popup rather than showing an empty list. The cast
                    // below expects nodeData to be a JSON array.
                    if (response.nodeData.size() == 0) {
                        hide();
                        return;
                    }

                    mAdapter.setData((ArrayNode) response.nodeData);
                    mAdapter.notifyDataSetChanged();

                    // showAsDropDown places the popup directly under mTarget with no offset.
                    // update then applies mWidth, and -1 leaves the height unchanged.
                    // BadTokenException comes when the activity's window is no longer valid; it is
                    // only logged.
                    try {
                        mPopupWindow.showAsDropDown(mTarget, 0, 0);
                        mPopupWindow.update(mWidth, -1);
                    } catch (WindowManager.BadTokenException e) {
                        Log.w(BaseWishBeenApplication.packageName, e);
                    }
                }
            });
        }
    };

    public PopularTagsPopupWindow(BaseActivity activity, View target) {
        mActivity = activity;
        mTarget = target;
        View contentView = activity.getLayoutInflater().inflate(R.layout.popular_tags_popup_window, null);
        // MATCH_PARENT is only the starting width, because each show applies mWidth.
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setAnimationStyle(-1);

        // The popup is not focusable, so focus and the keyboard stay on the tag input while the
        // list is open. Because outside touches are enabled, a tap elsewhere dismisses the popup.
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setOutsideTouchable(true);

        mEventFilter = new PrevEventFilter(500);

        ListView listView = (ListView) contentView.findViewById(R.id.list_suggestion);
        mAdapter = new PopularTagsAdapter();
        listView.setAdapter(mAdapter);
    }

    /**
     * Also marks the window closed, so suggestion responses still in flight are ignored.
     */
    public void hide() {
        mPopupWindow.dismiss();
        isClosedWindow = true;
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void setOnItemClickListener(final DefaultEventListener<String> mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Applied on every show, so it should be set before the first response arrives. Until then it
     * is 0.
     */
    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * Empty text closes the popup at once. Any other text reopens the gate and is pushed to
     * mEventFilter, whose listener's onEvent receives the text as the query.
     */
    public void update(String text) {
        if(text.equals("")) {
            hide();
        } else {
            isClosedWindow = false;
            mEventFilter.push(mEventListener, text);
        }
    }

    /**
     * Adapter over a JSON array of suggestion strings. Each row shows an element's text and uses
     * that text as its click payload.
     */
    public class PopularTagsAdapter extends BaseAdapter {
        public ArrayNode mNodeTags;

        public PopularTagsAdapter() {
            mNodeTags = JsonUtils.createArrayNode();
        }

        @Override
        public int getCount() {
            return mNodeTags.size();
        }

        @Override
        public Object getItem(int position) {
            return mNodeTags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so the text, the view tag and the click listener are reset on
            // every bind.
            if (convertView == null) {
                convertView = new SimpleListItemView(mActivity);
            }
            JsonNode nodeTag = mNodeTags.get(position);
            String tag = nodeTag.asText();
            ((SimpleListItemView) convertView).setText(tag);
            convertView.setTag(tag);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    // mOnItemClickListener must be set before any row is tapped. Dismissing here
                    // and setting the flag has the same effect as hide().
                    mOnItemClickListener.onEvent(tag);
                    mPopupWindow.dismiss();
                    isClosedWindow = true;
                }
            });
            return convertView;
        }

        /**
         * Only replaces the array reference, so the caller must call notifyDataSetChanged
         * afterwards.
         */
        public void setData(ArrayNode nodeTags) {
            mNodeTags = nodeTags;
        }
    }
}
