// Stand-in for MultiImageSelectorActivity of the nereo multi-image-selector library: a grid of the
// device's images; the user ticks up to EXTRA_SELECT_COUNT of them and "完成" returns their paths.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {

    public static final String EXTRA_SHOW_CAMERA = "show_camera";
    public static final String EXTRA_SELECT_COUNT = "max_select_count";
    public static final String EXTRA_SELECT_MODE = "select_count_mode";
    public static final String EXTRA_RESULT = "select_result";
    public static final int MODE_MULTI = 1;

    private final ArrayList<String> paths = new ArrayList<String>();
    private GridView grid;
    private Button done;
    private int max;
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Of the extras only EXTRA_SELECT_COUNT is read, with 9 as the default. EXTRA_SHOW_CAMERA
        // and EXTRA_SELECT_MODE are ignored, so this stub never shows a camera cell and always
        // allows several images, whereas the library honours both.
        max = getIntent().getIntExtra(EXTRA_SELECT_COUNT, 9);
        size = getResources().getDisplayMetrics().widthPixels / 3;
        // All images come in one list, newest first, with no folder chooser as the library has.
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                paths.add(c.getString(0));
            }
            c.close();
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        done = new Button(this);
        done.setId(android.R.id.button1);
        done.setOnClickListener(v -> finishWithResult());
        grid = new GridView(this);
        grid.setId(android.R.id.list);
        grid.setNumColumns(3);
        grid.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        grid.setAdapter(new ArrayAdapter<String>(this, 0, paths) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = convertView != null ? (ImageView) convertView : new ImageView(getContext());
                iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                iv.setPadding(6, 6, 6, 6);
                mark(iv, position);
                Picasso.with(getContext()).load(new File(getItem(position))).resize(size, size).centerCrop().into(iv);
                return iv;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (grid.getCheckedItemCount() > max) {
                grid.setItemChecked(position, false);
                Toast.makeText(this, "最多选择" + max + "张图片", Toast.LENGTH_SHORT).show();
            }
            mark(view, position);
            updateDone();
        });
        root.addView(done);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        updateDone();
    }

    private void mark(View view, int position) {
        view.setBackgroundColor(grid.isItemChecked(position) ? 0xff2a9df4 : Color.TRANSPARENT);
    }

    private void updateDone() {
        done.setText("完成(" + grid.getCheckedItemCount() + "/" + max + ")");
        done.setEnabled(grid.getCheckedItemCount() > 0);
    }

    private void finishWithResult() {
        ArrayList<String> result = new ArrayList<String>();
        SparseBooleanArray checked = grid.getCheckedItemPositions();
        for (int i = 0; i < paths.size(); i++) {
            if (checked.get(i)) {
                result.add(paths.get(i));
            }
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        finish();
    }
}
