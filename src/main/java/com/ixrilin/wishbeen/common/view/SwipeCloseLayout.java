/*
 * Lets the user drag a content view vertically to close it, with an optional black dim layer
 * behind it at child index 0. On a move, the content's Y follows the finger offset and the dim
 * alpha follows the ratio of the start and current raw Y. On release with the POSITION close type,
 * an offset beyond 200dp animates the content off screen and calls the finish listener; otherwise
 * it animates back. onInterceptTouchEvent takes only single-finger, mostly vertical moves of at
 * least 10dp, and only when the intercept listener approves. It replays the stored down event into
 * onTouchEvent so that a drag can start.
 */
package com.ixrilin.wishbeen.common.view;

import androidx.core.view.GestureDetectorCompat;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.utils.DirectionChecker;
import com.ixrilin.wishbeen.common.utils.Utils;

/**
 * 스와이프하여 화면을 제거 레이아웃
 */

public class SwipeCloseLayout extends FrameLayout {

    /**
     * These are bit flags combined in mDirection, e.g. DIRECTION_UP | DIRECTION_DOWN = 3, which is
     * the default.
     */
    public static final int DIRECTION_UP = 1, DIRECTION_DOWN = 2;

    private final static int DURATION = 200;   // 애니메이션 소요 시간

    /**
     * Both animators step from 0 to this value over 200 ms, and each frame scales by value / 1000.
     */
    public final int maxValue = 1000;   // 애니메이션 값 범위
    /**
     * This is compared with the fling's vertical velocity in onFling.
     */
    private static int FLING_VELOCITY = 400; // 플링 벨로시 조절 단위
    /**
     * The distance, in dp, that the drag must exceed to close; it is turned into pixels in init.
     */
    private static int POSITION_IN_DP = 200; // 뷰 포지션 확인 위치값

    // 화면 종료 콜백
    private DefaultEventListener<Void> mOnFinishListener;

    // 배경 딤 레이아웃
    private FrameLayout mDimmLayout;

    // 터치 이벤트 중재 콜백
    private InterceptOnTouchListener mInterceptTouchEventListener;

    /**
     * This is a copy of the last down event, replaced on each new down and replayed when an
     * intercept starts.
     */
    private MotionEvent mDownEvent;

    // 터치 이벤트 스와이프시 탐지
    private GestureDetectorCompat mGestureDetector;
    /**
     * onFling returns false on every path, so the FLING branch in onTouchEvent never consumes an
     * event.
     */
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            View view = getContentView();
            String packageName = BaseWishBeenApplication.packageName;
            if (view == null) {
                return false;
            }

