// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.HelperClass;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** App storage folders and files. */
public class FileHelper {
    /** The type the app uses for its photos. */
    private static final int TYPE_PICTURES = 5;

    /**
     * The app's folder for the type (5: pictures), created if missing, ending with a separator.
     * It is in the app's external files area, or its cache folder when there is no external one.
     */
    public String getSDPath(int type) {
        Context context = HelperManager.getContext();
        File dir = context.getExternalFilesDir(type == TYPE_PICTURES ? Environment.DIRECTORY_PICTURES : null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public boolean deleteFile(String dir, String fileName) {
        return new File(dir, fileName).delete();
    }

    /**
     * A file path for the uri: its own path for a file uri; for a content uri the media store's
     * path when that file can be read, otherwise a copy in the cache folder. "" when unreadable.
     */
    public String getAbsolutePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).canRead()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // no DATA column for this provider: copy the content below
        }
        File copy = new File(context.getCacheDir(), "album_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            copy.delete();
            return "";
        }
    }
}
