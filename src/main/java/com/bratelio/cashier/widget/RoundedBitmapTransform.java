/*
 * Glide transformation that crops the source bitmap to the target's aspect ratio around its centre
 * and paints the crop with rounded corners. transform finds the largest crop matching
 * outWidth:outHeight, rescales the corner radius to the crop, and takes the output bitmap from
 * Glide's pool or allocates one. It then draws the source through a shader offset to the crop.
 * getId folds the radius and corner flags into a string, so differently configured instances
 * report different ids.
 */
package com.bratelio.cashier.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

/**
 *
 * @desc 圆角转换器
 */

public class RoundedBitmapTransform implements Transformation<Bitmap> {

	/**
	 * Corner radius in target pixels; transform rescales it to the crop's pixel scale.
	 */
	private float radius;
	private BitmapPool bitmapPool;
	private boolean roundTopLeft, roundTopRight, roundBottomLeft, roundBottomRight;

	public RoundedBitmapTransform(Context context, float radius) {
		// The same pool supplies the output bitmap and backs the returned resource.
		this.bitmapPool = Glide.get(context).getBitmapPool();
		this.radius = radius;
	}


	@Override
	public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {

		Bitmap source = resource.get();

		int outputWidth;
		int outputHeight;

		// A wide target keeps the full source width and derives the height from the ratio: a
		// 200x100 target on a 400x600 source gives a 400x200 crop. If that height would exceed the
		// source, the height is pinned to the source instead.
		if (outWidth > outHeight) {
			float outScale = outHeight / (float) outWidth;
			outputWidth = source.getWidth();
			outputHeight = (int) ((float) source.getWidth() * outScale);
			if (outputHeight > source.getHeight()) {
				outputHeight = source.getHeight();
				outputWidth = (int) ((float) source.getHeight() * ((float) outWidth / (float) outHeight));
			}
		} else if (outWidth < outHeight) {
			// A tall target mirrors this: a 100x200 target on a 600x400 source gives a 200x400
			// crop, falling back to the full width when the derived width would overflow.
			float outScale = outWidth / (float) outHeight;
			outputWidth = (int) ((float) source.getHeight() * outScale);
			outputHeight = source.getHeight();
			if (outputWidth > source.getWidth()) {
				outputWidth = source.getWidth();
				outputHeight = (int) ((float) source.getWidth() * ((float) outHeight / (float) outWidth));
			}
		} else {
			// A square target uses the shorter source side for both sides.
			outputWidth = Math.min(source.getWidth(), source.getHeight());
			outputHeight = outputWidth;
		}

		// Keeps corners proportional: a radius of 10 for a 100 px high target becomes 20 on a 200
		// px high crop.
		float radius = this.radius * outputHeight / outHeight;
		// A pooled bitmap of this exact size and config is reused when available; null means none
		// is pooled.
		Bitmap result = bitmapPool.get(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Centres the crop: for the 400x200 crop of a 400x600 source, dx is 0 and dy is 200, so
		// the shader shifts up 200 px and draws the middle band.
		int dx = (source.getWidth() - outputWidth) / 2;
		int dy = (source.getHeight() - outputHeight) / 2;
		if (dx != 0 || dy != 0) {
			Matrix shaderMatrix = new Matrix();
			shaderMatrix.setTranslate(-dx, -dy);
			shader.setLocalMatrix(shaderMatrix);
		}
		paint.setShader(shader);
		paint.setAntiAlias(true);

		// The rounded rectangle fills the whole output, so with no flags set all four corners get
		// the same radius.
		RectF rectF = new RectF(0f, 0f, canvas.getWidth(), canvas.getHeight());
		canvas.drawRoundRect(rectF, radius, radius, paint);
		// Painting a radius-sized square over this corner fills in the rounded cut, leaving the
		// corner square.
		if (roundTopLeft) {
			canvas.drawRect(0f, 0f, radius, radius, paint);
		}
		if (roundTopRight) {
			canvas.drawRect(canvas.getWidth() - radius, 0f, radius, radius, paint);
		}
		if (roundBottomLeft) {
			canvas.drawRect(0f, canvas.getHeight() - radius, radius, canvas.getHeight(), paint);
		}
		if (roundBottomRight) {
			canvas.drawRect(canvas.getWidth() - radius, canvas.getHeight() - radius,
					canvas.getWidth(), canvas.getHeight(), paint);
		}

		// Tying the result to the pool lets Glide return the bitmap to it when the resource is
		// released.
		return BitmapResource.obtain(result, bitmapPool);
	}

	@Override
	public String getId() {
		// The id depends on the class, the radius and the corner flags.
		return RoundedBitmapTransform.class.getName() + "(radius=" + radius + ",corners=" + roundTopLeft + ","
				+ roundTopRight + "," + roundBottomLeft + "," + roundBottomRight + ")";
	}
}
