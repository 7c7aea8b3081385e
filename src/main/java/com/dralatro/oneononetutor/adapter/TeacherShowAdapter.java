/*
 * Shows TeacherShowDetail titles in a RecyclerView laid out as a two-column grid.
 * onCreateViewHolder inflates a tile, converts 8dp and 16dp to pixels into shared fields, and
 * passes the current click listener into the new holder. The holder reports taps on the tile image
 * along with the holder's adapter position. onBindViewHolder sets the title and picks the tile's
 * padding from its position, and a null list counts as empty.
 */
package com.dralatro.oneononetutor.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;
import com.dralatro.oneononetutor.bean.TeacherShowDetail;

import java.util.List;

public class TeacherShowAdapter extends RecyclerView.Adapter<TeacherShowAdapter.MyHolder>{

    private List<TeacherShowDetail> mList;

    /**
     * Starts with no list, so the grid shows zero items until setData supplies one.
     */
    public TeacherShowAdapter(){
        this(null);
    }

    public TeacherShowAdapter(List<TeacherShowDetail> list){
        mList = list;
    }

    /**
     * Keeps the caller's list object itself, so later edits to that list appear only after another
     * notify call.
     */
    public void setData(List<TeacherShowDetail> list){
        mList = list;
        notifyDataSetChanged();
    }

    public List<TeacherShowDetail> getData(){
        return mList;
    }

    @Override
    public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(parent.getContext(),R.layout.adapter_teacher_show_item,null);
        // The holder keeps whatever listener is set at this moment; a listener set later through
        // setOnItemClickListener reaches only holders created after it.
        MyHolder mh = new MyHolder(v,onItemClickListener);
        // Bind reads these two fields, and a holder exists before any bind, so both are filled by
        // the time they are used.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,8,parent.getContext().getResources().getDisplayMetrics());
        margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16,parent.getContext().getResources().getDisplayMetrics());
        return mh;
    }

    @Override
    public void onBindViewHolder(MyHolder holder, int position) {
        holder.videoTitle.setText(mList.get(position).getVideoTitle());
        // two-column grid: first row gets a top margin, outer columns get side margins
        if(position < 2){
            if (position%2 == 0){
                holder.root.setPadding(margin,margin,0,0);
            }else{
                holder.root.setPadding(padding,margin,margin,0);
            }
        }else{
            if (position%2 == 0){
                holder.root.setPadding(margin,padding,0,0);
            }else{
                holder.root.setPadding(padding,padding,margin,0);
            }
        }

    }

    private int padding;
    private int margin;

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    protected OnItemClickListener onItemClickListener;

    public static  class MyHolder extends RecyclerView.ViewHolder{

        protected TextView videoTitle;
        protected ImageView videoImg;
        protected View root;

        private MyHolder(View v,final OnItemClickListener onItemClickListener){
            super(v);
            videoTitle = (TextView) v.findViewById(R.id.video_title);
            videoImg = (ImageView) v.findViewById(R.id.video_img);
            root = v.findViewById(R.id.root);
            videoImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null){
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the
                        // holder's place is unknown, so a listener that indexes the data needs to
                        // check for it.
                        onItemClickListener.onItemClick(v,getAdapterPosition());
                    }
                }
            });
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v,int position);
    }

}
