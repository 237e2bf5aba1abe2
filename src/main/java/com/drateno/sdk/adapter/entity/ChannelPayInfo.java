/*
 * Mutable holder that carries an order into a channel's createOrderExtra and pay calls. Fields
 * stay null or 0.0 until set, and nothing is validated.
 */
package com.drateno.sdk.adapter.entity;

/**
 * One order: its id, the product's price, and the game server's JSON reply to the order request.
 */
public class ChannelPayInfo {
    private String orderId;
    private double productPrice;
    /**
     * Raw JSON text; whoever reads it parses it.
     */
    private String response;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public double getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
