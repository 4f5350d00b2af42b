/*
 * Gson factory that intercepts only the exact BaseModel type and wraps Gson's normal adapter for
 * it. When the JSON holds a string where a BaseModel object is expected, the wrapper consumes the
 * string and yields null. Every other value, and all writing, goes to the wrapped adapter.
 */
package co.lorlevan.skiplino.CodeHelper.network;

import co.lorlevan.skiplino.Models.BaseModel;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class BaseModelAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {


        Class<T> rawType = (Class<T>) type.getRawType();

        // Returning null tells Gson to try the next factory, so subclasses of BaseModel are not
        // wrapped.
        if (rawType != BaseModel.class) {

            return null;
        }

        // getDelegateAdapter skips this factory; gson.getAdapter would hand back this wrapper
        // again.
        final TypeAdapter defaultAdapter = gson.getDelegateAdapter(this, type);

        return (TypeAdapter<T>) new BaseModelAdapter(defaultAdapter);
    }

    /**
     * Reads a BaseModel with the default adapter, but yields null when the JSON value is a string.
     */
    public class BaseModelAdapter extends TypeAdapter<BaseModel> {

        public TypeAdapter<BaseModel> defaultAdapter;

        private BaseModelAdapter(TypeAdapter<BaseModel> defaultAdapter) {
            this.defaultAdapter = defaultAdapter;
        }

        @Override
        public void write(JsonWriter out, BaseModel value) throws IOException {

            defaultAdapter.write(out, value);
        }

        @Override
        public BaseModel read(JsonReader reader) throws IOException {

            BaseModel baseModel = null;

            if (reader.peek() == JsonToken.STRING) {

                // The string must still be consumed so the reader stays positioned for the
                // enclosing object's next field.
                reader.skipValue();

            } else {

                baseModel = defaultAdapter.read(reader);
            }

            return baseModel;
        }
    }
}
