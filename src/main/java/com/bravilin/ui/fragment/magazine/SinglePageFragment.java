/*
 * Lists single-page templates in a pull-to-refresh grid and hands the chosen one on. When the view
 * is created, the grid is first filled from the PageData table, newest seq first, and then a
 * MagazineSingleHandler request is sent, carrying the version kept in the "pagemode" preferences.
 * The reply comes back through handlerMessage and is merged on a background task by
 * PageUtil.progressPageDataList; the merged list is swapped in on the UI thread, deleted ids are
 * removed from the table, the new version is stored and the changed pages are written on a
 * separate thread. The current catalog is applied again after every merge, so the filter holds
 * across refreshes.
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
import com.bravilin.data.magazine.PageData;
import com.bravilin.ui.activity.magazine.dynamic.MagazineEditActivity;
import com.bravilin.ui.handler.BaseHandler;
import com.bravilin.ui.handler.MagazineSingleHandler;
import com.bravilin.util.DataHelper;
import com.lz.util.DialogUtils;
import com.bravilin.util.MainUtils;
import com.bravilin.util.PageUtil;
import com.bravilin.util.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 单页模板
 */
public class SinglePageFragment extends BaseFragment {
    /**
     * Grid of single-page templates. The grid is filled from the local database first, then
     * updated by a versioned request to the server. A picked template starts a new magazine, or,
     * when the screen was opened to add a page (single-only), goes back to the editor as the
     * result.
     */
    private static final int REQUEST_DATA = 1; // 请求数据

    /**
     * Only a plain Activity is needed here, since it is used for context, preferences, the result
     * and finishing.
     */
    private Activity mActivity;

    private View mView; // 当前视图
    private SinglePageAdapter mAdapter; //适配器
    /**
     * The full, unfiltered list; refreshes swap in a new list instead of changing this one.
     */
    private List<PageData> pageList = new ArrayList<PageData>(); //当前单页对象集合
    /**
     * The subset shown for one catalog. It is rebuilt each time a catalog is picked.
     */
    private List<PageData> cataPageList;
    /**
     * "-1" is the all-catalogs value that setDataChangedByCatalog checks for.
     */
    private String currentCatalog = "-1";
    /**
     * Last known data version. An empty string means no version is sent and the server returns the
     * full set.
     */
    private String version = "";
    /**
     * True when opened from the editor to add one page: the picked template is returned.
     */
    private boolean singleOnly = false;

    private PullToRefreshGridView m_gv_singlePage;

    public SinglePageFragment() {
    }

    /**
     * In single-only mode a tap returns the template to the caller instead of opening the editor.
     */
    public static SinglePageFragment getInstance(boolean singleOnly) {
        SinglePageFragment fragment = new SinglePageFragment();
        fragment.singleOnly = singleOnly;
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept and reused when the fragment's view is recreated.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_singlepage_list, null);

            m_gv_singlePage = (PullToRefreshGridView) mView.findViewById(R.id.gv_singlepage_list);
        }

