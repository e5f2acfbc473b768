// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass.Model;

/** Callbacks of DownNetWorkHelper.postFile, on the main thread. */
public interface UpLoadHttpFileProgress {

    /** len of fileSize bytes of file number index have been sent. */
    void onProgressUpdate(int index, long len, long fileSize);

    /** The response body of a finished upload. */
    void onPostExecute(String result);

    <T extends Exception> void onFailure(T e);
}
