package com.ixrilin.wishbeen.common.plan.detail.info;

/**
 * One row of a plan's detail list: its view type, what it shows (the plan's basic info, a day, an
 * event, a post or a list of them) and the day it belongs to.
 */
public class PlanListItem {
    public int type;
    public Object object;
    public DayInfo dayInfo;

    public PlanListItem(int type, Object object, DayInfo dayInfo) {
        this.type = type;
        this.object = object;
        this.dayInfo = dayInfo;
    }
}
