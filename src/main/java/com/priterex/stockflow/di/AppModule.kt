package com.priterex.stockflow.di

import android.content.Context
import com.priterex.stockflow.data.remote.StorageSource
import com.priterex.stockflow.util.ImageCompressor
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    @Provides
    @Singleton
    fun provideImageCompressor(@ApplicationContext context: Context): ImageCompressor = ImageCompressor(context)

    @Provides
    @Singleton
    fun provideStorageSource(@ApplicationContext context: Context): StorageSource = StorageSource(context)
}
