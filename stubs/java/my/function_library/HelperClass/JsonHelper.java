// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/** JSON text checks. */
public class JsonHelper {

    /** The JSON object in text; null when text is not a JSON object. */
    public JSONObject parseJsonObject(String text) {
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
