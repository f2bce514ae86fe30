/*
 * Wraps Universal Image Loader so views can show images through one shared loader. The constructor
 * keeps the context and an optional listener, then runs init. init builds a global configuration
 * with memory and disk caches, builds per-request display options with placeholder drawables, and
 * initializes the process-wide ImageLoader singleton with that configuration. displayImage then
 * sends each request to that singleton with the stored options, adding the listener only when one
 * was supplied.
 */
package braromex.gpaddyshare.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;

import braromex.gpaddyshare.filetransfer.R;

import java.io.File;

public class ImageLoaderHelper {
    private Context context;
    /**
     * May be null; displayImage checks it on every call and then uses the overload without a
     * listener.
     */
    private ImageLoadingListener listener;
    private ImageLoaderConfiguration loaderConfig;
    private DisplayImageOptions displayOptions;

    /**
     * Disk cache root, resolved from the context in init and shared with the UnlimitedDiskCache
     * built there.
     */
    private File cacheDirectory;

    public ImageLoaderHelper(Context context, final ImageLoadingListener listener) {
        this.context = context;
        this.listener = listener;
        // init runs here, so displayImage can be called as soon as construction returns.
        init();
    }

    public void init() {
        // StorageUtils picks the app's cache directory, so cached files live under that app
        // folder.
        cacheDirectory = StorageUtils.getCacheDirectory(context);
        // Sizes are in bytes: 2 * 1024 * 1024 is 2,097,152 for memory and 50 * 1024 * 1024 is
        // 52,428,800 for disk. Three pool threads run at Thread.NORM_PRIORITY - 2, which is 3, and
        // queued requests are taken in FIFO order.
        loaderConfig = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)
                        // max width, max height，即保存的每个缓存文件的最大长宽
                .diskCacheExtraOptions(480, 800, null)
                        // Can slow ImageLoader, use it carefully (Better don't use it)设置缓存的详细信息，最好不要设置这个
                .threadPoolSize(3) // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDirectory))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                        // 设置缓存文件的名字
                .imageDownloader(new BaseImageDownloader(context))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs() // Remove for releaseApp
                .build();
        // An empty or null URI shows ic_bin, and a failed load shows ic_error. Decoded images go
        // into both caches, and EXIF orientation is applied when decoding.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_bin)
                .showImageOnFail(R.drawable.ic_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // The singleton is process-wide, so every later ImageLoader.getInstance() caller uses this
        // configuration.
        ImageLoader.getInstance().init(loaderConfig);
    }

    /**
     * Each call uses the options built in init, so init must have run first; the constructor
     * ensures that.
     */
    public void displayImage(String imageUrl, ImageView imageView) {
        if (listener != null)
            ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions, listener);
        else
            ImageLoader.getInstance().displayImage(imageUrl, imageView, displayOptions);
    }
}
