/*
 * Shows a city's community posts as a horizontal list of two-post columns, under a row of toggle
 * buttons, one per community setting of the service. setData stores the CityParam and service,
 * builds the toggles with the first selected as the current setting, and shows the supplied posts.
 * Tapping another toggle makes it current, updates each toggle's checked state and calls fetch,
 * which requests that setting's posts and replaces the list on success. Post taps open the post
 * detail screen, and the more link hands the current setting to the listener set with
 * setOnMoreClickListener.
 */
package com.ixrilin.wishbeen.common.main.city.sub;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseView;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.layoutManager.ExtLinearLayoutManager;
import com.ixrilin.wishbeen.common.init.data.WishBeenServiceHelper;
import com.ixrilin.wishbeen.common.main.city.CityParam;
import com.ixrilin.wishbeen.common.main.city.CityView;
import com.ixrilin.wishbeen.common.post.detail.PostDetailActivity;
import com.ixrilin.wishbeen.common.post.list.PostListItemView;
import com.ixrilin.wishbeen.common.post.list.PostParam;
import com.ixrilin.wishbeen.common.requester.PostRequester;
import com.ixrilin.wishbeen.common.requester.core.Requester;
import com.ixrilin.wishbeen.common.requester.core.Response;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.view.WishbeenToggleButton;

/**
 * 도시 커뮤니티 글
 */
public class CityPostView extends BaseView
{
    private CityView.OnMoreClickListener onMoreClickListener;
    private TextView txtCityName;
    private JsonNode nodeItems;
    private RecyclerView listView;
    private WishBeenServiceHelper.Service service;
    /**
     * Community setting whose posts are listed; chosen by setCommunitySettings, changed by toggle
     * clicks, and read by fetch, the more link and post click events.
     */
    private JsonNode nodeCurrCommunitySettings;
    /**
     * Kept so fetch can reuse the text of the CityParam passed to setData.
     */
    private CityParam param;
    private RecyclerView.Adapter adapter = new RecyclerView.Adapter()
    {
        // Placeholder column count shown before nodeItems is set; those holders are never bound.
        private final int INIT_VIEW_COUNT = 3;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            int itemWidth = Utils.getPixelFormDp(getContext(), 300f);
            int margin = Utils.getPixelFormDp(getContext(), 6f);

            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            marginLayoutParams.leftMargin = margin;
            linearLayout.setLayoutParams(marginLayoutParams);

            // Each column holds exactly two post views, matching the pair of indices bound in
            // onBindViewHolder.
            linearLayout.addView(new PostListItemView(viewGroup.getContext()));
            linearLayout.addView(new PostListItemView(viewGroup.getContext()));

            return new RecyclerView.ViewHolder(linearLayout)
            {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i)
        {
            if(nodeItems == null)
                return;

            // Column i binds posts 2i and 2i+1; past the end of the array get returns null and
            // that slot is hidden.
            JsonNode nodeItem1 = nodeItems.get(i * 2);
            JsonNode nodeItem2 = nodeItems.get(i * 2 + 1);

            ViewGroup v = (ViewGroup) holder.itemView;
            PostListItemView postListItemView1 = (PostListItemView) v.getChildAt(0);
            PostListItemView postListItemView2 = (PostListItemView) v.getChildAt(1);

            setData(nodeItem1, postListItemView1);
            setData(nodeItem2, postListItemView2);
        }

        private void setData(JsonNode nodeItem, PostListItemView postListItemView)
        {
            if(nodeItem == null)
            {
                // INVISIBLE keeps the slot's space, so an odd post count leaves a blank half
                // column instead of collapsing it.
                postListItemView.setVisibility(View.INVISIBLE);
                return;
            }
            postListItemView.setVisibility(View.VISIBLE);
            postListItemView.setData(nodeItem, PostListItemView.Type.SUMMARY);
            // The listener is replaced on every bind, so a recycled view never keeps its previous
            // post's handler.
            postListItemView.setOnItemClickListener(new DefaultEventListener<PostListItemView>()
            {
                @Override
                public void onEvent(PostListItemView p)
                {
                    // The post id is read from the clicked view, so the handler follows whichever
                    // post is bound at click time.
                    Intent intent = new Intent(p.getContext(), PostDetailActivity.class);
                    intent.putExtra("postId", p.getPostId());
                    p.getContext().startActivity(intent);

					// Exceptions while sending the event, such as a null current setting, are
					// swallowed; the detail screen has already been started.
					try
					{
						sendEvent(service.getRegionNameForEvent(), nodeCurrCommunitySettings.get("name").asText(), p.getPostId());
					}
					catch(Exception e)
					{
					}
                }
            });
        }

        @Override
        public int getItemCount()
        {
            if(nodeItems == null)
                return INIT_VIEW_COUNT;

            // Half the post count rounded up: 3 posts give 2 columns.
            return (int) Math.ceil(nodeItems.size() / 2d);
        }
    };

    public CityPostView(Context context)
    {
        super(context);
        init();
    }

