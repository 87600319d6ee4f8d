/*
 * Parses service info JSON into ServiceInfoModel through one shared instance of e, built lazily by
 * createGson. That instance has list handlers registered for ServerUrlModel and SwitchModel lists.
 * ListTypeAdapter reads a JSON array element by element, handing each element to the r that the
 * shared instance returns for the element class, and writes lists back the same way.
 * parseServiceInfo swallows any exception and returns null, so callers must handle null.
 */
package com.quavatro.cyvozo.serviceinfo;

import com.google.gson.e;
import com.google.gson.f;
import com.google.gson.r;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.base.utils.guava.Supplier2;
import com.quavatro.cyvozo.serviceinfo.model.ServerUrlModel;
import com.quavatro.cyvozo.serviceinfo.model.ServiceInfoModel;
import com.quavatro.cyvozo.serviceinfo.model.SwitchModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ServiceInfoGson {

    /**
     * Kept in a static supplier that ListTypeAdapter also reads, so element handling and the outer
     * parse go through the same instance.
     */
    private static final Supplier2<e> gsonSupplier = Suppliers.memoize(Suppliers.synchronizedSupplier(new Supplier2<e>() {
        @Override
        public e get() {
            return createGson();
        }

        public e createGson() {
            // Registers one ListTypeAdapter per element type, each with a subclass that names its
            // element class.
            return new f()
                    .a(new com.google.gson.b.a_2<ArrayList<ServerUrlModel>>() {
                    }.b(), new ListTypeAdapter<ServerUrlModel>() {
                        @Override
                        protected Class<ServerUrlModel> elementClass() {
                            return ServerUrlModel.class;
                        }
                    })
                    .a(new com.google.gson.b.a_2<ArrayList<SwitchModel>>() {
                    }.b(), new ListTypeAdapter<SwitchModel>() {
                        @Override
                        protected Class<SwitchModel> elementClass() {
                            return SwitchModel.class;
                        }
                    })
                    .b();
        }
    }));

    static ServiceInfoModel parseServiceInfo(String json) {
        ServiceInfoModel model = null;
        try {
            // Any exception, including malformed JSON or a list error below, leaves model null
            // rather than partly filled.
            model = gsonSupplier.get().a(json, ServiceInfoModel.class);
        } catch (Exception e) {
        }
        return model;
    }

    /**
     * Casts the incoming value to List of T without a check; reading always produces an ArrayList.
     */
    static abstract class ListTypeAdapter<T> extends r {
        @Override
        public void a(JsonWriter out, Object value) throws IOException {
            writeList(out, (List<T>) value);
        }

        @Override
        public Object b(JsonReader in) throws IOException {
            return readList(in);
        }

        public void writeList(JsonWriter out, List<T> value) throws IOException {
            // A null list is written as a JSON null.
            if (value == null) {
                out.nullValue();
            } else {
                out.beginArray();
                for (T model : value) {
                    // The element handler is looked up again for every element rather than once
                    // per list.
                    elementAdapter().a(out, model);
                }
                out.endArray();
            }
        }

        /**
         * Expects an array: a JSON null here makes beginArray throw, which fails the whole
         * parseServiceInfo call and makes it return null.
         */
        public List<T> readList(JsonReader in) throws IOException {
            List<T> result = new ArrayList<T>();
            in.beginArray();
            while (in.hasNext()) {
                T model = elementAdapter().b(in);
                result.add(model);
            }
            in.endArray();
            return result;
        }

        /**
         * Comes from the shared instance on each call; nothing is cached in this class.
         */
        private r<T> elementAdapter() {
            return gsonSupplier.get().a(elementClass());
        }

        /**
         * Subclasses supply the element class because the erased type T cannot be read at runtime.
         */
        protected abstract Class<T> elementClass();
    }
}
