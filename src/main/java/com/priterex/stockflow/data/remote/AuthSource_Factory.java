/*
 * Builds AuthSource objects for Dagger. create wraps a CryptoManager provider, and each get call
 * takes a CryptoManager from it and passes it to newInstance, which calls the constructor.
 */
package com.priterex.stockflow.data.remote;

import com.priterex.stockflow.util.CryptoManager;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AuthSource_Factory implements Factory<AuthSource> {
  private final Provider<CryptoManager> cryptoManagerProvider;

  private AuthSource_Factory(Provider<CryptoManager> cryptoManagerProvider) {
    this.cryptoManagerProvider = cryptoManagerProvider;
  }

  @Override
  public AuthSource get() {
    // The provider is asked on every call, so whether instances share a CryptoManager depends on
    // how that provider is scoped.
    return newInstance(cryptoManagerProvider.get());
  }

  public static AuthSource_Factory create(Provider<CryptoManager> cryptoManagerProvider) {
    return new AuthSource_Factory(cryptoManagerProvider);
  }

  public static AuthSource newInstance(CryptoManager cryptoManager) {
    return new AuthSource(cryptoManager);
  }
}
