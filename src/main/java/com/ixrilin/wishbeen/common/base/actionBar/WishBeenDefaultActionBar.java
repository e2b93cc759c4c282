/*
 * Builds a standard action bar from a fixed layout with a title, one left button, up to four right
 * buttons, an optional custom content view and an optional second row. The constructor inflates
 * the layout through setView and caches each child, and the other methods rely on those lookups.
 * Two content areas alternate: showing a title or wiring a button listener brings back the default
 * area and hides the custom one, while setContentView does the reverse. reset clears the right
 * buttons and the second row but leaves the title, left button and content as they are.
 */
package com.ixrilin.wishbeen.common.base.actionBar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.visible.animation.DrawAnimation;
import com.ixrilin.wishbeen.common.utils.Utils;

public class WishBeenDefaultActionBar extends WishBeenActionBar {
	private BaseActivity mActivity;
	private TextView mTxtTitle;
	private ImageView mImgActionBarLeft, mImgActionBarRight, mImgActionBarRight2, mImgActionBarRight3, mImgActionBarRight4;
	private ViewGroup mLayoutActionBarFrame, mLayoutContent, mLayoutDefaultContent;
	private View mContentView, mBackground;

	public WishBeenDefaultActionBar(BaseActivity activity, DrawAnimation.Position position) {
		super(activity, position);
		mActivity = activity;

		ViewGroup root = (ViewGroup) setView(R.layout.action_bar_default);
		// Looked up on the whole bar rather than on root; the code treats its child at index 0 as
		// fixed and index 1 as the optional second row.
		mLayoutActionBarFrame = (ViewGroup) findViewById(R.id.layout_actionBar_frame);
		mBackground = (View) root.findViewById(R.id.actionbar_background);
		mTxtTitle = (TextView) root.findViewById(R.id.txt_actionBar_title);
		mImgActionBarLeft = (ImageView) root.findViewById(R.id.img_actionBar_left);
		mImgActionBarRight = (ImageView) root.findViewById(R.id.img_actionBar_right);
		mImgActionBarRight2 = (ImageView) root.findViewById(R.id.img_actionBar_right2);
		mImgActionBarRight3 = (ImageView) root.findViewById(R.id.img_actionBar_right3);
		mImgActionBarRight4 = (ImageView) root.findViewById(R.id.img_actionBar_right4);
		mLayoutContent = (ViewGroup) root.findViewById(R.id.layout_actionBar_content);
		mLayoutDefaultContent = (ViewGroup) root.findViewById(R.id.layout_default_content);

		// The title and left button start INVISIBLE so they keep their space in the row, while the
		// right buttons start GONE and take no space.
		mTxtTitle.setVisibility(View.INVISIBLE);
		mImgActionBarLeft.setVisibility(View.INVISIBLE);
		mImgActionBarRight.setVisibility(View.GONE);
		mImgActionBarRight2.setVisibility(View.GONE);
		mImgActionBarRight3.setVisibility(View.GONE);
		mImgActionBarRight4.setVisibility(View.GONE);
	}

	public View addLayout(int layoutId) {
		// Inflated against the frame for its layout params but not attached; addLayout(View)
		// inserts it.
		final View secondRow = LayoutInflater.from(getContext()).inflate(layoutId, mLayoutActionBarFrame, false);
		addLayout(secondRow);
		return secondRow;
	}

