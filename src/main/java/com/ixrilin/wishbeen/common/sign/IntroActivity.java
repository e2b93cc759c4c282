/*
 * Runs the intro screen: a pager of image-and-text fragments with a row of page indicators, plus
 * skip, sign-in and sign-up buttons. Skip sets a cancelled result and closes the screen. Sign-in
 * and sign-up open their activities for a result, and the screen closes when the base class
 * reports sign completion.
 */
package com.ixrilin.wishbeen.common.sign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.sign.view.IntroFragment;

import java.util.ArrayList;

public class IntroActivity extends BaseActivity {
	
	private ArrayList<View> mIndicators;
	
	/**
	 * Each row is one page: a drawable followed by two string ids, handed whole to IntroFragment.
	 * The number of rows sets the page count, which must match the five indicator views.
	 */
	private static final int[][] PAGER_RESOURCES = {
		{R.drawable.img_preview_00, R.string.intro02_info_01, R.string.intro02_info_02},
		{R.drawable.img_preview_01, R.string.intro03_info_01, R.string.intro03_info_02},
		{R.drawable.img_preview_02, R.string.intro04_info_01, R.string.intro04_info_02},
		{R.drawable.img_preview_03, R.string.intro05_info_01, R.string.intro05_info_02},
		{R.drawable.img_preview_04, R.string.intro06_info_01, R.string.intro06_info_02},
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.activity_intro);
		
		findViewById(R.id.btn_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		findViewById(R.id.btn_signin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
				// Request codes 1 and 2 tell login apart from sign-up; this class does not check
				// them.
				startActivityForResult(intent, 1);
			}
		});
		
		findViewById(R.id.btn_signup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(IntroActivity.this, SignUpActivity.class);
				startActivityForResult(intent, 2);
			}
		});
		
		mIndicators = new ArrayList<View>();
		mIndicators.add(findViewById(R.id.ico_page_1));
		mIndicators.add(findViewById(R.id.ico_page_2));
		mIndicators.add(findViewById(R.id.ico_page_3));
		mIndicators.add(findViewById(R.id.ico_page_4));
		mIndicators.add(findViewById(R.id.ico_page_5));

		ViewPager pager = (ViewPager) findViewById(R.id.pager_bg);

		// Pages farther than this from the current one would be destroyed and rebuilt through
		// getItem when revisited.
		pager.setOffscreenPageLimit(5);//모든페이지를 가지고 있겠다.
		pager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int pos, float arg1, int arg2) {
				for(int i=0;i<mIndicators.size();i++){
					mIndicators.get(i).setSelected(i == pos);
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageSelected(int arg0) {
			}
		});
	}

	public class IntroPagerAdapter extends FragmentPagerAdapter {
		public IntroPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return PAGER_RESOURCES.length;
		}

		@Override
		public Fragment getItem(int position) {
			
			IntroFragment fragment = new IntroFragment();
			Bundle args = new Bundle();
			// The fragment reads its row under "resources" and its index under "position".
			args.putIntArray("resources", PAGER_RESOURCES[position]);
			args.putInt("position", position);
			fragment.setArguments(args);

			return fragment;
		}

	}

	@Override
	public void onSignCompleted(boolean success) {
		finish();
	}
	
}
