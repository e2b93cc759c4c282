/*
 * Finishes a successful sign-in: it stores the "user" object from a server reply in the User
 * singleton, then re-applies the current locale. Once that locale update reports back, it
 * broadcasts sign completion and configures push. Both steps run inside the locale callback, so
 * they always follow the locale update.
 */
package com.ixrilin.wishbeen.common.sign;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ixrilin.wishbeen.common.base.ScreenPage;
import com.ixrilin.wishbeen.common.base.broadcast.BroadcastHandler;
import com.ixrilin.wishbeen.common.common.DefaultEventListener;
import com.ixrilin.wishbeen.common.common.notification.gcm.PushConfigure;
import com.ixrilin.wishbeen.common.init.Initializer;
import com.ixrilin.wishbeen.common.init.WishBeenLocale;
import com.ixrilin.wishbeen.common.init.data.User;

import java.util.Locale;

public class BaseLogin{
	
	private ScreenPage mScreenPage;
	
	public BaseLogin(ScreenPage screenPage){
		mScreenPage = screenPage;
	}

	public void completeLogin(JsonNode result){
		// The reply must hold an object under "user"; any other node type fails the cast.
		ObjectNode objUser = (ObjectNode)result.get("user");
		User.getInstance().set(objUser);

		WishBeenLocale locale = Initializer.getInstance().locale;
		locale.updateLocale(mScreenPage, locale.getCurrentLocale(), new DefaultEventListener<Locale>() {
			@Override
			public void onEvent(Locale param) {
				BroadcastHandler.sendSignComplete(mScreenPage.getBaseActivity(), true);

				PushConfigure.configPush(mScreenPage.getBaseActivity());
			}
		});
	}

}
