package com.ixrilin.wishbeen.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handler에 메시지가 왔을 때 처리해주는 리스너를 설정하고 Handler 객체를 생성해주는 클래스.
 * ViewController이 아닌 곳에서 메시지를 주고받고 싶을 때 사용한다.
 */
public class HandlerProvider
{
	private HandlerProvider() {}

	/**
	 * Every handler returned here uses the main looper, whichever thread calls this.
	 */
	public static ResultHandler newHandler(HandleMessageListener listener)
	{
		return new ResultHandler(listener);
	}

	public interface HandleMessageListener
	{
		public void handleMessage(Message msg);
	}

	public static class ResultHandler extends Handler
	{
		private HandleMessageListener mListener;

		/**
		 * Binding to the main looper regardless of the creating thread lets worker threads build
		 * the handler while handleMessage still runs on the UI thread.
		 */
		public ResultHandler(HandleMessageListener listener)
		{
			// looper
			// 안드로이드는 기본적으로 Thread 별로 Looper 객체를 가지고 있는다.
			// 이 Looper 객체는 Message Queue를 갖고 있는다.
			// 따라서 어떤 Thread에서 이 객체를 만들면, 자기 Thread Queue로 Message를 주고 받는다.
			// 안드로이드의 UI Looper는 UI Thread 이므로 GUI 작업이 가능하다.
			super(Looper.getMainLooper());

			mListener = listener;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Messages are dropped when no listener was given.
			if (mListener != null)
			{
				mListener.handleMessage(msg);
			}
		}
	}
}
