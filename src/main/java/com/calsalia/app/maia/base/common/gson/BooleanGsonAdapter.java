/*
 * Reads Boolean values leniently from JSON: an empty string or the text "null" gives false and "1"
 * gives true. Every other element goes to Gson's getAsBoolean. Serializing wraps the value in a
 * JsonPrimitive.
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

public class BooleanGsonAdapter implements JsonSerializer<Boolean>,
		JsonDeserializer<Boolean> {

	@Override
	public Boolean deserialize(JsonElement json, Type typeOfT,
							   JsonDeserializationContext context) throws JsonParseException {
		// Exceptions from getAsString, such as for an object element, are swallowed so the element
		// still reaches the getAsBoolean attempt below.
		try{
			if (json.getAsString().equals("")||json.getAsString().equals("null"))
			{
				return false;
			}
			// Only the exact text "1" maps to true here; "0" or "2" fall through and parse as
			// false.
			if (json.getAsString().equals("1"))
			{
				return true;
			}
		}
		catch (Exception e)
		{

		}
		try{
			// Other strings go through Boolean.parseBoolean, so "yes" reads as false.
			return json.getAsBoolean();
		}catch(NumberFormatException e){
			throw new JsonSyntaxException(e);
		}
	}

	@Override
	public JsonElement serialize(Boolean src, Type typeOfSrc,
								 JsonSerializationContext context) {
		return new JsonPrimitive(src);
	}
}
