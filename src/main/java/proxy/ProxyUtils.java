package proxy;

import android.os.Build;

import androidx.annotation.NonNull;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Collection;

/*
 * A proxy method helper to simplify the use of proxies.
 */
public class ProxyUtils {

    /**
     * @param clazz must be an interface clazz
     * @param invocationHandler the invocation handler
     * @param <T> the type will be an interface
     * @return proxy object of type T or null if the invocation handler is null
     */
    public static <T> T createProxy(@NonNull Class<T> clazz,
                                    InvocationHandler invocationHandler) {
        if (invocationHandler == null) {
            return null;
        }

        // The proxy class is defined in ProxyUtils' class loader, so clazz must be visible from
        // it. A non-interface clazz makes newProxyInstance throw IllegalArgumentException.
        return clazz.cast(Proxy.newProxyInstance(
                ProxyUtils.class.getClassLoader(),
                new Class[]{clazz},
                invocationHandler));
    }

    public static boolean containsOrDebugMatch(Collection<String> collection, String elem) {
        // On eng or userdebug builds, a stored "elem:dev" also matches elem, e.g. "x:dev" matches
        // "x".
        return collection.contains(elem) || (isDebugBuild() && collection.contains(elem + ":dev"));
    }

    private static boolean isDebugBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }
}
