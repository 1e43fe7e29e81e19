/*
 * Shows DiscountService's picture list as a swipeable gallery with one page per picture. Each page
 * the ViewPager asks for is inflated, gets its large image loaded into a PhotoView through the
 * shared ImageLoader with the options built in onCreate, and gets a position counter.
 * simpleImageLoadingListener shows or hides the single progress bar as loads start and end.
 */
package com.drarorex.fortune;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.drarorex.fortune.adapter.HackyViewPager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.models.Pictuer;
import com.drarorex.fortune.service.DiscountService;

import java.util.List;

import roboguice.inject.InjectView;

import uk.co.senab.photoview.PhotoView;

public class ViewPagerActivity extends BaseFragmentActivity {
    @InjectView(R.id.view_page)
    private HackyViewPager pager;
    
    private DiscountService service;
    
    @InjectView(R.id.loading)
    private ProgressBar loading;

    private List<Pictuer> pictuers;
    
    private ImageLoader imageLoader;
    
    /**
     * One listener serves every page, so the bar reflects the latest start or finish among all
     * loads in flight, including neighbouring pages the pager builds ahead.
     */
    public SimpleImageLoadingListener simpleImageLoadingListener = new SimpleImageLoadingListener(){
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            loading.setVisibility(View.GONE);
        }
        @Override
        public void onLoadingStarted(String imageUri, View view) {
            loading.setVisibility(View.VISIBLE);
        }
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // The view passed back is the PhotoView given to displayImage, so the cast matches how
            // loads are started below.
            loading.setVisibility(View.GONE);
            ((PhotoView)view).setImageBitmap(loadedImage);
        }
        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            loading.setVisibility(View.GONE);
        }
    };
    
    private DisplayImageOptions options;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);
        service = DiscountService.getInstance(this);
        pictuers = service.getPicuters();
        
        imageLoader = ImageLoader.getInstance();
        pager.setAdapter(new PicuterAdapter(pictuers));
        
        // Clears the view before each load, caches downloads on disk, scales to the view's exact
        // size, decodes as RGB_565 (2 bytes per pixel, no alpha, half of ARGB_8888) and fades
        // images in over 300 ms.
        options = new DisplayImageOptions.Builder()
        .resetViewBeforeLoading()
        .cacheOnDisc()
        .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(300))
        .build();
    }
    
    public class PicuterAdapter extends PagerAdapter{
        private List<Pictuer> pictuers;
        
        public PicuterAdapter(List<Pictuer> pictuers){
            this.pictuers = pictuers;
        }
        
        @Override
        public int getCount() {
            return pictuers.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent; the page fills the pager through the MATCH_PARENT sizes
            // passed to addView.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.view_pager_pictuer, null);
            PhotoView photoView = (PhotoView) view.findViewById(R.id.discount_image);
            imageLoader.displayImage(FortuneApi.getImageRootUrl() + pictuers.get(position).getImage_large(), photoView, options, simpleImageLoadingListener);
            
            TextView indictor = (TextView) view.findViewById(R.id.pictrue);
            
            // The counter is 1-based: position 0 of 5 pictures reads 1/5.
            indictor.setText((position + 1) + "/" + pictuers.size());
            container.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view instantiateItem returned; isViewFromObject can compare by
            // identity because the page view is itself the key object.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    
}
