/*
 * Lists the plans stored on the device by scanning the download directory for subdirectories that
 * hold the plan data file, newest first, and loading each stored plan's JSON into a
 * PlanListAdapter. The list is rebuilt from disk on selected(), on setParam(), after each delete
 * and when the download service reports a finished download. Tapping a row opens
 * PlanDetailActivity for that plan with onOffType 2. Delete asks for confirmation, removes the
 * plan's directory, broadcasts the change and reloads. An empty result shows the no-data layout
 * under the list.
 */
package com.ixrilin.wishbeen.common.download;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.adapter.ViewPage;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.download.service.PlanDownloadService;
import com.ixrilin.wishbeen.common.plan.detail.PlanDetailActivity;
import com.ixrilin.wishbeen.common.plan.list.PlanListAdapter;
import com.ixrilin.wishbeen.common.plan.list.PlanListItemView;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;
import com.ixrilin.wishbeen.common.view.NoDataLayout;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * The plans downloaded to the device, the latest first. They open offline; a tap on delete takes
 * one off the device.
 */
public class PlanDownloadListView extends ViewPage<Object> {
    private PlanListAdapter mAdapter;
    private NoDataLayout mLayoutNoData;

    public PlanDownloadListView(Context context) {
        super(context);
        init();
    }

    public PlanDownloadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Builds the layout in code: a vertical box whose list takes the space left above the no-data
     * layout.
     */
    private void init() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        RecyclerView listContent = new RecyclerView(getContext());
        listContent.setLayoutManager(new ExtLinearLayoutManager(getContext()));
        mAdapter = new PlanListAdapter(getContext());
        mAdapter.setOnItemClickListener(new DefaultEventListener<PlanListItemView>() {
            @Override
            public void onEvent(PlanListItemView itemView) {
                Intent intent = new Intent(getContext(), PlanDetailActivity.class);
                intent.putExtra("planId", itemView.getPlanId());
                intent.putExtra("onOffType", 2);
                getContext().startActivity(intent);
            }
        });
        mAdapter.setOnDeleteClickListener(new DefaultEventListener<String>() {
            @Override
            public void onEvent(final String planId) {
                // Nothing is removed unless the user confirms the dialog; only then does delete()
                // run.
                getBaseActivity().dialogs.showConfirmDialog(R.string.message_005, new OnDialogBtnClickListener() {
                    @Override
                    public void onClick() {
                        delete(planId);
                    }
                });
            }
        }, true);
        listContent.setAdapter(mAdapter);
        // A height of 0 with weight 1 lets the list fill whatever the wrap-content no-data layout
        // does not use.
        layout.addView(listContent, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mLayoutNoData = new NoDataLayout(getContext());
        layout.addView(mLayoutNoData, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * A missing or unreadable download directory makes listFiles() return null, which becomes an
     * empty array here. Entries without the plan data file are skipped.
     */
    private static File[] getDownloadedPlanDirs() {
        File[] dirs = new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD).listFiles();
        if (dirs == null) return new File[0];
        java.util.List<File> planDirs = new java.util.ArrayList<>();
        for (File dir : dirs) {
            if (new File(dir, Constants.FILE_NAME_PLAN_DATA).exists()) planDirs.add(dir);
        }
        dirs = planDirs.toArray(new File[0]);
        // Comparing b to a sorts newest first: a directory modified at time 2000 comes before one
        // modified at 1000.
        Arrays.sort(dirs, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        return dirs;
    }

    /**
     * This counts directories that hold the data file, so it can be higher than the number of rows
     * when getStoredPlan returns null for one of them.
     */
    public static int getDownloadPlanCount() {
        return getDownloadedPlanDirs().length;
    }

    private void load() {
        ArrayNode plans = JsonUtils.createArrayNode();
        for (File dir : getDownloadedPlanDirs()) {
            // The directory name serves as the plan id, and plans that come back null are left out
            // of the list.
            JsonNode plan = WishBeenUtils.getStoredPlan(dir.getName());
            if (plan != null) plans.add(plan);
        }
        // The adapter is cleared before the new items go in, so repeated loads do not duplicate
        // rows.
        mAdapter.clearAll();
        mAdapter.addBodyItems(plans);
        mAdapter.notifyDataSetChanged();
        // The no-data layout is shown only when no plan could be loaded, and its message is set
        // only in that case.
        mLayoutNoData.setVisibility(plans.size() == 0 ? VISIBLE : GONE);
        if (plans.size() == 0) mLayoutNoData.showTitle(R.string.message_no_data_plan_list_01);
    }

    private void delete(String planId) {
        try {
            // The path is the download path string with the plan id appended, matching the
            // directory name that load() used as the id.
            FileUtils.deleteDirectory(new File(Constants.PATH_INTERNAL_DIR_DOWNLOAD + planId));
        } catch (IOException e) {
            // A failed delete is only logged. The broadcasts and the reload still run, so the list
            // shows whatever is left on disk.
            Log.w(BaseWishBeenApplication.packageName, e);
        }
        // Tells other screens that the offline plans and the download count have changed.
        BroadcastHandler.sendOfflinePlanDelete(getContext());
        BroadcastHandler.sendMyInfoUpdated(getContext(), BroadcastHandler.MyInfoUpdateCommand.PLAN_DOWNLOAD_COUNT);
        load();
    }

    @Override
    public void setParam(Object param) {
        load();
    }

    @Override
    public void selected() {
        load();
    }

    @Override
    public void onPlanDownloaded(int action, int downloadingCnt, String planId, int currCnt, int totCnt) {
        // Only a finished download triggers a reload; other progress actions from the service are
        // ignored.
        if (action == PlanDownloadService.SUB_ACTION_DOWNLOAD_COMPLETE) load();
    }
}
