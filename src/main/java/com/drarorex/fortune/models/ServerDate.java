package com.drarorex.fortune.models;

/**
 * The server's clock (user_coupons/current_time), the "data" of ServerDateRequest. The request is
 * never sent and nothing reads the answer, so it keeps no fields.
 */
public class ServerDate {
}
