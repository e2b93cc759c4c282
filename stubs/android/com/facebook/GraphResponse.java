/* Stand-in for the Facebook login SDK: the answer of a Graph request. */
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }
}
