/*
 * Builds one analytics event that can be turned into JSON or carried through a Parcel. An event
 * starts either from a fixed Type constant or from a free category string. It gets a random UUID
 * id and a millisecond timestamp from getRealTime, then collects fields through addField into two
 * ContentValues with matching keys: one holds values, the other holds type names. toJSONObject and
 * writeToParcel both branch on the stored derived-type code to decide how to read the category,
 * and readFromParcel must read values back in exactly the order writeToParcel writes them.
 * getRealTime uses the static sNtpThread so that repeated calls don't start a second background
 * refresh while one is pending.
 */
package com.samsung.android.datacollectionsdk.sps;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.util.NtpTrustedTime;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPSAAnalyticEvent implements Parcelable {
    private static final String TAG = "AnalyticsEvent";

    /**
     * Fixed event categories. Each constant's id string is what toJSONObject writes as "category"
     * and what TypeDeserializer matches, and its ordinal is what writeToParcel stores, so
     * reordering constants changes how earlier written parcels are read back.
     */
    public enum Type implements SuperType {
        RESET_APP_SUCESS("reset_app_success");
        private String mId;

        Type(String id) {
            mId = id;
        }

        @Override
        public int getDerivedType() {
            // Code 1 makes readFromParcel rebuild the type from the ordinal and makes toJSONObject
            // use getString as the category.
            return SuperType.DERIVED_TYPE_ACTUAL_TYPE;
        }

        @Override
        public String getInt() {
            return mId;
        }

        @Override
        public String getString() {
            // getInt and getString both yield the id text; getString builds a fresh String with
            // equal content.
            return new String("" + mId);
        }

        @Override
        public int getEnumOrdinal() {
            return ordinal();
        }
    }

    public enum InternalField implements SuperField {
        CUSTOM_FIELD("custom_field");
        private String mId;

        InternalField(String id) {
            mId = id;
        }

        @Override
        public int getDerivedType() {
            return DERIVED_TYPE_INTERNAL_FIELD;
        }

        @Override
        public int getEnumOrdinal() {
            return ordinal();
        }

        @Override
        public String getInt() {
            return mId;
        }

        @Override
        public String getString() {
            return new String("" + mId);
        }
    }

    /**
     * The id becomes the key in both ContentValues maps, e.g. LOCATION is stored under "location".
     */
    public enum Field implements SuperField {
        LOCATION("location");
        private String mId;

        Field(String id) {
            mId = id;
        }

        @Override
        public int getDerivedType() {
            return DERIVED_TYPE_ACTUAL_FIELD;
        }

        @Override
        public String getInt() {
            return mId;
        }

        @Override
        public String getString() {
            return new String("" + mId);
        }

        @Override
        public int getEnumOrdinal() {
            return ordinal();
        }
    }

    /**
     * The id is written as a field's "type" in the JSON, e.g. FieldType.STRING gives "string".
     */
    public enum FieldType {
        INT("int"),
        FLOAT("float"),
        DOUBLE("double"),
        DECIMAL("decimal"),
        BOOLEAN("boolean"),
        JSON("json"),
        STRING("string");
        private String mId;

        FieldType(String id) {
            mId = id;
        }

        public String getInt() {
            return mId;
        }

        public String getString() {
            return new String("" + mId);
        }
    }

    public enum Data {
        ;
        private String mId;

        Data(String id) {
            mId = id;
        }

        public String getInt() {
            return mId;
        }

        public String getString() {
            return new String("" + mId);
        }
    }

    /**
     * Category backed by a string rather than an enum constant. getString returns that category,
     * and getEnumOrdinal returns -1 because there is no ordinal; writeToParcel still writes the -1
     * and readFromParcel skips it. As an inner class, it can only be created with an enclosing
     * event instance.
     */
    public class InternalType implements SuperType {
        private String mId;
        private String mActualCategory;

        @Override
        public String toString() {
            return "InternalType{" +
                    "mActualCategory='" + mActualCategory + '\'' +
                    '}';
        }

        public InternalType(String actualCategory) {
            mActualCategory = actualCategory;
        }

        public String getActualCategory() {
            return mActualCategory;
        }

        public void setActualCategory(String actualCategory) {
            mActualCategory = actualCategory;
        }

        @Override
        public int getDerivedType() {
            return DERIVED_TYPE_INTERNAL_TYPE;
        }

        @Override
        public String getInt() {
            return mId;
        }

        @Override
        public String getString() {
            return mActualCategory;
        }

        @Override
        public int getEnumOrdinal() {
            return -1;
        }
    }

    /**
     * Differs from InternalType only in reporting code 3. The String constructor creates this
     * class, and readFromParcel rebuilds it when it reads code 3.
     */
    public class CustomEventType extends InternalType {
        @Override
        public String toString() {
            return "CustomEventType{" +
                    "mActualCategory='" + getString() + '\'' +
                    '}';
        }

        public CustomEventType(String actualCategory) {
            super(actualCategory);
        }

        @Override
        public int getDerivedType() {
            return DERIVED_TYPE_CUSTOM_TYPE;
        }
    }

    /**
     * These codes are the first int in the parcel, and toJSONObject checks them to choose how it
     * gets the category.
     */
    public interface SuperType {
        int DERIVED_TYPE_ACTUAL_TYPE = 1;
        int DERIVED_TYPE_INTERNAL_TYPE = 2;
        int DERIVED_TYPE_CUSTOM_TYPE = 3;
        int getDerivedType();
        String getInt();
        String getString();
        int getEnumOrdinal();
    }

    public interface SuperField {
        int DERIVED_TYPE_ACTUAL_FIELD = 1;
        int DERIVED_TYPE_INTERNAL_FIELD = 2;

        int getDerivedType();
        String getInt();
        String getString();
        int getEnumOrdinal();
    }

    private SuperType mType;
    /**
     * Copied from mType.getDerivedType() in each constructor, or read from the parcel; -1 means
     * neither has happened.
     */
    private int mEventDrivedType = -1;

    private String mSession = null;
    private String mEventId = null;
    private String mTimestamp = null;
    /**
     * Every key in mData needs an entry in mDataTypeMap, or toJSONObject returns null.
     */
    private ContentValues mData = null;
    private ContentValues mDataTypeMap = null;

    public static final String SAMSUNG_PAY_ANALYTICS_EVENT_SCHEMA_VERSION = "1.0.1";

    /**
     * Example: new SPSAAnalyticEvent(Type.RESET_APP_SUCESS) gets code 1, a fresh UUID, empty field
     * maps and a timestamp such as 1234 stored as the text "1234".
     */
    public SPSAAnalyticEvent(Type type) {
        mType = type;
        mEventDrivedType = mType.getDerivedType();
        mEventId = UUID.randomUUID().toString();
        mData = new ContentValues();
        mDataTypeMap = new ContentValues();
        // This uses network time when it is cached and system time otherwise, so timestamps from
        // one run may come from different clocks.
        mTimestamp = "" + getRealTime(SPSAAnalyticsTracker.getInstance().getmContext());
    }

    /**
     * Builds a CustomEventType, so the event carries code 3 and the given category string.
     */
    public SPSAAnalyticEvent(String category) {
        mType = new CustomEventType(category);
        mEventDrivedType = mType.getDerivedType();
        ((InternalType) mType).setActualCategory(category);

        mEventId = UUID.randomUUID().toString();
        mData = new ContentValues();
        mDataTypeMap = new ContentValues();
        mTimestamp = "" + getRealTime(SPSAAnalyticsTracker.getInstance().getmContext());
    }

    /**
     * Putting the same key twice overwrites both the value and its type, so the last call wins;
     * each overload returns this so that calls can be chained.
     */
    public SPSAAnalyticEvent addField(Field field, FieldType fieldtype, String data) {
        mData.put(field.getString(), data);
        mDataTypeMap.put(field.getString(), fieldtype.getString());
        return this;
    }

    public SPSAAnalyticEvent addField(Field field, FieldType fieldtype, Data data) {
        mData.put(field.getString(), data.getString());
        mDataTypeMap.put(field.getString(), fieldtype.getString());
        return this;
    }

    /**
     * String keys share one namespace with Field ids, so the key "location" replaces whatever
     * Field.LOCATION stored.
     */
    public SPSAAnalyticEvent addField(String key, FieldType fieldtype, String data) {
        mData.put(key, data);
        mDataTypeMap.put(key, fieldtype.getString());
        return this;
    }

    public void setmSession(String mSession) {
        this.mSession = mSession;
    }

    public String getmEventId() {
        return mEventId;
    }

    public String getValue(String key) {
        return mData.getAsString(key);
    }

    /**
     * Returns the live map, so changes made through it show up in later JSON and parcel output.
     */
    public ContentValues getValues() {
        return mData;
    }

    /**
     * The empty string is not null, so the location entry still appears in the JSON with value "".
     */
    public void fillLocationinFW() {
        addField(Field.LOCATION, FieldType.STRING, "");
    }

    public SPSAAnalyticEvent(Parcel parcel) {
        readFromParcel(parcel);
    }

    public String getmSession() {
        return mSession;
    }

    public String getmTimestamp() {
        return mTimestamp;
    }

    public SuperType getType() {
        return mType;
    }

    public static Thread sNtpThread;

    /**
     * Refreshes only when no cached time exists. Exceptions are logged and swallowed, so the
     * background thread in getRealTime finishes normally and still clears sNtpThread.
     */
    public static void forceRefreshNTP(Context context) {
        try {
            NtpTrustedTime trustedTime = NtpTrustedTime.getInstance(context);

            if(!trustedTime.hasCache()) {
                trustedTime.forceRefresh();
            }

            Log.d(TAG, "Network Time : " + (trustedTime.currentTimeMillis()));
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * With an empty cache, the first call returns System.currentTimeMillis() and starts a refresh
     * thread; once that thread has filled the cache, later calls return network time. Being
     * synchronized guards the check-then-start of sNtpThread. Any exception falls back to system
     * time.
     */
    public synchronized static long getRealTime(final Context context) {
        try {
            NtpTrustedTime ntpTrustedTime = NtpTrustedTime.getInstance(context);
            if (!ntpTrustedTime.hasCache()) {
                Log.d(TAG, "Network Time cache empty. Return System Time : " + System.currentTimeMillis());

                // Refresh the network time in the background; this call falls back to system time
                if (sNtpThread == null) {
                    sNtpThread = new Thread(new Runnable() {
                        public void run() {
                            forceRefreshNTP(context);
                            // Clearing the reference lets a later call start another refresh if
                            // the cache is still empty.
                            sNtpThread = null;
                        }
                    });
                    sNtpThread.start();
                }

                return System.currentTimeMillis();
            } else {
                Log.d(TAG, "Network Time : " + ntpTrustedTime.currentTimeMillis());
                return ntpTrustedTime.currentTimeMillis();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            return System.currentTimeMillis();
        }
    }

    public static final Creator<SPSAAnalyticEvent> CREATOR = new Creator<SPSAAnalyticEvent>() {
        @Override
        public SPSAAnalyticEvent createFromParcel(Parcel in) {
            return new SPSAAnalyticEvent(in);
        }

        @Override
        public SPSAAnalyticEvent[] newArray(int size) {
            return new SPSAAnalyticEvent[size];
        }
    };

    /**
     * Reads in the order writeToParcel writes: the derived code, the ordinal, the category for
     * codes 2 and 3, then session, id, timestamp and the two ContentValues.
     */
    private void readFromParcel(Parcel in) {
        mEventDrivedType = in.readInt();
        if (mEventDrivedType == SuperType.DERIVED_TYPE_ACTUAL_TYPE) {
            // The ordinal indexes Type.values(), so writer and reader need the same constant
            // order.
            mType = Type.values()[in.readInt()];
        } else if (mEventDrivedType == SuperType.DERIVED_TYPE_INTERNAL_TYPE) {
            // skip the enum ordinal, not used for this type
            in.readInt();
            // The category is read only for codes 2 and 3, matching the extra string that
            // writeToParcel writes just for those codes.
            String actualCategory = in.readString();
            Log.d(TAG, "Actual Category from parcel:" + actualCategory);
            mType = new InternalType(actualCategory);
        } else if (mEventDrivedType == SuperType.DERIVED_TYPE_CUSTOM_TYPE) {
            // skip the enum ordinal, not used for this type
            in.readInt();
            String actualCategory = in.readString();
            Log.d(TAG, "Actual Category from parcel:" + actualCategory);
            mType = new CustomEventType(actualCategory);
        } else {
            Log.e(TAG, "Could not get the Derived Typ info !!!!");
        }

        mSession = in.readString();
        mEventId = in.readString();
        mTimestamp = in.readString();

        mData = in.readParcelable(ContentValues.class.getClassLoader());
        mDataTypeMap = in.readParcelable(ContentValues.class.getClassLoader());

        Log.d(TAG, "parcelled Event:" + toString());
    }

    @Override
    public String toString() {
        return "SPSAAnalyticEvent{" +
                "mType=" + mType +
                ", mSession='" + mSession + '\'' +
                ", mEventId='" + mEventId + '\'' +
                ", mTimestamp='" + mTimestamp + '\'' +
                ", mData=" + mData +
                ", mDataTypeMap=" + mDataTypeMap +
                '}';
    }

    /**
     * This maps a JSON element to the Type whose id equals the value from json.getAsString(). It returns
     * null for an unmatched id rather than throwing.
     */
    public static class TypeDeserializer implements JsonDeserializer<Type> {
        @Override
        public Type deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
            for (Type jobType : Type.values()) {
                if ((jobType.getString() != null) && (jobType.getString().equals(json.getAsString()))) {
                    return jobType;
                }
            }
            return null;
        }
    }

    /**
     * Example output:
     * {"session":{"id":"s1"},"category":"reset_app_success","id":"<uuid>","timestamp":"1234","fields":[{"key":"location","type":"string","value":""}]}.
     * Returns null when a field has no type entry.
     */
    public JSONObject toJSONObject() {
        JSONObject eventJsonObject = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject();
            // org.json's put removes the key when the value is null, so with no session the inner
            // object stays empty and "session" is left out.
            jsonObject.put("id", this.mSession);
            if (jsonObject.length() > 0) {
                eventJsonObject.put("session", jsonObject);
            }
            if (mEventDrivedType == SuperType.DERIVED_TYPE_ACTUAL_TYPE) {
                String actualCategory = mType.getString();
                eventJsonObject.put("category", actualCategory);
            } else if (mEventDrivedType == SuperType.DERIVED_TYPE_INTERNAL_TYPE ||
                    mEventDrivedType == SuperType.DERIVED_TYPE_CUSTOM_TYPE) {
                // Codes 2 and 3 share this branch because CustomEventType extends InternalType and
                // inherits getActualCategory.
                InternalType internalType = (InternalType) mType;
                Log.d(TAG, "Actual Event type:" + internalType.getActualCategory());
                String actualCategory = internalType.getActualCategory();
                eventJsonObject.put("category", actualCategory);
            }

            eventJsonObject.put("id", mEventId);
            eventJsonObject.put("timestamp", mTimestamp);

            JSONArray fieldJsonArray = new JSONArray();
            if (mData != null) {
                Set<Map.Entry<String, Object>> fields = mData.valueSet();
                if (mDataTypeMap == null) {
                    Log.e(TAG, "mDataTypeMap is null");
                    return null;
                }

                if (fields != null) {
                    // Iteration follows ContentValues' own ordering, so the order of the fields
                    // array is not guaranteed to match the order of the addField calls.
                    for (Map.Entry<String, Object> map : fields) {
                        JSONObject fieldJsonObject = new JSONObject();
                        fieldJsonObject.put("key", map.getKey());

                        Object dataType = mDataTypeMap.get(map.getKey());
                        if (dataType == null) {
                            Log.e(TAG, "Could not get the field type");
                            return null;
                        }
                        fieldJsonObject.put("type", mDataTypeMap.get(map.getKey()));

                        fieldJsonObject.put("value", map.getValue());
                        // A null value is removed by put, leaving two keys, so that field is
                        // dropped without an error.
                        if (fieldJsonObject.length() == 3) {
                            fieldJsonArray.put(fieldJsonObject);
                        }
                    }
                }
            }

            // When no field survives, "fields" is left out rather than written as an empty array.
            if (fieldJsonArray.length() > 0) {
                eventJsonObject.put("fields", fieldJsonArray);
            }

        } catch (JSONException e) {
            // On JSONException the method still returns the object built so far instead of null.
            Log.e(TAG, "Could not create JSONObject.");
            e.printStackTrace();
        }

        return eventJsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both ints are written for every type, with -1 as the ordinal for string-backed types, so
        // readFromParcel can read them in a fixed position for each known code.
        dest.writeInt(mType.getDerivedType());
        dest.writeInt(mType.getEnumOrdinal());
        if (mEventDrivedType == SuperType.DERIVED_TYPE_INTERNAL_TYPE ||
                mEventDrivedType == SuperType.DERIVED_TYPE_CUSTOM_TYPE) {
            dest.writeString(((InternalType) mType).getActualCategory());
        }
        dest.writeString(mSession);
        dest.writeString(mEventId);
        dest.writeString(mTimestamp);

        // The two maps go last and in this order, which readFromParcel mirrors.
        dest.writeParcelable(mData, flags);
        dest.writeParcelable(mDataTypeMap, flags);
    }
}
