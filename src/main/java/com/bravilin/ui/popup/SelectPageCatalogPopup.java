/*
 * Lets the user pick one page catalog from a grid that puts a "全部" (all) entry before the catalog
 * list. The type decides which PageUtil list fills the grid, and the adapter draws the current
 * selection in red. A tap stores the choice and dismisses the popup, so the owner reads
 * getSelectCatalog after dismissal.
 */
package com.bravilin.ui.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravilin.R;
import com.bravilin.util.PageUtil;

import java.util.List;

/**
 * 选择页面分类
 */
public class SelectPageCatalogPopup extends PopupWindow {
    public static final int TYPE_SINGLE = 1;
    public static final int TYPE_MULTI = 2;
    /**
     * Value stored when the leading all entry is picked.
     */
    public static final String VALUE_ALL = "-1";

    private int type;

    /**
     * Current choice, compared with each row's value when drawing; it must be non-null because
     * getView calls equals on it.
     */
    private String selectValue;

    private GridView m_gv_catalog;
    private PageCatalogAdapter adapter;

    public SelectPageCatalogPopup(Context context, int type, String selectValue) {
        super(context);
        this.type = type;
        this.selectValue = selectValue;
        inflateView(context);
    }

    private void inflateView(Context context) {
        View layout = LayoutInflater.from(context).inflate(R.layout.popup_select_page_catalog, null);
        setContentView(layout);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(false);
        setFocusable(true);
        findViewById(layout);
        setGridView(context);
    }

    private void findViewById(View layout) {
        m_gv_catalog = (GridView) layout.findViewById(R.id.gv_page_catalog);
        m_gv_catalog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the extra all entry and has no list item behind it, so it must not
                // reach getItem.
                if (position == 0) {
                    selectValue = VALUE_ALL;
                } else {
                    selectValue = adapter.getItem(position).value;
                }
                dismiss();
            }
        });
    }

    private void setGridView(Context context) {
        // Any type other than TYPE_SINGLE, TYPE_MULTI included, uses the multi catalog list.
        if (type == TYPE_SINGLE) {
            adapter = new PageCatalogAdapter(context, PageUtil.singlecatItems);
        } else {
            adapter = new PageCatalogAdapter(context, PageUtil.multcatItems);
        }
        m_gv_catalog.setAdapter(adapter);
    }

    /**
     * 获取选择的分类
     */
    public String getSelectCatalog() {
        return selectValue;
    }

    class PageCatalogAdapter extends BaseAdapter {
        private Context mContext;
        private List<PageUtil.EffectItem> catalogItems;

        public PageCatalogAdapter(Context mContext, List<PageUtil.EffectItem> catalogItems) {
            this.mContext = mContext;
            this.catalogItems = catalogItems;
        }

        @Override
        public int getCount() {
            // One more than the list size to make room for the leading all entry, so an empty list
            // still yields one cell.
            return catalogItems.size() + 1;
        }

        @Override
        public PageUtil.EffectItem getItem(int position) {
            // Shifts the index by one to skip the all entry. With three catalogs, position 2
            // returns the second list element; position 0 would give index -1.
            return catalogItems.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are handled by position only.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // Recycled cells are reused as TextViews. Only new cells get centred gravity, which
            // recycled ones already carry.
            if (convertView == null) {
                textView = new TextView(mContext);
                textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            } else {
                textView = (TextView) convertView;
            }

            if (position == 0) {
                if (selectValue.equals(VALUE_ALL)) {
                    textView.setTextColor(Color.RED);
                } else {
                    textView.setTextColor(Color.WHITE);
                }
                textView.setText("全部");
            } else {
                if (selectValue.equals(getItem(position).value)) {
                    textView.setTextColor(Color.RED);
                } else {
                    textView.setTextColor(Color.WHITE);
                }
                textView.setText(getItem(position).name);
            }
            return textView;
        }
    }
}
