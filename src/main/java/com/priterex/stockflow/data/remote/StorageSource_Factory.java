/*
 * Builds StorageSource objects from an Android Context. get fetches the Context from the provider
 * given to create and hands it to newInstance, which calls the constructor.
 */
package com.priterex.stockflow.data.remote;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class StorageSource_Factory implements Factory<StorageSource> {
  private final Provider<Context> contextProvider;

  private StorageSource_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public StorageSource get() {
    // The Context is read on each call rather than captured when the factory is made.
    return newInstance(contextProvider.get());
  }

  public static StorageSource_Factory create(Provider<Context> contextProvider) {
    return new StorageSource_Factory(contextProvider);
  }

  public static StorageSource newInstance(Context context) {
    return new StorageSource(context);
  }
}
