package com.evvinex.caredroid.careapp.content.loader;

/**
 * What the app's loaders deliver: the loaded data and, when a {@link PostLoaderProcessor} was given,
 * what it made of that data off the main thread.
 */
public class LoaderResult<T> {

    /**
     * Turns the loaded data into what the screen shows; runs on the loader's background thread.
     */
    public interface PostLoaderProcessor<T> {
        Object postQueryProcessor(LoaderResult<T> loaderResult);
    }

    public final T data;

    /**
     * Set only by process(), on the loader thread; null when no processor ran.
     */
    Object processedData;

    public LoaderResult(final T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public Object getProcessedData() {
        return processedData;
    }

    /**
     * How many items were loaded: the rows of a cursor or the elements of a collection; 0 for no data.
     */
    public int getCount() {
        if (data instanceof android.database.Cursor) {
            return ((android.database.Cursor) data).getCount();
        } else if (data instanceof java.util.Collection) {
            return ((java.util.Collection<?>) data).size();
        }
        // Any other non-null value counts as one item.
        return data != null ? 1 : 0;
    }

    /**
     * Runs <b>processor</b> (when not null) over this result and keeps what it gives.
     */
    LoaderResult<T> process(final PostLoaderProcessor<T> processor) {
        if (processor != null) {
            // The processor sees the whole result, data included. What it returns replaces any
            // earlier processed data.
            processedData = processor.postQueryProcessor(this);
        }
        return this;
    }
}
