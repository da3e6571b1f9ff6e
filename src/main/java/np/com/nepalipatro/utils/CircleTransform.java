/*
 * Picasso transformation that crops a bitmap to its centred square and paints it as a circle onto
 * a new bitmap of that size. If either bitmap cannot be created, it hands back the source
 * unchanged.
 */
package np.com.nepalipatro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        Bitmap newBitmap;
        Canvas canvas;

        try {
            newBitmap = Bitmap.createBitmap( size, size, source.getConfig());
            canvas = new Canvas(newBitmap);
        }catch (Exception e){
            //if the bitmap cannot be generated, return the original bitmap
            return source;
        }

        // These offsets centre the crop: a 400 by 300 source gives size 300, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap;
        try {
            squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        } catch (Exception e){
            //if the bitmap cannot be generated, return the original bitmap
            newBitmap.recycle();
            return source;
        }

        // Picasso expects the source to be recycled when a different bitmap is returned; if the
        // crop returned the source itself, it is recycled later through squaredBitmap instead.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Paint paint = new Paint();
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();

        return newBitmap;
    }

    @Override
    public String key() {
        return "circle";
    }

}
