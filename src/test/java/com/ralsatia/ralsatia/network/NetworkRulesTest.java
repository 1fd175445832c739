package com.ralsatia.ralsatia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsatia.ralsatia.bean.LogoAdEntity;

import org.junit.Test;

/** The rules every request rests on: what counts as success, and how replies are parsed. */
public class NetworkRulesTest {

    @Test
    public void errorCodeDecidesSuccessAndStatusOnlyWhenItIsUnset() {
        assertTrue(GsonUtils.parseEntity("{\"errorCode\":0,\"status\":\"0\"}", BaseEntity.class).isSuccess());
        assertFalse(GsonUtils.parseEntity("{\"errorCode\":40001,\"status\":\"1\"}", BaseEntity.class).isSuccess());
        assertTrue(GsonUtils.parseEntity("{\"status\":\"1\"}", BaseEntity.class).isSuccess());
        assertFalse(GsonUtils.parseEntity("{\"status\":\"0\"}", BaseEntity.class).isSuccess());
    }

    @Test
    public void parseEntityGivesNullForBadInputInsteadOfThrowing() {
        assertNull(GsonUtils.parseEntity("not json", BaseEntity.class));
        assertNull(GsonUtils.parseEntity("{\"errorCode\":0}", String.class));
        BaseEntity entity = GsonUtils.parseEntity("{\"errorCode\":-40001,\"errorMessage\":\"m\",\"maxAmount\":\"x\"}", LogoAdEntity.class);
        assertEquals(-40001, entity.getErrorCode());
        assertEquals("m", entity.getErrorMessage());
        assertEquals(0.0, entity.getMaxAmount(), 0);
    }
}
