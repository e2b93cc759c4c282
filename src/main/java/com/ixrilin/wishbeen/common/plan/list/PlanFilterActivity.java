/*
 * Runs a slide-up filter screen for a plan list: it reads a PlanParam from the "param" extra,
 * shows its values on tour-step buttons, theme toggles built from the app's theme list, a day
 * range bar and two pick-one dialogs, and on Done writes the chosen values back into that same
 * object and returns it with RESULT_OK. The active choice for each group is held in view state,
 * meaning the activated flag on buttons and the tags on the two text views, and is read back only
 * when Done is pressed. onCreate must build the theme buttons and the dialogs before initControls
 * runs, because initControls looks up both.
 */
package com.ixrilin.wishbeen.common.plan.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog;
import com.ixrilin.wishbeen.common.common.dialog.SelectableDialog.SelectableDialogItem;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.plan.list.PlanParam.TourStpe;
import com.ixrilin.wishbeen.common.view.FitGridLayout;
import com.ixrilin.wishbeen.common.view.RangeBarView;
import com.ixrilin.wishbeen.common.view.WishbeenToggleButton;

import java.util.ArrayList;

public class PlanFilterActivity extends BaseActivity {
    private RangeBarView mRangeBar;
    private SelectableDialog mDurationSelectDialog;
    private SelectableDialog mSortTypeSelectDialog;
    /**
     * The object from the launching screen; initControls replaces this reference, and Done mutates
     * it in place before putting it back into the result intent.
     */
    private PlanParam mPlanParam;

    private FitGridLayout mLayoutThemes;

    private View mDimmedArea;
    private View mBtnClose;
    private View mBtnRefresh;
    private View mBtnDone;

    private View mBtnThemeAll;

    private View mBtnStepAll;
    private View mBtnStepBefore;
    private View mBtnStepAfter;

    private TextView txtDuration;
    private TextView txtSortBy;

    /**
     * Keeps the three tour-step buttons mutually exclusive: every click clears all three and
     * re-activates only the clicked one, so getTourStep sees at most one active button.
     */
    private View.OnClickListener mOnTourStepBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mBtnStepAll.setActivated(false);
            mBtnStepBefore.setActivated(false);
            mBtnStepAfter.setActivated(false);

