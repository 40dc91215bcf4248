/*
 * Wraps a ListView from its own layout in a checkable contact list. The one-argument init inflates
 * that layout when the view is built. The list-taking init overloads then work out which checked
 * uids count as already existing and install a new ContactAdapter with them. Each call replaces
 * the previous adapter.
 */
package com.renratix.yiliao.widget.contactList;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.adapter.chat.ContactAdapter;
import com.renratix.yiliao.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 可勾选的联系人列表（选群成员、选名片、分享给好友）。
 * members 为已勾选的 uid；newMembers 为其中新勾选的，其余的是已在群里的成员，不能取消。
 */
public class ContactList extends LinearLayout {

    private ListView listView;

    public ContactList(Context context) {
        super(context);
        init(context);
    }

    public ContactList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ease_contact_list, this);
        listView = (ListView) findViewById(R.id.list);
    }

    public ListView getListView() {
        return listView;
    }

    public void init(List<User> contactList, boolean checkable, List<String> members, boolean showHeader) {
        // Passing members as newMembers means none of them are treated as existing members.
        init(contactList, checkable, members, showHeader, members);
    }

    public void init(List<User> contactList, boolean checkable, List<String> members, boolean showHeader, List<String> newMembers) {
        // Example: members [a, b, c] with newMembers [c] gives [a, b]. A null newMembers makes
        // every member existing, and a null members gives an empty list.
        List<String> exiting = new ArrayList<String>();
        if (members != null) {
            for (String uid : members) {
                if (newMembers == null || !newMembers.contains(uid)) {
                    exiting.add(uid);
                }
            }
        }
        // The checked list and the existing list go to the adapter separately.
        listView.setAdapter(new ContactAdapter(getContext(), 0, contactList, checkable, showHeader, members, exiting));
    }
}
