/*
 * Builds InwardViewModel instances for Dagger from a StockRepository provider and an
 * ImageCompressor provider. Each get call pulls one value from each provider and passes them to
 * newInstance in the constructor's parameter order.
 */
package com.priterex.stockflow.ui.inward;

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
public final class InwardViewModel_Factory implements Factory<InwardViewModel> {
  // Both providers are kept unresolved, so every get call asks them again instead of reusing
  // values fetched when the factory was created.
  private final Provider<StockRepository> repositoryProvider;

  private final Provider<ImageCompressor> imageCompressorProvider;

  private InwardViewModel_Factory(Provider<StockRepository> repositoryProvider,
      Provider<ImageCompressor> imageCompressorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.imageCompressorProvider = imageCompressorProvider;
  }

  @Override
  public InwardViewModel get() {
    return newInstance(repositoryProvider.get(), imageCompressorProvider.get());
  }

  public static InwardViewModel_Factory create(Provider<StockRepository> repositoryProvider,
      Provider<ImageCompressor> imageCompressorProvider) {
    return new InwardViewModel_Factory(repositoryProvider, imageCompressorProvider);
  }

  // Static, so code that already holds a repository and a compressor can build the view model
  // directly; the differing parameter types stop the two arguments from being swapped.
  public static InwardViewModel newInstance(StockRepository repository,
      ImageCompressor imageCompressor) {
    return new InwardViewModel(repository, imageCompressor);
  }
}
