/*
 * Drives an image flow through the host activity. startCamearPic or startImageChoose launches the
 * camera or the picker, and the host must forward its onActivityResult here. The result then goes
 * to the system crop screen when crop is set, coming back through onActivityResult, or goes
 * straight to finish. finish decodes what the chosen Uri holds, writes it as a new JPEG file and
 * reports that file's Uri and File to the listener. cameraFile and cropFile hold the target files
 * between launch and result, so one helper serves one flow at a time. Settings come from Builder,
 * which fills one instance.
 */
package com.xx.baseuilibrary.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes a picture with the camera or picks one from the gallery, optionally crops it (system crop
 * intent) to a fixed size, and writes it as a JPEG of the set quality under dirPath.
 */
public class ImageChooseHelper {
    /**
     * onActivityResult matches these codes to tell the three results apart; results with any other
     * code are dropped.
     */
    private static final int REQUEST_CAMERA = 0x3101, REQUEST_GALLERY = 0x3102, REQUEST_CROP = 0x3103;

    public interface OnFinishChooseImageListener {
        void onFinish(Uri uri, File file);
    }

    private Activity activity;
    private String authority, dirPath;
    private boolean crop;
    /**
     * quality defaults to 100, the top of JPEG's 0–100 range. width and height default to 0 and
     * are read only by startCrop.
     */
    private int width, height, quality = 100;
    private OnFinishChooseImageListener listener;
    private File cameraFile, cropFile;

    public void startCamearPic() {
        cameraFile = newFile("camera_");
        // getUriForFile throws unless authority names a FileProvider whose paths include dirPath.
        // The grant flags let the camera app write into that file.
        Uri uri = FileProvider.getUriForFile(activity, authority, cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public void startImageChoose() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result is dropped without calling the listener.
        if (resultCode != Activity.RESULT_OK) return;
        Uri source;
        if (requestCode == REQUEST_CAMERA) {
            // The intent data is not read here, because the photo was written to cameraFile, the
            // file passed as EXTRA_OUTPUT.
            source = FileProvider.getUriForFile(activity, authority, cameraFile);
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            source = data.getData();
        } else if (requestCode == REQUEST_CROP) {
            // The cropper wrote to cropFile, so that file is the source; finish then re-encodes it
            // into another file.
            finish(Uri.fromFile(cropFile));
            return;
        } else {
            return;
        }
        if (crop) {
            startCrop(source);
        } else {
            finish(source);
        }
    }

    private void startCrop(Uri source) {
        cropFile = newFile("crop_");
        Uri out = FileProvider.getUriForFile(activity, authority, cropFile);
        // Asks for output of exactly width by height with the same aspect ratio. For example,
        // setSize(300, 300) gives a square 300x300 crop.
        Intent intent = new Intent("com.android.camera.action.CROP").setDataAndType(source, "image/*");
        intent.putExtra("crop", "true").putExtra("aspectX", width).putExtra("aspectY", height)
                .putExtra("outputX", width).putExtra("outputY", height).putExtra("scale", true)
                .putExtra("return-data", false).putExtra(MediaStore.EXTRA_OUTPUT, out)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // The ClipData carries both Uris so the grant flags cover the source and the output for
        // the cropping app.
        ClipData clip = ClipData.newRawUri("", source);
        clip.addItem(new ClipData.Item(out));
        intent.setClipData(clip);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** Re-encodes the chosen image as a JPEG at the set quality into a new file and reports it. */
    private void finish(Uri source) {
        // A fresh file is made each time, so earlier results are not overwritten.
        File file = newFile("image_");
        boolean ok = false;
        try (InputStream in = activity.getContentResolver().openInputStream(source);
             FileOutputStream out = new FileOutputStream(file)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode. In that case, when compress
            // returns false, or when an exception is thrown, ok stays false.
            ok = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (Exception e) {
            Log.w("ImageChooseHelper", "Could not save chosen image", e);
        }
        if (!ok) {
            // The partial or empty file is removed and the listener is not told, so a failed
            // choice ends with only the log entry.
            file.delete();
            return;
        }
        if (listener != null) listener.onFinish(Uri.fromFile(file), file);
    }

    private File newFile(String prefix) {
        File dir = new File(dirPath);
        dir.mkdirs();
        // Names are the prefix plus the current time in milliseconds, such as camera_<millis>.jpg.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }

    public static class Builder {
        /**
         * Each setter writes straight into this instance and create returns it, so every create
         * call on one Builder gives the same helper.
         */
        private final ImageChooseHelper helper = new ImageChooseHelper();

        public Builder setUpActivity(Activity activity) { helper.activity = activity; return this; }

        public Builder setAuthority(String authority) { helper.authority = authority; return this; }

        public Builder setDirPath(String dirPath) { helper.dirPath = dirPath; return this; }

        public Builder isCrop(boolean crop) { helper.crop = crop; return this; }

        public Builder setSize(int width, int height) { helper.width = width; helper.height = height; return this; }

        public Builder setCompressQuality(int quality) { helper.quality = quality; return this; }

        public Builder setOnFinishChooseImageListener(OnFinishChooseImageListener listener) { helper.listener = listener; return this; }

        public ImageChooseHelper create() { return helper; }
    }
}
