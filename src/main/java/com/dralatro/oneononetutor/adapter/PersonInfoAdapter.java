/*
 * Lists personal-info rows titled by the personal_info_strings array and fills each with a value
 * chosen by comparing its title with string resources for account, avatar, real name, nickname and
 * gender. Starting values are read from PersonalCenterHelper in the constructor. The setters
 * replace them, but the rows change only on the next getView. Each bind resets the content colour,
 * arrow and avatar visibility so that recycled rows don't keep another row's state.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.encrypt.PersonalCenterHelper;
import com.dralatro.justalkstudent.R;
import com.dralatro.tutor.whiteboard.view.CircleImageView;

public class PersonInfoAdapter extends BaseAdapter{
    Context mContext;
    String[] personItem;
    String realName;
    String nickName;
    String gender;
    String avatarPath;
    String avatarUrl;
    public PersonInfoAdapter(Context context) {
        this.mContext = context;
        // Row titles, whose length sets the row count.
        personItem = mContext.getResources().getStringArray(R.array.personal_info_strings);
        realName = PersonalCenterHelper.getRealName();
        nickName = PersonalCenterHelper.getNickname();
        gender = PersonalCenterHelper.getGender();
        this.avatarUrl =  PersonalCenterHelper.getHeadImgUrl();
        this.avatarPath = PersonalCenterHelper.getHeadImgPath();
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    @Override
    public int getCount() {
        return personItem == null ? 0 : personItem.length;
    }

    @Override
    public Object getItem(int i) {
        return personItem == null ? null : i < personItem.length ? personItem[i] : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_person_info, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_person_info_title);
            holder.content = (TextView) convertView.findViewById(R.id.tv_person_info_content);
            // Captures the content view's original colours once, so that non-account rows can be
            // restored after the account row greys the text out.
            holder.contentColors = holder.content.getTextColors();
            holder.rightArc = (ImageView) convertView.findViewById(R.id.right_arc);
            holder.avatar = (CircleImageView) convertView.findViewById(R.id.iv_person_info_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder.title != null && personItem != null ) {
            holder.title.setText(personItem[position]);
        }
        // The account is read fresh on every bind and shown in the disable-change colour with the
        // arrow made invisible while still keeping its space. An empty account leaves whatever
        // text the recycled view already held.
        if (personItem[position].equals(mContext.getResources().getString(R.string.personal_account))) {
            String userAccount = PersonalCenterHelper.getUserName();
            if (!TextUtils.isEmpty(userAccount)) {
                holder.content.setText(userAccount);
            }
            holder.content.setTextColor(mContext.getResources().getColor(R.color.text_user_info_value_disable_change));
            holder.rightArc.setVisibility(View.INVISIBLE);
        } else {
            holder.content.setTextColor(holder.contentColors);
            holder.rightArc.setVisibility(View.VISIBLE);
        }
        // The avatar row hides the text and picks an image source: the local file path first, else
        // the URL through DiaplayImage, else the default icon. For example, an empty path with a
        // URL set loads the image from the URL.
        if (personItem[position].equals(mContext.getResources().getString(R.string.personal_img))) {
            holder.content.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(avatarPath)) {
                holder.avatar.setImageDrawable(Drawable.createFromPath(avatarPath));
            } else if (!TextUtils.isEmpty(avatarUrl)) {
                PersonalCenterHelper.DiaplayImage(holder.avatar, avatarUrl);
            } else {
                holder.avatar.setImageResource(R.drawable.default_personal_icon);
            }
            holder.avatar.setVisibility(View.VISIBLE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.avatar.setVisibility(View.GONE);
        }
        if (personItem[position].equals(mContext.getResources().getString(R.string.personal_realName))) {
            if (!TextUtils.isEmpty(realName)) {
                // Names over six characters are cut to six plus "...", for example "Alexandria"
                // becomes "Alexan...". The field itself is overwritten, so later binds reuse the
                // cut form, which stays the same because its first six characters don't change.
                if (realName.length() > 6) {
                    realName = realName.substring(0, 6) + "...";
                }
                holder.content.setText(realName);
            } else {
                holder.content.setText(mContext.getResources().getString(R.string.user_info_default_value_item));
            }
        }

        if (personItem[position].equals(mContext.getResources().getString(R.string.personal_nickName))) {
            if (!TextUtils.isEmpty(nickName)) {
                if (nickName.length() > 6) {
                    nickName = nickName.substring(0, 6) + "...";
                }
                holder.content.setText(nickName);
            } else {
                holder.content.setText(mContext.getResources().getString(R.string.user_info_default_value_item));
            }
        }
        // An empty gender leaves whatever text the view held before.
        if (personItem[position].equals(mContext.getResources().getString(R.string.personal_sex))) {
            if (!TextUtils.isEmpty(gender)) {
                holder.content.setText(gender);
            }
        }

        return convertView;
    }

    /**
     * Holds one row's views, plus the content view's default colours captured when the row was
     * inflated.
     */
    class ViewHolder {
        TextView title;
        TextView content;
        ColorStateList contentColors;
        ImageView rightArc;
        CircleImageView avatar;
    }
}
