/*
 * Loads one map tile bitmap for a given x, y, z and tile type. It reads from a TileCache when one
 * is supplied and falls back to HTTP when no cache is given or the cache misses. Constructing or
 * resetting a fetcher submits a CacheTileRunnable or a DownloadTileRunnable to the matching
 * executor; the runnables decode into mBitmap, ask the map view to repaint, and downloads are
 * written back to the cache. mTileDestroyLock guards mBitmap and the current runnable fields, so
 * release can cancel queued or running work and recycle the bitmap without a late task storing a
 * new one. getImage returns null until a load succeeds.
 */
package com.obsatro.lbs.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;

import com.obsatro.lbs.sdk.cache.TileCache;
import com.obsatro.lbs.sdk.util.SDKContext;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

public class TileFetcher {
	public static final String MAP_TILE = "basic";
	public static final String TRAFFIC_TILE = "traffic";
	private static final String DEFAULT_TILE_DATA = "iVBORw0KGgoAAAANSUhEUgAAAQAAAAEACAIAAADTED8xAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA2ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMC1jMDYwIDYxLjEzNDc3NywgMjAxMC8wMi8xMi0xNzozMjowMCAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDpBNDBGQTgyNzE1MjA2ODExOEY2MkQxNzI5RkJDODU5RSIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpCNkZENUM5RkU2NDUxMUUyQjkxRTkwMDk2RTZCODg3QSIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpCNkZENUM5RUU2NDUxMUUyQjkxRTkwMDk2RTZCODg3QSIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ1M1IE1hY2ludG9zaCI+IDx4bXBNTTpEZXJpdmVkRnJvbSBzdFJlZjppbnN0YW5jZUlEPSJ4bXAuaWlkOkE0MEZBODI3MTUyMDY4MTE4RjYyRDE3MjlGQkM4NTlFIiBzdFJlZjpkb2N1bWVudElEPSJ4bXAuZGlkOkE0MEZBODI3MTUyMDY4MTE4RjYyRDE3MjlGQkM4NTlFIi8+IDwvcmRmOkRlc2NyaXB0aW9uPiA8L3JkZjpSREY+IDwveDp4bXBtZXRhPiA8P3hwYWNrZXQgZW5kPSJyIj8+i0Y6zQAAAtRJREFUeNrs2bENhDAQAEFAztx/Va7HucnpgJ2RPjniffl0Y611QdV4f3PO74e9t7n57+eP/wDKBIAAQAAgABAAZNzuAJS5A5in555A2AFAACAAEAAIAArcAUhzBzBPzz2BsAOAAEAAIAAQABS4A5DmDmCennsCYQcAAYAAQAAgAChwByDNHcA8PfcEwg4AAgABgABAAFDgDkCaO4B5eu4JhB0ABAACAAGAAKDAHYA0dwDz9NwTCDsACAAEAAIAAUCBOwBp7gDm6bknEHYAEAAIAAQAAoACdwDS3AHM03NPIOwAIAAQAAgABAAF7gCkuQOYp+eeQNgBQAAgABAACAAK3AFIcwcwT889gbADgABAACAAEAAUuAOQ5g5gnp57AmEHAAGAAEAAIAAocAcgzR3APD33BMIOAAIAAYAAQABQ4A5AmjuAeXruCYQdAAQAAgABgACgwB2ANHcA8/TcEwg7AAgABAACAAFAgTsAae4A5um5JxB2ABAACAAEAAKAAncA0twBzNNzTyDsACAAEAAIAAQABe4ApLkDmKfnnkDYAUAAIAAQAAgACtwBSHMHME/PPYGwA4AAQAAgABAAFLgDkOYOYJ6eewJhBwABgABAACAAKHAHIM0dwDw99wTCDgACAAGAAEAAUOAOQJo7gHl67gmEHQAEAAIAAYAAoMAdgDR3APP03BMIOwAIAAQAAgABQIE7AGnuAObpuScQdgAQAAgABAACgAJ3ANLcAczTc08g7AAgABAACAAEAAXuAKS5A5in555A2AFAACAAEAAIAArcAUhzBzBPzz2BsAOAAEAAIAAQABS4A5DmDmCennsCYQcAAYAAQAAgAChwByDNHcA8PfcEwg4AAgABgABAAFDgDkCaO4B5eu4JhB0ABAACAAGAAKDAHYA0dwDz9NwTCDsACAAEAAIAAUCBOwBp7gDm6bknEHYAEAAIAAQAAoCCI8AA0cTzCSxsTVsAAAAASUVORK5CYII=";
	private static final byte [] DEFAULT_TILE_DECODED = Base64.decode(DEFAULT_TILE_DATA,Base64.DEFAULT);
	/**
	 * Decoded once when the class loads and shared by every fetcher as the fallback image at the
	 * standard size; getDefaultTile scales it when a 512 tile is requested.
	 */
	private static final Bitmap DEFAULT_TILE_BITMAP = BitmapFactory.decodeByteArray(DEFAULT_TILE_DECODED,0, DEFAULT_TILE_DECODED.length);
    /**
     * Created on the first getDefaultTile(true) call and reused afterwards.
     */
    private static Bitmap DEFAULT_TILE_BITMAP_512;
    /**
     * Returned by getMaxCacheAge and passed to TileCache.getTile as the age limit a cached tile
     * must not exceed.
     */
    private static final long TWO_MONTHS = 5259487660L;
    /**
     * Held weakly so a pending tile task does not keep the map view reachable; every repaint first
     * checks that the view still exists.
     */
    final WeakReference<TTMapView> mTTMapView;
	private int mX;
	private int mY;
	private int mZ;
	private final String mTileType;
	/**
	 * Volatile because executor threads write it while getImage reads it from the caller's thread;
	 * it is null before a successful load and again after release.
	 */
	volatile Bitmap mBitmap;
	/**
	 * Guards mBitmap and the two runnable fields so cancellation, recycling and a task's final
	 * bitmap assignment cannot interleave.
	 */
	private final Object mTileDestroyLock = new Object();
	private final ThreadPoolExecutor mDownloadTileExecutor;
	private final ThreadPoolExecutor mCacheTileExecutor;
    /**
     * Shared by every decode in this fetcher; the constructor sets ARGB_8888 before any task is
     * submitted.
     */
    private final BitmapFactory.Options mOptions = new BitmapFactory.Options();
    private final TileCache mTileCache;
    /**
     * The runnables currently scheduled for this tile, kept so release can pull them from their
     * queue or flag them cancelled.
     */
    private DownloadTileRunnable mDownloadTileRunnable;
    private CacheTileRunnable mCacheTileRunnable;

