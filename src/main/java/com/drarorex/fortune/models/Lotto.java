package com.drarorex.fortune.models;

/**
 * The lottery ticket answered by user_coupons/ticket and user_coupons/expire_ticket. Those requests
 * are never sent and nothing reads the answer, so it keeps no fields.
 */
public class Lotto {
}
