/*
 * Registers a Glide loader so that a Firebase StorageReference can be used directly as an image
 * source. Glide asks the factory for a loader, the loader wraps each reference in a fetcher keyed
 * by that reference, and the fetcher opens the object's stream and hands it to Glide; cleanup
 * closes it after Glide has read it.
 */
package org.jalratec.droidtesla.firedb;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.io.InputStream;

/**
 * Lets Glide load project previews given as a StorageReference.
 */
@GlideModule
public final class TeslaGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // prepend puts this loader ahead of any already registered for StorageReference to
        // InputStream, so it is tried first.
        registry.prepend(StorageReference.class, InputStream.class, new LoaderFactory());
    }

    private static class LoaderFactory implements ModelLoaderFactory<StorageReference, InputStream> {
        @Override
        public ModelLoader<StorageReference, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new Loader();
        }

        @Override
        public void teardown() {
        }
    }

    private static class Loader implements ModelLoader<StorageReference, InputStream> {
        @Override
        public LoadData<InputStream> buildLoadData(StorageReference model, int width, int height, Options options) {
            // The key depends only on the reference, not on the requested width, height or
            // options.
            return new LoadData<>(new ObjectKey(model), new Fetcher(model));
        }

        @Override
        public boolean handles(StorageReference model) {
            return true;
        }
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final StorageReference reference;
        private InputStream stream;

        Fetcher(StorageReference reference) {
            this.reference = reference;
        }

        @Override
        public void loadData(Priority priority, DataCallback<? super InputStream> callback) {
            try {
                // openStream waits on the network, which is acceptable because Glide runs loadData
                // off the main thread; the stream is kept so cleanup can close it.
                stream = reference.openStream();
                callback.onDataReady(stream);
            } catch (IOException e) {
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            com.squareup.okhttp.internal.Util.closeQuietly(stream);
        }

        @Override
        public void cancel() {
        }

        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @Override
        public DataSource getDataSource() {
            // REMOTE tells Glide the bytes came over the network, which it takes into account when
            // caching them.
            return DataSource.REMOTE;
        }
    }
}