        // Adapter and listeners are set up once; the load from the database and the server below
        // still runs on every onCreateView.
        if (mAdapter == null) {
            initIndicator(); // 初始化下拉时显示的信息
            mAdapter = new SinglePageAdapter(mActivity, pageList); // 初始化adapter实体类
            m_gv_singlePage.setAdapter(mAdapter);

            m_gv_singlePage.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<GridView> refreshView) {
                    // A manual pull leaves out the version, so the server returns everything.
                    getPageData(true);
                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<GridView> refreshView) {
                }
            });

            m_gv_singlePage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    // Items are looked up by position in whichever list the adapter currently
                    // holds, filtered or full.
                    selectPage(mAdapter.getItem(position));
                }
            });
        }

        //从本地数据库中获取单页
        getPageDataFromSql();

        //获取服务器端最新数据
        refreshCache();

        return mView;
    }

    private void initIndicator() {
        ILoadingLayout startLabels = m_gv_singlePage
                .getLoadingLayoutProxy(false, false);
        startLabels.setPullLabel("下拉刷新...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新...");// 下拉达到一定距离时，显示的提示
    }

    public void setDataChangedByCatalog(String catalogValue) {
        // Stored so that doHandlerRequest can apply the same filter again to the merged list.
        currentCatalog = catalogValue;
        // "-1" stands for all catalogs and shows the full list.
        if (catalogValue.equals("-1")) {
            mAdapter.setDataChanged(pageList);
            mAdapter.notifyDataSetChanged();
        } else {
            // Needs the adapter, so it may only be called after onCreateView has run.
            cataPageList = PageUtil.getPageDataListByCata(pageList, catalogValue);
            mAdapter.setDataChanged(cataPageList);
            mAdapter.notifyDataSetChanged();
        }
    }

    private void refreshCache() {
        // The stored version is read first, so the automatic request below asks only for changes.
        version = getPageVersion();
        getPageData(false);
    }

    //获取缓存中单页的版本号
    private String getPageVersion() {
        SharedPreferences sprefs = mActivity.getSharedPreferences("pagemode", Context.MODE_PRIVATE);
        // With no stored version the default is "", so the first request after install asks for
        // the full set.
        return sprefs.getString("singleversion", "");
    }

    //获取本地数据库中数据
    private void getPageDataFromSql() {
        try {
            DataHelper db = DataHelper.getHelper(mActivity.getApplicationContext());
            Dao<PageData, String> dao = db.getDao(PageData.class);

            try {
                // orderBy with false sorts seq in descending order; if the query fails, pageList
                // keeps what it held before.
                pageList = dao.queryBuilder().orderBy("seq", false).query();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            for (PageData page : pageList) {
                // The stored JSON columns are expanded into the picture, paragraph and shape lists.
                page.jsonToArray();
            }
            // Points the adapter at the full list, whatever catalog was set before.
            mAdapter.setDataChanged(pageList);

        } catch (Throwable ex) {
        }
    }

    //获取最新数据
    private void getPageData(boolean isRefresh) {

        Bundle bundle = new Bundle();
        // A first load sends no version because it is empty; with a stored version "12", an
        // automatic load sends version=12 and a pull sends none.
        if (!isRefresh && version.length() > 0) {
            bundle.putString("version", version);
        }

        // A new handler for each request; it is passed along as msg.obj, so the reply to each
        // request reaches handlerMessage with its own data.
        final MagazineSingleHandler handler = new MagazineSingleHandler();
        handler.request(mActivity, bundle, new BaseHandler.IRequestCallBack() {
            @Override
            public void doingCallBack() {
                // The callback only posts a message, so the result is handled through this
                // fragment's handler.
                getHandler().sendMessage(getHandler().obtainMessage(REQUEST_DATA, handler));
            }
        });
    }

    @Override
    protected void handlerMessage(Message msg) {
        // The dialog is dismissed for every message, before the message type is checked.
        dismissDialog();
        switch (msg.what) {
            case REQUEST_DATA:
                MagazineSingleHandler singleHandler = (MagazineSingleHandler) msg.obj;
                // An empty error message counts as success; otherwise the error is shown and the
                // pull indicator is stopped.
                if (StringUtils.isEmpty(singleHandler.getErrorMsg())) {
                    //刷新数据
                    new RefreshTask().execute(singleHandler);
                } else {
                    DialogUtils.showLongToast(mActivity, singleHandler.getErrorMsg());
                    m_gv_singlePage.onRefreshComplete();
                }
                break;
        }
    }

    /**
     * The merge and the database deletes run off the UI thread; onPostExecute then refreshes the
     * grid and ends the pull.
     */
    private class RefreshTask extends AsyncTask<MagazineSingleHandler, Void, Void> {

        @Override
        protected Void doInBackground(MagazineSingleHandler... para) {
            doHandlerRequest(para[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mAdapter.notifyDataSetChanged();
            m_gv_singlePage.onRefreshComplete();
        }
    }

    private void doHandlerRequest(MagazineSingleHandler handler) {
        // The server's version replaces the one in memory even before anything is saved.
        version = handler.getVersion();
        List<PageData> pageDataList = handler.getPageList();

        //取到最新的单页数据集合
        final List<PageData> newPageList = PageUtil.progressPageDataList(
                new ArrayList<PageData>(pageList), pageDataList, handler.getDeleteIdList());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The swap and the filter run on the UI thread, because they replace the adapter's
                // list.
                pageList = newPageList;
                setDataChangedByCatalog(currentCatalog);
            }
        });

        //从数据库中删除已删除的单页
        try {
            Dao<PageData, String> dao = DataHelper.getHelper(mActivity.getApplicationContext()).getDao(PageData.class);
            // Ids are turned into strings because the table's key type is String.
            for (Object id : handler.getDeleteIdList()) {
                // An exception ends the loop and is only logged; the version and the pages below
                // are still saved.
                dao.deleteById(String.valueOf(id));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The version is stored before the changed pages are written, and those writes run on
        // their own thread, which this task does not wait for.
        savePageVersion(version);

        //将更新的数据保存到数据库中
        savePageDataToSql(pageDataList);
    }

    //保存单页的版本号
    private void savePageVersion(String version) {
        if (mActivity != null) {
            SharedPreferences sp = mActivity.getSharedPreferences("pagemode", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("singleversion", version);
            editor.commit();
        }
    }

    //保存单页的数据
    private void savePageDataToSql(final List<PageData> dataList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataHelper db = DataHelper.getHelper(mActivity.getApplicationContext());
                Dao<PageData, String> dao = db.getDao(PageData.class);

                for (PageData pageData : dataList) {
                    try {
                        // createOrUpdate inserts new pages and overwrites stored ones with the
                        // same id; a page that fails is logged and the rest are still saved.
                        dao.createOrUpdate(pageData);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    //选中一个单页
    private void selectPage(PageData page) {
        // In single-only mode the page goes back as the result under "page", and the screen
        // closes.
        if (singleOnly) {
            // 添加页面：返回给编辑界面
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("page", page);
            intent.putExtras(bundle);
            mActivity.setResult(Activity.RESULT_OK, intent);
            mActivity.finish();
        } else {
            // 新建微杂志
            Intent intent = new Intent(mActivity, MagazineEditActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("from", "singlepage");
            bundle.putSerializable("page", page);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * The adapter holds a reference to the list, not a copy. setDataChanged swaps the reference,
     * and callers must call notifyDataSetChanged afterwards.
     */
    class SinglePageAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ImageLoader imageLoader;
        private DisplayImageOptions options;

        private List<PageData> mPageList;

        public SinglePageAdapter(Context context, List<PageData> mPageList) {

            this.mPageList = mPageList;

            inflater = LayoutInflater.from(context);

            imageLoader = ImageLoader.getInstance();

            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        /**
         * Swaps the list the grid reads from; getCount and getItem follow it straight away.
         */
        public void setDataChanged(List<PageData> mPageList) {
            this.mPageList = mPageList;
        }

        @Override
        public int getCount() {
            return mPageList.size();
        }

        @Override
        public PageData getItem(int position) {
            return mPageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item gets id 0; clicks rely only on the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Views are recycled, so the size is computed only when a view is first inflated.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_pagemode, null);
                holder.m_page_image = (ImageView) convertView.findViewById(R.id.page_image);

                // Three columns in the 640:1008 page proportion, as in the multi-page grid.
                int w = MainUtils.wWidth / 3;
                // With a 1080-px screen width, w = 360 and h = (360-30)*1008/640 = 519, since
                // integer division drops the 0.75.
                int h = (w - 30) * 1008 / 640;
                RelativeLayout.LayoutParams coverLayoutParams = new RelativeLayout.LayoutParams(w, h);
                holder.m_page_image.setLayoutParams(coverLayoutParams);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // On a recycled view this replaces the earlier cover, so no stale image stays behind.
            imageLoader.displayImage(getItem(position).cover, holder.m_page_image, options);

            return convertView;
        }

        private class ViewHolder {
            public ImageView m_page_image;
        }
    }

}
