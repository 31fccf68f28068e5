/*
 * Builds InventoryViewModel instances for Dagger from two providers, one for StockRepository and
 * one for ImageCompressor. Each get call pulls one value from each provider and passes them to
 * newInstance in that order, which matches the constructor's parameter order.
 */
package com.priterex.stockflow.ui.inventory;

import com.priterex.stockflow.data.repository.StockRepository;
import com.priterex.stockflow.util.ImageCompressor;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class InventoryViewModel_Factory implements Factory<InventoryViewModel> {
  // Both providers are stored unresolved, so every get call asks them again instead of reusing
  // values fetched when the factory was created.
  private final Provider<StockRepository> repositoryProvider;

  private final Provider<ImageCompressor> imageCompressorProvider;

  private InventoryViewModel_Factory(Provider<StockRepository> repositoryProvider,
      Provider<ImageCompressor> imageCompressorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.imageCompressorProvider = imageCompressorProvider;
  }

  @Override
  public InventoryViewModel get() {
    return newInstance(repositoryProvider.get(), imageCompressorProvider.get());
  }

  public static InventoryViewModel_Factory create(Provider<StockRepository> repositoryProvider,
      Provider<ImageCompressor> imageCompressorProvider) {
    return new InventoryViewModel_Factory(repositoryProvider, imageCompressorProvider);
  }

  // Static, so code that already holds a repository and a compressor can build the view model
  // without going through providers; swapping the two arguments would not compile because their
  // types differ.
  public static InventoryViewModel newInstance(StockRepository repository,
      ImageCompressor imageCompressor) {
    return new InventoryViewModel(repository, imageCompressor);
  }
}
