/*
 * Provides a search header for spot lists: a keyword field, a region field that opens a region
 * search screen, sort buttons whose clicks and highlighting are set by the host, a wish-board
 * spinner filled from a favorites request, and hotel check-in, check-out, room and reservation
 * controls backed by HotelTools. init wires every child view, so the setters below assume it has
 * run. Hotel changes pass through an internal listener that refreshes labels here and then
 * forwards them to the optional external listener.
 */
package com.ixrilin.wishbeen.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.adapter.SpinnerKeyTextAdapter;
import com.ixrilin.wishbeen.common.hotel.HotelToolEventListener;
import com.ixrilin.wishbeen.common.hotel.HotelTools;
import com.ixrilin.wishbeen.common.init.data.User;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.search.MainSearchActivity;
import com.ixrilin.wishbeen.common.requester.FavorSpotsRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.spot.search.list.SpotListView;
import com.ixrilin.wishbeen.common.utils.PrevEventFilter;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.UUID;

public class AdvancedSpotSearchBox extends SearchBoxView{

	private Button
		sortByDistanceOptionNearBtn,
		sortByDistanceOptionPopularBtn,
		sortByDistanceOptionRangeBtn,
		sortByCurrentBtn,
		sortByLinkSpotsBtn,
		sortByNearestBtn,
		sortByWishBoardBtn,
		sortByPopularBtn,
		enableReservationBtn,
		checkInBtn,
		checkOutBtn,
		roomInfoBtn;

	public EditText editRegionText;

	private Spinner wishBoardSpinner;
	private ArrayNode wishBoardData;
	private SpinnerKeyTextAdapter wishBoardSpinnerAdapter;
	private int selectedWishBoard = 0;
	private boolean isWishBoard;
	private SpotListView spotListView;
	/**
	 * Static, so a service set through one search box is seen by every other instance; the region
	 * click handler puts an empty Service here when it is still null, before passing it to the
	 * search screen.
	 */
	private static WishBeenServiceHelper.Service currentService;

	/**
	 * The first listener is the one handed to the HotelTools dialogs; the external one is optional
	 * and may stay null, which each forwarding call checks.
	 */
	private HotelToolEventListener hotelToolEventListener, externalHotelToolEventListener;

	public AdvancedSpotSearchBox(Context context) {
		super(context);
	}

