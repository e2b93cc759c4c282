package com.ixrilin.wishbeen.common.init.data;

import com.fasterxml.jackson.databind.JsonNode;
import com.ixrilin.wishbeen.common.utils.JsonUtils;
import com.ixrilin.wishbeen.common.utils.WishBeenUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Base of the data holders kept from the init data and the user's files: reads and writes one
 * JSON file in internal storage.
 */
public class Define {

    /**
     * The JSON of the file, or null when there is none yet.
     */
    protected JsonNode read(String filePath) {
        try {
            return JsonUtils.stringToJsonNode(WishBeenUtils.readFromInternalStorage(filePath));
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    protected void write(JsonNode node, String filePath) {
        WishBeenUtils.writeInInternalStorage(filePath, node.toString());
    }

    protected void delete(String filePath) {
        WishBeenUtils.deleteFileInInternalStorage(filePath);
    }
}
