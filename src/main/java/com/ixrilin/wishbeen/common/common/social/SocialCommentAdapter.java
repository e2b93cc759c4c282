/*
 * Feeds social comments into the header/footer RecyclerView adapter. Body items are SocialComment
 * objects shown in SocialCommentItemView rows, and any footer item shows the loading_list layout.
 * Headers are not used, which the Void header type reflects. The footer item's content is never
 * read; its presence alone marks that more comments can be loaded.
 */
package com.ixrilin.wishbeen.common.common.social;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;


import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.social.view.SocialCommentItemView;

public class SocialCommentAdapter extends RecycleHFAdapter<Void, SocialHelper.SocialComment, Object> {

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        View view = new SocialCommentItemView(parent.getContext());
        // Rows take the full width and only the height their content needs.
        view.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return new ViewItemHolder(view);
    }

    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_list, parent, false);
        return new ViewItemHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(ViewItemHolder holder, Void item, int position, int viewType) {

    }

    @Override
    public void onBindBodyViewHolder(ViewItemHolder holder, SocialHelper.SocialComment item, int position, int viewType) {
        SocialCommentItemView itemView = (SocialCommentItemView) holder.itemView;
        // Every body row shows its divider, including the last one.
        itemView.showDivider();
        itemView.setData(item);
    }

    @Override
    public void onBindFooterViewHolder(ViewItemHolder holder, Object item, int position, int viewType) {

    }
}
