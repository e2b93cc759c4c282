/*
 * Binds notification JSON nodes to list rows, with a loading row as footer and no header. Each
 * body row builds its text from a template in content.titleText, whose numbered placeholders are
 * filled with highlighted values. The text starts with a type-specific icon and ends with a
 * new-badge icon when the item is not confirmed. Inline icons are resolved through IconGetter,
 * which Html.fromHtml calls for each img tag. Row taps are forwarded to the listener given to
 * setOnItemClickListener.
 */
package com.ixrilin.wishbeen.common.mypage.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.common.recyclerView.RecycleHFAdapter;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.mypage.MyPageActivity;
import com.ixrilin.wishbeen.common.utils.Utils;
import com.ixrilin.wishbeen.common.utils.image.WishBeenImagePath;

public class NotificationListAdapter
        extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {

    /**
     * Used to resolve drawables, convert dp sizes and start the profile screen.
     */
    private Context mContext;
    /**
     * Receives the tapped row's node; the activity sets it through setOnItemClickListener.
     */
    private DefaultEventListener<JsonNode> mListener;

    public NotificationListAdapter(Context context) {
        mContext = context;
    }

    @Override
    public ViewItemHolder onCreateBodyViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_list_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * The footer row inflates loading_list; its bind method leaves it as is.
     */
    @Override
    public ViewItemHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.loading_list, parent, false);

        return new ViewItemHolder(view);
    }

    @Override
    public ViewItemHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        // No header rows are used, so no header holder is created.
        return null;
    }

    public void setOnItemClickListener(DefaultEventListener<JsonNode> listener) {
        this.mListener = listener;
    }

    @Override
    public void onBindBodyViewHolder(
            ViewItemHolder holder, JsonNode data, int index, int type) {
        ViewHolder viewHolder = (ViewHolder) holder;

        View view = viewHolder.itemView;

        // The node is stored on the row view, and the click handler reads it back from the tag at
        // tap time.
        view.setTag(data);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonNode notification = (JsonNode) v.getTag();
                mListener.onEvent(notification);
            }
        });

        // Binding resets the tag to an empty string, which the profile click handler treats as no
        // author and returns without opening the profile screen.
        viewHolder.mIvProfile.setTag("");
        viewHolder.mIvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String authorId = (String) v.getTag();
                if (authorId.equals(""))
                    return;

                Intent intent = new Intent(mContext, MyPageActivity.class);
                intent.putExtra("authorId", authorId);
                mContext.startActivity(intent);
            }
        });

        // The row image comes from content.image, falling back to the app's default user image
        // when that field is absent.
        JsonNode user = data.get("content").get("image");
        if(user == null)
            user = Initializer.getInstance().defaultImages.get().get("user");

        String titleText = data.get("content").get("titleText").asText();
        JsonNode titleValues = data.get("content").get("titleValues");
        // Each value is HTML-escaped so its text cannot add markup, then wrapped in colored bold
        // font tags in place of its {{index}} placeholder. For example, template '{{0}} commented
        // on {{1}}' with values ['A','B'] becomes A and B highlighted around ' commented on '.
        for (int i = 0; i < titleValues.size(); i++) {
            String value = Html.escapeHtml(titleValues.get(i).asText());
            titleText = titleText.replace("{{"+i+"}}", "<font color='#FF8000'><b>"+value+"</b></font>");
        }

        int notiIcon;
        // Type 1 uses ico_notification_00, types 2, 3 and 9 use ico_notification_02, and every
        // other type uses ico_notification_01.
        switch(data.get("type").asInt()) {
            case 1:
                notiIcon = R.drawable.ico_notification_00;
                break;
            case 2:
            case 3:
            case 9:
                notiIcon = R.drawable.ico_notification_02;
                break;
            default:
                notiIcon = R.drawable.ico_notification_01;
        }
        IconGetter iconGetter = new IconGetter();
        iconGetter.setIcon(R.drawable.ic_new2, notiIcon);
        // The 'ic_noti' image always comes first, and the 'ic_new' image is appended only when
        // confirm is false; iconGetter maps both sources to drawables.
        Spanned spanned = Html.fromHtml("<img src='ic_noti' valign='middle'/>&nbsp;"+(
                data.get("confirm").asBoolean() ? titleText :
                        titleText + "&nbsp;&nbsp;<img src='ic_new' valign='middle'/>"), iconGetter, null);

        // createdAt is reformatted for display as year.month.day hour:minute.
        String date = Utils.getDataFormat(
                data.get("createdAt").asText(), "yyyy.MM.dd HH:mm");

        String thumbnail = WishBeenImagePath.makeThumbnailImagePath(
                user, WishBeenImagePath.SIZE_LIST_NOTI_USER);

        FrescoHelper.displayImage(viewHolder.mIvProfile, thumbnail);
        viewHolder.mTvContent.setText(spanned);
        viewHolder.mTvDate.setText(date);
    }

    @Override
    public void onBindFooterViewHolder(
            ViewItemHolder holder, JsonNode data, int index, int type) {
    }

    @Override
    public void onBindHeaderViewHolder(
            ViewItemHolder holder, JsonNode data, int index, int type) {
    }

    /**
     * Caches the profile image, content text and date views of notification_list_item.
     */
    public class ViewHolder extends ViewItemHolder {

        public SimpleDraweeView mIvProfile;
        public TextView mTvContent;
        public TextView mTvDate;

        public ViewHolder(View view) {
            super(view);

            mIvProfile = (SimpleDraweeView) view.findViewById(R.id.img_user_thumbnail);
            mTvContent = (TextView) view.findViewById(R.id.txt_contents);
            mTvDate = (TextView) view.findViewById(R.id.txt_date);
        }

    }

    /**
     * Html.ImageGetter that maps the img source 'ic_new' to the new-badge drawable and any other
     * source to the notification icon; setIcon must be called before fromHtml uses it.
     */
    public class IconGetter implements Html.ImageGetter {
        public int mNewIcon;
        public int mNotiIcon;

        @Override
        public Drawable getDrawable(String source) {
            BitmapDrawable bitmapDrawable;
            // Bounds are set explicitly because fromHtml draws the returned drawable at its
            // bounds; the badge is 16.33dp wide by 14dp tall with a zero top offset.
            if(source.equals("ic_new")) {
                int textWidth = Utils.getPixelFormDp(mContext, 16.33f);
                int textHeight = Utils.getPixelFormDp(mContext, 14.0f);
                int pad = Utils.getPixelFormDp(mContext, 0);

                bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(mContext, mNewIcon);
                bitmapDrawable.setBounds(0, pad, textWidth, textHeight);
                bitmapDrawable.setGravity(Gravity.CENTER);
            }
            else {
                // Any other source, including 'ic_noti', gets a 16.667dp square.
                int wdt = Utils.getPixelFormDp(mContext, 16.667f);
                int hgt = Utils.getPixelFormDp(mContext, 16.667f);
                bitmapDrawable = (BitmapDrawable) ContextCompat.getDrawable(mContext, mNotiIcon);
                bitmapDrawable.setBounds(0, 0, wdt, hgt);
                bitmapDrawable.setGravity(Gravity.CENTER);
            }

            return bitmapDrawable;
        }

        public void setIcon(int newIcon, int notiIcon) {
            this.mNewIcon = newIcon;
            this.mNotiIcon = notiIcon;
        }
    }
}
