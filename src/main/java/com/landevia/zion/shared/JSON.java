/*
 * Holds string-keyed values in an insertion-ordered map and converts between that map and JSON
 * text, reading with the nested JSONReader and writing through the serialize methods. Parsing runs
 * parse, which builds a JSONReader, then parseObject, which hands each key to parseField; nested
 * objects become new JSON instances and arrays become ArrayLists. Base routes get, set, has,
 * parsing and writing through public instance fields found by reflection, keeping unmatched keys
 * in the map, and builds nested Base fields, lists and string-keyed maps of Base subclasses from
 * their declared types. Java serialization stores the JSON text and parses it back.
 */
package com.landevia.zion.shared;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * A Java object literal to/from JSON parser.
 */
public class JSON implements Serializable {
    /**
     * Constants.
     */
    private static final int EOF = -1;
    /**
     * Lowercase hex digits indexed by nibble value, used when a string character is written as a
     * backslash-u escape.
     */
    private static final char[] HEX = "0123456789abcdef".toCharArray();
    /**
     * Shared by every empty instance as the result of entrySet (and EMPTY_KEYSET of keySet), so
     * callers must not add to the returned set; doing so would change what all empty instances
     * report.
     */
    private static final Set<Entry<String, Object>> EMPTY_ENTRYSET = new HashSet<Map.Entry<String, Object>>();
    private static final Set<String> EMPTY_KEYSET = new HashSet<String>();

    /**
     * Values from parse.
     */
    private Map<String, Object> values;

    /**
     * Default.
     */
    public JSON () {
    }

    /**
     * Construct and parse JSON string.
     */
    public JSON (String json) throws IOException {
        parse(json);
    }

    /**
     * Construct and parse JSON input stream.
     */
    public JSON (InputStream in) throws IOException {
        parse(in);
    }

    /**
     * Construct and parse JSON reader.
     */
    public JSON (Reader in) throws IOException {
        parse(in);
    }

    /**
     * Copy constructor.
     */
    public JSON (JSON other) {
        set(other);
    }

    /**
     * Copy constructor for base.
     */
    public JSON (Base other) {
        set(other);
    }

    /**
     * Init constructor with field args.
     */
    public JSON (String key, Object... args) {
        set(key, args[0]);
        // args holds the first value, then alternating keys and values, so JSON("a", 1, "b", 2)
        // sets a=1 and then b=2; each key at an odd index is cast to String.
        for (int i = 1; i < args.length; i += 2) {
            set((String)args[i], args[i + 1]);
        }
    }

    /**
     * Set field value by name.
     */
    public JSON set (String key, Object val) {
        // The map is created on the first set, so an instance never set, or cleared, has values ==
        // null, and every reader checks for that.
        if (values == null) {
            values = new LinkedHashMap<String, Object>();
        }
        // LinkedHashMap keeps keys in the order first set, which is the order toString writes
        // them; putting an existing key replaces its value but keeps its place.
        values.put(key, val);
        return this;
    }

    /**
     * Set all map entries.
     */
    public JSON set (Set<Entry<String, Object>> entries) {
        for (Entry<String, Object> e : entries) {
            set(e.getKey(), e.getValue());
        }
        return this;
    }