	public void addLayout(final View view) {
		// At most one extra row is kept: when the frame already has two children, the old second
		// row is removed before the new one goes in at index 1.
		if (mLayoutActionBarFrame.getChildCount() == 2) {
			mLayoutActionBarFrame.removeViewAt(1);
		}

		// The row height always comes from this dimension resource, whatever height the inflated
		// view declared.
		final int actionBarSecondHeight = getResources().getDimensionPixelSize(R.dimen.action_bar_second_line_height);
		mLayoutActionBarFrame.addView(view, 1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarSecondHeight));
	}

	public View getAddedLayout() {
		// Returns null when no second row has been added, because index 1 is then out of range.
		return mLayoutActionBarFrame.getChildAt(1);
	}

	public View getContentView() {
		// Returns the view last placed by setContentView, or null before any call.
		return mLayoutContent.getChildAt(0);
	}

	public void hideContentView() {
		// Needs setContentView to have run first, since mContentView is null until then; only the
		// custom view is hidden, not its container.
		mLayoutDefaultContent.setVisibility(View.VISIBLE);
		mContentView.setVisibility(View.GONE);
	}

	public void hideRightBtn() {
		mImgActionBarRight.setVisibility(View.GONE);
	}

	public void hideRightBtn2() {
		mImgActionBarRight2.setVisibility(View.GONE);
	}

	public void hideRightBtn3() {
		mImgActionBarRight3.setVisibility(View.GONE);
	}

	public void hideRightBtn4() {
		mImgActionBarRight4.setVisibility(View.GONE);
	}

	public void hideTitle() {
		mTxtTitle.setVisibility(View.GONE);
	}

	public void reset() {
		hideRightBtn();
		hideRightBtn2();
		hideRightBtn3();
		hideRightBtn4();

		// Same second-row removal as addLayout; the title, left button and custom content are left
		// untouched.
		if (mLayoutActionBarFrame.getChildCount() == 2) {
			mLayoutActionBarFrame.removeViewAt(1);
		}
	}

	public void setBackgroundAlpha(float alpha) {
		mBackground.setAlpha(alpha);
	}

	public void setContentView(View view) {
		mContentView = view;
		// Clears the previous custom view without requesting a layout; the addView call that
		// follows requests one.
		mLayoutContent.removeAllViewsInLayout();
		mLayoutContent.addView(view);

		mLayoutDefaultContent.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.VISIBLE);
	}

	public void setLeftBtnOnClickListener(View.OnClickListener onClickListener) {
		setBtn(mImgActionBarLeft, onClickListener, null);
	}

	private void setBtn(final ImageView btn, final View.OnClickListener onClickListener, Object tag) {
		// Every listener-wiring path passes through here, so attaching any button listener also
		// switches back to the default content area.
		btn.setTag(tag);
		btn.setOnClickListener(onClickListener);

		mLayoutDefaultContent.setVisibility(View.VISIBLE);
		mLayoutContent.setVisibility(View.GONE);
	}

	public void showContentView() {
		mLayoutDefaultContent.setVisibility(View.GONE);
		mContentView.setVisibility(View.VISIBLE);
	}

	public View showLeftBackBtn() {
		mImgActionBarLeft.setVisibility(View.VISIBLE);
		setBtn(mImgActionBarLeft, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The back action finishes the activity only when Utils.enableKey() returns true;
				// otherwise the click does nothing.
				if (Utils.enableKey()) {
					mActivity.finish();
				}
			}
		}, null);

		return mImgActionBarLeft;
	}

	public View showLeftBtn(int resId) {
		// Changes only the icon and visibility; any earlier listener stays in place and the
		// content areas are not switched.
		mImgActionBarLeft.setImageResource(resId);
		mImgActionBarLeft.setVisibility(View.VISIBLE);
		return mImgActionBarLeft;
	}

	public View showRightBtn(int resId, View.OnClickListener onClickListener) {
		showRightBtn(resId);
		setBtn(mImgActionBarRight, onClickListener, null);
		return mImgActionBarRight;
	}

	public View showRightBtn(int resId, View.OnClickListener onClickListener, Object tag) {
		showRightBtn(resId);
		setBtn(mImgActionBarRight, onClickListener, tag);
		return mImgActionBarRight;
	}

	public View showRightBtn(int resId) {
		// Icon-only variant; the overloads that take a listener call this first and then attach
		// the listener through setBtn.
		mImgActionBarRight.setImageResource(resId);
		mImgActionBarRight.setVisibility(View.VISIBLE);
		return mImgActionBarRight;
	}

	public View showRightBtn2(int resId, View.OnClickListener onClickListener) {
		showRightBtn2(resId);
		setBtn(mImgActionBarRight2, onClickListener, null);
		return mImgActionBarRight2;
	}

	public View showRightBtn2(int resId) {
		mImgActionBarRight2.setImageResource(resId);
		mImgActionBarRight2.setVisibility(View.VISIBLE);
		return mImgActionBarRight2;
	}

	public View showRightBtn3(int resId, View.OnClickListener onClickListener) {
		showRightBtn3(resId);
		setBtn(mImgActionBarRight3, onClickListener, null);
		return mImgActionBarRight3;
	}

	public View showRightBtn3(int resId) {
		mImgActionBarRight3.setImageResource(resId);
		mImgActionBarRight3.setVisibility(View.VISIBLE);
		return mImgActionBarRight3;
	}

	public View showRightBtn4(int resId, View.OnClickListener onClickListener) {
		showRightBtn4(resId);
		setBtn(mImgActionBarRight4, onClickListener, null);
		return mImgActionBarRight4;
	}

	public View showRightBtn4(int resId) {
		mImgActionBarRight4.setImageResource(resId);
		mImgActionBarRight4.setVisibility(View.VISIBLE);
		return mImgActionBarRight4;
	}

	public TextView showTitle(CharSequence strTitle) {
		mTxtTitle.setText(strTitle);
		mTxtTitle.setVisibility(View.VISIBLE);

		// 기본 화면 표시, 커스텀 화면 사라짐, 어떤 경우든 기본 화면 출력중일땐 아무것도 안보이게..
		mLayoutDefaultContent.setVisibility(View.VISIBLE);
		mLayoutContent.setVisibility(View.GONE);

		return mTxtTitle;
	}

	public TextView showTitle(int resId) {
		// Same as the CharSequence overload, but the text comes from a string resource.
		mTxtTitle.setText(resId);
		mTxtTitle.setVisibility(View.VISIBLE);

		// 기본 화면 표시, 커스텀 화면 사라짐, 어떤 경우든 기본 화면 출력중일땐 아무것도 안보이게..
		mLayoutDefaultContent.setVisibility(View.VISIBLE);
		mLayoutContent.setVisibility(View.GONE);

		return mTxtTitle;
	}
}
