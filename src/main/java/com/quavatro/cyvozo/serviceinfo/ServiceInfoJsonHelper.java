/*
 * Shares one Gson, reached through a supplier, that has list adapters for
 * ArrayList<ServerUrlModel> and ArrayList<SwitchModel>. toJson serializes a model with it, and
 * parseServiceInfo turns JSON text into a ServiceInfoModel. Each list adapter writes or reads a
 * JSON array one element at a time, asking the same Gson for the element class's adapter.
 */
package com.quavatro.cyvozo.serviceinfo;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.base.utils.guava.Suppliers;
import com.quavatro.cyvozo.serviceinfo.model.ServerUrlModel;
import com.quavatro.cyvozo.serviceinfo.model.ServiceInfoModel;
import com.quavatro.cyvozo.serviceinfo.model.SwitchModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class ServiceInfoJsonHelper {
    /**
     * Every Gson use here goes through this supplier, including the list adapters' element
     * lookups.
     */
    private static final Supplier<Gson> gsonSupplier = Suppliers.memoize(
            new Supplier<Gson>() {
                @Override
                public Gson get() {
                    return new GsonBuilder()
                            .registerTypeAdapter(
                                    new TypeToken<ArrayList<ServerUrlModel>>() {
                                    }.getType(),
                                    new ListTypeAdapter<ServerUrlModel>() {
                                        @Override
                                        protected Class<ServerUrlModel> getElementClass() {
                                            return ServerUrlModel.class;
                                        }
                                    })
                            .registerTypeAdapter(
                                    new TypeToken<ArrayList<SwitchModel>>() {
                                    }.getType(),
                                    new ListTypeAdapter<SwitchModel>() {
                                        @Override
                                        protected Class<SwitchModel> getElementClass() {
                                            return SwitchModel.class;
                                        }
                                    })
                            .create();
                }
            });

    static String toJson(@NonNull Object model) {
        return gsonSupplier.get().toJson(model);
    }

    /**
     * Any exception while parsing, such as malformed JSON, yields null, so callers must treat null
     * as failure; ServiceInfoResponse in WebService relies on this.
     */
    static ServiceInfoModel parseServiceInfo(String json) {
        try {
            return gsonSupplier.get().fromJson(json, ServiceInfoModel.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Subclasses supply only the element class; values are cast to List<T> without a check.
     */
    abstract static class ListTypeAdapter<T> extends TypeAdapter {
        @Override
        public void write(com.google.gson.stream.JsonWriter out, Object value) throws IOException {
            writeList(out, (List<T>) value);
        }

        @Override
        public Object read(com.google.gson.stream.JsonReader in) throws IOException {
            return readList(in);
        }

        public void writeList(com.google.gson.stream.JsonWriter out, List<T> value) throws IOException {
            // A null list is written as a JSON null.
            if (value == null) {
                out.nullValue();
            } else {
                out.beginArray();
                for (T model : value) {
                    getDelegateAdapter().write(out, model);
                }
                out.endArray();
            }
        }

        public List<T> readList(com.google.gson.stream.JsonReader in) throws IOException {
            ArrayList<T> result = new ArrayList<>();
            // Expects a JSON array: a JSON null here makes beginArray throw, which
            // parseServiceInfo turns into a null result.
            in.beginArray();
            while (in.hasNext()) {
                T model = getDelegateAdapter().read(in);
                result.add(model);
            }
            in.endArray();
            return result;
        }

        /**
         * The plain element class does not match the ArrayList type tokens registered above, so
         * this lookup returns the element's own adapter and never this list adapter again.
         */
        private TypeAdapter<T> getDelegateAdapter() {
            return gsonSupplier.get().getAdapter(getElementClass());
        }

        protected abstract Class<T> getElementClass();
    }
}
