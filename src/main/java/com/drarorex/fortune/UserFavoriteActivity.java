/*
 * Shows favorite discounts in a pull-to-refresh list, fetching them page by page through
 * DiscountService and getting each reply as an event on FortuneBus.main. A pull-down reloads from
 * page 1 and a pull-up asks for the next page; moreHandle then replaces or extends the shared
 * favorites list. The header button toggles edit mode, which shows a cancel button on every row.
 * Pressing one queues that row in cancelFavorite and sends a cancel request, and
 * CanCelFavoriteHandle pairs each reply with the oldest queued row.
 */
package com.drarorex.fortune;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarorex.fortune.event.CancelFavoriteEvent;
import com.drarorex.fortune.event.DiscountFavoriteEvent;
import com.drarorex.fortune.event.FortuneBus;
import com.drarorex.fortune.models.DiscountFavorite;
import com.drarorex.fortune.service.DiscountService;
import com.squareup.otto.Subscribe;

import java.util.LinkedList;
import java.util.List;

import roboguice.inject.InjectView;

public class UserFavoriteActivity extends BaseFragmentActivity {

    @InjectView(R.id.discount_favorite_modify)
    private TextView modify;

    @InjectView(R.id.btn_back)
    private View back;

    private DiscountService service;

    @InjectView(R.id.loading)
    private View loading;

    /**
     * Page number sent with the next request, starting at 1. Pull-down sets it to 1, pull-up adds
     * one and a failed reply subtracts one; moreHandle reads it to choose between replacing and
     * appending.
     */
    private int page = 1;

    /**
     * Edit-mode flag; moreHandle passes it into a newly built adapter and modify() copies every
     * change into the existing one.
     */
    private boolean mIsModify = false;

    @InjectView(R.id.listview)
    private PullToRefreshListView mPullListView;

