// Stand-in for Firebase Storage's StorageMetadata: the custom metadata stored with a file.
package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only custom pairs; Firebase's class also reports size and content type.
 */
public class StorageMetadata {

    private final Map<String, String> customMetadata;

    private StorageMetadata(Map<String, String> customMetadata) {
        this.customMetadata = customMetadata;
    }

    public String getCustomMetadata(String key) {
        return customMetadata.get(key);
    }

    public static class Builder {

        private final Map<String, String> customMetadata = new HashMap<>();

        public Builder setCustomMetadata(String key, String value) {
            customMetadata.put(key, value);
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(new HashMap<>(customMetadata));
        }
    }
}
