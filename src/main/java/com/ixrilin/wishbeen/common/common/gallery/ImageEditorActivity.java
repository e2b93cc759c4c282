/*
 * Prepares picked images for upload and lets the user rotate or crop each one before handing the
 * edited paths back. onCreate starts a worker thread that resizes every input into a temp copy and
 * posts each new path to the handler, which adds a thumbnail to the strip. A final empty message
 * attaches the pager adapter and hides the loader. The pager and the thumbnail strip stay in step
 * by position, and both read mListImagePath. Crop and done clicks that arrive mid-rotation are
 * recorded in flags and replayed once the rotated bitmap is saved.
 */
package com.ixrilin.wishbeen.common.common.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.image.fresco.touchImage.FrescoZoomableImageView;
import com.ixrilin.wishbeen.common.spot.detail.HorizontalImageListView;
import com.ixrilin.wishbeen.common.utils.HandlerProvider;
import com.ixrilin.wishbeen.common.utils.ImageUtils;
import com.ixrilin.wishbeen.common.utils.Utils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ImageEditorActivity extends BaseActivity {
	/**
	 * Paths of the resized temp copies, not the caller's originals. Images whose resize returns
	 * null are left out, so this can be shorter than the input list; the done button returns this
	 * list.
	 */
	private ArrayList<String> mListImagePath = new ArrayList<String>();
	private ViewPager viewPager;
	private ImageViewerPagerAdapter pageAdapter;
	private HorizontalImageListView imageListView;
	private boolean isRotating = false;
	/**
	 * isCropClicked and isResultOk record a click to replay after rotation; isResultOk also stops
	 * onDestroy from deleting the temp folder.
	 */
	private boolean isCropClicked = false;
	private boolean isImageLoading = false;
	private boolean isResultOk = false;

	public final Handler handler = HandlerProvider.newHandler(new HandlerProvider.HandleMessageListener() {
		@Override
		public void handleMessage(Message msg) {
			// Worker messages carry a path in obj, while the closing what=999 message has a null
			// obj, which StringUtils.isEmpty treats as empty, so that branch runs once after every
			// image is processed.
			String imagePath = (String) msg.obj;
			if (StringUtils.isEmpty(imagePath)) {
				// The adapter is attached only here, after the list is complete, so the pager
				// never asks for a page whose path is not there yet.
				ImageEditorActivity.this.viewPager.setAdapter(pageAdapter);
				ImageEditorActivity.this.hideLoadingView();
			} else {
				ImageEditorActivity.this.imageListView.addItem(Uri.parse(Utils.getFileUri(imagePath)));
			}
		}
	});

	private void initImages(final List<String> listImagePath) {
		this.isImageLoading = true;
		showLoadingView(false);

		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < listImagePath.size(); i++) {

					String path = listImagePath.get(i);
					// Each copy gets a random UUID name in the temp edit folder, so inputs with
					// equal file names do not overwrite one another.
					File original = new File(Constants.PATH_INTERNAL_DIR_TEMP_EDIT + UUID.randomUUID().toString() + ".jpg");
					File resized = ImageUtils.resizeImage(new File(path), original, 1280);
					if (resized == null) {
						continue;
					}
					mListImagePath.add(resized.getPath());
					Message msg = new Message();
					msg.obj = resized.getPath();
					ImageEditorActivity.this.handler.sendMessage(msg);
				}

				// Sent after the loop however many images succeeded; only its empty obj matters to
				// the handler, not the what value.
				ImageEditorActivity.this.handler.sendEmptyMessage(999);
				ImageEditorActivity.this.isImageLoading = false;
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != Activity.RESULT_OK)
			return;

		// 37 is the crop request code; the crop replaced the file at the current position, so its
		// thumbnail and page are redrawn from disk.
		if (requestCode == 37) {
			imageListView.refreshAtPosition(viewPager.getCurrentItem());
			// Because getItemPosition returns POSITION_NONE, this rebuilds every live page, which
			// reloads the edited file.
			pageAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editor);

		initImages(getIntent().getStringArrayListExtra("listImagePath"));

		// 뷰페이져
		viewPager = (ViewPager) findViewById(R.id.pager);
		pageAdapter = new ImageViewerPagerAdapter();

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				imageListView.setHighlightePosition(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		findViewById(R.id.btn_rotate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Position is captured now because the page may change before the asynchronous
				// rotate callback runs.
				final int rotatePosition = viewPager.getCurrentItem();
				final FrescoZoomableImageView imageView = pageAdapter.getImageView(rotatePosition);
				isRotating = true;

				imageView.rotate(90, new DefaultEventListener<Void>() {
					@Override
					public void onEvent(Void result) {

						final Bitmap bitmap = imageView.fetchBitmap();

						// The rotated bitmap overwrites the temp copy at JPEG quality 100, so
						// later crops and the final result include the rotation.
						File file = new File(mListImagePath.get(rotatePosition));
						ImageUtils.writeJpeg(bitmap, file, 100);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								isRotating = false;
								// Replays a crop or done click made during rotation; crop is
								// checked first, and its flag is cleared so it replays once.
								if (isCropClicked) {
									findViewById(R.id.btn_crop).performClick();
									isCropClicked = false;
								} else if (isResultOk) {
									findViewById(R.id.btn_done).performClick();
								}
								imageListView.refreshAtPosition(rotatePosition);
							}
						});
					}
				});
			}
		});

		findViewById(R.id.btn_crop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the rotation check so a click during rotation is remembered;
				// otherwise it is cleared right after launching.
				isCropClicked = true;
				if (isRotating) {
					return;
				}
				FrescoZoomableImageView imageView = pageAdapter.getImageView(viewPager.getCurrentItem());

				Intent intent = new Intent(ImageEditorActivity.this, ImageCropActivity.class);
				// The crop screen gets a plain path, made by passing the page's displayed URI
				// through Utils.removeProtocal.
				intent.putExtra("imagePath", Utils.removeProtocal(imageView.getImageUri().toString()));
				startActivityForResult(intent, 37);
				isCropClicked = false;
			}
		});
		findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingView();
				// Set even when deferring, so the rotation callback can finish the screen and
				// onDestroy keeps the temp files.
				isResultOk = true;
				if (isRotating) {
					return;
				}
				Intent data = new Intent();
				data.putExtra("listImagePath", mListImagePath);
				ImageEditorActivity.this.setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
		findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageListView = ((HorizontalImageListView) findViewById(R.id.imageListView));
		imageListView.setOnListImageClickListener(new HorizontalImageListView.OnListImageClickListener() {
			@Override
			public void onClick(int position, Uri imageUri) {
				viewPager.setCurrentItem(position);
				imageListView.setHighlightePosition(position);
			}
		});

		imageListView.setHighlightePosition(0);
	}

	public class ImageViewerPagerAdapter extends PagerAdapter {
		/**
		 * Live page views keyed by position, added in instantiateItem and removed in destroyItem;
		 * getImageView returns null for a page the pager has not created or has dropped.
		 */
		private SparseArray<FrescoZoomableImageView> registeredImgSpots = new SparseArray<FrescoZoomableImageView>();

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String imagePath = mListImagePath.get(position);
			FrescoZoomableImageView imageView = new FrescoZoomableImageView(ImageEditorActivity.this);
			imageView.setScaleEnabled(false);
			imageView.hideLoadingView();
			imageView.displayImage(Uri.parse(Utils.getFileUri(imagePath)), true, null);
			registeredImgSpots.append(position, imageView);
			container.addView(imageView);
			return imageView;
		}

		public FrescoZoomableImageView getImageView(int position) {
			return registeredImgSpots.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
			registeredImgSpots.remove(position);
		}

		@Override
		public int getItemPosition(Object object) {
			// for notifyDataSetChanged!!!!
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mListImagePath == null ? 0 : mListImagePath.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	@Override
	public void onDestroy() {
		// Leaving without pressing done deletes the whole temp edit folder; a failed delete is
		// only logged.
		if (!isResultOk) {
			try {
				FileUtils.deleteDirectory(new File(Constants.PATH_INTERNAL_DIR_TEMP_EDIT));
			} catch (IOException e) {
				Log.w(BaseWishBeenApplication.packageName, e);
			}
		}

		super.onDestroy();
	}
}
