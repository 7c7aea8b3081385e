/*
 * Shows a drop-down list of string menu items in a PopupWindow anchored below a given view. The
 * window and adapter are built on the first show; until then adapter is null, so setHasUpdate and
 * notifyUpdate need a show first. getView works out each row's badges again: the feedback and
 * message rows show a combined unread count when the helpers report updates, and the settings row
 * shows a red dot after setHasUpdate(true). Tapping a row tags the view with the item string,
 * passes the tap to the listener and closes the window.
 */
package com.dralatro.oneononetutor.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dralatro.justalkstudent.R;
import com.dralatro.yu.feekbackandcomment.helper.AllCheckerHelper;
import com.dralatro.yu.feekbackandcomment.helper.DBHelper;
import com.dralatro.yu.feekbackandcomment.util.CacheDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MyPopupMenu {
    private Context mContext;
    private List<String> mList;
    private PopupWindow mPopupWindow;
    private HashMap<String, Objects> data;
    private int[] updatePoints;
    private OnItemClickListener onItemClickListener;

    MyAdapter adapter;

    private static final String MENU_ITEM = "menu_item";

    /**
     * Binds each item string to R.id.popupMenu through the MENU_ITEM key, then sets the badge
     * views. Rows are matched by comparing their label with string resources, so a label must
     * equal its resource string exactly.
     */
    class MyAdapter extends SimpleAdapter {

        private boolean hasUpdate = false;

        public MyAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
                         String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        public void setHasUpdate(boolean hasUpdate) {
            this.hasUpdate = hasUpdate;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            TextView updateNum = (TextView) view.findViewById(R.id.update_num);
            ImageView updateRedPoint = (ImageView) view.findViewById(R.id.red_point);
            TextView tv = (TextView) view.findViewById(R.id.popupMenu);
            // Only the feedback and message rows can set this; every other row keeps its count
            // hidden.
            boolean hasRedPoint = false;
            if (mContext.getString(R.string.student_feedback).equals(tv.getText())) {
                hasRedPoint = AllCheckerHelper.isNeedUpdateFeedback(mContext);
            } else if (mContext.getString(R.string.student_message).equals(tv.getText())) {
                hasRedPoint = AllCheckerHelper.isNeedUpdateInfo(mContext);
                updateRedPoint.setVisibility(View.INVISIBLE);
            }
            // The red dot shows only on the settings row, and only while hasUpdate is true; every
            // other row hides it.
            if (mContext.getString(R.string.student_setting).equals(tv.getText())) {
                if (hasUpdate) {
                    updateRedPoint.setVisibility(View.VISIBLE);
                } else {
                    updateRedPoint.setVisibility(View.INVISIBLE);
                }
            } else {
                updateRedPoint.setVisibility(View.INVISIBLE);
            }
            if (hasRedPoint) {
                // The count is the cached message count plus the new messages in the database, so
                // 2 cached and 3 new shows 5. Both the feedback and message rows use this same
                // total.
                int total = CacheDataUtils.getMsgUpdateNum(mContext)
                        + DBHelper.getInstance().queryMessageNewNum();
                updateNum.setText(String.valueOf(total));
                updateNum.setVisibility(View.VISIBLE);
            } else {
                updateNum.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    public MyPopupMenu(List<String> list, Context context) {
        mList = list;
        mContext = context;
        // Sized to the item count, so setUpdatePos needs pos below list.size().
        updatePoints = new int[list.size()];
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.popupmenu, null);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a listener, a tap neither tags the row nor closes the window.
                if (onItemClickListener != null) {
                    // The tag carries the item string so the listener can tell items apart by
                    // their text.
                    view.setTag(mList.get(position));
                    onItemClickListener.onItemClick(parent, view, position, id);
                    mPopupWindow.dismiss();
                }
            }
        });
        adapter = new MyAdapter(mContext, getData(), R.layout.popupmenu_item,
                new String[]{MENU_ITEM}, new int[]{R.id.popupMenu});
        listView.setAdapter(adapter);

        // The width is fixed by more_menu_width, and the height wraps the list.
        mPopupWindow = new PopupWindow(view,
                mContext.getResources().getDimensionPixelSize(R.dimen.more_menu_width),
                WindowManager.LayoutParams.WRAP_CONTENT);
        // With a background set and outside touches allowed, a tap outside the window closes it;
        // being focusable lets it receive key input such as back.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    /**
     * Builds one map per item, holding the item under MENU_ITEM in list order, which is the shape
     * SimpleAdapter expects.
     */
    public List<HashMap<String, Object>> getData() {
        List<HashMap<String, Object>> list = new ArrayList<>();
        for (int i = 0; i < mList.size(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put(MENU_ITEM, mList.get(i));
            list.add((HashMap<String, Object>) map);
        }
        return list;
    }

    public void show(View parent, int xoff, int yoff) {
        if (mPopupWindow == null) {
            init();
        }
        mPopupWindow.showAsDropDown(parent, xoff, yoff);
    }

    /**
     * Needs a show first, because mPopupWindow is created there.
     */
    public void dismiss() {
        mPopupWindow.dismiss();
    }

    public void setUpdatePos(int pos, int num) {
        updatePoints[pos] = num;
    }

    /**
     * Redraws the rows so that getView reads the helpers and hasUpdate again.
     */
    public void notifyUpdate() {
        adapter.notifyDataSetChanged();
    }

    public void setHasUpdate(boolean b) {
        adapter.setHasUpdate(b);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
