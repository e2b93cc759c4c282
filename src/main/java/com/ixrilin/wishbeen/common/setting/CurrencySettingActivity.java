/*
 * Lets the user pick a currency from the list held by the app-wide Initializer and saves it when
 * the right action-bar button is pressed. onCreate loads the currency items and the current value,
 * then attaches CurrencyListAdapter, whose rows read and write the shared field mCurrencyValue.
 * Tapping a row only changes mCurrencyValue and redraws the old and new rows. The choice is
 * written back to Initializer only by the right button, which then closes the screen. Scrolling
 * passes the action bar to a VisibleLayoutController.
 */
package com.ixrilin.wishbeen.common.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.CardListAdapter;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

public class CurrencySettingActivity extends BaseActivity {

	/**
	 * Value of the selected currency. It stays -1 until onCreate reads the saved value, and each
	 * row's "value" field is compared against it during binding.
	 */
	private int mCurrencyValue = -1;

	public class ViewHolder extends RecycleHFAdapter.ViewItemHolder {
		public View layoutContent;
		public TextView txtCurrency;
		public RadioButton rdCurrency;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public class CurrencyListAdapter extends CardListAdapter {
		/**
		 * Adapter position of the row last bound as checked, so a tap can redraw that row
		 * unchecked.
		 */
		private int selectedPosition;

		@Override
		public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
			return null;
		}

		@Override
		public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
			View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_list_text_radio, parent, false);
			ViewHolder holder = new ViewHolder(convertView);
			holder.layoutContent = convertView.findViewById(R.id.layout_content);
			holder.txtCurrency = (TextView) convertView.findViewById(R.id.text);
			holder.rdCurrency = (RadioButton) convertView.findViewById(R.id.radio);
			return holder;
		}

		@Override
		public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
			return null;
		}

		@Override
		public void onBindHeaderViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {

		}

		@Override
		public void onBindBodyViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {
			ViewHolder viewHolder = (ViewHolder) holder;
			// Each item must carry an integer "value" and a text "name". The radio state is
			// derived from mCurrencyValue on every bind rather than stored per row, so recycled
			// rows are reset correctly.
			int value = item.get("value").asInt();
			String name = item.get("name").asText();

			viewHolder.txtCurrency.setText(name);

			if (mCurrencyValue == value) {
				viewHolder.rdCurrency.setChecked(true);
				selectedPosition = position;
			} else {
				viewHolder.rdCurrency.setChecked(false);
			}

			// Value and bind-time position are stored on the row's view so the click listener
			// knows which row was tapped.
			viewHolder.layoutContent.setTag(new int[] { value, position});

			viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int[] valueAndPosition = (int[]) v.getTag();

					mCurrencyValue = valueAndPosition[0];

					// The previously checked row is redrawn first so it rebinds unchecked, then
					// selectedPosition moves and the tapped row is redrawn. For example, with row
					// 2 checked and row 5 tapped, row 2 rebinds with a mismatching value and row 5
					// with a matching one.
					notifyItemChanged(selectedPosition);

					selectedPosition = valueAndPosition[1];

					notifyItemChanged(valueAndPosition[1]);
				}
			});
		}

		@Override
		public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {

		}
	}

	private void setActionBar() {
		WishBeenDefaultActionBar topActionBar = setDefaultTopActionBar(true);
		topActionBar.showLeftBackBtn();
		topActionBar.showTitle(R.string.title_currency);

		topActionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the only place in the file that writes the chosen value back to
				// Initializer.
				Initializer.getInstance().currencies.setCurrentCurrencyValue(mCurrencyValue);
				finish();
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wrapper_recycler_view);

		setActionBar();

		ExtRecyclerView listView = (ExtRecyclerView) findViewById(R.id.listView1);

		ExtLinearLayoutManager layoutManager = new ExtLinearLayoutManager(this);
		layoutManager.setOrientation(RecyclerView.VERTICAL);
		listView.setLayoutManager(layoutManager);

		VisibleLayoutController visibleLayoutController = new VisibleLayoutController();
		visibleLayoutController.addVisibleLayout(getBaseActivity().getTopActionBar());

		listView.addOnScrollListener(new RecyclerViewUtils.OnVisibleLayoutControlScrollListener(layoutManager, visibleLayoutController));

		RecycleHFAdapter adapter = new CurrencyListAdapter();
		adapter.addBodyItems(Initializer.getInstance().currencies.get());

		// Read before setAdapter so the first bind already checks the saved currency.
		mCurrencyValue = Initializer.getInstance().currencies.getCurrentCurrencyValue();

		listView.setAdapter(adapter);

		setBtnGoToTop(listView, visibleLayoutController);
	}
}
