/*
 * Lets an activity pick a gallery image, camera photo, document or video, and passes the result to
 * the subclass callbacks. Image results go through an in-app crop sheet before handleImages, while
 * documents and size-checked videos go to handleFile as a URI. requestPickImage first obtains
 * storage and camera permissions, then launches the single allowed source or shows a bottom sheet
 * of the allowed ones. The chosen caller code is kept in fileRequestCode and handed back with the
 * result. The host must forward activity results to handleActivityResult and permission results to
 * onRequestPermissionsResult, and must save and restore state through the two bundle methods so
 * the code survives recreation. Static helpers turn URIs, streams and bitmaps into bytes or
 * Base64.
 */
package com.dalterio.onthego.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mukesh.permissions.EasyPermissions;
import com.mukesh.permissions.OnPermissionListener;
import com.dalterio.onthego.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public abstract class ImagePickerProcess {

    private static final String TAG = "ImagePiacker";

    /**
     * Bundle key under which fileRequestCode is saved and restored.
     */
    private static final String KEY_IMAGE_REQUEST_CODE = "KEY_IMAGE_REQUEST_CODE";
    /**
     * Internal codes passed to startActivityForResult and matched in handleActivityResult; callers
     * never see them.
     */
    private static final int REQUEST_LOAD_IMAGE_GALLERY = 100;
    private static final int REQUEST_LOAD_IMAGE_CAMERA = 101;

    private static final int REQUEST_LOAD_FILE = 102;
    private static final int REQUEST_LOAD_VIDEO = 103;

    /**
     * Caller-facing codes passed to requestPickImage and returned as requestCode to handleImages
     * or handleFile; the two profile codes also lock the crop to 1:1.
     */
    public static final int REQUEST_UPLOAD_RIDER_PROFILE_DP = 5;

    public static final int REQUEST_UPLOAD_DRIVER_PROFILE_DP = 6;
    public static final int REQUEST_UPLOAD_DRIVER_LICENSE = 7;
    public static final int REQUEST_UPLOAD_DRIVER_CAR_DOCUMENT = 8;
    public static final int REQUEST_UPLOAD_DRIVER_CAR_INSURANCE = 9;
    public static final int REQUEST_UPLOAD_DRIVER_CAR_DP = 10;

    private AppCompatActivity activity;
    /**
     * Read by proceedPickImage when it chooses what to launch; by default only camera and gallery
     * are offered.
     */
    private boolean isCameraAllowed = true, isGalleryAllowed = true, isPDFAllowed = false, isVideoAllowed = false;
    /**
     * Being true, camera bitmaps are always sent to the crop sheet rather than straight to
     * handleImages.
     */
    private static final boolean CROP_IMAGE = true;
    /**
     * Stays -1 until a source is chosen; it is set just before an intent is launched and read when
     * the result arrives, which is why it must be restored after the activity is recreated.
     */
    private int fileRequestCode = -1;
    /**
     * Rebuilt on every permission request and kept so that onRequestPermissionsResult can reach
     * the instance that asked.
     */
    private EasyPermissions easyPermissions = null;
    /**
     * MIME types offered by the document picker; it starts with PDF only.
     */
    private final List<String> FILE_TYPES;

    /**
     * Compared against bytes as 20 * 1024 * 1024 = 20,971,520.
     */
    public static final long MAX_VIDEO_SIZE_ALLOWED_MB = 20;

    public ImagePickerProcess(AppCompatActivity activity) {
        this.activity = activity;
        FILE_TYPES = new ArrayList<>();
        FILE_TYPES.add("application/pdf");
    }

    /**
     * Base64.DEFAULT inserts line breaks into the encoded text.
     */
    public static String uriToBase64String(Context context, Uri uri) {

        return Base64.encodeToString(uriToByteArray(context, uri), Base64.DEFAULT);
    }

    /**
     * Reads the whole content according to scheme: "file" URIs are read through their path and
     * "content" URIs through the ContentResolver. A null URI, or any other scheme, returns null.
     */
    public static byte[] uriToByteArray(Context context, Uri uri) {

        if (uri == null) {
            Log.e(TAG, "Invalid URI requested [null]");
            return null;
        }
        ContentResolver cR = context.getContentResolver();
        // The MIME type is only logged; it does not affect how the bytes are read.
        String type = cR.getType(uri);

        Log.d(TAG, "file type: [" + type + "]");

        if (uri.getScheme().toLowerCase().contains("file")) {
            File file = new File(uri.getPath()); //open your selected file
            // The array is sized from the file length cast to int and filled by a single read; any
            // read error is only logged, and the array is returned as it is.
            byte[] b = new byte[(int) file.length()];
            try {
                //convert file into byte array
                BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                bufferedInputStream.read(b, 0, b.length);
                bufferedInputStream.close();
            } catch (Exception e) {
                Log.e(TAG, "Error", e);
            }
            return b;
        } else if (uri.getScheme().toLowerCase().contains("content")) {
            try {
                InputStream iStream = cR.openInputStream(uri);
                // readAllBytes closes iStream itself.
                return readAllBytes(iStream);
            } catch (IOException e) {
                Log.e(TAG, "Error", e);
                return null;
            }

        } else {
            Log.e(TAG, "Invalid content type requested for file [" + uri.getScheme() + "]");
            return null;
        }
    }

    /**
     * Encodes as PNG, which is lossless, so the quality of 100 has no effect. The input bitmap is
     * recycled, so callers must not use it afterwards. Any exception gives null.
     */
    @Nullable
    public static byte[] bitmapToByteArray(Bitmap bitmap) {

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            bitmap.recycle();
            return byteArray;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Copies the stream in 4 KB chunks until read returns -1, then always closes it. If reading
     * fails, that exception is rethrown and any close failure is attached to it as suppressed;
     * otherwise a close failure propagates on its own.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final int bufLen = 4 * 0x400; // 4KB
        byte[] buf = new byte[bufLen];
        int readLen;
        IOException exception = null;

        try {
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                while ((readLen = inputStream.read(buf, 0, bufLen)) != -1)
                    outputStream.write(buf, 0, readLen);

                return outputStream.toByteArray();
            }
        } catch (IOException e) {
            exception = e;
            throw e;
        } finally {
            if (exception == null) inputStream.close();
            else try {
                inputStream.close();
            } catch (IOException e) {
                exception.addSuppressed(e);
            }
        }
    }

    /**
     * Grabs the sync frame nearest to 1000 microseconds into the video. Any failure gives null,
     * and the retriever is released in every case.
     */
    public static Bitmap createThumbnail(AppCompatActivity activity, Uri uri) {
        Bitmap bm = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(activity, uri);
            bm = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (retriever != null) {
                try { retriever.release(); } catch (IOException ignored) { }
            }
        }
        return bm;
    }

    /**
     * Queries the DATA column only to log the file name, then reads the content in 1 KB chunks and
     * returns it as single-line Base64. Returns null if the stream cannot be opened; a read error
     * is logged, and whatever was read so far is still encoded.
     */
    public static String videoToBase64(AppCompatActivity activity, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.Video.VideoColumns.DURATION};

        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        cursor.moveToFirst();

        String videoFileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
        cursor.close();
        Log.d(TAG, "File Name:" + videoFileName);

        InputStream iStream = null;
        try {
            iStream = activity.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        try {
            while ((len = iStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try { iStream.close(); } catch (IOException ignored) { }
        }
        Log.e(TAG, "converted!");
        String videoFile = Base64.encodeToString(byteBuffer.toByteArray(), Base64.DEFAULT);
        Log.d(TAG, "VideoData**>  " + videoFile);
        // DEFAULT encoding wraps lines with '\n'; removing them gives one continuous string.
        String VideoData = videoFile.trim().replaceAll("\n", "") ;
        Log.d(TAG, "VideoData**>  " + VideoData);

        return VideoData;
    }

    /**
     * Once the list holds more than one type, onPDFSelected sends them all as EXTRA_MIME_TYPES.
     */
    public void addFileTypeSupport(String mimeType) {
        FILE_TYPES.add(mimeType);
    }

    public void replaceFileTypeSupports(List<String> fileTypes) {
        FILE_TYPES.clear();
        FILE_TYPES.addAll(fileTypes);
    }

    /**
     * Picker entry point: if all three permissions are already held, proceedPickImage runs at
     * once, otherwise it runs after the system grants them. A denial only shows a toast.
     */
    public void requestPickImage(final int requestCode) {
        requestPermissions(activity, PERMISSIONS, new PermissionHandler() {
            @Override
            public void onPermissionsGranted() {
                proceedPickImage(requestCode);
            }

            @Override
            public void onPermissionsDenied() {
                showToast("You Must Allow the Permissions");
            }
        });
    }

    /**
     * Routes each result by its internal code, and ignores codes it does not know. The camera
     * branch does not check resultCode and relies only on the "data" extra. The file branch only
     * requires a non-null intent.
     */
    public void handleActivityResult(int requestCode, int resultCode, @Nullable Intent imageReturnedIntent) {
        switch (requestCode) {
            case REQUEST_LOAD_IMAGE_GALLERY:
                if(resultCode == Activity.RESULT_OK) {
                    Uri uri = imageReturnedIntent.getData();
                    handleURIResult(uri);
                }
                break;
            case REQUEST_LOAD_IMAGE_CAMERA:
                // Without EXTRA_OUTPUT, the camera app returns a small bitmap in the "data" extra.
                if (imageReturnedIntent == null || !imageReturnedIntent.hasExtra("data"))
                    return;
                Bitmap bmpPic = (Bitmap) imageReturnedIntent.getExtras().get("data");
                if (CROP_IMAGE) {
                    showCropImageDialog(bmpPic);
                } else if (bmpPic != null) {
                    handleImages(fileRequestCode, bmpPic);
                }
                break;

            case REQUEST_LOAD_FILE:
                if (imageReturnedIntent != null) {
                    handleFile(fileRequestCode, imageReturnedIntent.getData());
                }
                break;

            case REQUEST_LOAD_VIDEO:
                if (resultCode == Activity.RESULT_OK) {

                    long size = getUriFileSize(imageReturnedIntent.getData());
                    Log.d(TAG, "Found Video upload request with size of [" + size + "] bytes");

                    // Example: a 25 MB video is 26,214,400 bytes, which exceeds 20,971,520, so
                    // only the toast is shown and handleFile is not called.
                    if (size > (MAX_VIDEO_SIZE_ALLOWED_MB * 1024 * 1024))
                        showToast("Video file size should be less than " + MAX_VIDEO_SIZE_ALLOWED_MB + " MB");
                    else
                        handleFile(fileRequestCode, imageReturnedIntent.getData());

                }
                break;

            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // On success, the library's cropped URI is loaded and shown again in the in-app
                // crop sheet.
                CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                if (resultCode == Activity.RESULT_OK) {
                    handleURIResult(result.getUri());

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
                break;
        }
    }

    /**
     * Loads the full-size bitmap. If loading throws, the bitmap stays null and the crop sheet is
     * still opened with it.
     */
    private void handleURIResult(Uri uri) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(activity.getApplicationContext().getContentResolver(), uri);
        } catch (IOException e) {
            Log.e(TAG, "Error", e);
        }
        showCropImageDialog(bitmap);
    }

    /**
     * On Android Q and later, the thumbnail comes from createThumbnail using the URI; earlier
     * releases pass the URI's path to ThumbnailUtils.
     */
    private void handleVideoURIResult(Uri uri) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        String filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
        cursor.close();
        Bitmap bMap = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            bMap = createThumbnail(activity, uri);
        else
            bMap = ThumbnailUtils.createVideoThumbnail(uri.getPath(), MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);

        handleImages(fileRequestCode, bMap);
    }

    /**
     * Returns 0 for a null URI; otherwise returns the OpenableColumns.SIZE value from the first
     * row of the query.
     */
    private long getUriFileSize(Uri uri) {
        if (uri == null)
            return 0;

        Cursor returnCursor =
                activity.getContentResolver().query(uri, null, null, null, null);
        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
        returnCursor.moveToFirst();
        long size = returnCursor.getLong(sizeIndex);
        returnCursor.close();
        return size;
    }

    /**
     * These flags take effect only if set before requestPickImage, since proceedPickImage reads
     * them after permissions are granted.
     */
    public void setCameraAllowed(boolean cameraAllowed) {
        isCameraAllowed = cameraAllowed;
    }

    public void setGalleryAllowed(boolean galleryAllowed) {
        isGalleryAllowed = galleryAllowed;
    }

    public void setPDFAllowed(boolean PDFAllowed) {
        isPDFAllowed = PDFAllowed;
    }

    public void setVideoAllowed(boolean videoAllowed) {
        isVideoAllowed = videoAllowed;
    }

    /**
     * When only one source remains, it is launched directly without the sheet. The first test
     * ignores isGalleryAllowed, so with every flag off the gallery still opens. Example: camera
     * false, PDF true, others false makes the third test pass, and the document picker opens.
     */
    private void proceedPickImage(final int requestCode) {
        if (!isCameraAllowed && !isPDFAllowed && !isVideoAllowed) {
            fileRequestCode = requestCode;
            onGallerySelected();
        } else if (!isGalleryAllowed && !isPDFAllowed && !isVideoAllowed) {
            fileRequestCode = requestCode;
            onCameraSelected();
        } else if (!isGalleryAllowed && !isCameraAllowed && !isVideoAllowed) {
            fileRequestCode = requestCode;
            onPDFSelected();
        } else if (!isGalleryAllowed && !isCameraAllowed && !isPDFAllowed) {
            fileRequestCode = requestCode;
            onVideoSelected();
        } else {
            // The sheet hides the sections that are not allowed. Tapping a visible section stores
            // the code, dismisses the sheet and launches that source.
            final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
            View sheetView = activity.getLayoutInflater().inflate(R.layout.dialog_layout_image_file_pick, null);
            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();

            View sectionGallery = sheetView.findViewById(R.id.section_gallery);
            View sectionCamera = sheetView.findViewById(R.id.section_camera);
            View sectionFile = sheetView.findViewById(R.id.section_file);
            View sectionVideo = sheetView.findViewById(R.id.section_video);

            if (isGalleryAllowed) {
                sectionGallery.setVisibility(View.VISIBLE);
                sectionGallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code is stored on tap, not when the sheet appears, so dismissing the
                        // sheet without choosing leaves the previous value in place.
                        fileRequestCode = requestCode;
                        mBottomSheetDialog.dismiss();
                        onGallerySelected();
                    }
                });
            } else
                sectionGallery.setVisibility(View.GONE);

            if (isCameraAllowed) {
                sectionCamera.setVisibility(View.VISIBLE);
                sectionCamera.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fileRequestCode = requestCode;
                        mBottomSheetDialog.dismiss();
                        onCameraSelected();
                    }
                });
            } else
                sectionCamera.setVisibility(View.GONE);

            if (isPDFAllowed) {
                sectionFile.setVisibility(View.VISIBLE);
                sectionFile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fileRequestCode = requestCode;
                        mBottomSheetDialog.dismiss();
                        onPDFSelected();
                    }
                });
            } else
                sectionFile.setVisibility(View.GONE);

            if (isVideoAllowed) {
                sectionVideo.setVisibility(View.VISIBLE);
                sectionVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fileRequestCode = requestCode;
                        mBottomSheetDialog.dismiss();
                        onVideoSelected();
                    }
                });
            } else
                sectionVideo.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the bitmap in a CropImageView with an aspect ratio chosen by fileRequestCode. Rotate
     * and flip buttons edit it in place, and Done asks the library for a 500 by 500 crop and sends
     * it to handleImages.
     */
    private void showCropImageDialog(Bitmap bitmap) {
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(activity);
        final View sheetView = activity.getLayoutInflater().inflate(R.layout.dialog_layout_crop_image, null);
        mBottomSheetDialog.setContentView(sheetView);
        mBottomSheetDialog.show();

        final View doneButton = sheetView.findViewById(R.id.img_done);
        final View rotateLeftButton = sheetView.findViewById(R.id.img_rotate_left);
        final View rotateRightButton = sheetView.findViewById(R.id.img_rotate_right);
        final View flipVerticalButton = sheetView.findViewById(R.id.img_flip_v);
        final View flipHorizontalButton = sheetView.findViewById(R.id.img_flip_h);
        final CropImageView cropImageView = sheetView.findViewById(R.id.crop_image_view);

        cropImageView.setImageBitmap(bitmap);
        AspectRatio aspectRatio = getAspectRation();
        if (aspectRatio != null) {
            cropImageView.setAspectRatio(aspectRatio.x, aspectRatio.y);
        } else
            cropImageView.clearAspectRatio();

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null crop is not passed on, but the sheet is still dismissed.
                Bitmap cropped = cropImageView.getCroppedImage(500, 500);
                if (cropped != null) {
                    handleImages(fileRequestCode, cropped);
                }
                mBottomSheetDialog.dismiss();
            }
        });

        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(-90);
            }
        });

        rotateRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.rotateImage(90);
            }
        });

        flipHorizontalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.flipImageHorizontally();
            }
        });
        flipVerticalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropImageView.flipImageVertically();
            }
        });
    }

    /**
     * Profile picture codes get a square crop; every other code returns null, which leaves the
     * crop free.
     */
    @Nullable
    private AspectRatio getAspectRation() {
        switch (fileRequestCode) {
            case REQUEST_UPLOAD_RIDER_PROFILE_DP:
            case REQUEST_UPLOAD_DRIVER_PROFILE_DP:
                return new AspectRatio(1, 1);
        }
        return null;
    }

    /**
     * Returns null when nothing exists at imagePath.
     */
    private File convertPathToFile(String imagePath) {
        File file = new File(imagePath);
        if (file.exists()) {
            return file;
        }
        return null;
    }

    /**
     * A null file yields a null bitmap.
     */
    private Bitmap convertFileToBitmap(File file) {
        if (file == null)
            return null;

        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Any exception while launching the chooser is logged and shown as a toast.
     */
    private void onGallerySelected() {
        try {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(Intent.createChooser(intent, "Select Image from"), REQUEST_LOAD_IMAGE_GALLERY);

        } catch (Exception e) {
            Log.e(TAG, "Error", e);
            showToast("Permission denied, now your application cannot access Gallery.");
        }
    }

    /**
     * The filter accepts video/mp4 only.
     */
    private void onVideoSelected() {
        try {
            Intent intent = new Intent();
            intent.setType("video/mp4");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(Intent.createChooser(intent, "Select Video from"), REQUEST_LOAD_VIDEO);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
            showToast("Permission denied, now your application cannot access Gallery.");
        }
    }

    private void onCameraSelected() {
        // No EXTRA_OUTPUT is set, so the result carries only the thumbnail in "data".
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        activity.startActivityForResult(cameraIntent, REQUEST_LOAD_IMAGE_CAMERA);
    }

    private void onPDFSelected() {
        try {
            String mimeTypes = "";
            if (FILE_TYPES.isEmpty()) {
                mimeTypes = "application/*";
            } else {
                if (FILE_TYPES.size() > 1) {
                    // Several types go as EXTRA_MIME_TYPES; the type itself matches any file.
                    mimeTypes = "*/*";
                } else
                    mimeTypes = FILE_TYPES.get(0);
            }

            Intent intent = new Intent();
            intent.setType(mimeTypes);
            if (FILE_TYPES.size() > 1)
                intent.putExtra(Intent.EXTRA_MIME_TYPES, FILE_TYPES.toArray(new String[0]));
            intent.setAction(Intent.ACTION_GET_CONTENT);
            activity.startActivityForResult(Intent.createChooser(intent, "Select File from"), REQUEST_LOAD_FILE);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
            showToast("Permission denied, now your application cannot access File Manager.");
        }
    }

    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // A missing key keeps the current fileRequestCode.
            fileRequestCode = savedInstanceState.getInt(KEY_IMAGE_REQUEST_CODE, fileRequestCode);
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (outState != null) {
            outState.putInt(KEY_IMAGE_REQUEST_CODE, fileRequestCode);
        }
    }

    /**
     * Receives the cropped image, or the camera bitmap, together with the code the caller gave
     * requestPickImage.
     */
    public abstract void handleImages(int requestCode, Bitmap bitmap);

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * All three permissions must be granted before any picker opens.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /**
     * Does nothing until a permission request has created easyPermissions.
     */
    public void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        if (easyPermissions != null)
            easyPermissions.onRequestPermissionsResult(permissions, grantResults);
    }

    /**
     * Receives document URIs and video URIs that passed the size limit.
     */
    public abstract void handleFile(int requestCode, Uri uri);

    /**
     * Each call replaces easyPermissions with a new instance. If every permission is already held,
     * the handler runs synchronously and no request is made. Partial grants are ignored, so only
     * the all-granted and denied callbacks reach the handler.
     */
    private void requestPermissions(AppCompatActivity activity, String[] permissions, final PermissionHandler handler) {
        easyPermissions = new EasyPermissions.Builder().with(activity).listener(new OnPermissionListener() {
            @Override
            public void onPermissionsGranted(@NonNull List<String> permission) {

            }

            @Override
            public void onAllPermissionsGranted(@NonNull List<String> permission) {
                if (handler != null) {
                    handler.onPermissionsGranted();
                }
            }

            @Override
            public void onPermissionsDenied(@NonNull List<String> permissions) {
                if (handler != null) {
                    handler.onPermissionsDenied();
                }
            }
        }).build();

        if (easyPermissions.hasPermission(permissions)) {
            if (handler != null) {
                handler.onPermissionsGranted();
            }
            return;
        }

        easyPermissions.request(permissions);
    }

    interface PermissionHandler {
        void onPermissionsGranted();

        void onPermissionsDenied();
    }

    /**
     * Holds the x:y ratio passed to CropImageView.setAspectRatio.
     */
    private static class AspectRatio {
        public int x;
        public int y;

        public AspectRatio(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
