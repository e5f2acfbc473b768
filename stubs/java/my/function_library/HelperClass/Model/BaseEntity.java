// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass.Model;

/**
 * Superclass of the app's entities (class XModel extends BaseEntity<XModel>). It adds no fields
 * or getters, so fastjson reads and writes only the entity's own fields.
 */
public abstract class BaseEntity<T> {
}
