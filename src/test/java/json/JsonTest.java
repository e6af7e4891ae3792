package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JsonTest
{
	@Test
	public void parsesNestedValuesAndWritesThemBack() throws Exception
	{
		JsonObject o = new JsonObject(" { \"s\" : \"a\\\"b\\u00e9\\n\", \"n\":-12, \"d\":1.5, \"t\":true, \"z\":null,"
			+ " \"a\":[ {\"k\":1} ,,2;\"x\"] } ");
		assertEquals("a\"b\u00e9\n", o.getString("s"));
		assertEquals("-12", o.getString("n"));
		assertEquals(1, o.getInt("d"));
		assertEquals("true", o.getString("t"));
		assertSame(JsonObject.NULL, o.opt("z"));
		JsonArray a = (JsonArray) o.opt("a");
		assertEquals(4, a.length());
		assertEquals(1, ((JsonObject) a.get(0)).getInt("k"));
		assertNull(a.get(1));
		assertEquals("[{\"k\":1},null,2,\"x\"]", a.toString());
		JsonObject again = new JsonObject(o.toString());
		assertEquals(o.getString("s"), again.getString("s"));
		assertEquals("[{\"k\":1},null,2,\"x\"]", again.opt("a").toString());
	}

	@Test
	public void missingKeysWrongTypesAndBadTextThrow() throws Exception
	{
		JsonObject o = new JsonObject().put("name", "AB").put("score", 5).put("name", (String) null);
		assertEquals(5, new JsonObject("{\"score\":\"5\"}").getInt("score"));
		assertNull(o.opt("name"));
		String[] bad = {"{\"a\":1", "{\"a\" 1}", "{\"a\":}", "[1 2]", "{\"a\":\"b}", "{\"a\":tru}"};
		for(String text : bad)
		{
			try
			{
				new JsonObject(text.startsWith("[") ? "{\"a\":" + text + "}" : text);
				fail(text);
			}
			catch(JsonException expected) {}
		}
		try
		{
			o.getString("name");
			fail();
		}
		catch(JsonException expected) {}
		try
		{
			new JsonObject("{\"a\":\"b\"}").getInt("a");
			fail();
		}
		catch(JsonException expected) {}
	}
}