    /**
     * Set all other fields.
     */
    public JSON set (JSON other) {
        set(other.entrySet());
        // When the source is a Base, its public instance fields are copied by name after its map
        // entries, so a field and a map key of the same name end with the field's value; if this
        // object is a Base, set sends each name to a matching field first.
        if (other instanceof Base) {
            for(Field field : other.getClass().getFields()) {
                // The mask test is zero only when neither STATIC nor TRANSIENT is set; getFields
                // also returns inherited public fields.
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    try {
                        Object val = field.get(other);
                        set(field.getName(), val);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return this;
    }

    /**
     * Get field value by name.
     */
    public Object get (String key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return values == null ? null : values.get(key);
    }

    /**
     * Get string field value by name.
     */
    public String getString (String key) {
        return getString(key, null);
    }

    /**
     * Get string field value by name.
     */
    public String getString (String key, String def) {
        Object val = get(key);
        // Any non-null value becomes text with String.valueOf, so a stored Integer 5 gives "5" and
        // a nested JSON gives its JSON text.
        return val != null ? String.valueOf(val) : def;
    }

    /**
     * Return the value as a string if it is not empty (trimmed length 0), otherwise null
     *
     **/
    public String getStringNotEmpty(String key) {
        String value = getString(key);
        // Whitespace-only text counts as empty, so "  " gives null, while " x " is returned
        // untrimmed.
        if (value == null || value.trim().length() == 0) value = null;
        return value;
    }

    /**
     * Get integer field value by name.
     */
    public int getInt (String key) {
        return getInt(key, 0);
    }

    /**
     * Get integer field value by name.
     */
    public int getInt (String key, int def) {
        Object val = get(key);
        // Numbers are narrowed with intValue, so a stored Double 3.9 gives 3; a String is parsed
        // with Integer.valueOf and throws NumberFormatException unless it is a whole number such
        // as "12". Any other type, or a missing key, returns def.
        if (val instanceof Number) {
            def = ((Number)val).intValue();
        } else if (val instanceof String) {
            def = Integer.valueOf((String)val);
        }
        return def;
    }

    public long getLong(String key) {
        return getLong(key, 0);
    }

    public long getLong(String key, long def) {
        Object val = get(key);
        // Same rules as getInt with long values: longValue for a Number, Long.valueOf for a
        // String, def for anything else.
        if (val instanceof Number) {
            def = ((Number) val).longValue();
        } else if (val instanceof String) {
            def = Long.valueOf((String) val);
        }
        return def;
    }

    /**
     * Get float field value by name.
     */
    public float getFloat (String key) {
        return getFloat(key, 0);
    }

    /**
     * Get float field value by name.
     */
    public float getFloat (String key, float def) {
        Object val = get(key);
        if (val instanceof Number) {
            def = ((Number)val).floatValue();
        } else if (val instanceof String) {
            def = Float.valueOf((String)val);
        }
        return def;
    }

    /**
     * Get double field value by name.
     */
    public double getDouble (String key) {
        return getDouble(key, 0);
    }

    /**
     * Get double field value by name.
     */
    public double getDouble (String key, double def) {
        Object val = get(key);
        // Integer and Long values widen, so getDouble on a parsed 123 gives 123.0.
        if (val instanceof Number) {
            def = ((Number)val).doubleValue();
        } else if (val instanceof String) {
            def = Double.valueOf((String)val);
        }
        return def;
    }

    /**
     * Get boolean field value by name.
     */
    public boolean getBoolean (String key) {
        return getBoolean(key, false);
    }

    /**
     * Get boolean field value by name.
     */
    public boolean getBoolean (String key, boolean def) {
        Object val = get(key);
        // Only a Boolean or a String changes the result; a String counts as true only when exactly
        // "true", so "TRUE" or "1" gives false, and a Number such as 1 returns def.
        if (val instanceof Boolean) {
            def = (Boolean)val;
        } else if (val instanceof String) {
            def = "true".equals(val);
        }
        return def;
    }

    /**
     * Get JSON field value by name.
     */
    public JSON getJSON (String key) {
        Object val = get(key);
        // The cast is unchecked: a missing key gives null, and a value of another type, such as a
        // String, throws ClassCastException.
        return (JSON)val;
    }

    /**
     * Get list field value by name.
     */
    public List getList (String key) {
        Object val = get(key);
        return val instanceof List ? (List)val : null;
    }

    /**
     * Get list of JSON field value by name.
     */
    public List<JSON> getListJSON (String key) {
        // Element types are not checked; the list holds whatever parseValue or set put there, so
        // its elements may be strings or numbers despite the JSON type.
        return (List<JSON>)getList(key);
    }

    /**
     * Is object empty?
     */
    public boolean isEmpty () {
        return values == null || values.size() == 0;
    }

    /**
     * Does field exist?
     */
    public boolean has (String key) {
        // A key stored with a null value counts as absent here, unlike keySet, which still lists
        // it.
        return values != null && values.get(key) != null;
    }

    /**
     * Remove from map.
     */
    public Object remove (String key) {
        return values == null ? null : values.remove(key);
    }

    /**
     * Clear all values from map.
     */
    public void clear () {
        // Dropping the map rather than emptying it returns the instance to its never-set state;
        // the next set creates a fresh map.
        values = null;
    }

    /**
     * Get entry set.
     */
    public Set<Entry<String, Object>> entrySet () {
        // With no values the shared empty set is returned; otherwise the map's live view is, so
        // removals through it act on the map itself.
        return isEmpty() ? EMPTY_ENTRYSET : values.entrySet();
    }

    /**
     * Get key set.
     */
    public Set<String> keySet () {
        return isEmpty() ? EMPTY_KEYSET : values.keySet();
    }

    /**
     * Is field default?
     */
    public boolean isDefault (Object val) {
        // Used by Base.serializeFields to leave out public fields holding null, an Integer, Long
        // or Double zero, or false; other non-null types, including Float, are written. Map
        // entries are not passed through this test.
        boolean skip = false;
        if (val == null) {
            skip = true;
        } else if (val instanceof Integer) {
            skip = (Integer)val == 0;
        } else if (val instanceof Long) {
            skip = (Long)val == 0;
        } else if (val instanceof Double) {
            skip = (Double)val == 0;
        } else if (val instanceof Boolean) {
            skip = !(Boolean)val;
        }
        return skip;
    }

    /**
     * Parse string.
     */
    public JSON parse (String json) throws IOException {
        return parse(new StringReader(json));
    }

    /**
     * Parse input stream.
     */
    public JSON parse (InputStream in) throws IOException {
        // InputStreamReader without a charset decodes with the platform default charset.
        return parse(new InputStreamReader(in));
    }

    /**
     * Parse reader.
     */
    public JSON parse (Reader reader) throws IOException {
        // parseObject fills this instance and returns it, so the result is this object whether the
        // input held an object or an array.
        JSON json = this;
        final JSONReader in = new JSONReader(reader);
        // The JSONReader constructor has already read the first character and skipped leading
        // whitespace, commas and colons, so ch is the first meaningful character.
        if (in.ch == '{') {
            json = parseObject(in);
        } else if (in.ch == '[') {
            // A top-level array is not returned as a list; its elements are collected and stored
            // under the key "array", so "[1,2]" leaves this object holding array=[1, 2]. Missing
            // or repeated commas between elements are accepted.
            List array = new ArrayList();
            in.read();
            while (in.ch != EOF && in.ch != ']') {
                switch (in.ch) {
                    case ',':
                    case ' ':
                    case '\t':
                    case '\r':
                    case '\n':
                    case '\f':
                        in.read();
                        break;
                    default:
                        array.add(in.parseValue());
                }
            }
            // The loop also stops at end of input, so this raises when the closing bracket never
            // came.
            in.expect(']');
            set("array", array);
        } else {
            // whereString reads up to ten characters past the fault to build the message, so the
            // reader is left further along; it is only called when throwing.
            throw new IOException("invalid input " + in.whereString());
        }
        return json;
    }

    /**
     * Parse object.
     */
    protected JSON parseObject (JSONReader in) throws IOException {
        // Called with ch on the opening brace; returns with ch on the character after the closing
        // brace, so an enclosing parse can continue.
        in.expect('{');
        while (in.ch != EOF && in.ch != '}') {
            switch (in.ch) {
                case ',':
                case ' ':
                case '\t':
                case '\r':
                case '\n':
                case '\f':
                    in.read();
                    break;
                // Keys must be quoted strings; an unquoted name or any other character between
                // members reaches the default case and is rejected.
                case '\"':
                    String key = in.parseString();
                    // space skips whitespace and the colon, leaving ch on the first character of
                    // the value for parseField.
                    in.space();
                    parseField(key, in);
                    break;
                default:
                    throw new IOException("invalid input: " + in.whereString());
            }
        }
        in.expect('}');
        return this;
    }

    /**
     * Parse value.
     */
    protected void parseField (String key, JSONReader in) throws IOException {
        set(key, in.parseValue());
    }

    /**
     * Serialize.
     */
    void serialize (StringBuilder buf, int spaces, int indent) {
        buf.append('{');
        // spaces is the column of the opening brace and members go one indent further; the closing
        // newline and padding are written only when a member was written and indenting is on, so
        // an empty object is always {}.
        if (serializeFields(buf, 0, spaces + indent, indent) > 0 && indent > 0) {
            buf.append('\n');
            for (int i = spaces; i-- > 0; ) {
                buf.append(' ');
            }
        }
        buf.append('}');
    }

    /**
     * Serialize fields.
     */
    int serializeFields (StringBuilder buf, int count, int spaces, int indent) {
        for (Entry<String, Object> e : entrySet()) {
            Object val = e.getValue();
            // count comes in from the caller so Base, which writes its fields first, gets commas
            // right: a comma precedes every member except the object's very first one.
            if (count++ > 0) {
                buf.append(',');
            }
            // With indenting each member starts on a new line padded to spaces columns; with
            // indent 0 the output is compact, with no space after the colon either.
            if (indent > 0) {
                buf.append('\n');
                for (int i = spaces; i-- > 0; ) {
                    buf.append(' ');
                }
            }
            // Keys go through the String branch so quotes and control characters in them are
            // escaped like values.
            serialize(buf, e.getKey(), spaces, indent);
            buf.append(':');
            if (indent > 0) {
                buf.append(' ');
            }
            // The value gets the same spaces, so a nested object opens on the key's line and its
            // members sit one indent past the key's column.
            serialize(buf, e.getValue(), spaces, indent);
        }
        return count;
    }

    /**
     * Serialize.
     */
    void serialize (StringBuilder buf, Object val, int spaces, int indent) {
        if (val == null) {
            buf.append("null");
        } else if (val instanceof JSON) {
            ((JSON)val).serialize(buf, spaces, indent);
        } else if (val instanceof String) {
            String str = (String)val;
            buf.append('\"');
            // The named control characters, quote and backslash get two-character escapes; a
            // forward slash is written as is.
            for (int i = 0, n = str.length(); i < n; i++) {
                char ch = str.charAt(i);
                switch (ch) {
                    case '\t': buf.append("\\t"); break;
                    case '\b': buf.append("\\b"); break;
                    case '\n': buf.append("\\n"); break;
                    case '\r': buf.append("\\r"); break;
                    case '\f': buf.append("\\f"); break;
                    case '\"': buf.append("\\\""); break;
                    case '\\': buf.append("\\\\"); break;
                    default:
                        // Characters from space (32) through 254 are written directly; those below
                        // 32 without a named escape, and all from 255 up, become backslash-u with
                        // four hex digits.
                        if (ch >= ' ' && ch < 255) {
                            buf.append(ch);
                        } else {
                            buf.append("\\u");
                            // Nibbles are taken high to low, so char 0x0100 is written as
                            // backslash-u 0100 and char 0x01 as backslash-u 0001; a character
                            // outside the Basic Multilingual Plane is two surrogate chars, each
                            // escaped separately.
                            buf.append(HEX[(ch >>> 12) & 0x0F]);
                            buf.append(HEX[(ch >>> 8) & 0x0F]);
                            buf.append(HEX[(ch >>> 4) & 0x0F]);
                            buf.append(HEX[(ch >>> 0) & 0x0F]);
                        }
                }
            }
            buf.append('\"');
        } else if (val instanceof List) {
            List list = (List)val;
            buf.append('[');
            // List elements stay on one line even when indenting, while objects inside them still
            // indent from the list owner's column.
            for (int i = 0, n = list.size(); i < n; i++) {
                if (i > 0) {
                    buf.append(',');
                }
                serialize(buf, list.get(i), spaces, indent);
            }
            buf.append(']');
        } else if (val instanceof Number || val instanceof Boolean) {
            // Numbers and booleans use toString, so a Double 1500.0 is written as 1500.0 and a
            // BigInteger as its full digits.
            buf.append(val.toString());
        } else {
            // Any other object is written as its toString text in quotes, so reading the output
            // back gives a String, not the original type.
            serialize(buf, val.toString(), spaces, indent);
        }
    }

    /**
     * Write object.
     */
    private void writeObject (ObjectOutputStream out) throws IOException {
        // Only the JSON text is written, so the map is rebuilt by parsing.
        out.writeObject(toString());
    }

    /**
     * Read object.
     */
    private void readObject (ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Deserialization does not run this class's constructors, so values starts out null and
        // parse fills it; for a Base the text also flows back into its public fields.
        String json = (String)in.readObject();
        parse(json);
    }

    /**
     * To string.
     */
    @Override public String toString () {
        StringBuilder buf = new StringBuilder();
        // Column 0 and indent 0 give compact single-line output.
        serialize(buf, 0, 0);
        return buf.toString();
    }

    /**
     * To string with indent.
     */
    public String toString (int indent) {
        StringBuilder buf = new StringBuilder();
        // For a map holding a=1 and indent 2 this gives '{', a newline, two spaces, "a": 1, then a
        // newline with no padding and '}'.
        serialize(buf, 0, indent);
        return buf.toString();
    }

    /**
     * JSON parser and reader.
     */
    public static final class JSONReader {
        /**
         * ch is a one-character lookahead: each method reads the current character from it and
         * leaves it on the first character not consumed, or EOF (-1) once the reader is exhausted.
         */
        final Reader in;
        public int ch;

        public JSONReader (Reader in) throws IOException {
            this.in = in;
            ch = read();
            space();
        }

        /**
         * @return ch skipping space up to and excluding next char.
         */
        public int space () throws IOException {
            // Commas and colons are treated as whitespace, which is how parseObject moves past the
            // colon after a key; form feed is not in this list, though the callers' loops skip it.
            while (ch == ' ' || ch == '\t' || ch == '\r' || ch == '\n' || ch == ',' || ch == ':') {
                read();
            }
            return ch;
        }

        /**
         * @return next
         */
        public int read () throws IOException {
            // Stores the character in ch and returns it; the value is -1 at end of input.
            return (ch = in.read());
        }

        /**
         * @return next or throw error
         */
        public int expect (char expected) throws IOException {
            // On a match the expected character is consumed and the next one becomes ch.
            if (ch != expected) {
                throw new IOException("expected: '" + expected + "' " + whereString());
            }
            return read();
        }

        /**
         * @return skip n characters.
         */
        public int skip (int n) throws IOException {
            // Characters are consumed unchecked, which is how parseValue passes over the literals
            // true, false and null.
            for (int i = 0; i < n; i++) {
                read();
            }
            return ch;
        }

        /**
         * @return string value and end on next char
         */
        public String parseString () throws IOException {
            StringBuilder buf = new StringBuilder();
            // On entry ch must be the opening quote; on return ch is the character after the
            // closing quote.
            expect('\"');
            while (ch != EOF && ch != '\"') {
                if (ch == '\\') {
                    // For n, r, t, b, f and u the decoded character replaces ch; any other escaped
                    // character, such as a quote, backslash or slash, stays in ch and is appended
                    // as is.
                    switch (read()) { // after slash
                        case 'n': ch = '\n'; break;
                        case 'r': ch = '\r'; break;
                        case 't': ch = '\t'; break;
                        case 'b': ch = '\b'; break;
                        case 'f': ch = '\f'; break;
                        // The next four characters are read as hexadecimal, so the escape with
                        // digits 0041 appends 'A'; a non-hex digit throws NumberFormatException.
                        case 'u': ch = Integer.parseInt(new String(new char[] { (char)read(), (char)read(), (char)read(), (char)read() }), 16); break;
                    }
                }
                buf.append((char)ch);
                read();
            }
            expect('\"');
            return buf.toString();
        }

        /**
         * @return parsed object and end on next char
         */
        public Object parseValue () throws IOException {
            Object o;
            // The first character picks the type: object, array, string, number, or a literal
            // starting with f, t or n; the caller must already have skipped leading whitespace.
            switch (this.ch) {
                case '{':
                    // A nested object here is always a plain JSON; only Base.parseField creates
                    // typed children.
                    o = new JSON().parseObject(this);
                    break;
                case '[':
                    List list = new ArrayList();
                    o = list;
                    // Skips the opening bracket; separators are skipped in the loop, so [1,,2]
                    // reads as two elements.
                    read();
                    while (ch != EOF && ch != ']') {
                        switch (ch) {
                            case ',':
                            case ' ':
                            case '\t':
                            case '\r':
                            case '\n':
                            case '\f':
                                read();
                                break;
                            default:
                                list.add(parseValue());
                        }
                    }
                    expect(']');
                    break;
                case '\"':
                    o = parseString();
                    break;
                case '-':
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    boolean neg = false;
                    long val = 0;
                    StringBuilder buf = new StringBuilder();
                    if (ch == '-') {
                        neg = true;
                        buf.append('-');
                        read();
                    }
                    // val builds the magnitude digit by digit while buf keeps the exact text, so
                    // "-42" leaves val 42 and buf "-42", and the sign is applied afterwards.
                    while (ch >= '0' && ch <= '9') {
                        val = val * 10 + (ch - '0');
                        buf.append((char)ch);
                        read();
                    }
                    // The integer part's text is kept and the rest of the text is appended for
                    // Double.valueOf. For example "-1.5e3" gives -1500.0.
                    if (ch == '.' || ch == 'e' || ch == 'E') {
                        buf.append((char)ch);
                        read();
                        // After a dot or exponent, digits, e, E and signs are accepted in any
                        // order; Double.valueOf throws NumberFormatException when the collected
                        // text is not a valid number.
                        while ((ch >= '0' && ch <= '9') || ch == 'e' || ch == 'E' || ch == '+' || ch == '-') {
                            buf.append((char)ch);
                            read();
                        }
                        o = Double.valueOf(buf.toString());
                    } else {
                        if (neg) val = -val;
                        // Integers that fit in 32 bits become Integer, larger ones Long, and ones
                        // past a long's range BigInteger. For example 123 gives Integer and
                        // 3000000000 gives Long.
                        if (buf.length() > 18 && new BigInteger(buf.toString()).bitLength() > 63) {
                            o = new BigInteger(buf.toString());
                        } else if (val < Integer.MIN_VALUE || val > Integer.MAX_VALUE) {
                            o = val;
                        } else {
                            o = (int)val;
                        }
                    }
                    break;
                case 'f':
                    // Letters are skipped by count without checking them: "false" is five
                    // characters, "true" and "null" four.
                    skip(5);
                    o = false;
                    break;
                case 't':
                    skip(4);
                    o = true;
                    break;
                case 'n':
                    skip(4);
                    o = null;
                    break;
                default:
                    throw new IOException("value expected " + whereString());
            }
            return o;
        }

        /**
         * Parse object specific to type.
         */
        public <T extends JSON> T  parseObject (Class<T> type) throws IOException {
            // A literal null is skipped and gives null; otherwise a fresh instance of type, which
            // needs an accessible no-argument constructor, reads the object through its own
            // parseObject, so a Base subclass fills its fields.
            T obj = null;
            if (ch == 'n') {
                skip(4);
            } else {
                try {
                    obj = type.newInstance();
                    obj.parseObject(this);
                } catch (InstantiationException e) {
                    throw new IOException("cannot instantiate: " + type.getName());
                } catch (IllegalAccessException e) {
                    throw new IOException("cannot access: " + type.getName());
                }
            }
            return obj;
        }

        /**
         * Parse list.
         */
        public <T extends JSON> List<T> parseList (Class<T> type) throws IOException {
            // A literal null gives a null list rather than an empty one; elements written as null
            // become null entries through parseObject(type).
            List<T> list = null;
            if (ch == 'n') {
                skip(4);
            } else {
                list = new ArrayList<T>();
                expect('[');
                while (ch != EOF && ch != ']') {
                    switch (ch) {
                        case ',':
                        case ' ':
                        case '\t':
                        case '\r':
                        case '\n':
                        case '\f':
                            read();
                            break;
                        default:
                            list.add(parseObject(type));
                    }
                }
                expect(']');
            }
            return list;
        }

        /**
         * Parse map.
         */
        public <T extends JSON> Map<String, T> parseMap (Class<T> type) throws IOException {
            try {
                // HashMap does not keep the text's key order, so writing such a field back may
                // list entries differently; a repeated key keeps the last child.
                Map<String, T> map = new HashMap<String, T>();
                expect('{');
                while (ch != EOF && ch != '}') {
                    switch (ch) {
                        case ',':
                        case ' ':
                        case '\t':
                        case '\r':
                        case '\n':
                        case '\f':
                            read();
                            break;
                        default:
                            // Each key must be a quoted string; space then skips the colon so ch
                            // sits on the child's opening brace. Unlike parseList, a child written
                            // as null is rejected by the child's parseObject.
                            String key = parseString();
                            space();
                            T child = type.newInstance();
                            child.parseObject(this);
                            map.put(key, child);
                    }
                }
                expect('}');
                return map;
            } catch (InstantiationException e) {
                throw new IOException("cannot instantiate: " + type.getName());
            } catch (IllegalAccessException e) {
                throw new IOException("cannot access: " + type.getName());
            }
        }

        /**
         * @return error location char stream.
         */
        public String whereString () throws IOException {
            // Consumes up to ten characters for the message, so afterwards the reader is past the
            // reported text; failing on "xyz" at the end of input gives near 'xyz'.
            StringBuilder buf = new StringBuilder();
            if (ch == EOF) {
                buf.append("at EOF");
            } else {
                buf.append("near '");
                for (int i = 0; i < 10 && ch != EOF; i++) {
                    buf.append((char)ch);
                    read();
                }
                buf.append(ch == EOF ? "'" : "'...");
            }
            return buf.toString();
        }
    };

    /**
     * Adds JSON getters and setters.
     */
    public static class Base extends JSON {

        public Base() {
            super();
        }

        /**
         * field and args go to JSON's init constructor, whose set calls dispatch to Base.set, so
         * keys naming public fields are stored in those fields.
         */
        public Base(String field, Object... args) {
            super(field, args);
        }

        /**
         * Get field reflectively if exists, otherwise as in JSON.
         */
        @Override
        public Object get (String key) {
            try {
                // getField finds public fields declared in the runtime class or its supertypes, so
                // subclasses need no extra code; a static field of that name falls through to the
                // map.
                Field field = getClass().getField(key);
                if ((field.getModifiers() & Modifier.STATIC) == 0) {
                    return field.get(this);
                }
            } catch (NoSuchFieldException e) {
                // skip
            } catch (IllegalAccessException e) {
                throw new RuntimeException("illegal access: " + getClass().getName() + "." + key);
            }
            return super.get(key);
        }

        /**
         * Set field reflectively if exists, otherwise as in JSON.
         */
        @Override
        public JSON set (String key, Object val) {
            try {
                // A matching public instance field takes the value and the map is untouched; with
                // no such field, or a static one, the value goes to the map.
                Field field = getClass().getField(key);
                if ((field.getModifiers() & Modifier.STATIC) == 0) {
                    // A String for an int field is parsed, so set("b", "123") stores 123;
                    // non-numeric text throws NumberFormatException, an IllegalArgumentException,
                    // which is caught below.
                    if (val instanceof String && field.getType() == Integer.TYPE) {
                        field.set(this, Integer.valueOf((String)val));
                    } else {
                        field.set(this, val);
                    }
                    return this;
                }
            } catch (NoSuchFieldException e) {
                // skip
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return this;
            } catch (IllegalArgumentException e) {
                // A value whose type does not fit the field, such as a String for a boolean field,
                // is dropped after the stack trace is printed, stored in neither the field nor the
                // map.
                e.printStackTrace();
                return this;
            }
            return super.set(key, val);
        }

        /**
         * Does key exist?
         */
        @Override
        public boolean has (String key) {
            // Any public field of that name counts as present, static or not and whatever it
            // holds, so a field holding null reports true here.
            try {
                getClass().getField(key);
                return true;
            } catch (NoSuchFieldException e) {
                return super.has(key);
            }
        }

        /**
         * Serialize reflectively, and append super fields.
         */
        @Override
        int serializeFields (StringBuilder buf, int count, int spaces, int indent) {
            // Fields that isDefault flags, such as 0 or false, are left out, so reading the text
            // back leaves them at their Java defaults.
            for (Field field : getClass().getFields()) {
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                    try {
                        Object val = field.get(this);
                        if (!isDefault(val)) {
                            if (count++ > 0) {
                                buf.append(',');
                            }
                            if (indent > 0) {
                                buf.append('\n');
                                for (int i = spaces; i-- > 0; ) {
                                    buf.append(' ');
                                }
                            }
                            serialize(buf, field.getName(), spaces, indent);
                            buf.append(':');
                            if (indent > 0) {
                                buf.append(' ');
                            }
                            serialize(buf, val, spaces, indent);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Map entries come after the fields, and count carries on so the first map entry gets
            // a comma when any field was written.
            return super.serializeFields(buf, count, spaces, indent);
        }

        /**
         * Parse value.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected void parseField (String key, JSONReader in) throws IOException {
            // val stays null until a generic value is read, so the IllegalArgumentException
            // handler stores either that value or null.
            Object val = null;
            try {
                // getField throws NoSuchFieldException for keys with no public field, which sends
                // them to the map below.
                Field field = getClass().getField(key);
                if (field != null && (field.getModifiers() & Modifier.STATIC) == 0) {
                    // A Base-typed field gets a new instance of the declared type that reads the
                    // nested object into its own fields; that type must be concrete with an
                    // accessible no-argument constructor.
                    if (Base.class.isAssignableFrom(field.getType())) {
                        Base child = (Base)field.getType().newInstance();
                        field.set(this, child.parseObject(in));
                    } else {
                        if (List.class.isAssignableFrom(field.getType())) {
                            // The element type comes from the field's declared generic type, such
                            // as ChildSample in List<ChildSample>; lists of other element types
                            // fall through to parseValue.
                            Class<Base> elemClass = (Class<Base>)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
                            if (Base.class.isAssignableFrom(elemClass)) {
                                field.set(this, in.parseList(elemClass));
                                return;
                            }
                        }
                        if (Map.class.isAssignableFrom(field.getType())) {
                            // Only maps declared with String keys and a Base value type use
                            // parseMap; another map falls through to parseValue, whose JSON result
                            // cannot be assigned to a Map field and so lands in the map through
                            // the IllegalArgumentException handler.
                            Class<String> keyClass = (Class<String>)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[0];
                            Class<Base> elemClass = (Class<Base>)((ParameterizedType)field.getGenericType()).getActualTypeArguments()[1];
                            if (String.class.isAssignableFrom(keyClass) && Base.class.isAssignableFrom(elemClass)) {
                                field.set(this, in.parseMap(elemClass));
                                return;
                            }
                        }
                        // As in set, a String for an int field is parsed, so "b":"123" stores 123.
                        val = in.parseValue();
                        if (val instanceof String && field.getType() == Integer.TYPE) {
                            field.set(this, Integer.valueOf((String)val));
                        } else {
                            field.set(this, val);
                        }
                    }
                } else {
                    // A static field of that name takes no parsed value; the value is kept in the
                    // map instead.
                    super.set(key, in.parseValue());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                in.parseValue();
            } catch (InstantiationException e) {
                e.printStackTrace();
                // The field's type could not be instantiated before anything was read, so the
                // value is consumed here to keep the reader on the next member, then discarded.
                in.parseValue();
            } catch (NoSuchFieldException e) {
                // Keys without a public field, such as "blah" in the sample input, are kept in the
                // map.
                super.set(key, in.parseValue());
            } catch (IllegalArgumentException e) {
                // The value was already read; one that doesn't fit its field is kept in the map.
                e.printStackTrace();
                super.set(key, val);
            }
        }
    }

    /********************************************** USAGE SAMPLE *************************************************/

    /**
     * Test it out on some sample data.
     */
    static class Sample extends JSON.Base {
        /**
         * Each public field matches a key in the sample input; child, children and map take the
         * typed nested object, list and map paths of Base.parseField.
         */
        public String a;
        public int b;
        public boolean c;
        public ChildSample child;
        public List<ChildSample> children;
        public Map<String, ChildSample> map;
    }
    static class ChildSample extends JSON.Base {
        public String name;
    }
    /**
     * Test it out.
     */
    public static void main (String[] argv) throws IOException {
        String input = "{\"a\":\"A\u2022A\\u2022A\",\"b\":123,\"c\":true,\"child\":{\"name\":\"CHILD\"}, \"children\":[{\"name\":\"cosmo\"},{\"name\":\"emil\"}],\"blah\":\"crazy\",\"map\":{\"george\":{\"name\":\"jaws\"}}}";
        // A first command-line argument replaces the sample text, so other JSON can be tried.
        if (argv.length > 0) {
            input = argv[0];
        }
        Sample sample = new Sample();
        // Nothing is printed; parse fills sample's fields and map in place.
        sample.parse(input);
    }
}