            view.setActivated(true);
        }
    };

    public PlanFilterActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called before setContentView so the screen enters with the same slide pair that finish
        // uses on exit.
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        setContentView(R.layout.layout_plan_filter);

        // If the caller omits this extra, mPlanParam is null and initControls fails on its first
        // getter.
        mPlanParam = (PlanParam) getIntent().getSerializableExtra("param");

        mDimmedArea = findViewById(R.id.dimmed_area);

        mDimmedArea.setAlpha(0F);
        // The dimmed backdrop fades from transparent to opaque over 500 ms while the panel slides
        // in; tapping it closes the screen without a result, just like the close button.
        mDimmedArea.animate().alpha(1).setDuration(500).start();

        mDimmedArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBtnClose = findViewById(R.id.btn_close);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mBtnRefresh = findViewById(R.id.btn_refresh);
        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Theme buttons are cleared first because initControls only activates matching
                // themes and never deactivates the rest.
                clearAllThemeButton();
                PlanParam current = mPlanParam;
                // Shows the default filter in the controls, then puts the original object back so
                // Done still writes into the caller's PlanParam rather than the shared default
                // instance.
                initControls(PlanParam.defaultFilterParam);
                mPlanParam = current;
            }
        });

        mBtnDone = findViewById(R.id.btn_done);
        mBtnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();

                // Duration and sort values come from the tags that setDuration and setSortBy
                // store, not from mPlanParam, so a choice made in a dialog is applied only here.
                mPlanParam.setDuration((String) txtDuration.getTag());
                mPlanParam.setSortBy((String) txtSortBy.getTag());

                mPlanParam.setTourStep(getTourStep());
                // The range bar's start and end values become the minimum and maximum day counts.
                mPlanParam.setMinDay(mRangeBar.getStartValue());
                mPlanParam.setMaxDay(mRangeBar.getEndValue());

                mPlanParam.setListTheme(getSelectedThemeList());

                intent.putExtra("param", mPlanParam);
                setResult(RESULT_OK, intent);

                finish();
            }
        });

        txtDuration = (TextView) findViewById(R.id.txt_duration);
        txtSortBy = (TextView) findViewById(R.id.txt_sortBy);

        mBtnStepAll = findViewById(R.id.btn_stepAll);
        mBtnStepBefore = findViewById(R.id.btn_stepBefore);
        mBtnStepAfter = findViewById(R.id.btn_stepAfter);

        mBtnStepAll.setOnClickListener(mOnTourStepBtnClickListener);
        mBtnStepBefore.setOnClickListener(mOnTourStepBtnClickListener);
        mBtnStepAfter.setOnClickListener(mOnTourStepBtnClickListener);
        // Gives the step group a selected state before initControls applies the received value.
        mBtnStepAll.callOnClick();

        mLayoutThemes = (FitGridLayout) findViewById(R.id.layout_themes);

        mRangeBar = (RangeBarView) findViewById(R.id.rangebar_component);

        mBtnThemeAll = findViewById(R.id.layout_themeAll);
        mBtnThemeAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBtnThemeAll.isActivated()) {
                    clearAllThemeButton();
                    return;
                }

                mBtnThemeAll.setActivated(true);
            }
        });
        // Whatever the layout's initial state, this leaves the "all themes" button activated: if
        // it was already active it only clears the still-empty theme grid.
        mBtnThemeAll.callOnClick();

        // Order matters: the theme buttons must exist before initControls matches tags, and both
        // dialogs must exist before initControls looks up their items.
        setLayoutThemeButtons();

        initSearchDialogs();
        initControls(mPlanParam);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*-----------------------------------------------------------------------------------------
     *
     *	override
     *
     *-----------------------------------------------------------------------------------------*/

    @Override
    public void finish() {
        super.finish();
        // Resets the backdrop so it doesn't stay dark over the slide-out animation.
        mDimmedArea.setAlpha(0F);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
    }

    /*-----------------------------------------------------------------------------------------
     *
     *	common methods
     *
     *-----------------------------------------------------------------------------------------*/

    private void initSearchDialogs() {
        // Each item pairs a display string with the value that is stored in the text view's tag
        // and sent as the duration filter.
        ArrayList<SelectableDialogItem> listDuration = new ArrayList<>();

        {
            SelectableDialogItem item = new SelectableDialogItem();
            item.setText(R.string.search_recent_duration_day);
            item.value = "day";
            listDuration.add(item);
        }

        {
            SelectableDialogItem item = new SelectableDialogItem();
            item.setText(R.string.search_recent_duration_week);
            item.value = "week";
            listDuration.add(item);
        }

        {
            SelectableDialogItem item = new SelectableDialogItem();
            item.setText(R.string.search_recent_duration_month);
            item.value = "month";
            listDuration.add(item);
        }

        {
            SelectableDialogItem item = new SelectableDialogItem();
            item.setText(R.string.all);
            item.value = "all";
            listDuration.add(item);
        }

        ArrayList<SelectableDialogItem> listSortBy = new ArrayList<>();

        {
            SelectableDialogItem item = new SelectableDialogItem();
            item.setText(R.string.sort_recent);
            item.value = "latestCreated";
            listSortBy.add(item);
        }

        {
            SelectableDialogItem item = new SelectableDialogItem();
            item.setText(R.string.sort_usful);
            item.value = "useful";
            listSortBy.add(item);
        }

        {
            SelectableDialogItem item = new SelectableDialogItem();
            item.setText(R.string.sort_popular);
            item.value = "popular";
            listSortBy.add(item);
        }

        findViewById(R.id.btn_duration).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preselects the entry matching the duration stored in mPlanParam, not the value
                // currently shown in txtDuration.
                SelectableDialogItem item = mDurationSelectDialog.findDialogItemByValue(mPlanParam.getDuration());
                mDurationSelectDialog.setSelectedDialogItem(item);
                mDurationSelectDialog.show();
            }
        });

        findViewById(R.id.btn_sortBy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectableDialogItem item = mSortTypeSelectDialog.findDialogItemByValue(mPlanParam.getSortBy());
                mSortTypeSelectDialog.setSelectedDialogItem(item);
                mSortTypeSelectDialog.show();
            }
        });

        {
            mDurationSelectDialog = new SelectableDialog(getBaseActivity(), listDuration);
            mDurationSelectDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialogItem>() {
                @Override
                public void onEvent(SelectableDialogItem event) {
                    // Only updates the shown text and tag; mPlanParam itself changes when Done is
                    // pressed.
                    setDuration(event);
                }
            });
        }

        {
            mSortTypeSelectDialog = new SelectableDialog(getBaseActivity(), listSortBy);
            mSortTypeSelectDialog.setOnItemClickListener(new DefaultEventListener<SelectableDialogItem>() {

                @Override
                public void onEvent(SelectableDialogItem event) {
                    setSortBy(event);
                }
            });
        }
    }

    private void setLayoutThemeButtons() {
        // Rebuilds the grid from scratch, one toggle per entry of the theme array, with the "name"
        // field as the label and the "value" field as the tag that getSelectedThemeList returns.
        mLayoutThemes.removeAllViewsInLayout();

        ArrayNode arrNode = Initializer.getInstance().tourThemes.getAllThemes();

        for (int i = 0; i < arrNode.size(); i++) {
            JsonNode themeNode = arrNode.get(i);

            String value = themeNode.get("value").asText();
            String name = themeNode.get("name").asText();

            WishbeenToggleButton btnTheme = new WishbeenToggleButton(this, R.layout.view_button_toggle);
            btnTheme.setText(name);
            btnTheme.setTag(value);

            btnTheme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Keeps the "all" button consistent: an active theme turns "all" off, and once
                    // no theme is active "all" is switched back on.
                    if (view.isActivated()) {
                        mBtnThemeAll.setActivated(false);
                        return;
                    }

                    if (getSelectedThemeList().size() == 0) {
                        mBtnThemeAll.setActivated(true);
                        return;
                    }
                }
            });

            mLayoutThemes.addView(btnTheme);
        }
    }

    /**
     * Public and also used by Refresh; it replaces mPlanParam with the given object. For example,
     * a param with TourStpe.BEFORE leaves only the Before button active, and any other step,
     * including ALL, activates the All button.
     */
    public void initControls(PlanParam param) {
        mPlanParam = param;

        TourStpe tourStep = param.getTourStep();

        mBtnStepAll.setActivated(false);
        mBtnStepBefore.setActivated(false);
        mBtnStepAfter.setActivated(false);

        if (tourStep == TourStpe.BEFORE) {
            mBtnStepBefore.setActivated(true);
        } else if (tourStep == TourStpe.AFTER) {
            mBtnStepAfter.setActivated(true);
        } else {
            mBtnStepAll.setActivated(true);
        }

        mRangeBar.setInitialValue(param.getMinDay(), param.getMaxDay());

        ArrayList<String> listTheme = param.getListTheme();

        // Each theme string is compared with every button tag; a theme with no matching button is
        // ignored, and duplicates just re-activate the same button.
        for (String theme : listTheme) {
            for (int i = 0; i < mLayoutThemes.getChildCount(); i++) {
                View childBtn = mLayoutThemes.getChildAt(i);

                if (childBtn.getTag().equals(theme)) {
                    childBtn.setActivated(true);
                }
            }

        }
        // "All" is active only when no theme button ended up activated, e.g. an empty theme list
        // or themes that match no button.
        mBtnThemeAll.setActivated(getSelectedThemeList().size() == 0);

        // Shows the stored duration and sort values by resolving them to dialog items, which sets
        // both text views and their tags.
        setDuration(mDurationSelectDialog.findDialogItemByValue(mPlanParam.getDuration()));
        setSortBy(mSortTypeSelectDialog.findDialogItemByValue(mPlanParam.getSortBy()));
    }

    /*-----------------------------------------------------------------------------------------
     *
     *	common methods
     *
     *-----------------------------------------------------------------------------------------*/
    private void clearAllThemeButton() {
        for (int i = 0; i < mLayoutThemes.getChildCount(); i++) {
            View childBtn = mLayoutThemes.getChildAt(i);
            childBtn.setActivated(false);
        }
    }

    /**
     * Returns the tags of the activated theme buttons in grid order; an empty list means no theme
     * filter.
     */
    private ArrayList<String> getSelectedThemeList() {
        ArrayList<String> listTheme = new ArrayList<>();

        for (int i = 0; i < mLayoutThemes.getChildCount(); i++) {
            View childBtn = mLayoutThemes.getChildAt(i);
            if (childBtn.isActivated()) {
                listTheme.add(String.valueOf(childBtn.getTag()));
            }
        }

        return listTheme;
    }

    private TourStpe getTourStep() {
        if (mBtnStepBefore.isActivated()) {
            return TourStpe.BEFORE;
        } else if (mBtnStepAfter.isActivated()) {
            return TourStpe.AFTER;
        } else if (mBtnStepAll.isActivated()) {
            return TourStpe.ALL;
        }

        // Reached when no step button is active, so the result falls back to ALL.
        return TourStpe.ALL;
    }

    /*-----------------------------------------------------------------------------------------
     *
     *	button actions
     *
     *-----------------------------------------------------------------------------------------*/

    private void setDuration(SelectableDialogItem event) {
        // The tag carries the item's value string, which Done reads back as the filter value.
        txtDuration.setText(event.getText(this));
        txtDuration.setTag(event.value);
    }

    private void setSortBy(SelectableDialogItem event) {
        txtSortBy.setText(event.getText(this));
        txtSortBy.setTag(event.value);
    }
}
