package io.swagger.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * JSON of the models, by their serialized names; null members are left out.
 */
public class JsonUtil {
    private static final Gson gson = new GsonBuilder().create();

    public static String serialize(Object obj) {
        return gson.toJson(obj);
    }

    /**
     * A reply that is not the model's JSON fails as ApiException 500.
     */
    public static <T> T deserialize(String json, Class<T> cls) throws ApiException {
        try {
            return gson.fromJson(json, cls);
        } catch (JsonParseException e) {
            throw new ApiException(500, e.getMessage());
        }
    }
}
