/*
 * Shows the first-run welcome slides as a four-page ViewPager with a circle indicator under it.
 * The pager and indicator are set up in onStart, so they are built again each time the activity
 * becomes visible. Tapping the last page opens MainActivity, stores false under "item" in the
 * "isFirstRunning" preferences, and closes this screen.
 */
package com.drarorex.fortune;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.viewpagerindicator.CirclePageIndicator;

import java.lang.ref.WeakReference;

import roboguice.inject.InjectView;

public class PromptActivity extends BaseFragmentActivity {

    @InjectView(R.id.viewpager_indicator)
    private CirclePageIndicator indicator;

    @InjectView(R.id.view_page)
    private ViewPager mViewPager;

    private WelcomePageAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prompt);
    }

    @Override
    protected void onStart() {
        super.onStart();
        adapter = new WelcomePageAdapter();
        mViewPager.setAdapter(adapter);

        // The indicator radius is four density-independent pixels converted to pixels; at a
        // density of 2.0 it is 8 pixels.
        float density = getResources().getDisplayMetrics().density;
        indicator.setBackgroundColor(getResources().getColor(R.color.transparent));
        indicator.setRadius(4 * density);
        indicator.setPageColor(getResources().getColor(R.color.color_white));
        indicator.setFillColor(Color.GRAY);
        indicator.setStrokeColor(getResources().getColor(R.color.color_white));
        indicator.setViewPager(mViewPager);
    }

    /**
     * Stores the flag under the key "item" in the private "isFirstRunning" preferences file.
     * commit writes synchronously before the next step runs.
     */
    public void setIsFirstRunning(boolean isFirstRunning) {
        SharedPreferences sp = getSharedPreferences("isFirstRunning", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("item", isFirstRunning);
        editor.commit();
    }

    /**
     * Creates one full-screen image page for each slide and wraps each image in a LinearLayout,
     * which serves as both the page view and its key.
     */
    public class WelcomePageAdapter extends PagerAdapter {

        /**
         * Holds weak references to decoded slides keyed by position, so a page built again can
         * reuse its bitmap until the garbage collector reclaims it. The 5 is only the initial
         * capacity.
         */
        private SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray<WeakReference<Bitmap>>(
                5);

        @Override
        public int getCount() {
            // Must match the cases in loadBitmap. A position outside 0 to 3 decodes nothing and
            // shows an empty page.
            return 4;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LinearLayout linearLayout = new LinearLayout(container.getContext());
            ImageView imageView = new ImageView(container.getContext());

            // A freshly created layout has no layout params yet, so the MATCH_PARENT fallback is
            // what the image receives.
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);

            // The decoded bitmap is used only when the cache has no live reference for this
            // position; a null decode result is not cached.
            WeakReference<Bitmap> reference = bitmapCache.get(position);
            if (reference != null && reference.get() != null) {
                imageView.setImageBitmap(reference.get());
            } else {

                Bitmap bitmap = loadBitmap(position);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    bitmapCache.put(position, new WeakReference<Bitmap>(bitmap));
                }
            }
            linearLayout.addView(imageView);
            // Only the last page, position 3, gets the click listener that ends the welcome flow.
            if (position == (getCount() - 1)) {
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PromptActivity.this, MainActivity.class);
                        startActivity(intent);
                        setIsFirstRunning(false);
                        finish();
                    }
                });
            }

            container.addView(linearLayout);
            return linearLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Compares identity, because instantiateItem returns the same LinearLayout that it
            // adds to the container.
            return view == (LinearLayout) object;
        }

        private Bitmap loadBitmap(int position) {

            Bitmap bitmap = null;
            switch (position) {
                case 0:
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nux_welcome_1);
                    break;
                case 1:
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nux_welcome_2);
                    break;
                case 2:
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nux_welcome_3);
                    break;
                case 3:
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nux_welcome_4);
                    break;
            }
            return bitmap;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view only; its bitmap stays in the weak cache until it is
            // collected.
            container.removeView((View) object);
        }
    }
}
