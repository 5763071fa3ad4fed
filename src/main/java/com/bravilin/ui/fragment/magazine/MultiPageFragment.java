/*
 * Shows multi-page items (columns or topics) as a pull-to-refresh grid with optional catalog
 * filtering. Each onCreateView first fills the grid from the local ORMLite table, then asks the
 * server for changes since the stored version. RefreshTask merges the reply off the UI thread:
 * removed ids leave the list and the table, the new version goes to shared preferences, and
 * returned items are upserted on a separate thread. onPostExecute then reapplies the current
 * catalog filter. Tapping a cell opens WebpagePreview with that item.
 */
package com.bravilin.ui.fragment.magazine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravilin.BaseFragment;
import com.bravilin.R;
import com.bravilin.data.magazine.MultiPageData;
import com.bravilin.data.magazine.PageData;
import com.bravilin.ui.activity.magazine.WebpagePreview;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MagazineMultiHandler;
import com.bravilin.util.DataHelper;
import com.lz.util.DialogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.PageUtil;
import com.bravilin.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 专题中的栏目或者活动
 */
public class MultiPageFragment extends BaseFragment {
    /**
     * The only message code handled; the MagazineMultiHandler travels as the message payload.
     */
    private static final int REQUEST_DATA = 1; // 请求数据

    private Activity mActivity;

    private View mView; // 当前视图
    private MultiPageAdapter mAdapter; //适配器
    /**
     * Full merged list of items. The database load and each server merge replace it as a whole.
     */
    private List<MultiPageData> multiPageList = new ArrayList<MultiPageData>(); //当前MagazineMulti对象集合
    /**
     * Filtered subset for one catalog, rebuilt on every setDataChangedByCatalog call with a value
     * other than "-1".
     */
    private List<MultiPageData> cataMultiPageList;
    /**
     * The catalog currently picked. "-1" stands for all catalogs.
     */
    private String currentCatalog = "-1";
    /**
     * Version of the data held locally. While it is empty, requests carry no version.
     */
    private String version = "";

    private PullToRefreshGridView m_gv_multiPage;

    public MultiPageFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    @SuppressWarnings("static-access")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // View and adapter are built once and reused when the view is recreated, but the database
        // load and the server request below rerun on every call.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_multipage_list, null);

