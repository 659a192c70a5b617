/*
 * Reads String values from JSON, turning an empty string or the text "null" into "" so callers get
 * a non-null String for those inputs. Serializing wraps the value in a JsonPrimitive.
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

public class StringGsonAdapter implements JsonSerializer<String>, JsonDeserializer<String> {

	@Override
	public String deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		try{
			if (json.getAsString().equals("")||json.getAsString().equals("null"))
			{
				// The literal text "null" is treated like a missing value and becomes "".
				return "";
			}
		}
		catch (Exception e)
		{

		}
		try{
			// Numeric and boolean primitives come back as their text, for example 12 gives "12".
			return json.getAsString();
		}catch(NumberFormatException e){
			throw new JsonSyntaxException(e);
		}
	}

	@Override
	public JsonElement serialize(String src, Type typeOfSrc,
			JsonSerializationContext context) {
		return new JsonPrimitive(src);
	}
	
}
