// Stand-in for com.theartofdev.edmodo.cropper.CropImageView (Android-Image-Cropper, not served by
// the registry): shows an image fitted in the view with a crop window over it. The window is moved
// by dragging inside it and resized by dragging a corner (keeping the aspect ratio once one is
// set). Images load and crops are saved off the main thread; listeners hear on the main looper.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a bitmap fitted and centred in the view under a rectangular crop window, and maps that
 * window back to source pixels for the crop points, the crop rect and the saved crop.
 * resetCropWindow rebuilds imageMatrix, displayScale and imageBounds and recentres the window
 * after each new image, rotation, aspect-ratio change or size change. Loading and saving run on
 * plain threads and report through mainHandler. A load is dropped if a later setImageUriAsync or
 * setImageBitmap call has replaced its uri.
 */
public class CropImageView extends View {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    /** The outcome of a crop. */
    public static class CropResult {
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        private final int sampleSize;

        CropResult(Bitmap bitmap, Uri uri, Exception error, int sampleSize) {
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        /** The cropped image. */
        public Bitmap getBitmap() {
            return bitmap;
        }

        /** Where the cropped image was saved, or null. */
        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        /** How far the source was scaled down when it was loaded (1 = full size). */
        public int getSampleSize() {
            return sampleSize;
        }
    }

    /** Longest side a loaded image is decoded to. */
    private static final int MAX_DECODE_SIZE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final float density;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint();
    private final Matrix imageMatrix = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF cropWindow = new RectF();

    private Bitmap bitmap;
    private int loadedSampleSize = 1;
    private int degreesRotated;
    private float displayScale = 1f;
    /**
     * The shape is fixed at RECTANGLE with no setter, unlike the library, where setCropShape can
     * pick OVAL.
     */
    private final CropShape cropShape = CropShape.RECTANGLE;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private Uri loadingUri;

    private OnSetImageUriCompleteListener setImageUriCompleteListener;
    private OnCropImageCompleteListener cropImageCompleteListener;

    /** -1 none, 0-3 the corner dragged (left-top, right-top, right-bottom, left-bottom), 4 move. */
    private int dragMode = -1;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        cornerPaint.setColor(Color.WHITE);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropImageCompleteListener = listener;
    }

    public CropShape getCropShape() {
        return cropShape;
    }

    /** Fixes the crop window to the ratio x:y. */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        if (aspectRatioX <= 0 || aspectRatioY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        fixAspectRatio = true;
        resetCropWindow();
    }

    public void setImageBitmap(Bitmap bitmap) {
        loadingUri = null;
        showBitmap(bitmap, 1);
    }

