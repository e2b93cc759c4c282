/*
 * Builds a screen shell: it inflates a fixed frame layout into this swipe-to-close view, then lets
 * callers attach action bars, one main content view, an optional left drawer menu and a loading
 * overlay. Each action bar is put in its own FrameLayout wrapper on the frame, with gravity for
 * its edge, and is recorded in one of four per-edge lists. Every measure pass reads the first top
 * bar from those lists and pads the content down below it, so bars added later take effect on the
 * next measure.
 */
package com.ixrilin.wishbeen.common.base.frame;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenActionBar;
import com.ixrilin.wishbeen.common.common.visible.animation.DrawAnimation;
import com.ixrilin.wishbeen.common.view.SwipeCloseLayout;

import java.util.ArrayList;
import java.util.List;

public class WishBeenFrameLayout extends SwipeCloseLayout
{
	/**
	 * Holds the content container and every action bar wrapper; addActionBar casts its children's
	 * layout params to FrameLayout.LayoutParams, so it must hand out that type.
	 */
	private ViewGroup mLayoutFrame;
	private DrawerLayout mDrawerLayout;
	private View mLoadingView;
	private ViewGroup mLayoutContent;

	private View mContentView;

	/**
	 * Per-edge lists, ordered by addActionBar's position argument; getActionBar returns these same
	 * list objects, and onMeasure reads only index 0 of the top list.
	 */
	private List<WishBeenActionBar> mTopActionBar = new ArrayList<WishBeenActionBar>();
	private List<WishBeenActionBar> mBottomActionBar = new ArrayList<WishBeenActionBar>();
	private List<WishBeenActionBar> mLeftActionBar = new ArrayList<WishBeenActionBar>();
	private List<WishBeenActionBar> mRightActionBar = new ArrayList<WishBeenActionBar>();
	
	@SuppressLint("InflateParams")
	public WishBeenFrameLayout(Context context)
	{
		super(context);

		View view = LayoutInflater
			.from(getContext())
			.inflate(R.layout.layout_wishbeen_frame, this, true);

		mLayoutFrame = (ViewGroup) view.findViewById(R.id.layout_wishbeen_frame);
		mDrawerLayout = (DrawerLayout) view.findViewById(R.id.layout_wishbeen_drawer);
		// Starts locked closed so the drawer cannot be swiped open until setLeftSlideMenu unlocks
		// it.
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		mDrawerLayout.setFocusable(false);
		mDrawerLayout.setFocusableInTouchMode(false);

		mLoadingView = findViewById(R.id.view_loading);
		mLoadingView.setVisibility(GONE);

		mLayoutContent = (ViewGroup) mLayoutFrame.findViewById(R.id.layout_wishbeen_content);
		// Drops any children the inflated layout put in the content container, so it holds only
		// what setContentView adds.
		mLayoutContent.removeAllViewsInLayout();
	}
	
	/**
	 * 액션바 추가
	 * 액션바의 위치(상단, 하단, 왼쪽, 오른쪽)에 맞게 배치된다.
	 * 
	 * @param actionBar - 추가할 액션바
	 */
	public void addActionBar(WishBeenActionBar actionBar)
	{
		addActionBar(-1, actionBar);
	}

	/**
	 * 액션바 추가
	 * 액션바의 위치(상단, 하단, 왼쪽, 오른쪽)에 맞게 배치된다.
	 * 
	 * @param position - 추가 순서 (-1 이면 마지막)
	 * @param actionBar - 추가할 액션바
	 */
	public void addActionBar(int position, WishBeenActionBar actionBar)
	{
		// Wrappers are always appended to the frame, so on-screen stacking follows call order
		// while position only orders the per-edge list.
		FrameLayout frame = new FrameLayout(getContext());
		mLayoutFrame.addView(frame);
		
		// These params came from mLayoutFrame's addView and are edited in place; the new size and
		// gravity apply at the next layout pass.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
		switch(actionBar.getPosition())
		{
			case TOP :
				// -1 means append: with two top bars already present, position becomes 2.
				if(position == -1)
				{
					position = mTopActionBar.size();
				}
				mTopActionBar.add(position, actionBar);
				
				params.width = FrameLayout.LayoutParams.MATCH_PARENT;
				params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.TOP;

				break;
			case BOTTOM :
				if(position == -1)
				{
					position = mBottomActionBar.size();
				}
				mBottomActionBar.add(position, actionBar);
				
				params.width = FrameLayout.LayoutParams.MATCH_PARENT;
				params.height = FrameLayout.LayoutParams.WRAP_CONTENT;
				params.gravity = Gravity.BOTTOM;

				break;
			case LEFT :
				if(position == -1)
				{
					position = mLeftActionBar.size();
				}
				mLeftActionBar.add(position, actionBar);
				
				params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.LEFT;

				break;
			case RIGHT :
				if(position == -1)
				{
					position = mRightActionBar.size();
				}
				mRightActionBar.add(position, actionBar);
				
				params.width = FrameLayout.LayoutParams.WRAP_CONTENT;
				params.height = FrameLayout.LayoutParams.MATCH_PARENT;
				params.gravity = Gravity.RIGHT;

				break;
		}

		frame.addView(actionBar);
	}
	
