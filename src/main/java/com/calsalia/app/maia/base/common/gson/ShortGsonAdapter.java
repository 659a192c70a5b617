/*
 * Reads Short values from JSON, mapping an empty string or the text "null" to -1 and parsing
 * everything else with getAsShort. Serializing wraps the value in a JsonPrimitive.
 */
package com.calsalia.app.maia.base.common.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

public class ShortGsonAdapter implements JsonSerializer<Short>, JsonDeserializer<Short> {

	@Override
	public Short deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		try{
			if (json.getAsString().equals("")||json.getAsString().equals("null"))
			{
				// -1 is the marker for a missing value, so a real -1 in the payload reads the same
				// as an empty one.
				return -1;
			}
		}
		catch (Exception e)
		{

		}
		try{
			// A non-numeric or out-of-range string such as "abc" or "70000" makes parseShort
			// throw, which is rethrown as JsonSyntaxException.
			return json.getAsShort();
		}catch(NumberFormatException e){
			throw new JsonSyntaxException(e);
		}
	}

	@Override
	public JsonElement serialize(Short src, Type typeOfSrc,
			JsonSerializationContext context) {
		return new JsonPrimitive(src);
	}
	
}
