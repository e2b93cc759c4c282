/*
 * Uploads images one at a time with a progress dialog. upload() clears the earlier results, splits
 * 100 percent across the requesters, shows the dialog and calls upload(idx). Each step resizes one
 * file on a new thread, sends it, and on success stores the returned image info and moves to the
 * next index. After the last index, mCompletedListener receives the collected ArrayNode.
 * setCompleted marks the dialog finished. Cancelling from the dialog only sets isStoppedUploading,
 * which is checked when the current upload succeeds.
 */
package com.ixrilin.wishbeen.common.requester.core;


import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.constants.Constants;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.common.dialog.ProgressDialog;
import com.ixrilin.wishbeen.common.requester.SpotRequester;
import com.ixrilin.wishbeen.common.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class ImageUploader {

	public interface ImageUploadRequester {
		public File getFile();

		public void req(Requester.OnRequestFinishListener listener);

		public void setFile(File file);
	}

	// CONSTANTS
	private static String TAG_DIALOG = "progress_dialog";

	// CONTROLLERS
	private ProgressDialog mProgressDlgFragment;

	// PARAMS
	private ArrayList<ImageUploadRequester> mListRequester;
	private BaseActivity mActivity;
	private int mResCancelString;
	/**
	 * Set by the cancel confirmation and read only in onSuccess. The request in flight is not
	 * aborted.
	 */
	private boolean isStoppedUploading = false;
	/**
	 * Integer division, so 3 requesters give 33 each and the bar reaches 99 until setCompleted
	 * sets it to 100.
	 */
	private int percentPerRequest;
	private DefaultEventListener<ArrayNode> mCompletedListener;
	private DefaultEventListener<Void> mDialogClosedListener;
	private DefaultEventListener<Void> mCanceledListener;

	private ArrayNode mNodeUploadedImageInfos = JsonUtils.createArrayNode();

	// VARIABLES
	private boolean isCompleted = false;

	// INIT
	public ImageUploader(BaseActivity act, int resDialogMessage) {
		this.mActivity = act;
		this.mResCancelString = resDialogMessage;
	}

	// METHOD
	private void setProgress(int idx, int subProgressValue) {

		// A value of 0 is raised to 1 so that some progress shows.
		if (subProgressValue == 0)
			subProgressValue = 1;

		// For example, with 33 per request, idx 1 and 100 give 33 + 33 = 66.
		int sumProgress = percentPerRequest * idx
				+ (int) ((double) percentPerRequest / 100.0 * subProgressValue);
		mProgressDlgFragment.setProgress(sumProgress);
	}

	private void showProgressDialog() {

		mProgressDlgFragment = new ProgressDialog(mActivity);
		mProgressDlgFragment
				.setOnCancelClickListener(new OnDialogBtnClickListener() {

					@Override
					public void onClick() {
						// Once the upload is completed the cancel button only closes the dialog.
						// Before that it asks for confirmation to stop.
						if (isCompleted) {
							mProgressDlgFragment.dismiss();
							if (mDialogClosedListener != null) {
								mDialogClosedListener.onEvent(null);
							}
						} else {
							mActivity.dialogs
									.showConfirmDialog(
											mResCancelString,
											new OnDialogBtnClickListener() {
												@Override
												public void onClick() {
													isStoppedUploading = true;
													mActivity
															.showLoadingView();
													mProgressDlgFragment
															.dismiss();
												}
											});
						}
					}
				});

		mProgressDlgFragment.show();

	}

	// CALLBACK
	public void closeDialog() {
		mProgressDlgFragment.dismiss();
	}

	public void setCompleted() {
		setCompleted(null);
	}

	// CALLBACK HANDLER
	public void setDialogClosedListener(
			DefaultEventListener<Void> dialogClosedListener) {
		this.mDialogClosedListener = dialogClosedListener;
	}

	public void setOnUploadCancled(DefaultEventListener<Void> listener) {
		this.mCanceledListener = listener;
	}

	public void setOnUploadCompleted(
			DefaultEventListener<ArrayNode> onUploadComplete) {
		this.mCompletedListener = onUploadComplete;
	}

	public void setRequester(ImageUploadRequester requester) {

		mListRequester = new ArrayList<ImageUploadRequester>();
		mListRequester.add(requester);

	}

	public void setRequesters(ArrayList<ImageUploadRequester> listRequester) {
		mListRequester = listRequester;
	}

	public void upload() {
		
		// mListRequester must already be set by setRequester or setRequesters.
		mNodeUploadedImageInfos.removeAll();

		if(mListRequester.size() == 0) {
			// An empty list shows no dialog and sends no completion event.
			return;
		}
		
		percentPerRequest = 100 / mListRequester.size();

		showProgressDialog();
		isStoppedUploading = false;
		isCompleted = false;
		upload(0);
	}

	public void setCompleted(DefaultEventListener<Void> dialogClosedListener) {
		this.mDialogClosedListener = dialogClosedListener;
		// Requires a dialog that upload() has already shown.
		mProgressDlgFragment.setProgress(100);
		mProgressDlgFragment.setFinished();
		isCompleted = true;
	}

	private void upload(final int idx) {

		// finish : 전부 업로드 완료
		if (mListRequester.size() <= idx) {
			// Runs once every index has succeeded. mCompletedListener must be set by then.
			mCompletedListener.onEvent(mNodeUploadedImageInfos);
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				// 파일 리사이징
				ImageUploadRequester requestUpload = mListRequester.get(idx);
				File orgFile = requestUpload.getFile();
				// A random file name in the temp upload folder. It is deleted after either success
				// or error.
				final File resizedFile = new File(
						Constants.PATH_INTERNAL_DIR_TEMP_UPLOAD + UUID.randomUUID());

				// The file that ImageUtils.resizeImage returns, not the original, is what the
				// requester uploads.
				File convFile = ImageUtils.resizeImage(orgFile, resizedFile,
						1280);
				requestUpload.setFile(convFile);

				requestUpload
						.req(new Requester.OnRequestProgressListener() {

							@Override
							public void onError(Exception e) {
								// On error the chain stops and the completion listener is never
								// called. The activity handles the exception.
								resizedFile.delete();
								mProgressDlgFragment.dismiss();
								mActivity.handleException(e);
							}

							@Override
							public void onProceed(int percent, String title) {
							}

							@Override
							public void onSuccess(Response res) {
								resizedFile.delete();
								JsonNode nodeData = res.nodeData;
								if (!isStoppedUploading) {
									JsonNode nodeUploadedImageInfo;
									
									// Accepts both reply shapes, "uploadedFiles"[0] or the first
									// element of data.
									if (nodeData.get("uploadedFiles") != null) {
										nodeUploadedImageInfo = nodeData.get("uploadedFiles")
												.get(0);
									} else {
										nodeUploadedImageInfo = nodeData.get(0);
									}
									mNodeUploadedImageInfos.add(nodeUploadedImageInfo);
									
									File file = (File) res.httpQuery
											.getParam().get(
													SpotRequester.ImageUpload.PARAM_FILE);
									// Marks item idx as fully done before the next upload starts.
									setProgress(idx, 100);

									upload(idx + 1);

								} else {
									if (mCanceledListener != null) {
										mCanceledListener.onEvent(null);
									}
									// Pairs with the showLoadingView call in the cancel
									// confirmation.
									mActivity.hideLoadingView();
								}
							}
						});
			}

		}).start();

	}

}
