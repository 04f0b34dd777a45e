/*
 * Stand-in for the easypermissions library (the only served release is built on androidx and
 * cannot take a support-library Fragment): the marker of the method to run again once a request's
 * permissions are all granted.
 */
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a no-arg method that {@link EasyPermissions#onRequestPermissionsResult} calls when every
 * permission of the request with this code was granted. The method may be private.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {

    /**
     * The request code.
     */
    int value();
}
