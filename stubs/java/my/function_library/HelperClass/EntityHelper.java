// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

/** Entities to and from JSON (fastjson), and lookups in entity lists. */
public class EntityHelper {

    public String toString(Object entity) {
        return JSON.toJSONString(entity);
    }

    /** The entity parsed from json; null for null or "". */
    public <T> T toEntity(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    /** The list (or other generic type) parsed from json; null for null or "". */
    public <T> T toListEntity(String json, TypeReference<T> type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return JSON.parseObject(json, type);
    }

    /** Index of the first element whose field fieldName equals value, or -1. */
    public int indexOf(List<?> list, String fieldName, Object value) {
        if (list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            if (item != null && Objects.equals(fieldValue(item, fieldName), value)) {
                return i;
            }
        }
        return -1;
    }

    private static Object fieldValue(Object item, String fieldName) {
        for (Class<?> c = item.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(item);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No field " + fieldName + " in " + item.getClass().getName());
    }
}