            m_gv_multiPage = (PullToRefreshGridView) mView.findViewById(R.id.gv_multipage_list);
        }

        if (mAdapter == null) {
            initIndicator(); // 初始化下拉时显示的信息
            mAdapter = new MultiPageAdapter(mActivity, multiPageList); // 初始化adapter实体类
            m_gv_multiPage.setAdapter(mAdapter);

            m_gv_multiPage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<GridView> refreshView) {
                    getPageData(true);
                }

                // Pull-up does nothing; the grid has no paging.
                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<GridView> refreshView) {
                }
            });

            m_gv_multiPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // getItem reads the list currently set on the adapter, so with a catalog
                    // filter active the position maps into the filtered list.
                    multiPagePreview(mAdapter.getItem(position));
                }
            });
        }


        //从本地数据库中获取杂志栏目或者专题
        getPageDataFromSql();

        //获取服务器端最新数据
        refreshCache();

        return mView;
    }

    private void initIndicator() {
        ILoadingLayout startLabels = m_gv_multiPage
                .getLoadingLayoutProxy(false, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示
    }

    /**
     * Needs mAdapter, so it must run after onCreateView, and catalogValue must be non-null. "-1"
     * shows the full list; any other value shows what PageUtil picks from the full list for that
     * catalog. The value is remembered so each server merge reapplies it.
     */
    public void setDataChangedByCatalog(String catalogValue) {
        currentCatalog = catalogValue;
        if (catalogValue.equals("-1")) {
            mAdapter.setDataChanged(multiPageList);
            mAdapter.notifyDataSetChanged();
        } else {
            cataMultiPageList = PageUtil.getMultiPageDataListByCata(multiPageList, catalogValue);
            mAdapter.setDataChanged(cataMultiPageList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void refreshCache() {
        // The stored version is read before the request so that getPageData can send it.
        version = getPageVersion();
        getPageData(false);
    }

    //获取缓存中目录的版本号
    private String getPageVersion() {
        SharedPreferences sprefs = mActivity.getSharedPreferences("pagemode", Context.MODE_PRIVATE);
        // Defaults to empty when no version has been saved yet, for example on first run.
        String version = sprefs.getString("multiversion", "");
        return version;
    }

    //获取本地数据库中数据
    private void getPageDataFromSql() {
        // Any failure other than the query's SQLException is swallowed, leaving the grid as it
        // was.
        try {
            DataHelper db = DataHelper.getHelper(mActivity.getApplicationContext());
            Dao<MultiPageData, String> dao = db.getDao(MultiPageData.class);

            try {
                // orderBy with false sorts by seq descending. On SQLException the previous list is
                // kept.
                multiPageList = dao.queryBuilder().orderBy("seq", false).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            for (MultiPageData multiPage : multiPageList) {
                multiPage.jsonToArray();
            }
            // Only swaps the adapter's list; no notifyDataSetChanged is called here.
            mAdapter.setDataChanged(multiPageList);

        } catch (Throwable ex) {
        }
    }

    //获取最新数据
    private void getPageData(boolean isRefresh) {

        Bundle bundle = new Bundle();
        // A pull-down refresh, or having no stored version, sends no version parameter.
        if (!isRefresh && version.length() > 0) {
            bundle.putString("version", version);
        }

        final MagazineMultiHandler handler = new MagazineMultiHandler();
        handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {
            @Override
            public void doingCallBack() {
                getHandler().sendMessage(getHandler().obtainMessage(REQUEST_DATA, handler));
            }
        });
    }

    @Override
    protected void handlerMessage(Message msg) {
        // dismissDialog runs for every message, before the message code is checked.
        dismissDialog();
        switch (msg.what) {
            case REQUEST_DATA:
                MagazineMultiHandler mulHandler = (MagazineMultiHandler) msg.obj;
                // Success starts RefreshTask. Failure only shows the error and stops the pull
                // indicator, leaving the list and the stored version untouched.
                if (StringUtils.isEmpty(mulHandler.getErrorMsg())) {
                    //刷新数据
                    new RefreshTask().execute(mulHandler);
                } else {
                    DialogUtils.showLongToast(mActivity, mulHandler.getErrorMsg());
                    m_gv_multiPage.onRefreshComplete();
                }
                break;
        }
    }

    /**
     * Runs the merge and the database deletes on a background thread, then reapplies the catalog
     * filter and stops the indicator on the UI thread.
     */
    private class RefreshTask extends AsyncTask<MagazineMultiHandler, Void, Void> {

        @Override
        protected Void doInBackground(MagazineMultiHandler... para) {
            doHandlerRequest(para[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            setDataChangedByCatalog(currentCatalog);
            m_gv_multiPage.onRefreshComplete();
        }
    }

    private void doHandlerRequest(MagazineMultiHandler handler) {
        // Takes the server's version now; it is saved below even if the deletes fail.
        version = handler.getVersion();
        // PageUtil receives a copy of the current list, so the list object the adapter holds is
        // never the one passed in. It also receives the new items and the ids to drop.
        List<MultiPageData> multiPageDataList = handler.getMultiPageList();

        //取到最新的栏目和专题的数据集合
        multiPageList = PageUtil.progressMultiPageDataList(new ArrayList<MultiPageData>(multiPageList), multiPageDataList, handler.getDeleteIdList());

        //从数据库中删除已删除的专题
        try {
            Dao<MultiPageData, String> dao = DataHelper.getHelper(mActivity.getApplicationContext()).getDao(MultiPageData.class);
            // A null delete list means nothing to delete. Ids are removed one by one, and any
            // failure stops the remaining deletes without stopping the version save.
            if (handler.getDeleteIdList() != null) {
                for (String id : handler.getDeleteIdList()) {
                    dao.deleteById(id);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The version is committed before the upserts below, which finish later on their own
        // thread.
        savePageVersion(version);

        //将更新的数据保存到数据库中
        saveMultiPageDataToSql(multiPageDataList);
    }

    //保存栏目目录的版本号
    private void savePageVersion(String version) {
        // Skipped when no activity is attached.
        if (mActivity != null) {
            SharedPreferences sp = mActivity.getSharedPreferences("pagemode", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("multiversion", version);
            editor.commit();
        }
    }

    //保存栏目或者专题的数据
    private void saveMultiPageDataToSql(final List<MultiPageData> dataList) {
        // Upserts run on a plain thread so the caller returns at once. Each row is written
        // separately, so a failing row is logged and the rest are still saved.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataHelper db = DataHelper.getHelper(mActivity.getApplicationContext());
                Dao<MultiPageData, String> dao = db.getDao(MultiPageData.class);

                for (MultiPageData pageData : dataList) {
                    try {
                        dao.createOrUpdate(pageData);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //展示一个专题
    private void multiPagePreview(MultiPageData multipage) {
        // Besides the click path and pid, the total picture count and the whole item travel as
        // extras. The item extra requires MultiPageData to be Serializable or Parcelable for
        // putExtra to accept it.
        Intent intent = new Intent(mActivity, WebpagePreview.class);
        intent.putExtra("from", "3");
        intent.putExtra("path", multipage.click);
        intent.putExtra("mid", multipage.pid);
        intent.putExtra("pic_counts", getPicCounts(multipage.pageDataList));
        intent.putExtra("multipage", multipage);  //整个专题对象
        startActivity(intent);
    }

    //给定专题的所有页面获得这些页面的图片总数
    private int getPicCounts(List<PageData> pageList) {
        // Sums pictureDataList sizes over all pages. Null or empty input returns 0, and a page
        // whose picture list throws (for example because it is null) adds nothing. Example: pages
        // with 3, null and 2 pictures give 5.
        int counts = 0;
        if (pageList == null || pageList.size() == 0)
            return counts;

        for (int i = 0; i < pageList.size(); i++) {
            try {
                counts = counts + pageList.get(i).pictureDataList.size();
            } catch (Exception ex) {
            }
        }

        return counts;
    }

    /**
     * Grid adapter that shows only each item's cover image.
     */
    class MultiPageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;

        private List<MultiPageData> mMultiPageList;


        public MultiPageAdapter(Context context, List<MultiPageData> mMultiPageList) {

            this.mMultiPageList = mMultiPageList;

            inflater = LayoutInflater.from(context);

            imageLoader = ImageLoader.getInstance();

            // Covers are cached in memory and on disk, downsampled by an integer sample factor,
            // and decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        /**
         * Only swaps the list reference; callers must call notifyDataSetChanged to redraw.
         */
        public void setDataChanged(List<MultiPageData> mMultiPageList) {
            this.mMultiPageList = mMultiPageList;
        }

        @Override
        public int getCount() {
            return mMultiPageList.size();
        }

        @Override
        public MultiPageData getItem(int position) {
            return mMultiPageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_pagemode, null);
                holder.m_page_image = (ImageView) convertView.findViewById(R.id.page_image);

                // Cell width is a third of MainUtils.wWidth, and height is (width minus 30) scaled
                // by 1008/640. Example: 1080 gives w 360 and h 330*1008/640 = 519 with integer
                // division. The size is set only when a cell is created; recycled cells keep it.
                int w = MainUtils.wWidth / 3;
                int h = (w - 30) * 1008 / 640;
                RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(w, h);
                holder.m_page_image.setLayoutParams(coverLayoutParams);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MultiPageData multPageData = getItem(position);

            String cover = multPageData.cover;
            imageLoader.displayImage(cover, holder.m_page_image, options);

            return convertView;
        }

        private class ViewHolder {
            public ImageView m_page_image;
        }
    }

}
