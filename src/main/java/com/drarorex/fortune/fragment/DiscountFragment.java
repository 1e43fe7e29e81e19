/*
 * Shows a paged, pull-to-refresh list of discounts that the user filters by category, area and
 * sort order through three spinners. On resume it fills any spinner still lacking an adapter, two
 * from server requests and the sort list from resources, and starts a first request if the list
 * has no adapter yet. Spinner selections and pulls update the shared filter fields and page, then
 * call attemptLoadSales, which turns them into a DiscountRequest. The request listener reads page
 * when the response arrives to decide whether to create the adapter, append a page or replace the
 * list. Tapping a row opens the detail activity with that discount.
 */
package com.drarorex.fortune.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.widget.IcsAdapterView;
import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.drarorex.fortune.DiscountDetailActivity;
import com.drarorex.fortune.MainActivity;
import com.drarorex.fortune.R;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Category;
import com.drarorex.fortune.models.Circle;
import com.drarorex.fortune.models.Discount;
import com.drarorex.fortune.requests.CategoryCircleRequest;
import com.drarorex.fortune.requests.CategoryRequest;
import com.drarorex.fortune.requests.DiscountRequest;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.ImageUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Properties;

public class DiscountFragment extends SherlockFragment {
    public static final String TAG = "DiscountFragment";
    /**
     * 0 stands for all categories and keeps category_id out of the query; set by the category
     * spinner.
     */
    private int categoryId;
    /**
     * Null keeps district_id out of the query; otherwise the id of the circle picked in the area
     * spinner.
     */
    private Long districtId;
    /**
     * One of "time", "distance" or "click", set from the sort spinner's position; sent with every
     * request.
     */
    private String sort = "time";
    /**
     * One-based page to request next: filters and pull-down reset it to 1, pull-up adds one, and a
     * failed request for a later page takes it back.
     */
    private int page = 1;
    private IcsSpinner categorySpinner;
    private IcsSpinner areaSpinner;
    private IcsSpinner sortSpinner;
    /**
     * Shown when a request starts and hidden by both outcomes of the discount listener.
     */
    private ProgressBar spinner;
    /**
     * Fetched in onResume; rows are bound only after a response to a request that onResume or a
     * later user action starts, so it is set by then.
     */
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private PullToRefreshListView mStarPullListView;
    private ListView saleList;
    private SaleListAdapter saleAdapter;

    /**
     * The list the rows show once the first response arrives; item clicks index into it, and later
     * pages are appended to it.
     */
    private List<Discount> discounts;

