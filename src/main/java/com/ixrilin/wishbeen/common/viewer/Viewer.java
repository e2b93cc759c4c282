/*
 * Reports a single view of a content item after a delay. startView builds a Viewer and schedules
 * its viewed call on a new Timer 5.5 seconds later. stopView cancels that Timer, so the view is
 * only reported if the caller leaves it running that long. viewed puts the stored cId and cType
 * into a request map and sends it through ViewerRequester.Viewer, ignoring the response.
 */
package com.ixrilin.wishbeen.common.viewer;

import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.requester.ViewerRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class Viewer {

    /**
     * @param cId 조회 대상 아이디
     */
    public Viewer(BaseActivity baseActivity, String cType, String cId) {
        this.cType = cType;
        this.cId = cId;
        this.baseActivity = baseActivity;
    }

    private Timer timer;
    private String cId;
    private String cType;
    private BaseActivity baseActivity;
    /**
     * Public so startView can assign it after construction; the task runs viewed on the Timer's
     * own background thread.
     */
    public TimerTask timerTask;

    public static Viewer startView(BaseActivity baseActivity, String cType, String cId) {
        Viewer viewer = new Viewer(baseActivity, cType, cId);
        viewer.timerTask = new TimerTask() {
            @Override
            public void run() {
                viewer.viewed();
            }
        };
        viewer.timer = new Timer();
        // The delay is 5500 milliseconds, and the task runs once rather than repeating.
        viewer.timer.schedule(viewer.timerTask, 5500);
        return viewer;
    }

    public void stopView() {
        // Cancelling drops the pending task if it has not run yet; afterwards the timer field is
        // null.
        timer.cancel();
        timer = null;
    }

    public void viewed() {
        HashMap<UUID, Object> params = new HashMap<>();
        params.put(ViewerRequester.Viewer.PARAM_C_ID, cId);
        params.put(ViewerRequester.Viewer.PARAM_C_TYPE, cType);
        Requester requester = new ViewerRequester.Viewer(baseActivity, params);
        requester.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
            }
        });
    }
}
