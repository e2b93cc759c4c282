package com.ixrilin.wishbeen.common.plan.detail.view.adapter;

import com.ixrilin.wishbeen.common.plan.detail.info.PlanListItem;

/**
 * The rows of a plan's detail list.
 */
public interface PlanAdapter {
    PlanListItem getItem(int position);
}
