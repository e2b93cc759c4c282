/*
 * Lets the user pick a cashback partner, fill in that partner's reservation fields and submit a
 * cashback request. onCreateView starts the partner-group request, and the adapter is created only
 * when that response arrives. Tapping a partner row records selectedPosition and rebuilds
 * reservationInfosLayout with one CashBackReservationInfo per entry of the partner's
 * localizedReservationInfo. requestCashback then reads the selected partner id and the filled-in
 * rows, asks for confirmation, sends the request and, on success, broadcasts a user-info update
 * and closes the activity. The child views of reservationInfosLayout serve as both the form and
 * the sign that a partner has been chosen.
 */
package com.ixrilin.wishbeen.common.cashBack;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseFragment;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.requester.CashBackRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;

import java.util.Vector;

public class RequestCashBackFragment extends BaseFragment {
    private View mRootView;
    private RecyclerView cashBackPartnersView;
    private LinearLayout reservationInfosLayout;
    private RecyclerView.Adapter cashBackPartnerAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private Button requestCashback;
    private CashBackRequestParam param;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records a view event each time the fragment's view is created.
        sendEvent("cashback", "view", "request-cashback");

        mRootView = inflater.inflate(R.layout.activity_request_cashback, container, false);

        cashBackPartnersView = mRootView.findViewById(R.id.cashback_partners);
        reservationInfosLayout = mRootView.findViewById(R.id.reservation_infos);
        requestCashback = mRootView.findViewById(R.id.button_request_cashback);

        cashBackPartnersView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        cashBackPartnersView.setLayoutManager(layoutManager);

