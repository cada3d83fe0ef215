/*
 * Paints a dashboard page's background onto a canvas at a given size. The base layer is either a
 * repeated tile image or a flat colour, chosen by the page's background type. A tiled noise bitmap
 * is then drawn over the whole area in every case. Tiles are read from PNG files in the app cache
 * directory; a missing PNG is rendered from an SVG asset under svg_tiles and written back to the
 * cache, so later calls decode the PNG directly. The noise bitmap is decoded once per renderer in
 * the constructor and reused by every draw.
 */
package com.elleren.dashboard.pager;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.dtadroid.R;
import com.elleren.ElleRenApplication;
import com.elleren.dashboard.editor.DashboardPage;
import com.elleren.dashboard.persistence.DashboardModel.BackgroundType;
import com.elleren.file_io.FileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BackgroundRenderer {

	private final DashboardPage model;
	private BitmapDrawable noiseDrawable;
	private static final String TAG = BackgroundRenderer.class.getName();

	public BackgroundRenderer(DashboardPage model) {
		this.model = model;

		final Bitmap b = BitmapFactory.decodeResource(ElleRenApplication.getAppContext().getResources(), R.drawable.noise_1);
		this.noiseDrawable = new BitmapDrawable(ElleRenApplication.getAppContext().getResources(),  b);
		// Both axes repeat, so the small noise bitmap fills whatever bounds draw sets instead of
		// being stretched.
		this.noiseDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
	}

	/**
	 * Loads a tile from the PNG cache, rendering and caching it from its SVG asset if missing
	 */
	private static Drawable loadTile(String resourceName) {
		// decodeFile returns null when the cached PNG is absent or unreadable, which starts the
		// render-and-cache path.
		Bitmap b = BitmapFactory.decodeFile(new File(FileManager.INSTANCE.getCacheDir(), resourceName + ".png").getAbsolutePath());
		if (b == null) {
			AssetManager assetManager = ElleRenApplication.getAppContext().getAssets();
			com.trevorpage.tpsvg.d svg = null;
			try {
				svg = new com.trevorpage.tpsvg.d(ElleRenApplication.getAppContext(), assetManager.open("svg_tiles/" + resourceName));
				b = Bitmap.createBitmap(svg.a(), svg.b(), Bitmap.Config.ARGB_8888);
			} catch (IOException e) {
				Log.e(BackgroundRenderer.TAG, "Failed to load SVG tile " + resourceName);
				// A failed asset open leaves svg null, giving a 128x128 bitmap that is then filled
				// with opaque dark grey.
				b = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
			}

			final Canvas canvas = new Canvas(b);
			canvas.save();
			canvas.translate(0f, 0f);
			if (svg != null)
				svg.a(canvas, null, 0, 0, 0, null, true);
			else
				canvas.drawARGB(255, 20, 20, 20);
			canvas.restore();

			// Only SVG-rendered tiles are cached; the grey fallback is not written, so the asset
			// is tried again on the next call.
			if (svg != null) {
				File f = new File(FileManager.INSTANCE.getCacheDir(), resourceName + ".png");
				FileOutputStream fOut;
				try {
					fOut = new FileOutputStream(f);
					b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		final BitmapDrawable dd = new BitmapDrawable(ElleRenApplication.getAppContext().getResources(), b);
		dd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		return dd;
	}

	public final void draw(Canvas canvas, int newWidth, int newHeight) {
		// Background types other than these two get no base layer, only the noise overlay.
		if ( this.model.getBackgroundType() == BackgroundType.TILE_PATTERN ) {
			final Drawable bkgTile = BackgroundRenderer.loadTile(this.model.getBackgroundResource());
			bkgTile.setBounds(0, 0, newWidth, newHeight);
			bkgTile.draw(canvas);
		} else if ( this.model.getBackgroundType() == BackgroundType.COLOUR ) {
			final Paint p = new Paint();
			p.setColor(this.model.getBackgroundColour());
			canvas.drawRect(new Rect(0, 0, newWidth, newHeight), p);
		}
		/**
		 * Draw overlay anti-banding noise pattern
		 */
		this.noiseDrawable.setBounds(0, 0, newWidth, newHeight);
		this.noiseDrawable.draw(canvas);
	}

}
