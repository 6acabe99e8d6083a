package com.torlelio.hospital.tools;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.torlelio.hospital.R;

/**
 * Loads network images into views through Universal Image Loader, cached in memory and on disc.
 * The int arguments are drawables shown while loading, for an empty url and on failure, and a
 * corner radius in px (a radius larger than the image, e.g. 10000, makes it round).
 */
public class ImageLoaderHelper {

	public static void initImageLoader(Context context) {
		// Disc files are named by the MD5 of the url; LIFO loads the images asked for last, such
		// as those just scrolled into view, first; one size per url is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context.getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/** The loader, set up first when the application has not done it yet. */
	private static ImageLoader loader(ImageView iv) {
		// Sets the loader up on first use when the application has not, so no call fails for want
		// of init.
		if (!ImageLoader.getInstance().isInited())
			initImageLoader(iv.getContext());
		return ImageLoader.getInstance();
	}

	private static DisplayImageOptions.Builder options(int loading, int empty, int fail) {
		DisplayImageOptions.Builder b = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true);
		// 0 means no drawable for that state.
		if (loading != 0)
			b.showStubImage(loading);
		if (empty != 0)
			b.showImageForEmptyUri(empty);
		if (fail != 0)
			b.showImageOnFail(fail);
		return b;
	}

	public static void displayImage(ImageView iv, String url) {
		loader(iv).displayImage(url, iv, options(0, 0, 0).build());
	}

	/** A doctor's head, rounded by radius, with the default head meanwhile. */
	public static void displayImage(ImageView iv, String url, int radius) {
		displayImage(iv, url, R.drawable.ic_doc_default, R.drawable.ic_doc_default, R.drawable.ic_doc_default, radius);
	}

	/**
	 * A head for the given sex ("1" man, "2" woman). The resources hold one default head
	 * (ic_doc_default) for both, so sex does not change the picture shown.
	 */
	public static void displayImage(ImageView iv, String url, String sex, int radius) {
		displayImage(iv, url, radius);
	}

	public static void displayImage(ImageView iv, String url, int loading, int fail) {
		// The fail drawable also serves for an empty url.
		displayImage(iv, url, loading, fail, fail);
	}

	public static void displayImage(ImageView iv, String url, int loading, int empty, int fail) {
		loader(iv).displayImage(url, iv, options(loading, empty, fail).build());
	}

	public static void displayImage(ImageView iv, String url, int loading, int empty, int fail, int radius) {
		loader(iv).displayImage(url, iv, options(loading, empty, fail).displayer(new RoundedBitmapDisplayer(radius)).build());
	}

	public static void displayImage(ImageView iv, String url, int loading, int fail, ImageLoadingListener listener) {
		// fail serves for an empty url too; listener hears each stage of the load.
		loader(iv).displayImage(url, iv, options(loading, fail, fail).build(), listener);
	}

	/** An organisation's round logo, with the organisation icon meanwhile. */
	public static void displayOrgImage(ImageView iv, String url) {
		// A radius of 10000 is larger than any logo, so it is drawn round.
		displayImage(iv, url, R.drawable.relation_organiz_icon, R.drawable.relation_organiz_icon, R.drawable.relation_organiz_icon, 10000);
	}
}