    private ListView list;
    private DiscountFavoriteAdapter adapter;
    /**
     * The same list object the adapter reads, so in-place addAll and remove show up after
     * notifyDataSetChanged; it stays null until the first successful page reply.
     */
    private List<DiscountFavorite> favorites;
    /**
     * Remembers the rows whose cancel requests are in flight, in the order sent, so each reply
     * event takes the oldest and a success removes that exact entry.
     */
    private LinkedList<DiscountFavorite> cancelFavorite = new LinkedList<DiscountFavorite>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);

        service = DiscountService.getInstance(this);
        FortuneBus.main.register(this);

        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        list = mPullListView.getRefreshableView();

        mPullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Restarting at 1 makes moreHandle replace the list instead of appending to it.
                page = 1;
                attemptLoadMore();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with pages 1 and 2 loaded, page becomes 3 and that reply is
                // appended to the end.
                page++;
                attemptLoadMore();
            }
        });

        modify.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                modify();
            }
        });
    }

    /**
     * Toggles edit mode and redraws every row so the per-row cancel button shows or hides; the
     * adapter is only created by the first successful load, so before one has arrived this does
     * nothing.
     */
    private void modify() {
        if (adapter == null)
            return;
        if (!mIsModify) {
            mIsModify = true;
            modify.setText("完成");
        } else if (mIsModify) {
            mIsModify = false;
            modify.setText("编辑");
        }
        adapter.setModify(mIsModify);
        adapter.setFavorites(favorites);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the spinner and asks for the current page; the answer arrives later as a
     * DiscountFavoriteEvent in moreHandle, which hides the spinner again.
     */
    private void attemptLoadMore() {
        loading.setVisibility(View.VISIBLE);
        service.getFavoriteList(page);
    }

    /**
     * Handles a page reply: the first success builds the adapter, page 1 replaces the list, later
     * pages append to it. Failure shows the message and moves page back, so the next pull-up asks
     * for the failed page again.
     */
    @Subscribe
    public void moreHandle(DiscountFavoriteEvent event) {
        loading.setVisibility(View.GONE);
        mPullListView.onRefreshComplete();
        if (event.isSuccess()) {
            if (adapter == null) {
                favorites = event.getRequest().items;
                adapter = new DiscountFavoriteAdapter(this, favorites, mIsModify);
                list.setAdapter(adapter);
            } else {
                if (page > 1) {
                    // Extends the list in place: with 10 rows from page 1 and 10 more in a page-2
                    // reply, 20 rows follow.
                    favorites.addAll(event.getRequest().items);
                    adapter.setFavorites(favorites);
                } else {
                    favorites = event.getRequest().items;
                    adapter.setFavorites(favorites);
                }
                adapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
            loading.setVisibility(View.GONE);
            // Traced: a pull-up that moved page from 2 to 3 and failed leaves it at 2; a failed
            // pull-down leaves it at 0, so the next pull-up asks for page 1.
            page--;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // ListView returns null here until setAdapter runs, so page 1 loads on the first show and
        // on each resume until a page reply has succeeded; after that, coming back keeps the list
        // as it is.
        if (null == list.getAdapter()) {
            page = 1;
            attemptLoadMore();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    protected void onDestroy() {
        FortuneBus.main.unregister(this);
        super.onDestroy();
    }

    /**
     * Each cancel reply, success or not, takes the oldest queued row, so rows line up with
     * requests only while replies arrive in the order the requests were sent. On success
     * List.remove drops that row by equals and the shared list is redrawn.
     */
    @Subscribe
    public void CanCelFavoriteHandle(CancelFavoriteEvent event) {
        loading.setVisibility(View.GONE);
        DiscountFavorite cancelled = cancelFavorite.poll();
        if (event.isSuccess()) {
            favorites.remove(cancelled);
            adapter.notifyDataSetChanged();
        } else
            Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * A non-static inner adapter, so its row listeners can use the activity's loading view,
     * service, cancelFavorite and startActivity.
     */
    public class DiscountFavoriteAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<DiscountFavorite> favorites;
        private boolean isModify;

        public DiscountFavoriteAdapter(Context context, List<DiscountFavorite> favorites, boolean isModify) {
            this.mInflater = LayoutInflater.from(context);
            this.favorites = favorites;
            this.isModify = isModify;
        }

        public boolean isModify() {
            return isModify;
        }

        public void setModify(boolean isModify) {
            this.isModify = isModify;
        }

        public List<DiscountFavorite> getFavorites() {
            return favorites;
        }

        public void setFavorites(List<DiscountFavorite> favorites) {
            this.favorites = favorites;

        }

        @Override
        public int getCount() {
            return this.favorites.size();
        }

        @Override
        public Object getItem(int position) {
            return this.favorites.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewTag tag;
            // A new row is inflated once and its child views are cached in a ViewTag stored as the
            // view's tag; recycled rows reuse that tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.list_item_discount_more, null);

                tag = new ViewTag();
                tag.intro = (TextView) convertView.findViewById(R.id.discount_intro);
                tag.title = (TextView) convertView.findViewById(R.id.discount_title);
                tag.modify = convertView.findViewById(R.id.modify);
                tag.detail = convertView.findViewById(R.id.discount_detail_view);

                convertView.setTag(tag);
            } else {
                tag = (ViewTag) convertView.getTag();
            }

            // Set on every bind, so a recycled row follows the current mode rather than the one it
            // was drawn in.
            if (isModify)
                tag.modify.setVisibility(View.VISIBLE);
            else
                tag.modify.setVisibility(View.GONE);

            DiscountFavorite modle = favorites.get(position);
            tag.intro.setText(modle.getDiscount().getIntro());
            tag.title.setText(modle.getDiscount().getTitle());
            // Rebinding the item and its listeners each time makes clicks on a recycled row act on
            // the item now shown in it.
            tag.favorite = modle;
            tag.setOnClickListener();

            return convertView;
        }

        public class ViewTag {
            DiscountFavorite favorite;
            View modify;
            View detail;
            TextView intro;
            TextView title;

            /**
             * Both listeners read the favorite field when clicked, not when attached; a view
             * missing from the layout is skipped.
             */
            public void setOnClickListener() {
                if (detail != null)
                    detail.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(UserFavoriteActivity.this, DiscountDetailActivity.class);
                            intent.putExtra("com.sportsexp.fortune.android.extra.DISCOUNT", favorite.getDiscount());
                            startActivity(intent);
                        }
                    });
                if (modify != null)
                    modify.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loading.setVisibility(View.VISIBLE);
                            // Queued before the request is sent, so the reply's poll in
                            // CanCelFavoriteHandle finds this row.
                            cancelFavorite.add(favorite);
                            service.cancelFavorite(favorite.getDiscount().getId());
                        }
                    });
            }
        }
    }
}
