/*
 * Connects a menu item's click to a public method named at inflation time on a target object,
 * found by reflection. The method must take a single MenuItem. It is looked up in the constructor,
 * and a failed lookup throws an InflateException that keeps the cause. On a click, a boolean
 * result from the method is returned; any other return type counts as handled (true).
 */
package view.menu;

import android.view.InflateException;
import android.view.MenuItem;

import androidx.appcompat.app.StringHelpers;

import java.lang.reflect.Method;

public final class MenuItemClickHandler implements MenuItem.OnMenuItemClickListener
{
    public static final Class[] PARAMETER_TYPES;
    public final Method handler;
    public final Object target;


    public
    MenuItemClickHandler(Object target, String methodName)
    {
        super();

        this.target = target;
        Class c = target.getClass();

        try
        {
            // getMethod finds only public methods, inherited ones included, so a private handler
            // fails here.
            this.handler = c.getMethod(methodName, PARAMETER_TYPES);
            return;
        }
        catch (Exception e)
        {
            InflateException ex = new InflateException(StringHelpers.builderOf("Couldn't resolve menu item onClick handler ",
                                                               methodName, " in class ").append(c.getName()).toString());
            ex.initCause(e);
            throw ex;
        }
    }


    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        try
        {
            Method handler = this.handler;
            Object target = this.target;
            // Only the primitive boolean matches, so a method returning Boolean goes to the else
            // branch and the click returns true.
            if (handler.getReturnType() == boolean.class)
            {
                return (Boolean) handler.invoke(target, item);
            }
            else
            {
                handler.invoke(target, item);
                return true;
            }
        }
        catch (Exception e)
        {
            // Reflection failures, including exceptions thrown inside the handler, are rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }


    static
    {
        PARAMETER_TYPES = new Class[]{MenuItem.class};
    }
}
