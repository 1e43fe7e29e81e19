/*
 * Shows one promotion handed over by the list, then chains two requests on its id. A click request
 * goes first, and whether it succeeds or fails it starts a detail request. If the detail answer
 * carries a promotion, it replaces the list copy and goes through the same render method. The
 * spinner is shown before the first request and hidden only by the detail answer or its error.
 */
package com.drarorex.fortune;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Information;
import com.drarorex.fortune.requests.InformationClickRequest;
import com.drarorex.fortune.requests.InformationDetailRequest;
import com.drarorex.fortune.utils.FortuneUtils;
import com.umeng.analytics.MobclickAgent;

import roboguice.inject.InjectView;

/**
 * 资讯详情: shows the promotion from the list at once, counts this view on the server and then
 * shows the full promotion (with its content and the updated view count) loaded by id.
 */
public class InformationDetailActivity extends BaseFragmentActivity {

    @InjectView(R.id.btn_back)
    private ImageView mBack;
    @InjectView(R.id.loading)
    private ProgressBar spinner;
    @InjectView(R.id.info_title)
    private TextView titleView;
    @InjectView(R.id.info_date)
    private TextView dateView;
    @InjectView(R.id.info_clicks)
    private TextView clicksView;
    @InjectView(R.id.info_image)
    private NetworkImageView imageView;
    @InjectView(R.id.info_intro)
    private TextView introView;
    @InjectView(R.id.info_content)
    private TextView contentView;

    private Information information;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information_detail);

        // The caller must put an Information under this key; with no extras or another type stored
        // there, this line throws before anything is shown.
        information = (Information) getIntent().getExtras().get(
                "com.sportsexp.fortune.android.extra.INFORMATION.DEATIL");
        // Filled at once from the list's copy, so the screen has content while both requests are
        // in flight.
        render(information);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The view is counted once per opening; the detail is loaded after it so the count shown
        // includes this view.
        spinner.setVisibility(View.VISIBLE);
        new InformationClickRequest(String.valueOf(information.getId()), clickListener).execute();
        // Analytics event labelled with the title, sent once per opening.
        MobclickAgent.onEvent(this, "informationDetail", information.getTitle());
        addActivity(this);
    }

    private void render(Information info) {
        titleView.setText(info.getTitle());
        dateView.setText(info.getStartDate());
        // For example, 12 clicks read "12人浏览".
        clicksView.setText(info.getClicks() + "人浏览");
        // The server gives a relative image path, which is joined to the API image root; the
        // shared loader caches the bitmap.
        imageView.setImageUrl(FortuneApi.getImageRootUrl() + info.getImageUrl(),
                ImageCacheManager.getInstance().getImageLoader());
        introView.setText(info.getIntro());
        contentView.setText(info.getContent());
    }

    private void loadDetail() {
        // At this point the field still holds the list copy, whose id is the one the click was
        // counted for.
        new InformationDetailRequest(String.valueOf(information.getId()), detailListener).execute();
    }

    private RequestListener<InformationClickRequest> clickListener = new RequestListener<InformationClickRequest>() {
        @Override
        public void onResponse(InformationClickRequest request) {
            loadDetail();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // An uncounted view still shows the promotion.
            loadDetail();
        }
    };

    private RequestListener<InformationDetailRequest> detailListener = new RequestListener<InformationDetailRequest>() {
        @Override
        public void onResponse(InformationDetailRequest request) {
            spinner.setVisibility(View.GONE);
            // An answer without a promotion keeps the list copy on screen.
            if (request.infor != null) {
                information = request.infor;
                render(information);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            spinner.setVisibility(View.GONE);
            // On failure the list copy stays on screen and only the parsed error text is shown.
            Toast.makeText(InformationDetailActivity.this, FortuneUtils.parsingVolleyError(error),
                    Toast.LENGTH_SHORT).show();
        }
    };
}
