/*
 * Shows one discount passed in through the launching intent, and lets the user favorite it,
 * comment on it, share it, call or route to its shops, and open related screens. onCreate reads
 * the Discount, registers on the event bus, records a click and prepares sharing. onResume asks
 * DiscountService for the detail, which comes back as a DiscountDetailEvent and fills the shop,
 * comment and more-discount lists. Favorite and cancel results also arrive through the bus, while
 * a new comment goes through a request listener that edits the in-memory comment list. The
 * isRefresh flag lets a return from the picture viewer, dialer or route screen skip one reload.
 */
package com.drarorex.fortune;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.cloudsdk.BaiduException;
import com.baidu.cloudsdk.IBaiduListener;
import com.baidu.cloudsdk.social.core.MediaType;
import com.baidu.cloudsdk.social.oauth.SocialConfig;
import com.baidu.cloudsdk.social.share.ShareContent;
import com.baidu.cloudsdk.social.share.SocialShare;
import com.baidu.cloudsdk.social.share.SocialShareConfig;
import com.drarorex.fortune.adapter.DiscountCommentAdapter;
import com.drarorex.fortune.adapter.DiscountMoreAdapter;
import com.drarorex.fortune.cache.ImageCacheManager;
import com.drarorex.fortune.core.FortuneApi;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.event.CancelFavoriteEvent;
import com.drarorex.fortune.event.DiscountDetailEvent;
import com.drarorex.fortune.event.FortuneBus;
import com.drarorex.fortune.event.NewFavoriteEvent;
import com.drarorex.fortune.models.Discount;
import com.drarorex.fortune.models.DiscountComment;
import com.drarorex.fortune.models.DiscountDetail;
import com.drarorex.fortune.models.Shop;
import com.drarorex.fortune.requests.NewCommentRequest;
import com.drarorex.fortune.service.DiscountService;
import com.drarorex.fortune.service.UserService;
import com.drarorex.fortune.utils.FortuneUtils;
import com.drarorex.fortune.utils.MyListView;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * All buttons share this activity as click listener and are told apart by view id in onClick.
 */
public class DiscountDetailActivity extends BaseFragmentActivity implements View.OnClickListener{

	@InjectView(R.id.btn_back) private View back;
	@InjectView(R.id.discount_comment_all) private View commentAll;
	@InjectView(R.id.find_all) private View shopAll;
	@InjectView(R.id.discount_more_all) private View moreAll;
	@InjectView(R.id.discount_image) private NetworkImageView discountImage;
	@InjectView(R.id.discount_merchant) private TextView merchant;
	@InjectView(R.id.discount_intro) private TextView intro;
	@InjectView(R.id.discount_content) private TextView content;
	@InjectView(R.id.discount_date) private TextView date;
	@InjectView(R.id.discount_comment_amout) private TextView commentAmount;
	@InjectView(R.id.discount_more_amount) private TextView moreAmount;
	@InjectView(R.id.discount_pictuers) private View isPictuers;
	@InjectView(R.id.discount_shop_list) private MyListView shopList;
	@InjectView(R.id.discount_comment_list) private MyListView commentList;
	@InjectView(R.id.discount_more_list) private MyListView moreList;
	@InjectView(R.id.discount_comment) private EditText commentContent;
	@InjectView(R.id.discount_favorite) private ImageView favoriteView;
	@InjectView(R.id.btn_ok) private View newContent;
	@InjectView(R.id.share) private View sharView;
	@InjectView(R.id.loading) private View loadView;

	/**
	 * Tag for the share listener's log lines.
	 */
	public static final String TAG = "DiscountDetailActivity.TAG";
	/**
	 * Every share outcome from the social share dialog is reported to this listener.
	 */
	private IBaiduListener mDefaultListener = new DefaultListener();
	private String clientID;
	private SocialShare share;
	
