package com.braroza.utils.net;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilityTest {

	@Test
	public void encodedParametersDecodeBackToTheSameValues() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appId", 42);
		params.put("content", "攻略 a&b=c+d?");
		params.put("openId", null);

		String body = Utility.encodeParameters(params);

		Map<String, String> back = new LinkedHashMap<String, String>();
		for (NameValuePair p : URLEncodedUtils.parse(body, StandardCharsets.UTF_8)) {
			back.put(p.getName(), p.getValue());
		}
		assertEquals(2, back.size());
		assertEquals("42", back.get("appId"));
		assertEquals("攻略 a&b=c+d?", back.get("content"));
	}
}
