/*
 * Serves bitmaps from the memory cache first and otherwise loads them in a thread pool. On a cache
 * miss, loadImager registers a listener keyed by the imager's memory cache name. It then submits a
 * network or local runnable, chosen by image type, that is given the handler. When the handler
 * receives a message carrying the Imager, each registered listener with that key gets the bitmap
 * now cached and is removed.
 */
package com.albenia.tools.image.load.impl;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.albenia.tools.image.load.ImageMemoryCacheManager;
import com.albenia.tools.image.load.LoaderImagerRunnable;
import com.albenia.tools.image.load.LoaderImagerSDRunnable;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImagerManager implements IAsyncImagerManager {

	
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * creates this manager, and that thread runs every listener.
	 */
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {  
			
			Imager imager = (Imager) msg.obj;
			
			Iterator<ImageLoadListener> iimageLoadListener = loadListeners.iterator();
			while (iimageLoadListener.hasNext()) {
				ImageLoadListener next =  iimageLoadListener.next();
				// Compares against the cache name string, which ImageLoadListener.equals matches
				// on its key. Removing through the iterator lets several listeners for one image
				// each fire once and be dropped.
				if(next.equals(imager.getMemoryCacheName())){ 
					Bitmap bitmap = ImageMemoryCacheManager.getInstance().getBitmapFromMemoryCache( imager.getMemoryCacheName());
					next.complete(imager, bitmap);
					iimageLoadListener.remove();
				}
			}
			
		} 
	};

	/**
	 * 注册监听器列表
	 **/
	final List<ImageLoadListener> loadListeners = new LinkedList<ImageLoadListener>();

	/**
	 * 构造线程池 *
	 */
	ExecutorService mExecutorService;

	private ExecutorService getExecutorService() {

		if (mExecutorService == null) {
			synchronized (ExecutorService.class) {
				// Pool size follows the core count: for example, 4 processors give 4 threads, and
				// further tasks wait in the pool's queue.
				int nThreads = Runtime.getRuntime().availableProcessors();
				mExecutorService = Executors.newFixedThreadPool( nThreads);
			}
		}

		return mExecutorService;
	}

	void execute(Runnable r) {
		getExecutorService().execute(r);
	}

	@Override
	public Bitmap loadImage( Imager imager, final ImagerCallback imageCallback) {

		// The callback fires only after an asynchronous load; on a cache hit the bitmap is just
		// returned.
		return loadImager(imager, new ImageLoadListener( imager.getMemoryCacheName()) {

			@Override
			public void complete(Imager imager, Bitmap bitmap) {
			 
				imageCallback.imageLoaded(imager);
			}
		});
	}

	@Override
	public void loadImage(Imager imager, final ImageView imageView) {
		
		
		// loadImagerComplete applies a cached bitmap at once on the calling thread, while a miss
		// sets it later from the handler.
		loadImagerComplete(imager, new ImageLoadListener( imager.getMemoryCacheName()) {
			
			@Override
			public void complete(Imager imager, Bitmap bitmap) {
				
				if(imageView != null && bitmap != null){
					imageView.setImageBitmap( bitmap);
				} 
			}
		});
	}

	@Override
	public void loadImage(Imager imager, final ImageView imageView, final View parentView) { 
		
		Bitmap bitmap = loadImager(imager, new ImageLoadListener( imager.getMemoryCacheName()) {
			
			@Override
			public void complete(Imager imager, Bitmap bitmap) {
				// Finds the view by tag at completion time, so a view whose tag has changed
				// meanwhile is left alone.
				ImageView findViewWithTag = (ImageView) parentView.findViewWithTag( imager.getTag() );
				if(findViewWithTag != null && bitmap != null){
					findViewWithTag.setImageBitmap( bitmap);
				} 
			}
		});
		
		if(bitmap != null && imageView != null){
			imageView.setImageBitmap( bitmap);
		} 
	}

	
	private void asyncLoadDispatcher( Imager imager  ) {
		
		if(imager != null){
			switch ( imager.getImageType()) {
			case LOADHTTP:
				execute(new LoaderImagerRunnable( imager, handler));
				break;
			case LOADLOCAL:
				execute(new LoaderImagerSDRunnable( imager, handler));
			default:
				break;
			}
		}
	}



	void addLoadListener(ImageLoadListener o) {
		if (o != null)
			loadListeners.add(o);
	}
	
	class ImageLoadListener {

		String url;

		public ImageLoadListener(String url) {
			this.url = url;
		}

		public boolean equals(Object o) {

			boolean b;
			if (o == null) {
				b = false;
			} else if (o instanceof String) {
				String str = (String) o;
				if (url != null && str != null && url.equals(str)) {
					b = true;
				} else {
					b = super.equals(o);
				}
			} else {
				b = super.equals(o);
			}

			return b;
		}

		public void complete(Imager imager, Bitmap bitmap) {
		}

	}
	
	private Bitmap loadImager(Imager imager,ImageLoadListener listener){

		Bitmap bitmap = ImageMemoryCacheManager.getInstance().getBitmapFromMemoryCache( imager.getMemoryCacheName());
		
		if (bitmap == null) {
			
			// Added before dispatch so the listener is already listed when the runnable can report
			// completion.
			addLoadListener(listener);

			// 内存中没有，异步加载
			asyncLoadDispatcher( imager );
			
		}
		return bitmap;
		
	}
	
	private Bitmap loadImagerComplete(Imager imager,ImageLoadListener listener){

		Bitmap bitmap = loadImager(imager, listener);
		if(bitmap != null && listener != null){
			listener.complete(imager, bitmap);
		}
		return bitmap;
		
	}
	
	

}
