/*
 * Renders one card of a plan's time table: a column of time slots plus a coloured card for a spot
 * or a transport leg. `init` inflates the layout and caches its child views. After that, `setData`
 * fills the view on each bind: it resizes and labels the slot rows, sizes the card from the event
 * duration, then fills the content by the runtime type of the event. The theme table supplies the
 * backgrounds and colours, and the text and icon helpers build the transit row. Rows and click
 * listeners are reused or replaced on every call, so the view can be rebound to another event.
 */
package com.ixrilin.wishbeen.common.plan.detail.view.plan;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.plan.detail.info.EventInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.GoogleTransInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.SpotInfo;
import com.ixrilin.wishbeen.common.plan.detail.info.UserTransInfo;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.roboto.RobotoTextView;

import java.util.ArrayList;

public class TimeTableItemView extends FrameLayout {

	private static final int DEF_DURATION = 10;

	/**
	 * Row indexes into TIME_TABLE_CARD_PROPERTY: row 3 styles spots whose type is above 2, and row
	 * 4 styles every transport card.
	 */
	public static final int IDX_TIME_TABLE_MY_SPOT = 3;
	public static final int IDX_TIME_TABLE_TRANS = 4;
	/**
	 * Column indexes within one row of TIME_TABLE_CARD_PROPERTY, passed to getProperty as the type
	 * argument.
	 */
	public static final int TIME_TABLE_BG_IMG = 0;
	public static final int TIME_TABLE_TITLE_COLOR = 1;
	public static final int TIME_TABLE_POST_COUNT_BG = 2;


	/** 스팟 또는 알고리즘 카드의 테마별  속성 : 배경, 타이틀컬러, 딱지배경 */

	public static final int[][] TIME_TABLE_CARD_PROPERTY = {
		{	R.drawable.img_plan_spot_bg_00, 
			R.color.event_title_00,
			R.drawable.img_plan_spot_postbg_00
		},
		{	R.drawable.img_plan_spot_bg_01,
			R.color.event_title_01,
			R.drawable.img_plan_spot_postbg_01
		},
		{	R.drawable.img_plan_spot_bg_02,
			R.color.event_title_02,
			R.drawable.img_plan_spot_postbg_02
		},
		{	R.drawable.img_plan_spot_bg_03,
			R.color.event_title_03,
			R.drawable.img_plan_spot_postbg_03
		},
				{	R.drawable.img_plan_spot_bg_04,
						R.color.event_title_04,

				}
	};

		/**
		 * Pixel height of one time slot; card height is this times the slot count, less margins.
		 * ICON_SIZE is 14dp converted to pixels.
		 */
		private final int CELL_HEIGHT, ICON_SIZE;

		/**
		 * One params instance, ICON_SIZE square with a 2px right margin, set on every transport
		 * icon view this item creates.
		 */
		private final FrameLayout.LayoutParams ICON_VIEW_PARAM;

	/**
	 * Holds one inflated row per time slot; rows are kept between setData calls and only added,
	 * trimmed or hidden.
	 */
	private LinearLayout mTimeBg;
	private View mLayoutBg;
	/* 교통 정보 카드일 경우 */
	private LinearLayout mLayoutTransit;
		/**
		 * Closing line under the timeline, shown only when setData is told the item is last.
		 */
		private View mLineEnd;

		private TextView mTvPostCount;
		private TextView mTvTitle;
		private TextView mTvDesc;

		/**
		 * Both constructors compute the same size constants and then call init, so the child view
		 * fields are set before any setData call.
		 */
		public TimeTableItemView(Context context) {
		super(context);
		CELL_HEIGHT = getResources().getDimensionPixelSize(R.dimen.time_table_cell_height);
		ICON_SIZE = Utils.getPixelFormDp(context, 14f);
		ICON_VIEW_PARAM = new FrameLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
		ICON_VIEW_PARAM.rightMargin = 2;
		init();
	}

