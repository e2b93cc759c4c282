package com.ixrilin.wishbeen.common.utils;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;

/**
 * 현재 스크롤(상, 하) 관찰자 (주로 리스트뷰)
 *
 * 사용법:
 *   1. 생성한다.
 *   2. 스크롤의 4가지 이벤트 중에 onTouch(Down)상태에서만 check()를 하고, 나머지 세가지는 결과값 get()하는데만 쓴다.
 *   3. 대략 스크롤뷰가 바뀔때 reset()!!
 */
public class DirectionChecker {
	public static final int NONE 		 =  0;
	public static final int ASCENDING 	 =  1;	// 상 방향
	public static final int DESCENDING 	 = -1;  // 하 방향

	/**
	 * 100000000 marks "no previous value". It is exactly representable as a float, so the == test
	 * holds. The first check() adopts its own value and returns the current direction.
	 */
	private float prevValue = 100000000;
	private int initDirection = NONE;
	private int prevDirection = NONE;
	private int direction = NONE;
	private boolean isDirectionChanged = false;

	private int sensitivity = 0;

	public DirectionChecker()
	{
		// 10dp in pixels. Smaller moves keep the last direction and do not update prevValue, so
		// slow drags add up until they pass the threshold.
		sensitivity = Utils.getPixelFormDp(BaseWishBeenApplication.context, 10);
	}

	/**
	 * @param value 위치각
	 * @return DESCENDING, ASCENDING, NONE
	 */
	public int check(float value)
	{
		if(prevValue == 100000000)
		{
			prevValue = value;
		}

		if(Math.abs(value - prevValue) < sensitivity)
		{
			return direction;
		}

		prevDirection = direction;

		if(value > prevValue)
		{
			direction = ASCENDING;
			if(initDirection == NONE)
				{
				initDirection = ASCENDING;
				}
		}
		else if(value < prevValue)
		{
			direction = DESCENDING;
			if(initDirection == NONE)
				{
				initDirection = DESCENDING;
				}
		}

		// Once set, the flag stays true until reset().
		if(prevDirection != NONE &&
			prevDirection != direction)
		{
			isDirectionChanged = true;
		}
		prevValue = value;
		return direction;
	}

	public int getDirection()
	{
		return direction;
	}

	public boolean isDirectionChanged()
	{
		return isDirectionChanged;
	}

	public boolean isDirectionSameWithFirst()
	{
		// Before any movement both values are NONE, so this returns true.
		return initDirection == direction;
	}

	public void reset()
	{
		this.prevValue = 100000000;
		this.direction = NONE;
		this.initDirection = NONE;
		this.prevDirection = NONE;
		this.isDirectionChanged = false;
	}
}
