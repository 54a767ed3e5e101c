package com.valmeza.android.components.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valmeza.android.components.views.imagepicker.model.ImageFile;
import com.valmeza.android.rws.ess.quickcheck.quickchek.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pager over attached images, opened at the tapped one; a counter shows the position.
 */
public class ImagePreviewActivity extends LogoutActivity {

    private static final String EXTRA_IMAGES = "images";
    private static final String EXTRA_SELECTED = "selectedImages";
    private static final String EXTRA_MAX = "maxSelection";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_PREVIEW_ONLY = "previewOnly";

    private ArrayList<ImageFile> images;
    private TextView counterView;

    public static Intent createPreviewIntent(Activity activity, ArrayList<ImageFile> images, ArrayList<ImageFile> selected,
                                             int maxSelection, int position, boolean previewOnly) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra(EXTRA_IMAGES, images);
        intent.putExtra(EXTRA_SELECTED, selected);
        intent.putExtra(EXTRA_MAX, maxSelection);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_PREVIEW_ONLY, previewOnly);
        return intent;
    }

    public static Intent getStartIntent(Activity activity, ArrayList<ImageFile> images, ArrayList<ImageFile> selected,
                                        int maxSelection, int position, boolean previewOnly) {
        return createPreviewIntent(activity, images, selected, maxSelection, position, previewOnly);
    }

    public static Intent createIntent(Activity activity, ArrayList<ImageFile> images, ArrayList<ImageFile> selected,
                                      int maxSelection, int position, boolean previewOnly) {
        return createPreviewIntent(activity, images, selected, maxSelection, position, previewOnly);
    }

    public static Intent newIntent(Activity activity, String path) {
        ArrayList<ImageFile> images = new ArrayList<>();
        images.add(new ImageFile(path));
        return createPreviewIntent(activity, images, images, 1, 0, true);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithToolbar(R.layout.activity_image_preview, false);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        images = (ArrayList<ImageFile>) getIntent().getSerializableExtra(EXTRA_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }
        counterView = (TextView) findViewById(R.id.previewCounter);
        ViewPager pager = (ViewPager) findViewById(R.id.previewPager);
        pager.setAdapter(new ImagePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
        int position = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), images.size() - 1));
        pager.setCurrentItem(position, false);
        showPosition(position);
    }

    private void showPosition(int position) {
        if (images.isEmpty()) {
            counterView.setText("");
            setTitleText("");
            return;
        }
        counterView.setText(getString(R.string.image_preview_counter, position + 1, images.size()));
        setTitleText(new File(images.get(position).getPath()).getName());
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(ImagePreviewActivity.this)
                    .load(images.get(position).getPath())
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
