// Stand-in for the image picker's ImageGridActivity (com.elrimex.picker), written for this project: a
// grid of the device's images (MediaStore) to pick one, or several up to the limit; a single pick is
// cropped when cropping is on. Answers RESULT_CODE_ITEMS with the paths in EXTRA_RESULT_ITEMS.
package com.elrimex.picker;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {

    private static final int COLUMNS = 3;
    private static final int REQUEST_PERMISSION = 1;

    private final ImagePicker mPicker = ImagePicker.getInstance();
    private final List<String> mImages = new ArrayList<>();
    private final ArrayList<String> mSelected = new ArrayList<>();
    private final GridAdapter mAdapter = new GridAdapter();
    private Button mDone;
    private int mCellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mPicker.isMultiMode()) {
            ArrayList<String> preselected = getIntent().getStringArrayListExtra(ImagePicker.EXTRA_SELECTED_IMAGES);
            if (preselected != null) {
                mSelected.addAll(preselected);
            }
        }
        mCellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button back = new Button(this);
        back.setText("Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(back);
        TextView title = new TextView(this);
        title.setText("Images");
        title.setGravity(Gravity.CENTER);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mDone = new Button(this);
        mDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(mSelected);
            }
        });
        mDone.setVisibility(mPicker.isMultiMode() ? View.VISIBLE : View.GONE);
        bar.addView(mDone);
        root.addView(bar);

        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPick(mImages.get(position));
            }
        });
        TextView empty = new TextView(this);
        empty.setText("No images");
        empty.setGravity(Gravity.CENTER);
        FrameLayout content = new FrameLayout(this);
        content.addView(grid);
        content.addView(empty);
        grid.setEmptyView(empty);
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        updateDone();
        loadImages();
        String permission = Build.VERSION.SDK_INT >= 33
                ? "android.permission.READ_MEDIA_IMAGES" : android.Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{permission}, REQUEST_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            loadImages();
        }
    }

    /** The device's images, newest first. */
    private void loadImages() {
        mImages.clear();
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    mImages.add(path);
                }
            }
        } catch (SecurityException e) {
            // Not allowed yet: the list stays empty until the permission is granted.
        }
        mAdapter.notifyDataSetChanged();
    }

    private void onPick(String path) {
        if (!mPicker.isMultiMode()) {
            if (!mPicker.isCrop()) {
                finishWith(single(path));
                return;
            }
            try {
                finishWith(single(crop(path)));
            } catch (IOException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() < mPicker.getSelectLimit()) {
            mSelected.add(path);
        } else {
            Toast.makeText(this, "At most " + mPicker.getSelectLimit() + " images", Toast.LENGTH_SHORT).show();
        }
        updateDone();
        mAdapter.notifyDataSetChanged();
    }

    private static ArrayList<String> single(String path) {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        return paths;
    }

    private void updateDone() {
        mDone.setText("Done (" + mSelected.size() + "/" + mPicker.getSelectLimit() + ")");
        mDone.setEnabled(!mSelected.isEmpty());
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(ImagePicker.RESULT_CODE_ITEMS,
                new Intent().putStringArrayListExtra(ImagePicker.EXTRA_RESULT_ITEMS, new ArrayList<>(paths)));
        finish();
    }

    /** Cuts the centre of the image to the focus frame's proportions and scales it to the output size. */
    private String crop(String path) throws IOException {
        int outX = mPicker.getOutPutX();
        int outY = mPicker.getOutPutY();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int wanted = Math.max(Math.max(outX, outY), 1);
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= wanted) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            throw new IOException("Cannot read image " + path);
        }
        float ratio = mPicker.getFocusWidth() > 0 && mPicker.getFocusHeight() > 0
                ? (float) mPicker.getFocusWidth() / mPicker.getFocusHeight() : 1f;
        int width = source.getWidth();
        int height = source.getHeight();
        int cropWidth = width;
        int cropHeight = Math.max(1, Math.round(width / ratio));
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = Math.max(1, Math.round(height * ratio));
        }
        Bitmap cropped = Bitmap.createBitmap(source, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        Bitmap output = outX > 0 && outY > 0 ? Bitmap.createScaledBitmap(cropped, outX, outY, true) : cropped;
        File target = new File(getCacheDir(), "crop_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            output.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return target.getAbsolutePath();
    }

    private class GridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public String getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(ImageGridActivity.this);
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
                ImageView image = new ImageView(ImageGridActivity.this);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                TextView check = new TextView(ImageGridActivity.this);
                check.setText("\u2713");
                check.setTextColor(Color.WHITE);
                check.setBackgroundColor(0xCC2E7D32);
                check.setPadding(12, 4, 12, 4);
                cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            String path = mImages.get(position);
            ImageView image = (ImageView) cell.getChildAt(0);
            if (mPicker.getImageLoader() != null) {
                mPicker.getImageLoader().displayImage(ImageGridActivity.this, path, image, mCellSize, mCellSize);
            }
            cell.getChildAt(1).setVisibility(mSelected.contains(path) ? View.VISIBLE : View.GONE);
            return cell;
        }
    }
}
