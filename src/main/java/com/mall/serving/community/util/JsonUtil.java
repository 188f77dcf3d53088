package com.mall.serving.community.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonUtil {
	/** The top-level keys of a JSON object with their values as text ("code", "message", ...); empty when it is not an object. */
	public static Map<String, String> getNewApiJson(String json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			Object o = JSON.parse(json);
			if (o instanceof JSONObject) {
				for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
					Object v = e.getValue();
					map.put(e.getKey(), v == null ? null : (v instanceof String ? (String) v : JSON.toJSONString(v)));
				}
			}
		} catch (Exception e) {
			// not JSON
		}
		return map;
	}
}
