/*
 * Shows a list of supplements, each with an optional image and optional text; any empty part is
 * hidden. The list comes from the constructor or setSupplementData and is held by reference;
 * setSupplementData also refreshes the view. Rows are reused through a ViewHolder kept in the row
 * tag, and images load through the ImageLoader built in the constructor.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dralatro.imagecache.ImageLoader;
import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.MainApplication;
import com.dralatro.oneononetutor.square.contract.QuestionClosely;

import java.util.List;

public class SupplementAdapter extends BaseAdapter {

    Context context;
    private List<QuestionClosely> supplements;

    public SupplementAdapter(Context context , List<QuestionClosely> supplements){
        this.context = context;
        this.supplements = supplements;
        imageLoader = new ImageLoader(MainApplication.getContext(), 260, 2*1024*1024, R.drawable.default_image);
    }


    /**
     * Starts with no list, so getCount returns 0 until setSupplementData is called.
     */
    public SupplementAdapter(Context context){
        this(context,null);
    }

    /**
     * A null list is allowed and empties the view.
     */
    public void setSupplementData(List<QuestionClosely> supplements){
        this.supplements = supplements;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return supplements == null ? 0 : supplements.size();
    }

    @Override
    public Object getItem(int position) {
        return supplements == null ? null : supplements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder{
        @InjectView(R.id.supplement_text)
        TextView supplementText;

        @InjectView(R.id.supplement_img)
        ImageView supplementImg;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
    private ImageLoader imageLoader;
    /**
     * An image URL with this value is handled like an empty one.
     */
    protected final String NO_COVER = "no_cover";

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_supplement, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The list is read directly; a list view asks only for positions below getCount, which is
        // 0 when the list is null.
        QuestionClosely item = supplements.get(position);
        if (item != null) {

            String imgUrl = item.getContentImageUrl();

            // The image is shown only for a non-empty URL other than NO_COVER; otherwise it is
            // removed from the layout.
            if (!TextUtils.isEmpty(imgUrl) && !imgUrl.equals(NO_COVER)) {
                holder.supplementImg.setVisibility(View.VISIBLE);
                loadImage(imgUrl, holder.supplementImg);
            } else {
                holder.supplementImg.setVisibility(View.GONE);

            }
            String text = item.getContentText();
            if (TextUtils.isEmpty(text)) {
                holder.supplementText.setVisibility(View.GONE);
            } else {
                holder.supplementText.setText(text);
                holder.supplementText.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }


    /**
     * Empty or sentinel URLs show the default personal icon; any other URL is handed to
     * ImageLoader.DisplayImage.
     */
    protected void loadImage(String imageUri, ImageView image) {
        if (TextUtils.isEmpty(imageUri) || imageUri.equals(NO_COVER)) {
            image.setImageResource(R.drawable.default_personal_icon);
        } else {
            imageLoader.DisplayImage(imageUri, image);
        }
    }
}