    public TileFetcher(final TTMapView mapView, final String mapID, final int x, final int y, final int z, final TileCache tileCache,
            final ThreadPoolExecutor downloadExec, final ThreadPoolExecutor cacheExec) {
        mTTMapView = new WeakReference<TTMapView>(mapView);
        mTileType = mapID;
        mX = x;
        mY = y;
        mZ = z;
        mOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        mTileCache = tileCache;
        mDownloadTileExecutor = downloadExec;
        mCacheTileExecutor = cacheExec;
        // Work is submitted immediately, so the cache and both executors must be usable before
        // construction.
        start();
    }

    /**
     * A rejected submission leaves the fetcher idle with mBitmap null until the next reset.
     */
    private void start() {
        if (mTileCache != null) {
        	mCacheTileRunnable = new CacheTileRunnable();
            try {
            	mCacheTileExecutor.execute(mCacheTileRunnable);
            } catch (final RejectedExecutionException e) {
            	//can be safely ignored
            }
        } else {
        	// With no cache the key is null, which is harmless because insertTile is only reached
        	// when mTileCache is non-null.
        	mDownloadTileRunnable = new DownloadTileRunnable(null);
            try {
            	mDownloadTileExecutor.execute(mDownloadTileRunnable);
            } catch (final RejectedExecutionException e) {
            	//can be safely ignored
            }
        }
    }

    public void release() {
		synchronized (mTileDestroyLock) {
	        if (mTileCache != null && mCacheTileRunnable != null) {
	        	// remove returns false when the task is already running or has finished, so the
	        	// flag is set instead and the task stops at its next cancel check.
	        	if (!mCacheTileExecutor.remove(mCacheTileRunnable)) {
	        		mCacheTileRunnable.mCancel = true;
		        }
	        }
			mCacheTileRunnable = null;
			if (mDownloadTileRunnable != null) {
	        	if (!mDownloadTileExecutor.remove(mDownloadTileRunnable)) {
	        		mDownloadTileRunnable.mCancel = true;
		        }
	        }
			mDownloadTileRunnable = null;
			// Recycling happens under the lock, and both runnables re-check mCancel under the same
			// lock before assigning, so a cancelled task never stores a bitmap after this point.
			if (mBitmap != null) {
				mBitmap.recycle();
			}
	        mBitmap = null;
        }
    }

    /**
     * Release runs first so the old tasks are cancelled and the old bitmap recycled before the new
     * coordinates are set and new tasks are started.
     */
    public void reset(final int x, final int y, final int z) {
    	release();
        mX = x;
        mY = y;
        mZ = z;
        start();
    }

