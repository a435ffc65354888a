/*
 * Checks that starting AppActivity sets up all three helpers and that destroying it unbinds the
 * billing service: Facebook logout answers, the version name is read, and the unfinished-order
 * query raises no not-set-up toast.
 */
package com.meltetor.game.megamillionaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.evvelio.utils.FaceBookUtil;
import com.evvelio.utils.GooglePayUtil;
import com.evvelio.utils.UpdateUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class AppActivityTest extends Host {
    @Test
    public void startSetsGoingTheThreeUtilities() throws Exception {
        FaceBookUtil.logout(7);
        assertEquals(List.of("1"), lua(7, 1));
        assertEquals("1.0.5", UpdateUtil.getVersionName());
        // Billing is set up: the unfinished orders are asked for, with no "not set up" toast.
        GooglePayUtil.queryUnFinshed();
        assertNull(ShadowToast.getTextOfLatestToast());

        // Destroying the activity must leave exactly one unbound service connection.
        controller.destroy();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
