/*
 * Shows three buttons: take a photo, pick one from the gallery, or cancel. Camera and gallery each
 * start a system activity under their own request code, and onActivityResult turns the answer into
 * a file path. Pictures that have no usable file are written into the app cache directory under a
 * time-based name. On success, the extras this screen was started with are copied into the result,
 * photo_path is added, and the screen finishes; on failure it shows a prompt and stays open.
 */
package com.mall.storeshrare;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.LanmeLia.alainmall2.R;
import com.LanmeLia.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a picture (camera or gallery) and returns its file path as the extra "photo_path", together with the
 * extras it was started with (e.g. UpMerchant's temp_imgIndex). Cancel returns RESULT_CANCELED.
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {
    /**
     * Callers read the chosen file path from the result under this key.
     */
    public static final String KEY_PHOTO_PATH = "photo_path";
    /**
     * These request codes tell the two system answers apart in onActivityResult.
     */
    public static final int SELECT_PIC_BY_TACK_PHOTO = 1;
    public static final int SELECT_PIC_BY_PICK_PHOTO = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_pic_layout);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_take_photo) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), SELECT_PIC_BY_TACK_PHOTO);
        } else if (id == R.id.btn_pick_photo) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
        } else {
            // Cancel, or any other click, finishes without setResult, so the caller receives
            // RESULT_CANCELED.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the user backs out of the camera or gallery, this returns without a prompt and the
        // chooser stays open.
        if (resultCode != RESULT_OK || data == null) return;
        String path = null;
        try {
            // A capture intent without EXTRA_OUTPUT returns only a small bitmap in the "data"
            // extra, which is written out here as a JPEG at quality 90.
            if (requestCode == SELECT_PIC_BY_TACK_PHOTO && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
                File file = newFile();
                OutputStream out = new FileOutputStream(file);
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.close();
                path = file.getPath();
            } else if (requestCode == SELECT_PIC_BY_PICK_PHOTO && data.getData() != null) {
                path = pathOf(data.getData());
            }
        } catch (Exception e) {
            // Any IO failure leaves path null, which leads to the prompt below.
            e.printStackTrace();
        }
        if (Util.isNull(path)) {
            Util.show("选择图片失败，请重试！", this);
            return;
        }
        Intent result = new Intent();
        // The start extras are copied first, so a photo_path key among them is overwritten by the
        // new path.
        if (getIntent().getExtras() != null) result.putExtras(getIntent().getExtras());
        result.putExtra(KEY_PHOTO_PATH, path);
        setResult(RESULT_OK, result);
        finish();
    }

    /** The file of a picked picture: a file uri's path, the media store's DATA column, or else a copy of its content. */
    private String pathOf(Uri uri) throws Exception {
        // A file uri already carries the path, so it is returned as is.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor c = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (c != null) {
            try {
                // The DATA column is used only when it names a file that exists; otherwise the
                // content is copied into the cache.
                if (c.moveToFirst() && !Util.isNull(c.getString(0)) && new File(c.getString(0)).exists()) return c.getString(0);
            } finally {
                c.close();
            }
        }
        InputStream in = getContentResolver().openInputStream(uri);
        File file = newFile();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                // Copies in 8 KB chunks and stops when read returns 0 or -1.
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file.getPath();
    }

    private File newFile() {
        // The file sits in the app cache directory, which the system may clear when storage runs
        // low.
        return new File(getCacheDir(), "pic_" + System.currentTimeMillis() + ".jpg");
    }
}
