/*
 * Converts the JSON array under a resources field to and from a list of Resource objects, handing
 * each element to a Gson adapter for the element class.
 */
package com.cyvozo.gift.roomheart.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quavatro.cyvozo.common.plugin.model.Resource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ResourceListAdapter extends TypeAdapter<Object> {
    ResourceListAdapter() {
    }

    @Override
    public void write(JsonWriter out, Object value) throws IOException {
        writeList(out, (List) value);
    }

    /**
     * Returns an ArrayList, so Gson can assign the result to a field declared as
     * ArrayList<Resource>.
     */
    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        return readList(jsonReader);
    }

    public void writeList(JsonWriter out, List<Resource> resources) throws IOException {
        if (resources != null) {
            out.beginArray();
            for (Resource item : resources) {
                createAdapter().write(out, item);
            }
            out.endArray();
        }
    }

    public List<Resource> readList(JsonReader reader) throws IOException {
        ArrayList<Resource> resources = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()) {
            resources.add(createAdapter().read(reader));
        }
        reader.endArray();
        return resources;
    }

    /**
     * A new Gson instance is built on each call, once per element read or written.
     */
    private TypeAdapter<Resource> createAdapter() {
        return new Gson().getAdapter(getResourceClass());
    }

    /**
     * Overriding this changes the element type used for every array entry.
     */
    protected Class<Resource> getResourceClass() {
        return Resource.class;
    }
}