	/**
	 * 메뉴 리턴
	 * position 에 해당하는 메뉴바 리스트를 가져온다.
	 * 
	 * @param position - 하단(bottom), 오른쪽(right), 왼족(left) 등 action bar 가 위치하는 위치
	 * @return 해당 위치의 액션바 리스트
	 */
	public List<WishBeenActionBar> getActionBar(DrawAnimation.Position position)
	{
		// Returns the live list, so caller changes affect onMeasure; null for any position not
		// matched below.
		switch(position)
		{
			case TOP :
				return mTopActionBar;
			case BOTTOM :
				return mBottomActionBar;
			case LEFT :
				return mLeftActionBar;
			case RIGHT :
				return mRightActionBar;
		}
		
		return null;
	}

	/**
	 * 메인 컨텐트 영역 설정
	 * @param layoutId - 화면에 보여질 레이아웃 아이디
	 */
	public void setContentView(int layoutId)
	{
		// attachToRoot is false so the root gets layout params from mLayoutContent, and addView
		// then attaches it once; a second call adds another view and mContentView tracks only the
		// newest.
		mContentView = LayoutInflater
			.from(getContext())
			.inflate(layoutId, mLayoutContent, false);

		mLayoutContent.addView(mContentView);
	}
	
	public void setContentView(View view)
	{
		mContentView = view;
		
		mLayoutContent.addView(mContentView);
	}
	
	/**
	 * 왼쪽 슬라이드 메뉴를 설정하고 드로어 잠금을 해제한다.
	 * 
	 * @param layoutId - 메뉴 레이아웃 아이디
	 * @return 메뉴가 추가된 DrawerLayout
	 */
	public DrawerLayout setLeftSlideMenu(int layoutId)
	{
		// Inflating against the drawer gives the menu DrawerLayout params, and its layout_gravity
		// decides which edge it slides from.
		View menu = LayoutInflater.from(getContext()).inflate(layoutId, mDrawerLayout, false);
		mDrawerLayout.addView(menu);

		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

		return mDrawerLayout;
	}

	public void showLoadingView()
	{
		// The one-argument form with false, so touches are blocked by default.
		showLoadingView(false);
	}
	
	public boolean isLoadingViewShowing()
	{
		return mLoadingView.getVisibility() == VISIBLE;
	}

	public void hideLoadingView()
	{
		mLoadingView.setVisibility(GONE);
	}

	public void showLoadingView(final boolean allowTouchEvent)
	{
		// Returning true consumes touches so views beneath never get them; allowTouchEvent true
		// returns false and lets them through. Each call replaces the previous listener.
		mLoadingView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return !allowTouchEvent;
			}
		});

		mLoadingView.setVisibility(VISIBLE);
	}
	
	@TargetApi(16)		// Android 4.1(jellybean)
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Padding equals the first top bar's height unless it is an overlay; for content that fits
		// system windows, top_margin is subtracted, e.g. a 56 px bar with a 24 px top_margin gives
		// 32 px. mContentView must be set whenever a non-overlay top bar exists, since
		// getFitsSystemWindows (API 16) is read on it.
		int topActionBarHeigh = 0;
		if(mTopActionBar.size() > 0)
		{
			if(!mTopActionBar.get(0).isOverlay())
			{
				topActionBarHeigh = mTopActionBar.get(0).getActionBarHeight();
				
				// fitsSystemWindows 인 컨텐트는 상단 여백만큼 패딩을 줄인다.
				if(mContentView.getFitsSystemWindows())
				{
					topActionBarHeigh -= getResources().getDimensionPixelSize(R.dimen.top_margin);
				}
			}
		}
		
		// Reapplied on every measure, so padding returns to zero when there is no top bar or it is
		// an overlay.
		mLayoutContent.setPadding(0, topActionBarHeigh, 0, 0);
	}
}
