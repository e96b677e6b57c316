package com.uu.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;

import com.uu.common.module.ModuleInitializeException;
import com.uu.common.util.ExStorageFileConfig;

import org.junit.Test;

public class CommonModuleTest {

    @Test
    public void gettersThrowUntilInitializedThenReturnTheIdentity() {
        CommonModule module = CommonModule.getInstance();
        try {
            module.getContext();
            fail("getContext before initialize");
        } catch (ModuleInitializeException expected) {
        }

        Context context = new ContextWrapper(null);
        module.initialize(context, "/sdcard/uu", "navi", "2.1.0", "uuid-1");
        assertSame(context, module.getContext());
        assertEquals("navi", module.getAppName());
        assertEquals("2.1.0", module.getVersionName());
        assertEquals("uuid-1", module.getUuid());
        assertTrue(module.isSimpleVersion());
        assertFalse(module.isNonSimpleVersion());
        assertEquals("/sdcard/uu", ExStorageFileConfig.rootPath);

        module.initialize(context, "/sdcard/uu", "navi", "2.1.0_custom", "uuid-1");
        assertFalse(module.isSimpleVersion());
        assertTrue(module.isNonSimpleVersion());
    }
}
