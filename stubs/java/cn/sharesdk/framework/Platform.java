// Stand-in for ShareSDK's Platform: a named share target with its ShareParams (the fields OnekeyShare was given).
package cn.sharesdk.framework;

import java.util.LinkedHashMap;
import java.util.Map;

public class Platform {
    private final String name;

    public Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static class ShareParams {
        private final Map<String, Object> values = new LinkedHashMap<String, Object>();

        public ShareParams(Map<String, Object> values) {
            this.values.putAll(values);
        }

        /** A shared field by its OnekeyShare setter name without "set", e.g. get("title"), get("url"), get("text"). */
        public Object get(String key) {
            return values.get(key);
        }

        public Map<String, Object> toMap() {
            return values;
        }

        @Override
        public String toString() {
            return values.toString();
        }
    }
}
