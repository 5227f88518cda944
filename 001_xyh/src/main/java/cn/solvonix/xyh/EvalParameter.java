/*
 * Holds upload settings in a string-keyed map; the "url" key, set by the one-argument constructor,
 * is the endpoint, and each other key becomes a query parameter.
 */
package cn.solvonix.xyh;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 上传参数
 *
 */
public class  EvalParameter {
	Map<String, Object> map;

	public EvalParameter(String url) {
		map = new HashMap<String, Object>();
		map.put("url", url);
	}

	public EvalParameter() {
		map = new HashMap<String, Object>();
	}

	public void setBodyParameter(String key, Object value) {
		map.put(key, value);
	}

	public Object getBodyParameter(String key) {
		return map.get(key);
	}

	public Set<String> getBodyKeySet() {
		return map.keySet();
	}
}
