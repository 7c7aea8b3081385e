/*
 * Backs a menu list of label strings and styles each adapter_option_item row by comparing its text
 * with string resources. Some labels get an icon, one gets a divider background, several get a
 * press selector, and two show a red dot driven by AllCheckerHelper checks. The chosen row, set by
 * index or by label, is tinted when it is among the first three rows. getView hands off to
 * createViewFromResource, which recycles views through a tag-held holder, and bindView then
 * applies all the styling.
 */
package com.dralatro.oneononetutor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dralatro.justalkstudent.R;
import com.dralatro.tutor.whiteboard.view.CircleImageView;
import com.dralatro.yu.feekbackandcomment.helper.AllCheckerHelper;

import java.util.List;

public class OptionAdapter extends BaseAdapter {
	private List<String> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Defaults to 0, so the first row is tinted until another choice is set.
	 */
	private int chooseIndex;

	public OptionAdapter(List<String> list, Context mContext){
		this.mList = list;
		this.mContext = mContext;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, R.layout.adapter_option_item);
	}
	
	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource){
		View view;
	    ViewHolder holder;
	    
	    if (convertView == null){
	    	view = mInflater.inflate(resource, parent, false);
	    	holder = new ViewHolder(view);
	    	view.setTag(holder);
	    } else {
	    	view = convertView;
	        holder = (ViewHolder) view.getTag();
	    }
	    
	    // Binding also runs for recycled views, so each branch in bindView sets every property in
	    // both cases, clearing state left by the row that used the view before.
	    bindView(position, view, parent, holder);
	    
		return view;
	}
	
	private void bindView(int position, View view, View parent, ViewHolder holder){
		String itemString = mList.get(position);
		holder.text.setText(itemString);
		
		// Rows with an icon drop the text's left margin, while all other rows hide and clear the
		// icon and indent the text by menu_border_margin instead.
		if (itemString.equals(mContext.getResources().getString(R.string.student_recharge_history))){
			holder.icon.setImageResource(R.drawable.options_prepaid_record);
			holder.icon.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams txtLayout = (LinearLayout.LayoutParams) holder.text.getLayoutParams();
			txtLayout.leftMargin = 0;
		} else if (itemString.equals(mContext.getResources().getString(R.string.student_wonderful_review))){
			holder.icon.setImageResource(R.drawable.options_vedio);
			holder.icon.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams txtLayout = (LinearLayout.LayoutParams) holder.text.getLayoutParams();
			txtLayout.leftMargin = 0;
		} else if (itemString.equals(mContext.getResources().getString(com.dralatro.login.R.string.student_famous_teacher))){
			holder.icon.setImageResource(R.drawable.options_teacher);
			holder.icon.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams txtLayout = (LinearLayout.LayoutParams) holder.text.getLayoutParams();
			txtLayout.leftMargin = 0;
		} else {
			holder.icon.setImageBitmap(null);
			holder.icon.setVisibility(View.GONE);
			
			LinearLayout.LayoutParams txtLayout = (LinearLayout.LayoutParams) holder.text.getLayoutParams();
			txtLayout.leftMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.menu_border_margin);
		}
		
		// The my_message row always gets the top divider and is never tinted, even when it is the
		// chosen row.
		if (itemString.equals(mContext.getResources().getString(R.string.student_my_message))){
			view.setBackgroundResource(R.drawable.top_divide_line);
		} else {
			// Tint only when this row is chosen and the index is 0, 1 or 2; for example,
			// chooseIndex 4 tints no row.
			if(chooseIndex == position && chooseIndex < 3){
				view.setBackgroundColor(mContext.getResources().getColor(R.color.option_selected));
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		// These four labels get the press selector as their touch feedback, and every other row
		// gets a transparent background.
		if (itemString.equals(mContext.getResources().getString(R.string.student_my_message))||
				itemString.equals(mContext.getResources().getString(R.string.student_complain_place))||
				itemString.equals(mContext.getResources().getString(R.string.student_setting)) ||
				itemString.equals(mContext.getResources().getString(R.string.student_audio_mode_setting))){
			holder.press.setBackgroundResource(R.drawable.selector_option_list);
		} else {
			holder.press.setBackgroundResource(android.R.color.transparent);
		}
		
		// The red dot shows on my_message when isNeedUpdateInfo returns true and on complain_place
		// when isNeedUpdateComment does, and it is hidden on every other row.
		if (itemString.equals(mContext.getResources().getString(R.string.student_my_message))){
			if (AllCheckerHelper.isNeedUpdateInfo(mContext)){
				holder.redPoint.setVisibility(View.VISIBLE);
			} else {
				holder.redPoint.setVisibility(View.GONE);
			}
		} else if (itemString.equals(mContext.getResources().getString(R.string.student_complain_place))){
			if (AllCheckerHelper.isNeedUpdateComment(mContext)){
				holder.redPoint.setVisibility(View.VISIBLE);
			} else {
				holder.redPoint.setVisibility(View.GONE);
			}
		} else {
			holder.redPoint.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Returns true only when the index changes, so callers can skip a refresh. It does not notify
	 * the list itself.
	 */
	public boolean setChooseIndex(int chooseIndex){
		boolean result = (this.chooseIndex != chooseIndex);
		this.chooseIndex = chooseIndex;
		return result;
	}
	
	/**
	 * Chooses the first row whose label equals chooseString, and an unmatched or null string falls
	 * back to index 0. For example, with the list [A, B, C], "C" gives 2 and "D" gives 0.
	 */
	public boolean setChooseString(String chooseString){
		int index = 0;
		for (int i = 0; i < mList.size(); i++){
			String key = mList.get(i);
			if (key.equals(chooseString)){
				index = i;
				break;
			}
		}
		return setChooseIndex(index);
	}
	
	/**
	 * Fields are bound from the row view by ButterKnife.inject in the constructor.
	 */
	class ViewHolder{
		@InjectView(R.id.option_icon)
		ImageView icon;
		
		@InjectView(R.id.option_txt)
		TextView text;
		
        @InjectView(com.dralatro.login.R.id.press)
        TextView press;
		
        @InjectView(R.id.option_redPoint)
        CircleImageView redPoint;
        
		ViewHolder(View view){
			ButterKnife.inject(this, view);
		}
	}
}
