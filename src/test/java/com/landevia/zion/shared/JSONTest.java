/*
 * Specifies the JSON class by example. Text parsed into the typed subclass JSON.Sample fills
 * declared fields from matching keys and keeps everything else in the underlying map. Plain JSON
 * objects preserve integer, long, double, boolean, string, list and nested-object types. Malformed
 * text raises IOException. Serialisation is compact by default or indented on request, and both
 * forms parse back to the same value.
 */
package com.landevia.zion.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class JSONTest {

  @Test
  public void typedBaseFieldsAreFilledFromText() throws IOException {
    JSON.Sample sample = new JSON.Sample();
    sample.parse("{\"a\":\"A\\u2022A\",\"b\":\"123\",\"c\":true,\"child\":{\"name\":\"CHILD\"},"
        + "\"children\":[{\"name\":\"cosmo\"},{\"name\":\"emil\"}],\"blah\":\"crazy\",\"map\":{\"george\":{\"name\":\"jaws\"}}}");
    assertEquals("A\u2022A", sample.a);
    assertEquals(123, sample.b);
    assertTrue(sample.c);
    assertEquals("CHILD", sample.child.name);
    assertEquals("emil", sample.children.get(1).name);
    assertEquals("jaws", sample.map.get("george").name);
    assertEquals("crazy", sample.getString("blah"));
    assertEquals(123, sample.getInt("b"));
    assertTrue(sample.has("child"));
  }

  @Test
  public void valueOfTheWrongTypeIsKeptInTheMap() throws IOException {
    JSON.Sample sample = new JSON.Sample();
    // Key a receives a number, so the String field stays null while 5 is kept in the map. The
    // expected text lists the filled field c before the leftover a and b entries.
    sample.parse("{\"a\":5,\"b\":\"x\",\"c\":true}");
    assertNull(sample.a);
    assertTrue(sample.c);
    assertEquals("{\"c\":true,\"a\":5,\"b\":\"x\"}", sample.toString());
  }

  @Test
  public void valuesKeepTheirTypes() throws IOException {
    JSON json = new JSON("{\"i\": -12, \"l\": 3000000000, \"d\": -1.5e3, \"f\": 0.25, \"t\": true, \"n\": null,"
        + " \"s\": \"q\\\"\\n\", \"list\": [1, \"x\", {\"k\": false}], \"o\": {}}");
    // -12 fits in an int and comes back as Integer, while 3000000000 exceeds Integer.MAX_VALUE
    // (2147483647) and comes back as Long.
    assertEquals(Integer.valueOf(-12), json.get("i"));
    assertEquals(Long.valueOf(3000000000L), json.get("l"));
    assertEquals(-1500.0, json.getDouble("d"), 0);
    assertEquals(0.25f, json.getFloat("f"), 0);
    assertTrue(json.getBoolean("t"));
    // A key whose value is null is reported as absent by has.
    assertFalse(json.has("n"));
    assertEquals("q\"\n", json.getString("s"));
    List list = json.getList("list");
    // List elements keep their own types, and the third element, an object, is a JSON instance.
    assertEquals(Arrays.asList(1, "x"), list.subList(0, 2));
    assertFalse(((JSON) list.get(2)).getBoolean("k", true));
    assertTrue(json.getJSON("o").isEmpty());

    // Getters convert string values: "7" reads as 7. "yes" reads as false even with a default of
    // true, so the default is not used for a key that is present.
    assertEquals(7, new JSON("s", "7").getInt("s"));
    assertFalse(new JSON("s", "yes").getBoolean("s", true));
    assertEquals(5L, new JSON().getLong("missing", 5));
    // A top-level array is parsed and stored under the key "array".
    assertEquals(Arrays.asList(1, 2), new JSON("[1, 2]").getList("array"));
  }

  @Test
  public void badInputIsRejected() {
    // Unquoted keys, bare text, an unclosed object and an invalid value token are all rejected.
    assertThrows(IOException.class, () -> new JSON("{a: 1}"));
    assertThrows(IOException.class, () -> new JSON("plain text"));
    assertThrows(IOException.class, () -> new JSON("{\"a\": 1"));
    assertThrows(IOException.class, () -> new JSON("{\"a\": @}"));
  }

  @Test
  public void serializesWithAndWithoutIndent() throws IOException {
    // The constructor takes alternating keys and values.
    JSON json = new JSON("a", 1, "b", Arrays.asList(1, "t\u00ffx"), "c", new JSON("d", true), "e", new JSON());
    assertEquals("{\"a\":1,\"b\":[1,\"t\\u00ffx\"],\"c\":{\"d\":true},\"e\":{}}", json.toString());
    // With an indent of 2, objects break onto new lines and nest two spaces per level, while lists
    // stay on one line and an empty object stays {}.
    assertEquals("{\n  \"a\": 1,\n  \"b\": [1,\"t\\u00ffx\"],\n  \"c\": {\n    \"d\": true\n  },\n  \"e\": {}\n}", json.toString(2));
    // Parsing the indented form and serialising it compactly must reproduce the original compact
    // text.
    assertEquals(json.toString(), new JSON(json.toString(2)).toString());

    JSON.Sample sample = new JSON.Sample();
    sample.a = "x";
    sample.set("extra", 2);
    // Values added with set are written after the typed field a.
    assertEquals("{\"a\":\"x\",\"extra\":2}", sample.toString());
  }
}
