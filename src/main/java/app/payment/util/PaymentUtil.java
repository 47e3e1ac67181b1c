/*
 * Static Android helpers that mostly stand alone. They cover resource parsing (color state lists,
 * font families, certificate arrays, vector path data), file and stream copying, drawable
 * compatibility shims, parcel flags, parent-activity lookup, and payment-side XML parsing, code
 * mapping and device checks. Path data flows from createNodesFromPathData through copyFloats and
 * newNode, and createPathFromPathData replays it onto a Path; parseFontFamily relies on skip and
 * loadBase64Array, and createColorStateList on obtainAttributes. Shared mutable state is held in
 * public static fields that cache the custom-tabs package and a reflective setLayoutDirection
 * handle, with no synchronization. The class is abstract and declares instance callbacks that a
 * subclass must implement, while every helper is static and needs no instance.
 */
package app.payment.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.Process;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;
import androidx.appcompat.app.StringHelpers;

import androidx.core.R;
import androidx.core.content.res.ComplexColorCompat;
import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.content.res.TypedArrayUtils;
import androidx.core.graphics.PathParser;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.TintAwareDrawable;
import androidx.core.provider.FontRequest;

import com.fennetec.sdk.pay.demo.FenneTecPay;
import com.sec.android.app.billing.iap.network.response.vo.CodeResponse;
import com.sec.android.app.billing.iap.network.response.vo.PaymentItem;
import com.sec.android.app.billing.iap.network.response.vo.TextResponse;
import com.sec.android.app.billing.unifiedpayment.activity.PaymentActivity;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import parse.ParseUtil;
import pay.PayResult;

/**
 * Abstract so that a subclass supplies the view and lifecycle callbacks at the end; all helpers
 * above them are static and callable without an instance.
 */
public abstract class PaymentUtil {
    public PaymentUtil() {
    }

    /**
     * Returns true only when an active network exists and reports CONNECTED; a missing
     * connectivity service or no active network yields false, and states such as CONNECTING count
     * as not connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
        }
    }
    @Nullable
    public static File createTempFontFile(@NonNull Context context) {
        File cacheDir = context.getCacheDir();

        if (cacheDir == null) {
            return null;
        }
        // The process and thread ids in the prefix keep callers on different threads or processes
        // from competing for the same names; the trailing counter gives 100 candidates,
        // .fontPID-TID-0 through .fontPID-TID-99.
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                // createNewFile creates the file atomically and returns false if the name exists,
                // so a taken name just moves on to the next counter; once all 100 fail, null is
                // returned.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // Failed, try again;
            }
        }
        return null;
    }

    @Nullable
    public static PathParser.PathDataNode[] deepCopyNodes(@Nullable PathParser.PathDataNode[] source) {
        if (source == null) {
            return null;
        }
        PathParser.PathDataNode[] copy = new PathParser.PathDataNode[source.length];
        for (int i = 0; i < source.length; i++) {
            // Each node is copied by handing a one-element array to the AndroidX deep copy and
            // taking its single result, so the output array has the same length and order as the
            // source.
            copy[i] = PathParser.deepCopyNodes(new PathParser.PathDataNode[]{source[i]})[0];
        }
        return copy;
    }
    public static final int NONE = 0;

    /**
     * Two node lists can be interpolated only if they match position by position: same count, same
     * command type at each index and the same number of parameters. Example: M(2) L(2) against
     * M(2) L(2) passes, but against M(2) C(6) it fails at index 1. Null on either side yields
     * false.
     */
    public static boolean canMorph(@Nullable PathParser.PathDataNode[] nodesFrom, @Nullable PathParser.PathDataNode[] nodesTo) {
        if (nodesFrom == null || nodesTo == null) {
            return false;
        }

        if (nodesFrom.length != nodesTo.length) {
            return false;
        }

        for (int i = 0; i < nodesFrom.length; i++) {
            if (nodesFrom[i].mType != nodesTo[i].mType
                    || nodesFrom[i].mParams.length != nodesTo[i].mParams.length) {
                return false;
            }
        }
        return true;
    }

    @NonNull
    public static ColorStateList createColorStateList(@NonNull Resources r, @NonNull XmlResourceParser parser,
                                                      @NonNull AttributeSet attrs, @Nullable Resources.Theme theme)
            throws IOException, XmlPullParserException {
        // Precondition: the parser is positioned on the root start tag; any name other than
        // selector is rejected before an item is read.
        final String name = parser.getName();
        if (!name.equals("selector")) {
            throw new XmlPullParserException(parser.getPositionDescription() +
                    ": invalid color state list tag " + name);
        }

        // Items are read only exactly one level below the selector; deeper tags and non-item tags
        // are passed over.
        final int innerDepth = parser.getDepth() + 1;
        int[][] stateSpecs = new int[20][];
        int[] colors = new int[20];
        int listSize = 0;
        int type;
        int depth;
        // The loop ends at the end of the document or at the first END_TAG shallower than
        // innerDepth, which is the selector's own closing tag, so anything after the selector is
        // left unread.
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && ((depth = parser.getDepth()) >= innerDepth || type != XmlPullParser.END_TAG)) {
            if (type != XmlPullParser.START_TAG || depth > innerDepth
                    || !parser.getName().equals("item")) {
                continue;
            }

            // Attributes are resolved through the theme when one is given, so item colors may
            // reference theme attributes; the TypedArray is recycled as soon as color and alpha
            // are read.
            final TypedArray a = obtainAttributes(r, theme, attrs, R.styleable.ColorStateListItem);
            // Index 0 supplies the base color, with magenta when absent; the alpha multiplier
            // comes from index 1, else index 2, else stays 1.0.
            final int baseColor = a.getColor(0, Color.MAGENTA);

            // Extract the alpha value as a float (0.0-1.0)
            float alphaMod = 1.0f;
            if (a.hasValue(1)) {
                alphaMod = a.getFloat(1, alphaMod);
            } else if (a.hasValue(2)) {
                alphaMod = a.getFloat(2, alphaMod);
            }
            a.recycle();

            // Every attribute other than the color and the two alpha attributes is treated as a
            // state: true is stored as the positive state id and false as its negation, so
            // state_pressed=false matches only when not pressed. trimStateSet then cuts the array
            // to the idx entries actually filled.
            final int numAttrs = attrs.getAttributeCount();
            int idx = 0;
            int[] stateSpec = new int[numAttrs];
            for (int i = 0; i < numAttrs; i++) {
                final int stateResId = attrs.getAttributeNameResource(i);
                if (stateResId != android.R.attr.color
                        && stateResId != android.R.attr.alpha
                        && stateResId != R.attr.alpha) {
                    stateSpec[idx++] = attrs.getAttributeBooleanValue(i, false)
                            ? stateResId : -stateResId;
                }
            }
            stateSpec = StateSet.trimStateSet(stateSpec, idx);

            // The alpha channel is scaled while the RGB bits are kept. Example: base 0x80FF0000
            // with alphaMod 0.5 gives round(128 * 0.5) = 64, so the stored color is 0x40FF0000.
            final int color = Math.round(Color.alpha(baseColor) * alphaMod) << 24 | (baseColor & 0xFFFFFF);

            // Grow the arrays to 8 entries first, then by doubling
            if (listSize + 1 > colors.length) {
                // Both arrays start with 20 slots, so growth first happens on the 21st item, when
                // listSize is 20 and the new arrays get 40 slots; existing entries are copied
                // over.
                int[] grownColors = new int[listSize <= 4 ? 8 : listSize * 2];
                System.arraycopy(colors, 0, grownColors, 0, listSize);
                colors = grownColors;
            }
            colors[listSize] = color;
            if (listSize + 1 > stateSpecs.length) {
                int[][] grownStateSpecs = new int[listSize <= 4 ? 8 : listSize * 2][];
                System.arraycopy(stateSpecs, 0, grownStateSpecs, 0, listSize);
                stateSpecs = grownStateSpecs;
            }
            stateSpecs[listSize] = stateSpec;
            listSize++;
        }

