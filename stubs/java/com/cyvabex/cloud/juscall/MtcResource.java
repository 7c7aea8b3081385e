package com.cyvabex.cloud.juscall;

import java.lang.reflect.Field;

/**
 * Stand-in for the Justalk call SDK's MtcResource (com.cyvabex.cloud.juscall, no registry
 * package): looks a resource id up by type and name in the generated com.cyvabex.cloud.juscall.R,
 * or answers 0 when there is no such resource.
 */
public final class MtcResource {

    private MtcResource() {
    }

    public static int getIdByName(String type, String name) {
        try {
            Field field = Class.forName("com.cyvabex.cloud.juscall.R$" + type).getField(name);
            return field.getInt(null);
        } catch (Exception e) {
            return 0;
        }
    }
}
