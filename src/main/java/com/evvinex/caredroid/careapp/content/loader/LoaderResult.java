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
     * Runs <b>processor</b> (when not null) over this result and keeps what it gives.
     */
    LoaderResult<T> process(final PostLoaderProcessor<T> processor) {
        if (processor != null) {
            processedData = processor.postQueryProcessor(this);
        }
        return this;
    }
}