        requestCashback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestCashback();
            }
        });

        // The adapter is attached only in this request's success callback, so
        // cashBackPartnerAdapter stays null and the list stays empty until then.
        getCashBackPartnersGroup();
        setActionBar();

        return mRootView;
    }

    private void setActionBar() {
        WishBeenDefaultActionBar actionBar = (WishBeenDefaultActionBar) getBaseActivity().getTopActionBar();
        actionBar.reset();
        actionBar.showTitle(R.string.request_wishbeen_cashback);
        actionBar.hideRightBtn();
        actionBar.hideRightBtn2();
    }

    /**
     * Existing rows are removed first, so choosing another partner replaces the form instead of
     * adding to it. Each row gets its index i, and the same index later becomes the "field" + i
     * key in requestCashback. An empty node leaves the layout empty, which requestCashback treats
     * as no partner chosen.
     */
    public void addReservationInfos(JsonNode reservationInfos){
        if(reservationInfosLayout.getChildCount() > 0){
            reservationInfosLayout.removeAllViews();
        }
        for (int i = 0; i < reservationInfos.size(); i++) {
            CashBackReservationInfo reservationInfo = new CashBackReservationInfo(reservationInfosLayout.getContext());
            reservationInfo.setData(i, reservationInfos.get(i));
            reservationInfosLayout.addView(reservationInfo);
        }
    }

    public void getCashBackPartnersGroup() {
        CashBackRequester.CashBackPartnersGroup req = new CashBackRequester.CashBackPartnersGroup(getBaseActivity());
        req.req(new Requester.OnRequestFinishListener() {
            @Override
            public void onSuccess(Response response) {
                // A new adapter is built from every response, and it flattens the groups as
                // described in its constructor.
                cashBackPartnerAdapter = new RequestCashBackFragment.CashBackPartnerAdapter((ArrayNode) response.nodeData);
                cashBackPartnersView.setAdapter(cashBackPartnerAdapter);
            }
        });
    }

    public void requestCashback() {
        // Within this class the layout is filled only by a partner click, so an empty layout means
        // no partner has been selected yet.
        if (reservationInfosLayout.getChildCount() == 0) {
            getBaseActivity().dialogs.showSimpleDialog(R.string.select_reservation_site);
            return;
        }

        ObjectNode data = JsonNodeFactory.instance.objectNode();
        ObjectNode orderInfo = JsonNodeFactory.instance.objectNode();
        // Reaching this line requires a non-empty layout, which within this class only follows a
        // partner click, so selectedPosition is no longer -1 here.
        data.put("partnerId", ((CashBackPartnerAdapter) cashBackPartnerAdapter).getSelectedPartnerId());
        // orderInfo is attached to data before it is filled; the node is held by reference, so the
        // fields added in the loop below appear inside data.
        data.put("reservationInfo", orderInfo);

        // Rows are checked in order, and the first row that returns a message shows it and stops,
        // so no request is sent. With two valid rows, orderInfo becomes {"field0": row 0 data,
        // "field1": row 1 data}.
        for (int i = 0; i < reservationInfosLayout.getChildCount(); i++) {
            CashBackReservationInfo reservationInfo = (CashBackReservationInfo) reservationInfosLayout.getChildAt(i);
            String message = reservationInfo.checkData();
            if(message != null){
                getBaseActivity().dialogs.showSimpleDialog(message);
                return;
            }
            orderInfo.put("field" + i, reservationInfo.getData());
        }

        String message = getString(R.string.would_you_like_request_cashback);
        // The request is sent only after the user confirms the dialog.
        getBaseActivity().dialogs.showConfirmDialog(message, new OnDialogBtnClickListener() {
            @Override
            public void onClick() {
                Requester req = new CashBackRequester.RequestCashBack(getBaseActivity(), data);
                req.req(new Requester.OnRequestFinishListener() {
                    @Override
                    public void onSuccess(Response response) {
                        getBaseActivity().dialogs.showSimpleDialog(R.string.completed_your_cashback_request, new OnDialogBtnClickListener() {
                            @Override
                            public void onClick() {
                                // The user-info update is broadcast before the activity finishes,
                                // once the user dismisses the success dialog.
                                BroadcastHandler.sendMyInfoUpdated(getActivity(), BroadcastHandler.MyInfoUpdateCommand.USER_INFO);
                                getBaseActivity().finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shows partner groups and their partners in one list and tracks which partner row is
     * selected.
     */
    public class CashBackPartnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayNode cashBackPartnersGroup;
        private Vector<JsonNode> groupAndPartners;
        /**
         * Position of the selected partner row in groupAndPartners, or -1 when none has been
         * selected.
         */
        private int selectedPosition = -1;

        public CashBackPartnerAdapter(ArrayNode cashBackPartnersGroup) {
            this.cashBackPartnersGroup = cashBackPartnersGroup;

            // Flattens groups and their partners into one list; "kind" 0 marks a group, 1 a partner
            groupAndPartners = new Vector<>(1000);
            // Example: groups A(p1, p2), B(no partners), C(p3) become [A, p1, p2, C, p3], five
            // items, with B left out. The "kind" values are written into the response nodes
            // themselves, and B still gets kind 0 even though it is skipped.
            for (int i = 0; i < this.cashBackPartnersGroup.size(); i++) {
                JsonNode group = this.cashBackPartnersGroup.get(i);
                ((ObjectNode) group).put("kind", 0);
                ArrayNode partners = (ArrayNode) group.get("partners");

                // A group with a missing or empty "partners" array adds no rows, not even its
                // header row.
                if (partners == null || partners.size() == 0) continue;

                groupAndPartners.addElement(group);

                for (int j = 0; j < partners.size(); j++) {
                    JsonNode partner = partners.get(j);
                    ((ObjectNode) partner).put("kind", 1);
                    groupAndPartners.addElement(partner);
                }
            }
        }

        @Override
        public int getItemCount() {
            return groupAndPartners.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The view type is the "kind" value set in the constructor, so it is only ever 0 or 1.
            return groupAndPartners.get(position).get("kind").asInt();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only types 0 and 1 are produced by getItemViewType, so the null return is not
            // reached for this adapter's data.
            switch (viewType) {
                case 0:
                    return new CashBackPartnerGroupViewHolder(new CashBackPartnerGroupItemView(parent.getContext()));
                case 1:
                    return new CashBackPartnerViewHolder(new CashBackPartnerItemView(parent.getContext()));
            }
            return null;
        }

        public String getSelectedPartnerId() {
            // Requires selectedPosition to be 0 or more; at -1, Vector.get throws
            // ArrayIndexOutOfBoundsException.
            return groupAndPartners.get(selectedPosition).get("_id").asText();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Despite the name, this node is a group header when the view type is 0.
            JsonNode partner = groupAndPartners.get(position);

            switch (holder.getItemViewType()) {
                case 0:
                    // GROUP
                    CashBackPartnerGroupViewHolder cashBackPartnerGroupViewHolder = (CashBackPartnerGroupViewHolder) holder;
                    cashBackPartnerGroupViewHolder.cashBackPartnerGroupItemView.setData(partner);
                    break;
                case 1:
                    // ITEM
                    CashBackPartnerViewHolder cashBackPartnerViewHolder = (CashBackPartnerViewHolder) holder;
                    cashBackPartnerViewHolder.cashBackPartnerItemView.setData(partner);

                    // Holders are recycled, so the selected or unselected look is applied again on
                    // every bind.
                    if (selectedPosition == position) {
                        ((CashBackPartnerViewHolder) holder).cashBackPartnerItemView.selected();
                    } else {
                        ((CashBackPartnerViewHolder) holder).cashBackPartnerItemView.unSelected();
                    }

                    ((CashBackPartnerViewHolder) holder).cashBackPartnerItemView.setOnClickListener(new View.OnClickListener() {
                        // position is captured at bind time. Example: with row 2 selected, a tap
                        // on row 4 rebinds row 2 as unselected and row 4 as selected, then
                        // rebuilds the form from row 4's localizedReservationInfo.
                        @Override
                        public void onClick(View view) {
                            if (selectedPosition != -1)
                                notifyItemChanged(selectedPosition);

                            selectedPosition = position;

                            notifyItemChanged(selectedPosition);
                            addReservationInfos(groupAndPartners.get(position).get("localizedReservationInfo"));
                        }
                    });
                    break;
            }
        }

        /**
         * Keeps a typed reference to the group view so binding needs no cast of itemView.
         */
        public class CashBackPartnerGroupViewHolder extends RecyclerView.ViewHolder {
            public CashBackPartnerGroupItemView cashBackPartnerGroupItemView;

            public CashBackPartnerGroupViewHolder(CashBackPartnerGroupItemView itemView) {
                super(itemView);
                cashBackPartnerGroupItemView = itemView;
            }
        }

        /**
         * Keeps a typed reference to the partner view so binding can call setData, selected and
         * unSelected on it directly.
         */
        public class CashBackPartnerViewHolder extends RecyclerView.ViewHolder {
            public CashBackPartnerItemView cashBackPartnerItemView;

            public CashBackPartnerViewHolder(CashBackPartnerItemView itemView) {
                super(itemView);
                cashBackPartnerItemView = itemView;
            }
        }
    }
}