        // The working arrays are trimmed to listSize so the ColorStateList sees exactly one spec
        // per color, in document order; a selector with no items yields a list with no entries.
        int[] colorArr = new int[listSize];
        int[][] stateSpecArr = new int[listSize][];
        System.arraycopy(colors, 0, colorArr, 0, listSize);
        System.arraycopy(stateSpecs, 0, stateSpecArr, 0, listSize);
        return new ColorStateList(stateSpecArr, colorArr);
    }

    /**
     * Returns a new array of newLength, copying as many leading values as fit and leaving the rest
     * 0. Example: [1, 2, 3] to length 2 gives [1, 2]; to length 5 it gives [1, 2, 3, 0, 0]. A
     * negative length throws IllegalArgumentException.
     */
    public static float[] copyFloats(@NonNull float[] original, int newLength) {
        if (newLength < 0) {
            throw new IllegalArgumentException();
        }
        if (original.length < 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        float[] copy = new float[newLength];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
        return copy;
    }

    public static boolean copyRawResourceToFile(@NonNull File outFile, @NonNull Resources res,
                                                @RawRes int id) {

        // The raw resource stream is opened here and closed in finally, whether the copy succeeds,
        // fails or throws.
        InputStream is = null;
        try {
            is = res.openRawResource(id);
            return copyStreamToFile(outFile, is);
        } finally {
            closeQuietly(is);
        }
    }

    /**
     * Null is accepted and an IOException from close is ignored; other exception types still
     * propagate.
     */
    public static void closeQuietly(@Nullable Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * An IOException from close is wrapped and then caught by the outer handler, so the net effect
     * is that a failed close is swallowed, as in closeQuietly.
     */
    public static void closeStream(InputStream stream) {
        if (stream != null) {
            try {
                try {
                    stream.close();
                } catch (IOException e) {
                    throw new RuntimeException("Problems closing stream: " + stream, e);
                }
            } catch (RuntimeException e) {
                // close failures are ignored
            }
        }
    }

    public static boolean copyStreamToFile(@NonNull File outFile, @NonNull InputStream is) {
        // Disk writes are permitted under StrictMode only for the duration of the copy; the
        // previous policy is restored in finally even when the copy fails.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream os = null;
        try {
            // The file is truncated, not appended to. The input stream is read to its end but not
            // closed, so closing it is the caller's job.
            os = new FileOutputStream(outFile, false);
            byte[] buffer = new byte[1024];
            int readLen;
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                    + e.getMessage());
            return false;
        } finally {
            closeQuietly(os);
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    @Nullable
    public static MappedByteBuffer mapFile(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // Both the descriptor and the input stream are closed by try-with-resources before
        // returning; a FileChannel mapping stays valid after its channel is closed, so the
        // returned buffer is still readable. A null descriptor or any IOException yields null.
        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = stream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Nullable
    public static PathParser.PathDataNode[] createNodesFromPathData(@Nullable String pathData) {
        if (pathData == null) {
            return null;
        }
        // start marks the beginning of the current command and end scans ahead for the next
        // command letter; each chunk from one letter up to the next becomes one node.
        int start = 0;
        int end = 1;

        ArrayList<PathParser.PathDataNode> list = new ArrayList<>();
        while (end < pathData.length()) {
            // Move to the start of the next command.
            // Note that 'e' or 'E' are not valid path commands, but could be used for floating point numbers' scientific notation.
            // Therefore, when searching for next command, we should ignore 'e' and 'E'.
            while (end < pathData.length()) {
                char c = pathData.charAt(end);
                // Each product is zero or negative only when c lies inclusively between A and Z or
                // between a and z, so this tests for an ASCII letter.
                if (((c - 'A') * (c - 'Z') <= 0 || (c - 'a') * (c - 'z') <= 0) && c != 'e' && c != 'E') {
                    break;
                }
                end++;
            }
            String s = pathData.substring(start, end).trim();
            if (s.length() > 0) {
                float[] val;
                // Close-path commands carry no parameters, so their chunk gets an empty array.
                if (s.charAt(0) == 'z' || s.charAt(0) == 'Z') {
                    val = new float[0];
                } else {
                    // Parse the floats that follow the command letter
                    try {
                        // Every number takes at least one character, so the chunk's length bounds
                        // how many values it can hold; copyFloats trims the array to count
                        // afterwards.
                        float[] results = new float[s.length()];
                        int count = 0;
                        int startPosition = 1;
                        int totalLength = s.length();
                        // Numbers are cut out of s one at a time, starting after the command
                        // letter. Example: for L3-4 the first scan stops at the minus and parses
                        // 3; because endWithNegOrDot is set, the next scan starts on the minus
                        // itself and gives -4. For M1,2 the comma is stepped over by starting one
                        // past it.
                        while (startPosition < totalLength) {
                            int currentIndex = startPosition;
                            boolean isExponential = false;
                            boolean secondDot = false;
                            boolean foundSeparator = false;
                            boolean endWithNegOrDot = false;
                            for (; currentIndex < s.length(); currentIndex++) {
                                boolean isPrevExponential = isExponential;
                                isExponential = false;
                                char currentChar = s.charAt(currentIndex);
                                switch (currentChar) {
                                    case ' ':
                                    case ',':
                                        foundSeparator = true;
                                        break;
                                    case '-':
                                        // a '-' right after an exponent belongs to the number
                                        if (currentIndex != startPosition && !isPrevExponential) {
                                            foundSeparator = true;
                                            endWithNegOrDot = true;
                                        }
                                        break;
                                    // A dot ends the current number only if the number already has
                                    // one. Example: 0.5.5 gives 0.5 and then .5.
                                    case '.':
                                        if (!secondDot) {
                                            secondDot = true;
                                        } else {
                                            // a second dot starts the next number
                                            foundSeparator = true;
                                            endWithNegOrDot = true;
                                        }
                                        break;
                                    case 'e':
                                    case 'E':
                                        // isExponential lasts for one character only, so only a
                                        // minus directly after e or E stays inside the number, as
                                        // in 1e-5.
                                        isExponential = true;
                                        break;
                                    default:
                                        break;
                                }
                                if (foundSeparator) {
                                    break;
                                }
                            }
                            // Two separators in a row leave an empty span, which is skipped rather
                            // than parsed.
                            if (startPosition < currentIndex) {
                                results[count++] = Float.parseFloat(s.substring(startPosition, currentIndex));
                            }
                            startPosition = endWithNegOrDot ? currentIndex : currentIndex + 1;
                        }
                        val = copyFloats(results, count);
                    } catch (NumberFormatException e) {
                        throw new RuntimeException(StringHelpers.concat("error in parsing \"", s, "\""), e);
                    }
                }
                list.add(newNode(s.charAt(0), val));
            }

            // end now points at the letter that began the next chunk; moving end past it lets the
            // inner scan look for the letter after that one.
            start = end;
            end++;
        }
        // A command letter in the last position is never reached by the main loop, because end
        // starts one past it. Example: for M1,2z the loop ends with start on z and end one beyond
        // it, so z is added here with no parameters.
        if ((end - start) == 1 && start < pathData.length()) {
            list.add(newNode(pathData.charAt(start), new float[0]));
        }
        return list.toArray(new PathParser.PathDataNode[list.size()]);
    }

    // A node of the given command and parameters (the node's constructor is internal to AndroidX).
    private static PathParser.PathDataNode newNode(char type, float[] params) {
        // Parsing a one-letter string yields a node whose type is that letter; its parameter array
        // is then replaced with the values parsed by the caller.
        PathParser.PathDataNode node = PathParser.createNodesFromPathData(String.valueOf(type))[0];
        node.mParams = params;
        return node;
    }

    @Nullable
    public static Path createPathFromPathData(@Nullable  String pathData) {
        // Null input yields null; otherwise the nodes are replayed onto a fresh Path, and any
        // runtime error while doing so is rethrown with the path data in the message.
        Path path = new Path();
        PathParser.PathDataNode[] nodes = createNodesFromPathData(pathData);
        if (nodes != null) {
            try {
                PathParser.PathDataNode.nodesToPath(nodes, path);
            } catch (RuntimeException e) {
                throw new RuntimeException(StringHelpers.plus("Error in parsing ", pathData), e);
            }
            return path;
        }
        return null;
    }

    @NonNull
    public static TypedArray obtainAttributes(@NonNull Resources res, @Nullable Resources.Theme theme, @NonNull AttributeSet set, @NonNull int[] attrs) {
        // Without a theme, attributes are resolved only against the resources; with one, theme
        // attribute references can also be resolved, using no default style attribute or resource.
        if (theme == null) {
            return res.obtainAttributes(set, attrs);
        }
        return theme.obtainStyledAttributes(set, attrs, 0, 0);
    }

    public static FontResourcesParserCompat.FamilyResourceEntry parseFontFamily(
            XmlResourceParser parser, Resources resources) throws XmlPullParserException, IOException {
        int type;
        // Leading events such as the XML declaration or whitespace are skipped up to the root
        // start tag; a document with no start tag fails with No start tag found.
        while ((type = parser.next()) != XmlPullParser.START_TAG && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        // require throws unless the root tag is font-family, so the branch below is taken for
        // every document that gets past it.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        if (parser.getName().equals("font-family")) {
            final TypedArray array = resources.obtainAttributes(
                    Xml.asAttributeSet(parser), R.styleable.FontFamily);
            // Indices 0, 4 and 5 give three strings; when all three are present the family is
            // described by a provider request rather than by font files. Fetch strategy defaults
            // to 1 and timeout to 500 when absent.
            String authority = array.getString(0);
            String providerPackage = array.getString(4);
            String query = array.getString(5);
            int certsId = array.getResourceId(1, 0);
            int fetchStrategy = array.getInteger(2, 1);
            int fetchTimeoutMs = array.getInteger(3, 500);
            array.recycle();
            if (authority != null && providerPackage != null && query != null) {
                // Complete parsing the start tag, then ignore the content (if any.)
                while (parser.next() != XmlPullParser.END_TAG) {
                    skip(parser);
                }
                List<List<byte[]>> certs = loadBase64Array(resources, certsId);
                return new FontResourcesParserCompat.ProviderResourceEntry(
                        new FontRequest(authority, providerPackage, query, certs),
                        fetchStrategy, fetchTimeoutMs);
            }
            // Otherwise each font child becomes one file entry, and any other tag is skipped
            // whole.
            List<FontResourcesParserCompat.FontFileResourceEntry> fonts = new ArrayList<>();
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) continue;
                final String tag = parser.getName();
                if (tag.equals("font")) {
                    final TypedArray fontAttributes = resources.obtainAttributes(
                            Xml.asAttributeSet(parser), R.styleable.FontFamilyFont);
                    // Each value falls back to a second attribute index when the first is absent
                    final int weightAttr = fontAttributes.hasValue(8) ? 8 : 1;
                    // Weight defaults to 400 when neither index is set; italic is true only when
                    // the style value equals 1.
                    int weight = fontAttributes.getInt(weightAttr, 400);
                    final int styleAttr = fontAttributes.hasValue(6) ? 6 : 2;
                    boolean isItalic = 1 == fontAttributes.getInt(styleAttr, 0);
                    final int ttcIndexAttr = fontAttributes.hasValue(9) ? 9 : 3;
                    final int varSettingsAttr = fontAttributes.hasValue(7) ? 7 : 4;
                    String variationSettings = fontAttributes.getString(varSettingsAttr);
                    int ttcIndex = fontAttributes.getInt(ttcIndexAttr, 0);
                    // The same attribute index is read both as a resource id and as a string, so
                    // each entry carries both the reference and its file name.
                    final int resourceAttr = fontAttributes.hasValue(5) ? 5 : 0;
                    int resourceId = fontAttributes.getResourceId(resourceAttr, 0);
                    String filename = fontAttributes.getString(resourceAttr);
                    fontAttributes.recycle();
                    // Complete parsing the start tag, then ignore the content (if any.)
                    while (parser.next() != XmlPullParser.END_TAG) {
                        skip(parser);
                    }
                    fonts.add(new FontResourcesParserCompat.FontFileResourceEntry(filename, weight, isItalic, variationSettings, ttcIndex, resourceId));
                } else {
                    skip(parser);
                }
            }
            // A family with no font children yields null rather than an empty entry.
            if (fonts.isEmpty()) return null;
            return new FontResourcesParserCompat.FontFamilyFilesResourceEntry(fonts.toArray(new FontResourcesParserCompat.FontFileResourceEntry[fonts.size()]));
        }
        skip(parser);
        return null;
    }

    @NonNull
    public static List<List<byte[]>> loadBase64Array(@NonNull Resources resources, int certsId) {
        // A zero id or an empty typed array returns Collections.emptyList(), which cannot be added
        // to; a fresh mutable list is built only when at least one entry exists.
        List<List<byte[]>> result = Collections.emptyList();
        if (certsId != 0) {
            TypedArray ta = resources.obtainTypedArray(certsId);
            try {
                if (ta.length() > 0) {
                    result = new ArrayList<>();
                    int typeId;
                    // The type of the first element decides how the whole array is read; before
                    // API 21 it is read by copying the value into a TypedValue.
                    if (Build.VERSION.SDK_INT >= 21) {
                        typeId = ta.getType(0);
                    } else {
                        TypedValue value = new TypedValue();
                        ta.getValue(0, value);
                        typeId = value.type;
                    }
                    // type 1: an array of references to string arrays
                    if (typeId == 1) {
                        for (int i = 0; i < ta.length(); i++) {
                            int certId = ta.getResourceId(i, 0);
                            if (certId != 0) {
                                String[] array = resources.getStringArray(certId);
                                List<byte[]> certList = new ArrayList<>();
                                for (String str : array) {
                                    // Each string is Base64-decoded with default flags, so one
                                    // inner list holds the decoded bytes of one string array.
                                    // Example: an array that references two string arrays yields
                                    // two inner lists.
                                    certList.add(Base64.decode(str, Base64.DEFAULT));
                                }
                                result.add(certList);
                            }
                        }
                    } else {
                        // When the first element is not a reference, certsId itself is read as a
                        // single string array and becomes the only inner list.
                        String[] array = resources.getStringArray(certsId);
                        List<byte[]> certList = new ArrayList<>();
                        for (String str : array) {
                            certList.add(Base64.decode(str, Base64.DEFAULT));
                        }
                        result.add(certList);
                    }
                }
            } finally {
                // The typed array is recycled in finally even if decoding throws.
                ta.recycle();
            }
        }
        return result;
    }

    public static TextResponse parseStubDownload(String xml) {
        // Null or empty input is logged and yields null, the same result as a parse failure.
        if (TextUtils.isEmpty(xml)) {
            Log.e("b", "ParserStubDownload Parsing Error Null!");
            return null;
        }
        TextResponse result = new TextResponse();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            // tag holds the name of the most recently opened element and is set to null at each
            // end tag, so text between elements, such as indentation, is not assigned to any
            // field.
            String tag = "";
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                    eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (eventType == XmlPullParser.TEXT && tag != null) {
                    String text = parser.getText().trim();
                    // Tag names match ignoring case; unknown tags are ignored, and a repeated tag
                    // overwrites the earlier value.
                    if (tag.equalsIgnoreCase("appId")) {
                        result.name = text;
                    } else if (tag.equalsIgnoreCase("downloadURI")) {
                        result.value = text;
                    } else if (tag.equalsIgnoreCase("versionCode")) {
                        // Element values land in TextResponse fields as mapped here, for example
                        // versionCode into statusCode and contentSize into timestamp;
                        // Long.parseLong throws on non-numeric text.
                        result.statusCode = ParseUtil.toInt(text);
                    } else if (tag.equalsIgnoreCase("contentSize")) {
                        result.timestamp = Long.parseLong(text);
                    } else if (tag.equalsIgnoreCase("signature")) {
                        result.message = text;
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("b", "Exception XML : \n" + ParseUtil.formatForLog(xml));
            return null;
        }
    }

    public static CodeResponse parseStubUpdateCheck(String xml) {
        if (TextUtils.isEmpty(xml)) {
            Log.e("b", "ParserStubUpdateCheck Parsing Error Null!");
            return null;
        }
        CodeResponse result = new CodeResponse();
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xml));
            // Same event walk as parseStubDownload, with resultCode and resultMsg stored as name
            // and value, and extraValue parsed into code.
            String tag = "";
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                    eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (eventType == XmlPullParser.END_TAG) {
                    tag = null;
                } else if (eventType == XmlPullParser.TEXT && tag != null) {
                    String text = parser.getText().trim();
                    if (tag.equalsIgnoreCase("resultCode")) {
                        result.name = text;
                    } else if (tag.equalsIgnoreCase("resultMsg")) {
                        result.value = text;
                    } else if (tag.equalsIgnoreCase("versionCode")) {
                        result.statusCode = ParseUtil.toInt(text);
                    } else if (tag.equalsIgnoreCase("contentSize")) {
                        result.timestamp = Long.parseLong(text);
                    } else if (tag.equalsIgnoreCase("extraValue")) {
                        result.code = ParseUtil.toInt(text);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("b", "Exception XML : \n" + ParseUtil.formatForLog(xml));
            return null;
        }
    }

    public static void fillPaymentDetails(Node node, PaymentItem details) {
        // A null node leaves details untouched.
        if (node == null) {
            return;
        }
        NodeList childNodes = node.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            // Only children with attributes are considered: the first attribute's value names the
            // field, and the child's text content is its value. Text nodes have no attributes and
            // are passed over.
            NamedNodeMap attributes = child.getAttributes();
            if (attributes != null && attributes.getLength() > 0) {
                String name = attributes.item(0).getNodeValue().trim();
                String value = child.getTextContent().trim();
                if ("paymentID".equals(name)) {
                    // Empty values are skipped so a field already set on details is not cleared;
                    // unrecognized names are ignored.
                    if (!TextUtils.isEmpty(value)) {
                        details.paymentId = value;
                    }
                } else if ("purchaseDate".equals(name)) {
                    if (!TextUtils.isEmpty(value)) {
                        details.purchaseDate = ParseUtil.toDate(value);
                    }
                } else if ("orderID".equals(name)) {
                    if (!TextUtils.isEmpty(value)) {
                        details.orderId = value;
                    }
                } else if ("successYn".equals(name)) {
                    if (!TextUtils.isEmpty(value)) {
                        details.successYn = value;
                    }
                } else if ("paymentStatusCD".equals(name)) {
                    if (!TextUtils.isEmpty(value)) {
                        details.paymentStatusCd = value;
                    }
                } else if ("purchaseID".equals(name)) {
                    if (!TextUtils.isEmpty(value)) {
                        details.purchaseId = value;
                    }
                } else if ("subscriptionEndDate".equals(name) && !TextUtils.isEmpty(value)) {
                    details.subscriptionEndDate = ParseUtil.toDate(value);
                }
            }
        }
    }

    public static void openMarket(PaymentActivity activity,String pkgName) {
        try {
            // The market scheme is tried first; if no activity handles it, the same package id is
            // opened as a web page, and if that also has no handler the ActivityNotFoundException
            // propagates.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + pkgName)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + pkgName)));
        }
    }

    public static boolean hasAttribute(@NonNull XmlPullParser parser, @NonNull String name) {
        // Checks presence only, in the Android resource namespace; an attribute present with an
        // empty value still counts.
        return parser.getAttributeValue("http://schemas.android.com/apk/res/android", name) != null;
    }
    public static void logError(String data) {
        Log.e("b", data);
    }

    public static void logInfo(String data) {
        Log.i("b", data);
    }

    public static boolean isNightMode(Context context) {
        try {
            Configuration configuration = context.getResources().getConfiguration();
            // Masking uiMode isolates the night bits, so only an explicit night-yes setting
            // returns true; an undefined or no-night mode returns false, as does any exception.
            int configMode = configuration.uiMode  & Configuration.UI_MODE_NIGHT_MASK;
            return configMode == Configuration.UI_MODE_NIGHT_YES;
        } catch (Exception error) {
            error.printStackTrace();
        }
        return false;
    }
    public static Object readParcelableValue(Parcel in, Parcelable.Creator creator) {
        // Reads the presence flag that writeBundle writes: 0 means null was written and nothing
        // follows, and any other value means the object's data follows and is built by the given
        // creator.
        int val = in.readInt();
        return val != 0 ? creator.createFromParcel(in) : null;
    }
    public static boolean isCountrySupported(Context context, String countryCode, String phoneNumber) {
        // A browser that supports custom tabs is required first; without one the result is false
        // whatever the country.
        String packageName = PaymentUtil.getCustomTabsPackage(context);
        if (packageName == null) {
            Log.e("CustomTabsHelper", "[UPC_isSupportCustomTab] packageName is null ");
            return false;
        } else {
            // A non-empty phone number returns false before the country is checked.
            if (!TextUtils.isEmpty(phoneNumber)) {
                return false;
            }
            // The country must match one of these codes ignoring case; both the two-letter US and
            // the three-letter USA are listed, so us and usa give true and any unlisted code gives
            // false.
            String[] countries = {"USA", "US", "BRA", "PHL", "JPN", "IDN", "AUS", "MEX", "IND", "CAN", "BEL", "BGR", "HRV", "CYP", "CZE", "DNK", "EST", "FIN", "FRA", "DEU", "GRC", "HUN", "ISL", "IRL", "ITA", "LVA", "LTU", "LUX", "MLT", "NLD", "NOR", "POL", "PRT", "ROU", "SVK", "SVN", "ESP", "SWE", "GBR"};
            for (String eachCountry : countries) {
                if (eachCountry.equalsIgnoreCase(countryCode)) {
                    return true;
                }
            }
            return false;
        }
    }

    public static Method sSetOpticalBoundsInsetsMethod;
    public static boolean sSetOpticalBoundsInsetsMethodFetched;
    /**
     * Cache filled by getCustomTabsPackage; while it is null nothing is cached, so the package
     * lookup runs again on the next call.
     */
    public static String customTabsPackage;
    public static boolean supportChecked;
    /**
     * Reflective handle and its looked-up flag for setLayoutDirectionCompat below API 23; once the
     * flag is set the lookup is not repeated, and the handle is cleared if invoking it fails.
     */
    public static Method setLayoutDirectionMethod;
    public static boolean setLayoutDirectionChecked;

    public static boolean isSamsungPayAvailable(Activity activity) {
        String brand = Build.BRAND;
        String manufacturer = Build.MANUFACTURER;
        // The device passes this check when either the brand or the manufacturer equals the
        // expected vendor name, ignoring case.
        if ("Samsung".compareToIgnoreCase(brand) != 0 && "Samsung".compareToIgnoreCase(manufacturer) != 0) {
            Log.e("paysdk_checksamsungpay", "Payment failure----This is not SAMSUNG device");
            return false;
        }
        try {
            // Each check returns false with its own log message at the first failure, so the order
            // decides which reason is logged: package present, signature comparison, service
            // component, second package, then NFC.
            activity.getPackageManager().getPackageInfo("com.samsung.android.spay", 1);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("paysdk_checksamsungpay", "Payment failure----There is no SAMSUNGPAY package");
            return false;
        }
        // Only a result of 0 from comparing the signatures of the android platform package and the
        // package checked above lets the checks continue; any other result is logged as an
        // integrity failure.
        int integrityCheck = activity.getPackageManager().checkSignatures("android", "com.samsung.android.spay");
        if (integrityCheck == 0) {
            try {
                ComponentName componentName = new ComponentName("com.samsung.android.spay", "com.samsung.android.spay.sdk.v2.service.SPaySDKV2Service");
                activity.getPackageManager().getServiceInfo(componentName, 4);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("paysdk_checksamsungpay", "Payment failure----Spay SDK Service doesn't exist");
                return false;
            }
            try {
                activity.getPackageManager().getPackageInfo("com.skms.android.agent", 4);
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("paysdk_checksamsungpay", "Payment failure----No eSE Model");
                return false;
            }
            // The NFC hardware feature is the last requirement; passing it returns true.
            if (!activity.getPackageManager().hasSystemFeature("android.hardware.nfc")) {
                Log.e("paysdk_checksamsungpay", "Payment failure----No nfc");
                return false;
            }
            return true;
        }
        Log.e("paysdk_checksamsungpay", "Payment failure----Integrity check failed");
        return false;
    }

    public static void setTintModeCompat(Drawable drawable, PorterDuff.Mode tintMode) {
        // From API 21 the platform method is used; below that only TintAwareDrawable instances
        // take the mode, and any other drawable is left unchanged without error. setTintCompat and
        // setTintListCompat follow the same rule.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setTintMode(tintMode);
        } else if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTintMode(tintMode);
        }
    }

    public static void setTintCompat(Drawable drawable, int i) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setTint(i);
        } else if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTint(i);
        }
    }

    public static void setTintListCompat(Drawable drawable, ColorStateList colorStateList) {
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setTintList(colorStateList);
        } else if (drawable instanceof TintAwareDrawable) {
            ((TintAwareDrawable) drawable).setTintList(colorStateList);
        }
    }

    public static void setHotspotCompat(@NonNull Drawable drawable, float x, float y) {
        // Hotspots are set only from API 21; on older versions the call does nothing.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setHotspot(x, y);
        }
    }

    public static void setHotspotBoundsCompat(@NonNull Drawable drawable, int left, int top, int right, int bottom) {
        // Same API 21 gate as setHotspotCompat; below it the bounds are ignored.
        if (Build.VERSION.SDK_INT >= 21) {
            drawable.setHotspotBounds(left, top, right, bottom);
        }
    }

    public static void setLayoutDirectionCompat(@NonNull Drawable drawable, int layoutDirection) {
        // API 23 and later call the public method directly and skip the reflective path.
        if (Build.VERSION.SDK_INT >= 23) {
            drawable.setLayoutDirection(layoutDirection);
            return;
        }
        // The lookup runs at most once: the flag is set even when the method is not found, so a
        // missing method is not searched for again.
        if (!setLayoutDirectionChecked) {
            try {
                setLayoutDirectionMethod = Drawable.class.getDeclaredMethod("setLayoutDirection", new Class[]{Integer.TYPE});
                setLayoutDirectionMethod.setAccessible(true);
            } catch (NoSuchMethodException e) {
                Log.i("DrawableCompat", "Failed to retrieve setLayoutDirection(int) method", e);
            }
            setLayoutDirectionChecked = true;
        }
        if (setLayoutDirectionMethod != null) {
            try {
                // If invocation fails the handle is dropped, so later calls do nothing instead of
                // failing again.
                setLayoutDirectionMethod.invoke(drawable, new Object[]{Integer.valueOf(layoutDirection)});
            } catch (Exception e2) {
                Log.i("DrawableCompat", "Failed to invoke setLayoutDirection(int) via reflection", e2);
                setLayoutDirectionMethod = null;
            }
        }
    }

    public static Drawable wrapDrawable(Drawable drawable) {
        // From API 23 the drawable is returned as is; below that, drawables that do not implement
        // TintAwareDrawable are passed through DrawableCompat.wrap and the others are returned
        // unchanged.
        if (Build.VERSION.SDK_INT >= 23) {
            return drawable;
        }
        if (Build.VERSION.SDK_INT >= 21) {
            return !(drawable instanceof TintAwareDrawable) ? DrawableCompat.wrap(drawable) : drawable;
        } else {
            return !(drawable instanceof TintAwareDrawable) ? DrawableCompat.wrap(drawable) : drawable;
        }
    }

    public static String getLanguageCode(Context context) {
        String language;
        try {
            // Any failure reading the locale falls back to en.
            language = context.getResources().getConfiguration().locale.getLanguage().trim();
        } catch (Exception e) {
            e.printStackTrace();
            language = "en";
        }
        return language;
    }

    public static void writeBundle(Parcel out, Bundle bundle) {
        // A flag of 1 precedes a non-null bundle and a lone 0 stands for null; readParcelable and
        // readParcelableValue read this same layout.
        if (bundle != null) {
            out.writeInt(1);
            bundle.writeToParcel(out, 1);
            return;
        }
        out.writeInt(0);
    }

    public static Object readParcelable(Parcel in, Parcelable.Creator creator) {
        return in.readInt() != 0 ? creator.createFromParcel(in) : null;
    }

    public static PayResult mapServerCode(int code) {
        // Each known server code yields a new PayResult with an SDK error constant and a fixed
        // message; 6001 and 6002 share the same failure constant and differ only in message.
        PayResult result = new PayResult();
        switch (code) {
            case 1001://签名无效
                result.code = FenneTecPay.PAY_ERR_KEY;
                result.message = "签名无效";
                return result;
            case 1002://请求参数异常
                result.code = FenneTecPay.PAY_ERR_PARAMETER;
                result.message = "请求参数异常";
                return result;
            case 1003://该订单已支付完成，不能重复支付
                result.code = FenneTecPay.PAY_ERR_REPEATED_PAYMENT;
                result.message = "该订单已支付完成，不能重复支付";
                return result;
            case 1004://该订单正在处理中，不能重复提交
                result.code = FenneTecPay.PAY_ERR_REPEATED_SUBMISSION;
                result.message = "该订单正在处理中，不能重复提交";
                return result;
            case 3001:
                result.code = FenneTecPay.PAY_ERR_NO_PAYMENT;
                result.message = "There is no corresponding payment";
                return result;
            case 6001://订单不存在
                result.code = FenneTecPay.PAY_ERR_FAILURE;
                result.message = "订单不存在";
                return result;
            case 6002://订单未支付
                result.code = FenneTecPay.PAY_ERR_FAILURE;
                result.message = "订单未支付";
                return result;
            case 6003://订单确认中
                result.code = FenneTecPay.PAY_ERR_HANDLING;
                result.message = "订单确认中";
                return result;
            default:
                // Any other code is logged and reported as a generic server error, so callers
                // always get a non-null result.
                Log.e("paysdk", "ServerCodeChecker default Code:" + code);
                result.code = FenneTecPay.PAY_ERR_SERVER;
                result.message = "服务器错误";
                return result;
        }
    }

    @Nullable
    public static String getNamedString(TypedArray res, XmlResourceParser parser, String name, int attr) {
        // Returns null when the attribute is absent in the Android namespace, even if the typed
        // array would supply a value at attr.
        return !hasAttribute(parser, name) ? null : res.getString(attr);
    }

    public static ComplexColorCompat getNamedComplexColor(TypedArray res,
            XmlPullParser parser, Resources.Theme theme, String name, int attr) {
        if (hasAttribute(parser, name)) {
            TypedValue value = new TypedValue();
            res.getValue(attr, value);
            // plain color ints (TYPE_FIRST_COLOR_INT..TYPE_LAST_COLOR_INT)
            if (value.type >= 28 && value.type <= 31) {
                return TypedArrayUtils.getNamedComplexColor(res, parser, theme, name, attr, 0);
            }
            // Otherwise the value is treated as a resource reference and inflated as a complex
            // color, such as a gradient or color state list, resolved against the theme.
            Resources resources = res.getResources();
            int resourceId = res.getResourceId(attr, 0);
            ComplexColorCompat complexColor;
            try {
                complexColor = ComplexColorCompat.inflate(resources, resourceId, theme);
            } catch (Exception e) {
                // An inflation failure is logged and treated as no result, falling through to the
                // AndroidX lookup with default 0, which is also what an absent attribute gets.
                Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e);
                complexColor = null;
            }
            if (complexColor != null) {
                return complexColor;
            }
        }
        return TypedArrayUtils.getNamedComplexColor(res, parser, theme, name, attr, 0);
    }

    public static void skip(XmlResourceParser parser) throws XmlPullParserException, IOException {
        // Precondition: a start tag has just been read. depth counts open elements, and the loop
        // consumes events up to the matching end tag. Example: at <a> with content <b/> and text,
        // next gives START b (2), END b (1), TEXT (1), END a (0), and stops just after </a>.
        int depth = 1;
        while (depth > 0) {
            int type = parser.next();
            if (type == XmlPullParser.END_TAG) {
                depth--;
            } else if (type == XmlPullParser.START_TAG) {
                depth++;
            }
        }
    }

    public static int getHostRegion(String paymentUrl) {
        try {
            URL url = new URL(paymentUrl);
            String host = url.getHost();
            // Hosts are matched by suffix, so subdomains count: a host ending in the first suffix
            // gives 1, the second gives 2, and any other host gives 0.
            if (host.endsWith("airpay.in.th")) {
                return 1;
            }
            if (host.endsWith("toppay.vn")) {
                return 2;
            }
            return 0;
        } catch (MalformedURLException mue) {
            // On a malformed URL the stack trace is searched for the first frame whose method name
            // equals the string compared below; the frame after it is logged as the position, and
            // if none matches the full trace is logged. Either way the result is 0.
            int index = -1;
            StackTraceElement[] exceptionStackTraceElements = mue.getStackTrace();
            int i = 0;
            for (i = 0; i < exceptionStackTraceElements.length; i++) {
                if (exceptionStackTraceElements[i].getMethodName().compareTo("e") == 0) {
                    index = i + 1;
                    break;
                }
            }
            if (index >= 0) {
                String logPositionClass = exceptionStackTraceElements[index].getClassName();
                Log.e("com.ixtefen.airpay.sdk[1.0.2] position", "at " + logPositionClass + "." + exceptionStackTraceElements[index].getMethodName() + "(" + logPositionClass.substring(logPositionClass.lastIndexOf(".") + 1) + ".java:" + String.valueOf(exceptionStackTraceElements[index].getLineNumber()) + ")");
            } else {
                StringWriter errorWriter = new StringWriter();
                mue.printStackTrace(new PrintWriter(errorWriter));
                Log.e("com.ixtefen.airpay.sdk[1.0.2]", errorWriter.toString());
            }
            return 0;
        }
    }

    /**
     * Throws IllegalArgumentException when the key is absent; a key mapped to null still passes,
     * because only presence is checked.
     */
    public static void requireKey(Bundle bundle, String path) {
        if (!bundle.containsKey(path)) {
            throw new IllegalArgumentException("Bundle must contain " + path);
        }
    }

    public static String getCustomTabsPackage(Context context) {
        // A cached package name is returned without querying the package manager.
        if (customTabsPackage != null) {
            return customTabsPackage;
        }
        PackageManager pm = context.getPackageManager();
        // Browsers are found as activities that can view a web URL; each is kept only if its
        // package also resolves the custom tabs service action.
        Intent activityIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.example.com"));
        List<ResolveInfo> resolvedActivities = pm.queryIntentActivities(activityIntent, 0);
        List<String> packagesSupportingCustomTabs = new ArrayList<>();
        for (ResolveInfo info : resolvedActivities) {
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                packagesSupportingCustomTabs.add(info.activityInfo.packageName);
            }
        }
        // No capable package leaves the cache null. Otherwise four preferred package names are
        // checked in order, and the first one present wins.
        if (packagesSupportingCustomTabs.isEmpty()) {
            customTabsPackage = null;
        } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
            customTabsPackage = "com.android.chrome";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
            customTabsPackage = "com.chrome.beta";
        } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
            customTabsPackage = "com.chrome.dev";
        } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
            customTabsPackage = "com.google.android.apps.chrome";
        } else {
            // falls back to the stable Chrome package
            customTabsPackage = "com.android.chrome";
        }
        return customTabsPackage;
    }

    public static Intent getParentActivityIntent(Activity activity) {
        // The platform's own parent lookup is tried first; the manifest meta-data path below is
        // used only when it returns null.
        Intent parentIntent = activity.getParentActivityIntent();
        if (parentIntent != null) {
            return parentIntent;
        }
        String parentName;
        try {
            // Failing to find this activity's own info is rethrown as IllegalArgumentException,
            // while a missing parent declaration is reported by returning null.
            parentName = getParentActivityName(activity, activity.getComponentName());
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
        if (parentName == null) {
            return null;
        }
        // The parent is resolved in the activity's package. If the parent has no parent of its
        // own, a main-launcher intent is built for it; otherwise a plain explicit intent is used.
        ComponentName target = new ComponentName(activity, parentName);
        try {
            return getParentActivityName(activity, target) == null
                    ? Intent.makeMainActivity(target) : new Intent().setComponent(target);
        } catch (PackageManager.NameNotFoundException e) {
            // A parent named in the manifest but not found as an activity is logged and yields
            // null.
            Log.e("NavUtils", "getParentActivityIntent: bad parentActivityName '" + parentName + "' in manifest");
            return null;
        }
    }

    public static Intent getParentIntentFor(Context context, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        String parentName = getParentActivityName(context, componentName);
        if (parentName == null) {
            return null;
        }
        // Unlike getParentActivityIntent, the parent is placed in componentName's package, and a
        // parent component that cannot be found throws NameNotFoundException to the caller.
        ComponentName target = new ComponentName(componentName.getPackageName(), parentName);
        return getParentActivityName(context, target) == null
                ? Intent.makeMainActivity(target) : new Intent().setComponent(target);
    }

    public static String getParentActivityName(Context context, ComponentName componentName)
            throws PackageManager.NameNotFoundException {
        ActivityInfo info = context.getPackageManager().getActivityInfo(componentName, 640);
        // The manifest parentActivityName attribute wins; the meta-data entry is read only when it
        // is absent.
        String parentActivityName = info.parentActivityName;
        if (parentActivityName != null) {
            return parentActivityName;
        }
        Bundle metaData = info.metaData;
        if (metaData == null) {
            return null;
        }
        // Example: meta-data .Main in an app with package p.q resolves to p.q.Main, while a fully
        // qualified name is returned unchanged.
        String parentName = metaData.getString("android.support.PARENT_ACTIVITY");
        if (parentName == null) {
            return null;
        }
        // a leading dot is relative to the app's package
        return parentName.charAt(0) == '.' ? context.getPackageName() + parentName : parentName;
    }

    public static String getAppSignatureHash(Activity ctx, String packageName) {
        PackageManager pm = ctx.getPackageManager();
        try {
            // Only the first signature is hashed: it is parsed as an X.509 certificate, its
            // encoded form is digested with SHA-256 into 32 bytes, and that digest is
            // Base64-encoded.
            byte[] signature = pm.getPackageInfo(packageName, 64).signatures[0].toByteArray();
            ByteArrayInputStream x509in = new ByteArrayInputStream(signature);
            Certificate x509certificate = (X509Certificate) CertificateFactory.getInstance("X509").generateCertificate(x509in);
            MessageDigest messageDigestSha256 = MessageDigest.getInstance("SHA256");
            byte[] bytes = messageDigestSha256.digest(x509certificate.getEncoded());
            return Base64.encodeToString(bytes, 0);
        } catch (PackageManager.NameNotFoundException | CertificateException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lifecycle hooks with empty defaults, and isHandled returning false, that a subclass may
     * override.
     */
    public void onAttach() {
    }

    public void onDetach() {
    }

    public boolean isHandled() {
        return false;
    }

    /**
     * Every abstract callback must be implemented before a subclass can be instantiated; none of
     * the static helpers in this class calls them.
     */
    public abstract int getViewExtent(View view);

    public abstract void onValuesChanged(int first, int second);

    public abstract void onViewAdded(View view);

    public abstract void onStateChanged(int state);

    public abstract void onViewPositioned(View view, int position);

    public abstract void onViewOffset(View view, float offset);

    public abstract void onStart();

    public abstract int clampPosition(View view, int position);

    public abstract void onResume();

    public abstract int getViewPosition(View view);

    public abstract void onStop();

    public abstract void onSaveState(Bundle state);

    public abstract boolean acceptsView(View view);

    public abstract void setActive(boolean active);
}
