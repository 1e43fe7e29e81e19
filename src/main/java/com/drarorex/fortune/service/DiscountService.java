package com.drarorex.fortune.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.drarorex.fortune.core.RequestListener;
import com.drarorex.fortune.event.CancelFavoriteEvent;
import com.drarorex.fortune.event.DiscountCommentEvent;
import com.drarorex.fortune.event.DiscountDetailEvent;
import com.drarorex.fortune.event.DiscountEvent;
import com.drarorex.fortune.event.DiscountFavoriteEvent;
import com.drarorex.fortune.event.FortuneBus;
import com.drarorex.fortune.event.NewFavoriteEvent;
import com.drarorex.fortune.models.Discount;
import com.drarorex.fortune.models.DiscountComment;
import com.drarorex.fortune.models.DiscountFavorite;
import com.drarorex.fortune.models.Pictuer;
import com.drarorex.fortune.models.Shop;
import com.drarorex.fortune.requests.CancelFavoriteRequest;
import com.drarorex.fortune.requests.DiscountClickRequest;
import com.drarorex.fortune.requests.DiscountCommentRequest;
import com.drarorex.fortune.requests.DiscountDetailRequest;
import com.drarorex.fortune.requests.DiscountRequest;
import com.drarorex.fortune.requests.FavoriteRequest;
import com.drarorex.fortune.requests.NewFavoriteRequest;
import com.drarorex.fortune.utils.FortuneUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Runs the discount requests and posts each result on FortuneBus.main, where the discount
 * screens subscribe. It also hands the shop list and the pictures of the open discount to the
 * shop list, map and picture screens.
 */
public class DiscountService {

	private static final String TAG = DiscountService.class.getSimpleName();

	private static DiscountService instance;

	/**
	 * Stored as handed over, the same list object, so later changes by the caller show here until
	 * setShops replaces it.
	 */
	private List<Shop> shops;

	private List<Pictuer> picuters;

	private DiscountService() {
	}

	/**
	 * One per process; the context is not kept.
	 */
	public static synchronized DiscountService getInstance(Context context) {
		// Lazy creation under the class lock, so two threads cannot make two instances.
		if (instance == null) {
			instance = new DiscountService();
		}
		return instance;
	}

	/**
	 * Counts one view of the discount; nothing is posted.
	 */
	public void click(String discountId) {
		// Fire and forget: the outcome is only logged, no screen waits for it and a failed count
		// is not retried.
		new DiscountClickRequest(discountId, new RequestListener<DiscountClickRequest>() {
			@Override
			public void onResponse(DiscountClickRequest request) {
				Log.d(TAG, "Click counted.");
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.w(TAG, "Click not counted: " + FortuneUtils.parsingVolleyError(error));
			}
		}).execute();
	}

	/**
	 * Loads the detail of a discount: its shops ordered by distance from lat/lng (sent only when a
	 * position is known), and the first {@code limit} comments and other discounts of the
	 * merchant. Posts a DiscountDetailEvent.
	 */
	public void getDetail(String discountId, double lat, double lng, String limit) {
		Properties params = new Properties();
		// Both must be non-zero, since 0 is the "no position" value of UserService; without
		// lat/lng the server reports every dist as 0.
		if (lat != 0 && lng != 0) {
			params.put("lat", lat);
			params.put("lng", lng);
		}
		// Properties is a Hashtable and rejects null values, so a null limit is left out and the
		// server's default applies.
		if (limit != null) {
			params.put("limit", limit);
		}
		new DiscountDetailRequest(discountId, params, new RequestListener<DiscountDetailRequest>() {
			@Override
			public void onResponse(DiscountDetailRequest request) {
				// Event arguments are (success, request, error text); subscribers read the loaded
				// data from the request.
				FortuneBus.main.post(new DiscountDetailEvent(true, request, null));
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the request is null, so subscribers must check success before reading
				// it.
				FortuneBus.main.post(new DiscountDetailEvent(false, null,
						FortuneUtils.parsingVolleyError(error)));
			}
		}).execute();
	}

