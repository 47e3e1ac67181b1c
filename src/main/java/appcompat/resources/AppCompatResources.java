/*
 * Resolves color state lists with a per-context cache for releases before API 23, where it
 * inflates the XML itself, and passes drawable lookups to z_2. getColorStateList2 checks the cache
 * first and drops any entry whose stored configuration no longer matches the context's. It then
 * reads the resource value and, unless that value is a color literal, parses the XML into a
 * ColorStateList and stores it through addColorStateList. Every cache read and write holds
 * cacheLock, and a per-thread TypedValue is reused across lookups.
 */
package appcompat.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.util.Xml;

import androidx.appcompat.widget.z_2;

import app.payment.util.PaymentUtil;

import java.util.WeakHashMap;

import org.xmlpull.v1.XmlPullParserException;

public abstract class AppCompatResources {

   /**
    * Holds one reusable TypedValue per thread, created lazily on first use in getColorStateList2.
    */
   public static final ThreadLocal typedValueCache = new ThreadLocal();
   /**
    * Maps each Context to a SparseArray from resource id to ColorStateListEntry; weak keys let a
    * context's entries go once that Context is no longer strongly reachable.
    */
   public static final WeakHashMap colorStateListCache = new WeakHashMap(0);
   public static final Object cacheLock = new Object();

    public static void addColorStateList(Context context, int resId, ColorStateList list) {
        synchronized(cacheLock) {
            WeakHashMap colorStateListCache = AppCompatResources.colorStateListCache;
            SparseArray cacheForContext = (SparseArray) colorStateListCache.get(context);
            if (cacheForContext == null) {
                cacheForContext = new SparseArray();
                colorStateListCache.put(context, cacheForContext);
            }
            // The entry records the configuration current at insertion so later reads can reject
            // it after a configuration change; append replaces an existing value for the same id.
            cacheForContext.append(resId, new ColorStateListEntry(list,context.getResources().getConfiguration()));
        }
    }

    public static Drawable getDrawable(Context context, int resId) {
        return z_2.g().i(context, resId);
    }

    public static ColorStateList getColorStateList2(Context context, int resId) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }  else {
            ColorStateList csl = null;
            synchronized(cacheLock) {
                WeakHashMap colorStateListCache = AppCompatResources.colorStateListCache;
                SparseArray cacheForContext = (SparseArray) colorStateListCache.get(context);
                // An entry cached under a different configuration is removed and treated as a
                // miss, so the resource is inflated again below.
                if (cacheForContext != null && cacheForContext.size() > 0) {
                    ColorStateListEntry entry = (ColorStateListEntry) cacheForContext.get(resId);
                    if (entry != null) {
                        if (entry.configuration.equals(context.getResources().getConfiguration())) {
                            csl = entry.colorStateList;
                        } else {
                            cacheForContext.remove(resId);
                        }
                    }
                }
            }
            if (csl != null) {
                return csl;
            } else {
                ThreadLocal tv = AppCompatResources.typedValueCache;
                TypedValue value = (TypedValue)tv.get();
                if (value == null) {
                    value = new TypedValue();
                    tv.set(value);
                }

                // Passing true resolves references, so an id that points at another resource
                // reports the type of the final value.
                context.getResources().getValue(resId, value, true);
                // Only inflate when the value is not a color literal (TYPE_FIRST_COLOR_INT..TYPE_LAST_COLOR_INT)
                if (value.type < 28 || value.type > 31) {
                    Resources resources = context.getResources();
                    XmlResourceParser parser = resources.getXml(resId);

                    try {
                        Resources.Theme theme = context.getTheme();
                        AttributeSet attrs = Xml.asAttributeSet(parser);

                        int type;
                        // Skips tokens until the first START_TAG (2) or END_DOCUMENT (1); reaching
                        // the end without a tag means the resource holds no color list.
                        do {
                            type = parser.next();
                        } while(type != 2 && type != 1);

                        if (type != 2) {
                            throw new XmlPullParserException("No start tag found");
                        }

                        csl = PaymentUtil.createColorStateList(resources, parser, attrs, theme);
                    } catch (Exception e) {
                        // Any parse failure is logged and leaves csl null, so the code falls
                        // through to the framework lookup instead of caching a result.
                        android.util.Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
                    } finally {
                        parser.close();
                    }

                    // Only a successful inflation is cached; color literals and failures are never
                    // stored and are resolved by the framework on every call.
                    if (csl != null) {
                        addColorStateList(context, resId, csl);
                        return csl;
                    }
                }

                if (Build.VERSION.SDK_INT >= 23) {
                    return context.getColorStateList(resId);
                } else {
                    return context.getResources().getColorStateList(resId);
                }
            }
        }
    }
}
