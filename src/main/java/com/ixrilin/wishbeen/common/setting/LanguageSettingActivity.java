/*
 * Lets the user choose the app language from the locale list held by the app-wide Initializer and
 * applies it when the right action-bar button is pressed. onCreate loads the locale items and the
 * current Locale, then attaches ListAdapter, whose rows compare against and update the shared
 * field mCurrentLocale. A tap only moves the check mark between rows. The right button shows a
 * loading view and asks Initializer to update the locale. Once that callback fires, the activity
 * sets RESULT_OK and closes, so the caller can react to the change.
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
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.common.recyclerView.CardListAdapter;
import com.ixrilin.wishbeen.common.common.recyclerView.ExtRecyclerView;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.common.visible.VisibleLayoutController;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.WishBeenLocale;
import com.ixrilin.wishbeen.common.utils.RecyclerViewUtils;

import java.util.Locale;

public class LanguageSettingActivity extends BaseActivity {

	public class ViewHolder extends RecycleHFAdapter.ViewItemHolder {
		public View layoutContent;
		public TextView txtName;
		public RadioButton radio;

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public class ListAdapter extends CardListAdapter {
		/**
		 * Position of the row last bound as checked, used to redraw it unchecked when another row
		 * is tapped.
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
			holder.txtName = (TextView) convertView.findViewById(R.id.text);
			holder.radio = (RadioButton) convertView.findViewById(R.id.radio);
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
			// Each item carries a locale string and a display name. The string is parsed with
			// WishBeenLocale.parseLocale and compared as a Locale with equals, so different
			// strings that parse to the same Locale both match.
			String locale = item.get("locale").asText();
			String name = item.get("name").asText();

			viewHolder.txtName.setText(name);

			if (mCurrentLocale.equals(WishBeenLocale.parseLocale(locale))) {
				viewHolder.radio.setChecked(true);
				selectedPosition = position;
			} else {
				viewHolder.radio.setChecked(false);
			}

			// The tag holds the raw locale string and the bind-time position. The position is
			// boxed as an Integer, and the later cast to int unboxes it.
			viewHolder.layoutContent.setTag(new Object[] { locale, position});

			viewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Object[] valueAndPosition = (Object[]) v.getTag();

					mCurrentLocale = WishBeenLocale.parseLocale((String) valueAndPosition[0]);

					// The old checked row is redrawn before selectedPosition is updated, so both
					// the old row and the tapped row rebind against the new mCurrentLocale.
					notifyItemChanged(selectedPosition);

					selectedPosition = (int) valueAndPosition[1];

					notifyItemChanged(selectedPosition);
				}
			});
		}

		@Override
		public void onBindFooterViewHolder(ViewItemHolder holder, JsonNode item, int position, int viewType) {

		}
	}

	/**
	 * Locale the list currently marks as selected. It is set from Initializer in onCreate before
	 * the adapter is attached and replaced on each row tap, but only the right button applies it.
	 */
	private Locale mCurrentLocale;

	private void setActionBar() {
		WishBeenDefaultActionBar topActionBar = setDefaultTopActionBar(true);
		topActionBar.showLeftBackBtn();
		topActionBar.showTitle(R.string.title_language);

		topActionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingView();
				// The update completes through a callback. The loading view stays up until onEvent
				// runs, and only then does the activity report RESULT_OK and finish.
				Initializer.getInstance().locale.updateLocale(getBaseActivity(), mCurrentLocale, new DefaultEventListener<Locale>() {
					@Override
					public void onEvent(Locale result) {
						setResult(RESULT_OK);
						finish();
					}
				});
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

		RecycleHFAdapter adapter = new ListAdapter();
		adapter.addBodyItems(Initializer.getInstance().locale.getNodeLocales());

		// Must be set before setAdapter, because binding calls equals on it and a null value would
		// fail on the first bind.
		mCurrentLocale = Initializer.getInstance().locale.getCurrentLocale();

		listView.setAdapter(adapter);

		setBtnGoToTop(listView, visibleLayoutController);
	}
}
