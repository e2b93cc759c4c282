/* Stand-in for the Facebook login SDK. */
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
