/*
 * Builds FaultyViewModel instances for Dagger. create wraps a StockRepository provider, and each
 * get call pulls a repository from it and passes it to newInstance.
 */
package com.priterex.stockflow.ui.faulty;

import com.priterex.stockflow.data.repository.StockRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class FaultyViewModel_Factory implements Factory<FaultyViewModel> {
  // The provider is stored unresolved, so each get call asks it again rather than reusing a
  // repository fetched at construction time.
  private final Provider<StockRepository> repositoryProvider;

  private FaultyViewModel_Factory(Provider<StockRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public FaultyViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static FaultyViewModel_Factory create(Provider<StockRepository> repositoryProvider) {
    return new FaultyViewModel_Factory(repositoryProvider);
  }

  // Static, so code that already holds a repository can build the view model without a provider.
  public static FaultyViewModel newInstance(StockRepository repository) {
    return new FaultyViewModel(repository);
  }
}
