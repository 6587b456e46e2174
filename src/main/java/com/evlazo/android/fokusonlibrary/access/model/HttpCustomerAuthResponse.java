package com.evlazo.android.fokusonlibrary.access.model;

/** Answer of GET /auth/rs/customer/auth; its Fokuson-Version header is read too. */
public class HttpCustomerAuthResponse extends HttpBaseResponse {

    private String customerNumber;

    public String getCustomerNumber() {
        return customerNumber;
    }
}