	/**
	 * Request code used when commenting needs a login first.
	 */
	public static final int COMMENT = 1;
	public static long lastClickedAt = System.currentTimeMillis();
	/**
	 * Request code used when favoriting needs a login first.
	 */
	public static final int FAVORITE = 1;
	private String mContent;
	private Discount discount;
	private DiscountDetail discountDetail;
	private DiscountService discountService;
	private UserService userService;
	/**
	 * Kept as a LinkedList so a new comment can go to the front and the oldest can be dropped from
	 * the back.
	 */
	private LinkedList<DiscountComment> comments;
	/**
	 * When the discount has several shops, this holds only the first one, shown with the nearest
	 * badge.
	 */
	private List<Shop> nearestShops = new ArrayList<Shop>();
	private List<Shop> shops;
	/**
	 * The more-discounts list; the item click handler indexes it by list position.
	 */
	private List<Discount> mores;
    private ShareContent mPageContent;
    private Bitmap mShareImageBitmap;
    /**
     * True means the next onResume reloads the detail; screens opened from here set it false so
     * coming back skips one reload, and onResume sets it back to true.
     */
    private boolean isRefresh=true;
    int i=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_detail);

		// Registering before onResume runs makes sure the DiscountDetailEvent from getDetail is
		// delivered here.
		FortuneBus.main.register(this);
		
		// The launching intent must carry the Discount under this key; with no extras this line
		// throws.
		discount = (Discount) this.getIntent().getExtras().get("com.sportsexp.fortune.android.extra.DISCOUNT");
		discountService = DiscountService.getInstance(this);
		userService = UserService.getInstance(this);
		// Reports a view click for this discount each time the activity is created.
		discountService.click(discount.getId());
		back.setOnClickListener(this);
		sharView.setOnClickListener(this);
		newContent.setOnClickListener(this);
		this.favoriteView.setOnClickListener(this);
		// init reads the discount, so it must come after the extra is read.
		init();
		MobclickAgent.onEvent(this, "viewdiscount", discount.getTitle());
		this.addActivity(this);
	}
	
	/**
	 * Fills the fixed texts from the Discount and builds the share content, with location, for
	 * four share targets.
	 */
	private void init(){
		this.merchant.setText(discount.getTitle());
		this.intro.setText(discount.getIntro());
		this.content.setText(discount.getContent());
		// Shows the validity period as "特惠有效期：" followed by the start date, "至" ("to"), and the
		// end date.
		this.date.setText("特惠有效期："+discount.getStart_date()+"至"+discount.getEnd_date());
		mPageContent = new ShareContent(getResources().getString(R.string.share_title),
        		discount.getTitle()+getResources().getString(R.string.information_share),
        		getResources().getString(R.string.share_url));
		clientID = SocialConfig.getInstance(this).getClientId(MediaType.BAIDU);
		share = SocialShare.getInstance(this, clientID);
		mPageContent.setNeedLoacation(true);
		// getLocation can return null when no last fix is known, so the shared content may carry
		// no location.
		mPageContent.setLocation(getLocation());
		final SocialShareConfig config = SocialShareConfig.getInstance(this);
		List<MediaType> types = new ArrayList<MediaType>();
		types.add(MediaType.SINAWEIBO);
		types.add(MediaType.QQWEIBO);
		types.add(MediaType.WEIXIN);
		types.add(MediaType.WEIXIN_TIMELINE);
		// Only these four platforms are offered in the share dialog.
		config.setSupportedMediaTypes(types);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads when no detail has arrived yet or a refresh is wanted; the spinner stays until
		// DetailHandle hides it.
		if( discountDetail == null || this.isRefresh){
			loadView.setVisibility(View.VISIBLE);
			// The result comes back on the bus as a DiscountDetailEvent, not as a return value.
			discountService.getDetail(discount.getId(), this.userService.getCurrentLat(), this.userService.getCurrentLng(),"2");
		}
		// Resetting here means a false flag skips exactly one reload.
		if(!isRefresh){
			this.isRefresh = true;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops bus events from reaching the destroyed activity.
		FortuneBus.main.unregister(this);
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.btn_back: 
				this.onBackPressed() ; 
				break;
			case R.id.btn_ok:
				commentContent();
				break;
			case R.id.find_all:
				// The full shop list goes through the service for DiscountShopActivity to read,
				// since the intent carries no extras.
				DiscountDetailActivity.this.discountService.setShops(shops);
				Intent shop = new Intent(this,DiscountShopActivity.class);
				startActivity(shop);
				break;
			case R.id.discount_image:
				// Returning from the picture viewer then skips the detail reload.
				this.isRefresh = false;
				this.discountService.setPicuters(discountDetail.getPictures());
				Intent viewPage = new Intent(this,ViewPagerActivity.class);
				startActivity(viewPage);
				break;
			case R.id.discount_comment_all:
				Intent comment = new Intent(this,DiscountCommentActivity.class);
				// The comments screen gets only the discount id and loads its own list.
				comment.putExtra("com.sportsexp.fortune.android.extra.DISCOUNT.DETAIL", discount.getId());
				startActivity(comment);
				break;
			case R.id.discount_more_all:
				Intent more = new Intent(this,DiscountMoreActivity.class);
				more.putExtra("com.sportsexp.fortune.android.extra.DISCOUNT", discount);
				startActivity(more);
				break;
			case R.id.discount_favorite:
				// With no user, the login screen opens instead, under the FAVORITE request code.
				if (this.userService.currentUser() == null) {
					Intent login = new Intent(this, LoginActivity.class);
					login.putExtra("com.sportsexp.fortune.android.extra.DISCOUNT_FAVORITE", true);
					startActivityForResult(login, DiscountDetailActivity.FAVORITE);
				}
				else if(discountDetail != null){
					// discountDetail is read here, so this branch needs the detail event to have
					// arrived first; a tap before loading finishes does nothing.
					if(!discountDetail.getIs_favorite())
						favorite();
					else{
						// Disabled until CanCelFavoriteHandle re-enables it, so repeated taps send
						// no duplicate cancel requests.
						favoriteView.setClickable(false);
						discountService.cancelFavorite(discount.getId());
					}
				}	
				break;
			case R.id.share:
				 // The screenshot is taken first so the shared image shows the page as it looks
				 // now.
				 screen();
				share.show(getWindow().getDecorView(), mPageContent,
                        SocialShare.UIWidgetStyle.DEFAULT,
                        mDefaultListener);
				break;
			default: break;
		}
	}
	
    // Captures the current screen as the image attached to the share content
    private void screen() {
        View view = getWindow().getDecorView();
        Display display = getWindowManager().getDefaultDisplay();
        // Lays the decor view out to the full display size so the drawing cache covers the whole
        // screen.
        view.layout(0, 0, display.getWidth(), display.getHeight());
        view.setDrawingCacheEnabled(true);
        mShareImageBitmap = Bitmap.createBitmap(view.getDrawingCache());
        // Only a non-null capture replaces the share image.
        if (mShareImageBitmap != null) {
            mPageContent.setImageData(mShareImageBitmap);
        }
    }
	
    /**
     * Asks for the best provider with fine accuracy and low power, allowing cost, and returns its
     * last known fix, which may be null.
     */
    private Location getLocation() {
		LocationManager locationManager;
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		// Passing false lets a disabled provider be chosen too.
		String provider = locationManager.getBestProvider(criteria, false);
		return locationManager.getLastKnownLocation(provider);
	} 
	
    @Subscribe
	public void DetailHandle(DiscountDetailEvent event){
    	this.loadView.setVisibility(View.GONE);
    	if(event.isSuccess()){
    		this.discountDetail = event.getRequest().item;
    		this.initDetail();
    	}
		else
			Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
    }
    
    @Subscribe
    public void FavoriteHandle(NewFavoriteEvent event){
    	favoriteView.setClickable(true);
		if(event.isSuccess()){
			Toast.makeText(this, "收藏成功!", 5).show();
			discountDetail.setIs_favorite(true);
			favoriteView.setImageResource(R.drawable.icon_favorited);
		}
		else
			Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
    }
    
    @Subscribe
	public void CanCelFavoriteHandle(CancelFavoriteEvent event){
    	favoriteView.setClickable(true);
		if(event.isSuccess()){
			Toast.makeText(this, "取消成功!", 5).show();
			discountDetail.setIs_favorite(false);
			favoriteView.setImageResource(R.drawable.icon_favorite);
		}
		else
			Toast.makeText(this, event.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * The three onComplete overloads all toast success, onCancel only logs, and onError toasts the
     * error message.
     */
    private class DefaultListener implements IBaiduListener {

		@Override
        public void onComplete(JSONObject response) {
            Log.d(TAG, "onComplete" + response.toString());
            Toast.makeText(DiscountDetailActivity.this, getString(R.string.share_ok), Toast.LENGTH_SHORT).show();
        }

		@Override
        public void onComplete(JSONArray response) {
            Log.d(TAG, "onComplete" + response.toString());
            Toast.makeText(DiscountDetailActivity.this, getString(R.string.share_ok), Toast.LENGTH_SHORT).show();
        }

		@Override
        public void onCancel() {
            Log.d(TAG, "onCancel");
        }

		@Override
        public void onError(BaiduException e) {
            Log.d(TAG, "onError" + e.toString());
            Toast.makeText(DiscountDetailActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

		@Override
		public void onComplete() {
			Log.d(TAG, "onComplete");
			Toast.makeText(DiscountDetailActivity.this, getString(R.string.share_ok), Toast.LENGTH_SHORT).show();
		}
    }
    
	
	/**
	 * The button stays disabled until FavoriteHandle receives the NewFavoriteEvent.
	 */
	private void favorite(){
		favoriteView.setClickable(false);
		discountService.newFavorite(discount.getId());
	}
	
	/**
	 * Hides the keyboard, then sends the user to log in, or checks that the text is not empty and
	 * sends it as a new comment.
	 */
	private void commentContent(){		
		InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);  
		imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
		if(userService.currentUser() == null){
			Intent login = new Intent(this, LoginActivity.class);
			login.putExtra("com.sportsexp.fortune.android.extra.DISCOUNT_FAVORITE", true);
			startActivityForResult(login, DiscountDetailActivity.COMMENT);
		}
		else{
			// Clears an error left from an earlier empty attempt.
			commentContent.setError(null);
			this.mContent = commentContent.getText().toString();
	        boolean cancel = false;
			 // Only a truly empty text is rejected; text of spaces only passes.
			 if (TextUtils.isEmpty(mContent)) {
		            commentContent.setError(getString(R.string.error_field_required));
		            cancel = true;
		        }
			 
			 if (cancel) {
		            commentContent.requestFocus();
		        } 
			 else {
				 loadView.setVisibility(View.VISIBLE);
				 // The request listener makes the box clickable again on success or failure.
				 commentContent.setClickable(false);
				 newComment(discount.getId(),mContent);
		     }
		}
	}
	
	/**
	 * Fills the count labels and favorite icon, then the shop, comment and more lists and the
	 * first picture.
	 */
	private void initDetail(){
		commentAmount.setText("用户评论（"+discountDetail.getComments_count()+"）");
		moreAmount.setText("本商户其它特惠（"+discountDetail.getMore_discounts_count()+"）");
		// Only the favorited icon is set here; the unfavorited one comes from the layout or from
		// CanCelFavoriteHandle.
		if( this.discountDetail.getIs_favorite() )
			favoriteView.setImageResource(R.drawable.icon_favorited);

		shops = discountDetail.getShops();
		comments = discountDetail.getComments();
		mores = discountDetail.getMore_discounts();

		// No shops hides the "all" link; one shop shows it without the badge; more than one shows
		// only the first with the badge and links to the full list. With 3 shops the list shows
		// shops[0] and find_all is visible.
		if( shops == null || shops.size() == 0 )
			this.shopAll.setVisibility(View.GONE);
		else{
			if( shops.size() == 1){
				shopAll.setVisibility(View.GONE);
				this.shopList.setAdapter(new DiscountShopAdapter(this,shops,false));
			}
			else{
				nearestShops = new ArrayList<Shop>();
				this.shopAll.setVisibility(View.VISIBLE);
				nearestShops.add(shops.get(0));
				this.shopList.setAdapter(new DiscountShopAdapter(this,nearestShops,true));
				shopAll.setOnClickListener(this);
			}
		}
		initComment();
		initMore();

		// The image is clickable only when at least one picture exists; the multi-picture marker
		// shows only with two or more.
		if(discountDetail.getPictures() != null && discountDetail.getPictures().size() > 0){
			this.discountImage.setOnClickListener(this);
			// The image URL is the API image root joined to the first picture's large image path.
			this.discountImage.setImageUrl(FortuneApi.getImageRootUrl()+discountDetail.getPictures().get(0).getImage_large(), ImageCacheManager.getInstance().getImageLoader());
			if( discountDetail.getPictures().size() > 1 )
				this.isPictuers.setVisibility(View.VISIBLE);
		}
	}
	
	private void initComment(){
		// At 2 comments or fewer the "all" link is hidden; at 3 or more it is shown and clickable.
		// Either way the adapter gets the current list.
		if( discountDetail.getComments_count() <= 2){
			this.commentAll.setVisibility(View.GONE);
			this.commentList.setAdapter(new DiscountCommentAdapter(this,comments));
		}
		else{
			this.commentAll .setVisibility(View.VISIBLE);
			this.commentList.setAdapter(new DiscountCommentAdapter(this,comments));	
			this.commentAll.setOnClickListener(this);
		}
	}
	
	private void initMore(){
		// Same rule as comments: 2 or fewer related discounts hide the "all" link, 3 or more show
		// it.
		if( discountDetail.getMore_discounts_count() <= 2){
			this.moreAll.setVisibility(View.GONE);
			this.moreList.setAdapter(new DiscountMoreAdapter(this,mores));
		}
		else{
			this.moreAll.setVisibility(View.VISIBLE);
			this.moreList.setAdapter(new DiscountMoreAdapter(this,mores));
			this.moreAll.setOnClickListener(this);
		}
		// Tapping a related discount opens a new instance of this activity for it; position
		// indexes mores, the same list the adapter shows.
		this.moreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(DiscountDetailActivity.this, DiscountDetailActivity.class);
				intent.putExtra("com.sportsexp.fortune.android.extra.DISCOUNT", mores.get(position));
				DiscountDetailActivity.this.startActivity(intent);
			}
		});
	}
		
	
    /**
     * One row per shop, with name, distance, address, a call button and a tap to route; isNearest
     * turns on the nearest badge.
     */
    private class DiscountShopAdapter extends BaseAdapter {
		
        /**
         * Holds the child views of a recycled row plus the shop currently bound to it.
         */
        private class ViewTag {        
            TextView nearestShopNameView;        
            TextView nearestAddressView;   
        	TextView nearestDistanceView; 
        	View nearestView;
        	ImageView callView;
        	View shopContainerView;
        	Shop nearest;
        	
        	/**
        	 * The listeners read the nearest field when clicked, so a recycled row acts on the
        	 * shop it was last bound to.
        	 */
        	public void setOnClickListener() {
    			
    			if( callView != null ) {
    			   callView.setOnClickListener(new View.OnClickListener() {
  					@Override
					public void onClick(View v) {
    					// Coming back from the dialer then skips the detail reload.
    					DiscountDetailActivity.this.isRefresh = false;
						// ACTION_DIAL only opens the dialer with the number filled in; the user
						// still places the call.
						Intent call = new Intent("android.intent.action.DIAL", Uri.parse("tel:"+nearest.getTel())); 
						DiscountDetailActivity.this.startActivity(call);
					}				
    			 });
    			}
    			if ( shopContainerView != null ) {
    				shopContainerView.setOnClickListener(new View.OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						// Coming back from the route screen then skips the detail reload.
    						DiscountDetailActivity.this.isRefresh = false;
    						// The route screen gets the shop's latitude and longitude as extras.
    						Intent intent = new Intent(DiscountDetailActivity.this, RoutePlanActivity.class);
    						intent.putExtra("com.sportsexp.fortune.android.extra.LAT", nearest.getLat());
    						intent.putExtra("com.sportsexp.fortune.android.extra.LNG", nearest.getLng());
    						startActivity(intent);    	
    					}
    				});				
    			}
    		}
    	}
		
        private LayoutInflater mInflater;
        private List<Shop> shops;
        private boolean isNearest;   
        
		public DiscountShopAdapter( Context context , List<Shop> nearestShops,boolean isNearest ){
			mInflater = LayoutInflater.from(context);
			this.shops = nearestShops;
			this.isNearest = isNearest;
		}

		@Override
		public int getCount() {
			return this.shops.size();
		}

		@Override
		public Object getItem(int position) {
			return this.shops.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewTag tag;
			// Child views are looked up once per new row and cached in the tag; recycled rows
			// reuse it.
			if( convertView == null ){
				convertView = mInflater.inflate(R.layout.list_item_discount_shop, null);
				tag = new ViewTag();
			
				tag.nearestShopNameView = (TextView)convertView.findViewById(R.id.shop_name);
				tag.nearestDistanceView = (TextView)convertView.findViewById(R.id.shop_distance);
				tag.nearestAddressView = (TextView)convertView.findViewById(R.id.shop_address);
				tag.shopContainerView = convertView.findViewById(R.id.shop_box);
				tag.nearestView = convertView.findViewById(R.id.discount_shop_nearest); 
				tag.callView = (ImageView)convertView.findViewById(R.id.btn_call);
				convertView.setTag(tag);
			}else{
				tag = (ViewTag)convertView.getTag();
			}
			
			Shop nearest = this.shops.get(position);	
			// The nearest badge is only turned on, and only for the adapter built from
			// nearestShops.
			if( this.isNearest )
				tag.nearestView.setVisibility(View.VISIBLE);
			tag.nearestShopNameView.setText(nearest.getName());
			// Distance is shown with a meters suffix, so a dist of 350 shows "350米".
			tag.nearestDistanceView.setText(nearest.getDist()+"米");
			tag.nearestAddressView.setText(nearest.getAddr());
			tag.nearest = nearest;
			// Listeners are re-attached on every bind so they see the newly bound shop.
			tag.setOnClickListener();
			
			return convertView;
		}
	}
    
	/**
	 * Sends the text as the "content" option; the outcome goes to newCommentListener, not the bus.
	 */
	public void newComment(String discountId,String content) {
		Properties options = new Properties();
		options.put("content", content);
		NewCommentRequest request = new NewCommentRequest(discountId,options,this.newCommentListener);
		request.execute();
	}
	
	/**
	 * Handles the new-comment reply and undoes the pending state set in commentContent.
	 */
	private RequestListener<NewCommentRequest> newCommentListener = new RequestListener<NewCommentRequest>() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// On failure the spinner is hidden, the box made clickable again, and the parsed error
			// is shown.
			loadView.setVisibility(View.GONE);
			commentContent.clearFocus();
			commentContent.setClickable(true);
			String info = FortuneUtils.parsingVolleyError(error);
			Toast.makeText(DiscountDetailActivity.this, info, Toast.LENGTH_SHORT).show();
			Log.d(getClass().getName(), "Create NewComment failed.");
		}

		@Override
		public void onResponse(NewCommentRequest response) {
			// On success the box is reset and cleared before the returned comment is merged.
			commentContent.clearFocus();
			commentContent.setClickable(true);
			loadView.setVisibility(View.GONE);
			commentContent.setText("");
			DiscountComment item = response.item;
			if (null != item) {
		   		// With comments already shown, the new one goes first and the list is cut to two.
		   		// From [b, a], adding c gives [c, b, a], then [c, b]; the count goes up by one,
		   		// e.g. 2 to 3, which makes initComment show the "all" link.
		   		if( null !=DiscountDetailActivity.this.comments && DiscountDetailActivity.this.comments.size()>0 ){
		   			DiscountDetailActivity.this.comments.addFirst(item);
		   			if(DiscountDetailActivity.this.comments.size()>2)
		   				DiscountDetailActivity.this.comments.removeLast();
		   			Integer amount = discountDetail.getComments_count()+1;
		   			commentAmount.setText("用户评论（"+amount+"）");
		   			discountDetail.setComments_count(amount);
		   			DiscountDetailActivity.this.initComment();
		   		}
		   		else if(discountDetail != null){
		   			// With no list yet, a fresh one is started so the first comment can show
		   			// without reloading the detail; before the detail has arrived nothing is
		   			// updated here.
		   			DiscountDetailActivity.this.comments = new LinkedList<DiscountComment>();
		   			// The count and label follow the same increment as the branch above.
		   			DiscountDetailActivity.this.comments.addFirst(item);
		   			Integer amount = discountDetail.getComments_count()+1;
		   			commentAmount.setText("用户评论（"+amount+"）");
		   			discountDetail.setComments_count(amount);
		   			DiscountDetailActivity.this.initComment();
		   		}
				// The thanks toast shows whenever a comment came back, even if the detail was not
				// loaded and nothing was updated.
				Toast.makeText(DiscountDetailActivity.this, "谢谢您的评论！", Toast.LENGTH_SHORT).show();
				Log.d(getClass().getName(), "Create NewComment success.");
			} 
		}
	};
}