	public TimeTableItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CELL_HEIGHT = getResources().getDimensionPixelSize(R.dimen.time_table_cell_height);
		ICON_SIZE = Utils.getPixelFormDp(context, 14f);
		ICON_VIEW_PARAM = new FrameLayout.LayoutParams(ICON_SIZE, ICON_SIZE);
		ICON_VIEW_PARAM.rightMargin = 2;
		init();
	}

	/* 시간 스태프 뷰 생성 */
	private View createTimeView() {
		// Inflating with a null parent means the layout_* attributes on the row's root are not
		// applied; mTimeBg supplies default params when the row is added.
		return LayoutInflater.from(getContext()).inflate(R.layout.view_tv_time_table, null);
	}



	/**
	 * Builds a small bold label coloured with the title colour of the given theme row; index must
	 * be a valid row of TIME_TABLE_CARD_PROPERTY.
	 */
	private RobotoTextView getEventTextView(int index) {
		RobotoTextView tv = getTextView(getResources().getDimension(R.dimen.font_size_small), LayoutParams.WRAP_CONTENT);
		tv.setTypeFace(R.string.roboto_bold);
		int color = getProperty(index, TIME_TABLE_TITLE_COLOR);
		tv.setTextColor(ContextCompat.getColor(getContext(), color));
		return tv;
	}

	private int getProperty(int index, int type) {
		return TIME_TABLE_CARD_PROPERTY[index][type];
	}

	/**
	 * Base label for the transit row: single line, ellipsized at the end, text size taken in
	 * pixels, and 3dp of side margin and drawable padding.
	 */
	private RobotoTextView getTextView(float textSize, int height) {
		int spacing = Utils.getPixelFormDp(getContext(), 3f);
		RobotoTextView tv = new RobotoTextView(getContext());
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextColor(getResources().getColor(R.color.default_disable));
		tv.setCompoundDrawablePadding(spacing);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height);
		params.setMargins(spacing, 0, spacing, 0);
		tv.setLayoutParams(params);
		return tv;
	}

	/**
	 * Uses the transport theme row (4) for colour, then swaps the 3dp side margins for a
	 * wrap-content frame param with only a 2px right margin.
	 */
	private RobotoTextView getTransTextView() {
		RobotoTextView tv = getEventTextView(4);
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		param.rightMargin = 2;
		tv.setLayoutParams(param);
		return tv;
	}


	private void init() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		// Inflates into this view, so the card layout becomes this FrameLayout's content.
		inflater.inflate(R.layout.view_time_card, this);
		
		mTimeBg = (LinearLayout) findViewById(R.id.layout_time);
		mLayoutBg = findViewById(R.id.layout_time_item);
		mLayoutTransit = (LinearLayout) findViewById(R.id.layout_transit);
		mTvPostCount = (TextView) findViewById(R.id.tv_post_cnt);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mTvDesc = (TextView) findViewById(R.id.tv_description);
		mLineEnd = findViewById(R.id.line_last);

	}


	/**
	 * Always adds the icon or name for the entry. When the list holds exactly one entry, it also
	 * adds a "DRIVING" or "WALKING" label; an entry whose path contains "walk.png" counts as
	 * walking.
	 */
	private void setGoogleTransIcon(String trim, int size) {
		
		String activeTime = "";
		
		setTransIcon(trim);
		
		if(size == 1) {
			
			if("DRIVING".equals(trim) || "WALKING".equals(trim)) {
				activeTime = trim;
			} else {
				if(trim.contains("walk.png")) {
					activeTime = "WALKING";
				}
			}
			
			if(!activeTime.equals("")) {
				TextView tv = getTransTextView();
				tv.setText(activeTime);
				mLayoutTransit.addView(tv);
			}
		}
	}


	/**
	 * A "++" prefix marks a plain transport name, shown as text without the prefix. Any other
	 * value is an image URI, except "DRIVING" and "WALKING", which are mapped to bundled drawables
	 * first. Images load through Fresco into a new icon view.
	 */
	private void setTransIcon(String trim) {
		if(trim.startsWith("++")) {
			String tranName = trim.substring(2);
			TextView tv = getTransTextView();
			tv.setText(tranName);
			mLayoutTransit.addView(tv);
		} else {
			
			if("DRIVING".equals(trim)) {
				trim = Utils.getResUri(R.drawable.trf_07);
			} else if("WALKING".equals(trim)) {
				trim = Utils.getResUri(R.drawable.trf_04);
			}
			
			SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getContext());
			simpleDraweeView.setLayoutParams(ICON_VIEW_PARAM);
			
			FrescoHelper.displayImage(simpleDraweeView, trim);
			
			mLayoutTransit.addView(simpleDraweeView);
		}
	}


	public void setData(final EventInfo item, int bgIndex, int height, boolean isLast,final int position, final DefaultEventListener<Integer> listener) {
		String timeStr;
		int stratIndex = item.getTime();
		
		// Grows the row list to exactly height rows when it is short; otherwise trims it back to
		// 11 rows if more exist. Example: 3 rows and height 5 add 2 rows; 15 rows and height 4
		// remove the last 4, leaving 11.
		int childSize = mTimeBg.getChildCount();
		
		/* 타임라인 생성 */  
		if(childSize < height) {
			for(int i = 0; i + childSize < height; i++) {
				View viewTv = createTimeView();
				mTimeBg.addView(viewTv);
			}
		} else if(childSize > 11) {
			for (int i = 0; childSize - i > 11; i++) {
				mTimeBg.removeViewAt(childSize - 1 - i);
			}
		}
		 
		childSize = mTimeBg.getChildCount();
		// Only the first height rows are shown, and a row gets a time label only when its slot
		// index is even. Example: start 7 and height 4 cover slots 7 to 10, so rows 1 and 2...
		// rows for slots 8 and 10 show times and the others stay blank.
		for (int i = 0; i<childSize; i++) {
			if(i < height) {
				mTimeBg.getChildAt(i).setVisibility(View.VISIBLE);
				TextView tvTime = (TextView) mTimeBg.getChildAt(i).findViewById(R.id.tv_time);
				if(tvTime != null) {
					try {
						if((stratIndex + i) % 2 == 0) {
							timeStr = WishBeenUtils.getTimeStringFormIndex2((stratIndex + i));
							tvTime.setText(timeStr);
						} else {
							tvTime.setText("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				mTimeBg.getChildAt(i).setVisibility(View.GONE);
			}
		}
		
		/* 마지막 시간이면 밑에 마감 라인 표시 */
		if(isLast) {
			mLineEnd.setVisibility(View.VISIBLE);
		} else {
			mLineEnd.setVisibility(View.GONE);
		}
		// The card never spans more slots than the event lasts, even when the timeline shows more
		// rows.
		if(item.getDuration() < height) {
			height = item.getDuration();
		}
		/* Height */
		
		int default_margin = getResources().getDimensionPixelSize(R.dimen.time_table_cell_margin);
		
		mLayoutBg.getLayoutParams().height = CELL_HEIGHT * height - default_margin;
		
		/* 마지막 카드는 마진 */
		((LayoutParams) mLayoutBg.getLayoutParams()).bottomMargin = 0;
		if(item.getDuration() <= height) {
			FrameLayout.LayoutParams params = (LayoutParams) mLayoutBg.getLayoutParams();
			params.bottomMargin = default_margin;
			mLayoutBg.getLayoutParams().height -= default_margin;
		}

		
		if(item instanceof SpotInfo) {
			// Spot types 0 to 2 use their own theme row, and any higher type falls back to row 3.
			int idx_card = item.getSpotType();
			
			if(idx_card > 2) {
				idx_card = IDX_TIME_TABLE_MY_SPOT;
			}
			// The transit row is only hidden here, not cleared; the transport branches clear it
			// before adding views.
			mLayoutTransit.setVisibility(View.GONE);

			
			mLayoutBg.setBackgroundResource(getProperty(idx_card, TIME_TABLE_BG_IMG));


			mTvPostCount.setVisibility(View.VISIBLE);
			mTvPostCount.setBackgroundResource(getProperty(idx_card, TIME_TABLE_POST_COUNT_BG));
			mTvPostCount.setText(String.valueOf(item.getUserPostCount()));

			mTvTitle.setVisibility(View.VISIBLE);
			mTvTitle.setText(item.getSpotName());
			
			int color = getProperty(idx_card, TIME_TABLE_TITLE_COLOR);
			
			String desc = item.getShortDesc();
			
			if(desc == null || desc.isEmpty()) {
				mTvDesc.setVisibility(View.INVISIBLE);
			} else {
				mTvDesc.setVisibility(View.VISIBLE);
				mTvDesc.setText(desc);
				color = getProperty(idx_card, TIME_TABLE_TITLE_COLOR);
				mTvDesc.setTextColor(ContextCompat.getColor(getContext(), color));
			}
			// The title colour goes through the resource API that matches the device's API level:
			// the single-argument call up to API 22, the theme-aware one above.
			if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1) {
				mTvTitle.setTextColor(getResources().getColor(color));
			} else {
				mTvTitle.setTextColor(getResources().getColor(color, null));
			}

		} else if(item instanceof GoogleTransInfo) {
			// Transit views from an earlier bind are removed first, because this branch only
			// appends.
			if(mLayoutTransit != null && mLayoutTransit.getChildCount() > 0)mLayoutTransit.removeAllViews();
			mLayoutTransit.setVisibility(View.VISIBLE);

			mTvTitle.setVisibility(View.GONE);
			mTvPostCount.setVisibility(View.GONE);
			
			mLayoutBg.setBackgroundResource(getProperty(IDX_TIME_TABLE_TRANS, TIME_TABLE_BG_IMG));

			String desc = item.getShortDesc();
			
			if(desc == null || desc.isEmpty()) {
				mTvDesc.setVisibility(View.INVISIBLE);
			} else {
				mTvDesc.setVisibility(View.VISIBLE);
				mTvDesc.setText(desc);
				int color = getProperty(IDX_TIME_TABLE_TRANS, TIME_TABLE_TITLE_COLOR);
				mTvDesc.setTextColor(ContextCompat.getColor(getContext(), color));
			}
			
			ArrayList<String> trans = item.getIconPathList();
			/* 구글에서 받은 데이터 경우 */ 
			if(bgIndex == 1 && trans != null) {
				for (String g : trans) {
					setGoogleTransIcon(g.trim(), trans.size());
				}
			} else {
				trans = item.getLocalIconPathList();
				if(trans != null) {
					for (String u : trans) { 
						if(u != null) {
							String uri = Utils.getDownloadFileUri(u);
							/* 다운로드 파일이 없는 "++" 교통수단명은 그대로 사용 */
							if(!uri.equals("") || !u.startsWith("++")) {
								u = uri;
							}
							
							setGoogleTransIcon(u, trans.size());
						}
					}
				}
			}
		} else if(item instanceof UserTransInfo){
			if(mLayoutTransit != null && mLayoutTransit.getChildCount() > 0)mLayoutTransit.removeAllViews();
			mLayoutTransit.setVisibility(View.VISIBLE);

			mTvTitle.setVisibility(View.GONE);
			mTvPostCount.setVisibility(View.GONE);
			
			mLayoutBg.setBackgroundResource(getProperty(IDX_TIME_TABLE_TRANS, TIME_TABLE_BG_IMG));
				
			String desc = item.getShortDesc();
			
			if(desc == null || desc.isEmpty()) {
				mTvDesc.setVisibility(View.INVISIBLE);
			} else {
				mTvDesc.setVisibility(View.VISIBLE);
				mTvDesc.setText(desc);
				int color = getProperty(IDX_TIME_TABLE_TRANS, TIME_TABLE_TITLE_COLOR);
				mTvDesc.setTextColor(ContextCompat.getColor(getContext(), color));
			}
			
			ArrayList<Integer> transType = item.getTransTypeList();
			ArrayList<String> transTextList = item.getTransMemoList();
			if(transType != null) {
				
				// Builds "from, icon, to, icon, to, ...": the first node's "from" label, then per
				// step an icon indexed by the transport type and that node's "to" label. The step
				// count is the shorter of the type and memo lists; the memo list only limits that
				// count.
				int len = Math.min(transType.size(), transTextList.size());
				
				String from = item.getTransNode().get(0).get("from").asText();
				
				TextView tvFrom = getEventTextView(IDX_TIME_TABLE_TRANS);
				tvFrom.setText(from == null ? "" : from);
				mLayoutTransit.addView(tvFrom);
				
				for (int i=0; i<len; i++) {
					
					int type = transType.get(i);
					
					ImageView iv = new ImageView(getContext());
					iv.setImageResource(Constants.IMG_TRANS[type]);
					iv.setLayoutParams(ICON_VIEW_PARAM);
					
					mLayoutTransit.addView(iv);

					String to = item.getTransNode().get(i).get("to").asText();
					TextView tvTo = getEventTextView(IDX_TIME_TABLE_TRANS);
					tvTo.setText(to == null ? "" : to);
					mLayoutTransit.addView(tvTo);
				}
				
				
			} else {
				// Without type data, this falls back to remote icon paths when present, else to
				// local paths resolved to download URIs. No single-entry label is added here.
				ArrayList<String> trans = item.getIconPathList();
				if(trans != null) {
					for (String g : trans) {
						setTransIcon(g);
					}
				} else {
					trans = item.getLocalIconPathList();
					if(trans != null) {
						for (String u : trans) { 
							if(u != null) {
								u = Utils.getDownloadFileUri(u);
								setTransIcon(u);
							}
						}
					}
				}
			}
		}


		// Replaced on each bind; a tap on the card reports the position given in this call.
		mLayoutBg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onEvent(position);
			}
		});

	}

}
