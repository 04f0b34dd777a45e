/*
 * Builds one shared Gson instance that reads backend JSON loosely: longs and booleans may arrive
 * as strings or numbers, dates arrive as fixed-format text, and field names lose a leading m.
 * create() assembles it on the first call from the private adapters, deserializer and naming
 * strategy below. It then returns that same object on every later call. The only state kept is the
 * cached instance and the date format held by its deserializer.
 */
package net.cytenix.alphacomm.network.gson;

import android.text.TextUtils;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import net.cytenix.alphacomm.utils.Utils;

/**
 * Factory class creating Gson instance.
 */
public class GsonFactory {

    /**
     * Cached instance; null until the first create() call, then reused for every later call
     * because nothing shown resets it.
     */
    private static Gson sGson;

    /**
     * TypeAdapter used for serializing and deserializing Long instances.
     */
    private static final TypeAdapter<Number> LONG_TYPE_ADAPTER = new TypeAdapter<Number>() {
        // Writes the number as a JSON number, passing the value through unchanged.
        @Override
        public void write(JsonWriter out, Number value) throws IOException {
            out.value(value);
        }

        // Reads a JSON null as null and an empty string as null. Any other string or number token
        // goes through Long.parseLong, so "42" and 42 both give 42L.
        @Override
        public Number read(JsonReader in) throws IOException {
            Long value = null;
            if (in.peek() == JsonToken.NULL) {
                // The null token must be consumed so the reader moves past it.
                in.nextNull();
            } else {
                try {
                    String strValue = in.nextString();
                    if (!"".equals(strValue)) {
                        // Decimal or out-of-range text such as "1.5" fails here rather than being
                        // truncated.
                        value = Long.parseLong(strValue);
                    }
                } catch (NumberFormatException e) {
                    // Wrapping the error as JsonSyntaxException lets Gson report it like any other
                    // malformed input.
                    throw new JsonSyntaxException(e);
                }
            }
            return value;
        }
    };

    /**
     * TypeAdapter used for serializing and deserializing String-Int booleans.
     */
    private static final TypeAdapter<Boolean> BOOLEAN_AS_INT_ADAPTER = new TypeAdapter<Boolean>() {
        // Writes JSON true/false (or null), not 0/1, so the output differs from the integer form
        // the reader also accepts.
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.booleanValue());
            }
        }

        // Accepts four token kinds: a real boolean, null (read as false), a string holding an
        // integer or boolean text, or an integer number. For example, "0" gives false, "2" gives
        // true, "TRUE" gives true and "yes" gives false.
        @Override
        public Boolean read(JsonReader in) throws IOException {
            JsonToken peek = in.peek();
            switch (peek) {
                case BOOLEAN:
                    return in.nextBoolean();
                case NULL:
                    in.nextNull();
                    // Returning false rather than null means a JSON null never reaches a boolean
                    // field as null.
                    return false;
                case STRING:
                    final String value = in.nextString();
                    if (Utils.isInteger(value)) {
                        return intToBoolean(Integer.parseInt(value));
                    } else {
                        // Boolean.parseBoolean ignores case and yields false for any text other
                        // than "true".
                        return Boolean.parseBoolean(value);
                    }
                case NUMBER:
                    // nextInt rejects non-integer numbers such as 1.5 with a
                    // NumberFormatException.
                    return intToBoolean(in.nextInt());
                default:
                    // Arrays, objects and any other token kind end here.
                    throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + peek);
            }
        }

        // Any non-zero value, negatives included, counts as true.
        protected boolean intToBoolean(int value) {
            return value != 0;
        }
    };

    /**
     * Create configured Gson instance (naming policy, registered type adapters)
     *
     * @return Gson instance
     */
    public static Gson create() {
        if (sGson == null) {
            // Both the primitive and the boxed classes are registered because Gson looks adapters
            // up by exact type. serializeNulls makes null fields appear as JSON null instead of
            // being left out.
            sGson = new GsonBuilder()
                    .registerTypeAdapter(long.class, LONG_TYPE_ADAPTER)   // primitive long
                    .registerTypeAdapter(Long.class, LONG_TYPE_ADAPTER)   // object long
                    .registerTypeAdapter(boolean.class, BOOLEAN_AS_INT_ADAPTER)
                    .registerTypeAdapter(Boolean.class, BOOLEAN_AS_INT_ADAPTER)
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .setFieldNamingStrategy(new AndroidCodeStyleNamingStrategy())
                    .serializeNulls()
                    .create();
        }
        return sGson;
    }

    /**
     * JsonDeserializer used for deserializing Date value to java.util.Date instance.
     */
    private static class DateDeserializer implements JsonDeserializer<Date> {
        /**
         * A single format instance parses every date, since create() registers only one
         * DateDeserializer.
         */
        private SimpleDateFormat mDateFormat;

        public DateDeserializer() {
            // The pattern uses 24-hour time. Locale.US keeps parsing independent of the device
            // locale, while the device's default time zone applies.
            mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Reads the element as text; an empty string is rejected rather than mapped to null.
            String date = json.getAsString();
            if (TextUtils.isEmpty(date)) {
                throw new JsonParseException("Date is empty: " + date);
            }

            try {
                // DateFormat.parse matches from the start of the string and may ignore text after
                // a complete match; a value without the time part fails.
                return mDateFormat.parse(date);
            } catch (ParseException e) {
                throw new JsonParseException("Wrong date format: " + date);
            }
        }
    }

    /**
     * Google FieldNamingStrategy which matches Java code style for mMember prefixes.
     */
    private static class AndroidCodeStyleNamingStrategy implements FieldNamingStrategy {
        /**
         * Any name starting with a lowercase m drops that letter and lower-cases the next one, so
         * mPhoneNumber maps to "phoneNumber" and mId to "id". Other names pass through unchanged.
         */
        @Override
        public String translateName(Field field) {
            String fieldName = field.getName();
            String translatedName = fieldName;
            if (fieldName.startsWith("m")) {
                translatedName = fieldName.substring(1, 2).toLowerCase() +
                        fieldName.substring(2);
            }
            return translatedName;
        }
    }
}
