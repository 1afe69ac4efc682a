/*
 * Loads a picture from a file path and reduces it while decoding. It then crops the centred
 * square, scales it down and turns it upright in one bitmap step, writes the result to a cache
 * file and passes that path back to the caller. initEventAndData keeps the prepared bitmap in
 * mBitmap for save to read later, so a decoding failure ends the screen before save can run.
 */
package com.welvilin.food.mvp.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvilin.food.R;
import com.welvilin.food.app.base.SimpleActivity;
import com.welvilin.food.app.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Cuts the centred square out of the picture at extra "bundle_value" (a file path), upright and
 * at most MAX_SIDE pixels wide. Confirm saves it as a JPEG in the cache folder and returns that
 * path as extra "bitmap" with RESULT_OK.
 */
public class ClipPictureActivity extends SimpleActivity {

    /**
     * Largest side of the saved square, in pixels; it drives both the decode sample size and the
     * final scale.
     */
    private static final int MAX_SIDE = 640;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_pic)
    ImageView ivPic;

    private Bitmap mBitmap;

    @Override
    protected int getLayout() {
        return R.layout.activity_clip_picture;
    }

    @Override
    protected void initEventAndData() {
        // A missing file or an unreadable image ends the screen with a toast right after it opens.
        mBitmap = decodeSquare(getIntent().getStringExtra("bundle_value"));
        if (mBitmap == null) {
            ToastUtil.shortShow(R.string.get_pic_fail);
            finish();
            return;
        }
        ivPic.setImageBitmap(mBitmap);
    }

    private static Bitmap decodeSquare(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        decode(path, options);
        int side = Math.min(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        // Decoded at a power-of-two reduction that still leaves at least MAX_SIDE.
        int sample = 1;
        // Example: a 4000 x 3000 picture gives side 3000; 3000/2 and 3000/4 are still at least
        // 640, but 3000/8 is 375, so sample ends at 4 and the decode is about 1000 x 750.
        while (side / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap source = decode(path, options);
        if (source == null) {
            return null;
        }
        // Taken again from the decoded bitmap, because the sampled size is what the crop must fit.
        side = Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        if (side > MAX_SIDE) {
            // Continuing the example, side 750 gives scale 640/750, about 0.85, so the square
            // comes out at 640 pixels.
            float scale = (float) MAX_SIDE / side;
            matrix.postScale(scale, scale);
        }
        // Rotation is added after the scale on the same matrix, and a square turned by 90, 180 or
        // 270 degrees stays square.
        matrix.postRotate(getRotation(path));
        // The crop origin centres the square: for 1000 x 750 it starts at x 125, y 0.
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2,
                (source.getHeight() - side) / 2, side, side, matrix, true);
        // createBitmap can hand back the source itself when nothing changes, so only a distinct
        // source is recycled.
        if (square != source) {
            source.recycle();
        }
        return square;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Camera pictures are often stored sideways with the turn noted in their EXIF data.
     */
    private static int getRotation(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_save:
                save();
                break;
        }
    }

    private void save() {
        File file = new File(getCacheDir(), "clip_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // A false return from compress takes the same path as a write error, so a failed save
            // returns no path to the caller.
            if (!mBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("compress failed");
            }
        } catch (IOException e) {
            ToastUtil.shortShow(R.string.get_pic_fail);
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
        Intent intent = new Intent();
        intent.putExtra("bitmap", file.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }
}
