/*
 * Runtime-retained method annotation holding an int request code, readable by reflection, that
 * tells a permission request apart from other request codes.
 */
package com.tutk.kalaySmartHome.base.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    /**
     * @return Request code for permission 和其他请求码区分
     */
    int value();
}
