/*
 * Pins the reply and request rules the network layer relies on, without Robolectric or a server.
 * BaseEntity.isSuccess is judged on errorCode when the reply has one and on status otherwise.
 * GsonUtils.parseEntity turns bad JSON or an unsuitable type into null, and a badly typed field
 * into its default. RequestSigner builds the encoded query string and adds a timestamp and a sign
 * to a parameter map; the sign is checked against a string rebuilt by hand.
 */
package com.ralsatia.ralsatia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsatia.ralsatia.bean.LogoAdEntity;
import com.ralsatia.ralsatia.util.HashUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/** The rules every request rests on: what counts as success, and how replies are parsed. */
public class NetworkRulesTest {

    @Test
    public void errorCodeDecidesSuccessAndStatusOnlyWhenItIsUnset() {
        // errorCode 0 wins over status "0", and 40001 loses even with status "1".
        assertTrue(GsonUtils.parseEntity("{\"errorCode\":0,\"status\":\"0\"}", BaseEntity.class).isSuccess());
        assertFalse(GsonUtils.parseEntity("{\"errorCode\":40001,\"status\":\"1\"}", BaseEntity.class).isSuccess());
        // With no errorCode in the reply, status "1" means success and "0" means failure.
        assertTrue(GsonUtils.parseEntity("{\"status\":\"1\"}", BaseEntity.class).isSuccess());
        assertFalse(GsonUtils.parseEntity("{\"status\":\"0\"}", BaseEntity.class).isSuccess());
    }

    @Test
    public void parseEntityGivesNullForBadInputInsteadOfThrowing() {
        assertNull(GsonUtils.parseEntity("not json", BaseEntity.class));
        // JSON that cannot fill the target type gives null as well.
        assertNull(GsonUtils.parseEntity("{\"errorCode\":0}", String.class));
        // Only maxAmount has a string where a number is wanted: the other fields still parse, and
        // maxAmount falls back to 0.0.
        BaseEntity entity = GsonUtils.parseEntity("{\"errorCode\":-40001,\"errorMessage\":\"m\",\"maxAmount\":\"x\"}", LogoAdEntity.class);
        assertEquals(-40001, entity.getErrorCode());
        assertEquals("m", entity.getErrorMessage());
        assertEquals(0.0, entity.getMaxAmount(), 0);
    }

    @Test
    public void queryStringIsEncodedAndNullWhenAnyPairCannotBe() {
        // LinkedHashMap keeps insertion order, so the expected string can list keywords before
        // city.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("keywords", "a b&c");
        params.put("city", "北京");
        // Form encoding turns the space into "+", the "&" into %26 and each Chinese character into
        // its three UTF-8 bytes.
        assertEquals("keywords=a+b%26c&city=%E5%8C%97%E4%BA%AC", RequestSigner.buildQueryString(params));
        // One null value is enough to make the whole result null, and so is a null map.
        params.put("location", null);
        assertNull(RequestSigner.buildQueryString(params));
        assertNull(RequestSigner.buildQueryString(null));
    }

    @Test
    public void signatureCoversTheTimestampAndParamsInDescendingKeyOrder() {
        String key = "0123456789abcdefghijklmnop";
        Map<String, String> params = new HashMap<String, String>();
        params.put("mobile", "13800138000");
        params.put("code", "1234");
        // signParams writes timestamp and sign into the same map it is given.
        RequestSigner.signParams(key, params);
        String timestamp = params.get("timestamp");
        // Rebuilt by hand: the pairs in descending key order (timestamp, mobile, code), then
        // characters 8 to 23 of the 26-character key as a salt, then the timestamp again, all
        // URL-encoded before hashing.
        String signed = "timestamp=" + timestamp + "&mobile=13800138000&code=1234&" + key.substring(8, 24) + timestamp;
        assertEquals(HashUtils.hash(URLEncoder.encode(signed), ""), params.get("sign"));

        Map<String, String> anonymous = new HashMap<String, String>();
        // An empty user id still gives a 32-character sign.
        RequestSigner.signParams("", anonymous);
        assertEquals(32, anonymous.get("sign").length());
        // A user id of 16 to 23 characters is too short to give a salt: it signs like an empty one.
        Map<String, String> twentyCharacters = new HashMap<String, String>();
        RequestSigner.signParams("0123456789abcdefghij", twentyCharacters);
        assertEquals(32, twentyCharacters.get("sign").length());
    }
}
