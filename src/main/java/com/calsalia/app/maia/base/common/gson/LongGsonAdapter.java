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

public class LongGsonAdapter implements JsonSerializer<Long>, JsonDeserializer<Long> {

	@Override
	public Long deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		try{
			if (json.getAsString().equals("")||json.getAsString().equals("null"))
			{
				// -1 stands in for an empty string or "null" text, as in ShortGsonAdapter.
				return -1L;
			}
		}
		catch (Exception e)
		{

		}
		try{
			// Text that is no number, such as "abc", is rethrown as JsonSyntaxException.
			return json.getAsLong();
		}catch(NumberFormatException e){
			throw new JsonSyntaxException(e);
		}
	}

	@Override
	public JsonElement serialize(Long src, Type typeOfSrc,
			JsonSerializationContext context) {
		return new JsonPrimitive(src);
	}

}
