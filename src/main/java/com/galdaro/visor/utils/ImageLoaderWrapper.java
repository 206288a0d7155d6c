/*
 * Static front to the shared image loader singleton, which is set up lazily on first use. Each
 * call that goes through getInstance checks isInited and builds the configuration only once, so
 * callers need no separate setup step. destroy skips that check and acts on the singleton
 * directly. Images are stored in an "images" folder inside the app cache. A size-limited LRU disk
 * cache is used when it can be opened and an unlimited one otherwise. By default images are cached
 * in memory and on disk, with a placeholder shown on failure.
 */
package com.galdaro.visor.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.galdaro.R;
import com.galdaro.visor.application.Constants;
import com.galdaro.visor.application.VisorApp;

import java.io.File;
import java.io.IOException;

public class ImageLoaderWrapper {

    
    /**
     * The first call configures the singleton; later calls return it unchanged.
     */
    public static ImageLoader getInstance() {
        ImageLoader imageLoader = ImageLoader.getInstance();
        
        if (!imageLoader.isInited())
            configureImageLoader();
        
        return imageLoader;
    }

    public static void cancelDisplayTask(ImageView imageView) {
        ImageLoaderWrapper.getInstance().cancelDisplayTask(imageView);
    }

    public static void clearMemoryCache() {
        ImageLoaderWrapper.getInstance().clearMemoryCache();
    }

    /**
     * Metodo para configurar el ImageLoader
     * 
     */    
    private static void configureImageLoader() {    
        
       // StorageUtils chooses the app's cache directory, and images go in its "images" subfolder.
       File cacheDir = StorageUtils.getCacheDirectory(VisorApp.getInstance());
        
        File cacheDirectory = new File(cacheDir.getAbsolutePath() + "/images");
        // These defaults apply to every display call that passes no options of its own.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .showImageOnFail(R.drawable.place_holder_singleview)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .build(); 
                
        // The disk cache size is given to the LruDiskCache and also to the builder. The memory
        // cache is sized as a percentage of the app's available memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(VisorApp.getInstance())  
        .defaultDisplayImageOptions(defaultOptions)
        .diskCache(createDiskCache(cacheDirectory))
        .diskCacheSize(Constants.DISC_CACHE_SIZE)
        .memoryCacheSizePercentage(Constants.MEMORY_CACHE_SIZE_PERC)
        .build();        
        
        ImageLoader.getInstance().init(config);
    }

    /**
     * If the LruDiskCache constructor throws IOException, an UnlimitedDiskCache on the same
     * directory is used instead, with no size limit.
     */
    private static DiskCache createDiskCache(File cacheDirectory) {
        try {
            return new LruDiskCache(cacheDirectory, new HashCodeFileNameGenerator(), Constants.DISC_CACHE_SIZE);
        } catch (IOException e) {
            return new UnlimitedDiskCache(cacheDirectory);
        }
    }
        
    

    /**
     * Calls the singleton directly rather than through getInstance, so destroying never sets up a
     * configuration first.
     */
    public static void destroy() {
        ImageLoader.getInstance().destroy();
    }

    public static void displayImage(String uri, ImageView imageView) {
        ImageLoaderWrapper.getInstance().displayImage(uri, imageView);
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
        ImageLoaderWrapper.getInstance().displayImage(uri, imageView, options);
    }

    public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoaderWrapper.getInstance().displayImage(uri, imageView, options, listener);
    }

    public static void loadImage(String uri, ImageLoadingListener listener) {
        ImageLoaderWrapper.getInstance().loadImage(uri, listener);
    }

    public static void clearImageFromCache(String uri) {
        //Se borra la url del cache de disco duro y del cache en memoria.
        DiskCacheUtils.removeFromCache(uri, getInstance()
                .getDiskCache());
        MemoryCacheUtils.removeFromCache(uri, getInstance()
                .getMemoryCache());    

    }

    public static void stop() {
        ImageLoaderWrapper.getInstance().stop();

    }

    public static void pause() {
    }

    public static void resume() {
    }

    /**
     * Cleans the disk cache and the memory cache of the image loader
     * instance.
     */
    public static void clearCache() {
        ImageLoaderWrapper.getInstance().clearDiskCache();
        ImageLoaderWrapper.clearMemoryCache();
    }
}
