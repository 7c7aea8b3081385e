/*
 * Shows favorited questions, one question_related_item row each, with grade, subject, time, text,
 * picture, owner name and icon, and answer count. The adapter owns its list. setDatas replaces its
 * contents, addMoreDatas appends, and removeItem drops one entry by favorite id; each changes the
 * list under mLocker and then calls notifyDataSetChanged. getView reuses the holder in a recycled
 * row's tag, fills every field from getItem, and marks questions flagged as deleted with another
 * background and a status line.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.square.contract.Favorite;
import com.dralatro.oneononetutor.util.AppUtils;
import com.dralatro.oneononetutor.util.SquareTimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuestionFavoriteAdapter extends BaseAdapter {

    /**
     * An image URL equal to this counts as having no image in loadImage.
     */
    protected final String NO_COVER = "no_cover";
    private Context context;
    private List<Favorite> favoriteList;

    private ImageLoader imageLoader;

    /**
     * Taken around each change to favoriteList in the three mutators; getCount, getItem and
     * getView read the list without it.
     */
    private Object mLocker = new Object();

    /**
     * Static, so all instances share the arrays that the latest constructor loaded.
     */
    private static String[] gradeStr;
    private static String[] subjectStr;

    public QuestionFavoriteAdapter(Context context) {
        this.context = context;
        favoriteList = new ArrayList<>();
        imageLoader = new ImageLoader(context, 260, 2 * 1024 * 1024, R.drawable.default_image);

        gradeStr = context.getResources().getStringArray(R.array.grade_server);
        subjectStr = context.getResources().getStringArray(R.array.subject_server);
    }

    /**
     * Items are copied into the adapter's own list, so the caller may reuse its list. A null or
     * empty argument changes nothing, so this cannot empty the adapter.
     */
    public void setDatas(List<Favorite> favoriteList) {

        if (null != favoriteList && favoriteList.size() >= 1) {
            synchronized (mLocker) {
                if (this.favoriteList == null) {
                    this.favoriteList = new ArrayList<>();
                } else {
                    this.favoriteList.clear();
                }
                this.favoriteList.addAll(favoriteList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends the new items after the existing entries, keeping their order; a null or empty
     * argument changes nothing.
     */
    public void addMoreDatas(List<Favorite> favoriteList) {

        if (null != favoriteList && favoriteList.size() >= 1) {
            if (this.favoriteList == null) {
                this.favoriteList = new ArrayList<>();
            }
            synchronized (mLocker) {
                this.favoriteList.addAll(favoriteList);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first entry whose favorite id equals the item's is removed; removing through the
     * iterator keeps the walk valid. notifyDataSetChanged runs even when no entry matched.
     */
    public void removeItem(Favorite item) {

        if (null != favoriteList && favoriteList.size() >= 1 && item != null) {
            synchronized (mLocker) {
                Iterator<Favorite> it = favoriteList.iterator();

                while (it.hasNext()
                        ) {
                    if (it.next().getFavoriteId().equals(item.getFavoriteId())) {
                        it.remove();
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return null == favoriteList ? 0 : favoriteList.size();
    }

    @Override
    public Favorite getItem(int position) {
        // favoriteList is set from the constructor on, and the position is not range-checked here.
        return null == favoriteList ? null : favoriteList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            // A new row is inflated without a parent and keeps its holder in its tag for reuse.
            convertView = View.inflate(context, R.layout.question_related_item, null);
            viewHolder = new ViewHolder(convertView);

            convertView.setTag(viewHolder);
        }
        Favorite bean = getItem(position);
        if (null != bean) {
            // Ids are 1-based; an id outside 1 to the array length shows empty text.
            // Id 1 reads index 0.
            viewHolder.qGrade.setText(AppUtils.nameAt(gradeStr, bean.getGradeId()));
            viewHolder.qCourse.setText(AppUtils.nameAt(subjectStr, bean.getSubjectId()));
            viewHolder.qAddTime.setText(SquareTimeUtils.getDateStr(context, bean.getCreateTime()));
            viewHolder.qContent.setText(bean.getText());
            // A "no_cover" URL is not empty, so the picture stays visible and loadImage puts
            // default_personal_icon into it.
            if (TextUtils.isEmpty(bean.getImageUrl())) {
                viewHolder.qContentPict.setVisibility(View.GONE);
            } else {
                viewHolder.qContentPict.setVisibility(View.VISIBLE);
            }
            loadImage(bean.getImageUrl(), viewHolder.qContentPict);

            loadImage(bean.getOwnerHeadUrl(), viewHolder.qOwnerIcon);
            viewHolder.qOwnerName.setText(bean.getOwnerUserNickName());
            // For example, an answer total of 3 shows "3 人回答".
            viewHolder.qAnswerCount.setText(bean.getAnswerTotal() + " 人回答");

            // Only the value 1 marks a deleted question; any other value restores the normal
            // background and hides the status and space, which recycled rows need.
            if (bean.getQuestionDeleted() == 1) {
                viewHolder.qContainer.setBackgroundResource(R.drawable.square_list_trans_item);
                viewHolder.qStatus.setVisibility(View.VISIBLE);
                viewHolder.qSpace.setVisibility(View.VISIBLE);
            } else {
                viewHolder.qContainer.setBackgroundResource(R.drawable.square_list_item);
                viewHolder.qStatus.setVisibility(View.GONE);
                viewHolder.qSpace.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * This load has no centerCrop. Loading and errors show default_image, while a missing URL
     * shows default_personal_icon. Glide.clear first cancels any load still bound to the recycled
     * view.
     */
    protected void loadImage(String imageUri, ImageView image) {
        if (!TextUtils.isEmpty(imageUri) && !imageUri.equals(NO_COVER)) {
            Glide.with(context.getApplicationContext())
                    .load(imageUri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).animate(com.jit.video.R.anim.abc_fade_in)
                    .error(R.drawable.default_image)
                    .placeholder(R.drawable.default_image)
                    .into(image);
        } else {
            Glide.clear(image);
            image.setImageResource(R.drawable.default_personal_icon);
        }
    }

    protected class ViewHolder {

        @InjectView(R.id.question_related_item_container)
        LinearLayout qContainer;
        @InjectView(R.id.question_related_item_status)
        TextView qStatus;
        @InjectView(R.id.question_related_item_space)
        Space qSpace;
        @InjectView(R.id.question_related_item_grade)
        TextView qGrade;
        @InjectView(R.id.question_related_item_course)
        TextView qCourse;
        @InjectView(R.id.question_related_item_time)
        TextView qAddTime;
        @InjectView(R.id.question_related_item_text)
        TextView qContent;
        @InjectView(R.id.question_related_item_userName)
        TextView qOwnerName;
        @InjectView(R.id.question_related_item_AnswerCount)
        TextView qAnswerCount;
        @InjectView(R.id.question_related_item_pict)
        ImageView qContentPict;
        @InjectView(R.id. question_related_item_userIcon)
        ImageView qOwnerIcon;

        public ViewHolder(View itemView) {
            ButterKnife.inject(this, itemView);
        }

    }
}
