/*
 * Shows device photos in a three-column grid with a camera cell first, lets the user pick one or
 * several, and sends the picks to ImageEditorActivity. The caller must pass a selectType extra,
 * and an alreadySelectedCnt extra lowers how many can be picked. The adapter reads the activity's
 * mSelectedFiles both to mark cells and to number them in pick order, and photo clicks change that
 * list and redraw the grid. Camera shots and the editor result come back through onActivityResult,
 * which reloads the grid or passes the editor's data to the caller.
 */
package com.ixrilin.wishbeen.common.common.gallery;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.base.actionBar.WishBeenDefaultActionBar;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.image.fresco.FrescoHelper;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class ImageGalleryActivity extends BaseActivity {
	/**
	 * Picks in the order they were made; this order sets the numbers drawn on MULTI cells and the
	 * order of paths sent to the editor.
	 */
	private ArrayList<File> mSelectedFiles = new ArrayList<File>();
	private GridView mGridView;
	private GalleryAdapter mAdapter;

	private static final int DEFAULT_SELECTABLE_IMAGE_CNT = 10;
	private SelectType mSelectType;
	/**
	 * Room left for picks: 10 minus alreadySelectedCnt, e.g. 3 already chosen leaves 7.
	 */
	private int mSelectableImageCnt;
	/**
	 * MediaStore row made for the pending camera shot, kept so it can be removed if the capture is
	 * cancelled.
	 */
	private Uri mCameraImageUri;

	public enum SelectType {
		SINGLE, MULTI
	}

	public class GalleryAdapter extends BaseAdapter {
		private ArrayList<File> mImageFiles = new ArrayList<File>();
		private int mCellWidth;

		public GalleryAdapter(int width) {
			mCellWidth = width;
		}

		@Override
		public int getCount() {
			// One extra cell for the camera at position 0, so photo n sits at position n+1 and
			// getView reads mImageFiles.get(position - 1).
			return mImageFiles.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public class ViewHolder {
			public TextView txtSelectNum;
			public SimpleDraweeView imgPhoto;
			public View layoutPhoto;
			public View layoutSelectedNum;
			public View layoutCamera;
			public File imageFile;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(ImageGalleryActivity.this);
				convertView = inflater.inflate(R.layout.view_grid_image_item, parent, false);

				viewHolder = new ViewHolder();
				viewHolder.layoutCamera = convertView.findViewById(R.id.layout_camera);
				viewHolder.layoutPhoto = convertView.findViewById(R.id.layout_photo);
				viewHolder.imgPhoto = (SimpleDraweeView) convertView.findViewById(R.id.iv_grid_item);

				viewHolder.layoutSelectedNum = convertView.findViewById(R.id.layout_selectedNum);
				viewHolder.txtSelectNum = (TextView) convertView.findViewById(R.id.txt_selectNum);

				ViewGroup.LayoutParams params = convertView.getLayoutParams();
				params.height = params.width = mCellWidth;
				convertView.setLayoutParams(params);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Both layouts are hidden first because a recycled view may still show the other cell
			// type.
			viewHolder.layoutCamera.setVisibility(View.GONE);
			viewHolder.layoutPhoto.setVisibility(View.GONE);

			if (position == 0) {
				viewHolder.layoutCamera.setVisibility(View.VISIBLE);
				viewHolder.layoutCamera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startCamera();
					}
				});
			} else {
				final File imgFile = mImageFiles.get(position - 1);

				// A recycled view already bound to the same file skips the Fresco reload, so
				// scrolling back does not refetch the image.
				if (!imgFile.equals(viewHolder.imageFile)) {
					viewHolder.imageFile = imgFile;
					String imageUrl = Utils.getFileUri(imgFile.getAbsolutePath());
					new FrescoHelper.Builder(viewHolder.imgPhoto, imageUrl).setSizeOptions(new ResizeOptions(mCellWidth, mCellWidth)).build().displayImage();
				}

				// indexOf is zero-based, so the second pick shows "2"; in SINGLE mode the cell is
				// only marked activated and the number badge is not turned on.
				int indexOf = mSelectedFiles.indexOf(viewHolder.imageFile);

				if (mSelectedFiles.contains(viewHolder.imageFile)) {
					indexOf++;
					if (mSelectType == SelectType.MULTI) {
						viewHolder.txtSelectNum.setText(indexOf + "");
						viewHolder.layoutSelectedNum.setVisibility(View.VISIBLE);
					}
					viewHolder.layoutPhoto.setActivated(true);
				} else {
					viewHolder.layoutSelectedNum.setVisibility(View.GONE);
					viewHolder.layoutPhoto.setActivated(false);
				}

				viewHolder.layoutPhoto.setVisibility(View.VISIBLE);
				// The holder is stored on the photo layout so the shared click listeners can find
				// which file was tapped.
				viewHolder.layoutPhoto.setTag(viewHolder);
				viewHolder.layoutPhoto.setOnClickListener(mOnPhotoClickListener);
				viewHolder.layoutPhoto.setOnLongClickListener(mOnPhotoLongClickListener);
			}
			return convertView;
		}

		public void updateItems(ArrayList<File> imageFiles) {
			mImageFiles = imageFiles;
		}

		public View.OnClickListener mOnPhotoClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				File imageFile = viewHolder.imageFile;
				// SINGLE replaces any earlier pick; MULTI toggles the file and, once
				// mSelectableImageCnt picks exist, refuses new ones with a dialog.
				if (mSelectType == SelectType.SINGLE) {
					mSelectedFiles.clear();
					mSelectedFiles.add(imageFile);
				} else if (mSelectType == SelectType.MULTI) {
					if (mSelectedFiles.contains(imageFile)) {
						mSelectedFiles.remove(imageFile);
					} else {
						if (mSelectedFiles.size() >= mSelectableImageCnt) {
							String format = String.format(getResources().getString(R.string.message_029), DEFAULT_SELECTABLE_IMAGE_CNT);
							dialogs.showSimpleDialog(format);
							return;
						}
						mSelectedFiles.add(imageFile);
					}
				}
				notifyDataSetChanged();
			}
		};

		public View.OnLongClickListener mOnPhotoLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				final File file = viewHolder.imageFile;

				// After confirmation the file is removed from disk, from the picks and from
				// MediaStore by its id, then the grid is reloaded.
				dialogs.showConfirmDialog(R.string.message_078, new OnDialogBtnClickListener() {
					@Override
					public void onClick() {
						file.delete();
						mSelectedFiles.remove(file);
						int fileId = ImageUtils.getImageFileId(ImageGalleryActivity.this, file.getAbsolutePath());
						getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=" + fileId, null);
						loadImages();

					}
				});
				return true;
			}
		};

	}

	/**
	 * Registers a timestamped path under the pictures folder in MediaStore before the shot exists
	 * and returns the content URI the camera app is told to write to.
	 */
	private Uri getImageUri() {
		File file = new File(Constants.PATH_EXTERNAL_DIR_PICTURES);
		if (!file.exists())
			file.mkdirs();

		java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		String date = format.format(new Date());
		File saveFile = new File(file, date + ".jpg");

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, saveFile.getAbsolutePath());
		return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private void loadImages() {
		ImageUtils.loadImages(ImageGalleryActivity.this, new DefaultEventListener<ArrayList<File>>() {
			@Override
			public void onEvent(ArrayList<File> imageFiles) {
				// A null list closes the screen instead of showing an empty grid.
				if (imageFiles == null) {
					finish();
					return;
				}
				mAdapter.updateItems(imageFiles);
				mAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 35 is the camera request; on cancel the placeholder row from getImageUri is deleted so
		// no empty entry stays in MediaStore.
		if (requestCode == 35 && resultCode != RESULT_OK && mCameraImageUri != null) {
			getContentResolver().delete(mCameraImageUri, null, null);
			mCameraImageUri = null;
		}
		if (resultCode != RESULT_OK)
			return;
		// A successful shot reloads the grid so the new photo appears; 36 is the editor, whose
		// result with its listImagePath extra goes straight back to the caller.
		if (requestCode == 35) {
			loadImages();
		} else if (requestCode == 36) {
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void startCamera() {
		Uri imageUri = getImageUri();
		mCameraImageUri = imageUri;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, 35);
	}

	@Override
	public void onCreate(Bundle intentState) {
		super.onCreate(intentState);

		Intent intent = getIntent();
		// selectType must be sent as a serializable SelectType extra; without it the screen throws
		// during creation.
		mSelectType = (SelectType) intent.getSerializableExtra("selectType");
		mSelectableImageCnt = DEFAULT_SELECTABLE_IMAGE_CNT - intent.getIntExtra("alreadySelectedCnt", 0);
		if (mSelectType == null) {
			throw new RuntimeException("put selectType extera!!!");
		}

		setContentView(R.layout.activity_gallery);
		setActionBar();

		mGridView = (GridView) findViewById(R.id.layout_image_grid);

		final int horizontalSpace = Utils.getPixelFormDp(this, (float) 1.67);
		int space = Utils.getPixelFormDp(this, (float) 3.33);
		mGridView.setNumColumns(3);
		mGridView.setHorizontalSpacing(horizontalSpace);
		mGridView.setVerticalSpacing(horizontalSpace);

		Point screen = Utils.getScreenSize(this);
		mGridView.setPadding(space, space, space, space);

		// Width left for three cells after padding on both sides and the two gaps between columns,
		// floored: a 1080 px screen with 10 px padding and 5 px gaps gives (1080 - 20 - 10) / 3 =
		// 350 px per square cell.
		double itemWidth = screen.x - space - space - (horizontalSpace * 2);
		itemWidth = (int) Math.floor(itemWidth / 3);

		// The cell width also sets the Fresco ResizeOptions, so thumbnails are decoded near the
		// size they are shown.
		mAdapter = new GalleryAdapter((int) itemWidth);
		mGridView.setAdapter(mAdapter);

		loadImages();
	}

	private void setActionBar() {
		WishBeenDefaultActionBar actionBar = setDefaultTopActionBar(false);
		actionBar.showLeftBackBtn();
		actionBar.showTitle(R.string.title_upload_photo);

		actionBar.showRightBtn(R.drawable.ico_top_select_00, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImages();
			}
		});
		actionBar.requestFocus();
	}

	private void sendImages() {
		// With nothing picked a message is shown instead of opening the editor.
		if (mSelectedFiles.size() <= 0) {
			dialogs.showSimpleDialog(R.string.message_028);
			return;
		}
		ArrayList<String> ImageFilePaths = new ArrayList<String>();

		if (mSelectType == SelectType.SINGLE) {
			// In SINGLE mode the list holds at most one file, since each click clears it first.
			ImageFilePaths.add(mSelectedFiles.get(0).getAbsolutePath());
		} else if (mSelectType == SelectType.MULTI) {
			for (File imageFile : mSelectedFiles) {
				ImageFilePaths.add(imageFile.getAbsolutePath());
			}
		}

		Intent intent = new Intent(ImageGalleryActivity.this, ImageEditorActivity.class);
		intent.putExtra("listImagePath", ImageFilePaths);
		// The editor's result comes back as request code 36 and is forwarded in onActivityResult.
		startActivityForResult(intent, 36);
	}
}
