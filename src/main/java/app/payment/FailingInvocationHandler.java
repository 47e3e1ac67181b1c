/*
 * Backs a proxy whose every method call throws IllegalStateException naming the target type, with
 * the stored load failure as its cause.
 */
package app.payment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public final class FailingInvocationHandler implements InvocationHandler {
    public final Class targetType;
    /**
     * Always null, since the only constructor sets it so; the message then reads "(alternate:
     * null)".
     */
    public final Class alternateType;
    public final Throwable cause;

    public FailingInvocationHandler(Throwable cause, Class targetType) {
        this.targetType = targetType;
        this.alternateType = null;
        this.cause = cause;
    }

    @Override
    public final Object invoke(Object proxy, Method method, Object[] args) {
        StringBuilder builder = new StringBuilder("Could not initialize plugin: ");
        builder.append(this.targetType);
        builder.append(" (alternate: ");
        builder.append(this.alternateType);
        builder.append(")");
        throw new IllegalStateException(builder.toString(), this.cause);
    }
}
