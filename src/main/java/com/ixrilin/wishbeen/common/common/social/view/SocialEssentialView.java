/*
 * Shows a social summary: formatted like, comment and share counts, plus a preview of up to five
 * comments in fixed row slots, with a "show more" control below them. The caller passes the
 * overview counts and the comment list to setData, which sets the count labels, fills or hides
 * each slot, decides whether "show more" is needed and draws dividers between rows. Taps on "show
 * more" reach the caller through setMoreClickListener.
 */
package com.ixrilin.wishbeen.common.common.social.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.social.SocialHelper;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SocialEssentialView extends LinearLayout {
    /**
     * The five comment slots from the layout, in display order. The preview can never show more
     * than this many comments.
     */
    private ArrayList<SocialCommentItemView> mCommentViews;
    private View mShowMore;
    private View mCommentLayout;

    public SocialEssentialView(final Context context) {
        super(context);
        init();
    }

    public SocialEssentialView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SocialEssentialView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_social_essential, this);
        mCommentLayout = findViewById(R.id.layout_comment);
        mShowMore = findViewById(R.id.show_more);
        mCommentViews = new ArrayList<SocialCommentItemView>();
        mCommentViews.add((SocialCommentItemView) findViewById(R.id.social_comment_1));
        mCommentViews.add((SocialCommentItemView) findViewById(R.id.social_comment_2));
        mCommentViews.add((SocialCommentItemView) findViewById(R.id.social_comment_3));
        mCommentViews.add((SocialCommentItemView) findViewById(R.id.social_comment_4));
        mCommentViews.add((SocialCommentItemView) findViewById(R.id.social_comment_5));
    }

    public void setData(SocialHelper.SocialCommentOverview overview, List<SocialHelper.SocialComment> comments) {
        int like = overview.likeCount;
        int share = overview.shareCount;
        int comment = overview.commentsCount;
        String liked = getResources().getString(R.string.social_like);
        // The count is grouped with US separators and put into the resource string's placeholder,
        // so a like count of 1234 is shown as "1,234" inside that text.
        liked = String.format(liked, NumberFormat.getNumberInstance(Locale.US).format(like));
        String commented = getResources().getString(R.string.social_comments);
        commented = String.format(commented, NumberFormat.getNumberInstance(Locale.US).format(comment));
        String shared = getResources().getString(R.string.social_share);
        shared = String.format(shared, NumberFormat.getNumberInstance(Locale.US).format(share));
        ((TextView) findViewById(R.id.tv_like)).setText(liked);
        ((TextView) findViewById(R.id.tv_comments)).setText(commented);
        ((TextView) findViewById(R.id.tv_share)).setText(shared);

        // With a total of zero the whole comment section is hidden and the comments list is never
        // read.
        if (comment == 0) {
            mCommentLayout.setVisibility(GONE);
        } else {
            int commentCount = comments.size();
            // everything fits in the fixed item views, so "show more" is not needed
            if (commentCount <= mCommentViews.size() && comment <= mCommentViews.size()) {
                mShowMore.setVisibility(GONE);
            }

            // Slot i shows comments.get(i), and any slot past the end of the list is hidden. If
            // the list has more than five items, only the first five are shown.
            for (int i = 0; i < mCommentViews.size(); i++) {
                if (i < commentCount) {
                    mCommentViews.get(i).setData(comments.get(i));
                    // Each row except the last gets a divider. The last row gets one only when
                    // "show more" is still visible below it. For example, three comments with a
                    // total of three hide "show more", so only slots 0 and 1 get dividers.
                    if (i < commentCount - 1) {
                        mCommentViews.get(i).showDivider();
                    } else {
                        if (mShowMore.getVisibility() == VISIBLE) {
                            mCommentViews.get(i).showDivider();
                        }
                    }
                    mCommentViews.get(i).setVisibility(VISIBLE);
                } else {
                    mCommentViews.get(i).setVisibility(GONE);
                }
            }
        }
    }

    /**
     * The listener always receives 0, whatever is tapped; the value carries no position.
     */
    public void setMoreClickListener(final DefaultEventListener<Integer> listener) {
        mShowMore.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEvent(0);
                    }
                }
        );
    }
}
