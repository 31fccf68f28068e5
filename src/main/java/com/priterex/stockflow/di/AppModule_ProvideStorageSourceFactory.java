/*
 * Supplies StorageSource through AppModule's provideStorageSource rather than through
 * StorageSource_Factory. get reads the Context from its provider and passes it through the
 * module's INSTANCE.
 */
package com.priterex.stockflow.di;

import android.content.Context;

import com.priterex.stockflow.data.remote.StorageSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class AppModule_ProvideStorageSourceFactory implements Factory<StorageSource> {
  private final Provider<Context> contextProvider;

  private AppModule_ProvideStorageSourceFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StorageSource get() {
    return provideStorageSource(contextProvider.get());
  }

  public static AppModule_ProvideStorageSourceFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvideStorageSourceFactory(contextProvider);
  }

  public static StorageSource provideStorageSource(Context context) {
    // A null return from the module method fails here with an exception instead of entering the
    // object graph.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideStorageSource(context));
  }
}
