// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass.Model;

/** A request that reached the server but failed there (e.g. a non-2xx HTTP status). */
public class ServerError extends Exception {

    public ServerError(String message) {
        super(message);
    }
}
