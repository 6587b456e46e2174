/*
 * Checks that products written by ProductService and read back from the database compare equal to
 * freshly built lists, using equalProductLists. The fresh lists have the same fields but no row
 * ids.
 */
package com.evlazo.android.fokusonlibrary.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlazo.android.fokusonlibrary.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProductServiceTest {

    /**
     * Count and operator ref are fixed, so two products built here differ only in their type.
     */
    private static Product product(String type) {
        Product p = new Product();
        p.setCount(1);
        p.setOperatorRef("op");
        p.setProductProductType(type);
        return p;
    }

    /** Products read back from the database (with row ids) equal the server's list (ids 0). */
    @Test
    public void storedProductsEqualTheServerListUntilOneDiffers() {
        ProductService service = new ProductService(RuntimeEnvironment.getApplication());
        service.insertProduct(product("NETWORK_RECORDING"));
        service.insertProduct(product("XOD_SHOP"));

        List<Product> stored = service.getProducts();
        // This list is built in the opposite order to the inserts and is still equal to the stored
        // list.
        assertTrue(service.equalProductLists(List.of(product("XOD_SHOP"), product("NETWORK_RECORDING")), stored));
        // Changing one type is enough to make the lists unequal.
        assertFalse(service.equalProductLists(List.of(product("XOD_SHOP"), product("OTHER")), stored));
    }
}
