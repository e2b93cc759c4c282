package com.ixrilin.wishbeen.common.common.recyclerView;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * A list of cards, each one a JSON item of the server or of the init data.
 */
public abstract class CardListAdapter extends RecycleHFAdapter<JsonNode, JsonNode, JsonNode> {
}