    public static DiscountFragment newInstance() {
        return new DiscountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discount, container, false);
        categorySpinner = (IcsSpinner) view.findViewById(R.id.category_spinner);
        areaSpinner = (IcsSpinner) view.findViewById(R.id.area_spinner);
        sortSpinner = (IcsSpinner) view.findViewById(R.id.day_spinner);
        spinner = (ProgressBar) view.findViewById(R.id.loading);
        mStarPullListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        // The inner ListView; its header row shifts item positions by one, which the click handler
        // corrects.
        saleList = mStarPullListView.getRefreshableView();
        mStarPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down starts over at page 1, so the listener replaces the list instead of
                // appending.
                page = 1;
                attemptLoadSales();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up asks for the next page, which the listener appends to discounts.
                page++;
                attemptLoadSales();
            }
        });

        // Listeners go on now, while the spinners have no adapters; initSpinner and the request
        // listeners attach those later.
        initSelectSpinner();

        saleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), DiscountDetailActivity.class);
                // position is offset by the pull-to-refresh header
                intent.putExtra("com.sportsexp.fortune.android.extra.DISCOUNT", discounts.get(position-1));
                // If the detail activity is already in the task, the activities above it are
                // cleared and it receives this intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Each image view is cleared before loading, images are cached on disc, stretched exactly
        // to the view, decoded as RGB_565 (two bytes per pixel, no alpha) and faded in over 300
        // ms.
        options = new DisplayImageOptions.Builder().resetViewBeforeLoading().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();

        return view;
    }

    /**
     * Every selection listener changes one filter, goes back to page 1 and reloads, so a new
     * filter never mixes with rows of the old one.
     */
    private void initSelectSpinner(){
        areaSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view,
                    int position, long id) {
                // Position 0 is the "全城" circle that categoryCircleRequestListener inserts with
                // only a name set, so districtId takes whatever id that circle holds.
                Circle circle = (Circle)areaSpinner.getAdapter().getItem(position);
                districtId = circle.getId();
                page = 1;
                attemptLoadSales();
                // Reports the chosen area name as an analytics event.
                MobclickAgent.onEvent(getActivity(), "lookupbyarea", circle.getName());
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent) {

            }
        });
        sortSpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view,
                    int position, long id) {
                // The mapping assumes the entries of select_sale_sort come in this order: 0 is
                // time, 1 is distance, and any other position is click.
                if(position == 0) {
                    sort = "time";
                } else if(position == 1) {
                    sort = "distance";
                } else{
                    sort = "click";
                }

                page = 1;
                attemptLoadSales();
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent) {

            }
        });
        categorySpinner.setOnItemSelectedListener(new IcsAdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(IcsAdapterView<?> parent, View view,
                    int position, long id) {

                String type;
                // Position 0 is the "全部" entry that categoryRequestListener inserts, so it clears
                // the category filter; its analytics label is "全部类型" and not the entry's name.
                if(position == 0) {
                    categoryId = 0;
                    type = "全部类型";
                } else {
                    Category category = (Category)categorySpinner.getAdapter().getItem(position);
                    categoryId = category.getId();
                    type = category.getName();
                }

                page = 1;
                attemptLoadSales();
                MobclickAgent.onEvent(getActivity(), "lookupbytype", type);
            }

            @Override
            public void onNothingSelected(IcsAdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {
        // The cast needs the host activity to be a MainActivity; this fragment marks tab 1 there.
        super.onResume();
        ((MainActivity)getActivity()).setSelectedTab(1);
        // Only spinners still without an adapter are fetched or built, so later resumes make no
        // new spinner requests.
        initSpinner();
        if(imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }

        // The first load runs only while the list has no adapter, which also holds for a freshly
        // created view; it sends only the sort, with no page or filters.
        if(saleList.getAdapter() == null) {
            page = 1;
            spinner.setVisibility(View.VISIBLE);
            Properties properties = new Properties();
            properties.put("sort", sort);
            new DiscountRequest(properties, discountRequestListener).execute();
        }
    }


    /**
     * On success the view gets the bitmap that ImageUtil.toRoundBitmap makes from the loaded one;
     * on failure nothing is set, so the view stays as the options left it before loading.
     */
    public SimpleImageLoadingListener simpleImageLoadingListener = new SimpleImageLoadingListener() {

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        };

        @Override
        public void onLoadingComplete(String imageUri, View view,
                Bitmap loadedImage) {
            ((ImageView)view).setImageBitmap(ImageUtil.toRoundBitmap(loadedImage));
        }

    };

    /**
     * Builds the query from the current filters; categoryId 0, a null districtId and an empty sort
     * are left out of the request, and the distance sort carries the user's position.
     */
    private void attemptLoadSales() {
        spinner.setVisibility(View.VISIBLE);

        Properties properties = new Properties();
        if(categoryId != 0) {
            properties.put("category_id", categoryId);
        }
        if(districtId != null) {
            properties.put("district_id", districtId);
        }
        if(!TextUtils.isEmpty(sort)) {
            properties.put("sort", sort);
        }
        // The distance is measured from the user's last position; 0 means none is known.
        if("distance".equals(sort)) {
            properties.put("lat", UserService.getInstance(getActivity()).getCurrentLat());
            properties.put("lng", UserService.getInstance(getActivity()).getCurrentLng());
        }

        // Unlike the first load in onResume, every request built here carries the page.
        properties.put("page", page);
        new DiscountRequest(properties, discountRequestListener).execute();
    }

    /**
     * Category and area entries come from asynchronous requests and are set in their listeners;
     * the sort entries come from resources and are set at once.
     */
    private void initSpinner() {
        if(categorySpinner.getAdapter() == null) {
            new CategoryRequest(categoryRequestListener).execute();
        }

        if(areaSpinner.getAdapter() == null) {
            new CategoryCircleRequest(categoryCircleRequestListener).execute();
        }

        if(sortSpinner.getAdapter() == null) {
            String[] sortList;
            sortList = getResources().getStringArray(R.array.select_sale_sort);
            ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.spinner_selected_item_view,
                    sortList);
            // The closed spinner uses spinner_selected_item_view and the open list uses
            // spinner_drop_down_view.
            sortAdapter.setDropDownViewResource(R.layout.spinner_drop_down_view);
            sortSpinner.setAdapter(sortAdapter);
        }
    }

    private RequestListener<DiscountRequest> discountRequestListener = new RequestListener<DiscountRequest>() {
        public void onResponse(DiscountRequest request) {
            // Both the progress bar and the pull-to-refresh animation are ended before the rows
            // are handled.
            spinner.setVisibility(View.GONE);
            mStarPullListView.onRefreshComplete();

            // The first response, and the first one for a new list view, creates the adapter and
            // shares its list with discounts, so later appends to discounts also reach the adapter.
            if(saleAdapter == null || saleList.getAdapter() == null) {
                saleAdapter = new SaleListAdapter(request.items, getActivity());
                saleList.setAdapter(saleAdapter);
                discounts = request.items;
            } else {
                // On a later page the new items are appended to the shared list, e.g. 10 shown
                // plus 10 returned gives 20 rows; on page 1 the returned list replaces it.
                if(page > 1) {
                    discounts.addAll(request.items);
                    saleAdapter.setSales(discounts);
                } else {
                    saleAdapter.setSales(request.items);
                    discounts = request.items;
                }
                // setSales only swaps the list reference, so the list view is told to re-read the
                // data.
                saleAdapter.notifyDataSetChanged();
            }
            // The check covers the whole list, so an empty later page with earlier rows still
            // shown brings no toast.
            if(discounts == null || discounts.size()==0)
                Toast.makeText(getActivity(), "暂无数据！", Toast.LENGTH_SHORT).show();
        }

        public void onErrorResponse(VolleyError error) {
            spinner.setVisibility(View.GONE);
            mStarPullListView.onRefreshComplete();
            // A failed page is asked for again by the next pull-up.
            if(page > 1) {
                page--;
            }
        }
    };

    /**
     * Inserts a "全部" entry with only a name at index 0, which the category listener treats as "all
     * categories", then attaches the list to the spinner.
     */
    private RequestListener<CategoryRequest> categoryRequestListener = new RequestListener<CategoryRequest>() {
        public void onResponse(CategoryRequest request) {
            Category category = new Category();
            category.setName("全部");
            request.items.add(0, category);
            // A detached fragment has no activity; the spinner is then left without an adapter, so
            // the next onResume asks for the categories again.
            if(request.items != null && request.items.size() > 0 && getActivity() != null) {
                ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<Category>(getActivity(),
                       R.layout.spinner_selected_item_view, request.items);
                categoryAdapter.setDropDownViewResource(R.layout.spinner_drop_down_view);
                categorySpinner.setAdapter(categoryAdapter);
            }
        }

        // On failure the spinner keeps no adapter, and the next onResume asks for the categories
        // again.
        public void onErrorResponse(VolleyError error) {
        }
    };

    /**
     * Inserts a "全城" entry with only a name at index 0 ahead of the returned circles, then
     * attaches the list to the area spinner.
     */
    private RequestListener<CategoryCircleRequest> categoryCircleRequestListener = new RequestListener<CategoryCircleRequest>() {
        public void onResponse(CategoryCircleRequest request) {
            Circle circle = new Circle();
            circle.setName("全城");
            request.items.add(0, circle);
            if(request.items != null && request.items.size() > 0 && getActivity() != null) {
                ArrayAdapter<Circle> circleAdapter = new ArrayAdapter<Circle>(getActivity(),
                       R.layout.spinner_selected_item_view, request.items);
                circleAdapter.setDropDownViewResource(R.layout.spinner_drop_down_view);
                areaSpinner.setAdapter(circleAdapter);
            }
        }

        // On failure the area spinner keeps no adapter, and the next onResume asks for the circles
        // again.
        public void onErrorResponse(VolleyError error) {

        }
    };

    /**
     * Shows whatever list it currently references; setSales swaps that reference without
     * notifying, so callers follow it with notifyDataSetChanged.
     */
    private class SaleListAdapter extends BaseAdapter {
        private List<Discount> discounts;
        private Context context;

        public void setSales(List<Discount> discounts) {
            this.discounts = discounts;
        }

        public SaleListAdapter(List<Discount> mDiscounts, Context mContext) {
            discounts = mDiscounts;
            context = mContext;
        }

        @Override
        public int getCount() {
            return discounts.size();
        }

        @Override
        public Object getItem(int position) {
            return discounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the row's position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag tag;

            // A new row is inflated once and its child views are cached in a ViewTag on the row;
            // recycled rows reuse that tag instead of searching again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_discount, null);

                tag = new ViewTag();
                tag.avatarView = (ImageView) convertView.findViewById(R.id.discount_image);
                tag.merchant = (TextView) convertView.findViewById(R.id.discount_merchant);
                tag.date = (TextView) convertView.findViewById(R.id.discount_date);
                tag.title = (TextView) convertView.findViewById(R.id.discount_title);
                tag.click = (TextView) convertView.findViewById(R.id.discount_clicks);
                tag.item = convertView.findViewById(R.id.discount_item);

                convertView.setTag(tag);
            } else {
                tag = (ViewTag) convertView.getTag();
            }

            Discount model = discounts.get(position);
            tag.merchant.setText(model.getMerchant().getName());
            tag.title.setText(model.getTitle());

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            // Keeps the first 19 characters, which match the pattern exactly, dropping any
            // trailing fraction or zone; the result is parsed in the device's default time zone.
            String substring = model.getCreated_at().substring(0, 19);
            try {
                Date date = df.parse(substring);
                // elapsed time in seconds
                long diff = (new Date().getTime() - date.getTime()) / 1000;
                // E.g. diff = 5400 gives day 0, hour 1 and min 30, shown as "1小时前"; diff = 90000
                // gives day 1, so the first 10 characters of the timestamp, the date part, are
                // shown.
                long day = diff / (24 * 60 * 60);
                long hour = (diff % (24 * 60 * 60)) / (60 * 60);
                long min = (diff % (60 * 60)) / (60);
                if (day >= 1) {
                    tag.date.setText(model.getCreated_at().substring(0, 10));
                } else if(hour>=1){
                    tag.date.setText(hour+"小时前");
                } else {
                    // Less than a minute is shown as one minute, never zero.
                    min = min==0 ? 1 : min;
                    tag.date.setText(min+"分钟前");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tag.click.setText(model.getClicks() + "人浏览");
            // The thumbnail URL is the API image root plus the item's relative path, loaded with
            // the fragment's options and rounding listener.
            imageLoader.displayImage(FortuneApi.getImageRootUrl() + model.getImage_thumb(), tag.avatarView,
                    options, simpleImageLoadingListener);


            // Backgrounds cycle through four drawables by position, e.g. position 5 gives 5 % 4 =
            // 1, so bg2.
            if (position % 4 == 0) {
                tag.item.setBackgroundResource(R.drawable.bg1);
            } else if (position % 4 == 1) {
                tag.item.setBackgroundResource(R.drawable.bg2);
            } else if (position % 4 == 2) {
                tag.item.setBackgroundResource(R.drawable.bg3);
            } else {
                tag.item.setBackgroundResource(R.drawable.bg4);
            }

            return convertView;
        }

        /**
         * Child views of one row, found once when it is inflated.
         */
        private class ViewTag {
            ImageView avatarView;
            TextView merchant;
            TextView title;
            TextView date;
            TextView click;
            View item;
        }
    }
}
