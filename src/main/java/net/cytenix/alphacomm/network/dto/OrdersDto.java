package net.cytenix.alphacomm.network.dto;

/**
 * Json representation object for a list of orders.
 */
public class OrdersDto {

    /**
     * Null when built with the no-argument constructor, so getOrders() can return null.
     */
    private OrderDto[] mOrders;

    public OrdersDto() {
    }

    public OrdersDto(OrderDto[] orders) {
        mOrders = orders;
    }

    /*************
     * Accessors *
     *************/

    // Getters

    public OrderDto[] getOrders() {
        return mOrders;
    }

}