    public Bitmap getImage() {
    	return mBitmap;
    }

	/**
	 * For traffic tiles with z=5, x=3, y=7 the result is base +
	 * "/lbs/map/3/traffic/night/5/3/7.png?key=" + developer key + "&t=" + current TMI; the extra
	 * 75 characters only pre-size the builder.
	 */
	private static String getTemplateUrl(final String mapType, final int x, final int y, final int z) {
		if (TRAFFIC_TILE.equals(mapType)) {
			final String baseURL = SDKContext.getRotatedBaseURL();
			final StringBuilder url = new StringBuilder(baseURL.length() + 75);
			url.append(baseURL).append("/lbs/map/3/").append(mapType).append('/').append("night").append('/').append(z).append('/').append(x).append('/').append(y).append(".png?key=").append(SDKContext.getDeveloperKey()).append("&t=").append(TTMapView.getCurrentTMI());
			return url.toString();
		}
		// Every tile type other than traffic gets its URL from SDKContext.
		return SDKContext.constructNDSMapTileURL(x, y, z);
	}

    public static final Bitmap getDefaultTile(final boolean is512) {
    	if (is512) {
	    	// Scaling uses no filtering and the result is cached in the static field for later
	    	// calls.
	    	if (DEFAULT_TILE_BITMAP_512 == null) {
	    		DEFAULT_TILE_BITMAP_512 = Bitmap.createScaledBitmap(DEFAULT_TILE_BITMAP, 512,512, false);
	    	}
	    	return DEFAULT_TILE_BITMAP_512;
    	} else {
    		return DEFAULT_TILE_BITMAP;
    	}
    }

    public static long getMaxCacheAge() {
    	return TWO_MONTHS;
    }

	/**
	 * Fetches the tile bytes over HTTP, decodes them into mBitmap, triggers a repaint and stores
	 * the raw bytes in the cache under mTileKey.
	 */
	class DownloadTileRunnable implements Runnable, Comparable<DownloadTileRunnable> {
        private static final String TAG = "TileDownloaderTask";
        private static final int CONNECT_TIMEOUT = 5000;
        private static final int READ_TIMEOUT = 10000;
        /**
         * mRetryCounter starts at 0 and each failed attempt increments it and resubmits this
         * runnable, so at most 15 extra attempts follow the first.
         */
        private static final int MAX_RETRIES = 15;
        /**
         * Traffic responses shorter than this many bytes count as empty tiles.
         */
        private static final int TRAFFIC_TILE_EMPTY_SIZE = 340;

    	private final long mTileRequestTime;

    	volatile boolean mCancel;
        private String mTileKey;
		private byte[] mData;
        private int mRetryCounter;

        public DownloadTileRunnable(final String key) {
        	mTileKey = key;
        	mTileRequestTime = System.currentTimeMillis();
        }
        /**
         * Example: with requests made at times 1000 and 2000, comparing the 1000 task to the 2000
         * task gives Long.compare(2000, 1000) > 0, so the older task orders after the newer one.
         */
        @Override
        public int compareTo(final DownloadTileRunnable other) {
        	//reverse order of request time, so the newest requests come first
        	return Long.compare(other.mTileRequestTime, this.mTileRequestTime);
        }

        @Override
		public void run() {
            readURL();
            // Nothing is decoded when the read was cancelled, failed or returned a non-200 status,
            // since mData then stays null.
            if (!mCancel && mData != null && mData.length != 0) {
            	// A 300-byte traffic response is dropped, keeping any earlier bitmap and skipping
            	// the cache, while a basic tile of any non-zero length is accepted.
            	if (!TRAFFIC_TILE.equals(mTileType) || mData.length >= TRAFFIC_TILE_EMPTY_SIZE) { //do not update the bitmap (nor the cache) if the tile is empty
	            	// mCancel is checked again inside the lock because release may have run after
	            	// the earlier check.
	            	synchronized (mTileDestroyLock) {
	            		if (mCancel) {
							mData = null;
		            		return;
		            	}
	            		mBitmap = BitmapFactory.decodeByteArray(mData,0, mData.length, mOptions);
	            	}
	            	// The repaint is requested outside the lock so the view is not called while
	            	// the lock is held.
	            	final TTMapView mapView = mTTMapView.get();
	            	if (mapView != null) {
	            		mapView.forceRepaint();
	            	}
	            	if (!mCancel && mTileCache != null) {
	            		mTileCache.insertTile(String.valueOf(mZ), mTileKey, mData);
	            	}
            	}
            }
			// The runnable stays referenced through mDownloadTileRunnable, so clearing the buffer
			// frees the downloaded bytes.
			mData = null;
        }

