/*
 * Runs under Robolectric and checks Loan's supplier check and its two clearing modes. A fresh Loan
 * passes hasSupplier, and its toString ends with a detail size of 0. Once setGood_data parses two
 * categories, the one without a supplier fails the check until a Contact is set on it.
 */
package com.welvilin.food.app.http.business.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvilin.food.mvp.model.entity.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoanTest {

    @Test
    public void everyCategoryNeedsASupplierAndClearingForgetsThem() {
        assertTrue(new Loan().hasSupplier());
        assertTrue(new Loan().toString().endsWith("detail.size0"));
        Loan loan = new Loan();
        loan.setGood_data("[{\"type_name\":\"蔬菜\",\"supplier_id\":\"7\",\"supplier_name\":\"王菜农\","
                + "\"detail\":[{\"food_name\":\"土豆\",\"food_value\":\"5\"}]},{\"type_name\":\"肉类\"}]");
        assertFalse(loan.hasSupplier());
        loan.getDemoArray().get(1).setSupplier(new Contact(8, "李肉铺", "13900000002"));
        assertTrue(loan.hasSupplier());

        // clearValue(false) resets each quantity to "0" and blanks the content, but keeps each
        // category's supplier.
        loan.clearValue(false);
        assertTrue(loan.hasSupplier());
        assertEquals("0", loan.getDemoArray().get(0).getDetail().get(0).getFood_value());
        assertEquals("", loan.getDemoArray().get(0).getContent());

        // clearValue(true) also drops the suppliers, which leaves supplier_id at 0.
        loan.clearValue(true);
        assertFalse(loan.hasSupplier());
        assertEquals(0, loan.getDemoArray().get(0).getSupplier_id());
    }
}
