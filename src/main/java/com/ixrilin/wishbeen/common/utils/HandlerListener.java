/*
 * Carries objects from any thread to a DefaultEventListener: sendMessage wraps the object in a
 * Message, and HandlerProvider's main-looper handler passes msg.obj to onEvent on the main thread.
 */
package com.ixrilin.wishbeen.common.utils;

import android.os.Handler;
import android.os.Message;

import com.ixrilin.wishbeen.common.common.DefaultEventListener;

public class HandlerListener {
	private DefaultEventListener<Object> mListener;
	private Handler mHandler;
	
	private HandlerProvider.HandleMessageListener mHandleMessageListener = new HandlerProvider.HandleMessageListener() {
		
		@Override
		public void handleMessage(Message msg) {
			mListener.onEvent(msg.obj);
		}
	};
	
	public HandlerListener(DefaultEventListener<Object> listener){
		this.mListener = listener;
		mHandler = HandlerProvider.newHandler(mHandleMessageListener);
	}
	
	public void sendMessage(Object object){
		Message msg = new Message();
        msg.obj = object;
        mHandler.sendMessage(msg);
	}
}
