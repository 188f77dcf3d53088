// Stand-in for multi_image_selector's MultiImageSelectorActivity: a picker listing the device's images (the image files in the shared pictures and camera folders, newest first, plus the caller's default list); a tap returns that path.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MultiImageSelectorActivity extends Activity {
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_DEFAULT_SELECTED_LIST = "default_list";
    /** Result: ArrayList of the chosen paths. */
    public static final String EXTRA_RESULT = "select_result";
    /** Result: the chosen path alone. */
    public static final String EXTRA_SINGLE = "Single";
    public static final int MODE_SINGLE = 0;
    public static final int MODE_MULTI = 1;

    private final ArrayList<String> paths = new ArrayList<String>();

    public static void startSelect(Activity activity, int requestCode, int maxCount, boolean showCamera) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(EXTRA_SHOW_CAMERA, showCamera);
        intent.putExtra(EXTRA_SELECT_COUNT, maxCount);
        intent.putExtra(EXTRA_SELECT_MODE, maxCount == 1 ? MODE_SINGLE : MODE_MULTI);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The count, mode and camera extras are ignored and a tap returns one path, whereas the real
     * picker honours them and allows several images.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("选择图片");
        List<File> images = new ArrayList<File>();
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), images);
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), images);
        Collections.sort(images, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        for (File f : images) paths.add(f.getPath());
        ArrayList<String> defaults = getIntent().getStringArrayListExtra(EXTRA_DEFAULT_SELECTED_LIST);
        if (defaults != null) {
            // Default paths missing from the scanned folders are appended as extra rows here; the
            // real picker uses this list to mark images as already selected.
            for (String p : defaults) if (!paths.contains(p)) paths.add(p);
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<String> chosen = new ArrayList<String>();
                chosen.add(paths.get(position));
                Intent data = new Intent();
                data.putStringArrayListExtra(EXTRA_RESULT, chosen);
                data.putExtra(EXTRA_SINGLE, chosen.get(0));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        setContentView(list);
        setResult(RESULT_CANCELED);
    }

    /** Adds the image files under dir (and its folders). */
    private static void collect(File dir, List<File> out) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) collect(f, out);
            else if (f.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp)")) out.add(f);
        }
    }
}
