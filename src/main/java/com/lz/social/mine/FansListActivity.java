/*
 * Shows a paged list of a user's fans. Each page of FansAndAttention records is fetched on a
 * background thread and appended, on the UI thread, to one list that also backs the adapter.
 * onCreate reads the user id and the isfromcenter flag, then starts the first load; onMore waits
 * two seconds and fetches the next page. Each row's follow button starts addfocus or deletefocus
 * on a worker thread. That thread records the new status in attentionData at currpostion and posts
 * a code to Myhandle, which shows a toast and relabels the button it finds by its position tag.
 */
package com.lz.social.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lz.magazine.GobackView;
import com.lz.social.BaseActivity;
import com.lz.social.data.FansAndAttention;
import com.lz.social.data.MineUserAlbumVmook_OprRlt;
import com.lz.social.network.HttpRequest;
import com.bravilin.network.HttpUtil;
import com.bravilin.network.ImageLoader;
import com.bravilin.view.CircularImage;
import com.lz.social.square.PullDownView;
import com.lz.social.square.handler.UserProfileHandler;
import com.bravilin.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

public class FansListActivity extends BaseActivity implements PullDownView.OnPullDownListener {
    GobackView pic_back;
    TextView title;
    Myhandle myhandle;
    PullDownView down_view;
    ListView listview;
    ListViewAdapter listadapter;
    /**
     * User whose fans are listed; it is sent as "userid" only when isfromcenter is false.
     */
    String uid = "";
    private boolean isfromcenter;
    /**
     * Number of the last page requested; 0 before any load, incremented before each request and
     * rolled back when a page fails or comes back empty.
     */
    int pagcount = 0;
    /**
     * The same list instance is handed to the adapter, so rows appended here appear after
     * notifyDataSetChanged; appends happen only inside the runOnUiThread block.
     */
    ArrayList<FansAndAttention> attentionData = new ArrayList<FansAndAttention>();
    /**
     * Row index of the follow button tapped last. The worker threads and Myhandle read it later,
     * so a second tap before the first reply arrives redirects the status update and relabel to
     * the new row.
     */
    int currpostion = 0;
    /**
     * 该函数是Activity第一次被创建的时候调用
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attention_fans_list);
        myhandle = new Myhandle();
        pic_back = (GobackView)findViewById(R.id.pic_back);
        pic_back.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView)findViewById(R.id.title);
        title.setText("粉丝");

        down_view = (PullDownView)findViewById(R.id.down_view);
        listview = down_view.getListView();
        listview.setDividerHeight(0);
        if(getIntent()!=null){
            uid = getIntent().getExtras().getString("userid");
            // Once an intent exists both extras are read; a missing isfromcenter reads as false,
            // so the userid is then sent with each page request.
            isfromcenter = getIntent().getExtras().getBoolean("isfromcenter");
        }
        down_view.setOnPullDownListener(this);
        // The first page is loaded off the UI thread because getdata makes a blocking network
        // call.
        new Thread(new LoadSquare()).start();
    }

    /**
     * Fetches the next page synchronously, so it must run on a worker thread. Example: with pages
     * 1 and 2 loaded pagcount is 2; this call raises it to 3 and asks for page 3. If that page is
     * empty it drops back to 2, so the next onMore asks for page 3 again.
     */
    public void getdata(){
        try {
            HttpRequest httpReq = new HttpRequest();
            pagcount++;
            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("page", String.valueOf(pagcount));
            // Opened from the user's own center, the request carries only the page number.
            if(!isfromcenter)
            hashMap.put("userid", uid);
            final ArrayList<FansAndAttention> fansAndAttention = httpReq.getFansList(hashMap, this);
            if(null != fansAndAttention && 0 != fansAndAttention.size()) {

                    // The adapter's list and views may only be touched on the UI thread, so the
                    // append and all view work are posted there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            for (int i = 0; i < fansAndAttention.size(); i++) {
                                attentionData.add(fansAndAttention.get(i));
                            }
                            // Only the first non-empty page creates the adapter and sets up the
                            // footer and header; listadapter stays null until then, and later
                            // pages just notify it.
                            if (pagcount == 1) {
                                listadapter = new ListViewAdapter(FansListActivity.this,listview,attentionData);
                                listview.setAdapter(listadapter);
                                down_view.enableAutoFetchMore(false, 1);
                                down_view.setShowFooter();
                                down_view.setHideHeader();
                            } else
                                listadapter.notifyDataSetChanged();
                        }
                    });

            }else{
                // A null or empty page undoes the increment so the same page number is requested
                // next time.
                pagcount--;
            }
        } catch (IOException e) {
            // The guard keeps the counter from going below zero when a request fails.
            if(pagcount >0)
                pagcount--;
            e.printStackTrace();
        } catch (JSONException e) {
            if(pagcount >0)
                pagcount--;
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
         // Pull-to-refresh does nothing; loaded pages are never reloaded.
         return;
    }

    @Override
    public void onMore() {
        // Runs on its own thread because it sleeps and then calls the blocking getdata;
        // notifyDidMore is called before the page is fetched.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                down_view.notifyDidMore();
                getdata();
            }

        }).start();
    }

    /**
     * 用于显示粉丝列表的adapter
     */
    class ListViewAdapter extends BaseAdapter {
        /**
         * Holds attentionData by reference, so it sees every appended page.
         */
        Context context;
        ArrayList<FansAndAttention> squarelist;
        ListView listView;
        ImageLoader asyncImageLoader;
        public ListViewAdapter(Context context, ListView listView,ArrayList<FansAndAttention> squarelist){
            this.context = context;
            this.listView = listView;
            this.squarelist = squarelist;
            asyncImageLoader = new ImageLoader();
        }

        public int getCount() {
            return squarelist.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int  position, View convertView, ViewGroup parent) {

            // Row data is read fresh on each call, so a status changed by addfocus or deletefocus
            // shows when the row is rebound.
            final String uid = squarelist.get(position).userid ;
            final String nick = squarelist.get(position).nick ;
            final String avatarURL = squarelist.get(position).avatar ;
            final String status =  squarelist.get(position).status ;
            ViewHolder holder;
            if(convertView==null){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.search_item, null);
                holder.auther_item_layout = (RelativeLayout)convertView.findViewById(R.id.auther_item_layout) ;
                holder.auther_bg = (CircularImage) convertView.findViewById(R.id.auther_bg) ;
                holder.auther_name = (TextView) convertView.findViewById(R.id.auther_name) ;
                holder.attentionstatus = (TextView) convertView.findViewById(R.id.attention_id) ;
                holder.bravilin_id = (TextView) convertView.findViewById(R.id.bravilin_id);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }
            // Visibility is reset first because a recycled view may have been hidden for the
            // user's own row.
            holder.attentionstatus.setVisibility(View.VISIBLE);
            // The position tag lets Myhandle find this button later with
            // findViewWithTag(currpostion).
            holder.attentionstatus.setTag(position);
            // The signed-in user's own row shows no follow button. Status "10" and "0" read as
            // follow, "20" as mutual follow, "1" as followed.
            if(HttpUtil.USERINFO.get("uid").equals(uid))
                holder.attentionstatus.setVisibility(View.GONE);
            else if(status.equals("10")){
                holder.attentionstatus.setText("关注");
            }else if(status.equals("20")){
                holder.attentionstatus.setText("互相关注");
            }else if(status.equals("1")){
                holder.attentionstatus.setText("已关注");
            }else if(status.equals("0")){
                holder.attentionstatus.setText("关注");
            }
            final ViewHolder holder1 = holder;
            holder.attentionstatus.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    currpostion = position;
                    // The action is chosen from the label currently shown, not from the stored
                    // status: a followed or mutual label unfollows, anything else follows.
                    if(holder1.attentionstatus.getText().toString().equals("互相关注")||holder1.attentionstatus.getText().toString().equals("已关注"))
                        deletefocus(uid);
                    else
                        addfocus(uid);
                }
            });
            holder.auther_name.setText(nick);
            holder.bravilin_id.setText("图朵号："+uid);

            // Tagging the avatar with its URL lets the load callback find the view only if it
            // still shows that URL; a view recycled for another URL is not found, so the late
            // image is dropped.
            holder.auther_bg.setTag(avatarURL);
            Drawable cachedImage = asyncImageLoader.loadDrawable(context, avatarURL,
                    new ImageLoader.ImageCallback() {
                        public void imageLoaded(Drawable imageDrawable,
                                                String imageUrl) {
                            ImageView imageViewByTag = (ImageView) listView
                                    .findViewWithTag(imageUrl);
                            Log.i("test",
                                    "Drawable cachedImage = asyncImageLoader.loadDrawable( )-->");
                            if (imageViewByTag != null
                                    && imageDrawable != null) {
                                imageViewByTag.setImageDrawable(imageDrawable);

                            }
                        }
                    });
            // The face placeholder is shown until the asynchronous load finishes and the callback
            // sets the image.
            if (cachedImage == null) {
                holder.auther_bg.setImageResource(R.drawable.face);
            } else {
                holder.auther_bg.setImageDrawable(cachedImage);

            }
            holder.auther_bg.setOnClickListener(new View.OnClickListener(){
                public void onClick(View arg0) {
                    // Another user's avatar opens their profile through UserProfileHandler; the
                    // user's own avatar opens MyCenterActivity with a slide transition.
                    if(!HttpUtil.USERINFO.get("uid").equals(uid)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("userid", uid);
                        new UserProfileHandler(context, bundle, uid);
                    }else{
                        Intent gintent=new Intent();
                        gintent.setClass(FansListActivity.this, MyCenterActivity.class);
                        gintent.putExtra("userid",uid);
                        startActivity(gintent);
                        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {

            RelativeLayout auther_item_layout ;
            CircularImage auther_bg ;
            TextView auther_name ;
            TextView attentionstatus ;
            TextView bravilin_id;

        }
    }
    /**
     * Runs getdata once on a background thread to load the first page.
     */
    class LoadSquare implements Runnable{
        public void run() {
            getdata();
        }
    }
    /**
     * Created in onCreate on the main thread, so the no-argument Handler posts to the main looper.
     * Toasts and button changes from worker results run there. Codes: 0 unfollow failed, 1
     * unfollow done, 2 follow failed, 3 follow done, 4 follow done and now mutual.
     */
    public class Myhandle extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Toast.makeText(FansListActivity.this,"取消关注失败",0).show();
                    break;
                case 1:
                    Toast.makeText(FansListActivity.this,"取消关注成功",0).show();
                    // The lookup returns null when the row has scrolled off screen. Only
                    // attentionData then holds the change, and the next getView shows the
                    // status-based label.
                    TextView button=(TextView)listview.findViewWithTag(currpostion);
                    if(button!=null) {
                        button.setText("关注");
                        button.setBackgroundResource(R.drawable.attention_shape);
                    }
                    break;
                case 2:
                    Toast.makeText(FansListActivity.this,"添加关注失败",0).show();
                    break;
                case 3:
                    Toast.makeText(FansListActivity.this,"添加关注成功",0).show();
                    TextView btn_add1=(TextView)listview.findViewWithTag(currpostion);
                    if(btn_add1!=null) {
                        btn_add1.setText("已关注");
                        btn_add1.setBackgroundResource(R.drawable.attention_cancle);
                    }
                    break;
                case 4:
                    Toast.makeText(FansListActivity.this,"添加关注成功",0).show();
                    TextView btn_add2=(TextView)listview.findViewWithTag(currpostion);
                    if(btn_add2!=null) {
                        btn_add2.setText("互相关注");
                        btn_add2.setBackgroundResource(R.drawable.attention_cancle);
                    }
                    break;
            }
        }
    }
    /**
     * Sends the user id as "userids" to the unfollow call. An "ok" result sets the row's status to
     * "0" before posting code 1; a null or other result posts 0. An IOException or JSONException
     * is only printed, so no toast appears.
     */
    public void deletefocus(final String userid){
        new Thread(
                new Runnable(){
                    public void run() {
                        HttpRequest httpReq = new HttpRequest();
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("userids",userid );
                        try {
                            MineUserAlbumVmook_OprRlt OprRlt = httpReq.deletefocus(hashMap, FansListActivity.this);
                            if(OprRlt==null){
                                myhandle.sendEmptyMessage(0);
                            }else {
                                if(OprRlt.result.equals("ok")){
                                    // The status is written on this worker thread, before the
                                    // message reaches the UI thread.
                                    attentionData.get(currpostion).status = "0";
                                    myhandle.sendEmptyMessage(1);
                                }else{
                                    myhandle.sendEmptyMessage(0);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).start();
    }
    /**
     * Sends the user id as "userids" to the follow call. A null or non-"ok" result posts code 2;
     * exceptions are only printed and post nothing.
     */
    public void addfocus(final String userid){

        new Thread(
                new Runnable(){
                    public void run() {
                        HttpRequest httpReq = new HttpRequest();
                        HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("userids",userid );
                        try {
                            MineUserAlbumVmook_OprRlt OprRlt = httpReq.addfocus(hashMap, FansListActivity.this);
                            if(OprRlt==null){
                                myhandle.sendEmptyMessage(2);
                            }else {
                                if(OprRlt.result.equals("ok")){
                                    // A txt_msg of "20" means the follow is now mutual; anything
                                    // else is stored as status "1", and the matching message sets
                                    // the button label.
                                    if(OprRlt.txt_msg.equals("20")){
                                        attentionData.get(currpostion).status = "20" ;
                                        myhandle.sendEmptyMessage(4);
                                    }else {
                                        attentionData.get(currpostion).status = "1" ;
                                        myhandle.sendEmptyMessage(3);
                                    }

                                }else{
                                    myhandle.sendEmptyMessage(2);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
        ).start();

    }
}
