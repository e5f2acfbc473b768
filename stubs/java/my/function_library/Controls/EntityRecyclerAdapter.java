// Stand-in for the helper library my.function_library (outside code, not served by any registry): only the members this app calls.
package my.function_library.Controls;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * A RecyclerView adapter over a list of items. The list is kept as given (not copied) and may be
 * null, which shows no rows. Subclasses create and bind the view holders.
 */
public abstract class EntityRecyclerAdapter<VH extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<VH> {
    private List<T> mData;

    public EntityRecyclerAdapter() {
    }

    public EntityRecyclerAdapter(List<T> data) {
        mData = data;
    }

    /** Replaces the list; the caller notifies the change. */
    public void setData(List<T> data) {
        mData = data;
    }

    public List<T> getData() {
        return mData;
    }

    /** The item at position, or null outside the list. */
    public T getItem(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        }
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
