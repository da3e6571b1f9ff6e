/*
 * An image view showing a wheel bitmap split into 12 equal sectors that the user spins by
 * dragging. Touch positions are turned into angles around the view centre and applied as rotations
 * to the image matrix, with a running total kept in totalRotation. On release, that total is
 * folded into the index of the sector at the top, optionally snapped so the sector is centred, and
 * reported to the WheelChangeListener. setDivCount and setWheelImage must be called before layout
 * and touch handling.
 */
package np.com.nepalipatro.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class WheelMenu extends AppCompatImageView {
    private WheelChangeListener wheelChangeListener;
    private int selectedPosition;
    private int divCount;
    /**
     * Degrees per sector: 30 for 12 sectors.
     */
    private int divAngle;
    private Matrix matrix;
    /**
     * Index of the sector currently at the top. It is updated on each release.
     */
    private int top;
    /**
     * Rotation in degrees since the last release, reduced after each release to an offset within
     * one sector.
     */
    private double totalRotation;
    private boolean snapToCenterFlag = true;
    private int wheelWidth;
    private int wheelHeight;
    private int imageDrawableId;
    private Bitmap imageOriginal;
    private Context context;

    public WheelMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        this.context = context;
        setScaleType(ImageView.ScaleType.MATRIX);
        selectedPosition = 0;
        if (matrix == null) {
            matrix = new Matrix();
        } else {
            matrix.reset();
        }
        setOnTouchListener(new WheelTouchListener());
    }

    public void setWheelChangeListener(WheelChangeListener wheelChangeListener) {
        this.wheelChangeListener = wheelChangeListener;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    /**
     * Sets a fixed 12 sectors of 30 degrees each. The total starts at -15, so a release with no
     * drag keeps the selection. For example, with top 0, -15 normalises to 345, the quotient is
     * 11, top becomes 1, and the selection stays 0.
     */
    public void setDivCount() {
        this.divCount = 12;
        this.divAngle = 360 / divCount;
        this.totalRotation = ((this.divAngle / 2)) * -1;
    }

    public void setSnapToCenterFlag(boolean flag) {
        this.snapToCenterFlag = flag;
    }

    public void setAlternateTopDiv(int topDiv) {
        // Indexes outside 0 to divCount-1 are ignored. Before setDivCount, divCount is 0, so every
        // value is rejected.
        if (topDiv >= 0 && topDiv < this.divCount) {
            this.top = topDiv;
            this.selectedPosition = this.top;
        }

    }

    public void setWheelImage(int drawableID) {
        this.imageDrawableId = drawableID;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Runs only on the first non-zero size, so later size changes keep the first decoded
        // bitmap and matrix.
        if (this.wheelHeight == 0 || this.wheelWidth == 0) {
            this.wheelHeight = h;
            this.wheelWidth = w;
            if (this.wheelHeight != 0 && this.wheelWidth != 0) {
                Bitmap imageScaled = decodeSampledBitmapFromResource(getResources(), this.imageDrawableId, this.wheelWidth, this.wheelHeight);
                float px = this.wheelWidth / 2 - imageScaled.getWidth() / 2;
                float py = this.wheelHeight / 2 - imageScaled.getHeight() / 2;
                this.matrix.postTranslate(px, py);
                // Turns the wheel 30 degrees counter-clockwise per selected index so the initial
                // selection is at the top. This rotation is not added to totalRotation.
                this.matrix.postRotate(this.selectedPosition * -30, this.wheelWidth / 2, this.wheelHeight / 2);
                setImageBitmap(imageScaled);
                setImageMatrix(this.matrix);
            }
        }
    }

    /**
     * Returns the angle in degrees, in the range 0 to 360, measured counter-clockwise from the
     * positive x axis around the view centre, with y flipped so that up is positive. A touch
     * straight above the centre gives 90, and one straight to its left gives 180.
     */
    private double getAngle(double xTouch, double yTouch) {
        double x = xTouch - this.wheelWidth / 2.0;
        double y = this.wheelHeight - yTouch - this.wheelHeight / 2.0;
        switch (getQuadrant(x, y)) {
            case 1:
                return 180.0D * Math.asin(y / Math.hypot(x, y)) / Math.PI;
            case 2:
                return 180.0D - 180.0D * Math.asin(y / Math.hypot(x, y)) / Math.PI;
            case 3:
                return 180.0D + (-1.0D * Math.asin(y / Math.hypot(x, y)) * 180.0D) / Math.PI;
            case 4:
                return 360.0D + 180.0D * Math.asin(y / Math.hypot(x, y)) / Math.PI;
            default:
                return 0.0D;
        }
    }

    /**
     * Points on an axis count as positive, so (0, -5) falls in quadrant 4.
     */
    private static int getQuadrant(double x, double y) {
        return x >= 0.0D ? (y >= 0.0D ? 1 : 4) : (y >= 0.0D ? 2 : 3);
    }

    private void rotateWheel(float angle) {
        this.matrix.postRotate(angle, this.wheelWidth / 2, this.wheelHeight / 2);
        setImageMatrix(this.matrix);
        this.totalRotation += angle;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean performClick() {
        return true;
    }

    /**
     * Doubles the sample size while the halved dimensions divided by it still meet both requested
     * sizes. For example, a 2000x2000 image with 500x500 requested gives halves of 1000: 1000/1
     * and 1000/2 both meet 500, 1000/4 does not, so the result is 4 and the bitmap decodes at
     * 500x500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize <<= 1;
            }
        }
        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image's dimensions, so that the sample size can be chosen
        // before any pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    final class WheelTouchListener implements OnTouchListener {
        private double lastAngle;


        @SuppressLint("ClickableViewAccessibility")
        public final boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastAngle = getAngle(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // Normalises the total to the range 0 up to 360, because Java's % keeps the
                    // sign of the dividend.
                    totalRotation = totalRotation % 360.0D;
                    if (totalRotation < 0.0D) {
                        totalRotation += 360.0D;
                    }

                    // Each whole sector turned clockwise moves top back by one. For example, with
                    // top 1 and a total of 45, the quotient is 1, top becomes (12+1-1)%12 = 0, and
                    // the remainder is 15.
                    int quotient = (int) (totalRotation / divAngle);
                    top = (divCount + top - quotient) % divCount;
                    totalRotation %= divAngle;
                    if (snapToCenterFlag) {
                        // Rotates by the difference between half a sector and the remainder, so
                        // the top sector ends centred. For example, a remainder of 20 gives a
                        // rotation of -5.
                        double diff = divAngle / 2 - totalRotation;
                        rotateWheel((float) diff);
                        totalRotation = divAngle / 2;
                    }

                    // selectedPosition is always one sector behind top, wrapping to the last index
                    // when top is 0.
                    if (top == 0) {
                        selectedPosition = divCount - 1;
                    } else {
                        selectedPosition = top - 1;
                    }

                    if (wheelChangeListener != null) {
                        wheelChangeListener.onSelectionChange(selectedPosition);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    double currentAngle = getAngle(event.getX(), event.getY());
                    // getAngle increases counter-clockwise, while a positive postRotate turns the
                    // image clockwise on screen. The previous angle minus the current one
                    // therefore makes the wheel follow the finger.
                    rotateWheel((float) (this.lastAngle - currentAngle));
                    this.lastAngle = currentAngle;
                    break;
            }

            return true;
        }
    }

    /**
     * Receives the selected sector index after each release.
     */
    public interface WheelChangeListener {
        void onSelectionChange(int position);
    }
}