        private void readURL() {
            final String templateURL = TileFetcher.getTemplateUrl(mTileType, mX, mY, mZ);
            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection) new URL(templateURL).openConnection();
            } catch (MalformedURLException e) {
                Log.e(TAG, "MalformedURLException openConnection: " + templateURL);
            } catch (ProtocolException e) {
                Log.e(TAG, "ProtocolException openConnection: " + templateURL);
            } catch (IOException e) {
                Log.e(TAG, "ProtocolException openConnection: " + templateURL);
			}
			// A failed openConnection leaves mData null, so run does nothing and no retry is
			// scheduled.
			if (mCancel || connection == null) {
				return;
			}
            try {
                connection.setRequestMethod("GET");
            } catch (ProtocolException e1) {
                Log.e(TAG, "ProtocolException: " + templateURL);
            }
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            try {
                // A non-200 status leaves mData null and is not retried; only exceptions lead to a
                // retry.
                if (!mCancel && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    final InputStream inputStream = connection.getInputStream();
                    try {
	                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
	                    try {
			                final byte buffer[] = new byte[16384];
							// Cancellation is checked before each 16 KB read, and a cancelled read
							// discards the partial bytes.
							while (!mCancel){
								final int read = inputStream.read(buffer);
			                    if (read != -1) {
			                        out.write(buffer, 0, read);
			                    } else {
			                        break;
			                    }
			                }
							if (!mCancel) {
								mData = out.toByteArray();
							}
	                    } finally {
	                    	out.close();
	                    }
        			} finally {
                    	try {
                    		inputStream.close();
                    	} catch (final IOException e) {
                        	Log.e(TAG, "IOException closing input strem: " + templateURL);
                    	}
        			}
                }

            } catch (IOException | IllegalStateException e){
                Log.e(TAG, "IOException or IllegalStateException downloading: " + templateURL);
            	synchronized (mTileDestroyLock) {
            		// The resubmission happens under the lock, so a release cannot slip between
            		// the cancel check and the execute call.
            		if (!mCancel && mRetryCounter != MAX_RETRIES) {
            			mRetryCounter++;
            			try {
            				mDownloadTileExecutor.execute(this);
            			} catch (final RejectedExecutionException rejected) {
            				//can be safely ignored
            			}
            			return;
            		}
            	}
			} finally {
            	// This still runs on the retry path, because the return inside the catch passes
            	// through finally.
            	connection.disconnect();
            }
        }
	}

	/**
	 * Looks up the tile in the cache; on a hit it decodes and repaints, and on a miss it hands the
	 * same key to a new download task.
	 */
	class CacheTileRunnable implements Runnable, Comparable<CacheTileRunnable> {
		private final long mTileRequestTime;

		volatile boolean mCancel;

		public CacheTileRunnable () {
			mTileRequestTime = System.currentTimeMillis();
		}

		@Override
		public void run() {
			// For z=5, x=3, y=7 the key is "5-3-7", and the cache bucket is "5".
			final String tileKey = String.valueOf(mZ)+'-'+mX+'-'+mY;
			final InputStream inputStream = mTileCache.getTile(String.valueOf(mZ), tileKey, getMaxCacheAge());
			if (inputStream != null) {
				try {
	            	synchronized (mTileDestroyLock) {
	            		if (mCancel) {
		            		return;
	            		}
	                	// Decoding under the lock keeps release from recycling or clearing mBitmap
	                	// mid-assignment.
	                	mBitmap = BitmapFactory.decodeStream(inputStream, null, mOptions);
	            	}
	            	final TTMapView mapView = mTTMapView.get();
	            	if (mapView!=null) {
	            		mapView.forceRepaint();
	            	}
				} finally {
                	// The stream is closed even when the task returns early because it was
                	// cancelled.
                	try {
						inputStream.close();
					} catch (final IOException ignore) {
					}
				}
			} else {
	            synchronized (mTileDestroyLock) {
	            	if (mCancel) {
	            		return;
	            	}
		            // Stored in mDownloadTileRunnable under the lock so a later release can find
		            // and cancel this download.
		            mDownloadTileRunnable = new DownloadTileRunnable(tileKey);
		            try {
		            	mDownloadTileExecutor.execute(mDownloadTileRunnable);
		            } catch (final RejectedExecutionException e) {
		            	//can be safely ignored
		            }
				}
			}
		}

		@Override
		public int compareTo(final CacheTileRunnable other) {
			//reverse order of request time, so the newest requests come first
			return Long.compare(other.mTileRequestTime, this.mTileRequestTime);
		}

	}
}
