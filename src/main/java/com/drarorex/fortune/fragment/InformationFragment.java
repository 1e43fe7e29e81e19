/*
 * Shows a paged, pull-to-refresh list of information entries. onResume loads the first page when
 * the list has no adapter, pull-down reloads page 1 and pull-up asks for the next page. The
 * request listener reads page when the response arrives to decide whether to create the adapter,
 * append to the shared list or replace it. Each row's detail view opens SubjectActivity for
 * entries with a subject and InformationDetailActivity for the rest, using the entry most recently
 * bound to that row.
 */
package com.drarorex.fortune.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarorex.fortune.InformationDetailActivity;
import com.drarorex.fortune.MainActivity;
import com.drarorex.fortune.R;
import com.drarorex.fortune.SubjectActivity;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.models.Information;
import com.drarorex.fortune.requests.InformationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class InformationFragment extends SherlockFragment {
    public static final String TAG = "InformationFragment";
    private PullToRefreshListView pullList;
    private ProgressBar spinner;
    private ListView starList;
    private InfoAdapter adapter;
    /**
     * Starts empty and is replaced by the returned list on the first response, after which the
     * adapter and this field share one list.
     */
    private List<Information> infors = new ArrayList<Information>();
    /**
     * One-based page to request next: pull-down resets it to 1, pull-up adds one, and a failed
     * request for a later page takes it back.
     */
    private int page = 1;

    public static InformationFragment newInstance() {
        return new InformationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        pullList = (PullToRefreshListView) view.findViewById(R.id.listview);
        spinner = (ProgressBar) view.findViewById(R.id.loading);
        starList = pullList.getRefreshableView();
        pullList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                page = 1;
                attemptLoadCoupons();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                page++;
                attemptLoadCoupons();
            }
        });
        return view;
    }

    /**
     * Sends only the page, with no filters or sort.
     */
    private void attemptLoadCoupons() {
        spinner.setVisibility(View.VISIBLE);

        Properties properties = new Properties();
        properties.put("page", page);
        new InformationRequest(properties, inforRequestListener).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setSelectedTab(0);
        // Runs only while the list has no adapter, as on the first resume or with a freshly
        // created view, so returning to the fragment does not reload.
        if (starList.getAdapter() == null) {
            page = 1;
            spinner.setVisibility(View.VISIBLE);
            Properties properties = new Properties();
            properties.put("page", page);
            new InformationRequest(properties, inforRequestListener).execute();
        }
    }

    private RequestListener<InformationRequest> inforRequestListener = new RequestListener<InformationRequest>() {
        public void onResponse(InformationRequest request) {
            spinner.setVisibility(View.GONE);
            pullList.onRefreshComplete();

            // The first response creates the adapter over the returned list, as does the first one
            // for a new list view; later pages are added to that same list.
            if (adapter == null || starList.getAdapter() == null) {
                adapter = new InfoAdapter(getActivity(), request.infors);
                infors = request.infors;
                starList.setAdapter(adapter);
            } else {
                // On a later page the new entries are appended, e.g. 10 shown plus 10 returned
                // gives 20 rows; on page 1 the returned list replaces it.
                if (page > 1) {
                    infors.addAll(request.infors);
                    adapter.setInfors(infors);
                } else {
                    adapter.setInfors(request.infors);
                    infors = request.infors;
                }
                // setInfors only swaps the reference, so the list view is told to re-read the
                // data.
                adapter.notifyDataSetChanged();
            }

            // The toast needs an attached activity; an empty later page with earlier rows still
            // shown brings none.
            if ((infors == null || infors.size() == 0)
                    && getActivity() != null)
                Toast.makeText(getActivity(), "暂无数据！", Toast.LENGTH_SHORT).show();
        }

        public void onErrorResponse(VolleyError error) {
            spinner.setVisibility(View.GONE);
            pullList.onRefreshComplete();
            // A failed page is asked for again by the next pull-up.
            if (page > 1) {
                page--;
            }
        }
    };

    /**
     * Shows whatever list it currently references; setInfors swaps that reference without
     * notifying, so callers follow it with notifyDataSetChanged.
     */
    private class InfoAdapter extends BaseAdapter {
        private List<Information> infors;
        private Context context;

        public void setInfors(List<Information> infors) {
            this.infors = infors;
        }

        public InfoAdapter(Context context, List<Information> infors) {
            this.context = context;
            this.infors = infors;
        }

        @Override
        public int getCount() {
            return infors.size();
        }

        @Override
        public Object getItem(int position) {
            return infors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the row's position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag tag;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.list_item_information, null);

                tag = new ViewTag();
                tag.title = (TextView) convertView.findViewById(R.id.info_title);
                tag.image = (NetworkImageView) convertView.findViewById(R.id.info_image);
                tag.startDate = (TextView) convertView.findViewById(R.id.info_date);
                tag.intro = (TextView) convertView.findViewById(R.id.info_intro);
                tag.detail = convertView.findViewById(R.id.info_detail);
                tag.clicks = (TextView) convertView.findViewById(R.id.info_clicks);
                tag.clicksView = convertView.findViewById(R.id.info_clicks_view);
                tag.subject = convertView.findViewById(R.id.info_subject);
                // The click listener is attached once per inflated row and reads tag.info only
                // when clicked, so a recycled row opens whichever entry it shows now.
                tag.setOnClickListener();

                convertView.setTag(tag);
            } else {
                tag = (ViewTag) convertView.getTag();
            }

            Information info = infors.get(position);
            tag.title.setText(info.getTitle());
            tag.startDate.setText(info.getStartDate());
            tag.intro.setText(info.getIntro());
            // Entries with a subject show the subject view and hide the click count; the others
            // hide the subject view and show the count as text.
            if(info.getSubject() != null) {
                tag.subject.setVisibility(View.VISIBLE);
                tag.clicksView.setVisibility(View.GONE);
            } else {
                tag.subject.setVisibility(View.GONE);
                tag.clicksView.setVisibility(View.VISIBLE);
                tag.clicks.setText(info.getClicks().toString());
            }

            // The NetworkImageView loads the image through the ImageLoader held by
            // ImageCacheManager, from the API image root plus the entry's relative path.
            ImageLoader imageLoader = ImageCacheManager.getInstance().getImageLoader();
            tag.image.setImageUrl(FortuneApi.getImageRootUrl() + info.getImageUrl(), imageLoader);

            // Set on every bind, since the row's click listener reads it.
            tag.info = info;

            return convertView;
        }

        private class ViewTag {
            NetworkImageView image;

            Information info;

            TextView title;

            TextView startDate;

            TextView intro;

            View detail;

            View clicksView;

            View subject;

            TextView clicks;

            public void setOnClickListener() {
                // A layout without the detail view gets no click handling.
                if(detail != null){
                    detail.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A subject entry sends only its subject to SubjectActivity; otherwise
                            // the whole entry goes to the detail activity, which is brought
                            // forward with the activities above it cleared if it is already in the
                            // task.
                            if(info.getSubject() != null){
                                Intent intent = new Intent(getActivity(), SubjectActivity.class);
                                intent.putExtra("com.sportsexp.fortune.android.extra.INFORMATION.SUBJECT", info.getSubject());
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(getActivity(), InformationDetailActivity.class);
                                intent.putExtra("com.sportsexp.fortune.android.extra.INFORMATION.DEATIL", info);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }
    }
}
