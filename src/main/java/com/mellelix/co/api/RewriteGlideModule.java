package com.mellelix.co.api;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

/**
 * Image loads take their URL through {@link ApiClient#rewrite(String)}, like every other request
 * (declared in the manifest, which Glide reads for its modules).
 */
public class RewriteGlideModule implements GlideModule {

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Replaces rather than adds the GlideUrl loader, so every network image load goes through
        // the rewrite.
        registry.replace(GlideUrl.class, InputStream.class, new ModelLoaderFactory<GlideUrl, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                final HttpGlideUrlLoader http = new HttpGlideUrlLoader();
                return new ModelLoader<GlideUrl, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
                        // The rewritten URL becomes a new GlideUrl, so headers set on the incoming
                        // GlideUrl are not carried over.
                        return http.buildLoadData(new GlideUrl(ApiClient.rewrite(url.toStringUrl())), width, height, options);
                    }

                    @Override
                    public boolean handles(@NonNull GlideUrl url) {
                        // Claims every GlideUrl, since this loader is the only one left for that
                        // model.
                        return true;
                    }
                };
            }

            @Override
            public void teardown() {
            }
        });
    }
}
