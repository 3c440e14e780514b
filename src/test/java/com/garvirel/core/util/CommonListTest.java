/*
 * Checks how Common turns lists into the comma-separated strings the server takes.
 */
package com.garvirel.core.util;

import com.garvirel.core.model.KeyValue;
import com.garvirel.core.model.MediaSummary;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Builds small KeyValue and MediaSummary lists and expects Common to join the chosen field with
 * bare commas, in list order. keyValues() supplies the same two entries, 12/IT then 34/Finance, to
 * both the name test and the number test.
 */
public class CommonListTest {

    private static List<KeyValue> keyValues() {
        List<KeyValue> list = new ArrayList<>();
        String[][] entries = {{"12", "IT"}, {"34", "Finance"}};
        for (String[] entry : entries) {
            KeyValue kv = new KeyValue();
            kv.setNo(entry[0]);
            kv.setName(entry[1]);
            list.add(kv);
        }
        return list;
    }

    @Test
    public void keyValueToNamesJoinsNamesInOrder() {
        assertEquals("IT,Finance", Common.KeyValueToNames(keyValues()));
    }

    @Test
    public void keyValueToNosJoinsNumbersInOrder() {
        assertEquals("12,34", Common.KeyValueToNos(keyValues()));
    }

    @Test
    public void listToStringJoinsWithCommas() {
        assertEquals("a,b,c", Common.listToString(Arrays.asList("a", "b", "c")));
    }

    @Test
    public void listToStringOfNothingIsEmpty() {
        assertEquals("", Common.listToString(new ArrayList<String>()));
        // null is expected to give "" like an empty list, not an exception.
        assertEquals("", Common.listToString(null));
    }

    @Test
    public void getMediaIdsJoinsIds() {
        List<MediaSummary> medias = new ArrayList<>();
        for (String id : new String[]{"aliyunpic/1/a.jpg", "aliyunvideo/1/b.mp4"}) {
            MediaSummary ms = new MediaSummary();
            ms.setId(id);
            medias.add(ms);
        }
        // Ids that contain slashes are expected to pass through unchanged; only commas separate
        // them.
        assertEquals("aliyunpic/1/a.jpg,aliyunvideo/1/b.mp4", Common.getMediaIds(medias));
    }
}
