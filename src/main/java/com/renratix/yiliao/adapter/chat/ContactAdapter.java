/*
 * ArrayAdapter over User rows: each bind fills avatar and name, draws a letter header at the first
 * row of each run of equal initials, and in checkable mode ties the row's checkbox to the uid
 * lists checked and exiting. Ticking adds a uid to checked and unticking removes it, while uids in
 * exiting stay ticked and disabled; getCheckedContacts returns the result.
 */
package com.renratix.yiliao.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratix.yiliao.R;
import com.renratix.yiliao.domain.User;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人列表适配器：头像、备注或昵称；showHeader 时按首字母分段；checkable 时每行带勾选框，
 * 勾选结果保存在 checked 列表里（getCheckedContacts），exiting 中的成员始终勾选、不能取消。
 */
public class ContactAdapter extends ArrayAdapter<User> {

    private Context context;
    private int res;
    private boolean checkable;
    private boolean showHeader;
    private List<String> checked;
    private List<String> exiting;

    public ContactAdapter(Context context, int resource, List<User> objects, boolean checkable, boolean showHeader, List<String> checked) {
        this(context, resource, objects, checkable, showHeader, checked, null);
    }

    public ContactAdapter(Context context, int resource, List<User> objects, boolean checkable, boolean showHeader, List<String> checked, List<String> exiting) {
        // A null user list becomes an empty one, so the adapter starts with no rows.
        super(context, resource, objects == null ? new ArrayList<User>() : objects);
        this.context = context;
        // A resource of 0 falls back to ease_row_contact.
        this.res = resource == 0 ? R.layout.ease_row_contact : resource;
        this.checkable = checkable;
        this.showHeader = showHeader;
        // A supplied list is used as is, so ticks and unticks change the caller's own checked
        // list.
        this.checked = checked == null ? new ArrayList<String>() : checked;
        this.exiting = exiting == null ? new ArrayList<String>() : exiting;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, res, null);
        }
        final User user = getItem(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView header = (TextView) convertView.findViewById(R.id.header);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
        convertView.findViewById(R.id.unread_msg_number).setVisibility(View.GONE);

        name.setText(TextUtils.isEmpty(user.getRemark()) ? user.getNickname() : user.getRemark());
        // An empty initial counts as "#", both here and for the previous row below.
        String head = TextUtils.isEmpty(user.getHeadname()) ? "#" : user.getHeadname();
        // A header shows at row 0 and wherever the initial differs from the row above: initials A,
        // A, empty, B put "A" at 0, "#" at 2 and "B" at 3; equal initials group only when
        // adjacent.
        if (showHeader && (position == 0 || !head.equals(TextUtils.isEmpty(getItem(position - 1).getHeadname()) ? "#" : getItem(position - 1).getHeadname()))) {
            header.setVisibility(View.VISIBLE);
            header.setText(head);
        } else {
            header.setVisibility(View.GONE);
        }
        if (user.getHeadimg() != null && !TextUtils.isEmpty(user.getHeadimg().getSmall())) {
            Picasso.with(context).load(user.getHeadimg().getSmall()).placeholder(R.drawable.avator_default)
                    .error(R.drawable.avator_default).into(avatar);
        } else {
            avatar.setImageResource(R.drawable.avator_default);
        }

        if (checkable) {
            checkBox.setVisibility(View.VISIBLE);
            // Removed before setChecked, so setting a recycled row's state does not fire the old
            // listener bound to another uid.
            checkBox.setOnCheckedChangeListener(null);
            final String uid = user.getUid();
            checkBox.setChecked(checked.contains(uid) || exiting.contains(uid));
            checkBox.setEnabled(!exiting.contains(uid));
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 已在群里的成员不能取消
                    if (exiting.contains(uid)) {
                        if (!isChecked) {
                            buttonView.setChecked(true);
                        }
                        return;
                    }
                    if (isChecked) {
                        addCheckedContacts(uid);
                    } else {
                        checked.remove(uid);
                    }
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    public ArrayList<String> getCheckedContacts() {
        // Returns a copy, so later ticks do not change what the caller got.
        return new ArrayList<String>(checked);
    }

    /**
     * Skips uids already present; it does not redraw, so visible boxes update on their next bind.
     */
    public void addCheckedContacts(String uid) {
        if (!checked.contains(uid)) {
            checked.add(uid);
        }
    }
}
