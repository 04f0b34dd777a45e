/*
 * Stand-in for the easypermissions library (the only served release is built on androidx and
 * cannot take a support-library Fragment; the project also overrides the one-argument
 * onPermissionsGranted/onPermissionsDenied): permission check, request and result routing.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks and requests runtime permissions and hands the result to its receivers.
 */
public final class EasyPermissions {

    private EasyPermissions() {
    }

    /**
     * Told which permissions of a request were granted and which were denied.
     */
    public interface PermissionCallbacks extends ActivityCompat.OnRequestPermissionsResultCallback {

        void onPermissionsGranted(List<String> perms);

        void onPermissionsDenied(List<String> perms);
    }

    /**
     * True when every one of the permissions is granted.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the permissions on behalf of a support Fragment or an Activity; the
     * result comes back to the host's onRequestPermissionsResult. The rationale is not shown by
     * this stand-in.
     */
    public static void requestPermissions(Object host, String rationale, int requestCode, String... perms) {
        if (host instanceof Fragment) {
            ((Fragment) host).requestPermissions(perms, requestCode);
        } else if (host instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) host, perms, requestCode);
        }
    }

    /**
     * Splits the result into granted and denied permissions and tells each receiver that
     * implements {@link PermissionCallbacks}. When the request had permissions and all were
     * granted, each receiver's no-arg methods annotated {@code @AfterPermissionGranted(requestCode)}
     * are called as well.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }

        for (Object receiver : receivers) {
            if (receiver instanceof PermissionCallbacks) {
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(denied);
                }
            }
        }

        if (!granted.isEmpty() && denied.isEmpty()) {
            for (Object receiver : receivers) {
                runAnnotatedMethods(receiver, requestCode);
            }
        }
    }

    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        for (Class<?> cls = receiver.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Method method : cls.getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                if (annotation != null && annotation.value() == requestCode) {
                    method.setAccessible(true);
                    try {
                        method.invoke(receiver);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException("Cannot call " + method, e);
                    } catch (InvocationTargetException e) {
                        throw new RuntimeException("Failure in " + method, e.getCause());
                    }
                }
            }
        }
    }
}
