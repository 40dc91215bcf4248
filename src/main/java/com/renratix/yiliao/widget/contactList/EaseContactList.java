package com.renratix.yiliao.widget.contactList;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.User;
import com.renratix.yiliao.utils.PreferenceManager;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录列表。init(list, false)：前 4 行是固定入口（新的朋友、推荐朋友、私人服务、广场和群），
 * "新的朋友"上有未读好友申请标记（refreshUnRread）；init(list, true)：每行都是联系人（私人服务列表）。
 */
public class EaseContactList extends LinearLayout {

    private static final int[] FIXED_ICONS = {R.drawable.new_friends, R.drawable.recommend, R.drawable.group, R.drawable.group};

    private ListView listView;
    private ContactsAdapter adapter;

    public EaseContactList(Context context) {
        super(context);
        init(context);
    }

    public EaseContactList(Context context, AttributeSet attrs) {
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

    public void init(List<User> contactList, boolean plain) {
        adapter = new ContactsAdapter(contactList == null ? new ArrayList<User>() : new ArrayList<User>(contactList), plain);
        listView.setAdapter(adapter);
    }

    /** 刷新"新的朋友"的未读标记 */
    public void refreshUnRread() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class ContactsAdapter extends BaseAdapter {
        private final List<User> users;
        private final boolean plain;

        ContactsAdapter(List<User> users, boolean plain) {
            this.users = users;
            this.plain = plain;
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public User getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getContext(), R.layout.ease_row_contact, null);
            }
            User user = users.get(position);
            ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
            TextView name = (TextView) convertView.findViewById(R.id.name);
            TextView header = (TextView) convertView.findViewById(R.id.header);
            TextView unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
            convertView.findViewById(R.id.checkbox).setVisibility(View.GONE);
            name.setText(TextUtils.isEmpty(user.getRemark()) ? user.getNickname() : user.getRemark());
            boolean fixed = !plain && position < FIXED_ICONS.length;
            unread.setVisibility(fixed && position == 0 && PreferenceManager.getInstance().getUnReadMess() ? View.VISIBLE : View.GONE);
            String head = TextUtils.isEmpty(user.getHeadname()) ? "#" : user.getHeadname();
            int first = plain ? 0 : FIXED_ICONS.length;
            if (!fixed && (position == first || !head.equals(TextUtils.isEmpty(users.get(position - 1).getHeadname()) ? "#" : users.get(position - 1).getHeadname()))) {
                header.setVisibility(View.VISIBLE);
                header.setText(head);
            } else {
                header.setVisibility(View.GONE);
            }
            if (fixed) {
                avatar.setImageResource(FIXED_ICONS[position]);
            } else if (user.getHeadimg() != null && !TextUtils.isEmpty(user.getHeadimg().getSmall())) {
                Picasso.with(getContext()).load(user.getHeadimg().getSmall()).placeholder(R.drawable.avator_default)
                        .error(R.drawable.avator_default).into(avatar);
            } else {
                avatar.setImageResource(R.drawable.avator_default);
            }
            return convertView;
        }
    }
}
