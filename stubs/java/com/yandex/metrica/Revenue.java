// Stand-in for the AppMetrica SDK (com.yandex.metrica), which no registry serves: a purchase's
// revenue as StatisticsAppMetrica reports it.
package com.yandex.metrica;

import java.util.Currency;

/**
 * A purchase's price in micros, currency, product id, quantity and payload, which reportRevenue
 * writes to the log through toString; unlike the AppMetrica class, this stub has no receipt.
 */
public final class Revenue {
    public final long priceMicros;
    public final Currency currency;
    public final String productID;
    public final Integer quantity;
    public final String payload;

    private Revenue(Builder builder) {
        priceMicros = builder.priceMicros;
        currency = builder.currency;
        productID = builder.productID;
        quantity = builder.quantity;
        payload = builder.payload;
    }

    public static Builder newBuilderWithMicros(long priceMicros, Currency currency) {
        return new Builder(priceMicros, currency);
    }

    @Override
    public String toString() {
        return "priceMicros=" + priceMicros + ", currency=" + currency + ", productID=" + productID
                + ", quantity=" + quantity + ", payload=" + payload;
    }

    public static final class Builder {
        private final long priceMicros;
        private final Currency currency;
        private String productID;
        private Integer quantity;
        private String payload;

        private Builder(long priceMicros, Currency currency) {
            this.priceMicros = priceMicros;
            this.currency = currency;
        }

        public Builder withProductID(String id) {
            productID = id;
            return this;
        }

        public Builder withQuantity(Integer count) {
            quantity = count;
            return this;
        }

        public Builder withPayload(String json) {
            payload = json;
            return this;
        }

        public Revenue build() {
            return new Revenue(this);
        }
    }
}
