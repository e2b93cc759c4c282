/*
 * Wraps Android runtime permission requests for a BaseActivity and reports each outcome as a
 * Boolean through a DefaultEventListener. Each get…Permission method stores the listener and, on
 * Android 6.0+, calls ask, which either reports true at once or starts the system request. The
 * system's answer then goes to onResult, which calls the same stored listener or first shows an
 * explanation dialog. Below 6.0, contacts and storage report true at once, while location uses an
 * app-level consent dialog.
 */
package com.ixrilin.wishbeen.common.base.permissions;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixrilin.wishbeen.R;
import com.ixrilin.wishbeen.common.BaseWishBeenApplication;
import com.ixrilin.wishbeen.common.base.BaseActivity;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.dialog.OnDialogBtnClickListener;
import com.ixrilin.wishbeen.common.utils.Utils;

public class PermissionRequester
{
	private BaseActivity mActivity;
	
	/**
	 * Only one listener is held; a new get…Permission call before onResult replaces the pending
	 * one.
	 */
	private DefaultEventListener<Boolean> mOnPermissionListener;
	
	public enum Result
	{
		GRANTED, ASKED
	}
	
	/**
	 * Request codes go out with the system request and come back in onResult, where each selects
	 * its explanation message.
	 */
	private static int PERMISSIONS_REQUEST_CD_LOCATION = 1;
	private static int PERMISSIONS_REQUEST_CD_STORAGE = 2;
	private static int PERMISSIONS_REQUEST_CD_PHONE = 3;
	private static int PERMISSIONS_REQUEST_CD_CONTACTS = 4;
	
	public PermissionRequester(BaseActivity activity)
	{
		mActivity = activity;
	}
	
	/**
	 * 권한 요청.
	 * 첫 번째 권한이 허용되어 있지 않으면 권한을 요청한다.
	 * 
	 * @param permissions - 요청할 권한 목록
	 * @param requestCd - 요청 코드
	 * @return 이미 허용되어 있으면 GRANTED, 요청했으면 ASKED
	 */
	public PermissionRequester.Result ask(String[] permissions, int requestCd)
	{
		// Android 6.0 이상인 경우
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// 해당 권한에 대한 권한이 grant 되어 있는지 확인
			{
				// Only the first permission is checked: with the location pair, granted coarse
				// returns GRANTED without looking at fine. An empty array throws
				// ArrayIndexOutOfBoundsException.
				int permissionResult = ContextCompat
					.checkSelfPermission(mActivity, permissions[0]);
				
				// When not granted, the whole array is requested together; the listener is only
				// called once that answer reaches onResult.
				if (permissionResult != PackageManager.PERMISSION_GRANTED)
				{
					//권한 요청
					ActivityCompat
						.requestPermissions(mActivity, permissions, requestCd);

					return PermissionRequester.Result.ASKED;
				}
				else
				{
					return PermissionRequester.Result.GRANTED;
				}
			}
		}
		
		// Below 6.0 permissions are granted at install, so nothing is checked.
		return PermissionRequester.Result.GRANTED;
	}
	
	public void getContactsPermission(DefaultEventListener<Boolean> listener)
	{
		mOnPermissionListener = listener;
		
		String permissions[] = { Manifest.permission.GET_ACCOUNTS };
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			// ASKED leaves the listener uncalled until onResult.
			Result result = ask(permissions, PERMISSIONS_REQUEST_CD_CONTACTS);

			if (result == PermissionRequester.Result.GRANTED)
			{
				mOnPermissionListener.onEvent(true);
			}
		}
		else
		{
			mOnPermissionListener.onEvent(true);
		}
	}
	
	public void getLocationPermission(DefaultEventListener<Boolean> listener)
	{
		mOnPermissionListener = listener;
		
		String permissions[] = { Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION };
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Result result = ask(permissions, PERMISSIONS_REQUEST_CD_LOCATION);

			if (result == PermissionRequester.Result.GRANTED)
			{
				mOnPermissionListener.onEvent(true);
			}
		}
		else
		{
			// Below 6.0 location relies on a stored consent flag; when it is unset, a confirm
			// dialog asks, and agreeing stores the flag so later calls skip the dialog.
			boolean isAllowLBS = Utils.isAllowLBS(BaseWishBeenApplication.context);
			
			if(isAllowLBS)
			{
				mOnPermissionListener.onEvent(true);
			}
			else
			{
				mActivity.dialogs.showConfirmDialog(R.string.message_049, new OnDialogBtnClickListener(R.string.agree)
				{
					@Override
					public void onClick()
					{
						Utils.setAllowLBS(BaseWishBeenApplication.context, true);
						
						mOnPermissionListener.onEvent(true);
					}
				}, new OnDialogBtnClickListener(R.string.not_agree)
				{
					@Override
					public void onClick()
					{
						// Declining leaves the flag unset, so the dialog appears again on the next
						// call.
						mOnPermissionListener.onEvent(false);
					}
				});
			}
		}
	}
	
	public void getStoragePermission(DefaultEventListener<Boolean> listener)
	{
		mOnPermissionListener = listener;
		
		String permissions[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			Result result = ask(permissions, PERMISSIONS_REQUEST_CD_STORAGE);

			if (result == PermissionRequester.Result.GRANTED)
			{
				mOnPermissionListener.onEvent(true);
			}
		}
		else
		{
			mOnPermissionListener.onEvent(true);
		}
	}
	
	/**
	 * 권한 요청 결과를 처리한다.
	 * 거부된 권한에 대해 다시 설명할 수 없는 경우 안내 다이얼로그를 띄운다.
	 * @param requestCd - 요청 코드
	 * @param permissions - 요청한 권한 목록
	 * @param grantResults - 권한별 허용 결과
	 */
	public void onResult(int requestCd, String[] permissions, int[] grantResults)
	{
		// An empty grantResults (cancelled request) counts as not granted.
		boolean granted = grantResults.length > 0;
		// Any single denial makes the whole request fail, e.g. {GRANTED, DENIED} gives false.
		for(int i : grantResults)
		{
			if(i == PackageManager.PERMISSION_DENIED) granted = false;
		}
		
		if (granted)
		{
			mOnPermissionListener.onEvent(true);
		}
		else
		{
			boolean shownRationale = false;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				// Rationale true means the user denied but can still be asked, so false is
				// reported without a dialog; an empty permissions array is treated the same way.
				// Below 6.0 this stays false and the dialog path runs.
				shownRationale = permissions.length == 0 || mActivity.shouldShowRequestPermissionRationale(permissions[0]);
			}
			
			if(shownRationale)
			{
				mOnPermissionListener.onEvent(false);
			}
			else
			{
				// Each known request code selects its message; the listener gets false only after
				// the user clicks the dialog button.
				int desc = -1;
				if (requestCd == PERMISSIONS_REQUEST_CD_LOCATION)
				{
					desc = R.string.message_072;
				}
				else if (requestCd == PERMISSIONS_REQUEST_CD_STORAGE)
				{
					desc = R.string.message_073;
				}
				else if (requestCd == PERMISSIONS_REQUEST_CD_PHONE)
				{
					desc = R.string.message_074;
				}
				else if (requestCd == PERMISSIONS_REQUEST_CD_CONTACTS)
				{
					desc = R.string.message_075;
				}
				
				mActivity.dialogs.showSimpleDialog(desc, new OnDialogBtnClickListener()
				{
					@Override
					public void onClick()
					{
						mOnPermissionListener.onEvent(false);
					}
				});
			}
		}
	}
}
