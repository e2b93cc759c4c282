/*
 * Shows a horizontally scrolling strip of square image thumbnails, built from a list of URIs,
 * inside a FrameLayout. init builds a RecyclerView with a horizontal LinearLayoutManager and the
 * inner adapter, which reads the outer view's listUri, highlightePosition and listScrapView
 * directly. Callers fill the list with setItems or addItem, mark one item with
 * setHighlightePosition, and receive taps through OnListImageClickListener, which is handed on to
 * the adapter. Each thumbnail's width and decode size come from this view's own layout height,
 * read when a holder is created.
 */
package com.ixrilin.wishbeen.common.spot.detail;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HorizontalImageListView extends FrameLayout{
    
    
    private RecyclerView  mListContent;
    private LinearLayoutManager layoutManager;
    private ImageListAdapter imageListAdapter;
    /**
     * -1 means nothing is highlighted, because no adapter position equals -1.
     */
    private int highlightePosition = -1;
    
    /**
     * Records each item view the adapter has bound; indexOf followed by set keeps a view from
     * being added twice.
     */
    private List<View> listScrapView = new ArrayList<>();
    
    private List<Uri> listUri = new ArrayList<>();

    public HorizontalImageListView(Context context) {
        super(context);
        init();
    }

    public HorizontalImageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        
        // The list gets 15dp of left padding and 12dp of right padding; with clipToPadding off,
        // items scroll through the padding instead of being cut at its edge.
        int padding = Utils.getPixelFormDp(getContext(), 15);
        int lastPadding = Utils.getPixelFormDp(getContext(), 12);
        mListContent = new RecyclerView(getContext());
        mListContent.setFocusable(false);
        mListContent.setFocusableInTouchMode(false);
        mListContent.setPadding(padding, 0, lastPadding, 0);
        mListContent.setClipToPadding(false);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mListContent.setLayoutManager(layoutManager);
        
        addView(mListContent);
        
        imageListAdapter = new ImageListAdapter();
        mListContent.setAdapter(imageListAdapter);
    }
    
    /**
     * 아이템 추가
     * @param uri
     */
    public void addItem(Uri uri){
        listUri.add(uri);
        // After the add, the new URI sits at size-1, so only that slot is announced; for example,
        // a list of 3 grows to 4 and position 3 is inserted.
        imageListAdapter.notifyItemInserted(listUri.size()-1);
    }
    
    /**
     * 리스트 업데이트
     */
    public void refresh(){
        imageListAdapter.notifyDataSetChanged();
    }
    
    public void refreshAtPosition(int position){
        // Passing a payload sends the bind through the payload overload, which sets isForceRefresh
        // so this one item's image is shown again with the force flag.
        imageListAdapter.notifyItemChanged(position, true);
    }
    
    /**
     * 하이라이트 아이템 설정
     * @param highlightPosition
     */
    public void setHighlightePosition(int highlightPosition){
        
        this.highlightePosition = highlightPosition;
        // The previous highlighted position is not kept, so every item is rebound to clear the old
        // frame; then the list scrolls to bring the new one into view.
        imageListAdapter.notifyDataSetChanged();
        
        layoutManager.scrollToPosition(highlightPosition);
    }
    
    /**
     * 아아템 설정
     * @param list
     */
    public void setItems(List<Uri> list){
        
        // The caller's elements are copied into this view's own list, so later changes to the
        // caller's list object do not reach the adapter.
        listUri.clear();
        listUri.addAll(list);
        imageListAdapter.notifyDataSetChanged();
    }
    
    public void setOnListImageClickListener(OnListImageClickListener onListImageClickListener){
        imageListAdapter.setOnListImageClickListener(onListImageClickListener);
    }
    
    public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewItemHolder>{
        
        private int mDefaultMargin;
        private int parentHeight;
        private OnListImageClickListener mOnImageClickListener;

        public ImageListAdapter() {
            mDefaultMargin = Utils.getPixelFormDp(getContext(), 3);
            // Ids equal positions, so a stable id names a slot in the list rather than a
            // particular URI.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            if(listUri == null)return 0;
            return listUri.size();
        }
        
        @Override
        public void onBindViewHolder(ViewItemHolder holder, int position, List payloads) {
            
            // Any non-empty payload, whatever it holds, forces a refresh; the flag is cleared
            // after the bind so later ordinary binds load normally.
            if(payloads.size() > 0) {
                holder.isForceRefresh = true;
            }
            
            onBindViewHolder(holder, position);
            holder.isForceRefresh = false;
        }

        @Override
        public ViewItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_spot_detail_thumb_image, parent, false);

            // getLayoutParams here belongs to the enclosing HorizontalImageListView, so this view
            // needs layout params with a fixed pixel height; that value is copied as is and reused
            // for every item.
            parentHeight = getLayoutParams().height;

            return new ViewItemHolder(convertView);
        }

        public void setOnListImageClickListener(OnListImageClickListener mOnImageClickListener) {
            this.mOnImageClickListener = mOnImageClickListener;
        }

        @Override
        public void onBindViewHolder(ViewItemHolder holder, final int position) {

            View convertView = holder.view;
            
            final Uri uri = listUri.get(position);

            SimpleDraweeView thumb = (SimpleDraweeView)convertView.findViewById(R.id.image);
            
            int iScrapViewidx = listScrapView.indexOf(convertView);
            if(iScrapViewidx == -1)listScrapView.add(convertView);
            else listScrapView.set(iScrapViewidx, convertView);

            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)convertView.getLayoutParams();
            // Setting width to the strip's height makes each cell square; for example, a 240px
            // high strip gives 240x240 cells, each followed by a 3dp right margin.
            layoutParams.width = parentHeight;
            layoutParams.rightMargin = mDefaultMargin;
            convertView.setLayoutParams(layoutParams);
            
            // Position and URI are stored on the view so the click handler reads the values from
            // the latest bind; each rebind of a recycled view overwrites them.
            convertView.setTag(new Object[]{position, uri});
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is checked when the tap happens, so it can be set after items
                    // are already bound.
                    if(mOnImageClickListener == null)return;

                    Object[] tags = (Object[])v.getTag();
                    mOnImageClickListener.onClick((int)tags[0], (Uri)tags[1]);
                }
            });
            
            convertView.findViewById(R.id.layout_highlight).setVisibility(View.GONE);
            // Recycled views keep their old visibility, so both branches must set it explicitly.
            if(highlightePosition == position){
                convertView.findViewById(R.id.layout_highlight).setVisibility(View.VISIBLE);
            }else{
                convertView.findViewById(R.id.layout_highlight).setVisibility(View.GONE);
            }

            FrescoHelper.Builder frescoHelperBuilder = new FrescoHelper.Builder(thumb, uri.toString());
            // The image is decoded at the cell's square size, and the force flag from a payload
            // bind is passed to displayImage.
            frescoHelperBuilder.setSizeOptions(new ResizeOptions(parentHeight, parentHeight));
            FrescoHelper.FrescoImageDisplayer frescoHelper = frescoHelperBuilder.build();
            frescoHelper.displayImage(holder.isForceRefresh);
            thumb.setTag(position);

        }

        public class ViewItemHolder extends RecyclerView.ViewHolder{

            public View view;
            public boolean isForceRefresh;

            public ViewItemHolder(View itemView) {
                super(itemView);
                this.view = itemView;
            }
        }
    }


    /**
     * Receives the tapped item's adapter position and its URI.
     */
    public interface OnListImageClickListener {
        void onClick(int position, Uri uri);
    }
    
}