            if (e2 != null && e1 != null) {
                // The fling is ignored when the direction checker reports that the direction
                // changed from the first move.
                if (!mDirectionChecker.isDirectionSameWithFirst()) {
                    return false;
                }

                if (Math.abs(Math.abs(e2.getRawX()) - Math.abs(e1.getRawX()))
                        < Math.abs(Math.abs(e2.getRawY()) - Math.abs(e1.getRawY()))
                        && Math.abs(velocityY) < FLING_VELOCITY) {
                }
            }
            return false;
        }
    };

    /**
     * POSITION decides between closing and returning by the drag distance when the finger is
     * lifted.
     */
    private CloseType closeType = CloseType.POSITION;

    public enum CloseType {
        FLING,
        POSITION,
    }

    /**
     * The close threshold in pixels, e.g. 200dp at density 2 gives 400px.
     */
    private int positionInPixel = 0;
    /**
     * The minimum vertical travel in pixels, 10dp, before an intercept is considered.
     */
    private int sensivility;

    // 스와이프 방향
    private int mDirection = 3;

    // 스와이프 방향 확인기
    private DirectionChecker mDirectionChecker;

    // 컨텐츠 내 기준 포지션
    private float initYPosition = 0;

    // 스와이프 이동 거리
    private float moveYPosition = 0;

    /**
     * The dim layer's alpha during a drag. It is the smaller raw Y divided by the larger, so it
     * stays at or below 1 for positive coordinates.
     */
    private float moveAlpha = 1;

    // 스와이프용 컨텐츠뷰 Y 포지션
    private float mInitContentY = -999999f;

    /**
     * 터치 리스너 객체
     */
    public interface InterceptOnTouchListener {
        public boolean isIntercepted(MotionEvent downEvent, MotionEvent aMoveEvent);
    }

    /**
     * 컨텐츠 뷰 가져오기
     * @return 컨텐츠 뷰
     */
    private View getContentView() {
        // With the dim layer inserted at index 0, the content moves to index 1.
        if (mDimmLayout == null) {
            return getChildAt(0);
        } else {
            return getChildAt(1);
        }
    }

    /**
     * 포지션 초기화
     */
    private void initValues(){
        // initYPosition is left alone, since callers set it themselves before resetting.
        moveYPosition = 0;
        moveAlpha = 1;
    }

    /**
     * 화면 내부 위치로 이동하는 이펙트
     * @param view 선택된 뷰
     */
    private void moveToInside(final View view) {
        // Each frame reads the current Y and sets Y × (1 − value/1000), so a Y of 500 at value 500
        // becomes 250, and the view reaches 0 at value 1000. The dim alpha is likewise scaled by
        // (1 + value/1000) on each frame.
        final ValueAnimator toInside = ValueAnimator.ofInt(0, maxValue);
        toInside.setDuration(DURATION);
        toInside.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                float originalViewY = view.getY();
                view.setY(-originalViewY / maxValue * value + originalViewY);
                if (mDimmLayout != null) {
                    float originalAlpha = mDimmLayout.getAlpha();
                    mDimmLayout.setAlpha(originalAlpha / maxValue * value + originalAlpha);
                }
            }
        });
        toInside.start();
    }

    /**
     * 화면 밖 위치로 이동하는 이펙트
     * @param view 선택된 뷰
     */
    private void moveToOutside(final View view) {
        // The start Y is captured once so that each frame is computed from it, e.g. height 1000
        // and Y 300 give a step of 0.7, ending at 1000. A Y of −300 gives a step of −0.7, ending
        // at −1000, fully above.
        final float y = view.getY();
        final float unitSize;
        if (view.getY() < 0) {
            unitSize = -((view.getHeight() + y) / maxValue);
        } else {
            unitSize = (view.getHeight() - y) / maxValue;
        }

        final ValueAnimator toOutside = ValueAnimator.ofInt(0, maxValue);
        toOutside.setDuration(DURATION);
        toOutside.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                view.setY(y + unitSize * value);
                if (mDimmLayout != null) {
                    // The alpha is reread each frame and reduced by a value/1000 fraction of
                    // itself, so it reaches 0 at value 1000.
                    float alpha = mDimmLayout.getAlpha();
                    float alphaUnitSize;
                    alphaUnitSize = alpha / maxValue;
                    mDimmLayout.setAlpha(alpha - alphaUnitSize * value);
                }
            }
        });
        toOutside.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // setOnSwipeListener must have been called, because this call is made without a
                // null check.
                mOnFinishListener.onEvent(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        toOutside.start();
    }

    /**
     * 포지션 이동에 따른 위치와 전환 애니메이션 처리
     * @param view 선택된 뷰
     * @param yPosition 위치 값
     */
    private void setEffect(View view, float yPosition) {
        // mDirection 1 allows only up, 2 only down, and 3 both.
        boolean hasUpDirection = (1 == (mDirection & 1)) ? true : false;
        boolean hasDownDirection = (2 == (mDirection & 2)) ? true : false;

        // When only one direction is allowed and the checker reports the other, an offset past
        // zero re-bases the start at the finger and resets the offset. This pins the content at 0
        // instead of letting it move the wrong way.
        if (mDirectionChecker.getDirection() == -1 && !hasUpDirection && hasDownDirection) {
            if (moveYPosition < 0) {
                initYPosition = yPosition;
                initValues();
            }
        } else if (mDirectionChecker.getDirection() == 1 && hasUpDirection && !hasDownDirection) {
            if (moveYPosition > 0) {
                initYPosition = yPosition;
                initValues();
            }
        }
        // The offset is used as an absolute Y, so the content is taken to rest at Y 0.
        view.setY(moveYPosition);
        if (mDimmLayout != null) {
            mDimmLayout.setAlpha(moveAlpha);
        }
    }

    /**
     * 제스처 탐지기와 초기값 설정
     */
    public void init() {
        mGestureDetector = new GestureDetectorCompat(getContext(), mGestureListener);
        // The DirectionChecker is not created in the layout editor preview.
        if (!isInEditMode())
            mDirectionChecker = new DirectionChecker();

        positionInPixel = Utils.getPixelFormDp(getContext(), POSITION_IN_DP);
        sensivility = Utils.getPixelFormDp(getContext(), 10.0f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Without this listener nothing is intercepted, and the layout sees only the touches
            // that its children leave unconsumed.
            if (mInterceptTouchEventListener == null) {
                return false;
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // The event is copied because the framework reuses the original after dispatch.
                mDownEvent = MotionEvent.obtain(ev);
                return false;
            }

            // Moves that are mostly horizontal stay with the children.
            if (Math.abs(mDownEvent.getX() - ev.getX()) > Math.abs(mDownEvent.getY() - ev.getY())) {
                return false;
            }

            if (Math.abs(mDownEvent.getY() - ev.getY()) < sensivility) {
                return false;
            }

            if (ev.getPointerCount() > 1) {
                return false;
            }

            boolean isIntercepted = mInterceptTouchEventListener.isIntercepted(mDownEvent, ev);
            // The stored down event is replayed so that onTouchEvent resets the direction checker
            // and the start Y before the following moves arrive. This happens even when
            // interception is refused.
            onTouchEvent(mDownEvent);
            return isIntercepted;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the content view plus the optional dim layer are allowed.
        if (getChildCount() > 2) {
            throw new RuntimeException("There are more than one view.");
        }

        View view = getContentView();
        if (view == null) {
            return false;
        }

        // The sentinel marks "not yet recorded", so the content's Y is stored on the first touch
        // only.
        if (mInitContentY == -999999f) {
            mInitContentY = view.getY();
        }

        if (closeType == CloseType.FLING && mGestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN :
                mDirectionChecker.reset();
                mDirectionChecker.check(event.getRawY());
                initYPosition = event.getRawY();
                // Returning true on down keeps the move and up events coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                mDirectionChecker.check(event.getRawY());
                // Start 400, finger 600: the offset is 200 and the alpha is 400/600 ≈ 0.67. With
                // the finger at 300, the offset is −100 and the alpha is 300/400 = 0.75.
                moveYPosition = event.getRawY() - initYPosition;
                if (event.getRawY() > Math.abs(initYPosition)) {
                    moveAlpha = Math.abs(initYPosition) / event.getRawY();
                } else {
                    moveAlpha = event.getRawY() / Math.abs(initYPosition);
                }
                setEffect(view, event.getRawY());
                return true;
            case MotionEvent.ACTION_CANCEL :
            case MotionEvent.ACTION_UP :
                // A cancel always returns the content. Only an up past the threshold closes, e.g.
                // 450px against a 400px threshold.
                if (closeType == CloseType.POSITION && event.getAction() == MotionEvent.ACTION_UP) {
                    if (Math.abs(moveYPosition) > positionInPixel) {
                        moveToOutside(view);
                    } else {
                        moveToInside(view);
                    }
                } else {
                    moveToInside(view);
                }

                // The values are cleared so that the next gesture starts from a zero offset.
                initYPosition = 0;
                moveYPosition = 0;
                moveAlpha = 1;
                break;
        }
        return false;
    }

    /**
     *  배경 컨텐츠 뷰 있는지 여부 설정
     */
    public void setDimmEnabled(boolean enabled) {
        // Any existing dim layer is removed first, so enabling it twice leaves only one.
        removeView(mDimmLayout);
        if (enabled) {
            mDimmLayout = new FrameLayout(getContext());
            mDimmLayout.setBackgroundColor(Color.BLACK);
            // Index 0 keeps the dim layer behind the content, which getContentView then finds at
            // index 1.
            addView(mDimmLayout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            mDimmLayout = null;
        }
    }

    /**
     * 지원하는 스와이프 방향 설정
     * @param direction 방향 값
     */
    public void setDirection(int direction){
        // Pass the DIRECTION_ flags combined with a bitwise OR.
        mDirection = direction;
    }

    /**
     * 터치 이벤트 콜백
     * @param listener 콜백 이벤트
     */
    public void setInterceptTouchEventListener(InterceptOnTouchListener listener) {
        mInterceptTouchEventListener = listener;
    }

    /**
     * 화면 스와이프 콜백
     * @param listener 콜백 이벤트
     */
    public void setOnSwipeListener(DefaultEventListener listener) {
        mOnFinishListener = listener;
    }

    public SwipeCloseLayout(Context context) {
        super(context);
        init();
    }

    public SwipeCloseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * 스와이프 하기위한 컨텐츠 뷰 초기화 처리
     */
    public interface SwipeClosable {
        public void initSwipeCloseLayout();
    }
}