	/**
	 * Adds the discount to the signed-in user's favourites. Posts a NewFavoriteEvent.
	 */
	public void newFavorite(String discountId) {
		new NewFavoriteRequest(discountId, new RequestListener<NewFavoriteRequest>() {
			@Override
			public void onResponse(NewFavoriteRequest request) {
				FortuneBus.main.post(new NewFavoriteEvent(true, null));
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				FortuneBus.main.post(new NewFavoriteEvent(false,
						FortuneUtils.parsingVolleyError(error)));
			}
		}).execute();
	}

	/**
	 * Removes the discount from the signed-in user's favourites. Posts a CancelFavoriteEvent.
	 */
	public void cancelFavorite(String discountId) {
		new CancelFavoriteRequest(discountId, new RequestListener<CancelFavoriteRequest>() {
			@Override
			public void onResponse(CancelFavoriteRequest request) {
				FortuneBus.main.post(new CancelFavoriteEvent(true, null));
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				FortuneBus.main.post(new CancelFavoriteEvent(false,
						FortuneUtils.parsingVolleyError(error)));
			}
		}).execute();
	}

	/**
	 * Loads one page (from 1) of a discount's comments. Posts a DiscountCommentEvent.
	 */
	public void getCommentList(String discountId, int page) {
		Properties params = new Properties();
		params.put("page", page);
		new DiscountCommentRequest(discountId, params, new RequestListener<DiscountCommentRequest>() {
			@Override
			public void onResponse(DiscountCommentRequest request) {
				// An empty list instead of null, so on success subscribers can read items without
				// a null check, also for a page with no items.
				if (request.items == null) {
					request.items = new ArrayList<DiscountComment>();
				}
				FortuneBus.main.post(new DiscountCommentEvent(true, request, null));
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				FortuneBus.main.post(new DiscountCommentEvent(false, null,
						FortuneUtils.parsingVolleyError(error)));
			}
		}).execute();
	}

	/**
	 * Loads one page (from 1) of the merchant's other discounts, leaving out the one given.
	 * Posts a DiscountEvent.
	 */
	public void getMoreList(String merchantId, int page, String exceptDiscountId) {
		Properties params = new Properties();
		// Null ids are left out rather than put, as Properties rejects null values.
		if (merchantId != null) {
			params.put("merchant_id", merchantId);
		}
		params.put("page", page);
		if (exceptDiscountId != null) {
			params.put("except_id", exceptDiscountId);
		}
		new DiscountRequest(params, new RequestListener<DiscountRequest>() {
			@Override
			public void onResponse(DiscountRequest request) {
				// Same as in getCommentList: items is never null when the event is posted.
				if (request.items == null) {
					request.items = new ArrayList<Discount>();
				}
				FortuneBus.main.post(new DiscountEvent(true, request, null));
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				FortuneBus.main.post(new DiscountEvent(false, null,
						FortuneUtils.parsingVolleyError(error)));
			}
		}).execute();
	}

	/**
	 * Loads one page (from 1) of the signed-in user's favourites. Posts a DiscountFavoriteEvent.
	 */
	public void getFavoriteList(int page) {
		Properties params = new Properties();
		params.put("page", page);
		new FavoriteRequest(params, new RequestListener<FavoriteRequest>() {
			@Override
			public void onResponse(FavoriteRequest request) {
				// Same as in getCommentList: items is never null when the event is posted.
				if (request.items == null) {
					request.items = new ArrayList<DiscountFavorite>();
				}
				FortuneBus.main.post(new DiscountFavoriteEvent(true, request, null));
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				FortuneBus.main.post(new DiscountFavoriteEvent(false, null,
						FortuneUtils.parsingVolleyError(error)));
			}
		}).execute();
	}

	/**
	 * The shops of the open discount, never null (empty when none were handed over).
	 */
	public List<Shop> getShops() {
		// A fresh empty list that is not stored: adding to it does not reach the service; use
		// setShops.
		if (shops == null) {
			return new ArrayList<Shop>();
		}
		return shops;
	}

	public void setShops(List<Shop> shops) {
		this.shops = shops;
	}

	/**
	 * The pictures of the open discount, never null (empty when none were handed over).
	 */
	public List<Pictuer> getPicuters() {
		// As in getShops, the empty list is not stored; use setPicuters.
		if (picuters == null) {
			return new ArrayList<Pictuer>();
		}
		return picuters;
	}

	public void setPicuters(List<Pictuer> picuters) {
		this.picuters = picuters;
	}
}
