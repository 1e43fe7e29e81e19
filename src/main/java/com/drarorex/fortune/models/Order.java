package com.drarorex.fortune.models;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An order of a star voucher (Special), from special_orders. Its server id is Requestable's serverId
 * ("id"), read with getServerId().
 * The timestamps are the server's "yyyy-MM-dd'T'HH:mm:ss.SSSZ" strings, as DateUtil.getDateString parses
 * them; an empty one means the step has not happened yet (see Utils.getOrderStatus). amount and
 * draw_result are shown as sent.
 */
public class Order extends Requestable {

    /**
     * The server id lives in Requestable, so no id field is declared here.
     */
    private static final long serialVersionUID = -6526431257356404310L;

    @JsonProperty("special")
    private Special special;

    @JsonProperty("order_number")
    private String orderNumber;

    @JsonProperty("amount")
    private String amount;

    @JsonProperty("created_at")
    private String createdAt;

    // UnionPay transaction number handed out by special_orders/{id}/pay.
    @JsonProperty("pay_tn")
    private String payTn;

    @JsonProperty("paid_at")
    private String paidAt;

    @JsonProperty("used_at")
    private String usedAt;

    @JsonProperty("draw_at")
    private String drawAt;

    @JsonProperty("draw_result")
    private String drawResult;

    @JsonProperty("cash_at")
    private String cashAt;

    @JsonProperty("canceled_at")
    private String canceledAt;

    @JsonProperty("expired_at")
    private String expiredAt;

    @JsonProperty("refunded_at")
    private String refundedAt;

    public Order() {

    }

    public Special getSpecial() {
        return special;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPayTn() {
        return payTn;
    }

    public String getPaidAt() {
        return paidAt;
    }

    public String getUsedAt() {
        return usedAt;
    }

    public String getDrawAt() {
        return drawAt;
    }

    public String getDrawResult() {
        return drawResult;
    }

    public String getCashAt() {
        return cashAt;
    }

    public String getCanceledAt() {
        return canceledAt;
    }

    public String getExpiredAt() {
        return expiredAt;
    }

    public String getRefundedAt() {
        return refundedAt;
    }
}