    /** Loads the image off the main thread; the listener hears when it is shown or failed. */
    public void setImageUriAsync(final Uri uri) {
        loadingUri = uri;
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                int sampleSize = 1;
                Exception error = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_DECODE_SIZE) {
                        sampleSize *= 2;
                    }
                    options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    in = context.getContentResolver().openInputStream(uri);
                    // The image is decoded as stored, with no turn for its EXIF orientation,
                    // unlike the library, which rotates a loaded image by that orientation.
                    decoded = BitmapFactory.decodeStream(in, null, options);
                    in.close();
                    if (decoded == null) {
                        throw new IllegalStateException("Failed to decode image: " + uri);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final Bitmap result = decoded;
                final int resultSampleSize = sampleSize;
                final Exception resultError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri != loadingUri) {
                            return;
                        }
                        loadingUri = null;
                        if (result != null) {
                            showBitmap(result, resultSampleSize);
                        }
                        if (setImageUriCompleteListener != null) {
                            setImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, resultError);
                        }
                    }
                });
            }
        }).start();
    }

    private void showBitmap(Bitmap bitmap, int sampleSize) {
        this.bitmap = bitmap;
        loadedSampleSize = sampleSize;
        degreesRotated = 0;
        resetCropWindow();
    }

    /** Turns the image by the given degrees (clockwise) and resets the crop window. */
    public void rotateImage(int degrees) {
        if (bitmap != null) {
            degreesRotated = ((degreesRotated + degrees) % 360 + 360) % 360;
            resetCropWindow();
        }
    }

    public int getRotatedDegrees() {
        return degreesRotated;
    }

    /** The whole source image, in the pixels of the source as it was given. */
    public Rect getWholeImageRect() {
        if (bitmap == null) {
            return null;
        }
        return new Rect(0, 0, bitmap.getWidth() * loadedSampleSize, bitmap.getHeight() * loadedSampleSize);
    }

    /**
     * The corners of the crop window on the source image (left-top, right-top, right-bottom,
     * left-bottom), in the pixels of the source as it was given.
     */
    public float[] getCropPoints() {
        float[] points = {cropWindow.left, cropWindow.top, cropWindow.right, cropWindow.top,
                cropWindow.right, cropWindow.bottom, cropWindow.left, cropWindow.bottom};
        if (bitmap == null) {
            return new float[8];
        }
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        inverse.mapPoints(points);
        for (int i = 0; i < points.length; i++) {
            points[i] *= loadedSampleSize;
        }
        return points;
    }

    /** The source-image area the crop window covers, in the pixels of the source as it was given. */
    public Rect getCropRect() {
        if (bitmap == null) {
            return null;
        }
        float[] points = getCropPoints();
        RectF bounds = new RectF(points[0], points[1], points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            bounds.union(points[i], points[i + 1]);
        }
        Rect rect = new Rect();
        bounds.round(rect);
        rect.intersect(getWholeImageRect());
        return rect;
    }

    /**
     * Crops the image and saves it to the uri in the given format and quality off the main thread;
     * the crop-complete listener hears the result.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat format, final int quality) {
        final Bitmap cropped = getCroppedImage();
        final int sampleSize = loadedSampleSize;
        final Context context = getContext().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                try {
                    if (cropped == null) {
                        throw new IllegalStateException("No image to crop");
                    }
                    OutputStream out = "file".equals(saveUri.getScheme())
                            ? new FileOutputStream(saveUri.getPath())
                            : context.getContentResolver().openOutputStream(saveUri);
                    cropped.compress(format, quality, out);
                    out.close();
                } catch (Exception e) {
                    error = e;
                }
                final CropResult result = new CropResult(cropped, error == null ? saveUri : null, error, sampleSize);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cropImageCompleteListener != null) {
                            cropImageCompleteListener.onCropImageComplete(CropImageView.this, result);
                        }
                    }
                });
            }
        }).start();
    }

    /** The part of the (rotated) image under the crop window, at the loaded image's scale. */
    private Bitmap getCroppedImage() {
        if (bitmap == null || cropWindow.isEmpty()) {
            return null;
        }
        int width = Math.max(1, Math.round(cropWindow.width() / displayScale));
        int height = Math.max(1, Math.round(cropWindow.height() / displayScale));
        Matrix matrix = new Matrix(imageMatrix);
        matrix.postTranslate(-cropWindow.left, -cropWindow.top);
        matrix.postScale(1 / displayScale, 1 / displayScale);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(output).drawBitmap(bitmap, matrix, bitmapPaint);
        return output;
    }

    /** Fits the rotated image in the view and puts the crop window back in the middle. */
    private void resetCropWindow() {
        cropWindow.setEmpty();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float margin = 16 * density;
            RectF source = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rotated = new RectF();
            imageMatrix.setRotate(degreesRotated, source.centerX(), source.centerY());
            imageMatrix.mapRect(rotated, source);
            displayScale = Math.min((getWidth() - 2 * margin) / rotated.width(),
                    (getHeight() - 2 * margin) / rotated.height());
            imageMatrix.postTranslate(-rotated.left, -rotated.top);
            imageMatrix.postScale(displayScale, displayScale);
            imageMatrix.postTranslate((getWidth() - rotated.width() * displayScale) / 2,
                    (getHeight() - rotated.height() * displayScale) / 2);
            imageMatrix.mapRect(imageBounds, source);

            float width = imageBounds.width() * 0.8f;
            float height = imageBounds.height() * 0.8f;
            if (fixAspectRatio) {
                float ratio = aspectRatioX / (float) aspectRatioY;
                if (width / height > ratio) {
                    width = height * ratio;
                } else {
                    height = width / ratio;
                }
            }
            cropWindow.set(imageBounds.centerX() - width / 2, imageBounds.centerY() - height / 2,
                    imageBounds.centerX() + width / 2, imageBounds.centerY() + height / 2);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetCropWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || cropWindow.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        // Dims the image around the window.
        canvas.drawRect(imageBounds.left, imageBounds.top, imageBounds.right, cropWindow.top, dimPaint);
        canvas.drawRect(imageBounds.left, cropWindow.bottom, imageBounds.right, imageBounds.bottom, dimPaint);
        canvas.drawRect(imageBounds.left, cropWindow.top, cropWindow.left, cropWindow.bottom, dimPaint);
        canvas.drawRect(cropWindow.right, cropWindow.top, imageBounds.right, cropWindow.bottom, dimPaint);
        canvas.drawRect(cropWindow, borderPaint);
        float handle = 6 * density;
        for (int corner = 0; corner < 4; corner++) {
            float x = cornerX(corner);
            float y = cornerY(corner);
            canvas.drawRect(x - handle, y - handle, x + handle, y + handle, cornerPaint);
        }
    }

    private float cornerX(int corner) {
        return corner == 0 || corner == 3 ? cropWindow.left : cropWindow.right;
    }

    private float cornerY(int corner) {
        return corner == 0 || corner == 1 ? cropWindow.top : cropWindow.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || cropWindow.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = -1;
                float reach = 24 * density;
                // Only the four corners and the inside of the window can be grabbed, unlike the
                // library, which also lets a single side be dragged; this stub also never zooms
                // the image as the library's auto-zoom does.
                for (int corner = 0; corner < 4; corner++) {
                    if (Math.abs(x - cornerX(corner)) <= reach && Math.abs(y - cornerY(corner)) <= reach) {
                        dragMode = corner;
                    }
                }
                if (dragMode < 0 && cropWindow.contains(x, y)) {
                    dragMode = 4;
                }
                lastX = x;
                lastY = y;
                if (dragMode >= 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return dragMode >= 0;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == 4) {
                    float dx = Math.max(imageBounds.left - cropWindow.left, Math.min(x - lastX, imageBounds.right - cropWindow.right));
                    float dy = Math.max(imageBounds.top - cropWindow.top, Math.min(y - lastY, imageBounds.bottom - cropWindow.bottom));
                    cropWindow.offset(dx, dy);
                } else if (dragMode >= 0) {
                    resizeWindow(x, y);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                dragMode = -1;
                return true;
        }
    }

    /** Moves the dragged corner to the point; the opposite corner stays. */
    private void resizeWindow(float x, float y) {
        int corner = dragMode;
        boolean leftSide = corner == 0 || corner == 3;
        boolean topSide = corner == 0 || corner == 1;
        float anchorX = leftSide ? cropWindow.right : cropWindow.left;
        float anchorY = topSide ? cropWindow.bottom : cropWindow.top;
        float minSize = 32 * density;
        x = Math.max(imageBounds.left, Math.min(x, imageBounds.right));
        y = Math.max(imageBounds.top, Math.min(y, imageBounds.bottom));
        float width = Math.max(minSize, leftSide ? anchorX - x : x - anchorX);
        float height = Math.max(minSize, topSide ? anchorY - y : y - anchorY);
        float maxWidth = leftSide ? anchorX - imageBounds.left : imageBounds.right - anchorX;
        float maxHeight = topSide ? anchorY - imageBounds.top : imageBounds.bottom - anchorY;
        width = Math.min(width, maxWidth);
        height = Math.min(height, maxHeight);
        if (fixAspectRatio) {
            float ratio = aspectRatioX / (float) aspectRatioY;
            if (width / height > ratio) {
                width = height * ratio;
            } else {
                height = width / ratio;
            }
        }
        float left = leftSide ? anchorX - width : anchorX;
        float top = topSide ? anchorY - height : anchorY;
        cropWindow.set(left, top, left + width, top + height);
    }
}
