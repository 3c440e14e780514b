/*
 * Custom Jackson deserializer that builds an ArrayList of BusinessCategory from a JSON array, one
 * object per element, in array order. The JSON keys differ from the setters: top fills parentNo
 * and value fills count; childs is the number of children the pickers test for a leaf.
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

public class BusinessCategoryDeserializer extends JsonDeserializer<ArrayList<BusinessCategory>>{

	@Override
	public ArrayList<BusinessCategory> deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {

        JsonNode node = jp.readValueAsTree();
        // As with areas, a missing or non-array value returns null; an empty array an empty list.
        if (node == null || !node.isArray()) {
            return null;
        }
        ArrayNode list = (ArrayNode) node;
        ArrayList<BusinessCategory> categories = new ArrayList<BusinessCategory>();
        Iterator<JsonNode> itr = list.elements();
		while(itr.hasNext()) {
			JsonNode item = itr.next();
			BusinessCategory category = new BusinessCategory();
			// no is read as text, so a numeric 7 in the JSON is stored as the string 7.
			category.setNo(item.get("no").asText());
			category.setName(item.get("name").asText());
			category.setDescription(item.get("description").asText());
			category.setParentNo(item.get("top").asText());
			category.setImage(item.get("image").asText());
			// value falls back to 0 when it is text that does not parse as an int, such as "abc".
			category.setCount(item.get("value").asInt(0));
			// childs, the number of sub-categories the pickers read, is 0 when absent.
			category.setChilds(item.path("childs").asInt(0));
			categories.add(category);
		}
		return categories;
	}

}