	public AdvancedSpotSearchBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.view_advanced_spot_search_box, this);

		eventFilter = new PrevEventFilter(500);

		editText = (EditText) findViewById(R.id.edt_search_keyword);
		editText.addTextChangedListener(textChangedListener);
		editText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key release of Enter or the D-pad center submits, so the press half of
				// the same key does not submit twice; that event is consumed, and other keys
				// return false and reach the EditText. Hiding the keyboard casts the context to
				// Activity, so this view needs an Activity context.
				if(event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
					String s = editText.getText().toString();
					onInputCompleted(s);
					Utils.hideSoftKey((Activity) getContext());
					return true;
				}
				return false;
			}
		});


		editRegionText = (EditText) findViewById(R.id.edt_search_region);
		// Not focusable, so a tap never brings up the keyboard here; it only fires the click
		// handler, which opens the region-only search.
		editRegionText.setFocusable(false);
		editRegionText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (currentService == null) {
					currentService = new WishBeenServiceHelper.Service("","");
				}

				Intent searchRegion = new Intent(getBaseActivity(), MainSearchActivity.class);
				searchRegion.putExtra("service", currentService);
				searchRegion.putExtra("isSearchOnlyRegion", true);

				// The chosen region comes back to the base activity's onActivityResult under
				// request code 15, not to this view; the activity can show it here through
				// setSearchRegion.
				getBaseActivity().startActivityForResult(searchRegion, 15);
				editRegionText.clearFocus();
			}
		});

		imgClear = findViewById(R.id.img_clear);
		imgClear.setVisibility(View.GONE);
		imgClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				editText.requestFocus();
				editText.setText("");
				Utils.showSoftKey(getBaseActivity());
			}
		});

		wishBoardSpinner = (Spinner) findViewById(R.id.wish_board_spinner);
		wishBoardSpinner.setVisibility(View.GONE);
		wishBoardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// setSelection in setWishBoardSpinner also fires this callback, and because
				// selectedWishBoard already equals the restored position, this early return keeps
				// that restore from sorting the list again.
				if (position == selectedWishBoard) return;
				selectedWishBoard = position;
				// 첫 항목은 전체
				if (position == 0) {
					spotListView.sortByWishBoard("");
					return;
				}
				// Spinner position p maps to wishBoardData index p - 1 because the adapter's first
				// entry is the added "all" item; for example, position 2 sorts by the cc of the
				// second element. setSpotListView must have been called first.
				JsonNode item = wishBoardData.get(position - 1);
				if (item != null) {
					spotListView.sortByWishBoard(item.get("cc").asText());
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		

		sortByPopularBtn = (Button) findViewById(R.id.sort_by_popular_btn);
		sortByLinkSpotsBtn = (Button) findViewById(R.id.sort_by_link_spots);
		sortByNearestBtn = (Button) findViewById(R.id.sort_by_nearest);
		sortByWishBoardBtn = (Button) findViewById(R.id.sort_by_wishboard);
		sortByCurrentBtn = (Button) findViewById(R.id.sort_by_current);
		sortByDistanceOptionRangeBtn = (Button) findViewById(R.id.sort_by_distance_range_option);
		sortByDistanceOptionPopularBtn = (Button) findViewById(R.id.sort_by_distance_popular_option);
		sortByDistanceOptionNearBtn = (Button) findViewById(R.id.sort_by_distance_near_option);
		
		roomInfoBtn = (Button) findViewById(R.id.room_info);
		roomInfoBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HotelTools.openRoomInfo(getBaseActivity(), hotelToolEventListener);
			}
		});
		// The global flag lives in HotelTools; the checkbox image is redrawn from it, and only the
		// external listener is told, since the internal listener's updatedInfo does nothing.
		enableReservationBtn = (Button) findViewById(R.id.enabel_reservation);
		enableReservationBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				HotelTools.toggleEnableResvation();
				setEnableReservationBtnLabel();
				if (externalHotelToolEventListener != null) {
					externalHotelToolEventListener.updatedInfo();
				}
			}
		});

		checkInBtn = (Button) findViewById(R.id.check_in);
		checkInBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HotelTools.openCheckIn(getBaseActivity(), hotelToolEventListener);
			}
		});
		checkOutBtn = (Button) findViewById(R.id.check_out);
		checkOutBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HotelTools.openCheckOut(getBaseActivity(), hotelToolEventListener);
			}
		});

		// Assigned after the click handlers that use it, which works because they read this field
		// only when clicked. Each change refreshes this view's label first and then forwards to
		// the external listener if one is set.
		hotelToolEventListener = new HotelToolEventListener() {
			@Override
			public void onChangedCheckInOutDate() {
				setCheckInOutBtnLabel();
				if (externalHotelToolEventListener != null) {
					externalHotelToolEventListener.onChangedCheckInOutDate();
				}
			}
			@Override
			public void onChangedRoomInfo() {
				setRoomInfoBtnLabel();
				if (externalHotelToolEventListener != null) {
					externalHotelToolEventListener.onChangedRoomInfo();
				}
			}

			@Override
			public void updatedInfo() {

			}
		};
		setRoomInfoBtnLabel();
		setEnableReservationBtnLabel();
		setCheckInOutBtnLabel();

	}

	public void setCheckInOutBtnLabel() {
		checkInBtn.setText(HotelTools.getCheckInLabel()); 
		checkOutBtn.setText(HotelTools.getCheckOutLabel());
	}
	
	public WishBeenServiceHelper.Service getCurrentService() {
		return currentService;
	}

	public void setCurrentService(WishBeenServiceHelper.Service service) {
		AdvancedSpotSearchBox.currentService = service;
	}

	public void setEnableReservationBtnLabel() {
		if (HotelTools.getEnableResvation()) {
			enableReservationBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_checkbox_01, 0, 0, 0);
		} else {
			enableReservationBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_checkbox_00, 0, 0, 0);
		}
	}

	public void setExternalHotelToolEventListener(HotelToolEventListener externalHotelToolEventListener) {
		this.externalHotelToolEventListener = externalHotelToolEventListener;
	}

	public void setRoomInfoBtnLabel() {
		roomInfoBtn.setText(HotelTools.getRoomInfoLabel());
	}
	
	public void setSearchRegion(String text) {
		editRegionText.setText(text);
	}

	public void setSelectedWishBoardItem(int i) {
		this.selectedWishBoard = i;
	}
	
	public void setSortByCurrentListener(View.OnClickListener listener) {
		sortByCurrentBtn.setOnClickListener(listener);
	}

	public void setSortByDistanceOptionNearListner(View.OnClickListener listener) {
		sortByDistanceOptionNearBtn.setOnClickListener(listener);
	}

	public void setSortByDistanceOptionPopularListner(View.OnClickListener listener) {
		sortByDistanceOptionPopularBtn.setOnClickListener(listener);
	}

	public void setSortByDistanceOptionRange(String text) {
		sortByDistanceOptionRangeBtn.setText(text);
	}

	public void setSortByDistanceOptionRangeListener(View.OnClickListener listener) {
		sortByDistanceOptionRangeBtn.setOnClickListener(listener);
	}

	public void setSortByLinkSpotsListener(View.OnClickListener listener) {
		sortByLinkSpotsBtn.setOnClickListener(listener);
	}
	
	public void setSortByNearestListener(View.OnClickListener listener) {
		sortByNearestBtn.setOnClickListener(listener);
	}
	
	public void setSortByPopularListener(View.OnClickListener listener) {
		sortByPopularBtn.setOnClickListener(listener);
	}
	
	public void setSortByWishBoardListener(View.OnClickListener listener) {
		sortByWishBoardBtn.setOnClickListener(listener);
	}
	
	public void setSortMode(int mode, int distanceMode) {
		final int UNSELECTED_COLOR = getResources().getColor(android.R.color.darker_gray);
		final int SELECTED_COLOR = getResources().getColor(R.color.default_enable);
		// Each call first greys all five main sort buttons, hides the spinner and shows the region
		// field, so only the given mode ends up highlighted. Modes 2 and 6 both select the
		// link-spots button, and an unknown mode leaves all five grey.
		sortByPopularBtn.setTextColor(UNSELECTED_COLOR);
		sortByLinkSpotsBtn.setTextColor(UNSELECTED_COLOR);
		sortByNearestBtn.setTextColor(UNSELECTED_COLOR);
		sortByWishBoardBtn.setTextColor(UNSELECTED_COLOR);
		sortByCurrentBtn.setTextColor(UNSELECTED_COLOR);
		isWishBoard = false;
		editRegionText.setVisibility(View.VISIBLE);
		wishBoardSpinner.setVisibility(View.GONE);
		switch (mode) {
			// 전체인기별
			case 1:
				sortByPopularBtn.setTextColor(SELECTED_COLOR);
				break;
			// 연관스팟순
			case 2:
			case 6:
				sortByLinkSpotsBtn.setTextColor(SELECTED_COLOR);
				break;
			// 가까운순
			case 3:
				sortByNearestBtn.setTextColor(SELECTED_COLOR);
				break;
			// 위시보드별
			case 4:
				sortByWishBoardBtn.setTextColor(SELECTED_COLOR);
				isWishBoard = true;
				editRegionText.setVisibility(View.GONE);
				wishBoardSpinner.setVisibility(View.VISIBLE);
				setWishBoardSpinner();
				break;
			// 현재 위치 기준
			case 5:
				sortByCurrentBtn.setTextColor(SELECTED_COLOR);
		}
		// The distance sub-options are reset and highlighted again only for modes 3 and 5; under
		// other modes they keep the colors the last call gave them. For example, setSortMode(3, 8)
		// highlights nearest and the near option, and a distanceMode other than 7 or 8 leaves both
		// options grey.
		if (mode == 3 || mode == 5 ) {
			sortByDistanceOptionPopularBtn.setTextColor(UNSELECTED_COLOR);
			sortByDistanceOptionNearBtn.setTextColor(UNSELECTED_COLOR);
			switch (distanceMode) {
				// 거리 내 인기순
				case 7:
					sortByDistanceOptionPopularBtn.setTextColor(SELECTED_COLOR);
					break;
				// 거리 내 가까운순
				case 8:
					sortByDistanceOptionNearBtn.setTextColor(SELECTED_COLOR);
					break;
			}
		}
	}
	
	public void setSpotListView(SpotListView spotListView) {
		this.spotListView = spotListView;
	}
	
	/**
	 * This replaces the listener set in init, so after this call the built-in wish-board sorting
	 * and the repeated-position check no longer run.
	 */
	public void setWishBoardItemClickListener(AdapterView.OnItemSelectedListener listener) {
		 wishBoardSpinner.setOnItemSelectedListener(listener);
	}

	/**
	 * Called each time mode 4 is chosen, so each call builds a new adapter and sends a new
	 * favorites request for the current user.
	 */
	public void setWishBoardSpinner() {
		wishBoardSpinnerAdapter = new SpinnerKeyTextAdapter(getContext(), R.layout.wish_board_spinner_item);
		HashMap<UUID, Object> requestData = new HashMap<UUID, Object>();
		requestData.put(FavorSpotsRequester.PARAM_USER_ID, User.getInstance().getId());
		// LinkedHashMap keeps insertion order, so the "all" entry under the empty key stays at
		// position 0 and the countries follow in response order. Spinner positions equal data
		// indexes plus one only while each cc is distinct, because a repeated key overwrites the
		// earlier entry in place.
		final LinkedHashMap items = new LinkedHashMap();
		items.put("", getBaseActivity().getString(R.string.all));
		new FavorSpotsRequester(getBaseActivity(), requestData).req(new Requester.OnRequestFinishListener() {
			@Override
			public void onSuccess(Response response) {
				wishBoardData = (ArrayNode) response.nodeData;
				String s;
				for (int i = 0; i < wishBoardData.size(); i++) {
					JsonNode data = wishBoardData.get(i);
					// The label joins the country text with the JSON text of spotCount, so country
					// "Japan" with spotCount 12 shows as "Japan (12)".
					s = data.get("country").asText() + " (" + data.get("spotCount") + ")";
					items.put(data.get("cc").asText(), s);
				}
				wishBoardSpinnerAdapter.setItems(items);
				wishBoardSpinner.setAdapter(wishBoardSpinnerAdapter);
				// Restores a preset selection, such as one given through setSelectedWishBoardItem
				// before the response arrived. The bound is inclusive because positions run from 0
				// for "all" to size for the last country.
				if (selectedWishBoard != wishBoardSpinner.getSelectedItemPosition()) {
					if (selectedWishBoard <= wishBoardData.size()) {
						wishBoardSpinner.setSelection(selectedWishBoard);
					}
				}
			}
		});
	}
	
}
