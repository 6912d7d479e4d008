package appteam;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.ImageView;

import com.tutk.SmartHome.R;
import com.tutk.kalaySmartHome.KalayCamera.pir.BitmapUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a picture with the camera or choose one from the gallery. The camera writes
 * into the file given to show(); a gallery pick comes back as the result's data Uri.
 */
public class PicturePickerDialog {

    /** A new empty file in the app's own external Pictures folder, or null when external storage is not mounted. */
    public static File createImageFile(Context context) throws IOException {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            return null;
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
    }

    /** A file in the app's own files folder, for when createImageFile() gives none. */
    public static File createImageFile1(Activity activity) {
        return new File(activity.getFilesDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * Camera starts ACTION_IMAGE_CAPTURE with takeRequestCode, writing into file (if any);
     * gallery starts ACTION_PICK with pickRequestCode.
     */
    public static void show(final Activity activity, final int takeRequestCode, final File file, final int pickRequestCode) {
        CharSequence[] items = {activity.getText(R.string.picture_picker_camera), activity.getText(R.string.picture_picker_gallery)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.picture_picker_title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (file != null) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity, FileShare.AUTHORITY, file));
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            activity.startActivityForResult(intent, takeRequestCode);
                        } else {
                            activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), pickRequestCode);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /** Shows the picture in file, decoded at about the view's size. */
    public static void setPicIntoImageView(ImageView imageView, File file) {
        imageView.setImageBitmap(BitmapUtil.getLoacalBitmapNoCircular(file.getPath(), imageView.getWidth(), imageView.getHeight()));
    }

    public static void copyFileContent(File src, File dst) throws IOException {
        copy(new FileInputStream(src), dst);
    }

    /** Copies the picture behind a gallery Uri into a file in the cache folder and returns that file. */
    public static File getFileFromGalley(Context context, Uri uri) throws IOException {
        File file = new File(context.getCacheDir(), "gallery_pick.jpg");
        copy(context.getContentResolver().openInputStream(uri), file);
        return file;
    }

    private static void copy(InputStream in, File dst) throws IOException {
        OutputStream out = new FileOutputStream(dst);
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }
}
