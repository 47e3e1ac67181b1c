/*
 * Backs a PluginInterface proxy whose every method call throws IllegalStateException naming that
 * interface, with the stored load failure as its cause.
 */
package app.payment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import plugins.PluginInterface;

public final class FailingPluginHandler implements InvocationHandler {
    public final Class targetClass;
    public final Throwable cause;

    public FailingPluginHandler(Throwable cause) {
        this.targetClass = PluginInterface.class;
        this.cause = cause;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        throw new IllegalStateException("Could not initialize plugin: " + targetClass, cause);
    }
}
