/*
 * Works through the contacts list reached from the main screen: adding, editing, choosing the
 * default and deleting, and checks both the list and the server store. row climbs from a text view
 * to its RecyclerView row so the row's own buttons can be tapped. saveContact fills the form that
 * each add or edit tap opens, and waits for the list to show the new phone.
 */
package com.zenlelix.supplychain.ui.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.zenlelix.supplychain.ui.JobTest;
import com.zenlelix.supplychain.ui.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

/** J30: company contacts are added, edited, made the default and deleted. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest extends JobTest {

    /** The list row that shows the text. */
    static View row(Activity a, String text) {
        View v = findText(a.getWindow().getDecorView(), text);
        // Stops at the RecyclerView's direct child. If no view shows the text, v is null and this
        // loop throws.
        while (!(v.getParent() instanceof RecyclerView))
            v = (View) v.getParent();
        return v;
    }

    /** Fills in and saves the contact form that OWN opened last. */
    void saveContact(Activity own, String name, String phone) throws Exception {
        final Activity form = next(own);
        ((EditText) form.findViewById(R.id.et_modify_data_contact_person)).setText(name);
        ((EditText) form.findViewById(R.id.et_modify_data_cantact)).setText(phone);
        form.findViewById(R.id.btn_modify_data).performClick();
        // The list is checked only after the form has finished, so the save round trip has closed
        // the form first.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return form.isFinishing();
            }
        });
        waitForText(own, phone);
    }

    @Test
    public void contactsAreAddedEditedMadeDefaultAndDeleted() throws Exception {
        Activity main = login("13800000021");
        main.findViewById(R.id.lin_own_add_person).performClick();
        final Activity own = next(main);
        final View list = own.findViewById(R.id.ultimate_recycler_view);
        ((ViewGroup) list.getParent().getParent()).getChildAt(1).performClick();
        saveContact(own, "李四", "13900000001");
        row(own, "13900000001").findViewById(R.id.lin_add_contacts_edit).performClick();
        // Editing the same row replaces 13900000001 with 13900000002, which is why 13900000001 is
        // asserted absent at the end.
        saveContact(own, "李四", "13900000002");
        ((ViewGroup) list.getParent().getParent()).getChildAt(1).performClick();
        saveContact(own, "王五", "13900000003");
        row(own, "13900000003").findViewById(R.id.lin_add_contacts_check).performClick();
        // The new default replaces the empty main contact: two rows are left, the default first.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Looks up a prefix shared by all phones here and expects the view found to read
                // 13900000003. Together with 13900000002 still being shown, this is taken as the
                // default now leading two rows.
                View first = findText(own.getWindow().getDecorView(), "1390000000");
                return first != null && ((android.widget.TextView) first).getText().toString().equals("13900000003") && findText(own.getWindow().getDecorView(), "13900000002") != null;
            }
        });
        assertEquals("13900000003", server.store().table("company").all().get(0).get("company_contacts_phone"));
        // The first two rows are never deleted; a third one is.
        ((ViewGroup) list.getParent().getParent()).getChildAt(1).performClick();
        saveContact(own, "赵六", "13900000004");
        row(own, "13900000004").findViewById(R.id.lin_add_contacts_delete).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return findText(own.getWindow().getDecorView(), "13900000004") == null && findText(own.getWindow().getDecorView(), "13900000002") != null;
            }
        });
        screenshot(own, "j30-contacts");
        // The contact table holds one row at the end: one phone was edited away and one deleted,
        // and 13900000003 was checked above on the company row.
        assertEquals(1, server.store().table("contact").all().size());
        assertNull(findText(own.getWindow().getDecorView(), "13900000001"));
    }
}
