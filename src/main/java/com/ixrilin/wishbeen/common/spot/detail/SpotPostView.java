/*
 * Shows a summary of a spot's posts. setData reuses or creates one PostListItemView per post in a
 * wrapper, hides rows left from earlier data, and shows the remaining-post count taken from the
 * last array node. Tapping a row opens PostDetailActivity for that post, and tapping the "more"
 * area fires the listener set through setOnMoreClickListener.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostListItemView;

public class SpotPostView extends BaseView {

    private DefaultEventListener<Void> onMoreClickListener;

    public SpotPostView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.view_spot_post, this);

        findViewById(R.id.layout_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener must be set before the "more" area can be tapped, and it receives
                // null.
                onMoreClickListener.onEvent(null);
            }
        });

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setData(JsonNode data) {

        ViewGroup wrapper = (ViewGroup)findViewById(R.id.layout_post_wrapper);

        // Every existing row is hidden first, so when fewer posts arrive the rows past the new
        // count stay hidden.
        for (int i = 0; i < wrapper.getChildCount();i++) {
            wrapper.getChildAt(i).setVisibility(GONE);
        }

        // The last node holds the remaining post count, not a post
        for (int i = 0; i < data.size() - 1;i++) {

            JsonNode postNode = data.get(i);

            // Rows are reused by index and getChildAt returns null past the end, so missing rows
            // are created; e.g. with 2 existing rows and 4 posts, rows 0 and 1 are reused and rows
            // 2 and 3 are added.
            PostListItemView item = (PostListItemView) wrapper.getChildAt(i);
            if (item == null) {
                item = new PostListItemView(getContext());
                wrapper.addView(item);
            }


            item.setData(postNode, PostListItemView.Type.SUMMARY);
            item.setOnItemClickListener(new DefaultEventListener<PostListItemView>() {
                @Override
                public void onEvent(PostListItemView view) {
                    Intent intent = new Intent(getContext(), PostDetailActivity.class);
                    intent.putExtra("postId", view.getPostId());
                    getContext().startActivity(intent);
                }
            });

            wrapper.getChildAt(i).setVisibility(VISIBLE);

        }

        // E.g. a 4-node array shows 3 posts and reads moreCnt from node 3.
        int total = data.get(data.size() - 1).get("moreCnt").asInt();

        TextView text = (TextView)findViewById(R.id.txt_morePostCnt);
        // The count is inserted into the post_count_format string.
        text.setText(String.format(getContext().getString(R.string.post_count_format),total));
    }

    public void setOnMoreClickListener(DefaultEventListener onMoreClickListener) {
        this.onMoreClickListener = onMoreClickListener;
    }
}
