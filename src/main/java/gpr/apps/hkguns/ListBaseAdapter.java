package gpr.apps.hkguns;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Row count and items come straight from Data.sections, and positions double as item ids.
 */
public class ListBaseAdapter extends BaseAdapter {
	private final SparseArray<SoftReference<Bitmap>> bitmapCache = new SparseArray<SoftReference<Bitmap>>();

	@Override
	public int getCount() {
		return Data.sections.length;
	}

	public Bitmap loadBitmap(int position, Context context) {

		final Bitmap bm = BitmapFactory.decodeResource(context.getResources(), getItem(position).icon);
		bitmapCache.put(position, new SoftReference<Bitmap>(bm));

		return bm;
	}

	// Use SoftReferences of Bitmaps to create a cache in case activity needs
	// reclaiming by Dalvik.
	// Remember not all phones have lots of memory to make a cache with.
	// A SparseArray is also more efficient than a Map.
	final void getIconOnThread(final int position, final ImageView imageView, final Context context) {
		// Must be called on a thread with a Looper, normally the UI thread. The Handler below
		// binds to the caller's thread and delivers the bitmap there.
		final SoftReference<Bitmap> bitmapRef = bitmapCache.get(position);
		if (bitmapRef != null) {
			final Bitmap b = bitmapRef.get();
			if (b != null) {
				imageView.setImageBitmap(bitmapRef.get());
				return;
			} else {
				// The bitmap was reclaimed; drop the stale entry and decode again.
				bitmapCache.delete(position);
			}
		}

		// Once an item is scrolled off the screen this handler is thrown away.
		// If we don't do this there will be a memory leak as the Message class
		// is linked to a thread, which is never garbage collected.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageView.setImageBitmap((Bitmap) message.obj);
			}
		};
		Thread thread = new Thread() {
			@Override
			public void run() {
				// Decoding runs on a new thread per call, and loadBitmap also refills the cache
				// for this position.
				final Bitmap bm = loadBitmap(position, context);
				Message message = handler.obtainMessage(1, bm);
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	@Override
	public Gun getItem(int position) {
		return Data.sections[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public String[] getSections() {
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
