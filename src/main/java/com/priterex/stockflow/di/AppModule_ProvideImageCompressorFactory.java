/*
 * Supplies ImageCompressor through AppModule's provideImageCompressor method rather than a
 * constructor. get takes the Context from the provider given to create, and the static
 * provideImageCompressor passes it to the module's shared INSTANCE.
 */
package com.priterex.stockflow.di;

import android.content.Context;

import com.priterex.stockflow.util.ImageCompressor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideImageCompressorFactory implements Factory<ImageCompressor> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideImageCompressorFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ImageCompressor get() {
    return provideImageCompressor(contextProvider.get());
  }

  public static AppModule_ProvideImageCompressorFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideImageCompressorFactory(contextProvider);
  }

  public static ImageCompressor provideImageCompressor(Context context) {
    // checkNotNullFromProvides throws if the module method returns null, so callers never receive
    // a null compressor.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideImageCompressor(context));
  }
}
