/* Stand-in for the Facebook login SDK: hands the login screen's answer to the registered
 * callbacks. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    interface ResultHandler {
        void onActivityResult(int resultCode, Intent data);
    }

    final class Factory {
        private Factory() { }

        public static CallbackManager create() {
            return new Impl();
        }
    }

    final class Impl implements CallbackManager {
        private final Map<Integer, ResultHandler> mHandlers = new HashMap<>();

        public void registerCallback(int requestCode, ResultHandler handler) {
            mHandlers.put(requestCode, handler);
        }

        /**
         * A found handler always makes this return true, and a code with no handler gives false at
         * once. The SDK instead returns the callback's own answer and, for an unregistered code,
         * tries its app-wide static callbacks.
         */
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            ResultHandler handler = mHandlers.get(requestCode);
            if (handler == null) return false;
            handler.onActivityResult(resultCode, data);
            return true;
        }
    }
}
