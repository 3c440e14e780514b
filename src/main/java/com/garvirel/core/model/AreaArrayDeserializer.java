/*
 * Custom Jackson deserializer that turns a JSON array of area objects into an ArrayList of Area.
 * It copies the no, areaname, description and childs keys of each element, keeping the array
 * order.
 */
package com.garvirel.core.model;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class AreaArrayDeserializer extends JsonDeserializer<ArrayList<Area>>{

	@Override
	public ArrayList<Area> deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {
        JsonNode node = jp.readValueAsTree();
		// Null and a non-array value yield null, so callers must check for null; an empty array
		// yields an empty list.
		if (node == null || !node.isArray()) {
			return null;
		}
        ArrayNode list = (ArrayNode) node;
		ArrayList<Area> areas = new ArrayList<Area>();
        Iterator<JsonNode> itr = list.elements();
		while(itr.hasNext()) {
			JsonNode item = itr.next();
			Area area = new Area();
			// asInt(-1) gives -1 when no is text that does not parse, such as "abc", while 12 or
			// "12" both give 12; childs falls back to 0 the same way.
			area.setId(item.get("no").asInt(-1));
			area.setName(item.get("areaname").asText());
			area.setDescription(item.get("description").asText());
			area.setChilds(item.get("childs").asInt(0));
			areas.add(area);
		}
		return areas;
	}
}