    public CityPostView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    private void init()
    {
        LayoutInflater.from(getContext()).inflate(R.layout.item_city_post, this);

        txtCityName = (TextView) findViewById(R.id.txt_cityName);
        findViewById(R.id.layout_more).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the currently selected setting, which stays null until
                // setCommunitySettings finds at least one setting.
                onMoreClickListener.community(nodeCurrCommunitySettings);
            }
        });
        listView = (RecyclerView) findViewById(R.id.listView1);
        listView.setFocusable(false);
        listView.setLayoutManager(new ExtLinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false));
        listView.setAdapter(adapter);
    }

    private void setCommunitySettings()
    {
        // All existing toggles are hidden first so buttons left over from a service with more
        // settings do not stay visible.
        ViewGroup v = (ViewGroup) findViewById(R.id.layout_communitySettings);
        for(int i = 0; i < v.getChildCount(); i++)
            v.getChildAt(i).setVisibility(View.GONE);

        int margin = Utils.getPixelFormDp(getContext(), 3f);
        for(int i = 0; i < service.getNodeCommunitySettings().size(); i++)
        {
            JsonNode nodeCommunitySetting = service.getNodeCommunitySettings().get(i);
            // getChildAt returns null once i passes the existing children, so buttons are reused
            // where present and created only for extra settings; every child of this layout must
            // be a WishbeenToggleButton.
            WishbeenToggleButton wishbeenToggleButton = (WishbeenToggleButton) v.getChildAt(i);

            if(wishbeenToggleButton == null)
            {
                wishbeenToggleButton = new WishbeenToggleButton(getContext(), R.layout.view_tab_toggle);
                v.addView(wishbeenToggleButton);
            }

            wishbeenToggleButton.setVisibility(View.VISIBLE);
            wishbeenToggleButton.setText(nodeCommunitySetting.get("name").asText());
            wishbeenToggleButton.setTag(nodeCommunitySetting);

            // Each rebuild resets the selection: the first setting becomes current and checked
            // with no left margin, while later ones start unchecked with a 3dp gap.
            if(i == 0)
            {
                nodeCurrCommunitySettings = nodeCommunitySetting;
                wishbeenToggleButton.setChecked(true);
                ((ViewGroup.MarginLayoutParams) wishbeenToggleButton.getLayoutParams()).leftMargin = 0;
            }
            else
            {
                wishbeenToggleButton.setChecked(false);
                ((ViewGroup.MarginLayoutParams) wishbeenToggleButton.getLayoutParams()).leftMargin = margin;
            }

            wishbeenToggleButton.setTag(nodeCommunitySetting);
            wishbeenToggleButton.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The clicked toggle's tag holds its setting node, which becomes current
                    // before the toggles are re-checked and posts are fetched again.
                    nodeCurrCommunitySettings = (JsonNode) v.getTag();

                    ViewGroup layout = (ViewGroup) findViewById(R.id.layout_communitySettings);
                    for(int i = 0; i < layout.getChildCount(); i++)
                    {
                        WishbeenToggleButton wishbeenToggleButton = (WishbeenToggleButton) layout.getChildAt(i);
						try
						{
                        	// Toggles are matched by comparing the JSON text of their tag with
                        	// that of the current setting; an exception on one child is ignored so
                        	// the loop still reaches the rest.
                        	if(wishbeenToggleButton.getTag().toString().equals(nodeCurrCommunitySettings.toString()))
                            	wishbeenToggleButton.setChecked(true);
                        	else
                            	wishbeenToggleButton.setChecked(false);
						}
						catch(Exception e)
						{
						}
                    }

                    // The list changes only when the request succeeds; until then the previous
                    // setting's posts remain shown.
                    fetch();
                }
            });
        }
    }

    private void setPosts()
    {
        // Refreshes the column count, then swaps between the list and the no-data layout;
        // nodeItems must not be null.
        adapter.notifyDataSetChanged();
        if(nodeItems.size() == 0)
        {
            listView.setVisibility(View.GONE);
            findViewById(R.id.layout_no_data).setVisibility(View.VISIBLE);
        }
        else
        {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.layout_no_data).setVisibility(View.GONE);
        }
    }

	/**
	 * Needs setData to have run first, since it reads service and this.param; the request uses the
	 * current community setting and the CityParam text.
	 */
	public void fetch()
	{
		PostParam param = new PostParam();
		param.setParamSetting(new PostParam.ParamSetting(nodeCurrCommunitySettings));
		param.setService(service);
		param.setText(this.param.getText());

		// The loading view shown here is hidden in onSuccess before the new posts are applied.
		getBaseActivity().showLoadingView();

		new PostRequester.List(getBaseActivity(), param.toMap()).req(new Requester.OnRequestFinishListener()
		{
			@Override
			public void onSuccess(Response response)
			{
				getBaseActivity().hideLoadingView();

				// The response's notes array replaces nodeItems, so both the adapter and the
				// no-data check follow the newly selected setting.
				nodeItems = response.nodeData.get("notes");

				setPosts();
			}
		});
	}

    public void setData(CityParam param, JsonNode nodeItems)
    {
        this.param = param;
        this.service = param.getService();
        this.nodeItems = nodeItems;
        txtCityName.setText(service.getRegionName() + " ");

        // Toggles are rebuilt first, which picks the first setting as current, and then the given
        // posts are shown.
        setCommunitySettings();
        setPosts();
    }

    public void setOnMoreClickListener(CityView.OnMoreClickListener onMoreClickListener)
    {
        this.onMoreClickListener = onMoreClickListener;
    }
}
